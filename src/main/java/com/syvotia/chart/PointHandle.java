/*
 * A small dark-gray rectangular handle that cannot be resized. It is used with links. Its default
 * type is 10, and laying it out asks an owning AbstractLink to rebuild its link shape.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 在AbstractLink中伴随使用的handle.
 */
class PointHandle extends AbstractHandle {
    private static final Paint FILL_PAINT = Color.darkGray;

    PointHandle(Node ownerNode) {
        this(ownerNode, 10);
    }

    PointHandle(Node ownerNode, int type) {
        super(ownerNode, type);
        setFillPaint(FILL_PAINT);
        setPaintShape(createPaintShape());
        setResizable(false);
    }

    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }

    public void doLayout() {
        if (getOwnerNode() instanceof AbstractLink) {
            ((AbstractLink) getOwnerNode()).configureLinkShape();
        }
    }
}
