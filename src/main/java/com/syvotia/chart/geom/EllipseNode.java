/*
 * A node painted as an ellipse that starts at the origin with zero size.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class EllipseNode extends AbstractNode {

    public EllipseNode() {
        setPaintShape(createPaintShape());
    }

    protected Shape createPaintShape() {
        return new Ellipse2D.Float();
    }
}
