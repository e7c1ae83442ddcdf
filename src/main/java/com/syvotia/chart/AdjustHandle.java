/*
 * Builds a yellow-filled diamond handle whose path is redrawn to the given bounds.
 */
package com.syvotia.chart;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

class AdjustHandle extends AbstractHandle
{
	private static final Paint FILL_PAINT = Color.yellow;

	AdjustHandle(Node owner, int type)
	{
		super(owner, type);
		setFillPaint(FILL_PAINT);
		setPaintShape(createPaintShape());
	}

	protected Shape createPaintShape()
	{
		GeneralPath path = new GeneralPath();

		return path;
	}

	protected void configureShape(Shape s, int x, int y, int width, int height)
	{
		GeneralPath path = (GeneralPath) s;

		path.reset();

		// The halving is integer division, done before the float conversion, so a width of 5 puts
		// the centre 2, not 2.5, from x.
		float cx = x + width / 2;
		float cy = y + height / 2;

		path.moveTo(cx, y);
		path.lineTo(x, cy);
		path.lineTo(cx, y + height);
		path.lineTo(x + width, cy);
		path.closePath();
	}
}
