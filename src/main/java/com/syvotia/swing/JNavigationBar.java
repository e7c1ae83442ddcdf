/*
 * Builds a toolbar of back, forward, stop, refresh and home buttons, with a narrow arrow button
 * beside back and forward, all themed from UIManager keys under NavigationBar and rebuilt on every
 * updateUI. Each arrow button is tied to its main button. Its model reports armed and pressed
 * whenever the main button is held down, and change listeners copy the rollover state both ways,
 * so the pair highlights and presses together. A HistoryModel is held as the bound property model.
 */
package com.syvotia.swing;

import com.syvotia.swing.plaf.basic.XBasicLookAndFeel;

import javax.accessibility.Accessible;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JNavigationBar extends JToolBar implements Accessible {

    private HistoryModel model;
    private JButton backButton;
    private JButton forwardButton;
    private JButton stopButton;
    private JButton refreshButton;
    private JButton homeButton;
    private JButton upButton;
    private JButton backArrowButton;
    private JButton forwardArrowButton;

    static {
        // JToolBar's constructor already calls updateUI, so the defaults must be there before it.
        XBasicLookAndFeel.getInstance();
    }

    public JNavigationBar() {
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
    }

    public void updateUI() {
        super.updateUI();
        initComponents();
    }

    /**
     * No event is sent when old and new are equal non-null objects.
     */
    public void setModel(HistoryModel newModel) {
        HistoryModel oldModel = model;
        this.model = newModel;
        firePropertyChange("model", oldModel, newModel);
    }

    public HistoryModel getModel() {
        return model;
    }

    /**
     * The add order fixes the layout: each arrow sits right after its main button, with a
     * separator at the end. All buttons are new instances, so listeners put on earlier ones are
     * not carried over.
     */
    private void initComponents() {
        removeAll();
        String backToolTipText = UIManager.getString("NavigationBar.backToolTipText");
        String forwardToolTipText = UIManager.getString("NavigationBar.forwardToolTipText");
        String refreshToolTipText = UIManager.getString("NavigationBar.refreshToolTipText");
        String homeToolTipText = UIManager.getString("NavigationBar.homeToolTipText");
        String stopToolTipText = UIManager.getString("NavigationBar.stopToolTipText");
        Icon backIcon = UIManager.getIcon("NavigationBar.backIcon");
        Icon forwardIcon = UIManager.getIcon("NavigationBar.forwardIcon");
        Icon refreshIcon = UIManager.getIcon("NavigationBar.refreshIcon");
        Icon homeIcon = UIManager.getIcon("NavigationBar.homeIcon");
        Icon stopIcon = UIManager.getIcon("NavigationBar.stopIcon");
        Icon arrowIcon = UIManager.getIcon("NavigationBar.arrowIcon");
        this.backButton = new JButton(backIcon);
        backButton.setToolTipText(backToolTipText);
        backArrowButton = createArrowButton(backButton, arrowIcon);
        this.forwardButton = new JButton(forwardIcon);
        forwardButton.setToolTipText(forwardToolTipText);
        forwardArrowButton = createArrowButton(forwardButton, arrowIcon);
        this.refreshButton = new JButton(refreshIcon);
        refreshButton.setToolTipText(refreshToolTipText);
        this.homeButton = new JButton(homeIcon);
        homeButton.setToolTipText(homeToolTipText);
        this.stopButton = new JButton(stopIcon);
        stopButton.setToolTipText(stopToolTipText);
        add(backButton);
        add(backArrowButton);
        add(forwardButton);
        add(forwardArrowButton);
        add(stopButton);
        add(refreshButton);
        add(homeButton);
        addSeparator();
    }

    /**
     * Pairs arrow b with forButton: b's model mirrors forButton's press, and two ChangeHandlers
     * copy rollover in each direction. Copying the same value back does not loop, since
     * DefaultButtonModel.setRollover fires only when the value changes.
     */
    private JButton createArrowButton(JButton forButton, Icon arrowIcon) {
        JButton b = new JButton(arrowIcon);
        b.setModel(new ArrowButtonModel(forButton));
        b.addChangeListener(new ChangeHandler(forButton));
        forButton.addChangeListener(new ChangeHandler(b));
        return b;
    }

    static class ArrowButtonModel extends DefaultButtonModel {

        private JButton button;

        public ArrowButtonModel(JButton button) {
            this.button = button;
        }

        /**
         * True only while the main button is both armed and pressed. Otherwise the arrow falls
         * back to its own state, so pressing the arrow itself still works.
         */
        private boolean isValid() {
            ButtonModel model = button.getModel();
            if (model.isArmed() && model.isPressed()) {
                return true;
            }
            return false;
        }

        public boolean isArmed() {
            if (isValid()) {
                return true;
            }
            return super.isArmed();
        }

        public boolean isPressed() {
            if (isValid()) {
                return true;
            }
            return super.isPressed();
        }
    }

    private static class ChangeHandler implements ChangeListener {

        private JButton button;

        public ChangeHandler(JButton button) {
            this.button = button;
        }

        /**
         * Runs on any change of the source, not only rollover. It repaints the other button
         * because that button's look changes without any mouse events of its own.
         */
        public void stateChanged(ChangeEvent e) {
            JButton source = (JButton) e.getSource();
            ButtonModel model = source.getModel();
            button.getModel().setRollover(model.isRollover());
            button.repaint();
        }
    }

    protected String paramString() {
        return super.paramString();
    }
}
