package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 曲线的link.
 * 
 */
public class CurveLink extends AbstractLink {
    /**
     * Constructs a <code>CurveLink</code>.
     */
    public CurveLink() {
        setPaintShape(createPaintShape());
    }

    /**
     * Creates the link Shape.
     * 
     * @return the link shape.
     */
    @Override
    protected Shape createPaintShape() {
        GeneralPath path = new GeneralPath();
        return path;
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
        GeneralPath path = (GeneralPath) s;
        path.reset();
        // The path starts at (x1, y1). Points 1 onward are the control points and end point; x2
        // and y2 are not read.
        path.moveTo(x1, y1);
        int n = getPointCount();
        int index = 1;
        // Two points give a line, three a quadratic curve (point 1 is the control), and four a
        // cubic curve. Any other count leaves only the start point.
        if (n == 2) { // line
            path.lineTo(getPointX(index), getPointY(index));
        } else if (n == 3) { // quad
            path.quadTo(getPointX(index), getPointY(index),
                    getPointX(index + 1), getPointY(index + 1));
        } else if (n == 4) { // curve
            path.curveTo(getPointX(index), getPointY(index),
                    getPointX(index + 1), getPointY(index + 1),
                    getPointX(index + 2), getPointY(index + 2));
        }
        // The link bounds follow the built path.
        setBounds(path.getBounds());
    }

    /**
     * Gets the minimum point count.
     * 
     * @return the minimum point count.
     */
    @Override
    public int getMinPointCount() {
        // At least three points, so a new link is a quadratic curve; at most four, a cubic.
        return 3;
    }

    /**
     * Gets the maximum point count.
     * 
     * @return the maximum point count.
     */
    @Override
    public int getMaxPointCount() {
        return 4;
    }
}
