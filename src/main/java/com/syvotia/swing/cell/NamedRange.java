/*
 * Pairs a name with its ranges and keeps the array as passed, so getRangeArray returns that same
 * array.
 */
package com.syvotia.swing.cell;

/**
 * 命名的单元域, made of one or more ranges.
 */
public class NamedRange {
	private String name;
	private Range[] rangeArray;

	public NamedRange(String name, Range range) {
		// A single range becomes a one-element array.
		this(name, new Range[] { range });
	}

	public NamedRange(String name, Range[] rangeArray) {
		this.name = name;
		this.rangeArray = rangeArray;
	}

	public String getName() {
		return name;
	}

	public Range[] getRangeArray() {
		return rangeArray;
	}
}
