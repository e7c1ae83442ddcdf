package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * 直线Node.
 * 
 */
public class LineNode extends AbstractNode {
    /**
     * Constructs a <code>LineNode</code>.
     */
    public LineNode() {
        setPaintShape(createPaintShape());
    }

    /**
     * Configure the shape for the specified bounds.
     * 
     * @param line the <code>Line2D</code> object to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    private void configureShape(Line2D line, int x, int y, int width, int height) {
        // Always the top-left to bottom-right diagonal of the bounds.
        line.setLine(x, y, x + width, y + height);
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        // One Line2D is reused and reset on every bounds change.
        return new Line2D.Float();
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
        configureShape((Line2D) s, x, y, width, height);
    }
}
