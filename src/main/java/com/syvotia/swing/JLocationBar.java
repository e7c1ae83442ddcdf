/*
 * Shows a toolbar with a label, an editable combo box of locations and a go button, whose texts,
 * icon and mnemonic come from UIManager keys under LocationBar. The children are rebuilt on every
 * updateUI, so a look-and-feel change starts over with a new, empty combo box. Committing a
 * location turns it into a URL where it parses, records it as the current location and forwards
 * the event to listeners added through addActionListener. The go button forwards its event without
 * touching the location, and location changes are published as the bound property locationURL.
 */
package com.syvotia.swing;

import com.syvotia.swing.plaf.basic.XBasicLookAndFeel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.accessibility.Accessible;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

public class JLocationBar extends JToolBar implements Accessible {

    private JLabel locationLabel;
    private JComboBox locationComboBox;
    private JButton goButton;
    private URL locationURL;
    private Handler handler;

    static {
        // JToolBar's constructor already calls updateUI, so the defaults must be there before it.
        XBasicLookAndFeel.getInstance();
    }

    public JLocationBar() {
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        initComponents();
    }

    /**
     * Removes the old children first; handler is cleared so that getHandler makes a new Handler
     * for the new components.
     */
    private void initComponents() {
        removeAll();
        this.handler = null;
        Handler handler = getHandler();
        String locationText = UIManager.getString("LocationBar.locationText");
        String goToolTipText = UIManager.getString("LocationBar.goToolTipText");
        Icon goIcon = UIManager.getIcon("LocationBar.goIcon");
        int locationMnemonic = getMnemonic("LocationBar.locationMnemonic");

        this.locationLabel = new JLabel(locationText);
        locationLabel.setDisplayedMnemonic(locationMnemonic);
        add(locationLabel);

        add(Box.createHorizontalStrut(6));

        this.locationComboBox = new JComboBox();
        // The same handler listens to both the combo box and its editor, so one commit of typed
        // text can arrive more than once; setLocationURL ignores a repeat of the current URL.
        locationComboBox.addActionListener(handler);
        ComboBoxEditor editor = locationComboBox.getEditor();
        editor.addActionListener(handler);
        locationComboBox.addFocusListener(handler);
        locationComboBox.setEditable(true);
        locationLabel.setLabelFor(locationComboBox);
        add(locationComboBox);

        this.goButton = new JButton(goIcon);
        goButton.setActionCommand("go");
        goButton.setToolTipText(goToolTipText);
        goButton.addActionListener(handler);
        add(goButton);
    }

    /**
     * The first character serves as the mnemonic key code: "L" gives 76, the code of
     * KeyEvent.VK_L. A missing or empty string gives 0, meaning no mnemonic.
     */
    private static int getMnemonic(String name) {
        String text = UIManager.getString(name);
        if (text == null || text.length() <= 0) {
            return 0;
        }
        return text.charAt(0);
    }

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private class Handler implements ActionListener, FocusListener {

        /**
         * Any command other than the go button's counts as a location commit. A URL item is used
         * as it is and a String is parsed; text that is not a valid URL leaves the location
         * unchanged, but the event is still forwarded.
         */
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command == "go") {
                fireActionPerformed(e);
            } else {
                Object item = locationComboBox.getSelectedItem();
                if (item instanceof URL) {
                    setLocationURL((URL) item);
                } else if (item instanceof String) {
                    try {
                        URL url = new URL((String) item);
                        setLocationURL(url);
                    } catch (MalformedURLException ex) {
                    }
                }
                fireActionPerformed(e);
            }
        }

        /**
         * Selecting the whole text on focus lets typing replace the current location.
         */
        public void focusGained(FocusEvent e) {
            locationComboBox.getEditor().selectAll();
        }

        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * The field is updated first, and nothing more happens when both URLs are null or share the
     * same external form. Otherwise the new URL is inserted at the top of the list and selected,
     * so distinct locations build a most-recent-first history. A URL visited before is added
     * again.
     */
    public void setLocationURL(URL newURL) {
        URL oldURL = this.locationURL;
        this.locationURL = newURL;
        if (oldURL == null && newURL == null) {
            return;
        }
        if (oldURL != null && newURL != null) {
            String oldString = oldURL.toExternalForm();
            String newString = newURL.toExternalForm();
            if (oldString == null && newString == null) {
                return;
            }
            if (oldString != null && newString != null) {
                if (oldString.equals(newString)) {
                    return;
                }
            }
        }
        locationComboBox.insertItemAt(newURL, 0);
        locationComboBox.setSelectedItem(newURL);
        firePropertyChange("locationURL", oldURL, newURL);
    }

    public URL getLocationURL() {
        return locationURL;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public ActionListener[] getActionListeners() {
        return listenerList.getListeners(ActionListener.class);
    }

    /**
     * Walks the (class, listener) pairs from the end, the usual Swing order, so the last listener
     * added is told first. The original event is passed on, keeping the combo box or button as its
     * source.
     */
    protected void fireActionPerformed(ActionEvent event) {

        Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                if (e == null) {
                    String actionCommand = event.getActionCommand();
                    e = event;
                }
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    protected String paramString() {
        return super.paramString();
    }
}
