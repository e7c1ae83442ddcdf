/*
 * Draws a link as an open polyline. configureLinkShape clears the one reused path and starts it at
 * (x1,y1). It adds a segment to each stored point from index 1 on and takes the path's bounds as
 * the link bounds.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class PathLink extends AbstractLink {

	public PathLink() {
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
		setBounds(path.getBounds());
	}

	@Override
	public int getMaxPointCount() {
		// This class puts no limit on how many points the link may hold.
		return Integer.MAX_VALUE;
	}

}
