/*
 * Draws a node as a self-crossing, five-vertex, star-like outline, which is rebuilt in one reused
 * path on each configureShape call.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class StarNode extends AbstractNode {

	private float deltax = 0.5f;
	private float deltay = 0.5f;

	public StarNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(GeneralPath path, int x, int y, int width, int height) {
		path.reset();
		float w = width * deltax;
		float h = height * deltay;
		// For bounds (0,0,100,100), the vertices are (50,0), (0,100), (100,50), (0,50) and
		// (100,100), and the path then closes back to the top.
		path.moveTo(x + w, y);
		path.lineTo(x, y + height);
		path.lineTo(x + width, y + h);
		path.lineTo(x, y + h);
		path.lineTo(x + width, y + height);
		path.closePath();
	}

	@Override
	protected Shape createPaintShape() {
		// WIND_NON_ZERO decides which of the crossing regions are filled. The 6 only sets the
		// path's initial capacity.
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, 6);
		return path;
	}

	@Override
	protected void configureShape(Shape s, int x, int y, int width, int height) {
		this.configureShape((GeneralPath) s, x, y, width, height);
	}

}
