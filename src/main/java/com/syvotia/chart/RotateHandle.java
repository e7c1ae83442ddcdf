/*
 * Makes four green elliptical rotate handles with a hand cursor, one on each corner of a node. The
 * corners use the same type numbering as the resize handles.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示四个角上的旋转Handle
 */
class RotateHandle extends AbstractHandle {
    private static final Paint FILL_PAINT = Color.green; //rotate把柄颜色
    private static final int[] types = new int[]{0, 2, 5, 7};//西北、东北、西南、东南四个角的位子

    private RotateHandle(Node ownerNode, int type) {
        super(ownerNode, type);
        setFillPaint(FILL_PAINT);
        setPaintShape(createPaintShape());
    }

    protected Shape createPaintShape() {
        return new Ellipse2D.Float();
    }

    /**
     * Each handle takes its type from types[i], so only the four corner positions are ever
     * created.
     */
    static List createHandles(Node ownerNode) {
        if (ownerNode == null)
            throw new NullPointerException("owner cannot be null");
        List handles = new ArrayList(types.length);
        for (int i = 0; i < types.length; i++) {
            RotateHandle h = new RotateHandle(ownerNode, types[i]);
            h.revalidate();
            h.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            handles.add(h);
        }
        return handles;
    }
}
