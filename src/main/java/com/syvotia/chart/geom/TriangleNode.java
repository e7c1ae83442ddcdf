/*
 * Draws a node as an isosceles triangle whose base lies along the bottom of the bounds and whose
 * apex sits halfway across the top. The path is reset and redrawn each time configureShape runs.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class TriangleNode extends AbstractNode {

	private float delta = 0.5f;

	public TriangleNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(GeneralPath path, int x, int y, int width, int height) {
		path.reset();
		// For x 10 and width 60, the apex sits at x 40.
		float cx = x + width * delta;
		path.moveTo(cx, y);
		path.lineTo(x, y + height);
		path.lineTo(x + width, y + height);
		path.closePath();
	}

	@Override
	protected Shape createPaintShape() {
		GeneralPath path = new GeneralPath();
		return path;
	}

	@Override
	protected void configureShape(Shape s, int x, int y, int width, int height) {
		this.configureShape((GeneralPath) s, x, y, width, height);
	}

}
