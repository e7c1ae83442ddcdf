package com.syvotia.chart;

/**
 * The enumeration representing the grid modes.
 */
public class GridMode
{
	/** Points at the grid crossings */
	public static final GridMode POINT = new GridMode("point");

	/** Horizontal and vertical lines */
	public static final GridMode LINE = new GridMode("line");

	/** Horizontal lines only */
	public static final GridMode HORIZONTAL_LINE = new GridMode("horizontalLine");

	/** Vertical lines only */
	public static final GridMode VERTICAL_LINE = new GridMode("verticalLine");

	private String name;

	private GridMode(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
