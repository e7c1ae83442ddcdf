/*
 * Converts a value into a bar height in pixels for a given range and available height, measured
 * either from the range minimum or from zero.
 */
package com.syvotia.chart;

import java.awt.geom.Point2D;

class BasicChartUtil
{
  private BasicChartUtil() {}
  
  public static int calculateNodeHeight(Point2D range, double value, int height)
  {
    double min = range.getX();
    double max = range.getY();
    // A flat range uses |max| as the span so the division is defined; e.g. range 0..10, value 4,
    // height 200 gives 80.
    double vv = max == min ? Math.abs(max) : max - min;
    double y = 0.0D;
    if (vv != 0.0D) y = (value - min) / vv * height;
    return (int)y;
  }
  

  public static int calculateNodeHeight2(Point2D range, double value, int height)
  {
    if ((value == 0.0D) || (height == 0)) return 0;
    double min = range.getX();
    double max = range.getY();
    if ((min >= 0.0D) && (max >= 0.0D)) {
      double d = value / max * height;
      return (int)d;
    }
    if ((min <= 0.0D) && (max <= 0.0D)) {
      double d = value / min * height;
      return (int)d;
    }
    // Mixed-sign ranges split the height by each side's share; e.g. -10..30 over 200 leaves 50
    // pixels below zero, so -5 maps to 25.
    if ((min < 0.0D) && (value < 0.0D)) {
      double total = Math.abs(min) + Math.abs(max);
      double totalHeight = Math.abs(min) / total * height;
      double d = value / min * totalHeight;
      return (int)d;
    }
    if ((max > 0.0D) && (value > 0.0D)) {
      double total = Math.abs(min) + Math.abs(max);
      double totalHeight = Math.abs(max) / total * height;
      double d = value / max * totalHeight;
      return (int)d;
    }
    return 0;
  }
  

  public static int calculateNodeHeight(Point2D range, double value, int height, boolean useOrigin)
  {
    if (useOrigin) return calculateNodeHeight2(range, value, height);
    return calculateNodeHeight(range, value, height);
  }
  

  public static int calculateUnitValue(Point2D range, int size)
  {
    double min = range.getX();
    double max = range.getY();
    double n = max - min;
    // n is cast to int before the integer division; e.g. range 0..95 with size 10 gives 9.
    if (size != 0) return (int)n / size;
    return 0;
  }
}
