package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * 立方体Node.
 * 
 */
public class CubeNode extends AbstractNode {
    /**
     * The depth offsets are a quarter of the width and a quarter of the height.
     */
    private float deltax = 0.25f; // the x delta

    private float deltay = 0.25f; // the y delta

    private GeneralPath inEdge; // the inner edge of cube

    private GeneralPath outEdge; // the out edge of cube

    /**
     * Constructs a <code>CubeNode</code>.
     */
    public CubeNode() {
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
        path.reset();
        // Example: width 80, height 40 gives w 20 and h 10. The front face spans x..x+60 and
        // y+10..y+40; the back face is shifted right by 20 and up by 10.
        float w = width * deltax;
        float h = height * deltay;
        // The outline is the six-sided silhouette of front, top and right faces together.
        path.moveTo(x, y + h);
        path.lineTo(x, y + height);
        path.lineTo(x + width - w, y + height);
        path.lineTo(x + width, y + height - h);
        path.lineTo(x + width, y);
        path.lineTo(x + w, y); // face
        path.closePath();
        // out-edge
        outEdge.reset();
        outEdge.moveTo(x, y + h);
        outEdge.lineTo(x + width - w, y + h);
        outEdge.lineTo(x + width - w, y + height);
        outEdge.moveTo(x + width - w, y + h);
        outEdge.lineTo(x + width, y);
        // in-edge
        inEdge.reset();
        inEdge.moveTo(x + w, y);
        inEdge.lineTo(x + w, y + height - h);
        inEdge.lineTo(x + width, y + height - h);
        inEdge.moveTo(x + w, y + height - h);
        inEdge.lineTo(x, y + height);
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        GeneralPath path = new GeneralPath();
        // The edge paths are created here, so configureShape needs createPaintShape to have run
        // first.
        inEdge = new GeneralPath();
        outEdge = new GeneralPath();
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
        // The visible edges are always drawn. The hidden edges are drawn dashed only when the cube
        // is not filled, and the stroke is restored afterwards.
        g2.draw(outEdge);
        if (!isFillable()) { // draw inner edge
            Stroke oldStroke = g2.getStroke();
            g2.setStroke(Utils.DASH_STROKE);
            g2.draw(inEdge);
            g2.setStroke(oldStroke);
        }
    }
}
