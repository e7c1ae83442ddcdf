package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * 圆锥Node.
 * 
 */
public class ConeNode extends AbstractNode {
    /**
     * delta1 puts the apex at this fraction of the width. delta2 sets the base ellipse height as a
     * fraction of the width.
     */
    private float delta1 = 0.5f; // the top x delta

    private float delta2 = 0.5f; // the bottom y delta

    private Arc2D inEdge; // the inner edge of cone

    /**
     * Constructs a <code>ConeNode</code>.
     */
    public ConeNode() {
        setPaintShape(createPaintShape());
    }

    /**
     * Configures the shape for the specified bounds.
     * 
     * @param path the <code>GeneralPath</code> object to be configured.
     * @param x the x-coordinate of the bounds.
     * @param y the y-coordinate of the bounds.
     * @param width the width of the bounds.
     * @param height the height of the bounds.
     */
    private void configureShape(GeneralPath path, int x, int y, int width,
            int height) {
        // Example: width 100, height 40 gives an apex at x+50, and eh is 50 capped to 40 so the
        // base fits inside the bounds.
        float w = width * delta1;
        float eh = width * delta2;
        if (eh > height) {
            eh = height;
        }
        path.reset();
        path.moveTo(x + w, y);
        // The side runs from the apex down to the left end of the base ellipse, at its vertical
        // middle.
        path.lineTo(x, y + height - eh / 2);
        // The lower half of the base ellipse (180 to 360 degrees), joined to the side line.
        // closePath then draws the right side back to the apex.
        path.append(new Arc2D.Float(x, y + height - eh, width, eh, 180, 180,
                Arc2D.OPEN), true);
        path.closePath();
        // The upper half of the base is the back edge, kept apart from the outline so it can be
        // drawn dashed.
        inEdge.setArc(x, y + height - eh, width, eh, 0, 180, Arc2D.OPEN);
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        GeneralPath path = new GeneralPath();
        // inEdge is created here, so configureShape needs createPaintShape to have run first.
        inEdge = new Arc2D.Float();
        return path;
    }

    /**
     * Configures the shape for the specified bounds.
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
        // The back edge is drawn only when the cone is not filled, where it would otherwise be
        // hidden. The old stroke is restored so later drawing is not dashed.
        if (!isFillable()) { // draw inner edge
            Stroke oldStroke = g2.getStroke();
            g2.setStroke(Utils.DASH_STROKE);
            g2.draw(inEdge);
            g2.setStroke(oldStroke);
        }
    }
}
