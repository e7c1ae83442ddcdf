package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.Arc2D;

/**
 * 弧形.
 * 
 */
public class ArcNode extends AbstractNode {
    /**
     * Angles are in degrees, as Arc2D expects. The default is a 60 degree pie wedge starting at 3
     * o'clock.
     */
    private double start = 0; // the angle start

    private double extent = 60; // the angle extent

    /**
     * The fields are kept so that configureShape can reapply angles and type whenever the bounds
     * change.
     */
    private int type = Arc2D.PIE; // the arc type

    /**
     * Constructs a <code>ArcNode</code>.
     */
    public ArcNode() {
        setPaintShape(createPaintShape());
    }

    /**
     * Gets the <code>Arc2D</code> shape.
     * 
     * @return the <code>Arc2D</code> shape.
     */
    private Arc2D getArc() {
        return (Arc2D) getPaintShape();
    }

    /**
     * Configure the shape for the specified bounds.
     * 
     * @param arc the <code>Arc2D</code> object to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    private void configureShape(Arc2D arc, int x, int y, int width, int height) {
        // The arc is rebuilt on every bounds change from the stored start, extent and type.
        arc.setArc(x, y, width, height, start, extent, type);
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        return new Arc2D.Float();
    }

    /**
     * Configure the shape for the specified bounds.
     * 
     * @param s the shape to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    @Override
    protected void configureShape(Shape s, int x, int y, int width, int height) {
        configureShape((Arc2D) s, x, y, width, height);
    }

    /**
     * Sets the arc type.
     * 
     * @param type the arc type.
     * @see java.awt.geom.Arc2D#PIE
     * @see java.awt.geom.Arc2D#OPEN
     * @see java.awt.geom.Arc2D#CHORD
     */
    public void setArcType(int type) {
        // Updates both the field and the current shape, so the change shows before the next bounds
        // change.
        this.type = type;
        getArc().setArcType(type);
        this.repaint();
    }

    /**
     * Gets the arc type.
     * 
     * @see java.awt.geom.Arc2D#PIE
     * @see java.awt.geom.Arc2D#OPEN
     * @see java.awt.geom.Arc2D#CHORD
     */
    public int getArcType() {
        // Reads the type from the shape; setArcType keeps the shape and the field equal.
        return getArc().getArcType();
    }

    /**
     * Sets the arc startAngle.
     * 
     * @param start the arc startAngle.
     */
    public void setAngleStart(double start) {
        // Updates both the field and the live arc, so the next configureShape keeps this angle.
        this.start = start;
        getArc().setAngleStart(start);
        this.repaint();
    }

    /**
     * Sets the arc extent angle.
     * 
     * @param extent the arc extent angle.
     */
    public void setAngleExtent(double extent) {
        this.extent = extent;
        getArc().setAngleExtent(extent);
        this.repaint();
    }
}
