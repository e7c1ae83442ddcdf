package com.syvotia.formula;

/**
 * The enumeration representing the cell function categories.
 */
public class CellFunctionType
{
	public static final CellFunctionType LOGICAL = new CellFunctionType("logical");

	public static final CellFunctionType DATE_TIME = new CellFunctionType("dateTime");

	public static final CellFunctionType MATH = new CellFunctionType("math");

	public static final CellFunctionType STRING = new CellFunctionType("string");

	public static final CellFunctionType DATABASE = new CellFunctionType("database");

	public static final CellFunctionType INFO = new CellFunctionType("info");

	public static final CellFunctionType ENGINEER = new CellFunctionType("engineer");

	public static final CellFunctionType FINANCE = new CellFunctionType("finance");

	public static final CellFunctionType STAT = new CellFunctionType("stat");

	public static final CellFunctionType CELL = new CellFunctionType("cell");

	public static final CellFunctionType CUSTOM = new CellFunctionType("custom");

	private String name;

	/**
	 * The private constructor limits the instances to the constants above, so values can be
	 * compared with ==.
	 */
	private CellFunctionType(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
