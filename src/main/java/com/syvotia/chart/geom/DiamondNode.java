package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 多边形Node.
 * 
 */
public class DiamondNode extends AbstractNode {
    /**
     * Constructs a <code>DiamondNode</code>.
     */
    public DiamondNode() {
        setPaintShape(createPaintShape());
    }

    /**
     * Configure the shape for the specified bounds.
     * 
     * @param path the <code>GeneralPath</code> object to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    private void configureShape(GeneralPath path, int x, int y, int width,
            int height) {
        path.reset();
        // width / 2 and height / 2 are integer divisions, so odd sizes round down: width 5 puts
        // the centre at x+2.
        float cx = x + width / 2;
        float cy = y + height / 2;
        // The four vertices are the midpoints of the bounds' edges.
        path.moveTo(cx, y); // top
        path.lineTo(x, cy); // left
        path.lineTo(cx, y + height); // bottom
        path.lineTo(x + width, cy); // right
        path.closePath();
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        GeneralPath path = new GeneralPath();
        return path;
    }

    /**
     * Configure the shape for the specified bounds.
     * 
     * @param s the shape to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    @Override
    protected void configureShape(Shape s, int x, int y, int width, int height) {
        configureShape((GeneralPath) s, x, y, width, height);
    }
}
