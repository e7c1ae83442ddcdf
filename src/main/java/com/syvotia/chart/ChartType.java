package com.syvotia.chart;

/**
 * The enumeration representing the chart types.
 */
public class ChartType
{
	/** The bar chart */
	public static final ChartType BAR = new ChartType("bar");

	/** The pie chart */
	public static final ChartType PIE = new ChartType("pie");

	/** The line chart */
	public static final ChartType LINE = new ChartType("line");

	private String name;

	private ChartType(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
