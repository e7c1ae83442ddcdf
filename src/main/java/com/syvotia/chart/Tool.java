package com.syvotia.chart;

/**
 * The active input tool of a chart, painted over the chart.
 *
 * @see BasicTool
 */
public interface Tool extends Node
{
}
