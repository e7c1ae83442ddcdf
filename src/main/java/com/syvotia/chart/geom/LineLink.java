package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * 直线的link.
 * 
 */
public class LineLink extends AbstractLink {
    /**
     * Constructs a <code>LineLink</code>.
     */
    public LineLink() {
        setPaintShape(createPaintShape());
    }

    /**
     * Creates the link Shape.
     * 
     * @return the link shape.
     */
    @Override
    protected Shape createPaintShape() {
        // One Line2D is reused, so configureLinkShape only resets its end points.
        return new Line2D.Float();
    }

    /**
     * 设置link的边界
     * 
     * @param x1 X start.
     * @param y1 Y start.
     * @param x2 X end.
     * @param y2 Y end.
     */
    @Override
    protected void configureLinkShape(Shape s, int x1, int y1, int x2, int y2) {
        Line2D line = (Line2D) s;
        // A straight segment from start to end; any intermediate points are not used.
        line.setLine(x1, y1, x2, y2);
        setBounds(line.getBounds());
    }

}
