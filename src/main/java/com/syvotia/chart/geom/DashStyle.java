package com.syvotia.chart.geom;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * 虚线样式。
 * 
 */
class DashStyle {

    // 画线风格
    static final Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 10.0f, new float[] { 3.0f }, 0.0f);
}
