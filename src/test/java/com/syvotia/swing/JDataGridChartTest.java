/*
 * Tests the chart overlay by feeding it synthetic mouse presses, drags and releases, then checking
 * where nodes and links end up and how grouping behaves. Each test draws rectangles through the
 * overlay's BasicTool: the tool is given a prototype node, a drag places it, and the test reads it
 * back as the chart's selected node. JUnit builds a fresh instance for every test, so each test
 * starts with a fresh overlay, chart and tool. Before each test, stretchOverGrid sizes the overlay
 * so that every coordinate the tests use falls inside it.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.Before;
import org.junit.Test;

import com.syvotia.chart.BasicTool;
import com.syvotia.chart.Chart;
import com.syvotia.chart.GroupNode;
import com.syvotia.chart.Node;
import com.syvotia.chart.geom.LineLink;
import com.syvotia.chart.geom.RectangleNode;

public class JDataGridChartTest {

    private final JDataGridChart overlay = new JDataGridChart();
    private final Chart chart = overlay.getChart();
    /**
     * The cast assumes getTool returns a BasicTool; any other tool would fail every test with a
     * ClassCastException.
     */
    private final BasicTool tool = (BasicTool) overlay.getTool();

    @Before
    public void stretchOverGrid() {
        // A 400 by 300 size covers every point the tests press or release, the farthest being
        // (260, 190).
        overlay.setSize(400, 300);
        overlay.doLayout();
    }

    private void mouse(int id, int x, int y) {
        // Drag events name no button and press or release events name BUTTON1, while all of them
        // carry BUTTON1_DOWN_MASK in their modifiers.
        int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        overlay.dispatchEvent(new MouseEvent(overlay, id, 0L, InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, button));
    }

    private void drag(int x0, int y0, int x1, int y1) {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0);
        // A single drag event jumps straight to the end point, with no intermediate moves.
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1);
    }

    /** Draws a rectangle with the shape tool, as JShapeBar.doRectangle and a drag do. */
    private Node drawRectangle(int x0, int y0, int x1, int y1) {
        tool.setNode(new RectangleNode());
        drag(x0, y0, x1, y1);
        // Relies on the tool leaving the node it just placed selected.
        return chart.getSelectedNode();
    }

    @Test
    public void linkEndsFollowTheirNodes() {
        Node a = drawRectangle(20, 20, 80, 60);
        Node b = drawRectangle(200, 150, 260, 190);
        LineLink link = new LineLink();
        tool.setNode(link);
        // The link is drawn from a's centre (50, 40) to b's centre (230, 170), and the asserts
        // require each end to attach to the node under it.
        drag(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY());
        assertSame(a, link.getStartNode());
        assertSame(b, link.getEndNode());

        drag(25, 55, 125, 155); // grab a away from the line and move it by (100,100)
        // Dragging by (100, 100) moves a's left edge from 20 to 120.
        assertEquals(120, a.getX());
        // Both ends are checked, so moving a must update only the start of the link while the end
        // stays on b.
        assertEquals(a.getCenterX(), link.getStartX());
        assertEquals(a.getCenterY(), link.getStartY());
        assertEquals(b.getCenterX(), link.getEndX());
        assertEquals(b.getCenterY(), link.getEndY());
    }

    @Test
    public void groupMovesTogetherAndUngroups() {
        Node a = drawRectangle(20, 20, 80, 60);
        Node b = drawRectangle(200, 150, 260, 190);
        chart.selectAll();
        assertTrue(chart.group(chart.getSelectionList())); // what JShapeBar.doGroup does
        // Grouping replaces both top-level nodes with a single group that holds the two of them.
        assertEquals(1, chart.getNodeCount());
        GroupNode group = (GroupNode) chart.getNode(0);
        assertEquals(2, group.getNodeCount());

        drag(30, 30, 40, 50); // a press anywhere in the group grabs the group
        // The drag offset is (10, 20), so a goes from (20, 20) to (30, 40) and b from (200, 150)
        // to (210, 170).
        assertEquals(30, a.getX());
        assertEquals(40, a.getY());
        assertEquals(210, b.getX());
        assertEquals(170, b.getY());

        assertTrue(chart.ungroup(group));
        assertEquals(2, chart.getNodeCount());
        assertTrue(chart.getNodeList().contains(a));
        assertTrue(chart.getNodeList().contains(b));
        // After the move, b spans x 210 to 270 and y 170 to 210, so (230, 190) lies inside b and
        // away from a; after ungrouping, the hit must return b itself and not a group.
        assertSame(b, chart.findNodeAt(230, 190));
    }
}
