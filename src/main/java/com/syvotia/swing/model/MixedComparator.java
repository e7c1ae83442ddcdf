package com.syvotia.swing.model;

import java.util.Comparator;
import java.util.Date;

/**
 * Handles the comparing of mixed objects that are designed to be turned into
 * strings.
 * 
 * <p>
 * Comparison Strategy:
 * </p>
 * 
 * <p>
 * 1. If both x and y are null then they are considered equal.
 * <br>
 * 2. If x is null then x comes before y. <br>
 * 3. If y is null then y comes before x. <br>
 * 4. If both x and y are numeric then their values are compared as doubles. <br>
 * 5. Both x and y are dates then their values are compared. <br>
 * 6. If both x and y are boolean the value of true is greater.
 * <br>
 * 7. If both x and y are Comparables, and x is super or the same class as Y,
 * then x.compareTo(y), or the reverse if y is super of x <br>
 * 8. Both x and y are turned into strings and compared against each other with
 * the exception that if both strings are null then they are equal. <br>
 * <p>
 */
class MixedComparator implements Comparator {

	public static final MixedComparator INSTANCE = new MixedComparator();

	public MixedComparator() {
	}

	public int compare(Object x, Object y) {

		// 1. If both x and y are null then they are considered equal.
		if (x == null && y == null) {
			return 0;
		}

		// 2. If x is null then x comes before y.
		if (x == null) {
			return -1;
		}

		// 3. If y is null then y comes before x.
		if (y == null) {
			return 1;
		}

		// 4. If both x and y are numeric then their values are compared as
		// doubles.
		if (x instanceof Number && y instanceof Number) {
			// NaN fails both tests below, so it compares equal to every number.
			double xAsDouble = ((Number) x).doubleValue();
			double yAsDouble = ((Number) y).doubleValue();
			if (xAsDouble < yAsDouble) {
				return -1;
			}
			if (xAsDouble > yAsDouble) {
				return 1;
			}
			return 0;
		}

		// 5. Both x and y are dates then their values are compared.
		if (x instanceof Date && y instanceof Date) {
			// Dates are ordered by their millisecond value.
			long xTime = ((Date) x).getTime();
			long yTime = ((Date) y).getTime();
			if (xTime < yTime) {
				return -1;
			}
			if (xTime > yTime) {
				return 1;
			}
			return 0;
		}

		// 6. If both x and y are boolean the value of true is greater.
		if (x instanceof Boolean && y instanceof Boolean) {
			boolean b1 = ((Boolean) x).booleanValue();
			boolean b2 = ((Boolean) y).booleanValue();
			if (b1 == b2)
				return 0;
			// false sorts before true.
			return (b1 ? 1 : -1);
		}

		// 7. If both x and y are Comparables, and x is super or the same class
		// as Y, then x.compareTo(y)
		if (x instanceof Comparable && y instanceof Comparable) {
			// The compareTo is called on the more general class. The reverse call is negated to
			// keep the sign relative to x.
			if (x.getClass().isAssignableFrom(y.getClass())) {
				return ((Comparable) x).compareTo(y);
			} else if (y.getClass().isAssignableFrom(x.getClass())) {
				return -((Comparable) y).compareTo(x);
			}
		}

		// 8. Both x and y are turned into strings and compared against each
		// other.
		String xString = x.toString();
		String yString = y.toString();

		// When both strings are null then they are equal
		if (xString == null && yString == null) {
			return 0;
		}

		// When one is null then it is less than the other
		if (xString == null) {
			return -1;
		}
		if (yString == null) {
			return 1;
		}

		// Case-sensitive UTF-16 order, so uppercase letters sort before lowercase.
		return xString.compareTo(yString);
	}
}
