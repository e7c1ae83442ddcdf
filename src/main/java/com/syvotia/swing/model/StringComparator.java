package com.syvotia.swing.model;

import java.util.Comparator;

/**
 * Compares strings with nulls first; compareIgnoreCase ignores case.
 */
class StringComparator implements Comparator {

	/**
	 * Nulls sort first.
	 */
	public static final StringComparator INSTANCE = new StringComparator();

	public StringComparator() {
	}

	public int compare(Object x, Object y) {
		if (x == null && y == null) {
			return 0;
		}
		if (x == null) {
			return -1;
		}
		if (y == null) {
			return 1;
		}
		// Both x and y are non null
		String xString = (String) x;
		String yString = (String) y;
		return xString.compareTo(yString);
	}

	public int compareIgnoreCase(Object x, Object y) {
		if (x == null && y == null) {
			return 0;
		}
		if (x == null) {
			return -1;
		}
		if (y == null) {
			return 1;
		}
		// Both x and y are non null
		String xString = (String) x;
		String yString = (String) y;
		return xString.compareToIgnoreCase(yString);
	}
}
