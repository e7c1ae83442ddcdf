package com.syvotia.swing.cell;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * 单元格的格式样式, stored under {@link CellStyle#FORMAT_STYLE}. Only the constants exist and
 * they are compared by identity; date and time styles are instances of the nested subclasses.
 */
public class FormatStyle implements Serializable {
	public static final FormatStyle DEFAULT_NUMBER = new FormatStyle();
	public static final FormatStyle CURRENCY_NUMBER = new FormatStyle();
	public static final FormatStyle PERCENT_NUMBER = new FormatStyle();
	public static final FormatStyle DEFAULT_DATE = new DateFormatStyle();
	public static final FormatStyle DEFAULT_TIME = new TimeFormatStyle();

	/**
	 * Must stay below the constants, as in CellStyle.UnderlineStyle.
	 */
	private static final FormatStyle[] VALUES = { DEFAULT_NUMBER, CURRENCY_NUMBER, PERCENT_NUMBER,
			DEFAULT_DATE, DEFAULT_TIME };

	private static int staticOrdinal;

	private final int ordinal = staticOrdinal++;

	private FormatStyle() {
	}

	/**
	 * Maps a deserialized copy back to the shared constant, so comparison with == keeps working.
	 * Protected, so the nested subclasses inherit it.
	 */
	protected Object readResolve() throws ObjectStreamException {
		return VALUES[ordinal];
	}

	/**
	 * 日期格式样式
	 */
	public static final class DateFormatStyle extends FormatStyle {
		private DateFormatStyle() {
		}
	}

	/**
	 * 时间格式样式
	 */
	public static final class TimeFormatStyle extends FormatStyle {
		private TimeFormatStyle() {
		}
	}
}
