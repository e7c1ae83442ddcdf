/*
 * Converts between numbers and strings, using the optional NumberFormat when one is set, and
 * Double.valueOf and toString otherwise. Only String inputs and String targets are accepted.
 */
package com.syvotia.swing.cell.converter;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * <p>一个{@link Number}转换器. 
 * 默认, {@link String}会用{@link Double#valueOf(String)}转换.
 *     {@link Number}会用{@link Number#toString()}转换</p>
 */
public class NumberConverter implements Converter {
	private NumberFormat format;

	public NumberFormat getFormat() {
		return format;
	}

	public void setFormat(NumberFormat format) {
		this.format = format;
	}

	public Object toType(Object value, Class type) throws ConvertException {
		if (type.equals(String.class)) {
			return toString(value);
		} else {
			throw new ConvertException();
		}
	}

	public Object valueOf(Object value, Class type, Object oldValue) throws ConvertException {
		if (value instanceof String) {
			return valueOf((String) value);
		} else {
			throw new ConvertException();
		}
	}

	public String toString(Object o) throws ConvertException {
		// Without a format the value's own toString is used, so a Double 1.0 gives "1.0".
		if (format != null) {
			return format.format(o);
		} else {
			return o.toString();
		}
	}

	public Object valueOf(String s) throws ConvertException {
		if (format != null) {
			try {
				// NumberFormat.parse(String) reads from the start and may stop before the end; the
				// type of Number returned depends on the format.
				return format.parse(s);
			} catch (ParseException e) {
				throw new ConvertException(e);
			}
		} else {
			try {
				// This branch always yields a Double, so "3" becomes 3.0; a parse failure is
				// wrapped in ConvertException.
				Double number = Double.valueOf(s);
				return number;
			} catch (NumberFormatException ex) {
				throw new ConvertException(ex);
			}
		}
	}
}
