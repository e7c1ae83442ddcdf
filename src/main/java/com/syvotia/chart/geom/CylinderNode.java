package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * 圆柱Node.
 * 
 */
public class CylinderNode extends AbstractNode {
    /**
     * delta sets the ellipse height as a fraction of the width. start and extent are not read by
     * the shape code.
     */
    private float delta = 0.5f; // the x delta

    private float start = 0f; // the start angle

    private float extent = 180f; // the extent angle

    private Arc2D inEdge; // the inner edge of cylinder

    private Arc2D outEdge; // the out edge of cylinder

    /**
     * Constructs a <code>CylinderNode</code>.
     */
    public CylinderNode() {
        setPaintShape(createPaintShape());
    }

    /**
     * Configure the shape for the specified bounds.
     * 
     * @param path the <code>GeneralPath</code> object to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    private void configureShape(GeneralPath path, int x, int y, int width,
            int height) {
        path.reset();
        // Example: width 100, height 200 gives eh 50. On a short node eh is capped to the height
        // so both ellipses fit.
        float eh = width * delta;
        if (eh > height) {
            eh = height;
        }
        // The path starts at the right end of the top ellipse, which is also where its upper
        // half-arc begins.
        path.moveTo(x + width, y + eh / 2);
        // The top ellipse's upper half runs from right to left. The path then goes down the left
        // side and along the lower half of the bottom ellipse, and closePath draws the right side.
        path.append(new Arc2D.Float(x, y, width, eh, 0, 180, Arc2D.OPEN), true);
        path.lineTo(x, y + height - eh / 2);
        path.append(new Arc2D.Float(x, y + height - eh, width, eh, 180, 180,
                Arc2D.OPEN), true);
        path.closePath();
        // inEdge is the hidden back half of the bottom ellipse. outEdge is the front half of the
        // top ellipse, needed to close the visible top.
        inEdge.setArc(x, y + height - eh, width, eh, 0, 180, Arc2D.OPEN);
        outEdge.setArc(x, y, width, eh, 180, 180, Arc2D.OPEN);
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        GeneralPath path = new GeneralPath();
        // The edge arcs are created here, so configureShape needs createPaintShape to have run
        // first.
        inEdge = new Arc2D.Float();
        outEdge = new Arc2D.Float();
        return path;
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
        configureShape((GeneralPath) s, x, y, width, height);
    }

    /**
     * Draws the paint shape.
     * 
     * @param g2 <code>Graphics2D</code> for paint the shape.
     * @param paintable the shape for paint.
     * @see #isFillable()
     * @see #getFillPaint()
     * @see #isDrawable()
     * @see #getDrawPaint()
     * @see #getDrawStroke()
     */
    @Override
    protected void drawShape(Graphics2D g2, Shape paintable) {
        super.drawShape(g2, paintable);
        // The top ellipse front edge is always drawn. The hidden bottom back edge is drawn dashed
        // only when not filled, and the stroke is restored afterwards.
        g2.draw(outEdge);
        if (!isFillable()) { // draw inner edge
            Stroke oldStroke = g2.getStroke();
            g2.setStroke(Utils.DASH_STROKE);
            g2.draw(inEdge);
            g2.setStroke(oldStroke);
        }
    }
}
