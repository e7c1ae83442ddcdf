/*
 * A transparent chart overlay that sits on top of a JDataGrid. It lets chart nodes receive mouse
 * input and passes every other mouse event through to the grid. setForComponent adds the overlay
 * as a child of the grid and lets XLayout stretch it over the whole grid, detaching it from any
 * earlier grid. On each mouse press, canProcess decides whether the chart owns that gesture. The
 * decision is kept in processed, so the drag, release and motion events that follow go to the same
 * target. Events the chart does not take are converted to grid coordinates and dispatched to the
 * grid.
 */
package com.syvotia.swing;

import com.syvotia.chart.BasicTool;
import com.syvotia.chart.Chart;
import com.syvotia.chart.Node;
import com.syvotia.chart.Tool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class JDataGridChart extends AbstractChart {
    // Data member(s)
    private JDataGrid dataGrid;
    /**
     * Set only on MOUSE_PRESSED and kept until the next press. Before any press it is false, so
     * events go to the grid.
     */
    private boolean processed; // for the switching event

    // Constructor(s)
    public JDataGridChart() {
        setRenderingHints(null);

        // create a chart with fill, draw, shadow, cell and edit features disabled
        var chart = new Chart();
        chart.setFillable(false);
        chart.setDrawable(false);
        chart.setShadowable(false);
        chart.setCellable(false);
        chart.setEditable(false);
        setChart(chart);

        setOpaque(false);
    }

    // Operation(s)
    public void setForComponent(JDataGrid dataGrid) {
        var oldValue = this.dataGrid;
        this.dataGrid = dataGrid;
        // Setting the same grid again does nothing, which avoids adding the overlay twice.
        if (oldValue != dataGrid) {
            if (oldValue != null) {
                oldValue.remove(this);
                // The old grid loses the XLayout that was installed when the overlay was attached.
                oldValue.setLayout(null);
            }
            if (dataGrid != null) {
                dataGrid.setLayout(new XLayout());
                // The "chart" name is the only one XLayout records, so only this overlay gets
                // sized by it.
                dataGrid.add("chart", this);
            }
        }
    }

    public JDataGrid getForComponent() {
        return dataGrid;
    }

    /**
     * Returns true when the current BasicTool already holds a node, or when a node other than the
     * chart itself lies under the pointer. Any other kind of tool returns false.
     */
    private boolean canProcess(MouseEvent e) {
        var c = getChart();
        var t = c.getTool();
        if (t instanceof BasicTool) {
            var node = ((BasicTool) t).getNode();
            if (node != null) {
                return true;
            }
            var n = c.findNodeAt(e.getX(), e.getY());
            // findNodeAt is checked against the chart itself so that presses on empty chart area
            // count as misses and reach the grid.
            return n != null && n != c;
        }
        return false;
    }

    // Event(s)
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            processed = canProcess(e);
        }

        if (processed) {
            super.processMouseEvent(e);
        } else {
            if (dataGrid != null) {
                var newEvent =
                    SwingUtilities.convertMouseEvent(this, e, dataGrid);
                dataGrid.dispatchEvent(newEvent);
            }
        }
    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        // Motion events have no press of their own, so they reuse the decision made at the last
        // press.
        if (processed) {
            super.processMouseMotionEvent(e);
        } else {
            if (dataGrid != null) {
                var newEvent =
                    SwingUtilities.convertMouseEvent(this, e, dataGrid);
                dataGrid.dispatchEvent(newEvent);
            }
        }
    }

    // Inner class(es)
    static class XLayout implements LayoutManager {
        // constants
        private final static String CHART = "chart";

        // data member(s)
        private Component comp;

        // operation(s)
        public void addLayoutComponent(String name,
                                       Component comp) {
            if (CHART.equals(name)) {
                this.comp = comp;
            }
        }

        public void removeLayoutComponent(Component comp) {
            if (this.comp == comp) {
                this.comp = null;
            }
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        /**
         * The overlay is sized to the parent's full width and height. The preferred and minimum
         * sizes are reported as zero, so the overlay adds nothing to the parent's size.
         */
        public void layoutContainer(Container parent) {
            var width = parent.getWidth();
            var height = parent.getHeight();
            if (comp != null) {
                comp.setBounds(0, 0, width, height);
            }
        }
    } // XLayout
} // JDataGridChart
