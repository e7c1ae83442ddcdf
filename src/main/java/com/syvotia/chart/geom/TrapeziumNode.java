/*
 * Draws a node as a trapezium with a full-width bottom edge and a top edge pulled in from each
 * side by a fraction of the width. The one path is cleared and rebuilt on every configureShape
 * call.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class TrapeziumNode extends AbstractNode {

	private float delta1 = 0.25f;
	private float delta2 = 0.25f;

	public TrapeziumNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(GeneralPath path, int x, int y, int width, int height) {
		path.reset();
		// For x 0 and width 100, the top corners fall at 25 and 75, because delta2 of 0.25 puts x2
		// at 0.75 of the width.
		float x1 = x + width * delta1;
		float x2 = x + width * (1 - delta2);
		path.moveTo(x1, y);
		path.lineTo(x, y + height);
		path.lineTo(x + width, y + height);
		path.lineTo(x2, y);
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
