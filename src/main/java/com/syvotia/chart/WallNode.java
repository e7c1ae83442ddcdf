/*
 * A chart wall built from three grid nodes: a back panel, a side strip and a bottom strip.
 * doLayout splits the content area among them. drawShape paints the back normally and the side and
 * bottom under shears.
 */
package com.syvotia.chart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

/**
 * WallNode.
 */
public class WallNode extends GridNode {
    private GridNode backNode;
    private GridNode sideNode;
    private GridNode bottomNode;

    public WallNode() {
        this.backNode = createBackNode();
        this.sideNode = createSideNode();
        this.bottomNode = createBottomNode();
        addNode(backNode);
        addNode(sideNode);
        addNode(bottomNode);
    }

    public void setGridSize(int gridWidth, int gridHeight) {
        super.setGridSize(gridWidth, gridHeight);
    }

    protected GridNode createBackNode() {
        GridNode n = new GridNode();
        return n;
    }

    protected GridNode createSideNode() {
        GridNode n = new GridNode();
        // The side node's preferred width and the bottom node's preferred height decide how much
        // doLayout gives each strip.
        n.setPreferredSize(new Dimension(32, 32));
        return n;
    }

    protected GridNode createBottomNode() {
        GridNode n = new GridNode();
        n.setPreferredSize(new Dimension(32, 32));
        return n;
    }

    public GridNode getBackNode() {
        return backNode;
    }

    public GridNode getSideNode() {
        return sideNode;
    }

    public GridNode getBottomNode() {
        return bottomNode;
    }

    protected void drawShape(Graphics2D g, Shape s) {
        backNode.paint(g);
        // The side and bottom are painted under shears applied to g one after another. Each shear
        // is applied to the original transform, which is restored afterwards.
        AffineTransform saved = g.getTransform();
        g.shear(1.5, 1.0);
        sideNode.paint(g);
        g.setTransform(saved);
        g.shear(1.0, 1.5);
        bottomNode.paint(g);
        g.setTransform(saved);
    }

    /**
     * With a 200x150 content area and 32x32 strips, the side gets (x, y, 32, 150) and the bottom
     * gets (x, y+118, 200, 32). The back fills the rest at (x+32, y, 168, 118). The side and
     * bottom overlap in the lower-left corner.
     */
    public void doLayout() {
        Insets margin = getMargin();
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();
        x += margin.left;
        y += margin.top;
        width -= margin.left + margin.right;
        height -= margin.top + margin.bottom;
        Dimension sided = sideNode.getPreferredSize();
        Dimension bottomd = bottomNode.getPreferredSize();
        sideNode.setBounds(x, y, sided.width, height);
        bottomNode.setBounds(x, y + height - bottomd.height, width, bottomd.height);
        x += sided.width;
        width -= sided.width;
        height -= bottomd.height;
        backNode.setBounds(x, y, width, height);
    }
}
