/*
 * Builds a WorkBook from a SpreadsheetML XML stream in a single SAX pass. readModel sets up a
 * namespace-aware parser and feeds the stream to the nested Handler. The Handler's startElement
 * and endElement send each element, by local name, to a matching start/end method pair. These
 * methods share mutable cursor fields: styles are gathered into styleMap, each Table creates a
 * DefaultDataGridModel with row and column size models, Row and Cell move currentRow and
 * currentColumn, and characters collects Data text. endWorkSheet assembles the finished sheet and
 * resets per-sheet state, and formulas are evaluated only when getWorkBook is first called after
 * parsing.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.NamedRange;
import com.syvotia.swing.cell.Range;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds no parse state of its own; each readModel call creates a fresh Handler, so nothing carries
 * over from one document to the next.
 */
class XmlWorkBookReader extends WorkBookReader {
	private static final Logger log = Logger.getLogger(XmlWorkBookReader.class.getName());

	public XmlWorkBookReader() {
	}

	@Override
	public WorkBook readModel(InputStream is, Map map) throws IOException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness fills in getURI and getLocalName for attributes, which every
			// Handler attribute check relies on to pick out spreadsheet-namespace attributes.
			factory.setNamespaceAware(true);
			// do not resolve external entities of the document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			Handler handler = new Handler();
			// The Handler builds all of its state during this call; getWorkBook afterwards adds
			// the one-time formula calculation.
			parser.parse(new BufferedInputStream(is), handler);

			// This is null if the document contained neither a Worksheet nor a NamedRange, because
			// the workbook is only created lazily by those elements.
			WorkBook workBook = handler.getWorkBook();
			return workBook;
		} catch (ParserConfigurationException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} catch (SAXException ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} catch (FactoryConfigurationError ex) {
			ex.printStackTrace();
			throw new IOException(ex.getMessage());
		} catch (IOException ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * SAX callback object that keeps all parse state in instance fields, so one instance serves
	 * exactly one document. Names are compared with == after intern(), which works because string
	 * literal constants are interned.
	 */
	static class Handler extends DefaultHandler {
		/**
		 * An attribute value is honoured only when its interned namespace URI is this same
		 * constant; element dispatch, by contrast, ignores namespaces entirely.
		 */
		private final static String URN_SPREADSHEET = "urn:schemas-microsoft-com:office:spreadsheet";
		private final static String URN_OFFICE = "urn:schemas-microsoft-com:office:office";
		private final static String URN_EXCEL = "urn:schemas-microsoft-com:office:excel";

		/**
		 * Local names that startElement and endElement dispatch on, compared by identity against
		 * the interned incoming name.
		 */
		private final static String ELEMENT_WORK_SHEET = "Worksheet";
		private final static String ELEMENT_TABLE = "Table";
		private final static String ELEMENT_COLUMN = "Column";
		private final static String ELEMENT_ROW = "Row";
		private final static String ELEMENT_CELL = "Cell";
		private final static String ELEMENT_DATA = "Data";

		private final static String ELEMENT_WORKSHEET_OPTIONS = "WorksheetOptions";
		private final static String ELEMENT_SELECTED = "Selected";
		private final static String ELEMENT_FREEZE_PANES = "FreezePanes";
		private final static String ELEMENT_TOP_ROW_BOTTOM_PANE = "TopRowBottomPane";
		private final static String ELEMENT_LEFT_COLUMN_RIGHT_PANE = "LeftColumnRightPane";

		private final static String ELEMENT_STYLES = "Styles";
		private final static String ELEMENT_STYLE = "Style";
		private final static String ELEMENT_NAMES = "Names";
		private final static String ELEMENT_NAMEDRANGE = "NamedRange";

		private final static String ELEMENT_ALIGNMENT = "Alignment";
		private final static String ELEMENT_BORDERS = "Borders";
		private final static String ELEMENT_BORDER = "Border";
		private final static String ELEMENT_FONT = "Font";
		private final static String ELEMENT_INTERIOR = "Interior";
		private final static String ELEMENT_NUMBER_FORMAT = "NumberFormat";
		private final static String ELEMENT_PROTECTION = "Protection";

		private WorkBook workBook;

		/**
		 * Set once formulas have been computed, so repeated getWorkBook calls don't recalculate
		 * them.
		 */
		private boolean calculateFormula;

		public Handler() {
		}

		/**
		 * On the first call, runs calculateFormula on every sheet whose model is an
		 * AbstractDataGridModel, because cells were loaded with automatic calculation switched
		 * off. Later calls return the same workbook unchanged, which may be null.
		 */
		public WorkBook getWorkBook() {
			if (workBook != null && !calculateFormula) {
				for (int i = 0, n = workBook.getSheetCount(); i < n; i++) {
					WorkSheet sheet = workBook.getSheet(i);
					TableModel model = sheet.getModel();
					if (model instanceof AbstractDataGridModel) {
						AbstractDataGridModel dataGridModel = (AbstractDataGridModel) model;
						dataGridModel.calculateFormula();
					}
				}
				calculateFormula = true;
			}

			return workBook;
		}

		/* workbook */
		private String sheetName;
		/**
		 * Grid model for the worksheet being read; startTable creates it, and endWorkSheet hands
		 * it to the WorkSheet and then clears it.
		 */
		private DefaultDataGridModel tableModel;

		/**
		 * Keeps only the namespaced Name attribute, which becomes the sheet title in endWorkSheet;
		 * every attribute is logged at FINE.
		 */
		private void startWorkSheet(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				String qName = attributes.getQName(i);
				// Interned so that the == test against URN_SPREADSHEET compares identical String
				// instances.
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					if (localName.equals("Name")) {
						sheetName = attributes.getValue(i);
						if (log.isLoggable(Level.FINE)) {
							log.fine("sheetName=" + sheetName);
						}
					}
				}
				if (log.isLoggable(Level.FINE)) {
					log.fine("localName=" + localName + ",qName=" + qName);
				}
			}
		}

		/**
		 * Expects a Table inside the Worksheet to have created tableModel and both size models. It
		 * switches the model out of its loading settings before merging, so merges act on fully
		 * populated cells.
		 */
		private void endWorkSheet() throws SAXException {
			tableModel.setAutoSetsCellValue(false);
			tableModel.setAutoCalculateFormula(true);
			if (spannedCells != null)
				for (Iterator i = spannedCells.iterator(); i.hasNext();) {
					Cell spannedCell = (Cell) i.next();
					if (log.isLoggable(Level.FINE)) {
						log.fine("merge cell=" + spannedCell);
					}
					tableModel.merge(spannedCell);
				}

			// Sheets are appended in document order, so the sheet just added sits at
			// getSheetCount() - 1; that index becomes the selected one when a Selected element
			// appeared in this sheet's options.
			WorkSheet workSheet = new WorkSheet(sheetName, tableModel);
			if (workBook == null)
				this.workBook = new WorkBook();

			workBook.addSheet(workSheet);
			if (selected)
				workBook.setSelectedIndex(workBook.getSheetCount() - 1);

			workSheet.setRowSizeModel(rowSizeModel);
			workSheet.setColumnSizeModel(columnSizeModel);
			// The freeze cell is applied only when a FreezePanes element was present. Row and
			// column come from the pane elements' text and stay 0 if that text was absent.
			if (freezePanes)
				workSheet.setFreezeCell(freezeRow, freezeColumn);

			// Resets every per-sheet field so the next Worksheet starts clean; styleMap,
			// namedRangeList and workBook persist across sheets.
			sheetName = null;
			tableModel = null;
			selected = false;
			rowSizeModel = null;
			columnSizeModel = null;
			spannedCells = null;
			freezePanes = false;
			freezeRow = freezeColumn = 0;
		}

		/**
		 * Creates the workbook on demand for callers that may run before any worksheet has ended,
		 * such as named ranges declared ahead of the sheets.
		 */
		private WorkBook getWorkBook0() {
			if (workBook == null) {
				this.workBook = new WorkBook();
			}

			return workBook;
		}

		/* table */
		private double defaultRowHeight = -1;
		/**
		 * A value of -1 marks DefaultRowHeight or DefaultColumnWidth as absent; convertRowHeight
		 * and convertColumnWidth turn it into the built-in defaults.
		 */
		private int defaultColumnWidth = -1;
		/**
		 * Initial grid size from ExpandedRowCount and ExpandedColumnCount; endCell grows the model
		 * later when a cell lies beyond it.
		 */
		private int rowCount;
		private int columnCount;
		/**
		 * Per-index row heights and column widths for the current sheet, sized alongside the grid
		 * and attached to the WorkSheet in endWorkSheet.
		 */
		private SizeModel rowSizeModel;
		private SizeModel columnSizeModel;

		/**
		 * Attributes that are unparseable or negative are ignored, leaving the earlier value (-1
		 * for sizes, 0 for counts). Once all attributes are read, it creates the grid model and
		 * both size models; for example, ExpandedColumnCount=4 with no DefaultColumnWidth gives
		 * four columns of width 75.
		 */
		private void startTable(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					// The raw double is kept, not the converted height, and startRow compares row
					// heights against this raw value.
					if (localName.equals("DefaultRowHeight")) {
						String value = attributes.getValue(i);
						try {
							defaultRowHeight = Double.parseDouble(value);
						} catch (NumberFormatException ex) {
						}
					} else if (localName.equals("DefaultColumnWidth")) {
						String value = attributes.getValue(i);
						// Parsed as an int, so a fractional width such as 48.75 throws, is
						// ignored, and leaves -1, which later becomes 75.
						try {
							defaultColumnWidth = Integer.parseInt(value);
						} catch (NumberFormatException ex) {
						}
					} else if (localName.equals("ExpandedRowCount")) {
						String value = attributes.getValue(i);
						try {
							rowCount = parseNonNegative(value);
						} catch (NumberFormatException ex) {
						}
					} else if (localName.equals("ExpandedColumnCount")) {
						String value = attributes.getValue(i);
						try {
							columnCount = parseNonNegative(value);
						} catch (NumberFormatException ex) {
						}
					}
				}
			}

			if (log.isLoggable(Level.FINE)) {
				log.fine("defaultRowHeight=" + defaultRowHeight + ",defaultColumnWidth=" + defaultColumnWidth + ",rowCount=" + rowCount + ",columnCount=" + columnCount);
			}

			tableModel = createDataGridModel();
			rowSizeModel = new DefaultSizeModel("Row Height", rowCount, convertRowHeight(defaultRowHeight));
			columnSizeModel = new DefaultSizeModel("Column Width", columnCount, convertColumnWidth(defaultColumnWidth));
		}

		/**
		 * Integer.parseInt plus rejection of values below 0, thrown as the same
		 * NumberFormatException type so each caller's single catch ignores both kinds of failure.
		 */
		private static int parseNonNegative(String value) {
			int i = Integer.parseInt(value);
			if (i < 0) {
				throw new NumberFormatException("negative value: " + value);
			}
			return i;
		}

		/**
		 * Converts the format's 1-based Index to a 0-based position: "3" yields 2. "0" and
		 * negative values throw, and the callers then keep their current cursor.
		 */
		private static int parseIndex(String value) {
			int i = Integer.parseInt(value);
			if (i < 1) {
				throw new NumberFormatException("index out of range: " + value);
			}
			return i - 1;
		}

		/**
		 * An unset height (-1) and exactly 12.25 both map to 16; any other height is truncated
		 * toward zero, so 15.75 becomes 15.
		 */
		private int convertRowHeight(double rowHeight) {
			if (rowHeight == -1 || rowHeight == 12.25)
				return 16;
			return (int) rowHeight;
		}

		/**
		 * Only the -1 marker is replaced, by 75; any parsed width, including 0, passes through
		 * unchanged.
		 */
		private int convertColumnWidth(int columnWidth) {
			if (columnWidth == -1)
				return 75;
			return columnWidth;
		}

		/**
		 * Formula evaluation is off while loading, so formulas that refer to cells not yet read
		 * are not computed early; endWorkSheet reverses both settings, and getWorkBook performs
		 * the calculation.
		 */
		private DefaultDataGridModel createDataGridModel() {
			DefaultDataGridModel tableModel = new DefaultDataGridModel(rowCount, columnCount);
			tableModel.setAutoCalculateFormula(false);
			tableModel.setAutoSetsCellValue(true);
			return tableModel;
		}

		/**
		 * Resets the table-level counters and the Column cursor so a following Table starts at row
		 * 0. The size models and grid model are kept until endWorkSheet uses them.
		 */
		private void endTable() throws SAXException {
			this.defaultRowHeight = -1;
			this.defaultColumnWidth = -1;
			this.rowCount = 0;
			this.columnCount = 0;
			this.currentRow = 0;
			this.maxRow = 0;
			this.maxColumn = 0;
			this._currentColumn = 0;
		}

		/**
		 * Cursor for Column elements, kept separate from currentColumn, which tracks Cell elements
		 * within a row.
		 */
		private int _currentColumn;
		private boolean _hasColumnIndex;
		private boolean autoFitWidth;
		private boolean columnHidden;
		private int columnSpan;
		private String columnStyleId;
		private double columnWidth;

		/**
		 * Records the attributes in fields that endColumn applies. Hidden and AutoFitWidth accept
		 * only "0" or "1"; any other value leaves the field as it was.
		 */
		private void startColumn(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Index")) {
						try {
							this._currentColumn = parseIndex(value);
							this._hasColumnIndex = true;
						} catch (NumberFormatException ex) {
						}
					} else if (localName.equals("AutoFitWidth")) {
						if (value.equals("0")) {
							this.autoFitWidth = false;
						} else if (value.equals("1")) {
							this.autoFitWidth = true;
						}
					} else if (localName.equals("Hidden")) {
						if (value.equals("0")) {
							this.columnHidden = false;
						} else if (value.equals("1")) {
							this.columnHidden = true;
						}
					} else if (localName.equals("Span")) {
						try {
							this.columnSpan = Integer.parseInt(value);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					} else if (localName.equals("StyleID")) {
						this.columnStyleId = value;
					} else if (localName.equals("Width")) {
						try {
							this.columnWidth = Double.parseDouble(value);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Applies the settings to Span+1 consecutive columns starting at the cursor, with Hidden
		 * taking priority over Width. For example, Index=3, Span=2, Width=80.5 sets columns 2, 3
		 * and 4 to width 80 and moves the cursor to 5. A zero or missing Width keeps the default
		 * size.
		 */
		private void endColumn() throws SAXException {
			for (int i = this._currentColumn, n = this._currentColumn + columnSpan; i <= n; i++) {
				if (columnHidden) {
					this.columnSizeModel.setVisible(i, false);
				} else if (this.columnWidth > 0) {
					this.columnSizeModel.setSize(i, (int) this.columnWidth);
				}
			}

			// Without an Index, the next Column continues immediately after this span.
			this._currentColumn += columnSpan + 1;
			this.columnHidden = false;
			this.columnWidth = 0;
			this.columnSpan = 0;
		}

		/**
		 * 0-based row cursor, advanced by endRow and overridden by a Row's Index attribute.
		 */
		private int currentRow;
		boolean hasRowIndex;
		private int maxRow;
		private int maxColumn;
		/**
		 * Merge regions collected from MergeAcross and MergeDown, applied in endWorkSheet after
		 * all of the sheet's cells are set.
		 */
		private Set spannedCells;

		/**
		 * Height is applied to currentRow as it stands when that attribute is reached in the loop,
		 * so it lands on an Index-specified row only if Index was read first. The converted height
		 * is stored only when it differs from the table's raw DefaultRowHeight; when that default
		 * is unset (-1), every Height is stored.
		 */
		private void startRow(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Index")) {
						try {
							this.currentRow = parseIndex(value);
							this.hasRowIndex = true;
						} catch (NumberFormatException ex) {
						}
					} else if (localName.equals("Height")) {
						try {
							double d = Double.parseDouble(value);
							int rowHeight = convertRowHeight(d);
							if (rowHeight != defaultRowHeight) {
								this.rowSizeModel.setSize(currentRow, rowHeight);
							}
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Moves to the next row and resets the cell cursor to column 0, so Cells without an Index
		 * fill from the left.
		 */
		private void endRow() throws SAXException {
			this.currentRow++;
			this.hasRowIndex = false;
			this.currentColumn = 0;
			this.mergeHeight = 0;
		}

		private int currentColumn;
		private Formula formula;
		private String cellStyleId;
		private int mergeWidth;
		private int mergeHeight;
		private boolean hasColumnIndex;

		/**
		 * Grows the grid and both size models so the cell and its MergeAcross extent fit;
		 * MergeDown rows are not counted here. For example, a cell at row 4, column 2 with
		 * mergeWidth 3 raises maxRow to 5 and maxColumn to 6. The new size entries, from the old
		 * count up to the new last index, take the size model's default size.
		 */
		private void fixRowColumn(int currentRow, int currentColumn) {
			this.maxRow = Math.max(maxRow, currentRow + 1);
			this.maxColumn = Math.max(maxColumn, currentColumn + 1 + mergeWidth);

			if (maxRow > tableModel.getRowCount()) {
				tableModel.setRowCount(maxRow);
			}
			if (maxColumn > tableModel.getColumnCount()) {
				tableModel.setColumnCount(maxColumn);
			}

			if (maxRow > rowSizeModel.getCount()) {
				rowSizeModel.addSizes(rowSizeModel.getCount(), maxRow - 1, rowSizeModel.getSize());
			}
			if (maxColumn > columnSizeModel.getCount()) {
				columnSizeModel.addSizes(columnSizeModel.getCount(), maxColumn - 1,
						columnSizeModel.getSize());
			}

			if (log.isLoggable(Level.FINER)) {
				log.log(Level.FINER, "fixRowColumn row=" + tableModel.getRowCount() + ",column=" + tableModel.getColumnCount());
			}
		}

		/**
		 * Index repositions currentColumn before the rest of the cell is handled. A Formula that
		 * fails to parse is dropped, so the Data text is stored instead.
		 */
		private void startCell(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Index")) {
						try {
							this.currentColumn = parseIndex(value);
							this.hasColumnIndex = true;
						} catch (NumberFormatException ex) {
						}
					} else if (localName.equals("Formula")) {
						// The leading '=' is stripped before parsing, so "=SUM(A1:A3)" is parsed
						// as "SUM(A1:A3)".
						if (value.startsWith("=")) {
							value = value.substring(1);
						}
						try {
							this.formula = FormulaFactory.getDefault().createFormula(value, null, true);
							if (log.isLoggable(Level.FINE)) {
								log.fine("formula=" + formula);
							}
						} catch (ParseException ex) {
							if (log.isLoggable(Level.FINEST)) {
								log.log(Level.FINEST, "parse formula failed", ex);
							}
						}
					} else if (localName.equals("StyleID")) {
						this.cellStyleId = value;
					} else if (localName.equals("MergeAcross")) {
						try {
							this.mergeWidth = parseNonNegative(value);
						} catch (NumberFormatException e) {
						}
					} else if (localName.equals("MergeDown")) {
						try {
							this.mergeHeight = parseNonNegative(value);
						} catch (NumberFormatException e) {
						}
					}
				}
			}

			// Discards a merge whose end index would exceed Integer.MAX_VALUE - 1, keeping both
			// the region bounds and the later column advance within int range.
			if (mergeWidth > Integer.MAX_VALUE - 1 - currentColumn) {
				mergeWidth = 0;
			}
			if (mergeHeight > Integer.MAX_VALUE - 1 - currentRow) {
				mergeHeight = 0;
			}

			// For example, a cell at row 0, column 1 with MergeAcross=2 and MergeDown=1 records
			// Cell(0, 1, 1, 3): rows 0 to 1 and columns 1 to 3, in the code's argument order.
			if (mergeWidth != 0 || mergeHeight != 0) {
				Cell mergedCell = new Cell(currentRow, currentRow + mergeHeight, currentColumn, currentColumn + mergeWidth);
				if (spannedCells == null)
					spannedCells = new HashSet();
				spannedCells.add(mergedCell);
			}

			if (log.isLoggable(Level.FINE)) {
				log.fine("row=" + currentRow + ",column=" + currentColumn + ",mergeWidth=" + mergeWidth);
			}
		}

		/**
		 * Writes the cell's content and style at the current position, then advances the column
		 * cursor. A formula takes precedence over any Data text; an empty Data still sets the cell
		 * class but stores no value.
		 */
		private void endCell() throws SAXException {
			fixRowColumn(currentRow, currentColumn);

			if (formula != null) {
				tableModel.setCellClass(Formula.class, currentRow, currentColumn);
				tableModel.setValueAt(formula, currentRow, currentColumn);
				formula = null;
				cellClass = null;
				value = null;
			} else if (cellClass != null) { // number,string,date,boolean,error
				tableModel.setCellClass(cellClass, currentRow, currentColumn);
				if (value != null && value.toString().length() > 0) {
					// Only non-empty text reaches this point, and it is passed on as a String
					// unless a date parse replaces it.
					Object v = value.toString();
					// A SpreadsheetML date is yyyy-MM-ddTHH:mm:ss.SSS; any other text is left to
					// the model's conversion.
					if (cellClass == Date.class) {
						try {
							// A date value missing the .SSS part, or otherwise not matching, fails
							// to parse here and is stored as the original String.
							v = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse((String) v);
						} catch (ParseException ex) {
						}
					}
					tableModel.setValueAt(v, currentRow, currentColumn);
				}
				cellClass = null;
				value = null;
			}

			// The ID must already be present in styleMap, so the Styles section has to come before
			// the worksheet; unknown IDs are ignored.
			if (this.cellStyleId != null) {
				AttributeSet style = (AttributeSet) styleMap.get(cellStyleId);
				if (style != null) {
					tableModel.setCellAttributes(style, currentRow, currentColumn);
				}
				cellStyleId = null;
			}

			// A merged cell skips the columns it covers: column 1 with mergeWidth 2 moves the
			// cursor to 4.
			if (this.mergeWidth != 0)
				this.currentColumn += this.mergeWidth + 1;
			else
				this.currentColumn++;
			this.mergeWidth = 0;
			this.mergeHeight = 0;
			this.hasColumnIndex = false;
		}

		/**
		 * Set from Data's Type attribute, with Error mapped to Exception.class. An unrecognised
		 * Type leaves it null, and endCell then stores no value.
		 */
		private Class cellClass;

		/**
		 * Sets inData so characters() collects this element's text into value until endData.
		 */
		private void startData(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					if (localName.equals("Type")) {
						String value = attributes.getValue(i);
						if (value.equals("Number")) {
							cellClass = Number.class;
						} else if (value.equals("String")) {
							cellClass = String.class;
						} else if (value.equals("DateTime")) {
							cellClass = Date.class;
						} else if (value.equals("Boolean")) {
							cellClass = Boolean.class;
						} else if (value.equals("Error")) {
							cellClass = Exception.class;
						}
					}
				}
			}
			inData = true;
		}

		private void endData() throws SAXException {
			inData = false;
		}

		/* worksheet options */
		private boolean inData;
		private boolean inWorksheetOptions;
		/**
		 * Set by a Selected element; endWorkSheet then makes this sheet the workbook's selected
		 * sheet.
		 */
		private boolean selected;
		private boolean freezePanes;
		/**
		 * Split positions parsed from the text of TopRowBottomPane and LeftColumnRightPane; they
		 * are used only when freezePanes is set.
		 */
		private int freezeRow;
		private int freezeColumn;
		private boolean inTopRowBottomPane;
		private boolean inLeftColumnRightPane;

		private void startWorksheetOptions(Attributes attributes) throws SAXException {
			inWorksheetOptions = true;
		}

		private void endWorksheetOptions() throws SAXException {
			inWorksheetOptions = false;
		}

		private void startSelected(Attributes attributes) throws SAXException {
			selected = true;
		}

		private void endSelected() throws SAXException {

		}

		private void startFreezePanes(Attributes attributes) throws SAXException {
			freezePanes = true;
		}

		private void endFreezePanes() throws SAXException {

		}

		private void startTopRowBottomPane(Attributes attributes) throws SAXException {
			inTopRowBottomPane = true;
		}

		private void endTopRowBottomPane() throws SAXException {
			inTopRowBottomPane = false;
		}

		private void startLeftColumnRightPane(Attributes attributes) throws SAXException {
			inLeftColumnRightPane = true;
		}

		private void endLeftColumnRightPane() throws SAXException {
			inLeftColumnRightPane = false;
		}

		/* styles */
		private Map styleMap = new HashMap();
		/**
		 * Attributes of the Style being read, created on demand by the formatting elements;
		 * endStyle stores them in styleMap under the style's ID.
		 */
		private MutableAttributeSet cellAttributes;
		private String styleId;
		private String styleName;
		private boolean inStyle;
		private boolean inStyles;
		private boolean inBorder;
		private boolean inNames;
		/**
		 * Created on the first NamedRange and passed to the workbook at that point; later ranges
		 * are added to this same list object.
		 */
		private List namedRangeList;

		/**
		 * Created lazily, so a Style with no recognised formatting children leaves cellAttributes
		 * null.
		 */
		private MutableAttributeSet getCellAttributes() {
			if (cellAttributes == null)
				cellAttributes = new SimpleAttributeSet();
			return cellAttributes;
		}

		private void startStyles(Attributes attributes) throws SAXException {
			inStyles = true;
		}

		private void endStyles() throws SAXException {
			inStyles = false;
		}

		/**
		 * A Style outside a Styles element is skipped entirely; inside one, its ID and Name are
		 * kept until endStyle.
		 */
		private void startStyle(Attributes attributes) throws SAXException {
			if (!inStyles)
				return;

			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					if (localName.equals("ID")) {
						String value = attributes.getValue(i);
						styleId = value;
					} else if (localName.equals("Name")) {
						String value = attributes.getValue(i);
						styleName = value;
					}
				}
			}

			inStyle = true;
		}

		/**
		 * A style is stored only if it has an ID and at least one formatting child created
		 * cellAttributes. A named Style with no formatting is therefore not registered, and cells
		 * using it get no attributes. A later style with the same ID replaces the earlier one.
		 */
		private void endStyle() throws SAXException {
			if (styleId != null && cellAttributes != null) {
				if (styleName != null) {
					cellAttributes.addAttribute(AttributeSet.NameAttribute, styleName);
				}

				styleMap.put(styleId, cellAttributes);
			}

			cellAttributes = null;
			styleId = null;
			styleName = null;

			inStyle = false;
		}

		/**
		 * Vertical is mapped Top=0, Center=1, Bottom=2, Justify=3 for CellStyle; Horizontal uses
		 * Swing's StyleConstants alignment constants. Any other value is ignored.
		 */
		private void startAlignment(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					if (localName.equals("Vertical")) {
						String value = attributes.getValue(i);
						int align = -1;
						if (value.equals("Top")) {
							align = 0;
						} else if (value.equals("Center")) {
							align = 1;
						} else if (value.equals("Bottom")) {
							align = 2;
						} else if (value.equals("Justify")) {
							align = 3;
						}
						if (align != -1) {
							CellStyle.setVerticalAlignment(getCellAttributes(), align);
						}
					} else if (localName.equals("Horizontal")) {
						String value = attributes.getValue(i);
						int align = -1;
						if (value.equals("Left")) {
							align = StyleConstants.ALIGN_LEFT;
						} else if (value.equals("Center")) {
							align = StyleConstants.ALIGN_CENTER;
						} else if (value.equals("Right")) {
							align = StyleConstants.ALIGN_RIGHT;
						} else if (value.equals("Justify")) {
							align = StyleConstants.ALIGN_JUSTIFIED;
						}
						if (align != -1) {
							StyleConstants.setAlignment(getCellAttributes(), align);
						}
					}
				}
			}
		}

		private void endAlignment() throws SAXException {

		}

		private void startBorders(Attributes attributes) throws SAXException {
			inBorder = true;
		}

		private void endBorders() throws SAXException {
			inBorder = false;
		}

		/**
		 * Adds at most one border per Border element, and only when both a known Position and a
		 * positive Weight are present. Weight 1 uses Border's colour-only constructor; any other
		 * positive weight uses a BasicStroke of that width, so 2 gives width 2.0. A missing,
		 * Automatic or unparseable Color passes null.
		 */
		private void startBorder(Attributes attributes) throws SAXException {
			Object borderKey = null;
			double weight = 0;
			Color color = null;

			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Position")) {
						if (value.equals("Top")) {
							borderKey = CellStyle.TOP_BORDER;
						} else if (value.equals("Left")) {
							borderKey = CellStyle.LEFT_BORDER;
						} else if (value.equals("Bottom")) {
							borderKey = CellStyle.BOTTOM_BORDER;
						} else if (value.equals("Right")) {
							borderKey = CellStyle.RIGHT_BORDER;
						} else if (value.equals("DiagonalRight")) {
							borderKey = CellStyle.UP_BORDER;
						} else if (value.equals("DiagonalLeft")) {
							borderKey = CellStyle.DOWN_BORDER;
						}
					} else if (localName.equals("LineStyle")) {
						if (value.equals("Continuous")) {
						}
					} else if (localName.equals("Weight")) {
						try {
							weight = Double.parseDouble(value);
						} catch (NumberFormatException e) {
						}
					} else if (localName.equals("Color")) {
						if (!value.equals("Automatic")) {
							color = hexToColor(value);
						}
					}
				}
			}

			CellStyle.Border border = null;
			if (weight > 0) {
				if (weight == 1) {
					border = new CellStyle.Border(color);
				} else {
					border = new CellStyle.Border(color, new BasicStroke((float) weight));
				}
			}

			if (border != null && borderKey != null) {
				getCellAttributes().addAttribute(borderKey, border);
			}
		}

		private void endBorder() throws SAXException {

		}

		/**
		 * Each recognised attribute sets one Swing style attribute. Size must be an integer and is
		 * increased by 2 (10 becomes 12), so a fractional size such as 10.5 is ignored. Bold and
		 * Italic are set only for the value 1.
		 */
		private void startFont(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("FontName")) {
						if (log.isLoggable(Level.FINE)) {
							log.fine("value=" + value);
						}
						StyleConstants.setFontFamily(getCellAttributes(), value);
					} else if (localName.equals("Size")) {
						try {
							int size = Integer.parseInt(value);
							// fix font size
							size += 2;
							StyleConstants.setFontSize(getCellAttributes(), size);
						} catch (NumberFormatException e) {
						}
					} else if (localName.equals("Bold")) {
						try {
							int j = Integer.parseInt(value);
							if (j == 1) {
								StyleConstants.setBold(getCellAttributes(), true);
							}
						} catch (NumberFormatException e) {
						}
					} else if (localName.equals("Italic")) {
						try {
							int j = Integer.parseInt(value);
							if (j == 1) {
								StyleConstants.setItalic(getCellAttributes(), true);
							}
						} catch (NumberFormatException e) {
						}
					} else if (localName.equals("Color")) {
						if (!value.equals("Automatic")) {
							Color color = hexToColor(value);
							if (color != null) {
								StyleConstants.setForeground(getCellAttributes(), color);
							}
						}
					} else if (localName.equals("Underline")) {
						if (value.equals("Single")) {
							CellStyle.setUnderlineStyle(getCellAttributes(), CellStyle.UnderlineStyle.SINGLE);
						} else if (value.equals("Double")) {
							CellStyle.setUnderlineStyle(getCellAttributes(), CellStyle.UnderlineStyle.DOUBLE);
						} else if (value.equals("SingleAccounting")) {
							CellStyle.setUnderlineStyle(getCellAttributes(), CellStyle.UnderlineStyle.SINGLE_ACCOUNTING);
						} else if (value.equals("DoubleAccounting")) {
							CellStyle.setUnderlineStyle(getCellAttributes(), CellStyle.UnderlineStyle.DOUBLE_ACCOUNTING);
						}
					} else if (localName.equals("StrikeThrough")) {
						if (value.equals("1")) {
							StyleConstants.setStrikeThrough(getCellAttributes(), true);
						}
					} else if (localName.equals("VerticalAlign")) {
						if (value.equals("Subscript")) {
							StyleConstants.setSubscript(getCellAttributes(), true);
						} else if (value.equals("Superscript")) {
							StyleConstants.setSuperscript(getCellAttributes(), true);
						}
					}
				}
			}
		}

		private void endFont() throws SAXException {

		}

		/**
		 * Color becomes the cell background, and an invalid hex value is ignored.
		 */
		private void startInterior(Attributes attributes) throws SAXException {
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Color")) {
						Color color = hexToColor(value);
						if (color != null) {
							StyleConstants.setBackground(getCellAttributes(), color);
						}
					} else if (localName.equals("Pattern")) {
						if (value.equals("Solid")) {

						}
					}
				}
			}
		}

		private void endInterior() throws SAXException {

		}

		/**
		 * Named formats become java.text Format instances for the default locale, except Euro
		 * Currency, which uses Locale.GERMANY; General sets nothing. Any unrecognised value is
		 * treated as a custom pattern and stored unparsed under FORMAT_PATTERN.
		 */
		private void startNumberFormat(Attributes attributes) throws SAXException {
			Format format = null;
			String formatString = null;

			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Format")) {
						if (value.equals("General")) {
						} else if (value.equals("General Number")) {
							format = NumberFormat.getInstance();
						} else if (value.equals("General Date")) {
							format = DateFormat.getDateInstance();
						} else if (value.equals("Long Date")) {
							format = DateFormat.getDateInstance(DateFormat.LONG);
						} else if (value.equals("Medium Date")) {
							format = DateFormat.getDateInstance(DateFormat.MEDIUM);
						} else if (value.equals("Short Date")) {
							format = DateFormat.getDateInstance(DateFormat.SHORT);
						} else if (value.equals("Long Time")) {
							format = DateFormat.getTimeInstance(DateFormat.LONG);
						} else if (value.equals("Medium Time")) {
							format = DateFormat.getTimeInstance(DateFormat.MEDIUM);
						} else if (value.equals("Short Time")) {
							format = DateFormat.getTimeInstance(DateFormat.SHORT);
						} else if (value.equals("Currency")) {
							format = NumberFormat.getCurrencyInstance();
						} else if (value.equals("Euro Currency")) {
							format = NumberFormat.getCurrencyInstance(Locale.GERMANY);
						} else if (value.equals("Fixed")) {
							format = NumberFormat.getInstance();
						} else if (value.equals("Standard")) {
							format = NumberFormat.getInstance();
						} else if (value.equals("Percent")) {
							format = NumberFormat.getPercentInstance();
						} else if (value.equals("Scientific")) {
							format = NumberFormat.getInstance();
						} else if (value.equals("Yes/No")) {

						} else if (value.equals("True/False")) {

						} else if (value.equals("On/Off")) {

						} else {
							formatString = value;
						}
					}
				}
			}

			// A Format object takes precedence; the raw pattern is stored only when no named
			// format was chosen.
			if (format != null) {
				CellStyle.setFormat(getCellAttributes(), format);
			} else if (formatString != null) {
				getCellAttributes().addAttribute(CellStyle.FORMAT_PATTERN, formatString);
			}
		}

		private void endNumberFormat() throws SAXException {

		}

		private void startNames(Attributes attributes) throws SAXException {
			inNames = true;
		}

		private void endNames() throws SAXException {
			inNames = false;
		}

		/**
		 * Reads NamedRange elements only inside Names. The workbook is created on demand here
		 * because Names may come before any Worksheet has ended.
		 */
		private void startNamedRange(Attributes attributes) throws SAXException {
			if (!inNames) {
				return;
			}

			String name = null;
			String ref = null;
			for (int i = 0, n = attributes.getLength(); i < n; i++) {
				String localName = attributes.getLocalName(i);
				attributes.getQName(i);
				String uri = attributes.getURI(i).intern();
				if (uri == URN_SPREADSHEET) {
					String value = attributes.getValue(i);
					if (localName.equals("Name")) {
						name = value;
					} else if (localName.equals("RefersTo")) {
						ref = value;
					}
				}
			}

			NamedRange namedRange = toNamedRange(name, ref);
			if (namedRangeList == null) {
				// The combo box model is cast to List, so the factory's model must implement List
				// or this line throws ClassCastException.
				this.namedRangeList = (List) ModelFactory.createDefaultComboBoxModel();
				getWorkBook0().setNamedRangeList(namedRangeList);
			}
			namedRangeList.add(namedRange);
		}

		private void endNamedRange() throws SAXException {

		}

		/* values */
		private Object value;

		/* java SAX handler */
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver a single text node in several chunks, so Data text is appended to a
			// StringBuilder held in value; text is ignored for a cell that has a formula.
			// Freeze-pane text is parsed chunk by chunk, with each call overwriting the last.
			if (inData) {
				String value = new String(ch, start, length);
				if (this.formula == null) {
					if (this.value == null) {
						this.value = new StringBuilder(value);
					} else {
						StringBuilder sb = (StringBuilder) this.value;
						sb.append(value);
					}
				}
				if (log.isLoggable(Level.FINE)) {
					log.fine("current value=" + value);
				}
			} else if (inTopRowBottomPane) {
				String value = new String(ch, start, length);
				try {
					this.freezeRow = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			} else if (inLeftColumnRightPane) {
				String value = new String(ch, start, length);
				try {
					this.freezeColumn = Integer.parseInt(value);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			}
		}

		public void startDocument() throws SAXException {
			if (log.isLoggable(Level.FINE)) {
				log.fine("start document");
			}
		}

		/**
		 * DefaultHandler ignores warnings, so parsing continues after the stack trace is printed.
		 */
		public void warning(SAXParseException e) throws SAXException {
			super.warning(e);
			e.printStackTrace();
		}

		/**
		 * DefaultHandler.fatalError throws the exception, which ends the parse and reaches
		 * readModel as a SAXException.
		 */
		public void fatalError(SAXParseException e) throws SAXException {
			super.fatalError(e);
			e.printStackTrace();
		}

		/**
		 * DefaultHandler ignores recoverable errors, so parsing continues with whatever state the
		 * handlers have built.
		 */
		public void error(SAXParseException e) throws SAXException {
			super.error(e);
			e.printStackTrace();
		}

		/**
		 * Dispatches on the local name only, ignoring the element's namespace; unknown elements
		 * fall through untouched. Interning turns each comparison into an identity check against
		 * the constants.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (log.isLoggable(Level.FINER)) {
				log.log(Level.FINER, "uri=" + uri + ",localName=" + localName + ",qName=" + qName + ",attributes=" + attributes);
			}

			localName = localName.intern();

			if (localName == ELEMENT_WORK_SHEET) {
				startWorkSheet(attributes);
			} else if (localName == ELEMENT_TABLE) {
				startTable(attributes);
			} else if (localName == ELEMENT_COLUMN) {
				startColumn(attributes);
			} else if (localName == ELEMENT_ROW) {
				startRow(attributes);
			} else if (localName == ELEMENT_CELL) {
				startCell(attributes);
			} else if (localName == ELEMENT_DATA) {
				startData(attributes);
			} else if (localName == ELEMENT_WORKSHEET_OPTIONS) {
				startWorksheetOptions(attributes);
			} else if (localName == ELEMENT_SELECTED) {
				startSelected(attributes);
			} else if (localName == ELEMENT_FREEZE_PANES) {
				startFreezePanes(attributes);
			} else if (localName == ELEMENT_TOP_ROW_BOTTOM_PANE) {
				startTopRowBottomPane(attributes);
			} else if (localName == ELEMENT_LEFT_COLUMN_RIGHT_PANE) {
				startLeftColumnRightPane(attributes);
			} else if (localName == ELEMENT_STYLES) {
				startStyles(attributes);
			} else if (localName == ELEMENT_STYLE) {
				startStyle(attributes);
			} else if (localName == ELEMENT_ALIGNMENT) {
				startAlignment(attributes);
			} else if (localName == ELEMENT_BORDERS) {
				startBorders(attributes);
			} else if (localName == ELEMENT_BORDER) {
				startBorder(attributes);
			} else if (localName == ELEMENT_FONT) {
				startFont(attributes);
			} else if (localName == ELEMENT_INTERIOR) {
				startInterior(attributes);
			} else if (localName == ELEMENT_NUMBER_FORMAT) {
				startNumberFormat(attributes);
			} else if (localName == ELEMENT_NAMES) {
				startNames(attributes);
			} else if (localName == ELEMENT_NAMEDRANGE) {
				startNamedRange(attributes);
			}
		}

		/**
		 * Mirrors startElement so each start method's state is closed by its end counterpart; the
		 * handlers rely on proper nesting, for example endCell must come after the cell's Data has
		 * ended.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			localName = localName.intern();

			if (localName == ELEMENT_WORK_SHEET) {
				endWorkSheet();
			} else if (localName == ELEMENT_TABLE) {
				endTable();
			} else if (localName == ELEMENT_COLUMN) {
				endColumn();
			} else if (localName == ELEMENT_ROW) {
				endRow();
			} else if (localName == ELEMENT_CELL) {
				endCell();
			} else if (localName == ELEMENT_DATA) {
				endData();
			} else if (localName == ELEMENT_WORKSHEET_OPTIONS) {
				endWorksheetOptions();
			} else if (localName == ELEMENT_SELECTED) {
				endSelected();
			} else if (localName == ELEMENT_FREEZE_PANES) {
				endFreezePanes();
			} else if (localName == ELEMENT_TOP_ROW_BOTTOM_PANE) {
				endTopRowBottomPane();
			} else if (localName == ELEMENT_LEFT_COLUMN_RIGHT_PANE) {
				endLeftColumnRightPane();
			} else if (localName == ELEMENT_STYLES) {
				endStyles();
			} else if (localName == ELEMENT_STYLE) {
				endStyle();
			} else if (localName == ELEMENT_ALIGNMENT) {
				endAlignment();
			} else if (localName == ELEMENT_BORDERS) {
				endBorders();
			} else if (localName == ELEMENT_BORDER) {
				endBorder();
			} else if (localName == ELEMENT_FONT) {
				endFont();
			} else if (localName == ELEMENT_INTERIOR) {
				endInterior();
			} else if (localName == ELEMENT_NUMBER_FORMAT) {
				endNumberFormat();
			} else if (localName == ELEMENT_NAMES) {
				endNames();
			} else if (localName == ELEMENT_NAMEDRANGE) {
				endNamedRange();
			}
		}

		/* convert */
		final static Color hexToColor(String value) {
			// Parses a colour such as "#FF0000". After a '#', at most six characters are kept, so
			// "#FF000080" uses "FF0000"; a value without '#' is used whole. The digits get a 0x
			// prefix for Color.decode, and any value it rejects yields null.
			String digits;
			if (value.startsWith("#")) {
				digits = value.substring(1, Math.min(value.length(), 7));
			} else {
				digits = value;
			}
			String hstr = "0x" + digits;
			Color color;
			try {
				color = Color.decode(hstr);
			} catch (NumberFormatException nfe) {
				color = null;
			}
			return color;
		}

		/**
		 * Strips a leading '=', splits the reference on commas and turns each piece into a Range;
		 * pieces that Range.valueOf rejects are printed and skipped. For example, "=A1:B2,C3"
		 * gives the tokens "A1:B2" and "C3".
		 */
		private NamedRange toNamedRange(String name, String ref) {
			// ="Sheet1".$A$1:$A$10,
			if (ref.startsWith("=")) {
				ref = ref.substring(1);
			}

			List rangeList = new ArrayList();
			StringTokenizer tokenizer = new StringTokenizer(ref, ",");
			while (tokenizer.hasMoreTokens()) {
				try {
					String token = tokenizer.nextToken();
					Range range = Range.valueOf(token);
					rangeList.add(range);
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
			}

			Range[] ranges = (Range[]) rangeList.toArray(new Range[rangeList.size()]);
			return new NamedRange(name, ranges);
		}
	}
}
