/*
 * Builds four handles for a Node, one at each corner position. Each handle is painted as a green
 * ellipse and shows a hand cursor.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

class CornerHandle extends AbstractHandle {

    //默认颜色
    private static final Paint fillPaint = Color.green;
    //指定位置
    private static final int[] handlePositions = {NORTH_WEST,
            NORTH_EAST, SOUTH_WEST, SOUTH_EAST};

    /**
     * Private, so handles are only made through createHandles.
     */
    private CornerHandle(Node owner, int position) {
        super(owner, position);
        setFillPaint(fillPaint);
        // A new Ellipse2D.Float starts at the origin with zero width and height.
        setPaintShape(createPaintShape());
    }

    protected Shape createPaintShape() {
        return new Ellipse2D.Float();
    }
    //创建操作手柄
    static List createHandles(Node owner) {
        if (owner == null) {
            throw new NullPointerException("owner cannot be null");
        }

        // One handle per entry in handlePositions, kept in that order: NW, NE, SW, SE.
        List handles = new ArrayList(handlePositions.length);

        CornerHandle h;

        for (int i = 0; i < handlePositions.length; i++) {
            h = new CornerHandle(owner, handlePositions[i]);
            // Each handle is revalidated right after construction, before its cursor is set and it
            // is added.
            h.revalidate();
            h.setCursor(Cursor
                    .getPredefinedCursor(Cursor.HAND_CURSOR));
            handles.add(h);

        }

        return handles;
    }

}
