package com.syvotia.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BoxLayout;

/**
 * BoxLayout whose children can be made to fill the container. With fillWidth or fillHeight
 * given, a child takes the whole extent across the axis when that flag is set, and its preferred
 * size along the axis, packed from the start, when the flag of the axis direction is not set;
 * other extents stay as BoxLayout gives them. For example (X_AXIS, false,
 * true) lays out columns at their preferred widths and full height, (Y_AXIS, true, false) stacks
 * rows at their preferred heights and full width. Without flags it is a plain BoxLayout.
 */
public class BoxLayout2 extends BoxLayout {

    private int axis;
    private boolean fill;
    private boolean fillWidth;
    private boolean fillHeight;

    public BoxLayout2(Container target, int axis) {
        super(target, axis);
        this.axis = axis;
    }

    public BoxLayout2(Container target, int axis, boolean fillWidth, boolean fillHeight) {
        super(target, axis);
        this.axis = axis;
        this.fill = true;
        this.fillWidth = fillWidth;
        this.fillHeight = fillHeight;
    }

    public void layoutContainer(Container target) {
        super.layoutContainer(target);
        if (!fill) {
            return;
        }
        Insets insets = target.getInsets();
        int width = target.getWidth() - insets.left - insets.right;
        int height = target.getHeight() - insets.top - insets.bottom;
        boolean xAxis = axis == X_AXIS || axis == LINE_AXIS;
        int position = xAxis ? insets.left : insets.top;
        int n = target.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component c = target.getComponent(i);
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = c.getPreferredSize();
            if (xAxis) {
                int w = fillWidth ? c.getWidth() : d.width;
                int x = fillWidth ? c.getX() : position;
                int h = fillHeight ? height : c.getHeight();
                int y = fillHeight ? insets.top : c.getY();
                c.setBounds(x, y, w, h);
                position = x + w;
            } else {
                int h = fillHeight ? c.getHeight() : d.height;
                int y = fillHeight ? c.getY() : position;
                int w = fillWidth ? width : c.getWidth();
                int x = fillWidth ? insets.left : c.getX();
                c.setBounds(x, y, w, h);
                position = y + h;
            }
        }
    }
}
