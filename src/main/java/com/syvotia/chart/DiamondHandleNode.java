/*
 * Paints a yellow diamond-shaped handle: configureShape redraws one reusable path so that its four
 * corners touch the midpoints of the box's edges.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

class DiamondHandleNode extends AbstractHandle {
    private static final Paint fillColor = Color.yellow;

    DiamondHandleNode(Node owner, int position) {
        super(owner, position);
        setFillPaint(fillColor);
        setPaintShape(createPaintShape());
    }

    protected Shape createPaintShape() {
        return new GeneralPath();
    }

    protected void configureShape(Shape shape, int x, int y, int width, int height) {
        GeneralPath go = (GeneralPath) shape;
        go.reset();
        // Halving happens in int before the float conversion, so width 5 at x 0 puts cx at 2, not
        // 2.5.
        float cx = x + width / 2;
        float cy = y + height / 2;
        go.moveTo(cx, y);
        go.lineTo(x, cy);
        go.lineTo(cx, y + height);
        go.lineTo(x + width, cy);
        go.closePath();
    }

}
