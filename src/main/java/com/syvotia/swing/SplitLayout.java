/*
 * Gives four components the quadrants around a cross of two dividers whose position and width are
 * set from outside; the component fields record which slot each one fills. addLayoutComponent puts
 * components in slots and removeLayoutComponent clears them. layoutContainer sizes the four slots
 * from the divider fields and leaves the divider strips themselves without a component. The
 * divider setters only store values, so a new position shows after the container is laid out
 * again.
 */
package com.syvotia.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Lays out four components, added with the constraints "top-left", "top-right", "bottom-left"
 * and "bottom-right", in the quadrants left by a vertical divider at x and a horizontal divider at
 * y, each divider being dividerSize wide. As in BorderLayout, adding another component under a
 * constraint replaces the one laid out there.
 */
public class SplitLayout implements LayoutManager2 {

    private Component topLeft;
    private Component topRight;
    private Component bottomLeft;
    private Component bottomRight;

    /**
     * Width in pixels of both divider strips.
     */
    private int dividerSize;
    /**
     * Divider offsets measured from the inside of the insets; layoutContainer clamps them to the
     * space available.
     */
    private int dividerX;
    private int dividerY;

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setDividerLocation(int x, int y) {
        this.dividerX = x;
        this.dividerY = y;
    }

    /**
     * A replaced component stays in the container but is no longer given bounds. An unknown
     * constraint throws and leaves all slots as they were.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        synchronized (comp.getTreeLock()) {
            if (ASplitPane.TOP_LEFT.equals(constraints)) {
                topLeft = comp;
            } else if (ASplitPane.TOP_RIGHT.equals(constraints)) {
                topRight = comp;
            } else if (ASplitPane.BOTTOM_LEFT.equals(constraints)) {
                bottomLeft = comp;
            } else if (ASplitPane.BOTTOM_RIGHT.equals(constraints)) {
                bottomRight = comp;
            } else {
                throw new IllegalArgumentException("cannot add to layout: unknown constraint: "
                        + constraints);
            }
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        // The name is used as the constraint, so it must be one of the four slot names.
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        synchronized (comp.getTreeLock()) {
            // A component in no slot is ignored.
            if (comp == topLeft) {
                topLeft = null;
            } else if (comp == topRight) {
                topRight = null;
            } else if (comp == bottomLeft) {
                bottomLeft = null;
            } else if (comp == bottomRight) {
                bottomRight = null;
            }
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int height = parent.getHeight() - insets.top - insets.bottom;
            // Worked: width 300, dividerX 100 and dividerSize 5 give a left column 100 wide and a
            // right column from 105, 195 wide. A dividerX of 400 is clamped to 300, and the right
            // column gets width 0 rather than a negative one.
            int x = Math.max(0, Math.min(dividerX, width));
            int y = Math.max(0, Math.min(dividerY, height));
            int x2 = x + dividerSize;
            int y2 = y + dividerSize;
            int rightWidth = Math.max(0, width - x2);
            int bottomHeight = Math.max(0, height - y2);
            setBounds(topLeft, insets.left, insets.top, x, y);
            setBounds(topRight, insets.left + x2, insets.top, rightWidth, y);
            setBounds(bottomLeft, insets.left, insets.top + y2, x, bottomHeight);
            setBounds(bottomRight, insets.left + x2, insets.top + y2, rightWidth, bottomHeight);
        }
    }

    private void setBounds(Component c, int x, int y, int width, int height) {
        if (c != null) {
            c.setBounds(x, y, width, height);
        }
    }

    /**
     * The dividers where they are, plus the larger preferred size of the right-hand and lower
     * components.
     */
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            Dimension topRightSize = getPreferredSize(topRight);
            Dimension bottomLeftSize = getPreferredSize(bottomLeft);
            Dimension bottomRightSize = getPreferredSize(bottomRight);
            // The top-left preferred size is not consulted: the dividers fix the left and top
            // extents.
            int width = dividerX + dividerSize + Math.max(topRightSize.width, bottomRightSize.width);
            int height = dividerY + dividerSize + Math.max(bottomLeftSize.height, bottomRightSize.height);
            return new Dimension(width + insets.left + insets.right,
                    height + insets.top + insets.bottom);
        }
    }

    private Dimension getPreferredSize(Component c) {
        return c != null ? c.getPreferredSize() : new Dimension();
    }

    /**
     * Only the dividers count, so the right and lower components may shrink to nothing.
     */
    public Dimension minimumLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        return new Dimension(dividerX + dividerSize + insets.left + insets.right,
                dividerY + dividerSize + insets.top + insets.bottom);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached between layouts, so there is nothing to discard.
     */
    public void invalidateLayout(Container target) {
    }
}
