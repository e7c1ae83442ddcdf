/*
 * Wraps a non-empty list of existing nodes into one node whose bounds are the union of theirs.
 * Moving the group through setBounds shifts every child by the same offset and keeps the group's
 * size, and hit testing answers with the group itself rather than any child. The constructor must
 * add the nodes before initBounds, because the union is computed from the node list.
 */
package com.syvotia.chart;

import java.util.List;

public class GroupNode extends AbstractNode {
    
    public GroupNode(List nodes) {
        // An empty list would leave initBounds without a node at index 0.
        if (nodes == null || nodes.isEmpty())
            throw new IllegalArgumentException("nodes is empty");
        addNode(nodes);
        initBounds();
    }
    
    /**
     * Answers with this group for any point inside its bounds, so a child is never returned on its
     * own.
     */
    public Node findNodeAt(int x, int y) {
        // 不可视，一切为空
        if (!isVisible()) return null;
        if (contains(x, y)) return this;
        return null;
    }
    
    /**
     * Treated as a move: width and height are ignored.
     */
    public void setBounds(int x, int y, int width, int height) {
        setBounds(x, y, width, height, true);
    }
    
    private void setBounds(int x, int y, int width, int height, boolean move) {
        if (move) {
            // x,y是新位置, width, height失效
            
            // 先计算偏移量
            int dx = x - getX();
            // Example: a group at (10,10) moved with setBounds(30,15,...) gives dx=20, dy=5, and
            // each Node child shifts by that amount; entries that are not Node are skipped.
            int dy = y - getY();
            
            for (int i = 0, n = getNodeCount(); i < n; i++) {
                Object o = getNode(i);
                if (o instanceof Node) {
                    Node ni = (Node)o;
                    ni.setLocation(ni.getX() + dx, ni.getY() + dy);
                }
            }
            // Passes the current width and height, so moving never resizes the group.
            super.setBounds(x, y, getWidth(), getHeight());
        } else {
            super.setBounds(x, y, width, height);
        }
    }
    
    /**
     * Union of child rectangles. Example: children (0,0,10,10) and (20,5,10,30) give x0=0, y0=0,
     * x1=30, y1=35, so the bounds are (0,0,30,35); move=false leaves the children where they are.
     */
    private void initBounds() {
        Node n = getNode(0);
        int x0 = n.getX();
        int y0 = n.getY();
        int x1 = x0 + n.getWidth();
        int y1 = y0 + n.getHeight();
        for (int i = 1, c = getNodeCount(); i < c; i++) {
            n = getNode(i);
            x0 = Math.min(x0, n.getX());
            y0 = Math.min(y0, n.getY());
            x1 = Math.max(x1, (n.getX() + n.getWidth()));
            y1 = Math.max(y1, (n.getY() + n.getHeight()));
        }
        setBounds(x0, y0, x1 - x0, y1 - y0, false);
    }
}
