package com.syvotia.chart;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * 链接两个结点或点的Shape.
 */
public class ShapeLink extends AbstractLink {
    /**
     * Links are drawn as outlines only and are never filled.
     */
    public ShapeLink(Shape shape) {
        if (shape == null)
            throw new NullPointerException("Shape cannot be null");
        setPaintShape(shape);
        setFillable(false);
    }

    public void setStartLocation(int x1, int y1) {
        Shape shape = getPaintShape();
        // Only a Line2D has its endpoint moved. Other shapes keep their geometry, and only the
        // bounds are recomputed from them.
        if (shape instanceof Line2D) {
            Line2D line = (Line2D) shape;
            line.setLine(x1, y1, line.getX2(), line.getY2());
        }
        super.setStartLocation(x1, y1);
        //按形状的边界更新结点边界
        Rectangle rect = shape.getBounds();
        configureBounds(rect.x, rect.y, rect.width, rect.height, getStroke());
    }

    public void setEndLocation(int x2, int y2) {
        Shape shape = getPaintShape();
        if (shape instanceof Line2D) {
            Line2D line = (Line2D) shape;
            line.setLine(line.getX1(), line.getY1(), x2, y2);
        }
        super.setEndLocation(x2, y2);
        //按形状的边界更新结点边界
        Rectangle rect = shape.getBounds();
        configureBounds(rect.x, rect.y, rect.width, rect.height, getStroke());
    }

    public void setStroke(Stroke s) {
        super.setStroke(s);
        Rectangle rect = getPaintShape().getBounds();
        configureBounds(rect.x, rect.y, rect.width, rect.height, s);
    }

    /**
     * Grows the bounds by the stroke width so a thick outline is not cut off. sw = 3 gives wsw = 2
     * and sw2 = 3: x and y move back by 2, and width and height grow by 3. A BasicStroke of width
     * 0 adds no padding.
     */
    private void configureBounds(int x, int y, int width, int height, Stroke stroke) {
        if (stroke instanceof BasicStroke) {
            final float sw = ((BasicStroke) stroke).getLineWidth();
            if (sw > 0.0f) {
                final int wsw = (int) Math.ceil(sw / 2.0f);
                final int sw2 = (int) Math.ceil(sw);
                x -= wsw;
                y -= wsw;
                width += sw2;
                height += sw2;
            }
            setBounds(x, y, width, height);
        } else {
            // Any other stroke adds one so the last point's row and column are included.
            setBounds(x, y, width + 1, height + 1);//包含lastpoint
        }
    }
}
