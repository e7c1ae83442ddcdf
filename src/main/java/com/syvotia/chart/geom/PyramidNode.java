/*
 * Draws a node as a pyramid seen at an angle, using an outline path and two extra paths for the
 * inner edges. createPaintShape builds all three paths, so it must run before configureShape,
 * which fills them from the bounds. drawShape then draws the outline and the front edge solid, and
 * it draws the back edges dashed only when the node is not fillable.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractNode;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class PyramidNode extends AbstractNode {

	private GeneralPath inEdge;
	private GeneralPath outEdge;
	private float delta1 = 0.5f;
	private float delta2 = 0.25f;
	private float delta3 = 0.25f;

	public PyramidNode() {
		setPaintShape(createPaintShape());
	}

	private void configureShape(GeneralPath path, int x, int y, int width, int height) {
		path.reset();
		// For bounds (0,0,100,80), w is 25, h is 20 and cx is 50, so the outline runs (50,0),
		// (0,80), (75,80), (100,60).
		float w = width * delta2;
		float h = height * delta3;
		float cx = x + width * delta1;
		path.moveTo(cx, y);
		path.lineTo(x, y + height);
		path.lineTo(x + width - w, y + height);
		path.lineTo(x + width, y + height - h);
		path.closePath();
		inEdge.reset();
		inEdge.moveTo(cx, y);
		inEdge.lineTo(x + w, y + height - h);
		inEdge.lineTo(x, y + height);
		// This second moveTo starts a separate stroke for the back base edge, which runs from
		// (25,60) to (100,60) in the example above.
		inEdge.moveTo(x + w, y + height - h);
		inEdge.lineTo(x + width, y + height - h);
		outEdge.reset();
		outEdge.moveTo(cx, y);
		outEdge.lineTo(x + width - w, y + height);
	}

	@Override
	protected Shape createPaintShape() {
		GeneralPath path = new GeneralPath();
		inEdge = new GeneralPath();
		outEdge = new GeneralPath();
		return path;
	}

	@Override
	protected void configureShape(Shape s, int x, int y, int width, int height) {
		this.configureShape((GeneralPath) s, x, y, width, height);
	}

	@Override
	protected void drawShape(Graphics2D g, Shape s) {
		super.drawShape(g, s);
		g.draw(outEdge);
		if (!this.isFillable()) {
			// The previous stroke is restored so that later drawing with this Graphics2D is not
			// dashed.
			Stroke oldStroke = g.getStroke();
			g.setStroke(Utils.DASH_STROKE);
			g.draw(inEdge);
			g.setStroke(oldStroke);
		}
	}

}
