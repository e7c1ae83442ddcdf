/*
 * Draws a node as a parallelogram whose top edge sits a quarter of the width to the right of its
 * bottom edge. The constructor installs one empty path, and each configureShape call clears and
 * rebuilds that path for the given bounds.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class ParallelogramNode extends AbstractNode {

	private float delta = 0.25f;

	public ParallelogramNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(GeneralPath path, int x, int y, int width, int height) {
		path.reset();
		// For x 0 and width 100, w is 25, so the corners are (25,y), (0,y+height), (75,y+height)
		// and (100,y).
		float w = width * delta;
		path.moveTo(x + w, y);
		path.lineTo(x, y + height);
		path.lineTo(x + width - w, y + height);
		path.lineTo(x + width, y);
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
