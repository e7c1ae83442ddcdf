/*
 * Draws a node as a sphere, made of an ellipse that fills the bounds and a flat equator ellipse
 * split into two half arcs. createPaintShape creates the arcs, and configureShape centres them
 * vertically in the bounds. drawShape draws the lower arc solid and draws the upper arc dashed
 * only when the node is not fillable.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

public class SphereNode extends AbstractNode {

	private float delta = 0.5f;
	private Arc2D inEdge;
	private Arc2D outEdge;

	public SphereNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(Ellipse2D ellipse, int x, int y, int width, int height) {
		ellipse.setFrame(x, y, width, height);
		// The equator is half the width tall but never taller than the node. For bounds of 100 by
		// 80, h is 50 and cy is 40 - 25 = 15.
		float h = width * delta;
		if (h > height) {
			h = height;
		}
		// height / 2 is integer division, so an odd height rounds down: 81 gives 40.
		float cy = y + height / 2 - h / 2f;
		// Angles from 0 to 180 sweep the upper half of the arc frame, and angles from 180 to 360
		// sweep the lower half.
		inEdge.setArc(x, cy, width, h, 0, 180, Arc2D.OPEN);
		outEdge.setArc(x, cy, width, h, 180, 180, Arc2D.OPEN);
	}

	@Override
	protected Shape createPaintShape() {
		Ellipse2D ellipse = new Ellipse2D.Float();
		inEdge = new Arc2D.Float();
		outEdge = new Arc2D.Float();
		return ellipse;
	}

	@Override
	protected void configureShape(Shape s, int x, int y, int width, int height) {
		this.configureShape((Ellipse2D) s, x, y, width, height);
	}

	@Override
	protected void drawShape(Graphics2D g, Shape s) {
		super.drawShape(g, s);
		g.draw(outEdge);
		if (!this.isFillable()) {
			Stroke oldStroke = g.getStroke();
			g.setStroke(Utils.DASH_STROKE);
			g.draw(inEdge);
			g.setStroke(oldStroke);
		}
	}

}
