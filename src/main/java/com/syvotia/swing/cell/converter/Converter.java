/*
 * Converts cell values to a type and between values and strings; each method declares the
 * unchecked ConvertException.
 */
package com.syvotia.swing.cell.converter;

/**
 * 值与类型之间的转换器
 */
public interface Converter {
	Object toType(Object value, Class type) throws ConvertException;

	Object valueOf(Object value, Class type, Object oldValue) throws ConvertException;

	String toString(Object o) throws ConvertException;

	Object valueOf(String s) throws ConvertException;
}
