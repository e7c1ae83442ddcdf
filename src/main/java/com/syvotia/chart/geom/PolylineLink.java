/*
 * Draws a link as an open polyline through its points. The single path from createPaintShape is
 * cleared and refilled on every configureLinkShape call, and its bounds become the link bounds.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class PolylineLink extends AbstractLink {

	public PolylineLink() {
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
		// With fewer than two points the loop adds no segment, and the path holds only the
		// starting move.
		int n = getPointCount();
		for (int i = 1; i < n; i++) {
			path.lineTo(getPointX(i), getPointY(i));
		}
		setBounds(path.getBounds());
	}

	@Override
	public int getMaxPointCount() {
		// This class puts no limit on the number of points.
		return Integer.MAX_VALUE;
	}

}
