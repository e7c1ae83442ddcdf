/*
 * Draws a node as a rounded rectangle whose corner arcs scale with its size, at a quarter of its
 * width and a quarter of its height. One RoundRectangle2D is created once and reset on every
 * configureShape call.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

public class RoundRectangleNode extends AbstractNode {

	private float deltaw = 0.25f;
	private float deltah = 0.25f;

	public RoundRectangleNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(RoundRectangle2D shape, int x, int y, int width, int height) {
		// For bounds of 200 by 40, the arcs are 50 wide and 10 high.
		float arcw = width * deltaw;
		float arch = height * deltah;
		shape.setRoundRect(x, y, width, height, arcw, arch);
	}

	@Override
	protected Shape createPaintShape() {
		return new RoundRectangle2D.Float();
	}

	@Override
	protected void configureShape(Shape s, int x, int y, int width, int height) {
		this.configureShape((RoundRectangle2D) s, x, y, width, height);
	}

}
