/*
 * Lays out children in one row or column. Each visible child first gets its preferred length along
 * the axis, and any leftover length is shared out by per-component weights kept in a map from
 * component to Double. Weights come from the constraint passed when a child is added and can later
 * be changed through setWeight. The size queries sum children along the axis, take the largest
 * cross-axis size and add the insets, while layoutContainer gives every child the full inner
 * cross-axis extent.
 */
package com.syvotia.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * 一种稍微更加复杂的布局，它将会基于权重分配剩余空间。
 * 注意：该类使用了LayoutManager2特性。
 */
class WeightedBoxLayout implements LayoutManager2 {

    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;

    /**
     * Keys are the registered components; a null value means no weight and is read as 0.
     */
    private Map weights = new HashMap();

    private int axis;

    public WeightedBoxLayout(int axis) {
        if ((axis != X_AXIS) && (axis != Y_AXIS))
            throw new IllegalArgumentException("Must be X_AXIS or Y_AXIS");
        this.axis = axis;
    }

    /**
     * Only components already in the map are updated, so a weight set before the component is
     * added is ignored.
     */
    public void setWeight(Component comp, double weight) {
        if (weights.containsKey(comp)) {
            weights.put(comp, new Double(weight));
        }
    }

    public double getWeight(Component comp) {
        Double weight = (Double) weights.get(comp);
        // An absent key and a null value both give weight 0, so the child keeps only its preferred
        // length.
        if (weight == null)
            return 0;
        return weight.doubleValue();
    }

    /**
     * Records nothing, so a component that arrives only through this path has no map entry and
     * setWeight ignores it.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Any non-Double constraint, including null, still registers the component with a null weight,
     * so setWeight can set one later.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if (constraints instanceof Double) {
            weights.put(comp, constraints);
        } else {
            weights.put(comp, null);
        }
    }

    public void removeLayoutComponent(Component comp) {
        weights.remove(comp);
    }

    /**
     * Sizes along the layout axis are summed and the largest cross-axis size is taken.
     */
    public Dimension preferredLayoutSize(Container parent) {
        Dimension dim = new Dimension(0, 0);
        // Holds the AWT tree lock so the child list can't change during the loop; hidden children
        // add nothing.
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int count = parent.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = parent.getComponent(i);
                if (comp.isVisible()) {
                    Dimension pref = comp.getPreferredSize();
                    addSize(dim, pref);
                }
            }
            dim.width += (insets.left + insets.right);
            dim.height += (insets.top + insets.bottom);
        }
        return dim;
    }

    public Dimension minimumLayoutSize(Container parent) {
        Dimension dim = new Dimension(0, 0);
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int count = parent.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = parent.getComponent(i);
                if (comp.isVisible()) {
                    Dimension minimum = comp.getMinimumSize();
                    addSize(dim, minimum);
                }
            }
            dim.width += (insets.left + insets.right);
            dim.height += (insets.top + insets.bottom);
        }
        return dim;
    }

    public Dimension maximumLayoutSize(Container parent) {
        Dimension dim = new Dimension(0, 0);
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int count = parent.getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = parent.getComponent(i);
                if (comp.isVisible()) {
                    Dimension maximum = comp.getMaximumSize();
                    addSize(dim, maximum);
                }
            }
            dim.width += (insets.left + insets.right);
            dim.height += (insets.top + insets.bottom);
        }
        return dim;
    }

    // Sums size into dim along the layout axis and keeps the larger cross-axis size.
    private void addSize(Dimension dim, Dimension size) {
        // Example on X_AXIS: children of 50x20 and 100x30 give 150 wide and 30 high, before
        // insets.
        if (axis == X_AXIS) {
            dim.width += size.width;
            dim.height = Math.max(dim.height, size.height);
        } else {
            dim.height += size.height;
            dim.width = Math.max(dim.width, size.width);
        }
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int count = parent.getComponentCount();
            int x = insets.left;
            int y = insets.top;
            // Inner area after insets; the cross-axis size given to each child is this full width
            // or height.
            int width = parent.getWidth() - (insets.left + insets.right);
            int height = parent.getHeight() - (insets.top + insets.bottom);
            // Slots for hidden children stay 0 in both arrays, so they get zero length and their
            // weight adds nothing.
            int[] space = new int[count];
            double[] weight = new double[count];
            int total = 0;

            if (axis == X_AXIS) {
                for (int i = 0; i < count; i++) {
                    Component comp = parent.getComponent(i);
                    if (comp.isVisible()) {
                        weight[i] = getWeight(comp);
                        // Preferred sizes, not minimum sizes, are the starting lengths.
                        Dimension minimum = comp.getPreferredSize();
                        space[i] = minimum.width;
                        total += minimum.width;
                    }
                }

                // Free space is shared only when the area exceeds the preferred total; otherwise
                // each child keeps its preferred length, even if the sum runs past the container.
                if (width > total) {
                    int free = width - total;
                    for (int i = 0; i < count; i++) {
                        // The compound assignment truncates the double product: with width 300,
                        // preferred widths 50 and 100 and weights 0.25 and 0.75, free is 150 and
                        // the widths become 50+37=87 and 100+112=212. Weights are not normalized,
                        // so their sum decides how much of the free length is handed out.
                        space[i] += free * weight[i];
                    }
                }

                for (int i = 0; i < count; i++) {
                    // Children are placed back to back in container order, each starting where the
                    // previous one ended.
                    parent.getComponent(i).setBounds(x, y, space[i], height);
                    x += space[i];
                }

            } else {
                for (int i = 0; i < count; i++) {
                    Component comp = parent.getComponent(i);
                    if (comp.isVisible()) {
                        weight[i] = getWeight(comp);
                        Dimension minimum = comp.getPreferredSize();
                        space[i] = minimum.height;
                        total += minimum.height;
                    }
                }

                // Same steps as the X_AXIS branch, with heights in place of widths.
                if (height > total) {
                    int free = height - total;
                    for (int i = 0; i < count; i++) {
                        space[i] += free * weight[i];
                    }
                }

                for (int i = 0; i < count; i++) {
                    parent.getComponent(i).setBounds(x, y, width, space[i]);
                    y += space[i];
                }

            }
        }
    }

    /**
     * No sizes are cached, so there is nothing to invalidate.
     */
    public void invalidateLayout(Container target) {
    }

    public float getLayoutAlignmentX(Container target) {
        // Both alignments report centered.
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

}
