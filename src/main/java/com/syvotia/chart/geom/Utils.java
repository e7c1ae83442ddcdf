/*
 * Holds a shared one-pixel dashed stroke, with dashes and gaps of 3 each, that the solid nodes use
 * for their hidden edges.
 */
package com.syvotia.chart.geom;

import java.awt.BasicStroke;
import java.awt.Stroke;

class Utils {

	static final Stroke DASH_STROKE = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[] { 3 }, 0);

}
