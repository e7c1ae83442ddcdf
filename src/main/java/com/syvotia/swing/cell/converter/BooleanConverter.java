/*
 * Converts between booleans and strings, numbers, Boolean objects and optional custom true/false
 * values. valueOf first resolves the input to a Boolean: it tries the custom values, then the null
 * mapping, then the Boolean, word and number rules. It then shapes the result by the target type,
 * the custom values or the kind of the old value.
 */
package com.syvotia.swing.cell.converter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>一个{@link Boolean}转换器.</p>
 * 
 */
public class BooleanConverter extends AbstractConverter {
	/**
	 * Parallel arrays: each index pairs TRUE/FALSE, YES/NO, T/F or Y/N, upper case first and then
	 * lower case, which valueOf uses to answer in the old value's spelling.
	 */
	private static final String[] TRUE_VALUES = { "TRUE", "YES", "T", "Y",
			"true", "yes", "t", "y" };
	private static final String[] FALSE_VALUES = { "FALSE", "NO", "F", "N",
			"false", "no", "f", "n" };

	private Set<String> trueSet = new HashSet<String>();
	private Set<String> falseSet = new HashSet<String>();

	private Object trueValue;
	private Object falseValue;
	private Boolean valueOfNull;

	public BooleanConverter() {
		trueSet.addAll(Arrays.asList(TRUE_VALUES));
		falseSet.addAll(Arrays.asList(FALSE_VALUES));
	}

	/**
	 * 设置缺省值(valueOf时有用)
	 * @param trueValue 表示true的特定值
	 * @param falseValue 表示false的特定值
	 * @param valueOfNull null是否表示一个值, null表示null
	 * @throws NullPointerException 如果<tt>trueValue</tt>或<tt>falseValue</tt>等于<tt>null</tt> 
	 */
	public void setDefault(Object trueValue, Object falseValue,Boolean valueOfNull) {
		// Both custom values are required because valueOf tests falseValue whenever trueValue is
		// set.
		if( trueValue == null || falseValue == null) {
			throw new NullPointerException("trueValue and falseValue cannot be null");
		}
		this.trueValue = trueValue;
		this.falseValue = falseValue;
		this.valueOfNull = valueOfNull;
	}
	
	/**
	 * 设置{@link #valueOf}中<tt>null</tt>值的转换结果.
	 * @param valueOfNull true表示<tt>true=null</tt>, false表示<tt>false=null</tt>
	 */

	public void setValueOfNull(Boolean valueOfNull) {
		this.valueOfNull = valueOfNull;
	}

	public Object toType(Object value, Class type) throws ConvertException {
		if (type.equals(String.class)) {
			if (value instanceof Boolean) {
				Boolean b = (Boolean) value;
				// Other values give their toString, and null gives null; any target other than
				// String is refused.
				return b.booleanValue() ? "TRUE" : "FALSE";
			}
			return value != null ? value.toString() : null;
		} else
			throw new ConvertException();
	}

	public Object valueOf(Object value, Class type, Object oldValue) throws ConvertException {
		Boolean b = null;

		// 特定值
		if (trueValue != null) {
			if (trueValue.equals(value)) {
				b = true;
			} else if (falseValue.equals(value)) {
				b = false;
			}
		}

		// null值
		if (valueOfNull != null && value == null) {
			b = valueOfNull;
		}

		// 常规值
		if (b == null) {
			if (value instanceof Boolean) {
				b = (Boolean) value;
			} else if (value instanceof String) {
				String s = (String) value;
				s = s.trim();
				// A blank string leaves b null, so the result is null, while an unknown word
				// throws. Input is lowercased, so "YES" and "yes" both match.
				if (s.length() > 0) {
					s = s.toLowerCase();
					if (trueSet.contains(s)) {
						b = Boolean.TRUE;
					} else if (falseSet.contains(s)) {
						b = Boolean.FALSE;
					} else {
						throw new ConvertException();
					}
				}
			} else if (value instanceof Number) {
				Number n = (Number) value;
				// Uses intValue, so 2 gives true while 0.7 truncates to 0 and gives false.
				b = n.intValue() == 0 ? Boolean.FALSE : Boolean.TRUE;
			}
		}

		if (b != null) {
			if (type != null) {
				if (Boolean.class.equals(type)) {
					return b;
				} else if (Number.class.isAssignableFrom(type)) {
					// Number targets get the Integer 1 or 0.
					return b ? 1 : 0;
				}
			}

			if (trueValue != null) {
				return b ? trueValue : falseValue;
			}

			// 未保留值未Boolean或null
			if (!(oldValue instanceof Boolean) && oldValue != null) {
				// A string old value keeps its spelling. Old "N" matches exactly at index 3, so
				// true gives "Y". Old "Yes" matches only when lowercased, as "yes" at index 5, so
				// false gives "no". An old string found in neither array throws.
				if (oldValue instanceof String) {
					String oldS = oldValue.toString();
					// try exact matching first, then
					// try lowercase matching (ignorecase)
					int index_t = Arrays.asList(TRUE_VALUES).indexOf(oldS);
					int index_f = Arrays.asList(FALSE_VALUES).indexOf(oldS);
					if (index_t == -1 && index_f == -1) {
						oldS = oldS.toLowerCase();
						index_t = Arrays.asList(TRUE_VALUES).indexOf(oldS);
						index_f = Arrays.asList(FALSE_VALUES).indexOf(oldS);
					}

					String[] values = b ? TRUE_VALUES : FALSE_VALUES;
					if (index_t != -1) {
						return values[index_t];
					} else if (index_f != -1) {
						return values[index_f];
					} else {
						throw new ConvertException();
					}
				} else if (oldValue instanceof Number) {
					// A numeric old value gets the Integer 1 or 0; any other non-Boolean old value
					// throws.
					return b ? 1 : 0;
				} else {
					throw new ConvertException();
				}
			} else {
				return b;
			}
		}
		// Reached when the input maps to nothing, such as a blank string or an object that is not
		// a Boolean, String or Number.
		return null;
	}
}
