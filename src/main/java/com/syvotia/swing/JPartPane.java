/*
 * Defines a split-pane style component whose look is drawn by a PartPaneUI delegate, with bound
 * properties for orientation, divider size and continuous layout. Construction maps its UI class
 * ID in the UIManager defaults to com.syvotia.swing.plaf.basic.BasicPartPaneUI and only then calls
 * updateUI, because UIManager.getUI looks the delegate up by that ID. Accessibility tools see it
 * as a split pane.
 */
package com.syvotia.swing;

import com.syvotia.swing.plaf.PartPaneUI;

import java.awt.Component;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class JPartPane extends JComponent implements Accessible {

    /**
     * The key that registerUI stores under and getUIClassID reports, linking this component to its
     * delegate class.
     */
    private static final String uiClassID = "ASplitPaneUI";
    /**
     * Constant for setting the split pane divider to be aligned vertically.
     */
    public static final int VERTICAL_SPLIT = 0;
    /**
     * Constant for setting the split pane divider to be aligned horizontally.
     */
    public static final int HORIZONTAL_SPLIT = 1;
    /**
     * Bound property names.
     */
    /**
     * @see #getOrientation
     */
    public static final String ORIENTATION_PROPERTY = "orientation";
    /**
     * @see #isContinuousLayout
     */
    public static final String CONTINUOUS_LAYOUT_PROPERTY = "continuousLayout";
    /**
     * @see #getDividerSize
     */
    public static final String DIVIDER_SIZE_PROPERTY = "dividerSize";
    /**
     * Size of the divider.
     */
    private int dividerSize;
    /**
     * Orientation of the JPartPane.
     */
    private int orientation;
    private boolean continuousLayout;

    public JPartPane() {
        setOpaque(true);
        setDoubleBuffered(true);
        // Writes into the shared UIManager defaults on each construction, replacing whatever
        // delegate the current look and feel maps to this ID.
        registerUI();
        updateUI();
    }

    /**
     * Sets the L&F object that renders this component.
     */
    @Override
    public void updateUI() {
        // The cast throws ClassCastException if the registered delegate is not a PartPaneUI.
        setUI((PartPaneUI) UIManager.getUI(this));
    }

    /**
     * Returns the UI implementation from the current look and feel.
     */
    public PartPaneUI getUI() {
        return (PartPaneUI) ui;
    }

    public void setUI(PartPaneUI ui) {
        super.setUI(ui);
    }

    private void registerUI() {
        UIManager.getDefaults().put(uiClassID, "com.syvotia.swing.plaf.basic.BasicPartPaneUI");
    }

    /**
     * Returns the name of the L&F class that renders this component.
     *
     * @return the string "ASplitPaneUI"
     */
    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * No range check is made: any int, negative too, is stored. The dividerSize event is skipped
     * when the value is unchanged.
     */
    public void setDividerSize(int newSize) {
        int oldSize = dividerSize;
        dividerSize = newSize;
        firePropertyChange("dividerSize", oldSize, newSize);
    }

    public int getDividerSize() {
        return dividerSize;
    }

    public void setOrientation(int orientation) {
        // Only VERTICAL_SPLIT (0) or HORIZONTAL_SPLIT (1) passes; 2, for example, throws before
        // the field changes. The field's default of 0 means a new pane starts vertical.
        if (orientation != VERTICAL_SPLIT
                && orientation != HORIZONTAL_SPLIT) {
            throw new IllegalArgumentException("ASplitPane: orientation must be one of " + "ASplitPane.VERTICAL_SPLIT or ASplitPane.HORIZONTAL_SPLIT");
        }
        int oldOrientation = this.orientation;
        this.orientation = orientation;
        firePropertyChange(ORIENTATION_PROPERTY, oldOrientation, orientation);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setContinuousLayout(boolean newContinuousLayout) {
        boolean oldCD = continuousLayout;
        // Starts false; setting the current value again fires nothing, as unchanged boolean events
        // are dropped.
        continuousLayout = newContinuousLayout;
        firePropertyChange(CONTINUOUS_LAYOUT_PROPERTY, oldCD, newContinuousLayout);
    }

    public boolean isContinuousLayout() {
        return continuousLayout;
    }

    public void addPart(Component comp) {
    }

    public void addPartAt(Component comp,  int index) {
    }
    
    public void removePartAt(int index) {
    }

    public void removePart(Component comp) {
    }
    
    public void removeAllPart() {
    }

    public int getPartCount() {
        return 0;
    }

    public void setComponentAt(int index, Component comp) {
    }

    public Component getComponentAt(int index) {
        return null;
    }

    public int indexOfComponent(Component an) {
        return 0;
    }

    protected String paramString() {
        return super.paramString();
    }

    @Override
    public AccessibleContext getAccessibleContext() {
        // Created once on first request and reused afterwards.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleASplitPane();
        }
        return accessibleContext;
    }

    protected class AccessibleASplitPane extends AccessibleJComponent {

        protected AccessibleASplitPane() {
        }

        public AccessibleRole getAccessibleRole() {
            return AccessibleRole.SPLIT_PANE;
        }
    }
}
