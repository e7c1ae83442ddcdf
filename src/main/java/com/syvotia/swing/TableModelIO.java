/*
 * Reads and writes Swing table models as delimited text (txt with a tab, csv with a comma) or as
 * an HTML table. readTableModel and writeTableModel choose a reader or writer by a
 * case-insensitive format name. For txt and csv they first merge the caller's options over format
 * defaults. The "enable-loose-format" option then picks the quote-doubling classes over the
 * backslash-escaping "0" classes. Every reader gathers rows as lists of cell strings, tracks the
 * widest row and fills a DefaultDataGridModel; the HTML reader also records row and column spans
 * and merges them afterwards. Each reader and writer closes the stream it is given, even when it
 * fails.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Holds no state; every call builds a fresh reader or writer, so the per-read fields of those
 * classes never carry over between calls.
 */
class TableModelIO implements ModelIO.ITableModelIO {

	public TableModelIO() {
		super();
	}

	/**
	 * Caller entries are put after the defaults, so they override the tab delimiter and double
	 * quote. A null map yields only the defaults, and the caller's map is never modified.
	 */
	private static Map asTXTMap(Map map) {
		Map newMap = new HashMap(2);
		newMap.put("delimiter-string", "\t"); //$NON-NLS-1$
		newMap.put("quote-char", new Character('"')); //$NON-NLS-1$
		if (map != null)
			newMap.putAll(map);
		return newMap;
	}

	/**
	 * Same as asTXTMap but with a comma as the default delimiter, so a caller can still pass
	 * another delimiter for csv.
	 */
	private static Map asCSVMap(Map map) {
		Map newMap = new HashMap(2);
		newMap.put("delimiter-string", ","); //$NON-NLS-1$ //$NON-NLS-2$
		newMap.put("quote-char", new Character('"')); //$NON-NLS-1$
		if (map != null)
			newMap.putAll(map);
		return newMap;
	}
	
	/**
	 * Unknown format names throw UnsupportedOperationException. The HTML reader gets the map
	 * unmerged and may receive null, which it never reads.
	 */
	public TableModel readTableModel(Reader reader, String formatName, Map map) throws IOException {
		if ("txt".equalsIgnoreCase(formatName)){ //$NON-NLS-1$
			map = asTXTMap(map);
			// Loose mode is on only when the option is a Boolean TRUE; any other value, or no map
			// entry, keeps the strict reader.
			boolean loose = getBoolean(map, "enable-loose-format", Boolean.FALSE); //$NON-NLS-1$
			if (loose)
				return new PlainTableModelReader().readModel(reader, map);
			else return new PlainTableModelReader0().readModel(reader, map);
		}
		else if ("csv".equalsIgnoreCase(formatName)){ //$NON-NLS-1$
			map = asCSVMap(map);
			boolean loose = getBoolean(map, "enable-loose-format", Boolean.FALSE); //$NON-NLS-1$
			if (loose)
				return new PlainTableModelReader().readModel(reader, map);
			else return new PlainTableModelReader0().readModel(reader, map);
		}
		else if ("html".equalsIgnoreCase(formatName) || "htm".equalsIgnoreCase(formatName)) //$NON-NLS-1$ //$NON-NLS-2$
			return new HTMLTableModelReader().readModel(reader, map);
		else  throw new UnsupportedOperationException();
	}

	/**
	 * Mirrors readTableModel, so a model written with given options and format reads back with the
	 * same reader family.
	 */
	public void writeTableModel(TableModel model, String formatName, Map map, Writer writer) throws IOException {
		if ("txt".equalsIgnoreCase(formatName)){ //$NON-NLS-1$
			map = asTXTMap(map);
			boolean loose = getBoolean(map, "enable-loose-format", Boolean.FALSE); //$NON-NLS-1$
			if (loose)
				new PlainTableModelWriter().writeModel(model, map, writer);
			else new PlainTableModelWriter0().writeModel(model, map, writer);
		}
		else if ("csv".equalsIgnoreCase(formatName)){ //$NON-NLS-1$
			map = asCSVMap(map);
			boolean loose = getBoolean(map, "enable-loose-format", Boolean.FALSE); //$NON-NLS-1$
			if (loose)
				new PlainTableModelWriter().writeModel(model, map, writer);
			else new PlainTableModelWriter0().writeModel(model, map, writer);
		}
		else if ("html".equalsIgnoreCase(formatName) || "htm".equalsIgnoreCase(formatName)) //$NON-NLS-1$ //$NON-NLS-2$
			new HTMLTableModelWriter().writeModel(model, map, writer);
		else throw new UnsupportedOperationException();
	}
	
	/**
	 * Strict line-based reader: each physical line is one row, split at any char of the delimiter
	 * string. A backslash protects the char after it from splitting, and convert later turns the
	 * escapes back into text.
	 */
	static class PlainTableModelReader0 extends TableModelReader {
		private String delimiter;
		private char quoteChar;

		public PlainTableModelReader0() {
			super();
		}

		public TableModel readModel(Reader reader, Map map) throws IOException {
			// The defaults merged in readTableModel supply the delimiter string; the quote char
			// falls back to a double quote when the entry is not a Character.
			delimiter = getString(map, "delimiter-string", null); //$NON-NLS-1$
			quoteChar = getChar(map, "quote-char", '"'); //$NON-NLS-1$
			if (!(reader instanceof BufferedReader))
				reader = new BufferedReader(reader);
			int columns = 0;
			List l = new ArrayList();
			StringBuffer sb = new StringBuffer();
			DefaultDataGridModel model = null;
			try {
				// BufferedReader.readLine ends a line at LF, CR or CRLF, so a cell can never span
				// lines here; line breaks inside values must arrive escaped as \n, as
				// PlainTableModelWriter0 writes them.
				for (String line = ((BufferedReader)reader).readLine(); line != null; line = ((BufferedReader)reader).readLine()) {
					List r = new ArrayList();
					int n = line.length();
					for (int i = 0; i < n; i++) {
						char c = line.charAt(i);
						// The delimiter string is a set of chars: with ",;" both a comma and a
						// semicolon end a cell.
						if (delimiter.indexOf(c) != -1)
							addCell(r, sb);
						else if (c == '\\') {
							sb.append(c);
							sb.append(i + 1 < n ? line.charAt(++i) : c);
						} else sb.append(c);
					}
					// The last cell is always added, so "a,b," gives [a, b, null] and an empty
					// line gives a row holding a single null cell.
					addCell(r, sb);
					l.add(r);
					// The model width is the widest row seen. Example: rows of 2, 3 and 1 cells
					// give 3 columns.
					columns = Math.max(columns, r.size());
				}
				// The model is built even for empty input, with zero rows; the fill is skipped
				// then, since a Cell with last index -1 would be empty.
				model = new DefaultDataGridModel(l.size(), columns);
				if (l.size() > 0 && columns > 0)
					model.fillValue(new Cell(0, l.size() - 1, 0, columns - 1),
									(List[])l.toArray(new List[l.size()]));
			} catch (IOException e) {
				// I/O failures propagate, while a failure while closing in the finally block is
				// only printed, so it never hides the result or the first exception.
				throw e;
			} finally {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return model;
		}

		/**
		 * An empty buffer becomes a null cell, not an empty string. The buffer is cleared so the
		 * next cell starts empty.
		 */
		private void addCell(List l, StringBuffer sb) {
			if (sb.length() > 0) {
				l.add(convert(sb.toString()));
				sb.setLength(0);
			} else l.add(null);
		}

		/**
		 * Trims the cell, unescapes backslash sequences and strips one pair of enclosing quote
		 * chars. A cell that starts with the quote char but does not end with it raises
		 * IllegalArgumentException. Trimming comes first, so spaces survive only inside the
		 * quotes: " \" a \" " gives " a ".
		 */
		private String convert(String s) {
			s = s.trim();
			int n = s.length();
			if (n == 0)
				return s;
			boolean quote = false;
			if (s.charAt(0) == quoteChar)
				quote = true;
			if (quote && s.charAt(s.length() - 1) != quoteChar)
				throw new IllegalArgumentException("invalid csv file"); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer(n);
			for (int i = 0; i < n;) {
				char c = s.charAt(i++);
				if (c == '\\') {
					// A backslash left last by the trim stands for itself.
					c = i < n ? s.charAt(i++) : '\\';
					// Only t, n, r and f have special meanings; any other escaped char stands for
					// itself, so "\," yields a comma and "\\" a backslash.
					switch (c) {
					case 't':
						c = '\t';
						break;
					case 'n':
						c = '\n';
						break;
					case 'r':
						c = '\r';
						break;
					case 'f':
						c = '\f';
						break;
					default:
						break;
					}
				}
				sb.append(c);
			}
			// The quotes are stripped after unescaping, so an escaped quote next to the closing
			// quote stays. Example: "\"x\"" unescapes to ""x"" and returns "x" with its quotes.
			if (quote) {
				sb.deleteCharAt(0);
				sb.deleteCharAt(sb.length() - 1);
			}
			return sb.toString();
		}
	}

	/**
	 * Strict writer: one line per row with cells joined by a delimiter; convert escapes each value
	 * with backslashes in the form PlainTableModelReader0 reads back.
	 */
	static class PlainTableModelWriter0 extends TableModelWriter {
		private String delimiter;
		private char quoteChar;

		public PlainTableModelWriter0() {
			super();
		}

		public void writeModel(TableModel model, Map map, Writer out) throws IOException {
			delimiter = getString(map, "delimiter-string", null); //$NON-NLS-1$
			quoteChar = getChar(map, "quote-char", '"'); //$NON-NLS-1$
			BufferedWriter writer = null;
			if (!(out instanceof BufferedWriter))
				writer = new BufferedWriter(out);
			else writer = (BufferedWriter) out;
			try {
				int rows = model.getRowCount();
				int cols = model.getColumnCount();
				// Only the first char of the delimiter string joins cells, while convert escapes
				// every char of the string.
				char delimiterChar = delimiter.charAt(0);
				// The last column is written after the inner loop, so no delimiter trails a row,
				// and newLine uses the platform line separator.
				for (int i = 0; i < rows; i++) {
					int j;
					for (j = 0; j < cols - 1; j++){
						Object value = model.getValueAt(i, j);
						// toString may itself return null, so both null cases are written as an
						// empty cell.
						String s = value == null ? "" : value.toString(); //$NON-NLS-1$
						if (s == null)
							s = ""; //$NON-NLS-1$
						writer.write(convert(s));
						writer.write(delimiterChar);
					}
					Object value = model.getValueAt(i, j);
					String s = value == null ? "" : value.toString(); //$NON-NLS-1$
					if (s == null)
						s = ""; //$NON-NLS-1$
					writer.write(convert(s));
					writer.newLine();
				}
				writer.flush();
			} finally {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Quotes the value when it starts or ends with a space, which the reader would trim away,
		 * or when it contains a delimiter or quote char. Delimiters, quote chars, tab, LF, CR,
		 * form feed and backslash are escaped with a backslash. Example with csv options: a,b
		 * becomes "a\,b".
		 */
		private String convert(String s) {
			int n = s.length();
			if (n == 0)
				return s;
			boolean quote = false;
			char c = s.charAt(0);
			if (c == ' ')
				quote = true;
			for (int i = 0; i < n; i++) {
				c = s.charAt(i);
				if (delimiter.indexOf(c) != -1 || c == quoteChar)
					quote = true;
			}
			// After the loop c holds the last char, so this catches a trailing space as the check
			// above catches a leading one.
			if (c == ' ')
				quote = true;
			StringBuffer sb = new StringBuffer(n * 2);
			for (int i = 0; i < n; i++) {
				c = s.charAt(i);
				// The delimiter test comes first, so with a tab delimiter a tab is written as a
				// backslash and a raw tab rather than \t; the reader keeps either as a tab.
				if (delimiter.indexOf(c) != -1) {
					sb.append('\\');
					sb.append(c);
				} else if (c == quoteChar) {
					sb.append('\\');
					sb.append(quoteChar);
				} else {
					switch (c) {
					case '\t':
						sb.append('\\');
						sb.append('t');
						break;
					case '\n':
						sb.append('\\');
						sb.append('n');
						break;
					case '\r':
						sb.append('\\');
						sb.append('r');
						break;
					case '\\':
						sb.append('\\');
						sb.append('\\');
						break;
					case '\f':
						sb.append('\\');
						sb.append('f');
						break;
					default:
						sb.append(c);
						break;
					}
				}
			}
			if (quote) {
				sb.insert(0, quoteChar);
				sb.append(quoteChar);
			}
			return sb.toString();
		}
	}

	/**
	 * Builds a table model from the first-level table of an HTML document, using Swing's HTML
	 * parser with a callback that fills the fields below. Those fields are never reset, so each
	 * instance must read only one document.
	 */
	static class HTMLTableModelReader extends TableModelReader {
		public HTMLTableModelReader() {
			super();
		}

		/**
		 * Writes to the outer reader's fields: l collects finished rows, r the current row, c the
		 * current cell text and cells the recorded spans.
		 */
		private class Callback extends HTMLEditorKit.ParserCallback {

			public void handleText(char[] data, int pos) {
				// The text is appended, so a cell's text that arrives in several chunks is kept
				// whole.
				if (tablecount == 1 && inrow && incell)
					c = c == null ? new String(data) : c + new String(data);
			}

			public void handleComment(char[] data, int pos) {
			}

			/**
			 * tablecount is the depth of open tables; a table opened inside the outer one throws.
			 * TD and TH are treated alike. A span is stored with its top-left at the current row
			 * index (finished rows) and the current cell count. Example: rowspan=2 colspan=3 as
			 * the third cell of row 1 gives Cell(1, 2, 2, 4).
			 */
			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (t == HTML.Tag.TABLE)
					tablecount++;
				if (tablecount > 1)
					throw new UnsupportedOperationException("Unable support nested table in the html"); //$NON-NLS-1$
				if (tablecount == 1) {
					if (t == HTML.Tag.TR) {
						inrow = true;
						r = new ArrayList();
					} else if (t == HTML.Tag.TD || t == HTML.Tag.TH) {
						incell = true;
						int colspan = HTML.getIntegerAttributeValue(a, HTML.Attribute.COLSPAN, 1);
						int rowspan = HTML.getIntegerAttributeValue(a, HTML.Attribute.ROWSPAN, 1);
						if (colspan > 1 || rowspan > 1) {
							int row = l.size();
							int col = r.size();
							if (cells == null)
								cells = new ArrayList();
							cells.add(new Cell(row, row + rowspan - 1, col, col + colspan - 1));
						}
					}
				}
			}

			/**
			 * The depth is decremented before the check, so the outer </table> brings it to 0 and
			 * later tags outside any table are ignored.
			 */
			public void handleEndTag(HTML.Tag t, int pos) {
				if (t == HTML.Tag.TABLE)
					tablecount--;
				if (tablecount == 1) {
					if (t == HTML.Tag.TR) {
						// The row is stored even if it holds fewer cells than others, and the
						// widest row sets the model width.
						l.add(r);
						columns = Math.max(columns, r.size());
						r = null;
						inrow = false;
					} else if (t == HTML.Tag.TD || t == HTML.Tag.TH) {
						// Places the cell value around any span recorded at this row and column.
						// In the span's own first row the value goes first, then width-1 nulls. In
						// a later row of a rowspan, width nulls pad the covered columns of each
						// adjacent span before the
						// value. Example: row 0 "<td rowspan=2>A</td><td>B</td>" and row 1
						// "<td>C</td>" give [A, B] and [null, C].
						int row = l.size();
						int col = r.size();
						Cell spans = getCellSpans(row, col);
						if (spans != null) {
							if (spans.getFirstRow() == row) {
								r.add(c);
								if (spans.getWidth() > 1)
									r.addAll(Collections.nCopies(spans.getWidth() - 1, null));
							} else {
								// getCellSpans matches only a span whose first column equals the
								// current row length, so each pass pads one span and looks again
								// at the column right after it.
								while (spans != null && spans.getFirstRow() != row) {
									r.addAll(Collections.nCopies(spans.getWidth(), null));
									spans = getCellSpans(row, r.size());
								}
								r.add(c);
							}
						} else r.add(c);
						// Clearing c means a cell without any text is stored as null.
						c = null;
						incell = false;
					}
				}
			}

			public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			}

			public void handleError(String errorMsg, int pos) {
			}

			public void handleEndOfLineString(String eol) {
			}
		}

		/**
		 * State shared with Callback: inrow and incell gate text collection, and tablecount is the
		 * open-table depth.
		 */
		private boolean inrow, incell;
		private int tablecount;
		private List l = new ArrayList();
		private List r;
		private String c;
		private int columns;
		private List cells;

		/**
		 * Searches the newest spans first and matches only on a span's left column, over any row
		 * it covers, so a lookup in a middle column of a span finds nothing.
		 */
		private Cell getCellSpans(int row, int column) {
			if (cells == null)
				return null;
			for (int i = cells.size() - 1; i >= 0; i--) {
				Cell c = (Cell) cells.get(i);
				if (c.getFirstColumn() == column && c.containsRow(row))
					return c;
			}
			return null;
		}

		/**
		 * Builds a model of rows by widest row, fills it from the row lists and then merges every
		 * recorded span. Spans are skipped when there are no rows or columns.
		 */
		private DataGridModel getModel() {
			if (l == null)
				return null;
			DefaultDataGridModel model = new DefaultDataGridModel(l.size(), columns);
			if (l.size() > 0 && columns > 0) {
				model.fillValue(new Cell(0, l.size() - 1, 0, columns - 1),
								(List[])l.toArray(new List[l.size()]));
				if (cells != null) {
					int n = cells.size();
					for (int i = 0; i < n; i++)
						model.merge((Cell)cells.get(i));
				}
			}
			return model;
		}

		/**
		 * The options map is not used. The third parse argument tells the parser to ignore charset
		 * declarations in the document, and the reader is closed afterwards whether parsing
		 * succeeds or fails.
		 */
		public TableModel readModel(Reader reader, Map map) throws IOException {
			if (!(reader instanceof BufferedReader))
				reader = new BufferedReader(reader);
			try {
				new ParserDelegator().parse(reader, new Callback(), true);
				return getModel();
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the model as one HTML table with one tr per row. For a DataGridModel it adds a CSS
	 * style attribute built from each cell's attributes and writes spans. A plain TableModel gets
	 * bare td cells.
	 */
	static class HTMLTableModelWriter extends TableModelWriter {
		public HTMLTableModelWriter() {
			super();
		}

		public void writeModel(TableModel model, Map map, Writer out) throws IOException {
			BufferedWriter writer = null;
			if (!(out instanceof BufferedWriter))
				writer = new BufferedWriter(out);
			else writer = (BufferedWriter) out;
			try {
				int rows = model.getRowCount();
				int cols = model.getColumnCount();
				// Only a DataGridModel has attributes and spans, so other models take the plain
				// branch below.
				boolean datagrid = model instanceof DataGridModel;
				DataGridModel dataGridModel = null;
				if (datagrid)
					dataGridModel = (DataGridModel) model;
				writer.write("<html>"); //$NON-NLS-1$
				writer.newLine();
				writer.write("<body>"); //$NON-NLS-1$
				writer.newLine();
				writer.write("<table>"); //$NON-NLS-1$
				writer.newLine();
				for (int i = 0; i < rows; i++) {
					writer.write("<tr>"); //$NON-NLS-1$
					writer.newLine();
					for (int j = 0; j < cols; j++) {
						Object value = model.getValueAt(i, j);
						String s = value == null ? "" : value.toString(); //$NON-NLS-1$
						if (s == null)
							s = ""; //$NON-NLS-1$
						if (datagrid) {
							AttributeSet a = dataGridModel.getCellAttributes(i, j);
							String as = asString(a);
							Cell c = dataGridModel.getCellSpans(i, j);
							// A cell covered by a span but not at its top-left is skipped up to
							// the span's last column, and the loop's j++ moves past it. Example:
							// span rows 0-1, columns 0-1; at row 1, column 0, j becomes 1 and then
							// 2, so row 1 omits both covered cells as HTML rowspan expects.
							if (c != null && (c.getY() != i || c.getX() != j)) {
								j = c.getLastColumn();
								continue;
							}
							writer.write("  <td"); //$NON-NLS-1$
							if (as != null) {
								writer.write(" style="); //$NON-NLS-1$
								writer.write("\""); //$NON-NLS-1$
								writer.write(escapeHTML(as));
								writer.write("\""); //$NON-NLS-1$
							}
							if (c != null) {
								int w = c.getWidth();
								int h = c.getHeight();
								// Only spans larger than one are written, so a single-cell span
								// writes no rowspan or colspan.
								if (h > 1) {
									writer.write(" rowspan="); //$NON-NLS-1$
									writer.write("\"" + h + "\""); //$NON-NLS-1$ //$NON-NLS-2$
								}
								if (w > 1) {
									writer.write(" colspan="); //$NON-NLS-1$
									writer.write("\"" + w + "\""); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
							writer.write(">"); //$NON-NLS-1$
							writer.write(escapeHTML(s));
							writer.write("</td>"); //$NON-NLS-1$
							writer.newLine();
						} else {
							writer.write("  <td>"); //$NON-NLS-1$
							writer.write(escapeHTML(s));
							writer.write("</td>"); //$NON-NLS-1$
							writer.newLine();
						}
					}
					writer.write("</tr>"); //$NON-NLS-1$
					writer.newLine();
				}
				writer.write("</table>"); //$NON-NLS-1$
				writer.newLine();
				writer.write("</body>"); //$NON-NLS-1$
				writer.newLine();
				writer.write("</html>"); //$NON-NLS-1$
				writer.flush();
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Used both for the quoted style attribute and for the cell text, so quotes and
		 * apostrophes are escaped as well as markup chars.
		 */
		private static String escapeHTML(String s) {
			StringBuffer sb = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': sb.append("&amp;"); break; //$NON-NLS-1$
				case '<': sb.append("&lt;"); break; //$NON-NLS-1$
				case '>': sb.append("&gt;"); break; //$NON-NLS-1$
				case '"': sb.append("&quot;"); break; //$NON-NLS-1$
				case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
				default: sb.append(c); break;
				}
			}
			return sb.toString();
		}

		/**
		 * Returns null for no attributes, so no style attribute is written. Otherwise it joins the
		 * converted attributes as "key: value; " pairs, trailing separator included, and wraps a
		 * background-image value in url().
		 */
		private String asString(AttributeSet a) {
			if (a == null)
				return null;
			if (a.getAttributeCount() == 0)
				return null;
			AttributeSet na = convertToCss(a);
			StringBuffer sb = new StringBuffer();
			for (Enumeration enumr = na.getAttributeNames(); enumr.hasMoreElements();) {
				Object key = enumr.nextElement();
				if (ignore(key))
					continue;
				Object value = na.getAttribute(key);
				sb.append(key.toString());
				sb.append(": "); //$NON-NLS-1$
				if ("background-image".equals(key)){ //$NON-NLS-1$
					sb.append("url("); //$NON-NLS-1$
					sb.append(value.toString());
					sb.append(")"); //$NON-NLS-1$
				} else sb.append(value.toString());
				sb.append("; "); //$NON-NLS-1$
			}
			return sb.toString();
		}

		/**
		 * StyleSheet.addAttributes translates StyleConstants keys into CSS attributes. The loop
		 * then drops keys with no CSS form, turns each border into a hex color under the border
		 * key's own name, and maps vertical alignment to top, middle or bottom. A border whose
		 * paint is not a Color, or an unknown alignment, writes nothing.
		 */
		private AttributeSet convertToCss(AttributeSet a) {
			StyleSheet css = new StyleSheet();
			AttributeSet cssAttr = css.addAttributes(SimpleAttributeSet.EMPTY, a);
			MutableAttributeSet newAttr = new SimpleAttributeSet();
			for (Enumeration e = cssAttr.getAttributeNames(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (key == StyleConstants.ComponentAttribute
					|| key == StyleConstants.IconAttribute
					|| key == CellStyle.FORMAT
					|| key == CellStyle.COMMENT
					|| key == CellStyle.HYPERLINK
					|| key == CellStyle.TEXT_ROTATE
					|| key == CellStyle.UNDERLINE_STYLE)
					continue;
				else if (key == CellStyle.TOP_BORDER
					|| key == CellStyle.LEFT_BORDER
					|| key == CellStyle.BOTTOM_BORDER
					|| key == CellStyle.RIGHT_BORDER) {
					String nkey = key.toString();
					String nvalue = null;
					CellStyle.Border border = null;
					if (key == CellStyle.TOP_BORDER)
						border = CellStyle.getTopBorder(cssAttr);
					else if (key == CellStyle.LEFT_BORDER)
						border = CellStyle.getLeftBorder(cssAttr);
					else if (key == CellStyle.BOTTOM_BORDER)
						border = CellStyle.getBottomBorder(cssAttr);
					else if (key == CellStyle.RIGHT_BORDER)
						border = CellStyle.getRightBorder(cssAttr);
					if (border != null && border.getPaint() instanceof Color) {
						Color color = (Color) border.getPaint();
						nvalue = colorToHex(color);
					}
					if (nvalue != null)
						newAttr.addAttribute(nkey, nvalue);
				} else if (key == CellStyle.VERTICAL_ALIGNMENT) {
					int valign = CellStyle.getVerticalAlignment(cssAttr);
					String nkey = "vertical-align"; //$NON-NLS-1$
					String nvalue = null;
					if (valign == CellStyle.ALIGN_TOP)
						nvalue = "top"; //$NON-NLS-1$
					else if (valign == CellStyle.ALIGN_CENTER)
						nvalue = "middle"; //$NON-NLS-1$
					else if (valign == CellStyle.ALIGN_BOTTOM)
						nvalue = "bottom"; //$NON-NLS-1$
					if (nvalue != null)
						newAttr.addAttribute(nkey, nvalue);
				} else newAttr.addAttribute(key, cssAttr.getAttribute(key));
			}
			return newAttr;
		}

		/**
		 * Each channel is 0 to 255, so it gives at most two hex digits; a single digit is padded
		 * with a zero. Example: Color(255, 8, 0) gives "#FF0800".
		 */
		static String colorToHex(Color color) {
			String colorstr = "#"; //$NON-NLS-1$
			String str = Integer.toHexString(color.getRed());
			if (str.length() > 2)
				str = str.substring(0, 2);
			else if (str.length() < 2)
				colorstr += "0" + str; //$NON-NLS-1$
			else
				colorstr += str;

			str = Integer.toHexString(color.getGreen());
			if (str.length() > 2)
				str = str.substring(0, 2);
			else if (str.length() < 2)
				colorstr += "0" + str; //$NON-NLS-1$
			else
				colorstr += str;

			str = Integer.toHexString(color.getBlue());
			if (str.length() > 2)
				str = str.substring(0, 2);
			else if (str.length() < 2)
				colorstr += "0" + str; //$NON-NLS-1$
			else
				colorstr += str;
			return colorstr.toUpperCase();
		}

		/**
		 * Skips null keys, the component and icon keys, empty string keys, and the string keys
		 * "format" and "content-type". Any other key, including non-string CSS attribute objects,
		 * is written.
		 */
		private boolean ignore(Object key) {
			if (key == null)return true;
			if (key == StyleConstants.ComponentAttribute
				|| key == StyleConstants.IconAttribute)
				return true;
			else if (key instanceof String) {
				String s = (String) key;
				if (s.length() > 0) {
					if ("format".equals(s))return true; //$NON-NLS-1$
					if ("content-type".equals(s))return true; //$NON-NLS-1$
					return false;
				} else return true;
			}
			return false;
		}
	}

	/**
	 * Loose reader that works char by char. Quoted text may hold delimiters and line breaks, a
	 * doubled quote inside quotes is one literal quote, and an LF outside quotes ends the row.
	 * Backslashes get no special meaning.
	 */
	static class PlainTableModelReader extends TableModelReader {
		private String delimiter;
		private char quote;

		public PlainTableModelReader() {
			super();
		}

		public TableModel readModel(Reader reader, Map map) throws IOException {
			delimiter = getString(map, "delimiter-string", null); //$NON-NLS-1$
			quote = getChar(map, "quote-char", '"'); //$NON-NLS-1$
			if (!(reader instanceof BufferedReader))
				reader = new BufferedReader(reader);
			DefaultDataGridModel model = null;
			try {
				int columns = 0;
				List l = new ArrayList();
				List r = new ArrayList();
				StringBuffer sb = new StringBuffer();
				boolean inquote = false;
				for (int c = reader.read(); c != -1; c = reader.read()) {
					// A space outside quotes is dropped wherever it is, so a b reads as ab; this
					// is why PlainTableModelWriter quotes any value with a space.
					if (c == ' '){
						if (inquote)
							sb.append((char) c);
						}
					else if (c == '\n') {
						if (inquote)
							sb.append((char) c);
						else {
							// Strips the CR of a CRLF line end before the last cell of the row is
							// stored.
							if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
								sb.deleteCharAt(sb.length() - 1);
							addCell(r, sb);
							l.add(r);
							columns = Math.max(columns, r.size());
							r = new ArrayList();
						}
					} else if (c == quote) {
						// Inside quotes the next char decides: another quote means a literal quote
						// and the cell stays quoted. Example: "say ""hi""" reads as say "hi".
						if (inquote) {
							c = reader.read();
							inquote = c == quote;
							if (!inquote) {
								// a closing quote at end of input also ends the row
								if (c == '\n' || c == -1) {
									if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
										sb.deleteCharAt(sb.length() - 1);
									addCell(r, sb);
									l.add(r);
									columns = Math.max(columns, r.size());
									r = new ArrayList();
								} else {
									// A delimiter right after the closing quote ends the cell, so
									// "a,b",c gives the cells a,b and c.
									if (delimiter.indexOf(c) != -1)
										addCell(r, sb);
									else {
										// Text straight after a closing quote starts a new cell,
										// so "ab"x yields the cells ab and x. A CR stays with the
										// cell so that a CRLF line end is stripped at the LF.
										if (c != '\r')
											addCell(r, sb);
										sb.append((char) c);
									}
								}
							} else sb.append((char) c);
						} else inquote = true;
					} else if (delimiter.indexOf(c) != -1) {
						if (inquote)
							sb.append((char) c);
						else addCell(r, sb);
					} else sb.append((char) c);
				}
				// Text or cells after the last newline form a final row; input ending in a newline
				// adds no empty row.
				if (sb.length() > 0 || !r.isEmpty()) {
					addCell(r, sb);
					l.add(r);
					columns = Math.max(columns, r.size());
				}
				// As in the strict reader, the model exists even for empty input, and the fill
				// needs at least one row and column.
				model = new DefaultDataGridModel(l.size(), columns);
				if (l.size() > 0 && columns > 0)
					model.fillValue(new Cell(0, l.size() - 1, 0, columns - 1),
									(List[])l.toArray(new List[l.size()]));
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					reader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return model;
		}

		/**
		 * No unescaping is done. An empty buffer, which includes a quoted empty value "", becomes
		 * a null cell.
		 */
		private void addCell(List l, StringBuffer sb) {
			if (sb.length() > 0) {
				l.add(sb.toString());
				sb.setLength(0);
			} else l.add(null);
		}
	}

	/**
	 * Loose writer: same row layout as PlainTableModelWriter0, but values are quoted and inner
	 * quotes doubled in the form PlainTableModelReader reads back.
	 */
	static class PlainTableModelWriter extends TableModelWriter {
		private String delimiter;
		private char quoteChar;

		public PlainTableModelWriter() {
			super();
		}

		public void writeModel(TableModel model, Map map, Writer out) throws IOException {
			delimiter = getString(map, "delimiter-string", null); //$NON-NLS-1$
			quoteChar = getChar(map, "quote-char", '"'); //$NON-NLS-1$
			BufferedWriter writer = null;
			if (!(out instanceof BufferedWriter))
				writer = new BufferedWriter(out);
			else writer = (BufferedWriter) out;
			try {
				int rows = model.getRowCount();
				int cols = model.getColumnCount();
				// Only the first delimiter char joins cells, while convert quotes a value holding
				// any char of the delimiter string.
				char delimiterChar = delimiter.charAt(0);
				for (int i = 0; i < rows; i++) {
					int j;
					for (j = 0; j < cols - 1; j++){
						Object value = model.getValueAt(i, j);
						String s = value == null ? "" : value.toString(); //$NON-NLS-1$
						if (s == null)
							s = ""; //$NON-NLS-1$
						writer.write(convert(s));
						writer.write(delimiterChar);
					}
					Object value = model.getValueAt(i, j);
					String s = value == null ? "" : value.toString(); //$NON-NLS-1$
					if (s == null)
						s = ""; //$NON-NLS-1$
					writer.write(convert(s));
					writer.newLine();
				}
				writer.flush();
			} finally {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Quotes the value when it has a space, which the loose reader would drop, or contains a
		 * delimiter, the quote char, tab, newline, CR or form feed. Quote chars inside are
		 * doubled. Example: say "hi" becomes "say ""hi""".
		 */
		private String convert(String s) {
			int n = s.length();
			if (n == 0)
				return s;
			boolean quote = false;
			char c = s.charAt(0);
			if (c == ' ')
				quote = true;
			for (int i = 0; i < n; i++) {
				c = s.charAt(i);
				if (delimiter.indexOf(c) != -1 || c == quoteChar || c == ' ')
					quote = true;
				switch (c) {
				case '\t':
				case '\n':
				case '\r':
				case '\f':
					quote = true;
					break;
				}
			}
			if (c == ' ')
				quote = true;
			if (!quote)
				return s;
			StringBuffer sb = new StringBuffer(n + 2);
			for (int i = 0; i < n; i++) {
				c = s.charAt(i);
				sb.append(c);
				if (c == quoteChar)
					sb.append(c);
			}
			sb.insert(0, quoteChar);
			sb.insert(sb.length(), quoteChar);
			return sb.toString();
		}
	}

	/**
	 * Base of the writers; each writeModel implementation closes the writer it is given.
	 */
	static abstract class TableModelWriter {
		public TableModelWriter() {
			super();
		}
		public abstract void writeModel(TableModel model, Map map, Writer writer) throws IOException;
	}

	/**
	 * Base of the readers; each readModel implementation closes the reader it is given and returns
	 * a new model.
	 */
	static abstract class TableModelReader {
		public TableModelReader() {
			super();
		}
		public abstract TableModel readModel(Reader reader, Map map) throws IOException;
	}

	/**
	 * Returns the entry only when it is a Character; a null map, a missing key or another type
	 * yields the default.
	 */
	private static char getChar(Map map, String key, char def) {
		if (map == null)
			return def;
		Object v = map.get(key);
		if (v instanceof Character)
			return (Character) v;
		return def;
	}
	
	/**
	 * Returns the entry only when it is a String; otherwise, or with a null map, it yields the
	 * default.
	 */
	private static String getString(Map map, String key, String def) {
		if (map == null)
			return def;
		Object v = map.get(key);
		if (v instanceof String)
			return (String) v;
		return def;
	}
	
	/**
	 * Returns the entry only when it is a Boolean. Callers pass Boolean.FALSE as the default, so
	 * the unboxing in the callers never meets null.
	 */
	private static Boolean getBoolean(Map map, String key, Boolean def) {
		if (map == null)
			return def;
		Object v = map.get(key);
		if (v instanceof Boolean)
			return (Boolean) v;
		return def;
	}
}
