/*
 * Converts a data value to a pixel count for a range held in a Point2D, with x as the minimum and
 * y as the maximum. The value is mapped either linearly from the minimum or in proportion from
 * zero.
 */
package com.syvotia.chart;

import java.awt.geom.Point2D;

class ChartMath {

    private ChartMath() {
    }

    //插值
    public static int interpolate(Point2D p, double amount, int pixels) {
        final double min = p.getX();
        final double max = p.getY();
        // When min equals max, the absolute max is used as the range; e.g. min=max=5, amount=10,
        // pixels=100 gives (10-5)/5=1, so 100.
        final double range = (max == min) ? Math.abs(max) : max
                - min;
        // Only a zero range (such as min=max=0) gives scale 0, which avoids division by zero.
        final double scale = (range == 0.0D) ? 0 : ((amount - min) / range);
        return (int) (pixels * scale);
    }

    //按比例计算
    public static int scaleProportion(Point2D p, double amount, int pixels) {
        if (amount == 0 || pixels == 0) {
            return 0;
        }
        final double min = p.getX();
        final double max = p.getY();
        double scaledPixels = 0;
        if (min >= 0 && max >= 0) {
            scaledPixels = (amount / max) * pixels;
        } else if (min <= 0 && max <= 0) {
            scaledPixels = (amount / min) * pixels;
        } else if (min < 0 && amount < 0) {
            double _max = Math.abs(min) + Math.abs(max);
            scaledPixels = (amount / min)
                    * ((Math.abs(min) / _max) * pixels);
        } else if (max > 0 && amount > 0) {
            double _max = Math.abs(min) + Math.abs(max);
            scaledPixels = (amount / max)
                    * ((Math.abs(max) / _max) * pixels);
        } else {
            return 0;
        }
        return (int) scaledPixels;
    }

    //插值/按比例计算
    public static int interpolateOrScale(Point2D p, double amount,
                                         int pixels, boolean interpolation) {
        if (interpolation) {
            return interpolate(p, amount, pixels);
        } else {
            return scaleProportion(p, amount, pixels);
        }
    }

    //分隔
    public static int divideSpan(Point2D p, int divisions) {
        final double min = p.getX();
        final double max = p.getY();
        final double range = max - min;
        // The cast truncates range before the integer division; e.g. range 10.9 with 3 divisions
        // gives 10/3=3.
        return divisions != 0 ? (int) range / divisions : 0;
    }
}
