package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 三角形Node.
 * 
 */
public class CurveNode extends AbstractNode {
    /**
     * The apex sits at this fraction of the width. 0.5 centres it.
     */
    private float delta = 0.5f; // the x delta

    /**
     * Constructs a <code>CurveNode</code>.
     */
    public CurveNode() {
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
        // Example: x 0, width 60 gives an apex at (30, y), with the base along the bottom edge
        // from 0 to 60.
        float cx = x + width * delta;
        path.moveTo(cx, y);
        path.lineTo(x, y + height);
        path.lineTo(x + width, y + height);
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
