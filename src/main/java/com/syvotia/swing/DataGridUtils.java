/*
 * Checks a format name case-insensitively against a fixed list of seven extensions; a null or
 * empty name gives false.
 */
package com.syvotia.swing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class DataGridUtils {

	private static final String[] formats = { "xls", "xml", "txt", "csv",
			"htm", "html", "ser" };

	private DataGridUtils() {
	}

	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}

	public static boolean isFormatSupported(String format) {
		if (isEmpty(format)) {
			return false;
		}
		format = format.toLowerCase();
		// The set is rebuilt on each call. For example, HTML lowers to html and matches.
		Set set = new HashSet(Arrays.asList(formats));
		return set.contains(format);
	}
}
