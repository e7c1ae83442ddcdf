/*
 * Draws a link as a single straight segment kept in a Line2D. Each start or end setter moves that
 * end of the line, recomputes the bounds from the line, and then passes the new location to the
 * superclass.
 */
package com.syvotia.chart.geom;

import com.syvotia.chart.AbstractLink;

import java.awt.geom.Line2D;

public class PolygonLink extends AbstractLink {

	public PolygonLink() {
		setPaintShape(new Line2D.Float(getStartX(), getStartY(), getEndX(),
				getEndY()));
	}

	private Line2D getLine2D() {
		return (Line2D) getPaintShape();
	}

	@Override
	public void setStartLocation(int x1, int y1) {
		Line2D line = this.getLine2D();
		// The other end is read through the current getters, so only the moved end of the line
		// changes.
		line.setLine(x1, y1, this.getEndX(), this.getEndY());
		this.setBounds(line.getBounds());
		super.setStartLocation(x1, y1);
	}

	@Override
	public void setEndLocation(int x2, int y2) {
		Line2D line = this.getLine2D();
		line.setLine(this.getStartX(), this.getStartY(), x2, y2);
		this.setBounds(line.getBounds());
		super.setEndLocation(x2, y2);
	}

}
