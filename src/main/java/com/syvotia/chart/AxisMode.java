package com.syvotia.chart;

/**
 * The enumeration representing the axis modes.
 */
public class AxisMode
{
	/** The X axisMode */
	public static final AxisMode X = new AxisMode("x");

	/** The Y axisMode */
	public static final AxisMode Y = new AxisMode("y");

	private String name;

	/**
	 * The private constructor limits the instances to X and Y, so values can be compared with ==.
	 * toString returns "x" or "y".
	 */
	private AxisMode(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
