/*
 * Gives the chart a rectangle node: the constructor installs whatever createPaintShape returns as
 * the node's paint shape.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 矩形节点。
 * 
 */
public class RectangleNode extends AbstractNode {

    /**
     * 矩形节点。
     */
    public RectangleNode() {
        setPaintShape(createPaintShape());
    }

    /**
     * 创建矩形路径。
     * 
     * @return 矩形路径。
     */
    protected Shape createPaintShape() {
        // Starts empty, with zero position and size.
        return new Rectangle2D.Float();
    }
}
