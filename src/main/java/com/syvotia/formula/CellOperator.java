/*
 * Defines the formula operators as shared constants and evaluates them on operands. Unary plus,
 * minus and percent go through evaluate(Object). Binary arithmetic, comparison, text concatenation
 * and range union or intersection go through evaluate(Object, Object), which dispatches by
 * identity to one private helper per kind. Operands are unwrapped with CellUtils first, and
 * numeric results keep the narrowest type both inputs allow: int, then long, then double. The
 * private type checks treat a missing number as matching every kind, and the value getters read it
 * as zero, so an empty operand acts as 0.
 */
package com.syvotia.formula;

import com.syvotia.swing.cell.Cell;

/**
 * 操作符
 * 
 */
class CellOperator extends AbstractOperator {
	
	/**
	 * PLUS and MINUS share their symbols with ADD and SUBTRACT; only the unary flag and the
	 * precedence number set the two pairs apart.
	 */
	public static final CellOperator PLUS = new CellOperator("+", 3, true);
	
	public static final CellOperator MINUS = new CellOperator("-", 3, true);
	
	public static final CellOperator ADD = new CellOperator("+", 7);
	
	public static final CellOperator SUBTRACT = new CellOperator("-", 7);
	
	public static final CellOperator MULTIPLY = new CellOperator("*", 6);
	
	public static final CellOperator DIVIDE = new CellOperator("/", 6);

	public static final CellOperator PERCENT = new CellOperator("%", 4, true);
	
	public static final CellOperator POWER = new CellOperator("^", 5);
	
	/**
	 * Comparisons use the one-argument constructor, which gives them precedence 9 and makes them
	 * binary and left-associative.
	 */
	public static final CellOperator EQUAL = new CellOperator("=");
	
	public static final CellOperator GREATER_EQUAL = new CellOperator(">=");
	
	public static final CellOperator GREATER_THAN = new CellOperator(">");
	
	public static final CellOperator LESS_EQUAL = new CellOperator("<=");
	
	public static final CellOperator LESS_THAN = new CellOperator("<");
	
	public static final CellOperator NOT_EQUAL = new CellOperator("<>");
	
	public static final CellOperator CONCAT = new CellOperator("&", 8);
	
	public static final CellOperator SEMICOLON = new CellOperator(":", 1);
	
	public static final CellOperator SPACE = new CellOperator(" ", 2);
	
	private CellOperator(String symbol) {
		this(symbol, 9);
	}
	
	private CellOperator(String symbol, int precedence) {
		this(symbol, precedence, false);
	}
	
	private CellOperator(String symbol, int precedence, boolean unary) {
		this(symbol, precedence, unary, false);
	}
	
	/**
	 * Every shorter constructor ends here, and none of the constants above passes rightAssociative
	 * as true.
	 */
	private CellOperator(String symbol, int precedence, boolean unary, boolean rightAssociative) {
		super(symbol, precedence, unary, rightAssociative);
	}
	
	/**
	 * A value that is not a number yields Integer 0 for PLUS, MINUS and PERCENT, so -"abc" gives
	 * 0; a binary operator called here yields null.
	 */
	public Object evaluate(Object arg) {
		Number n = CellUtils.getNumber(arg);
		if (n == null) {
			if (this == PLUS || this == MINUS || this == PERCENT) {
				int i = 0;
				return new Integer(i);
			}
			else {
				return null;
			}
		}
		else if (isInteger(n)) {
			int i = intValue(n);
			if (this == PLUS) {
				return new Integer(i);
			}
			else if (this == MINUS) {
				i = -i;
				return new Integer(i);
			}
			else if (this == PERCENT) {
				return new Double(0.01*i);
			}
			else {
				return null;
			}
		}
		else if (isLong(n)) {
			long i = longValue(n);
			if (this == PLUS) {
				return new Long(i);
			}
			else if (this == MINUS) {
				i = -i;
				return new Long(i);
			}
			else if (this == PERCENT) {
				return new Double(0.01*i);
			}
			else {
				return null;
			}
		}
		else if (isFloat(n)) {
			double d = doubleValue(n);
			if (this == PLUS) {
				return new Double(d);
			}
			else if (this == MINUS) {
				d = -d;
				return new Double(d);
			}
			else if (this == PERCENT) {
				return new Double(0.01*d);
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	public Object evaluate(Object arg1, Object arg2) {
		if (this == ADD || this == SUBTRACT || this == MULTIPLY || this == DIVIDE || this == POWER) {
			return evaluateNumber(arg1, arg2);
		}
		else if (this == EQUAL || this == GREATER_EQUAL || this == GREATER_THAN || this == LESS_EQUAL || this == LESS_THAN || this == NOT_EQUAL) {
			return evaluateBoolean(arg1, arg2);
		}
		else if (this == CONCAT) {
			return evaluateString(arg1, arg2);
		}
		else if (this == SEMICOLON || this == SPACE) {
			return evaluateCell(arg1, arg2);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Two int-family values stay int, so 7/2 gives 3 and 2^3 gives (int) 8.0 = 8. A Long mixed
	 * with the int family becomes long, and Float or Double with the int family becomes double. A
	 * null operand matches every check and reads as 0, so 5 + empty gives Integer 5. A Long paired
	 * with a Float or Double matches no branch and returns null.
	 */
	private Number evaluateNumber(Object arg1, Object arg2) {
		Number v1 = CellUtils.getNumber(arg1);
		Number v2 = CellUtils.getNumber(arg2);
		// With both sides empty the result is 0, except POWER, which gives 1, and DIVIDE, which
		// raises the divide-by-zero error.
		if (v1 == null && v2 == null) {
			int i = 0;
			if (this == DIVIDE) {
				throw CellException.ERROR_DIVIDE_BY_ZERO;
			}
			if (this == POWER) {
				i = 1;
			}
			return new Integer(i);
		}
		else if (isInteger(v1) && isInteger(v2)) {
			int i1 = intValue(v1);
			int i2 = intValue(v2);
			int i = 0;
			if (this == ADD) {
				i = i1+i2;
			}
			else if (this == SUBTRACT) {
				i = i1-i2;
			}
			else if (this == MULTIPLY) {
				i = i1*i2;
			}
			else if (this == DIVIDE) {
				if (i2 == 0) {
					throw CellException.ERROR_DIVIDE_BY_ZERO;
				}
				i = i1/i2;
			}
			else if (this == POWER) {
				i = (int) Math.pow(i1, i2);
			}
			return new Integer(i);
		}
		else if ((isInteger(v1) || isLong(v1)) && (isInteger(v2) || isLong(v2))) {
			long i1 = longValue(v1);
			long i2 = longValue(v2);
			long i = 0L;
			if (this == ADD) {
				i = i1+i2;
			}
			else if (this == SUBTRACT) {
				i = i1-i2;
			}
			else if (this == MULTIPLY) {
				i = i1*i2;
			}
			else if (this == DIVIDE) {
				if (i2 == 0) {
					throw CellException.ERROR_DIVIDE_BY_ZERO;
				}
				i = i1/i2;
			}
			else if (this == POWER) {
				i = (long) Math.pow(i1, i2);
			}
			return new Long(i);
		}
		else if ((isInteger(v1) || isFloat(v1)) && (isInteger(v2) || isFloat(v2))) {
			double d1 = doubleValue(v1);
			double d2 = doubleValue(v2);
			double d = 0.0;
			if (this == ADD) {
				d = d1+d2;
			}
			else if (this == SUBTRACT) {
				d = d1-d2;
			}
			else if (this == MULTIPLY) {
				d = d1*d2;
			}
			else if (this == DIVIDE) {
				// Only an exact 0.0 divisor is rejected; a tiny nonzero divisor can give a huge or
				// infinite result.
				if (d2 == 0.0) {
					throw CellException.ERROR_DIVIDE_BY_ZERO;
				}
				d = d1/d2;
			}
			else if (this == POWER) {
				d = Math.pow(d1, d2);
			}
			return new Double(d);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Every comparison is numeric: CellUtils.doubleValue turns text, booleans and empty values
	 * into 0.0, so "abc" = 0 is TRUE.
	 */
	private Boolean evaluateBoolean(Object arg1, Object arg2) {
		double d1 = CellUtils.doubleValue(arg1);
		double d2 = CellUtils.doubleValue(arg2);
		boolean b = false;
		if (this == EQUAL) {
			b = d1 == d2;
		}
		else if (this == GREATER_EQUAL) {
			b = d1 >= d2;
		}
		else if (this == GREATER_THAN) {
			b = d1 > d2;
		}
		else if (this == LESS_EQUAL) {
			b = d1 <= d2;
		}
		else if (this == LESS_THAN) {
			b = d1 < d2;
		}
		else if (this == NOT_EQUAL) {
			b = d1 != d2;
		}
		return b ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * stringValue maps a missing value to the empty string, so concatenating with an empty cell
	 * yields the other side unchanged.
	 */
	private Object evaluateString(Object arg1, Object arg2) {
		String s1 = CellUtils.stringValue(arg1);
		String s2 = CellUtils.stringValue(arg2);
		String s = null;
		if (this == CONCAT) {
			s = s1.concat(s2);
		}
		return s;
	}
	
	/**
	 * For ':' a single resolvable reference is returned by itself and two are joined by union; for
	 * ' ' both must resolve, or the result is null.
	 */
	private Object evaluateCell(Object arg1, Object arg2) {
		Cell c1 = toCell(arg1);
		Cell c2 = toCell(arg2);
		Cell c = null;
		if (this == SEMICOLON) {
			if (c1 != null && c2 != null) {
				c = c1.union(c2);
			}
			else if (c1 != null) {
				c = c1;
			}
			else if (c2 != null) {
				c = c2;
			}
		}
		else if (this == SPACE) {
			if (c1 != null && c2 != null) {
				c = c1.intersection(c2);
			}
		}
		return c;
	}
	
	// Operands arrive as Operand objects, so a reference is read through CellUtils.getReference.
	private static Cell toCell(Object o) {
		if (o instanceof Cell) {
			return (Cell) o;
		}
		CellReference r = CellUtils.getReference(o);
		return r != null ? r.getCell() : null;
	}
	
	/**
	 * Null counts as integer, long and float alike, so an empty operand falls into whichever
	 * branch the other operand selects.
	 */
	private static boolean isInteger(Number v) {
		return v == null || v instanceof Integer || v instanceof Byte || v instanceof Short;
	}
	
	private static boolean isLong(Number v) {
		return v == null || v instanceof Long;
	}
	
	private static boolean isFloat(Number v) {
		return v == null || v instanceof Float || v instanceof Double;
	}
	
	private static int intValue(Number v) {
		return v != null ? v.intValue() : 0;
	}
	
	private static long longValue(Number v) {
		return v != null ? v.longValue() : 0L;
	}
	
	private static double doubleValue(Number v) {
		return v != null ? v.doubleValue() : 0.0;
	}

}
