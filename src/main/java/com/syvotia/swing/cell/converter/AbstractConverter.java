/*
 * Builds Converter's string methods on toType with a String target, and on valueOf with no target
 * type and no old value.
 */
package com.syvotia.swing.cell.converter;

/**
 * 用{@link Converter#toType}和{@link Converter#valueOf(Object, Class, Object)}实现字符串转换
 * 
 */
public abstract class AbstractConverter implements Converter {
	public String toString(Object o) throws ConvertException {
		return (String) toType(o, String.class);
	}

	public Object valueOf(String s) throws ConvertException {
		return valueOf(s, null, null);
	}
}
