package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 折线链的连接线.
 * 
 */
public class ElbowLink extends AbstractLink {
    /**
     * Constructs a <code>ElbowLink</code>.
     */
    public ElbowLink() {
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
        // The path starts at (x1, y1), then draws straight segments through points 1 to n-1; x2
        // and y2 are not read. With one point or fewer, only the start point remains.
        path.moveTo(x1, y1);
        int n = getPointCount();
        for (int i = 1; i < n; i++) {
            path.lineTo(getPointX(i), getPointY(i));
        }
        // The link bounds follow the polyline.
        setBounds(path.getBounds());
    }

    /**
     * Gets the maximum point count.
     * 
     * @return the maximum point count.
     */
    @Override
    public int getMaxPointCount() {
        // There is no upper limit on bend points.
        return Integer.MAX_VALUE;
    }
}
