/*
 * Builds the same path through the stored points as the open links, but closes it back to (x1,y1).
 * The points therefore form a closed polygon, and its bounds become the element's bounds.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class PolygonNode extends AbstractLink {

	public PolygonNode() {
		setPaintShape(createPaintShape());
	}

	@Override
	protected Shape createPaintShape() {
		GeneralPath path = new GeneralPath();
		return path;
	}

	@Override
	protected void configureLinkShape(Shape s, int x1, int y1, int x2, int y2) {
		GeneralPath path = (GeneralPath) s;
		path.reset();
		path.moveTo(x1, y1);
		int n = getPointCount();
		for (int i = 1; i < n; i++) {
			path.lineTo(getPointX(i), getPointY(i));
		}
		// Closing adds the segment from the last point back to the start, so points A, B and C
		// give a triangle.
		path.closePath();
		setBounds(path.getBounds());
	}

	@Override
	public int getMaxPointCount() {
		return Integer.MAX_VALUE;
	}

}
