package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 六边形Node.
 * 
 */
public class HexagonNode extends AbstractNode {
    /**
     * Slanted edges take a quarter of the width at each side. The side vertices sit at half the
     * height.
     */
    private float deltax = .25f; // the x delta

    private float deltay = .5f; // the y delta

    /**
     * Constructs a <code>HexagonNode</code>.
     */
    public HexagonNode() {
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
        // Example: width 80, height 40 gives w 20 and h 20. The vertices have x 20, 0, 20, 60, 80,
        // 60, and the side points are both at y+20.
        float w = width * deltax;
        float h = height * deltay;
        path.moveTo(x + w, y);
        path.lineTo(x, y + h);
        path.lineTo(x + w, y + height);
        path.lineTo(x + width - w, y + height);
        // With deltay 0.5, y + height - h equals y + h, so both side vertices lie on the same row.
        path.lineTo(x + width, y + height - h);
        path.lineTo(x + width - w, y);
        path.closePath();
    }

    /**
     * Creates the paint shape.
     * 
     * @return the paint shape.
     */
    @Override
    protected Shape createPaintShape() {
        GeneralPath path = new GeneralPath();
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
}
