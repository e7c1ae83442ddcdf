/*
 * Converts values produced during formula evaluation into plain Java types. Most accessors call
 * getObject, which unwraps nested Operand values and passes the outer operand's formula context
 * down to each inner one. They then test or cast the result, returning null or a neutral default
 * (false, 0.0, empty string) on a type mismatch. The reference accessors walk the operand chain
 * themselves, so they stop at a reference instead of resolving it. The class also formats values
 * as formula text, turns day numbers into Date objects and parses date and time strings.
 */
package com.syvotia.formula;

import com.syvotia.swing.cell.converter.ConvertException;
import com.syvotia.swing.cell.converter.DateConverter;

import java.util.Date;

/**
 * 单元格工具类
 * 
 */
public class CellUtils {
	
	/**
	 * A string gets surrounding double quotes; operands, arrays and references render against the
	 * given context, and null becomes "null".
	 */
	public static String toString(Object value, FormulaContext context) {
		if (value instanceof String) {
			return "\"" + value + "\"";
		}
		else if (value instanceof CellOperand) {
			return ((CellOperand) value).toString(context);
		}
		else if (value instanceof CellArray) {
			return ((CellArray) value).toString(context);
		}
		else if (value instanceof CellReference) {
			return ((CellReference) value).toString(context);
		}
		else {
			return String.valueOf(value);
		}
	}

	
	/**
	 * 取得布尔值
	 */
	public static boolean booleanValue(Object o) {
		Object v = getObject(o);
		if (v instanceof Boolean) {
			return ((Boolean)v).booleanValue();
		}
		else {
			return false;
		}
	}
	
	public static double doubleValue(Object o) {
		Object v = getObject(o);
		if (v instanceof Number) {
			return ((Number)v).doubleValue();
		}
		else {
			return 0.0;
		}
	}
	
	public static String stringValue(Object o) {
		Object v = getObject(o);
		return v == null ? "" : v.toString();
	}
	
	public static boolean isString(Object o) {
		Object v = getObject(o);
		return v instanceof String;
	}
	
	public static boolean isBoolean(Object o) {
		Object v = getObject(o);
		return v instanceof Boolean;
	}
	
	public static boolean isNumber(Object o) {
		Object v = getObject(o);
		return v instanceof Number;
	}
	
	public static boolean isDate(Object o) {
		Object v = getObject(o);
		return v instanceof Date;
	}
	
	public static boolean isException(Object o) {
		Object v = getObject(o);
		return v instanceof CellException;
	}
	
	/**
	 * Walks the chain without setting a context, so an operand that holds a reference counts
	 * before its value is ever read.
	 */
	public static boolean isReference(Object o) {
		Object v = o;
		while (v instanceof Operand) {
			if (v instanceof ReferenceCellOperand) {
				return true;
			}
			v = ((Operand)v).getValue();
		}
		return v instanceof CellReference;
	}
	
	public static boolean isArray(Object o) {
		Object v = getObject(o);
		return v instanceof CellArray;
	}
	
	public static Number getNumber(Object o) {
		Object v = getObject(o);
		if (v instanceof Number) {
			return (Number)v;
		}
		else {
			return null;
		}
	}
	
	public static String getString(Object o) {
		Object v = getObject(o);
		if (v instanceof String) {
			return (String)v;
		}
		else {
			return null;
		}
	}
	
	public static Date getDate(Object o) {
		Object v = getObject(o);
		if (v instanceof Date) {
			return (Date)v;
		}
		else {
			return null;
		}
	}
	
	public static Boolean getBoolean(Object o) {
		Object v = getObject(o);
		if (v instanceof Boolean) {
			return (Boolean)v;
		}
		else {
			return null;
		}
	}
	
	public static CellException getException(Object o) {
		Object v = getObject(o);
		if (v instanceof CellException) {
			return (CellException)v;
		}
		else {
			return null;
		}
	}
	
	/**
	 * A ReferenceCellOperand yields its stored reference rather than its value, and the walk stops
	 * there.
	 */
	public static CellReference getReference(Object o) {
		Object v = o;
		while (v instanceof Operand) {
			if (v instanceof ReferenceCellOperand) {
				v = ((ReferenceCellOperand)v).getReference();
				break;
			}
			
			v = ((Operand)v).getValue();
		}
		if (v instanceof CellReference) {
			return (CellReference)v;
		}
		else {
			return null;
		}
	}
	
	public static CellArray getArray(Object o) {
		Object v = getObject(o);
		if (v instanceof CellArray) {
			return (CellArray)v;
		}
		else {
			return null;
		}
	}
	
	/**
	 * The outer operand's own context is handed to every operand nested in its value, so all of
	 * them read with the same context.
	 */
	public static Object getObject(Object o) {
		Object v = o;
		if (o instanceof Operand) {
			FormulaContext context = ((Operand)o).getFormulaContext();
			v = getObject(((Operand)o).getValue(), context);
		}
		return v;
	}
	
	/**
	 * A non-operand is returned as is; otherwise the context is set on each operand before its
	 * value is read, down to the first non-Operand value.
	 */
	public static Object getObject(Object o, FormulaContext context) {
		Object v = o;
		if (o instanceof Operand) {
			((Operand)o).setFormulaContext(context);
			v = ((Operand)o).getValue();
			while (v instanceof Operand) {
				Operand operand = (Operand)v;
				operand.setFormulaContext(context);
				v = operand.getValue();
			}
		}
		return v;
	}
	
	/** A whole number as an Integer while it fits one, else as a Double. */
	public static Number asWholeNumber(double d) {
		if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
			return new Integer((int) d);
		}
		return new Double(d);
	}

	/**
	 * Reads d as whole days plus a fraction of a day. For example, 1.75 is 1 day and 18 hours, or
	 * 151200000 ms. The fraction is truncated to whole seconds.
	 */
	public static Date asTime(double d) {
		long intpart = (long) d;
		double dotpart = d - intpart;
		int hours = (int) (dotpart*24);
		dotpart = dotpart*24 - hours;
		int minutes = (int) (dotpart*60);
		dotpart = dotpart*60 - minutes;
		int seconds = (int) (dotpart*60);
		long l = intpart*24*60*60*1000 + hours*60*60*1000 + minutes*60*1000 + seconds*1000;
		Date date = new Date(l);
		// Takes 70 from the calendar year of an instant counted from 1970, using the local-time
		// Date fields.
		date.setYear(date.getYear()-70);
		return date;
	}
	
	/**
	 * Same conversion as asTime, so any fraction of a day is kept as a time of day.
	 */
	public static Date asDate(double d) {
		return asTime(d);
	}
	
	private static DateConverter dateConverter;
	
	private static DateConverter timeConverter;
	
	private static DateConverter dateTimeConverter;
	
	/**
	 * Each converter is created on first request and reused afterwards; a type other than DATE,
	 * TIME or BOTH gives null.
	 */
	private static DateConverter getConverter(DateConverter.Type type) {
		if (type == DateConverter.Type.DATE) {
			if (dateConverter == null) {
				dateConverter = new DateConverter();
				dateConverter.setType(type);
			}
			return dateConverter;
		}
		else if (type == DateConverter.Type.TIME) {
			if (timeConverter == null) {
				timeConverter = new DateConverter();
				timeConverter.setType(type);
			}
			return timeConverter;
		}
		else if (type == DateConverter.Type.BOTH) {
			if (dateTimeConverter == null) {
				dateTimeConverter = new DateConverter();
				dateTimeConverter.setType(type);
			}
			return dateTimeConverter;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Unparseable text gives null instead of an exception.
	 */
	public static Date parseDate(String s) {
		try {
			return (Date) getConverter(DateConverter.Type.DATE).valueOf(s);
		}
		catch (ConvertException e) {
			return null;
		}
	}
	
	public static Date parseTime(String s) {
		try {
			return (Date) getConverter(DateConverter.Type.TIME).valueOf(s);
		}
		catch (ConvertException e) {
			return null;
		}
	}
	
	public static Date parseDateTime(String s) {
		try {
			return (Date) getConverter(DateConverter.Type.BOTH).valueOf(s);
		}
		catch (ConvertException e) {
			return null;
		}
	}

}
