/*
 * Wraps one parsed cell or range reference string and resolves it against a workbook. The
 * constructor parses the text into a Range, setFormulaContext turns sheet names into sheet
 * indices, and getValue/getValueAt read cells through the sheet models. Relative rows and columns
 * shift by the distance from the cell where the reference was written, recorded by setFormulaCell,
 * to the evaluating cell held by the context. Absolute parts never move. setFormulaContext must
 * run before any getter that reads the context.
 */
package com.syvotia.formula;

import com.syvotia.swing.WorkBook;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.Range;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 单元格引用对象
 * 
 */
public class CellReference {

	private static final Logger log = Logger.getLogger(CellReference.class
			.getName());

	/** 文档上下文 */
	private CellFormulaContext context;

	/** 单元格字符串 */
	private String s;

	/** 工作簿名称 */
	private String bookName;

	/** 工作表首序号 */
	private int firstSheetIndex = -1;

	/** 工作表尾序号 */
	private int lastSheetIndex = -1;

	/** 单元域对象 */
	private Range range;

	/**
	 * 构造器
	 * 
	 * @param s
	 *            单元格字符串
	 * @throws ParseException
	 *             ParseException
	 */
	public CellReference(String s) throws ParseException {
		// The raw text is kept because toString returns it verbatim without a usable context, and
		// the shifted form reuses its sheet prefix.
		this.s = s;

		if (s == null) {
			throw new NullPointerException("string cannot be null");
		}

		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, "s=" + s);
		}

		range = Range.valueOf(s);

		if (log.isLoggable(Level.FINE)) {
			Cell c = range.getCell();
			log.log(Level.FINE, "cell=" + c);
		}
	}

	/**
	 * 获取工作簿
	 * 
	 * @return 工作簿
	 */
	public String getBookName() {
		return bookName;
	}

	/**
	 * 获取工作表首名称
	 * 
	 * @return 首名称
	 */
	public String getFirstSheetName() {
		return range.getFirstSheetName();
	}

	/**
	 * 获取工作表尾名称
	 * 
	 * @return 尾名称
	 */
	public String getLastSheetName() {
		return range.getLastSheetName();
	}

	/**
	 * 获取首工作表序号
	 * 
	 * @return 首工作表序号
	 */
	public int getFirstSheetIndex() {
		return firstSheetIndex;
	}

	/**
	 * 获取尾工作表序号
	 * 
	 * @return 尾工作表序号
	 */
	public int getLastSheetIndex() {
		return lastSheetIndex;
	}

	/**
	 * 获取单元格
	 * 
	 * @return 单元格
	 */
	public Cell getCell() {
		return range.getCell();
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return toString(null);
	}

	/**
	 * 转成字符串对象
	 * 
	 * @param context
	 *            文档上下文
	 * @return 字符串对象
	 */
	public String toString(FormulaContext context) {
		// Rewriting happens only with a CellFormulaContext and a formula cell already recorded.
		// Example: a relative first row 0 written in row 2 and rendered for context row 5 becomes
		// 0 - 2 + 5 = 3.
		if (context != null && context instanceof CellFormulaContext
				&& formulaRow != -1 && formulaColumn != -1) {
			CellFormulaContext cellFormulaContext = (CellFormulaContext) context;
			Cell cell = getCell();
			int firstRow;
			if (cell.isFirstRowAbsolute()) {
				firstRow = cell.getFirstRow();
			} else {
				firstRow = convertRow(cell.getFirstRow(), cellFormulaContext
						.getRow());
			}
			int lastRow;
			if (cell.isLastRowAbsolute()) {
				lastRow = cell.getLastRow();
			} else {
				lastRow = convertRow(cell.getLastRow(), cellFormulaContext
						.getRow());
			}
			int firstColumn;
			if (cell.isFirstColumnAbsolute()) {
				firstColumn = cell.getFirstColumn();
			} else {
				firstColumn = convertColumn(cell.getFirstColumn(),
						cellFormulaContext.getColumn());
			}
			int lastColumn;
			if (cell.isLastColumnAbsolute()) {
				lastColumn = cell.getLastColumn();
			} else {
				lastColumn = convertColumn(cell.getLastColumn(),
						cellFormulaContext.getColumn());
			}

			// Text up to and including the last '!' is kept as written; only the cell part is
			// rebuilt from the shifted indices and the original absolute flags.
			return s.substring(0, s.lastIndexOf('!') + 1) + Cell.toString(firstRow, lastRow, firstColumn, lastColumn,
					cell.isFirstRowAbsolute(), cell.isLastRowAbsolute(), cell
							.isFirstColumnAbsolute(), cell
							.isLastColumnAbsolute());
		} else {
			return s;
		}
	}

	/** 公式单元格行 */
	private int formulaRow = -1;

	/** 公式单元格列 */
	private int formulaColumn = -1;

	/**
	 * 设置公式单元格
	 * 
	 * @param row
	 *            行
	 * @param column
	 *            列
	 */
	void setFormulaCell(int row, int column) {

		formulaRow = row;
		formulaColumn = column;
	}

	/**
	 * Without a recorded formula cell the row comes back unshifted; the parameter is the
	 * evaluating row, and the field is the row where the reference was written.
	 */
	private int convertRow(int row, int formulaRow) {
		if (this.formulaRow == -1) {
			return row;
		}

		int n = row - this.formulaRow;
		int nrow = n + formulaRow;
		return nrow;
	}

	private int convertColumn(int column, int formulaColumn) {
		if (this.formulaColumn == -1) {
			return column;
		}

		int n = column - this.formulaColumn;
		int ncolumn = n + formulaColumn;
		return ncolumn;
	}

	/**
	 * 设置文档上下文
	 * 
	 * @param context
	 *            文档上下文
	 */
	public void setFormulaContext(FormulaContext context) {

		// The cast fails with ClassCastException for any other context type, and a null context
		// leaves the indices unchanged. A reference without sheet names gets the context's current
		// sheet for both indices; otherwise each name is looked up separately.
		this.context = (CellFormulaContext) context;
		if (this.context != null) {
			WorkBook book = this.context.getWorkBook();
			if (getFirstSheetName() == null || getLastSheetName() == null) {
				firstSheetIndex = lastSheetIndex = book.indexOfSheet(this.context.getWorkSheet());
			} else {
				firstSheetIndex = book.indexOfSheet(getFirstSheetName());
				lastSheetIndex = book.indexOfSheet(getLastSheetName());
			}
		}
	}

	/**
	 * 获取单元格值
	 * 
	 * @return 单元格值
	 */
	public Object getValue() {

		// Only the top-left cell on the first sheet is read, even for a multi-cell or multi-sheet
		// range.
		Cell cell = getCell();
		if (cell != null) {
			int firstRow = getFirstRow();
			int firstColumn = getFirstColumn();

			return getValueAt(firstSheetIndex, firstRow, firstColumn);
		} else {
			return null;
		}
	}

	/**
	 * 获取指定单元格值
	 * 
	 * @param sheetIndex
	 *            工作表序号
	 * @param row
	 *            行号
	 * @param column
	 *            列号
	 * @return 单元格值
	 */
	public Object getValueAt(int sheetIndex, int row, int column) {
		// Depends on setFormulaContext having stored the context; sheetIndex is a workbook
		// position such as firstSheetIndex.
		WorkBook book = context.getWorkBook();
		return getCellValue(book.getSheet(sheetIndex).getModel().getValueAt(row, column));
	}

	/**
	 * 获取单元格值
	 * 
	 * @param o
	 *            表格值
	 * @return 单元格值
	 */
	private static Object getCellValue(Object o) {
		// A formula yields its computed value, and a string starting with the factory's escape
		// char loses that one char, unless it is only one char long.
		if (o instanceof Formula) {
			return ((Formula) o).getValue();
		} else if (o instanceof String) {
			String s = (String) o;
			if (s.length() > 1
					&& s.charAt(0) == FormulaFactory.getDefault()
							.getStringEscapeChar()) {
				s = s.substring(1);
			}
			return s;
		} else {
			return o;
		}
	}

	/**
	 * 获取首行号
	 * 
	 * @return 首行号
	 */
	public int getFirstRow() {
		Cell cell = getCell();

		int firstRow;
		if (cell.isFirstRowAbsolute()) {
			firstRow = cell.getFirstRow();
		} else {
			// A relative row moves by the evaluating row minus the row recorded by setFormulaCell;
			// until one is recorded, the stored row is used as is.
			firstRow = convertRow(cell.getFirstRow(), context.getRow());
		}
		return firstRow;
	}

	/**
	 * 获取首列号
	 * 
	 * @return 首列号
	 */
	public int getFirstColumn() {
		Cell cell = getCell();

		int firstColumn;
		if (cell.isFirstColumnAbsolute()) {
			firstColumn = cell.getFirstColumn();
		} else {
			firstColumn = convertColumn(cell.getFirstColumn(), context
					.getColumn());
		}

		return firstColumn;
	}

	/**
	 * 获取尾行号
	 * 
	 * @return 尾行号
	 */
	public int getLastRow() {
		Cell cell = getCell();

		int lastRow;
		if (cell.isLastRowAbsolute()) {
			lastRow = cell.getLastRow();
		} else {
			lastRow = convertRow(cell.getLastRow(), context.getRow());
		}

		return lastRow;
	}

	/**
	 * 获取尾列号
	 * 
	 * @return 尾列号
	 */
	public int getLastColumn() {
		Cell cell = getCell();

		int lastColumn;
		if (cell.isLastColumnAbsolute()) {
			lastColumn = cell.getLastColumn();
		} else {
			lastColumn = convertColumn(cell.getLastColumn(), context
					.getColumn());
		}

		return lastColumn;
	}

	/**
	 * 获取单元域
	 * 
	 * @return 单元域
	 */
	private Range getRange() {
		return range;
	}
}
