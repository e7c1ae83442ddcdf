package com.syvotia.swing.cell;

import java.io.Serializable;
import java.text.ParseException;

/**
 * 单元域: a cell block with the interval of sheets it lies on, such as <code>DB!$B$2:$B$10</code>,
 * <code>'My Sheet'!A1</code>, <code>Sheet1:Sheet3!A1:B2</code> or <code>"Sheet1".$A$1:$A$10</code>.
 * Without a sheet part both sheet names are null.
 */
public class Range implements Serializable {
	private static final char QUOTE = '\'';

	private Cell cell;
	private String firstSheetName;
	private String lastSheetName;

	public Range(Cell cell, String firstSheetName, String lastSheetName) {
		this.cell = cell;
		this.firstSheetName = firstSheetName;
		this.lastSheetName = lastSheetName;
	}

	public Cell getCell() {
		return cell;
	}

	public String getFirstSheetName() {
		return firstSheetName;
	}

	public String getLastSheetName() {
		return lastSheetName;
	}

	/**
	 * A single sheet is written once. The sheet part is put in single quotes, with inner quotes
	 * doubled, when a name holds anything but letters, digits and '_' or starts with a digit, as
	 * the workbook formats expect: "My Sheet" and rows 0-1 of column B give 'My Sheet'!B1:B2.
	 */
	public String toString() {
		if (firstSheetName == null) {
			return String.valueOf(cell);
		}
		String sheets = firstSheetName;
		boolean quoted = isQuoteNeeded(firstSheetName);
		if (lastSheetName != null && !lastSheetName.equals(firstSheetName)) {
			sheets = firstSheetName + ":" + lastSheetName;
			quoted = quoted || isQuoteNeeded(lastSheetName);
		}
		if (quoted) {
			sheets = QUOTE + sheets.replace("'", "''") + QUOTE;
		}
		return sheets + "!" + cell;
	}

	private static boolean isQuoteNeeded(String sheetName) {
		if (sheetName.length() == 0 || Character.isDigit(sheetName.charAt(0))) {
			return true;
		}
		for (int i = 0; i < sheetName.length(); i++) {
			char c = sheetName.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				return true;
			}
		}
		return false;
	}

	/**
	 * The sheet part ends at the first '!', or failing that the first '.', unless it is quoted
	 * with ' or " (a doubled quote stands for one). "Sheet1:Sheet3" names the first and last
	 * sheet; one name is both. The rest is parsed by {@link Cell#valueOf(String)}.
	 * 
	 * @throws ParseException if the quoted part is not closed or the cell block cannot be read
	 */
	public static Range valueOf(String s) throws ParseException {
		s = s.trim();
		String sheets = null;
		int index = -1;
		char quote = s.length() > 0 ? s.charAt(0) : 0;
		if (quote == QUOTE || quote == '"') {
			StringBuffer sb = new StringBuffer();
			int i = 1;
			while (true) {
				if (i >= s.length()) {
					throw new ParseException("unclosed sheet name: " + s, i);
				}
				char c = s.charAt(i);
				if (c == quote) {
					if (i + 1 < s.length() && s.charAt(i + 1) == quote) {
						i++;
					} else {
						break;
					}
				}
				sb.append(c);
				i++;
			}
			index = i + 1;
			if (index >= s.length() || (s.charAt(index) != '!' && s.charAt(index) != '.')) {
				throw new ParseException("sheet name must be followed by '!': " + s, index);
			}
			sheets = sb.toString();
		} else {
			index = s.indexOf('!');
			if (index == -1) {
				index = s.indexOf('.');
			}
			if (index != -1) {
				sheets = s.substring(0, index);
			}
		}

		String firstSheetName = null;
		String lastSheetName = null;
		if (sheets != null) {
			int colon = sheets.indexOf(':');
			if (colon != -1) {
				firstSheetName = sheets.substring(0, colon);
				lastSheetName = sheets.substring(colon + 1);
			} else {
				firstSheetName = lastSheetName = sheets;
			}
		}
		Cell cell = Cell.valueOf(s.substring(index + 1));
		return new Range(cell, firstSheetName, lastSheetName);
	}
}
