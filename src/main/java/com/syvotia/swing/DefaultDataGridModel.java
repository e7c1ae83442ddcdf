/*
 * Keeps a table of cells as a list of row lists. Each entry is null, a plain value, or a
 * CellObject holding a value, class, editable flag and attributes, and a parallel columns list
 * holds optional ColumnObject headers. Mutators compare old and new state, change the lists, fire
 * the matching table or cell event and report an undoable edit. Area edits are built from
 * row-major List[] snapshots taken by the getListForCell helpers and written back by the fill and
 * clear helpers. Row and column changes also shift merged spans and tracked formula cells, and the
 * inner edit classes replay stored state on undo and redo.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellEditTracking;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * 表格数据默认实现
 */
public class DefaultDataGridModel extends AbstractDataGridModel implements
		Serializable {

	private static final long serialVersionUID = -1828822320229403862L;

	/**
	 * 空的Cell数组，用于toArray
	 */
	final private static Cell CELL_EMPTY[] = new Cell[0];
	private static final Logger log = Logger
			.getLogger(DefaultDataGridModel.class.getName());

	/**
	 * 行列相关
	 */
	private List rows;
	/**
	 * columns holds one entry per column: null until a name or class is set, then a ColumnObject.
	 * rows, above, holds one List per row, each as long as columns, whose entries are null, a
	 * plain value or a CellObject.
	 */
	private List columns;
	/**
	 * Cached width, kept equal to columns.size() by setColumnSize. It is transient, so readObject
	 * must recompute it; row lists are expected to have exactly this length.
	 */
	transient private int columnCount;
	/**
	 * Shared list of columnCount nulls used as a template for blank rows. setColumnSize changes
	 * its size in place, so blank rows built later follow the current width.
	 */
	transient private CopiesList emptyRow;
	/**
	 * 类级锁，保护共享的比较器
	 */
	private static final Object CLASS_LOCK = new Object();
	/**
	 * 排序
	 */
	private static Comparator order;
	/**
	 * Comparators shared by every instance and created lazily under CLASS_LOCK. reverseOrder wraps
	 * order, so order() must run before reverseOrder(); sort does this by evaluating order() first
	 * in the ListOrder argument list.
	 */
	private static Comparator reverseOrder;

	/**
	 * Creates a default table model
	 */
	public DefaultDataGridModel() {
		// Starts with no rows and no columns; callers grow it with addRow and addColumn, or with
		// setRowCount and setColumnCount.
		this(0, 0);
	}

	/**
	 * Constructs a default table model
	 * 
	 * @param rowCount
	 *            number of rows, must >= 0
	 * @param columnCount
	 *            number of columns, must >= 0
	 * @throws IllegalArgumentException
	 *             if rowCount or columnCount < 0
	 */
	public DefaultDataGridModel(int rowCount, int columnCount) {
		// Zero is allowed for either size, so (0, 3) gives three column slots and no rows, while a
		// negative size fails before any list is built.
		if (rowCount < 0 || columnCount < 0)
			throw new IllegalArgumentException(
					"rowCount or columnCount must >= 0");
		//initialization row and column
		createRowData(rowCount, columnCount);
	}

	/**
	 * 初始化行和列
	 * @param rowCount 行数
	 * @param columnCount 列数
	 */
	private void createRowData(int rowCount, int columnCount) {
		//cache list, row or column
		CopiesList emptyRow = new CopiesList(columnCount);
		// extend to all row data
		List rows = new ArrayList(rowCount);
		// Each row gets its own ArrayList copied from the shared null template, so a later set on
		// one row never reaches another row.
		for (int i = 0; i < rowCount; i++) {
			rows.add(new ArrayList(emptyRow));
		}
		//initialization column data
		List columns = new ArrayList(emptyRow);

		// columns also starts as columnCount nulls, so no column has a name or class yet.
		this.rows = rows;
		this.columns = columns;
		this.emptyRow = emptyRow;
		//set column count
		this.columnCount = columnCount;
	}

	/**
	 * 添加一行，默认添加到表格的最后一行
	 * @param l 行数据
	 */
	public void addRow(List l) {
		// The current row count is the insertion index, so with 5 rows the new row lands at index
		// 5.
		addRow(getRowCount(), l);
	}

	/**
	 *  添加一行数据到改变的行索引指定位置 
	 * @param rowIndex 添加行数据的索引
	 * @param l 行数据
	 */
	public void addRow(int rowIndex, List l) {
		List a[] = new List[1];
		a[0] = l;

		// The single row goes in as the range rowIndex..rowIndex, which takes the DataEdit branch
		// of the range overload.
		addRow(rowIndex, rowIndex, a);
	}

	/**
	 * 添加多行，把加载的多行数据添加到firstRow和lastRow的索引之间
	 * @param firstRow 开始行的索引
	 * @param lastRow 结束行的索引
	 * @param l 行数据
	 */
	public void addRow(int firstRow, int lastRow, List l[]) {
		//Verify the row limits, if the first line is larger than the 
		//end line throw an exception
		if (firstRow > lastRow)
			//IllegalArgumentException
			throw new IllegalArgumentException(
					"firstRow must less than or equals lastRow");
		//check the length of row data, must be at least lastRow - firstRow + 1
		if (l != null && l.length < lastRow - firstRow + 1)
			throw new IllegalArgumentException("no enough list data");
		//spanEdit initialization
		LargeSpanEdit spanEdit = changeSpanForAddRow(firstRow, lastRow);

		//dataEdit initialization
		UndoableEdit edit = null;
		//is only a line data
		if (firstRow == lastRow) {
			//get the row data
			List a = (l == null) ? listForRow((List) null) : listForRow(l[0]);
			//add data to rows
			rows.add(firstRow, a);
			//create DataEdit
			edit = new DataEdit(20, a, firstRow, getColumnCount(), spanEdit);
		} else {
			//get the rows data
			List a = listForRow(l, lastRow - firstRow + 1);
			//add data to rows
			rows.addAll(firstRow, a);
			//create DataEdit
			edit = new LargeDataEdit(20, a, firstRow, lastRow,
					getColumnCount(), spanEdit);
		}
		//Composite collation
		CompoundEdit allEdit = new CompoundEdit();
		
		//adjustRowIndex
		adjustRowIndex(firstRow, lastRow, true);
		// A null l gives all-blank rows, as setRowCount passes; entries in l beyond the range are
		// ignored. Spans and tracked formula cells are shifted and rows inserted before formula
		// cells are scanned, so the scan sees the new rows.
		FormulaCellEdit formulaCellEdit = null;
		Cell c = null;
		// With zero columns there is no area to scan, so no formula edit is made and c stays null,
		// which later selects the plain publish path.
		if (getColumnCount() > 0) {
			// The area covers every column of the inserted rows; for example, inserting rows 2..3
			// into a 4-column model gives Cell(2, 3, 0, 3).
			c = new Cell(firstRow, lastRow, 0, getColumnCount() - 1);
			//changeFormulaCells,Adjust the data, so that the data and the 
			//formula to match
			formulaCellEdit = changeFormulaCells(c, true, false);
		}
		// A CompoundEdit undoes its children in reverse order. The formula edit is therefore
		// undone while the new rows still exist, and redone after they are back.
		allEdit.addEdit(edit);
		// The formula edit is added only when changeFormulaCells returned one, so the compound
		// holds the data edit alone when no formula changed.
		if (formulaCellEdit != null)
			allEdit.addEdit(formulaCellEdit);
		//update cell
		fireTableRowsInserted(firstRow, lastRow, allEdit);

		// end() closes the compound before it is published. CompoundEdit refuses undo while it is
		// in progress, so listeners that receive it can undo it at once.
		allEdit.end();
		// When an area exists, the edit is published and doCellChanged runs inside one
		// startUndoableEdit/endUndoableEdit bracket. The finally block closes the bracket even if
		// a listener or doCellChanged throws.
		if (c != null) {
			// This overload receives null and the inserted area as its two Cell arguments, where
			// addColumn uses the no-argument form.
			startUndoableEdit(null,
							c);
			try {
				fireUndoableEditHappened(allEdit);
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
		} else {
			//update listener , response the edit
			fireUndoableEditHappened(allEdit);
		}
	}

	/**
	 * 删除指定索引的一行
	 * @param rowIndex
	 */
	public void removeRow(int rowIndex) {
		// One row is removed as the range rowIndex..rowIndex.
		removeRow(rowIndex, rowIndex);
	}

	/**
	 * 删除指定索引范围的行
	 * @param firstRow 开始索引
	 * @param lastRow 结束索引
	 */
	public void removeRow(int firstRow, int lastRow) {
		//Verify the index to delete, if the start index 
		//is larger than the end index
		if (firstRow > lastRow)
			throw new IllegalArgumentException(
					"firstRow must less than or equals lastRow");
		FormulaCellEdit formulaCellEdit = null;
		// The formula edit is computed while the rows to be deleted still exist; addRow instead
		// computes it after insertion, once the new rows are present.
		if (getColumnCount() > 0) {
			Cell c = new Cell(firstRow, lastRow, 0, getColumnCount() - 1);
			formulaCellEdit = changeFormulaCells(c, false, true);
		}
		//spanEdit init
		LargeSpanEdit spanEdit = changeSpanForRemoveRow(firstRow, lastRow);

		UndoableEdit edit = null;
		// A single removed row keeps its own list for undo, while a range is copied out of the
		// subList view before that view is cleared.
		if (firstRow == lastRow) {
			List l = (List) rows.remove(firstRow);

			edit = new DataEdit(21, l, firstRow, getColumnCount(), spanEdit);
		} else {
			List a = rows.subList(firstRow, lastRow + 1);
			// The copy detaches the removed rows from rows; without it, the clear below would also
			// empty the list handed to LargeDataEdit.
			a = new ArrayList(a);
			// Clearing the subList view removes the whole range from rows in one shift.
			rows.subList(firstRow, lastRow + 1).clear();

			edit = new LargeDataEdit(21, a, firstRow, lastRow,
					getColumnCount(), spanEdit);
		}
		//compound edit
		CompoundEdit allEdit = new CompoundEdit();
		// Here the formula edit goes first. CompoundEdit undoes in reverse, so undo brings the
		// rows back before it restores formula state, and redo applies the formula edit while the
		// rows still exist.
		if (formulaCellEdit != null)
			allEdit.addEdit(formulaCellEdit);
		allEdit.addEdit(edit);
		//adjustRowIndex
		adjustRowIndex(firstRow, lastRow, false);
		//fireTableRowsDelete
		fireTableRowsDeleted(firstRow, lastRow, allEdit);

		// Unlike addRow, no doCellChanged runs after a removal, since the removed area is gone.
		allEdit.end();
		fireUndoableEditHappened(allEdit);
	}

	/**
	 * 添加列到表格模型的最后面
	 */
	public void addColumn(List l) {
		// The current column count is the insertion index, so a 3-column model gets the new column
		// at index 3.
		addColumn(getColumnCount(), l);
	}

	/**
	 * 指定索引添加列
	 * @param columnIndex 列索引
	 * @param l 列数据
	 */
	public void addColumn(int columnIndex, List l) {
		List a[] = new List[1];
		a[0] = l;

		// The single column goes in as the range columnIndex..columnIndex, which takes the
		// DataEdit branch below.
		addColumn(columnIndex, columnIndex, a);
	}

	/**
	 * 指定索引范围添加列
	 * @param firstColumn 开始列索引
	 * @param lastColumn 结束列索引
	 * @param l 列数据
	 */
	public void addColumn(int firstColumn, int lastColumn, List l[]) {
		// These are the same checks as addRow. firstColumn must not exceed lastColumn, and a
		// non-null array needs at least lastColumn - firstColumn + 1 lists; for example, columns
		// 1..3 need three.
		if (firstColumn > lastColumn)
			throw new IllegalArgumentException(
					"firstColumn must less than or equals lastColumn");
		if (l != null && l.length < lastColumn - firstColumn + 1)
			throw new IllegalArgumentException("No enough list data");

		// Spans are shifted before the data changes; the result is null when no span moves or
		// grows.
		LargeSpanEdit spanEdit = changeSpanForAddColumn(firstColumn,
				lastColumn);

		UndoableEdit edit = null;
		// One column is fitted to getRowCount() entries, padded with nulls or truncated, and entry
		// i is inserted into row i at firstColumn.
		if (firstColumn == lastColumn) {
			List a = (l == null) ? listForColumn((List) null)
					: listForColumn(l[0]);
			int n = getRowCount();
			for (int i = 0; i < n; i++) {
				List r = (List) rows.get(i);
				r.add(firstColumn, a.get(i));
			}
			// A null header keeps columns in step with the row widths; the column has no
			// ColumnObject until it is named or typed.
			columns.add(firstColumn, null);

			// The DataEdit keeps the inserted column entries and a null header, so redo can put
			// back the same entries.
			edit = new DataEdit(22, a, null, firstColumn, getRowCount(),
					spanEdit);
		} else {
			// For a range, a holds one fitted list per new column, and every row receives its
			// entries at consecutive indexes.
			int length = lastColumn - firstColumn + 1;
			List a = listForColumn(l, length);
			int n = getRowCount();
			for (int i = 0; i < n; i++) {
				List row = (List) rows.get(i);
				// k advances with j, so row i gets a[0].get(i) at firstColumn, a[1].get(i) at
				// firstColumn + 1, and so on; for columns 2..3 that means inserts at 2, then 3.
				for (int j = 0, k = firstColumn; j < length; j++, k++) {
					List ac = (List) a.get(j);
					row.add(k, ac.get(i));
				}
			}
			// A CopiesList of nulls supplies the blank headers, and the same instance is stored in
			// LargeDataEdit for reinsertion on redo.
			List emptyList = new CopiesList(lastColumn - firstColumn + 1);
			columns.addAll(firstColumn, emptyList);

			edit = new LargeDataEdit(22, a, emptyList, firstColumn,
					lastColumn, getRowCount(), spanEdit);
		}
		// Right after the rows grow, columnCount and the emptyRow template are brought to the new
		// width, so getColumnCount and later blank rows match the data.
		setColumnSize();
		adjustColumnIndex(firstColumn, lastColumn, true);
		// formulaCellEdit
		CompoundEdit allEdit = new CompoundEdit();
		FormulaCellEdit formulaCellEdit = null;
		Cell c = null;
		// With no rows there is nothing to scan; c stays null and the edit is published directly.
		if (getRowCount() > 0) {
			c = new Cell(0, getRowCount() - 1, firstColumn, lastColumn);
			formulaCellEdit = changeFormulaCells(c, true, false);
		}
		// As in addRow, the data edit precedes the formula edit, so CompoundEdit undoes the
		// formula edit while the new columns still exist.
		allEdit.addEdit(edit);
		if (formulaCellEdit != null)
			allEdit.addEdit(formulaCellEdit);

		fireTableColumnsInserted(firstColumn, lastColumn, allEdit);
		// end() runs after the insertion event and before the compound is published.
		allEdit.end();

		if (c != null) {
			// Publishing and doCellChanged share one bracket, which the finally block always
			// closes.
			startUndoableEdit();
			try {
				fireUndoableEditHappened(allEdit);
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
		} else
			fireUndoableEditHappened(allEdit);
	}

	/**
	 *  删除指定索引的列
	 * @param columnIndex 索引值
	 */
	public void removeColumn(int columnIndex) {
		removeColumn(columnIndex, columnIndex);
	}

	/**
	 * 删除指定索引范围的列
	 * @param firstColumn 开始索引
	 * @param lastColumn 结束索引
	 */
	public void removeColumn(int firstColumn, int lastColumn) {
		if (firstColumn > lastColumn)
			throw new IllegalArgumentException(
					"firstColumn must less than or equals lastColumn");

		// As in removeRow, the formula edit is computed while the doomed columns still exist, and
		// it covers every row of them.
		FormulaCellEdit formulaCellEdit = null;
		if (getRowCount() > 0) {
			Cell c = new Cell(0, getRowCount() - 1, firstColumn, lastColumn);
			formulaCellEdit = changeFormulaCells(c, false, true);
		}

		// Spans wholly inside the removed columns are dropped; other affected spans are shrunk or
		// shifted.
		LargeSpanEdit spanEdit = changeSpanForRemoveColumn(firstColumn,
				lastColumn);

		UndoableEdit edit = null;
		// length counts the removed columns; for example, removing columns 2..4 gives 3.
		int length = lastColumn - firstColumn + 1;
		// For one column, entry firstColumn of each row is pulled into l, and the header object is
		// kept so undo can restore its name or class.
		if (length == 1) {
			List l = new ArrayList(getRowCount());
			int n = getRowCount();
			for (int i = 0; i < n; i++) {
				List r = (List) rows.get(i);
				l.add(r.remove(firstColumn));
			}
			Object columnObject = columns.remove(firstColumn);

			edit = new DataEdit(23, l, columnObject, firstColumn,
					getRowCount(), spanEdit);
		} else {
			List a = new ArrayList(length);
			// Removing at firstColumn again and again works because each removal shifts the next
			// doomed entry into that index. After length passes, a holds one list per removed
			// column in their original order.
			for (int j = 0; j < length; j++) {
				List l = new ArrayList(getRowCount());
				int n = getRowCount();
				for (int i = 0; i < n; i++) {
					List r = (List) rows.get(i);
					l.add(r.remove(firstColumn));
				}
				a.add(l);
			}
			List columnObjectList = columns.subList(firstColumn,
					lastColumn + 1);
			// The header range is copied before the view is cleared, so LargeDataEdit keeps the
			// removed ColumnObjects.
			columnObjectList = new ArrayList(columnObjectList);
			columns.subList(firstColumn, lastColumn + 1).clear();

			edit = new LargeDataEdit(23, a, columnObjectList, firstColumn,
					lastColumn, getRowCount(), spanEdit);
		}
		// Width is recomputed only after every row has shrunk.
		setColumnSize();

		CompoundEdit allEdit = new CompoundEdit();
		// Formula edit first, data edit second, as in removeRow, so undo restores the columns
		// before it restores formula state.
		if (formulaCellEdit != null)
			allEdit.addEdit(formulaCellEdit);
		allEdit.addEdit(edit);

		adjustColumnIndex(firstColumn, lastColumn, false);

		fireTableColumnsDeleted(firstColumn, lastColumn, allEdit);
		allEdit.end();

		fireUndoableEditHappened(allEdit);
	}

	/**
	 *  return rows count
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Sets row number
	 * 
	 * @param rowCount
	 *            number of rows, must >= 0
	 * @throws IllegalArgumentException
	 *             if rowCount < 0
	 */
	public void setRowCount(int rowCount) {
		if (rowCount < 0)
			throw new IllegalArgumentException("rowCount must be >= 0");

		// Growing appends blank rows oldRowCount..rowCount-1 through a null array, and shrinking
		// removes the tail; 5 to 3 removes rows 3..4, and an equal count changes nothing.
		int oldRowCount = getRowCount();
		if (rowCount > oldRowCount)
			addRow(oldRowCount, rowCount - 1, (List[]) null);
		else if (rowCount < oldRowCount)
			removeRow(rowCount, oldRowCount - 1);
	}

	/**
	 * Returns column number
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Sets column number
	 * 
	 * @param columnCount
	 *            number of columns, must >= 0
	 * @throws IllegalArgumentException
	 *             if columnCount < 0
	 */
	public void setColumnCount(int columnCount) {
		if (columnCount < 0)
			throw new IllegalArgumentException("columnCount must be >= 0");

		int oldColumnCount = getColumnCount();
		// 2 to 4 adds blank columns 2..3, and 4 to 2 removes columns 2..3; either way each row and
		// the header list change together.
		if (columnCount > oldColumnCount)
			addColumn(oldColumnCount, columnCount - 1, (List[]) null);
		else if (columnCount < oldColumnCount)
			removeColumn(columnCount, oldColumnCount - 1);
	}

	/**
	 * 返回对列名
	 */
	public String getColumnName(int columnIndex) {
		// A null header, or a ColumnObject with no name, falls back to the superclass default
		// name.
		Object o = getColumnObject(columnIndex);
		String name = null;
		if (o instanceof ColumnObject)
			name = ((ColumnObject) o).name;

		if (name != null)
			return name;

		return super.getColumnName(columnIndex);
	}

	/**
	 * Sets a column's name
	 */
	public void setColumnName(String name, int columnIndex) {
		Object o = getColumnObject(columnIndex);
		String oldValue = null;
		String newValue = name;
		// An existing ColumnObject is updated in place, and the same name again returns before any
		// event or edit is made.
		if (o instanceof ColumnObject) {
			oldValue = ((ColumnObject) o).name;
			if (eq(oldValue, newValue))
				return;

			((ColumnObject) o).name = newValue;
		} else {
			// oldValue is null here, so only a non-null name creates a new ColumnObject; null on a
			// header-less column is no change.
			if (eq(oldValue, newValue))
				return;

			ColumnObject co = new ColumnObject();
			co.name = newValue;

			setColumnObject(co, columnIndex);
		}

		fireTableColumnHeaderUpdated(columnIndex);
		// Type 5 makes ColumnEdit put the name back and fire a header update on undo and redo.
		fireUndoableEditHappened(new ColumnEdit(5, oldValue, newValue,
				columnIndex));
	}

	/**
	 * 获取列数据类型
	 */
	public Class getColumnClass(int columnIndex) {
		// A class set on the column wins; otherwise the superclass decides.
		Object o = getColumnObject(columnIndex);
		Class c = null;
		if (o instanceof ColumnObject)
			c = ((ColumnObject) o).c;

		if (c != null)
			return c;

		return super.getColumnClass(columnIndex);
	}

	/**
	 * Tells whether a class was set explicitly, where getColumnClass falls back to the superclass
	 * when none is set.
	 */
	public boolean isColumnClassSet(int columnIndex) {
		Object o = getColumnObject(columnIndex);
		Class c = null;
		if (o instanceof ColumnObject)
			c = ((ColumnObject) o).c;

		return c != null;
	}

	/**
	 * Sets a column's data type
	 */
	public void setColumnClass(Class c, int columnIndex) {
		Object o = getColumnObject(columnIndex);
		Class oldValue = null;
		Class newValue = c;
		// The class is kept in the same ColumnObject as the name, so setting one leaves the other
		// as it was.
		if (o instanceof ColumnObject) {
			oldValue = ((ColumnObject) o).c;
			if (eq(oldValue, newValue))
				return;

			((ColumnObject) o).c = newValue;
		} else {
			if (eq(oldValue, newValue))
				return;

			ColumnObject co = new ColumnObject();
			co.c = newValue;

			setColumnObject(co, columnIndex);
		}

		// A class change fires a full column update rather than a header update, and type 6 makes
		// ColumnEdit do the same on undo.
		fireTableColumnUpdated(columnIndex);
		fireUndoableEditHappened(new ColumnEdit(6, oldValue, newValue,
				columnIndex));
	}

	/**
	 * formulaCells is returned as a Cell array typed by the shared zero-length array.
	 */
	public Cell[] getFormulaCells() {
		return (Cell[]) formulaCells.toArray(CELL_EMPTY);
	}

	public boolean sort(Cell c, boolean ascending) {
		checkCell(c);

		// A single cell has nothing to reorder, so it reports no change.
		if (c.isSingleCell())
			return false;
		//判断是否是横向排序
		boolean singleRow = c.isSingleRow();
		// A one-row area sorts its columns by the values in that row, using byColumn true and key
		// 0. A taller area sorts its rows by the area's first column.
		if (singleRow){
			//横向排序
			return sort(c, ascending, 0, true);
		}else {
			//纵向排序
			return sort(c, ascending, 0, false);
		}	
	}

	public boolean sort(Cell c, boolean ascending, int index, boolean byColumn) {
		return sort(c, ascending, index, byColumn, false);
	}

	public boolean sort(Cell c, boolean ascending, int index, boolean byColumn,
			boolean ignoreBlank) {
		// One direction and one key are wrapped into arrays for the multi-key sort.
		boolean orders[] = new boolean[1];
		orders[0] = ascending;
		int keys[] = new int[1];
		keys[0] = index;

		return sort(c, orders, keys, byColumn, ignoreBlank);
	}

	public boolean sort(Cell c, boolean orders[], int keys[], boolean byColumn) {
		return sort(c, orders, keys, byColumn, false);
	}

	public boolean sort(Cell c, boolean orders[], int keys[], boolean byColumn,
			boolean ignoreBlank) {
		checkCell(c);
		//单个单元格，排序没有必要
		if (c.isSingleCell())
			return false;

		// With keys null, ListOrder compares only blankness, so the order can change only when
		// ignoreBlank moves blank lines down.
		if (orders != null && keys != null && orders.length != keys.length)
			throw new IllegalArgumentException(
					"orders length and keys length cannot match");

		//校验键值范围
		if (keys != null) {
			// Keys index into each line being sorted. By column each line is a column of height
			// entries, so keys lie in 0..height-1; by row they lie in 0..width-1. A 3-wide area
			// sorted by rows accepts keys 0..2.
			if (byColumn) {
				for (int i = 0; i < keys.length; i++)
					if (keys[i] < 0 || keys[i] > c.getHeight() - 1)
						throw new IndexOutOfBoundsException("keys must in cell");
			} else {
				for (int i = 0; i < keys.length; i++)
					if (keys[i] < 0 || keys[i] > c.getWidth() - 1)
						throw new IndexOutOfBoundsException("keys must in cell");
			}
		}
		// Snapshot of whole cell objects, each copied by getCellObjectCopy, with one list per
		// column when byColumn and one per row otherwise.
		List[] oldValue = getListForCellO(c, byColumn);
		// newValue gets sorted while oldValue stays as the undo state. copy duplicates only the
		// outer lists, so both arrays share the cell objects.
		List[] newValue = copy(oldValue);

		ListOrder lo = new ListOrder(this.order(), this.reverseOrder(),
				orders, keys, ignoreBlank);
		// Arrays.sort on objects is stable, so lines with equal keys keep their relative order.
		Arrays.sort(newValue, lo);

		//判断 排序后的内容 是否更改
		if (Arrays.equals(oldValue, newValue))
			return false;

		// Arrays.equals compares the lists element by element, so an unchanged order returns false
		// above with no event. The sorted lines are written back in the orientation they were
		// read.
		fillO(c, newValue, byColumn);

		fireCellChanged(c);
		// Type 7 replays whole cell objects, and byColumn is stored so undo and redo write columns
		// or rows the same way they were read.
		fireUndoableEditHappened(new FillEdit(7, c, oldValue, newValue,
				byColumn));
		return true;
	}

	/**
	 * Compares two lines, rows or columns as lists, key by key. The first key with a nonzero
	 * result decides, and orders[i] picks the ascending or reversed comparator for key i. Keys {2,
	 * 0} with orders {false, true} sort by index 2 descending and break ties by index 0 ascending.
	 */
	static class ListOrder implements Comparator {
		private boolean orders[];
		private int keys[];
		private Comparator order;
		private Comparator reverseOrder;
		private boolean ignoreBlank;

		public ListOrder(Comparator order, Comparator reverseOrder,
				boolean orders[], int keys[], boolean ignoreBlank) {
			this.order = order;
			this.reverseOrder = reverseOrder;
			this.orders = orders;
			this.keys = keys;
			this.ignoreBlank = ignoreBlank;
		}

		/**
		 * A line is blank only when every entry is null, and an empty list is blank too. A
		 * CellObject with a null value is itself not null, so its line is not blank.
		 */
		private boolean isBlank(List l) {
			int n = l.size();
			for (int i = 0; i < n; i++)
				if (l.get(i) != null)
					return false;
			return true;
		}

		public int compare(Object o1, Object o2) {
			List l1 = (List) o1;
			List l2 = (List) o2;

			// Blank lines sort after every non-blank line in either direction, and two blank lines
			// compare equal.
			if (ignoreBlank) {
				boolean blank1 = isBlank(l1);
				boolean blank2 = isBlank(l2);

				if (blank1 && blank2)
					return 0;
				else if (blank1)
					return 1;
				else if (blank2)
					return -1;
			}

			// Stays 0 when keys is null or empty, so such lines compare equal.
			int normalResult = 0;
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					int index = keys[i];
					boolean order = orders[i];
					Object a = l1.get(index);
					Object b = l2.get(index);
					if (order)
						normalResult = this.order.compare(a, b);
					else
						normalResult = reverseOrder.compare(a, b);

					if (normalResult != 0)
						return normalResult;
				}
			}

			return normalResult;
		}
	}

	public boolean move(Cell from, Cell to) {
		checkCell(from);
		checkCell(to);

		// The two areas must match in width and height, though they may overlap.
		if (from.getWidth() != to.getWidth()
				|| from.getHeight() != to.getHeight())
			throw new IllegalArgumentException(
					"from cell and to cell have not same size");

		List[] fromList = getListForCellO(from);
		List[] toList = getListForCellO(to);
		// The move is skipped only when the source is all null and the target equals it, that is,
		// both areas are already empty.
		if (isNull(fromList) && Arrays.equals(fromList, toList))
			return false;

		// fromList is a copied snapshot taken before clearing, so overlapping areas still move:
		// the source is emptied first, then the target is written.
		clearO(from);
		fillO(to, fromList);

		fireCellChanged(from);
		fireCellChanged(to);
		// MoveEdit keeps both snapshots, so undo can restore the source and the overwritten
		// target.
		fireUndoableEditHappened(new MoveEdit(from, fromList, to, toList));
		return true;
	}

	public boolean fillCellAttributes(Cell c, List[] l) {
		checkCell(c);
		checkListArray(l);

		// For one cell only l[0].get(0) counts, and anything that is not an AttributeSet becomes
		// null; the per-cell setter fires and records its own edit.
		if (c.isSingleCell()) {
			Object o = (l[0] != null) ? l[0].get(0) : null;
			AttributeSet oldValue = getCellAttributes(c.getFirstRow(), c
					.getFirstColumn());
			AttributeSet newValue = (o instanceof AttributeSet) ? (AttributeSet) o
					: null;
			if (eq(oldValue, newValue))
				return false;
			setCellAttributes(newValue, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			// The current attributes are compared with l as given, before padding, so unpadded
			// input that would fill the same values still goes on to the fill.
			List[] oldValue = getListForCellA(c);
			if (Arrays.equals(oldValue, l))
				return false;

			// listForCell fits l to the area with null padding. A 3-high, 2-wide area with l =
			// [[x]] becomes [[x,null],[null,null],[null,null]].
			List[] newValue = listForCell(c, l);
			fillA(c, newValue);
			fireCellAttributesChanged(c);
			fireUndoableEditHappened(new FillEdit(0, c, oldValue, newValue));
			return true;
		}
	}

	public boolean fillCellClass(Cell c, List[] l) {
		checkCell(c);
		checkListArray(l);

		if (c.isSingleCell()) {
			Object o = (l[0] != null) ? l[0].get(0) : null;
			Class oldValue = getCellClass(c.getFirstRow(), c.getFirstColumn());
			Class newValue = (o instanceof Class) ? (Class) o : null;
			if (eq(oldValue, newValue))
				return false;
			setCellClass(newValue, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			// getListForCellC reports Object.class for plain cells, so a plain cell never equals a
			// null entry in l.
			List[] oldValue = getListForCellC(c);
			if (Arrays.equals(oldValue, l))
				return false;

			List[] newValue = listForCell(c, l);
			fillC(c, newValue);
			fireCellClassChanged(c);

			// Unlike attribute and editable fills, class fills also run doCellChanged over the
			// area inside the bracket.
			startUndoableEdit();
			try {
				fireUndoableEditHappened(new FillEdit(1, c, oldValue,
						newValue));
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
			return true;
		}
	}

	public boolean fillCellEditable(Cell c, List[] l) {
		checkCell(c);
		checkListArray(l);

		if (c.isSingleCell()) {
			Object o = (l[0] != null) ? l[0].get(0) : null;
			// A missing or non-Boolean entry means editable true, the same default isCellEditable
			// uses, so writing null to a default cell is no change.
			Boolean editable = (o instanceof Boolean) ? (Boolean) o : null;
			boolean oldValue = isCellEditable(c.getFirstRow(), c.getFirstColumn());
			boolean newValue = (editable == null) ? true : editable
					.booleanValue();
			if (oldValue == newValue)
				return false;

			setCellEditable(newValue, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			// getListForCellE reports TRUE for plain cells and the raw flag, possibly null, for
			// CellObjects.
			List[] oldValue = getListForCellE(c);
			if (Arrays.equals(oldValue, l))
				return false;

			List[] newValue = listForCell(c, l);
			fillE(c, newValue);
			fireCellEditableChanged(c);
			fireUndoableEditHappened(new FillEdit(2, c, oldValue, newValue));
			return true;
		}
	}

	public boolean fillValue(Cell c, List[] l) {
		checkCell(c);
		checkListArray(l);

		// The single-cell case goes through setValueAt, which refreshes formulas and opens its own
		// bracket.
		if (c.isSingleCell()) {
			Object o = (l[0] != null) ? l[0].get(0) : null;
			Object oldValue = getValueAt(c.getFirstRow(), c.getFirstColumn());
			Object newValue = o;
			if (eq(oldValue, newValue))
				return false;
			setValueAt(o, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			List[] oldValue = getListForCellV(c);
			if (Arrays.equals(oldValue, l))
				return false;
			List[] newValue = listForCell(c, l);
			fillV(c, newValue);
			fireCellValueChanged(c);

			FillEdit fillEdit = new FillEdit(4, c, oldValue, newValue);
			FormulaCellEdit formulaCellEdit = changeFormulaCells(c, false,
					false);

			// XCompoundEdit undoes its children in insertion order, unlike CompoundEdit, so undo
			// reverts the values first and then the formula edit.
			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(fillEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			startUndoableEdit();
			try {
				fireUndoableEditHappened(edit);

				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
			return true;
		}
	}

	public boolean fill(Cell c, TableModel model) {
		checkCell(c);

		// A source model with no rows or no columns changes nothing.
		if (model.getRowCount() < 1 || model.getColumnCount() < 1)
			return false;

		// c0 is c intersected with a source-sized range anchored at c's top-left corner. With c
		// covering rows 0..9, columns 0..9 and a 3-row, 2-column source, only rows 0..2 and
		// columns 0..1 are written.
		Cell c0 = c.intersection(c.getFirstRow(), c.getFirstRow()
				+ model.getRowCount() - 1, c.getFirstColumn(), c.getFirstColumn()
				+ model.getColumnCount() - 1);

		if (c0.isSingleCell()) {
			Object oldValue = getCellObject(c0.getFirstRow(), c0.getFirstColumn());
			Object newValue = null;

			// Another DefaultDataGridModel supplies copied cell objects, with class, editable flag
			// and attributes; any other TableModel supplies only getValueAt values.
			if (model instanceof DefaultDataGridModel) {
				newValue = ((DefaultDataGridModel) model).getCellObjectCopy(0,
						0);
			} else {
				newValue = model.getValueAt(0, 0);
			}

			// Whole cell objects are replaced, so type 7 CellEdit restores the previous object,
			// wrapper and all.
			setCellObject(newValue, c0.getFirstRow(), c0.getFirstColumn());
			fireCellChanged(c0);

			FormulaCellEdit formulaCellEdit = changeFormulaCells(c0, false,
					false);
			CellEdit cellEdit = new CellEdit(7, oldValue, newValue,
					c0.getFirstRow(), c0.getFirstColumn());

			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(cellEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			startUndoableEdit();
			try {
				fireUndoableEditHappened(edit);
				doCellChanged(c0);
			} finally {
				endUndoableEdit();
			}
			return true;
		} else {
			// cc addresses the source from its own origin with the clipped size.
			Cell cc = new Cell(0, c0.getHeight() - 1, 0, c0.getWidth() - 1);
			List[] oldValue = getListForCellO(c0);
			List[] newValue = null;
			if (model instanceof DefaultDataGridModel) {
				newValue = ((DefaultDataGridModel) model).getListForCellO(cc);
			} else {
				newValue = getValueAt(cc, model);
			}
			fillO(c0, newValue);
			fireCellChanged(c0);

			FormulaCellEdit formulaCellEdit = changeFormulaCells(c0, false,
					false);
			FillEdit fillEdit = new FillEdit(7, c0, oldValue, newValue);

			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(fillEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			startUndoableEdit();
			try {
				fireUndoableEditHappened(edit);
				doCellChanged(c0);
			} finally {
				endUndoableEdit();
			}
			return true;
		}
	}

	/**
	 * Builds a separate model of the area's size, copying each cell with getCellObjectCopy, so
	 * changing its CellObjects leaves this model untouched. Only cell objects are copied; the new
	 * model starts with no headers or spans.
	 */
	public DataGridModel toModel(Cell c) {
		checkCell(c);

		DefaultDataGridModel model = new DefaultDataGridModel(c.getHeight(), c
				.getWidth());
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1, i0 = 0; i <= r2; i++, i0++)
			for (int j = c1, j0 = 0; j <= c2; j++, j0++)
				model.setCellObject(getCellObjectCopy(i, j), i0, j0);
		return model;
	}

	public boolean clear(Cell c) {
		checkCell(c);

		// A single cell is cleared by replacing its whole object with null, which drops the class,
		// editable flag and attributes with the value; a cell that is already null is no change.
		if (c.isSingleCell()) {
			Object o = getCellObject(c.getFirstRow(), c.getFirstColumn());
			if (o == null)
				return false;

			setCellObject(null, c.getFirstRow(), c.getFirstColumn());
			fireCellChanged(c);

			FormulaCellEdit formulaCellEdit = changeFormulaCells(c, false,
					false);
			// This ClearEdit holds the single old object in o and a null list, which selects the
			// single-cell branch of its undo and redo.
			ClearEdit clearEdit = new ClearEdit(7, c, null, o);

			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(clearEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			// Unlike clearValue, no bracket or doCellChanged follows a full clear.
			fireUndoableEditHappened(edit);
			return true;
		} else {
			List[] oldValue = getListForCellO(c);
			// isNull treats a CellObject as non-null even when its value is null, so an area of
			// empty CellObjects is still cleared.
			if (isNull(oldValue))
				return false;

			clearO(c);
			fireCellChanged(c);

			FormulaCellEdit formulaCellEdit = changeFormulaCells(c, false,
					false);
			ClearEdit clearEdit = new ClearEdit(7, c, oldValue);

			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(clearEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			fireUndoableEditHappened(edit);
			return true;
		}
	}

	public boolean clearCellAttributes(Cell c) {
		checkCell(c);

		// A single cell goes through setCellAttributes(null, ...), which fires and records its own
		// edit.
		if (c.isSingleCell()) {
			AttributeSet oldValue = getCellAttributes(c.getFirstRow(), c
					.getFirstColumn());
			if (oldValue == null)
				return false;
			setCellAttributes(null, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			List[] oldValue = getListForCellA(c);
			if (isNull(oldValue))
				return false;
			// Only CellObjects change, since plain cells carry no attributes; the wrapper itself
			// stays in place.
			clearA(c);
			fireCellAttributesChanged(c);
			fireUndoableEditHappened(new ClearEdit(0, c, oldValue));
			return true;
		}
	}

	public boolean clearCellClass(Cell c) {
		checkCell(c);

		if (c.isSingleCell()) {
			Class oldValue = getCellClass(c.getFirstRow(), c.getFirstColumn());
			if (oldValue == null)
				return false;
			setCellClass(null, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			List[] oldValue = getListForCellC(c);
			if (isNull(oldValue))
				return false;
			clearC(c);
			fireCellClassChanged(c);

			startUndoableEdit();
			try {
				fireUndoableEditHappened(new ClearEdit(1, c, oldValue));
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
			return true;
		}
	}

	public boolean clearCellEditable(Cell c) {
		checkCell(c);

		if (c.isSingleCell()) {
			Object o = getCellObject(c.getFirstRow(), c.getFirstColumn());

			Boolean oldValue = null;
			Boolean newValue = null;
			// Only a CellObject can hold an explicit flag; a plain cell, or a null flag, already
			// means the default editable state.
			if (o instanceof CellObject) {
				oldValue = ((CellObject) o).editable;
			}

			if (oldValue == null)
				return false;

			((CellObject) o).editable = null;
			int rowIndex = c.getFirstRow();
			int columnIndex = c.getFirstColumn();

			fireCellEditableChanged(rowIndex, columnIndex);
			// Type 2 is recorded with a null new value, so redo clears the flag again.
			fireUndoableEditHappened(new CellEdit(2, oldValue, newValue,
					rowIndex, columnIndex));

			return true;
		} else {
			List[] oldValue = getListForCellE(c);
			if (isNull(oldValue))
				return false;
			clearE(c);
			fireCellEditableChanged(c);
			fireUndoableEditHappened(new ClearEdit(2, c, oldValue));
			return true;
		}
	}

	public boolean clearValue(Cell c) {
		checkCell(c);

		// A single cell goes through setValueAt(null, ...), which handles formulas and the undo
		// bracket.
		if (c.isSingleCell()) {
			Object oldValue = getValueAt(c.getFirstRow(), c.getFirstColumn());
			if (oldValue == null)
				return false;
			setValueAt(null, c.getFirstRow(), c.getFirstColumn());
			return true;
		} else {
			List[] oldValue = getListForCellV(c);
			if (isNull(oldValue))
				return false;

			// clearV keeps CellObject wrappers and nulls only their value, so class, editable flag
			// and attributes survive, unlike clear.
			clearV(c);
			fireCellValueChanged(c);

			FormulaCellEdit formulaCellEdit = changeFormulaCells(c, false,
					false);
			ClearEdit clearEdit = new ClearEdit(4, c, oldValue);
			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(clearEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			startUndoableEdit();
			try {
				fireUndoableEditHappened(edit);
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
			return true;
		}
	}

	public void setCellAttributes(AttributeSet attributes, Cell c) {
		checkCell(c);

		if (c.isSingleCell()) {
			setCellAttributes(attributes, c.getFirstRow(), c.getFirstColumn());
		} else {
			List[] oldValue = getListForCellA(c);
			AttributeSet newValue = attributes;
			// listEq holds only when every cell already equals the new attributes under equals; in
			// that case nothing fires.
			if (listEq(oldValue, newValue))
				return;
			// fillA gives each cell its own copy, so later changes to one cell's set don't reach
			// the others.
			fillA(c, newValue);
			fireCellAttributesChanged(c);
			// LargeCellEdit keeps the per-cell old lists and the single new value; undo writes
			// back the lists, and redo fills the one value again.
			fireUndoableEditHappened(new LargeCellEdit(0, c, oldValue,
					newValue));
		}
	}

	public void setCellClass(Class cc, Cell c) {
		checkCell(c);

		if (c.isSingleCell()) {
			setCellClass(cc, c.getFirstRow(), c.getFirstColumn());
		} else {
			List[] oldValue = getListForCellC(c);
			Class newValue = cc;
			if (listEq(oldValue, newValue))
				return;
			fillC(c, newValue);
			fireCellClassChanged(c);

			// Class changes run doCellChanged inside the same bracket as the published edit.
			startUndoableEdit();
			try {
				fireUndoableEditHappened(new LargeCellEdit(1, c, oldValue,
						newValue));
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
		}
	}

	public void setCellEditable(boolean editable, Cell c) {
		checkCell(c);

		if (c.isSingleCell()) {
			setCellEditable(editable, c.getFirstRow(), c.getFirstColumn());
		} else {
			List[] oldValue = getListForCellE(c);
			// A Boolean is needed to compare with the stored flags, which may be null.
			Boolean newValue = valueOf(editable);
			if (listEq(oldValue, newValue))
				return;
			fillE(c, editable);
			fireCellEditableChanged(c);
			fireUndoableEditHappened(new LargeCellEdit(2, c, oldValue,
					newValue));
		}
	}

	public void setValueAt(Object aValue, Cell c) {
		checkCell(c);

		if (c.isSingleCell()) {
			setValueAt(aValue, c.getFirstRow(), c.getFirstColumn());
		} else {
			List[] oldValue = getListForCellV(c);
			Object newValue = aValue;
			if (listEq(oldValue, newValue))
				return;

			// fillV keeps CellObject wrappers and overwrites plain cells, and the formula edit is
			// computed after the write.
			fillV(c, newValue);
			fireCellValueChanged(c);

			FormulaCellEdit formulaCellEdit = changeFormulaCells(c, false,
					false);
			LargeCellEdit cellEdit = new LargeCellEdit(4, c, oldValue,
					newValue);

			XCompoundEdit edit = new XCompoundEdit();
			edit.addEdit(cellEdit);
			edit.addEdit(formulaCellEdit);
			edit.end();

			startUndoableEdit();
			try {
				fireUndoableEditHappened(edit);
				doCellChanged(c);
			} finally {
				endUndoableEdit();
			}
		}
	}

	/**
	 * Only CellObjects carry attributes, so plain cells give null.
	 */
	public AttributeSet getCellAttributes(int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		if (o instanceof CellObject) {
			AttributeSet a = ((CellObject) o).attributes;
			// A copy is returned, so callers cannot change the stored set.
			if (a != null)
				a = a.copyAttributes();
			return a;
		} else
			return null;
	}

	public void setCellAttributes(AttributeSet attributes, int rowIndex,
			int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);

		AttributeSet oldValue = null;
		AttributeSet newValue = attributes;

		if (o instanceof CellObject) {
			oldValue = ((CellObject) o).attributes;

			// This resolves to the AttributeSet overload of eq, which compares with isEqual; the
			// stored value is a copy of the caller's set.
			if (eq(oldValue, newValue))
				return;

			if (attributes != null)
				newValue = attributes.copyAttributes();

			((CellObject) o).attributes = newValue;
		} else {
			// On a plain cell oldValue is null, so getting past this check means attributes is
			// non-null and copyAttributes has a set to copy.
			if (eq(oldValue, newValue))
				return;
			newValue = attributes.copyAttributes();

			// The plain value is wrapped in a new CellObject that keeps it as the value.
			CellObject co = new CellObject();
			co.value = o;
			co.attributes = newValue;

			setCellObject(co, rowIndex, columnIndex);
		}

		fireCellAttributesChanged(rowIndex, columnIndex);
		// Type 0 stores the copied set itself, so undo and redo put back these exact instances.
		fireUndoableEditHappened(new CellEdit(0, oldValue, newValue,
				rowIndex, columnIndex));
	}

	/**
	 * Returns the raw class field, without the Object.class default that getListForCellC uses.
	 */
	public Class getCellClass(int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		if (o instanceof CellObject) {
			return ((CellObject) o).c;
		} else
			return null;
	}

	public void setCellClass(Class c, int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		Class oldValue = null;
		Class newValue = c;
		if (o instanceof CellObject) {
			oldValue = ((CellObject) o).c;

			if (eq(oldValue, newValue))
				return;

			((CellObject) o).c = newValue;
		} else {
			if (eq(oldValue, newValue))
				return;

			CellObject co = new CellObject();
			co.value = o;
			co.c = newValue;

			setCellObject(co, rowIndex, columnIndex);
		}

		// Class changes record the edit and run doCellChanged for the cell inside one bracket;
		// attribute and editable changes do not.
		fireCellClassChanged(rowIndex, columnIndex);

		startUndoableEdit();
		try {
			fireUndoableEditHappened(new CellEdit(1, oldValue, newValue,
					rowIndex, columnIndex));

			doCellChanged(rowIndex, columnIndex);
		} finally {
			endUndoableEdit();
		}
	}

	/**
	 * A cell is editable unless a CellObject holds an explicit FALSE; null flags and plain cells
	 * default to true.
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		Boolean b = null;
		if (o instanceof CellObject) {
			b = ((CellObject) o).editable;
		}

		return (b == null) ? true : b.booleanValue();
	}

	/**
	 * Unlike isCellEditable, this returns the raw flag, which is null for plain cells and unset
	 * flags.
	 */
	public Boolean getCellEditable(int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		Boolean b = null;
		if (o instanceof CellObject) {
			b = ((CellObject) o).editable;
		}

		return b;
	}

	public void setCellEditable(boolean editable, int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		Boolean oldValue = null;
		// Setting true on a plain cell still wraps it, because the null oldValue differs from
		// TRUE, so the flag is stored explicitly.
		Boolean newValue = valueOf(editable);
		if (o instanceof CellObject) {
			oldValue = ((CellObject) o).editable;

			if (eq(oldValue, newValue))
				return;

			((CellObject) o).editable = newValue;
		} else {
			if (eq(oldValue, newValue))
				return;

			CellObject co = new CellObject();
			co.value = o;
			co.editable = newValue;

			setCellObject(co, rowIndex, columnIndex);
		}

		fireCellEditableChanged(rowIndex, columnIndex);
		fireUndoableEditHappened(new CellEdit(2, oldValue, newValue,
				rowIndex, columnIndex));
	}

	/**
	 * 根据行列索引获取单元格的值
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// CellObjects are unwrapped; a plain entry is the value itself.
		Object o = getCellObject(rowIndex, columnIndex);
		if (o instanceof CellObject) {
			return ((CellObject) o).value;
		} else
			return o;
	}

	/**
	 * 根据行列索引给单元格set表格内容
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// 根据行列索引 获取当前单元格
		Object o = getCellObject(rowIndex, columnIndex);
		//声明修改前单元格的值
		Object oldValue = o;
		//设置修改的值
		Object newValue = aValue;
		//如果获取的单元格是CellObject
		if (o instanceof CellObject) {
			//获取修改前CellObject的值
			oldValue = ((CellObject) o).value;
			//如果修改前的 CellObject 的值和 要set的值相等
			if (eq(oldValue, newValue))
				//就啥都不干
				return;
			//进行set
			((CellObject) o).value = newValue;
			//如果默认获取的单元格中不是CellObject
		} else {
			//比较修改前的值和要修改的值相同
			if (eq(oldValue, newValue)){
				//啥都不干
				return;
			}
			//进行set 
			setCellObject(newValue, rowIndex, columnIndex);
		}
		//notify cell value listeners
		fireCellValueChanged(rowIndex, columnIndex);

		// After the write, formula tracking is refreshed for this one cell. The value edit goes in
		// before the formula edit, and XCompoundEdit undoes and redoes them in that order.
		Cell c = new Cell(rowIndex, columnIndex);
		FormulaCellEdit formulaCellEdit = changeFormulaCells(c, false, false);
		CellEdit cellEdit = new CellEdit(4, oldValue, newValue,
				rowIndex, columnIndex);

		XCompoundEdit edit = new XCompoundEdit();
		edit.addEdit(cellEdit);
		edit.addEdit(formulaCellEdit);
		edit.end();

		// This overload gets the changed cell as both of its Cell arguments, and the finally block
		// closes the bracket even if doCellChanged throws.
		startUndoableEdit(c, c);
		try {
			fireUndoableEditHappened(edit);
			doCellChanged(rowIndex, columnIndex);
		} finally {
			endUndoableEdit();
		}
	}
	/**
	 * DataGridModel 的比较
	 */
	public boolean equals(Object o) {
		//判断两个对象是否是同一个对象
		if (o == this)
			return true;
		//如果不是DefaultDataGridModel 返回false
		if ((o instanceof DefaultDataGridModel) == false)
			return false;
		//DefaultDataGridModel
		DefaultDataGridModel model = (DefaultDataGridModel) o;
		//如果行或者列存在不相等，返回false
		if (model.getColumnCount() != getColumnCount()
				|| model.getRowCount() != getRowCount())
			return false;
		//如果两个列不一样
		if (eq(model.columns, columns) == false)
			return false;
		//如果两个跨度 spans 不一样
		if (eq(model.spans, spans) == false)
			return false;
		//具体到两个数据模型中 是否 有一样的数据
		if (eq(model.rows, rows) == false)
			return false;

		return true;
	}

	/**
	 * Hashes the same three lists that equals compares, so equal models hash alike; the counts
	 * follow from the list sizes.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + columns.hashCode();
		result = 37 * result + spans.hashCode();
		result = 37 * result + rows.hashCode();

		return result;
	}

	/**
	 * Prints the headers, the spans, then one line per row, so large models give long strings.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getClass().getName());

		sb.append(": rows=" + getRowCount() + " cols=" + getColumnCount());

		sb.append("\nColumn:\n");
		sb.append(columns);

		sb.append("\nSpan:\n");
		sb.append(spans);

		sb.append("\nCell:\n");
		for (int i = 0; i < getRowCount(); i++) {
			sb.append(rows.get(i));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Default serialization writes rows and columns; columnCount and emptyRow are transient and
	 * get rebuilt in readObject.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();

		// columnCount is rebuilt from columns.size(), which matches each row's length.
		columnCount = columns.size();
		// A fresh null template is built because emptyRow was not written.
		emptyRow = new CopiesList(columnCount);

		// Formula tracking is rebuilt by scanning the whole grid, and the returned edit is not
		// published.
		if (getRowCount() > 0 && getColumnCount() > 0) {
			Cell c = new Cell(0, getRowCount() - 1, 0, getColumnCount() - 1);
			changeFormulaCells(c, false, false);
		}
	}

	/**
	 * A null array fails at once, while null entries inside it are allowed and read as blank
	 * lines.
	 */
	private void checkListArray(List[] l) {
		if (l == null)
			throw new NullPointerException();
	}

	/**
	 * 复制二维列表数组
	 */
	private List[] copy(List[] a) {
		// Shallow copy: new outer lists that hold the same cell objects, enough to sort a separate
		// order.
		List[] b = new List[a.length];
		for (int i = 0; i < a.length; i++)
			b[i] = new ArrayList(a[i]);
		return b;
	}

	/**
	 * Builds length rows. A null array gives blank rows; otherwise l[i] is fitted for each i below
	 * length, and extra entries are ignored.
	 */
	private List listForRow(List[] l, int length) {
		List a = new ArrayList(length);
		if (l == null)
			for (int i = 0; i < length; i++)
				a.add(listForRow((List) null));
		else
			for (int i = 0; i < length; i++)
				a.add(listForRow(l[i]));
		return a;
	}

	/**
	 * Fits one row to the current width. Null gives a blank row, longer rows are truncated, equal
	 * rows copied and shorter rows padded with nulls; width 4 and [a,b] give [a,b,null,null]. Each
	 * branch returns a new ArrayList that rows can own.
	 */
	private List listForRow(List l) {
		if (l == null)
			return new ArrayList(emptyRow);
		if (l.size() > getColumnCount())
			return new ArrayList(l.subList(0, getColumnCount()));
		if (l.size() == getColumnCount())
			return new ArrayList(l);

		List a = new ArrayList(l);
		a.addAll(new CopiesList(getColumnCount() - l.size()));
		return a;
	}

	/**
	 * Builds length columns with the same rules, fitted against the row count.
	 */
	private List listForColumn(List[] l, int length) {
		List a = new ArrayList(length);
		if (l == null)
			for (int i = 0; i < length; i++)
				a.add(listForColumn((List) null));
		else
			for (int i = 0; i < length; i++)
				a.add(listForColumn(l[i]));
		return a;
	}

	/**
	 * Fits one column to the row count the way listForRow fits a row. A null column yields a
	 * CopiesList of nulls, which callers only read entry by entry.
	 */
	private List listForColumn(List l) {
		if (l == null)
			return new CopiesList(getRowCount());
		if (l.size() > getRowCount())
			return new ArrayList(l.subList(0, getRowCount()));
		if (l.size() == getRowCount())
			return new ArrayList(l);

		List a = new ArrayList(l);
		a.addAll(new CopiesList(getRowCount() - l.size()));
		return a;
	}

	/**
	 * Builds one row per row of c, each fitted to c's width; missing entries give blank rows.
	 */
	private List[] listForCell(Cell c, List l[]) {
		List a = new ArrayList(c.getHeight());
		int n = c.getWidth();

		// Rows of l beyond c's height are ignored; missing rows pass null, which asList turns into
		// blank rows.
		for (int i = 0; i < c.getHeight(); i++)
			a.add(asList(n, (i < l.length) ? l[i] : null));

		return (List[]) a.toArray(new List[a.size()]);
	}

	/**
	 * Gathers the spans that cellForAddRow moves or grows and swaps them in spans together. Null
	 * means no span changed, so callers have no span state to undo.
	 */
	private LargeSpanEdit changeSpanForAddRow(int firstRow, int lastRow) {
		List oldSpans = null;
		List newSpans = null;

		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell oc = (Cell) spans.get(i);
			Cell nc = cellForAddRow(oc, firstRow, lastRow);
			if (nc != null) {
				if (oldSpans == null) {
					oldSpans = new ArrayList();
					newSpans = new ArrayList();
				}
				oldSpans.add(oc);
				newSpans.add(nc);
			}
		}

		if (oldSpans != null) {
			// removeAll then addAll moves the changed spans to the end of spans.
			spans.removeAll(oldSpans);
			spans.addAll(newSpans);
			return new LargeSpanEdit(oldSpans, newSpans);
		} else
			return null;
	}

	/**
	 * Gathers spans to drop or adjust for a row removal and swaps them the same way, returning
	 * null when no span is affected.
	 */
	private LargeSpanEdit changeSpanForRemoveRow(int firstRow, int lastRow) {
		List oldSpans = null;
		List newSpans = null;

		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell oc = (Cell) spans.get(i);
			// A span lying wholly inside the removed rows is dropped: it goes into oldSpans with
			// no replacement.
			if (oc.getFirstRow() >= firstRow && oc.getLastRow() <= lastRow) {
				if (oldSpans == null) {
					oldSpans = new ArrayList();
					newSpans = new ArrayList();
				}
				oldSpans.add(oc);
			} else {
				Cell nc = cellForRemoveRow(oc, firstRow, lastRow);
				if (nc != null) {
					if (oldSpans == null) {
						oldSpans = new ArrayList();
						newSpans = new ArrayList();
					}
					oldSpans.add(oc);
					newSpans.add(nc);
				}
			}
		}

		if (oldSpans != null) {
			spans.removeAll(oldSpans);
			spans.addAll(newSpans);
			return new LargeSpanEdit(oldSpans, newSpans);
		} else
			return null;
	}

	/**
	 * Column counterpart of changeSpanForAddRow, using cellForAddColumn.
	 */
	private LargeSpanEdit changeSpanForAddColumn(int firstColumn, int lastColumn) {
		List oldSpans = null;
		List newSpans = null;

		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell oc = (Cell) spans.get(i);
			Cell nc = cellForAddColumn(oc, firstColumn, lastColumn);
			if (nc != null) {
				if (oldSpans == null) {
					oldSpans = new ArrayList();
					newSpans = new ArrayList();
				}
				oldSpans.add(oc);
				newSpans.add(nc);
			}
		}

		if (oldSpans != null) {
			spans.removeAll(oldSpans);
			spans.addAll(newSpans);
			return new LargeSpanEdit(oldSpans, newSpans);
		} else
			return null;
	}

	/**
	 * Column counterpart of changeSpanForRemoveRow: spans wholly inside the removed columns are
	 * dropped, and the others are trimmed or shifted.
	 */
	private LargeSpanEdit changeSpanForRemoveColumn(int firstColumn,
			int lastColumn) {
		List oldSpans = null;
		List newSpans = null;

		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell oc = (Cell) spans.get(i);
			if (oc.getFirstColumn() >= firstColumn
					&& oc.getLastColumn() <= lastColumn) {
				if (oldSpans == null) {
					oldSpans = new ArrayList();
					newSpans = new ArrayList();
				}
				oldSpans.add(oc);
			} else {
				Cell nc = cellForRemoveColumn(oc, firstColumn, lastColumn);
				if (nc != null) {
					if (oldSpans == null) {
						oldSpans = new ArrayList();
						newSpans = new ArrayList();
					}
					oldSpans.add(oc);
					newSpans.add(nc);
				}
			}
		}

		if (oldSpans != null) {
			spans.removeAll(oldSpans);
			spans.addAll(newSpans);
			return new LargeSpanEdit(oldSpans, newSpans);
		} else
			return null;
	}

	/**
	 * Same fit as listForRow against an explicit width; n = 2 and [a,b,c] give [a,b].
	 */
	private List asList(int n, List l) {
		if (l == null)
			return new ArrayList(new CopiesList(n));
		if (l.size() > n)
			return new ArrayList(l.subList(0, n));
		if (l.size() == n)
			return new ArrayList(l);

		List a = new ArrayList(l);
		a.addAll(new CopiesList(n - l.size()));
		return a;
	}

	/**
	 * Returns null for a span that ends before the insertion point. A span starting after firstRow
	 * moves down by n, and one containing firstRow grows by n. For span 3..5, inserting rows 4..5
	 * gives 3..7, and inserting rows 2..3 gives 5..7.
	 */
	private Cell cellForAddRow(Cell c, int firstRow, int lastRow) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int n = lastRow - firstRow + 1;

		if (firstRow > r2)
			return null;

		// Insertion exactly at r1 does not move r1, so the span grows instead of moving down.
		if (firstRow < r1)
			r1 += n;

		r2 += n;

		return new Cell(r1, r2, c.getFirstColumn(), c.getLastColumn());
	}

	/**
	 * Returns null when the span is unaffected or wholly removed. Removal strictly above shifts it
	 * up by n, removal over its top trims its start, and removal inside or below shrinks its end.
	 */
	private Cell cellForRemoveRow(Cell c, int firstRow, int lastRow) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int n = lastRow - firstRow + 1;

		if (r1 >= firstRow && r2 <= lastRow)
			return null;

		if (firstRow < r1) {
			if (lastRow < r1) {
				r1 -= n;
				r2 -= n;
			} else if (lastRow > r2) {
				return null;
			} else {
				// The remaining rows start right where the gap began. For span 5..9 with rows 3..6
				// removed (n = 4): r1 = 6 + 1 - 4 = 3 and r2 = 5, giving 3..5.
				r1 = lastRow + 1 - n;
				r2 -= n;
			}
		} else {
			if (firstRow > r2)
				return null;
			// Removal running past the bottom keeps rows r1..firstRow-1; span 2..8 with rows 6..10
			// removed becomes 2..5.
			if (lastRow > r2)
				r2 = firstRow - 1;
			else
				r2 -= n;
		}

		return new Cell(r1, r2, c.getFirstColumn(), c.getLastColumn());
	}

	/**
	 * Column counterpart of cellForAddRow; span columns 1..2 with column 0 inserted becomes 2..3.
	 */
	private Cell cellForAddColumn(Cell c, int firstColumn, int lastColumn) {
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		int n = lastColumn - firstColumn + 1;

		if (firstColumn > c2)
			return null;

		if (firstColumn < c1)
			c1 += n;

		c2 += n;

		return new Cell(c.getFirstRow(), c.getLastRow(), c1, c2);
	}

	/**
	 * Column counterpart of cellForRemoveRow, using the same rules on c1 and c2.
	 */
	private Cell cellForRemoveColumn(Cell c, int firstColumn, int lastColumn) {
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		int n = lastColumn - firstColumn + 1;

		if (c1 >= firstColumn && c2 <= lastColumn)
			return null;

		if (firstColumn < c1) {
			if (lastColumn < c1) {
				c1 -= n;
				c2 -= n;
			} else if (lastColumn > c2) {
				return null;
			} else {
				c1 = lastColumn + 1 - n;
				c2 -= n;
			}
		} else {
			if (firstColumn > c2)
				return null;
			if (lastColumn > c2)
				c2 = firstColumn - 1;
			else
				c2 -= n;
		}

		return new Cell(c.getFirstRow(), c.getLastRow(), c1, c2);
	}

	/**
	 * True for a null array, for null lists and for lists of only nulls. [[null],[null,null]]
	 * counts as null, while a list holding an empty CellObject does not.
	 */
	private boolean isNull(List[] a) {
		if (a == null)
			return true;

		int n = a.length;
		for (int i = 0; i < n; i++) {
			List l = a[i];
			if (l != null) {
				int s = l.size();
				for (int j = 0; j < s; j++)
					if (l.get(j) != null)
						return false;
			}
		}
		return true;
	}

	/**
	 * True when every entry of every list equals o under equals, even for attribute sets; an empty
	 * array gives true.
	 */
	private boolean listEq(List[] a, Object o) {
		int n = a.length;
		for (int i = 0; i < n; i++) {
			List l = a[i];
			int s = l.size();
			for (int j = 0; j < s; j++)
				if (!eq(l.get(j), o))
					return false;
		}
		return true;
	}

	/**
	 * Sets columnCount and the emptyRow template size together from columns, which is the one
	 * source of width.
	 */
	private void setColumnSize() {
		columnCount = emptyRow.size = columns.size();
	}

	private static Boolean valueOf(boolean b) {
		return b ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Chosen only when both arguments are statically AttributeSet; isEqual compares the sets'
	 * contents.
	 */
	private static boolean eq(AttributeSet o1, AttributeSet o2) {
		if (o1 == o2)
			return true;

		if (o1 == null || o2 == null)
			return false;

		return o1.isEqual(o2);
	}

	private static boolean eq(Object o1, Object o2) {
		return (o1 == null) ? (o2 == null) : o1.equals(o2);
	}

	private void setColumnObject(Object o, int columnIndex) {
		columns.set(columnIndex, o);
	}

	private Object getColumnObject(int columnIndex) {
		return columns.get(columnIndex);
	}

	private void setCellObject(Object o, int rowIndex, int columnIndex) {
		((List) rows.get(rowIndex)).set(columnIndex, o);
	}

	/**
	 * Raw access returning null, a plain value or the CellObject itself, with nothing copied.
	 */
	private Object getCellObject(int rowIndex, int columnIndex) {
		return ((List) rows.get(rowIndex)).get(columnIndex);
	}

	/**
	 * Copies CellObject holders, attributes included, so snapshots don't share mutable state; the
	 * value reference is shared, and plain values are returned as they are.
	 */
	private Object getCellObjectCopy(int rowIndex, int columnIndex) {
		Object o = getCellObject(rowIndex, columnIndex);
		if (o instanceof CellObject)
			o = new CellObject((CellObject) o);
		return o;
	}

	/**
	 * Row-major snapshot of raw attribute sets, with null for plain cells; the sets are not copied
	 * here.
	 */
	private List[] getListForCellA(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		List rl = new ArrayList(c.getHeight());
		for (int i = r1; i <= r2; i++) {
			List cl = new ArrayList(c.getWidth());
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				AttributeSet attributes = null;
				if (o instanceof CellObject)
					attributes = ((CellObject) o).attributes;
				cl.add(attributes);
			}
			rl.add(cl);
		}
		return (List[]) rl.toArray(new List[rl.size()]);
	}

	/**
	 * Row-major snapshot of classes, with Object.class for plain cells and the raw field, possibly
	 * null, for CellObjects.
	 */
	private List[] getListForCellC(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		List rl = new ArrayList(c.getHeight());
		for (int i = r1; i <= r2; i++) {
			List cl = new ArrayList(c.getWidth());
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				Class cc = Object.class;
				if (o instanceof CellObject)
					cc = ((CellObject) o).c;
				cl.add(cc);
			}
			rl.add(cl);
		}
		return (List[]) rl.toArray(new List[rl.size()]);
	}

	/**
	 * Row-major snapshot of editable flags, with TRUE for plain cells and the raw flag, possibly
	 * null, for CellObjects.
	 */
	private List[] getListForCellE(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		List rl = new ArrayList(c.getHeight());
		for (int i = r1; i <= r2; i++) {
			List cl = new ArrayList(c.getWidth());
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				Boolean editable = Boolean.TRUE;
				if (o instanceof CellObject)
					editable = ((CellObject) o).editable;
				cl.add(editable);
			}
			rl.add(cl);
		}
		return (List[]) rl.toArray(new List[rl.size()]);
	}

	/**
	 * Row-major snapshot of unwrapped values.
	 */
	private List[] getListForCellV(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		List rl = new ArrayList(c.getHeight());
		for (int i = r1; i <= r2; i++) {
			List cl = new ArrayList(c.getWidth());
			for (int j = c1; j <= c2; j++) {
				cl.add(getValueAt(i, j));
			}
			rl.add(cl);
		}
		return (List[]) rl.toArray(new List[rl.size()]);
	}

	private List[] getListForCellO(Cell c) {
		return getListForCellO(c, false);
	}

	/**
	 * byColumn gives one list per column, each read top to bottom; otherwise there is one list per
	 * row. An area 2 high and 3 wide gives three lists of two by column and two lists of three by
	 * row.
	 */
	private List[] getListForCellO(Cell c, boolean byColumn) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();

		if (byColumn) {
			List cl = new ArrayList(c.getWidth());
			for (int i = c1; i <= c2; i++) {
				List rl = new ArrayList(c.getHeight());
				for (int j = r1; j <= r2; j++) {
					rl.add(getCellObjectCopy(j, i));
				}
				cl.add(rl);
			}
			return (List[]) cl.toArray(new List[cl.size()]);
		} else {
			List rl = new ArrayList(c.getHeight());
			for (int i = r1; i <= r2; i++) {
				List cl = new ArrayList(c.getWidth());
				for (int j = c1; j <= c2; j++) {
					cl.add(getCellObjectCopy(i, j));
				}
				rl.add(cl);
			}
			return (List[]) rl.toArray(new List[rl.size()]);
		}
	}

	/**
	 * Reads plain values from any TableModel over c's range; it uses only the given model.
	 */
	private static List[] getValueAt(Cell c, TableModel model) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();

		int h = c.getHeight();
		int w = c.getWidth();
		List l = new ArrayList(h);
		for (int i = r1; i <= r2; i++) {
			List a = new ArrayList(w);
			for (int j = c1; j <= c2; j++) {
				a.add(model.getValueAt(i, j));
			}
			l.add(a);
		}

		return (List[]) l.toArray(new List[l.size()]);
	}

	private void fillA(Cell c, AttributeSet no) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				// Each cell gets a fresh copy. Null clears the attributes but still wraps plain
				// cells in a CellObject.
				AttributeSet newValue = (no == null) ? null : no.copyAttributes();
				if (o instanceof CellObject) {
					((CellObject) o).attributes = newValue;
				} else {
					CellObject co = new CellObject();
					co.value = o;
					co.attributes = newValue;
					setCellObject(co, i, j);
				}
			}
		}
	}

	/**
	 * Plain cells are wrapped even when the class is null.
	 */
	private void fillC(Cell c, Class no) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				Class newValue = no;
				if (o instanceof CellObject) {
					((CellObject) o).c = newValue;
				} else {
					CellObject co = new CellObject();
					co.value = o;
					co.c = newValue;
					setCellObject(co, i, j);
				}
			}
		}
	}

	/**
	 * Every cell, plain ones included, gets an explicit flag in a CellObject.
	 */
	private void fillE(Cell c, boolean no) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				Boolean newValue = valueOf(no);
				if (o instanceof CellObject) {
					((CellObject) o).editable = newValue;
				} else {
					CellObject co = new CellObject();
					co.value = o;
					co.editable = newValue;
					setCellObject(co, i, j);
				}
			}
		}
	}

	/**
	 * CellObject wrappers stay, with only their value replaced, and plain cells are overwritten
	 * directly.
	 */
	private void fillV(Cell c, Object no) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				Object newValue = no;
				if (o instanceof CellObject) {
					((CellObject) o).value = newValue;
				} else {
					setCellObject(newValue, i, j);
				}
			}
		}
	}

	/**
	 * l needs at least the area's height in lists, each at least its width long. Entries that are
	 * not AttributeSets become null, and sets are copied before they are stored.
	 */
	private void fillA(Cell c, List[] l) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1, listRow = 0; i <= r2; i++, listRow++) {
			List r = l[listRow];
			for (int j = c1, listCol = 0; j <= c2; j++, listCol++) {
				Object o = getCellObject(i, j);
				Object no = r.get(listCol);
				AttributeSet newValue = (no instanceof AttributeSet) ? (AttributeSet) no
						: null;
				if (newValue != null)
					newValue = newValue.copyAttributes();
				if (o instanceof CellObject) {
					((CellObject) o).attributes = newValue;
				} else {
					CellObject co = new CellObject();
					co.value = o;
					co.attributes = newValue;
					setCellObject(co, i, j);
				}
			}
		}
	}

	/**
	 * Entries that are not Classes become null, and plain cells are wrapped to hold them.
	 */
	private void fillC(Cell c, List[] l) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1, listRow = 0; i <= r2; i++, listRow++) {
			List r = l[listRow];
			for (int j = c1, listCol = 0; j <= c2; j++, listCol++) {
				Object o = getCellObject(i, j);
				Object no = r.get(listCol);
				Class newValue = (no instanceof Class) ? (Class) no : null;
				if (o instanceof CellObject) {
					((CellObject) o).c = newValue;
				} else {
					CellObject co = new CellObject();
					co.value = o;
					co.c = newValue;
					setCellObject(co, i, j);
				}
			}
		}
	}

	/**
	 * Entries that are not Booleans become null, which isCellEditable reads as editable.
	 */
	private void fillE(Cell c, List[] l) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1, listRow = 0; i <= r2; i++, listRow++) {
			List r = l[listRow];
			for (int j = c1, listCol = 0; j <= c2; j++, listCol++) {
				Object o = getCellObject(i, j);
				Object no = r.get(listCol);
				Boolean newValue = (no instanceof Boolean) ? (Boolean) no : null;
				if (o instanceof CellObject) {
					((CellObject) o).editable = newValue;
				} else {
					CellObject co = new CellObject();
					co.value = o;
					co.editable = newValue;
					setCellObject(co, i, j);
				}
			}
		}
	}

	/**
	 * Values go into CellObject wrappers where present, and otherwise replace the cell.
	 */
	private void fillV(Cell c, List[] l) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1, listRow = 0; i <= r2; i++, listRow++) {
			List r = l[listRow];
			for (int j = c1, listCol = 0; j <= c2; j++, listCol++) {
				Object o = getCellObject(i, j);
				Object no = r.get(listCol);
				if (o instanceof CellObject) {
					((CellObject) o).value = no;
				} else {
					setCellObject(no, i, j);
				}
			}
		}
	}

	private void fillO(Cell c, List[] l) {
		fillO(c, l, false);
	}

	/**
	 * Writes whole cell objects as given, replacing any wrapper. With byColumn, l[k] is column c1
	 * + k read top to bottom, matching getListForCellO.
	 */
	private void fillO(Cell c, List[] l, boolean byColumn) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();

		if (byColumn) {
			for (int i = c1, listColumn = 0; i <= c2; i++, listColumn++) {
				List cl = l[listColumn];
				for (int j = r1, listRow = 0; j <= r2; j++, listRow++) {
					setCellObject(cl.get(listRow), j, i);
				}
			}
		} else {
			for (int i = r1, listRow = 0; i <= r2; i++, listRow++) {
				List r = l[listRow];
				for (int j = c1, listCol = 0; j <= c2; j++, listCol++) {
					setCellObject(r.get(listCol), i, j);
				}
			}
		}
	}

	/**
	 * Only CellObject holders change, and the wrapper stays in place.
	 */
	private void clearA(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				if (o instanceof CellObject) {
					((CellObject) o).attributes = null;
				}
			}
		}
	}

	/**
	 * Only CellObject holders change; their class becomes null.
	 */
	private void clearC(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				if (o instanceof CellObject) {
					((CellObject) o).c = null;
				}
			}
		}
	}

	/**
	 * Only CellObject holders change; a null flag reads as editable.
	 */
	private void clearE(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				if (o instanceof CellObject) {
					((CellObject) o).editable = null;
				}
			}
		}
	}

	/**
	 * CellObjects keep their wrapper and lose only their value, while plain cells become null.
	 */
	private void clearV(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				Object o = getCellObject(i, j);
				if (o instanceof CellObject) {
					((CellObject) o).value = null;
				} else {
					setCellObject(null, i, j);
				}
			}
		}
	}

	/**
	 * Removes everything, wrappers included.
	 */
	private void clearO(Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				setCellObject(null, i, j);
			}
		}
	}

	/**
	 * 升序排序
	 */
	private Comparator order() {
		// Lazy creation under the class lock, so concurrent first calls share one comparator.
		synchronized (CLASS_LOCK) {
			if (order == null) {
				order = new CellObjectComparator();
			}
			return order;
		}
	}

	/**
	 * 降序排序
	 */
	private Comparator reverseOrder() {
		// Wraps the already created order comparator, so descending is its exact mirror.
		synchronized (CLASS_LOCK) {
			if (reverseOrder == null) {
				reverseOrder = new ReverseComparator(order);
			}
			return reverseOrder;
		}
	}

	/**
	 * Header data for one column; a null field means unset, and the column getters then fall back
	 * to the superclass.
	 */
	static class ColumnObject implements Serializable {

		private static final long serialVersionUID = -3374780378804836133L;

		public Class c;

		public String name;

		public ColumnObject() {
		}

		/**
		 * Two headers are equal when both class and name match, nulls included.
		 */
		public boolean equals(Object o) {
			if (o == this)
				return true;

			if ((o instanceof ColumnObject) == false)
				return false;

			ColumnObject co = (ColumnObject) o;
			if (eq(co.c, c) == false)
				return false;
			if (eq(co.name, name) == false)
				return false;

			return true;
		}

		/**
		 * Hashes the same two fields that equals compares.
		 */
		public int hashCode() {
			int result = 17;
			result = 37 * result + ((c != null) ? c.hashCode() : 0);
			result = 37 * result + ((name != null) ? name.hashCode() : 0);
			return result;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("C:");
			sb.append(c);
			sb.append("N:");
			sb.append(name);
			return sb.toString();
		}
	}

	/**
	 * Holder used once a cell needs more than a value. A null field means the default: no class,
	 * editable true and no attributes.
	 */
	static class CellObject implements Serializable {

		private static final long serialVersionUID = -4372614692976899179L;

		/**
		 * 数据
		 */
		public Object value;

		/**
		 * 数据类型
		 */
		public Class c;
		/**
		 * 是否编辑
		 */
		public Boolean editable;
		public AttributeSet attributes;

		public CellObject() {
		}

		/**
		 * Copies the attributes but shares the value and class references.
		 */
		public CellObject(CellObject o) {
			this.attributes = (o.attributes == null) ? null : o.attributes
					.copyAttributes();
			this.c = o.c;
			this.editable = o.editable;
			this.value = o.value;
		}

		/**
		 * Attributes are compared through the AttributeSet overload of eq, so isEqual decides.
		 */
		public boolean equals(Object o) {
			if (o == this)
				return true;

			if ((o instanceof CellObject) == false)
				return false;

			CellObject co = (CellObject) o;
			if (eq(co.editable, editable) == false)
				return false;
			if (eq(co.c, c) == false)
				return false;
			if (eq(co.value, value) == false)
				return false;
			if (eq(co.attributes, attributes) == false)
				return false;

			return true;
		}

		/**
		 * Attributes are left out of the hash, which still keeps equal objects hashing alike.
		 */
		public int hashCode() {
			int result = 17;
			result = 37 * result + ((c != null) ? c.hashCode() : 0);
			result = 37 * result + ((editable != null) ? editable.hashCode() : 0);
			result = 37 * result + ((value != null) ? value.hashCode() : 0);

			return result;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("A:");
			sb.append(attributes);
			sb.append("C:");
			sb.append(c);
			sb.append("E:");
			sb.append(editable);
			sb.append("V:");
			sb.append(value);
			return sb.toString();
		}
	}

	/**
	 * Orders by unwrapped value: nulls first, numbers by double value, dates by time, false before
	 * true, mutually assignable Comparables by compareTo, and anything else by toString. Integer
	 * 10 against Double 9.5 gives 10.0 > 9.5, but Integer 10 against String "9" falls to strings,
	 * where "10" < "9".
	 */
	static class CellObjectComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			Object v1 = (o1 == null) ? null : ((o1 instanceof CellObject) ? ((CellObject) o1).value
					: o1);
			Object v2 = (o2 == null) ? null : ((o2 instanceof CellObject) ? ((CellObject) o2).value
					: o2);

			if (v1 == null && v2 == null)
				return 0;
			if (v1 == null)
				return -1;
			if (v2 == null)
				return 1;

			if (v1 instanceof Number && v2 instanceof Number) {
				double d1 = ((Number) v1).doubleValue();
				double d2 = ((Number) v2).doubleValue();
				if (d1 < d2)
					return -1;
				else if (d1 > d2)
					return 1;
				else
					return 0;
			} else if (v1 instanceof Date && v2 instanceof Date) {
				long l1 = ((Date) v1).getTime();
				long l2 = ((Date) v2).getTime();
				if (l1 < l2)
					return -1;
				else if (l1 > l2)
					return 1;
				else
					return 0;
			} else if (v1 instanceof Boolean && v2 instanceof Boolean) {
				boolean b1 = ((Boolean) v1).booleanValue();
				boolean b2 = ((Boolean) v2).booleanValue();
				if (b1 == b2)
					return 0;
				if (b1)
					return 1;
				else
					return -1;
			} else if (v1 instanceof Comparable && v2 instanceof Comparable) {
				// compareTo is used only when one class is a supertype of the other; the negation
				// keeps the result on v1's side.
				if (v1.getClass().isAssignableFrom(v2.getClass())) {
					return ((Comparable) v1).compareTo(v2);
				} else if (v2.getClass().isAssignableFrom(v1.getClass())) {
					return -((Comparable) v2).compareTo(v1);
				}
			}

			String s1 = v1.toString();
			String s2 = v2.toString();
			if (s1 == null && s2 == null)
				return 0;
			if (s1 == null)
				return -1;
			if (s2 == null)
				return 1;

			return s1.compareTo(s2);
		}
	}

	/**
	 * Swaps the arguments, so nulls and blanks of the wrapped order sort last when descending.
	 */
	static class ReverseComparator implements Comparator {
		private Comparator c;

		public ReverseComparator(Comparator c) {
			this.c = c;
		}

		public int compare(Object o1, Object o2) {
			return c.compare(o2, o1);
		}
	}

	/**
	 * Compound edit that undoes and redoes its children in insertion order, unlike CompoundEdit,
	 * and takes its significance from them. It carries undo and redo cells for CellEditTracking,
	 * which are null when built with the no-argument constructor.
	 */
	static class XCompoundEdit extends AbstractUndoableEdit implements
			CellEditTracking {

		private boolean inProgress = true;

		private List edits = new LinkedList();

		private Cell undoCell;
		private Cell redoCell;

		public XCompoundEdit() {
		}

		public XCompoundEdit(Cell undoCell, Cell redoCell) {
			this.undoCell = undoCell;
			this.redoCell = redoCell;
		}

		public Cell getUndoCell() {
			return undoCell;
		}

		public Cell getRedoCell() {
			return redoCell;
		}

		public boolean canUndo() {
			// Undo and redo are refused while it is open, so callers must call end() first.
			return !isInProgress() && super.canUndo();
		}

		public void undo() throws CannotUndoException {
			super.undo();
			Iterator i = edits.iterator();
			while (i.hasNext()) {
				UndoableEdit e = (UndoableEdit) i.next();
				e.undo();
			}
		}

		public boolean canRedo() {
			return !isInProgress() && super.canRedo();
		}

		public void redo() throws CannotRedoException {
			super.redo();
			Iterator i = edits.iterator();
			while (i.hasNext()) {
				UndoableEdit e = (UndoableEdit) i.next();
				e.redo();
			}
		}

		public void die() {
			Iterator i = edits.iterator();
			while (i.hasNext()) {
				UndoableEdit e = (UndoableEdit) i.next();
				e.die();
			}

			super.die();
		}

		/**
		 * Children are only appended while it is open; unlike CompoundEdit, no merging into the
		 * previous child is tried.
		 */
		public boolean addEdit(UndoableEdit anEdit) {
			if (!inProgress)
				return false;
			else {
				edits.add(anEdit);
				return true;
			}
		}

		public boolean isInProgress() {
			return inProgress;
		}

		public void end() {
			inProgress = false;
		}

		/**
		 * True if any child is significant, so an empty compound is insignificant.
		 */
		public boolean isSignificant() {
			Iterator i = edits.iterator();
			while (i.hasNext()) {
				UndoableEdit e = (UndoableEdit) i.next();
				if (e.isSignificant()) {
					return true;
				}
			}
			return false;
		}

		public String toString() {
			return super.toString() + " inProgress: " + inProgress + " edits: "
					+ edits;
		}

	}

	/**
	 * Single-cell edit that replays the old or new data; type picks which part of the cell
	 * setValue writes.
	 */
	class CellEdit extends com.syvotia.swing.cell.CellEdit implements
			Serializable {

		private Object oldValue;

		private Object newValue;

		private int type;

		private int rowIndex;

		private int columnIndex;

		public CellEdit(int type, Object oldValue, Object newValue,
				int rowIndex, int columnIndex) {
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.type = type;
			this.rowIndex = rowIndex;
			this.columnIndex = columnIndex;
			setCell(rowIndex, columnIndex);
		}

		/**
		 * 按类型给单元格设置值
		 * 类型：0 属性，1 数据类型，2 是否编辑，4 值，7 整个单元格对象
		 * @param value
		 */
		private void setValue(Object value) {
			// Type 7 swaps the whole object, wrapper included, and fires a full cell change.
			if (type == 7) {
				setCellObject(value, rowIndex, columnIndex);
				fireCellChanged(rowIndex, columnIndex);

				return;
			}

			Object o = getCellObject(rowIndex, columnIndex);

			// Attribute, class and editable replays find the CellObject that their forward change
			// created, since undo only resets the field and keeps the wrapper.
			if (o instanceof CellObject) {
				CellObject co = (CellObject) o;
				switch (type) {
				case 0:
					co.attributes = (AttributeSet) value;
					fireCellAttributesChanged(rowIndex, columnIndex);
					break;
				case 1:
					co.c = (Class) value;
					fireCellClassChanged(rowIndex, columnIndex);
					break;
				case 2:
					co.editable = (Boolean) value;
					fireCellEditableChanged(rowIndex, columnIndex);
					break;
				case 4:
					co.value = value;
					fireCellValueChanged(rowIndex, columnIndex);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			} else {
				// A plain cell can only take a value replay, which simply replaces the entry.
				switch (type) {
				case 4:
					
					setCellObject(value, rowIndex, columnIndex);
					fireCellValueChanged(rowIndex, columnIndex);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			}
		}

		public void undo() throws CannotUndoException {
			super.undo();
			setValue(oldValue);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			setValue(newValue);
		}

		public String toString() {
			return super.toString() + "[type="
					+ AbstractDataGridModel.getTypeName(type) + ",row=" + rowIndex
					+ ",column=" + columnIndex + ",oldValue=" + oldValue
					+ ",newValue=" + newValue + "]";
		}
	}

	/**
	 * Area edit that set one value everywhere. Undo restores each cell from the oldValue snapshot
	 * lists, and redo fills newValue into the whole area again.
	 */
	class LargeCellEdit extends com.syvotia.swing.cell.CellEdit implements
			Serializable {

		private int type;

		private Cell c;

		private List[] oldValue;

		private Object newValue;

		public LargeCellEdit(int type, Cell c, List[] oldValue, Object newValue) {
			this.type = type;
			this.c = c;
			this.oldValue = oldValue;
			this.newValue = newValue;
			setCell(c);
		}

		public void undo() throws CannotUndoException {
			super.undo();

			switch (type) {
			case 0:
				fillA(c, oldValue);
				fireCellAttributesChanged(c);
				break;
			case 1:
				fillC(c, oldValue);
				fireCellClassChanged(c);
				break;
			case 2:
				fillE(c, oldValue);
				fireCellEditableChanged(c);
				break;
			case 4:
				fillV(c, oldValue);
				fireCellValueChanged(c);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		public void redo() throws CannotRedoException {
			super.redo();

			switch (type) {
			case 0:
				fillA(c, (AttributeSet) newValue);
				fireCellAttributesChanged(c);
				break;
			case 1:
				fillC(c, (Class) newValue);
				fireCellClassChanged(c);
				break;
			case 2:
				// newValue comes from valueOf in setCellEditable, so it is never null here.
				fillE(c, ((Boolean) newValue).booleanValue());
				fireCellEditableChanged(c);
				break;
			case 4:
				fillV(c, newValue);
				fireCellValueChanged(c);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		public String toString() {
			return super.toString()
					+ "["
					+ "type="
					+ AbstractDataGridModel.getTypeName(type)
					+ ",cell="
					+ c
					+ ",oldValue="
					+ ((oldValue != null) ? Arrays.asList(oldValue)
							: null)
					+ ",newValue=" + newValue + "]";
		}

	}

	/**
	 * Undoable change of one column header, with type 5 for the name and type 6 for the class.
	 */
	class ColumnEdit extends AbstractUndoableEdit implements Serializable {

		private Object oldValue;

		private Object newValue;

		private int columnIndex;

		private int type;

		public ColumnEdit(int type, Object oldValue, Object newValue,
				int columnIndex) {
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.columnIndex = columnIndex;
			this.type = type;
		}

		/**
		 * Replays need the ColumnObject that the forward change created or updated, and type picks
		 * the field and the event.
		 */
		private void setValue(Object value) {
			Object o = getColumnObject(columnIndex);
			if (o instanceof ColumnObject) {
				ColumnObject co = (ColumnObject) o;
				switch (type) {
				case 6:
					co.c = (Class) value;
					fireTableColumnUpdated(columnIndex);
					break;
				case 5:
					co.name = (String) value;
					fireTableColumnHeaderUpdated(columnIndex);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			} else
				throw new RuntimeException("Illegal type value");
		}

		public void undo() throws CannotUndoException {
			super.undo();
			setValue(oldValue);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			setValue(newValue);
		}

		public String toString() {
			return super.toString() + "[" + "type="
					+ AbstractDataGridModel.getTypeName(type) + ",column="
					+ columnIndex + ",oldValue=" + oldValue
					+ ",newValue=" + newValue + "]";
		}
	}

	/**
	 * Pairs the spans removed and added by one row or column change, and swaps them in spans on
	 * undo and redo.
	 */
	class LargeSpanEdit extends AbstractUndoableEdit implements Serializable {
		private List oldValue;
		private List newValue;

		public LargeSpanEdit(List oldValue, List newValue) {
			this.oldValue = oldValue;
			this.newValue = newValue;
		}

		/**
		 * Fires one span change whose bounds enclose every old and new span; the minimums start at
		 * 0, so the range begins at row 0 and column 0.
		 */
		private void fireListeners() {
			int firstRow = 0;
			int lastRow = 0;
			int firstColumn = 0;
			int lastColumn = 0;

			if (oldValue != null) {
				int n = oldValue.size();
				for (int i = 0; i < n; i++) {
					Cell c = (Cell) oldValue.get(i);
					firstRow = Math.min(firstRow, c.getFirstRow());
					firstColumn = Math.min(firstColumn, c.getFirstColumn());
					lastRow = Math.max(lastRow, c.getLastRow());
					lastColumn = Math.max(lastColumn, c.getLastColumn());
				}
			}

			if (newValue != null) {
				int n = newValue.size();
				for (int i = 0; i < n; i++) {
					Cell c = (Cell) newValue.get(i);
					firstRow = Math.min(firstRow, c.getFirstRow());
					firstColumn = Math.min(firstColumn, c.getFirstColumn());
					lastRow = Math.max(lastRow, c.getLastRow());
					lastColumn = Math.max(lastColumn, c.getLastColumn());
				}
			}

			fireCellSpanChanged(firstRow, lastRow, firstColumn, lastColumn);
		}

		/**
		 * 在新旧合并单元格信息之间切换
		 */
		private void changeSpan(boolean undo) {
			// newValue is empty, not null, when every affected span was dropped; spans built by
			// the changeSpan helpers always give both lists.
			if (undo) {
				spans.removeAll(newValue);
				spans.addAll(oldValue);
			} else {
				spans.removeAll(oldValue);
				spans.addAll(newValue);
			}
		}

		public void undo() throws CannotUndoException {
			super.undo();
			changeSpan(true);
			fireListeners();
		}

		public void redo() throws CannotRedoException {
			super.redo();
			changeSpan(false);
			fireListeners();
		}

		public String toString() {
			return super.toString() + "[" + "oldValue=" + oldValue
					+ ",newValue=" + newValue + "]";
		}
	}

	/**
	 * Undoable move that keeps snapshots of both the source and the overwritten target.
	 */
	class MoveEdit extends com.syvotia.swing.cell.CellEdit implements Serializable {
		private Cell from;
		private Cell to;

		private List[] fromList;
		private List[] toList;

		public MoveEdit(Cell from, List[] fromList, Cell to, List[] toList) {
			this.from = from;
			this.to = to;
			this.fromList = fromList;
			this.toList = toList;
		}

		/**
		 * The tracked cell points at the source on undo and at the target on redo. Undo writes
		 * both snapshots back, and redo repeats the move from the source snapshot.
		 */
		public void undo() throws CannotUndoException {
			setCell(from);
			super.undo();

			fillO(from, fromList);
			fillO(to, toList);
			fireCellChanged(from);
			fireCellChanged(to);
		}

		public void redo() throws CannotRedoException {
			setCell(to);
			super.redo();

			clearO(from);
			fillO(to, fromList);
			fireCellChanged(from);
			fireCellChanged(to);
		}

		public String toString() {
			return super.toString() + "[" + "fromCell=" + from + ",toCell="
					+ to + ",fromList="
					+ ((fromList != null) ? Arrays.asList(fromList) : null)
					+ ",toList="
					+ ((toList != null) ? Arrays.asList(toList) : null) + "]";
		}
	}

	/**
	 * Replays an area from full snapshots by type, as CellEdit does for one cell; type 7 writes
	 * whole objects and keeps the byColumn layout that sort used.
	 */
	class FillEdit extends com.syvotia.swing.cell.CellEdit implements Serializable {
		private int type;

		private Cell c;

		private List[] oldValue;

		private List[] newValue;

		private boolean byColumn;

		public FillEdit(int type, Cell c, List[] oldValue, List[] newValue) {
			this(type, c, oldValue, newValue, false);
		}

		public FillEdit(int type, Cell c, List[] oldValue, List[] newValue,
				boolean byColumn) {
			this.type = type;
			this.c = c;
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.byColumn = byColumn;
			setCell(c);
		}

		private void setValue(List[] value) {
			switch (type) {
			case 0:
				fillA(c, value);
				fireCellAttributesChanged(c);
				break;
			case 1:
				fillC(c, value);
				fireCellClassChanged(c);
				break;
			case 2:
				fillE(c, value);
				fireCellEditableChanged(c);
				break;
			case 4:
				fillV(c, value);
				fireCellValueChanged(c);
				break;
			case 7:
				fillO(c, value, byColumn);
				fireCellValueChanged(c);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		public void undo() throws CannotUndoException {
			super.undo();
			setValue(oldValue);
		}

		public void redo() throws CannotRedoException {
			super.redo();
			setValue(newValue);
		}

		public String toString() {
			return super.toString()
					+ "["
					+ "type="
					+ AbstractDataGridModel.getTypeName(type)
					+ ",cell="
					+ c
					+ ",oldValue="
					+ ((oldValue != null) ? Arrays.asList(oldValue)
							: null)
					+ ",newValue="
					+ ((newValue != null) ? Arrays.asList(newValue)
							: null) + "]";
		}

	}

	/**
	 * Undo restores the snapshot, or for one cell the object in o, and redo clears the same part
	 * again.
	 */
	class ClearEdit extends com.syvotia.swing.cell.CellEdit implements Serializable {

		private int type;

		private Cell c;

		private Object o;

		private List[] oldValue;

		/**
		 * 构造函数
		 * @param type 类型
		 * @param c 单元格
		 * @param oldValue 清除之前的值
		 */
		public ClearEdit(int type, Cell c, List[] oldValue) {
			this.type = type;
			this.c = c;
			this.oldValue = oldValue;
			setCell(c);
		}

		/**
		 * Single-cell form: oldValue is null and the cleared object is held in o.
		 */
		public ClearEdit(int type, Cell c, List[] oldValue, Object o) {
			this.type = type;
			this.c = c;
			this.o = o;
			this.oldValue = oldValue;
		}

		public void undo() throws CannotUndoException {
			super.undo();
			switch (type) {
			case 0:
				fillA(c, oldValue);
				fireCellAttributesChanged(c);
				break;
			case 1:
				fillC(c, oldValue);
				fireCellClassChanged(c);
				break;
			case 2:
				fillE(c, oldValue);
				fireCellEditableChanged(c);
				break;
			case 4:
				fillV(c, oldValue);
				fireCellValueChanged(c);
				break;
			case 7:
				if (oldValue != null) {
					fillO(c, oldValue);
				} else {
					setCellObject(o, c.getFirstRow(), c.getFirstColumn());
				}
				fireCellChanged(c);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		public void redo() throws CannotRedoException {
			super.redo();
			switch (type) {
			case 0:
				clearA(c);
				fireCellAttributesChanged(c);
				break;
			case 1:
				clearC(c);
				fireCellClassChanged(c);
				break;
			case 2:
				clearE(c);
				fireCellEditableChanged(c);
				break;
			case 4:
				clearV(c);
				fireCellValueChanged(c);
				break;
			case 7:
				if (oldValue != null) {
					clearO(c);
				} else {
					setCellObject(null, c.getFirstRow(), c.getFirstColumn());
				}
				fireCellChanged(c);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		public String toString() {
			return super.toString()
					+ "["
					+ "type="
					+ AbstractDataGridModel.getTypeName(type)
					+ ",cell="
					+ c
					+ ",oldValue="
					+ ((oldValue != null) ? Arrays.asList(oldValue)
							: null) + "]";
		}
	}

	/**
	 * 单行/单列的增删编辑
	 * 类型：20 插入行，21 删除行，22 插入列，23 删除列
	 */
	class DataEdit extends com.syvotia.swing.cell.CellEdit implements Serializable {

		private int type;

		private int index;

		private List l;

		private Object columnObject;

		private LargeSpanEdit spanEdit;

		/**
		 * The other dimension, columns for row edits and rows for column edits, used only to size
		 * the tracked cell.
		 */
		private int count;

		public DataEdit(int type, List l, int index, int count,
				LargeSpanEdit spanEdit) {
			this(type, l, null, index, count, spanEdit);
		}

		public DataEdit(int type, List l, Object columnObject, int index,
				int count, LargeSpanEdit spanEdit) {
			this.type = type;
			this.index = index;
			this.l = l;
			this.columnObject = columnObject;
			this.spanEdit = spanEdit;
			this.count = count;
			setCell();
		}

		/**
		 * With count 0, such as a row inserted into a zero-column model, no cell is tracked.
		 */
		private void setCell() {
			if (count < 1)
				return;
			switch (type) {
			case 20:
			case 21:
				setCell(index, index, 0, count - 1);
				break;
			case 22:
			case 23:
				setCell(0, count - 1, index, index);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		/**
		 * 给指定索引添加一列数据
		 * @param index
		 * @param l
		 */
		private void addColumnImpl(int index, List l) {
			// Puts entry i of l back into row i, so l needs one entry per current row; the header
			// and width are restored after.
			int n = rows.size();
			for (int i = 0; i < n; i++) {
				((List) rows.get(i)).add(index, l.get(i));
			}

			columns.add(index, columnObject);
			setColumnSize();
		}

		/**
		 * 删除指定索引的一列数据
		 * @param index
		 */
		private void removeColumnImpl(int index) {
			int n = rows.size();
			for (int i = 0; i < n; i++) {
				((List) rows.get(i)).remove(index);
			}

			columns.remove(index);
			setColumnSize();
		}

		/**
		 * 根据数据类型 和是否撤销状态 调用增删行 增删列的实现方法
		 * 
		 * @param undo
		 *            boolean 是否是撤销状态
		 */
		private void changeData(boolean undo) {
			if (undo) {
				switch (type) {
				case 20:
					// Index-based replay relies on the rows around index matching their state when
					// the edit was made, which undo order keeps.
					rows.remove(index);
					break;
				case 21:
					rows
							.add(index, l);
					break;
				case 22:
					removeColumnImpl(index);
					break;
				case 23:
					addColumnImpl(index, l);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			} else {
				switch (type) {
				case 20:
					rows.add(index, l);
					break;
				case 21:
					rows.remove(index);
					break;
				case 22:
					addColumnImpl(index, l);
					break;
				case 23:
					removeColumnImpl(index);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			}
			// Styles and tracked formula cells move with the rows or columns.
			boolean add = (type == 20 || type == 22) != undo;
			// add is true when rows or columns come back, that is, an insert being redone or a
			// removal being undone; type 21 undone gives false != true, which is true.
			if (type == 20 || type == 21)
				adjustRowIndex(index, index, add);
			else
				adjustColumnIndex(index, index, add);
		}

		private void fireListeners(boolean undo) {
			if (undo) {
				switch (type) {
				case 20:
					fireTableRowsDeleted(index, index);
					break;
				case 21:
					fireTableRowsInserted(index, index);
					break;
				case 22:
					fireTableColumnsDeleted(index, index);
					break;
				case 23:
					fireTableColumnsInserted(index, index);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			} else {
				switch (type) {
				case 20:
					fireTableRowsInserted(index, index);
					break;
				case 21:
					fireTableRowsDeleted(index, index);
					break;
				case 22:
					fireTableColumnsInserted(index, index);
					break;
				case 23:
					fireTableColumnsDeleted(index, index);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			}
		}

		/**
		 * Data first, then spans, then listeners, so listeners see both the final cells and the
		 * final spans.
		 */
		public void undo() throws CannotUndoException {
			super.undo();
			changeData(true);
			if (spanEdit != null)
				spanEdit.changeSpan(true);

			fireListeners(true);
			if (spanEdit != null)
				spanEdit.fireListeners();
		}

		public void redo() throws CannotRedoException {
			super.redo();
			changeData(false);
			if (spanEdit != null)
				spanEdit.changeSpan(false);

			fireListeners(false);
			if (spanEdit != null)
				spanEdit.fireListeners();
		}

		public String toString() {
			return super.toString() + "[" + "type="
					+ AbstractDataGridModel.getTypeName(type) + ",index=" + index
					+ ",list=" + l + ",columnObject=" + columnObject + "]";
		}
	}

	/**
	 * Range form of DataEdit. For row edits l holds the rows, and for column edits it holds one
	 * list per column with the headers in columnObjectList.
	 */
	class LargeDataEdit extends com.syvotia.swing.cell.CellEdit implements
			Serializable {

		private int type;

		private int firstIndex;

		private int lastIndex;

		private List l;

		private List columnObjectList;

		private LargeSpanEdit spanEdit;

		private int count;

		public LargeDataEdit(int type, List l, int firstIndex, int lastIndex,
				int count, LargeSpanEdit spanEdit) {
			this(type, l, null, firstIndex, lastIndex, count, spanEdit);
		}

		public LargeDataEdit(int type, List l, List columnObjectList,
				int firstIndex, int lastIndex, int count, LargeSpanEdit spanEdit) {
			this.type = type;
			this.firstIndex = firstIndex;
			this.lastIndex = lastIndex;
			this.l = l;
			this.columnObjectList = columnObjectList;
			this.spanEdit = spanEdit;
			this.count = count;
			setCell();
		}

		private void setCell() {
			if (count < 1)
				return;
			switch (type) {
			case 20:
			case 21:
				setCell(firstIndex, lastIndex, 0, count - 1);
				break;
			case 22:
			case 23:
				setCell(0, count - 1, firstIndex, lastIndex);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		/**
		 * Reinserts each stored column at consecutive indexes, as addColumn's range loop does,
		 * then restores the headers.
		 */
		private void addColumnImpl() {
			int length = lastIndex - firstIndex + 1;
			int n = getRowCount();
			for (int i = 0; i < n; i++) {
				List row = (List) rows.get(i);
				for (int j = 0, k = firstIndex; j < length; j++, k++) {
					List ac = (List) l.get(j);
					row.add(k, ac.get(i));
				}
			}
			columns.addAll(firstIndex, columnObjectList);
			setColumnSize();
		}

		/**
		 * Clearing subList views removes the column range from each row and from columns.
		 */
		private void removeColumnImpl() {
			int n = getRowCount();
			for (int i = 0; i < n; i++) {
				((List) rows.get(i))
						.subList(firstIndex, lastIndex + 1).clear();
			}
			columns.subList(firstIndex, lastIndex + 1).clear();
			setColumnSize();
		}

		private void changeData(boolean undo) {
			if (undo) {
				switch (type) {
				case 20:
					rows.subList(firstIndex, lastIndex + 1).clear();
					break;
				case 21:
					rows.addAll(firstIndex, l);
					break;
				case 22:
					removeColumnImpl();
					break;
				case 23:
					addColumnImpl();
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			} else {
				switch (type) {
				case 20:
					rows.addAll(firstIndex, l);
					break;
				case 21:
					rows.subList(firstIndex, lastIndex + 1).clear();
					break;
				case 22:
					addColumnImpl();
					break;
				case 23:
					removeColumnImpl();
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			}
			// Styles and tracked formula cells move with the rows or columns.
			boolean add = (type == 20 || type == 22) != undo;
			// The shift covers the whole range firstIndex..lastIndex, in the direction given by
			// add.
			if (type == 20 || type == 21)
				adjustRowIndex(firstIndex, lastIndex, add);
			else
				adjustColumnIndex(firstIndex, lastIndex, add);
		}

		private void fireListeners(boolean undo) {
			if (undo) {
				switch (type) {
				case 20:
					fireTableRowsDeleted(firstIndex, lastIndex);
					break;
				case 21:
					fireTableRowsInserted(firstIndex, lastIndex);
					break;
				case 22:
					fireTableColumnsDeleted(firstIndex, lastIndex);
					break;
				case 23:
					fireTableColumnsInserted(firstIndex, lastIndex);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			} else {
				switch (type) {
				case 20:
					fireTableRowsInserted(firstIndex, lastIndex);
					break;
				case 21:
					fireTableRowsDeleted(firstIndex, lastIndex);
					break;
				case 22:
					fireTableColumnsInserted(firstIndex, lastIndex);
					break;
				case 23:
					fireTableColumnsDeleted(firstIndex, lastIndex);
					break;
				default:
					throw new RuntimeException("Illegal type value");
				}
			}
		}

		public void undo() throws CannotUndoException {
			super.undo();
			changeData(true);
			if (spanEdit != null)
				spanEdit.changeSpan(true);

			fireListeners(true);
			if (spanEdit != null)
				spanEdit.fireListeners();
		}

		public void redo() throws CannotRedoException {
			super.redo();
			changeData(false);
			if (spanEdit != null)
				spanEdit.changeSpan(false);

			fireListeners(false);
			if (spanEdit != null)
				spanEdit.fireListeners();
		}

		public String toString() {
			return super.toString() + "[" + "type="
					+ AbstractDataGridModel.getTypeName(type) + ",firstIndex="
					+ firstIndex + ",lastIndex=" + lastIndex + ",list=" + l
					+ ",columnObjectList=" + columnObjectList + "]";
		}

	}

	/**
	 * List of size nulls backed by no array. size is a public field that setColumnSize changes on
	 * emptyRow, and copying with new ArrayList uses toArray, giving size fresh nulls.
	 */
	static class CopiesList extends AbstractList {
		public int size;

		public CopiesList(int size) {
			this.size = size;
		}

		public int size() {
			return size;
		}

		/**
		 * Valid indexes return null, and any other index throws as a normal list would.
		 */
		public Object get(int index) {
			if (index >= 0 && index < size)
				return null;
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
					+ size());

		}

		public boolean contains(Object o) {
			return o == null;
		}

		public Object[] toArray() {
			return new Object[size];
		}
	}

	private void doCellChanged(int row, int column) {
		doCellChanged(row, row, column, column);
	}

	/**
	 * 单元格变更后，更新公式并自动设置值和类型
	 * @param c 单元格
	 */
	private void doCellChanged(Cell c) {
		doCellChanged(c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c
				.getLastColumn());
	}

	/**
	 * The auto-set flags come from getAutoSetsCellValue and getAutoSetsCellClass at the time of
	 * the call.
	 */
	private void doCellChanged(int firstRow, int lastRow, int firstColumn,
			int lastColumn) {
		doCellChanged(firstRow, lastRow, firstColumn, lastColumn,
				getAutoSetsCellValue(), getAutoSetsCellClass());
	}

	/**
	 * Normalizes formulas whose tracked cell lies in the area, writing back only non-null results
	 * through setValueAt, which records its own edit. Then, if either flag is set, it calls
	 * autoSetsCellValueAndClass for each cell of the area; rows 0..1 and columns 0..2 make six
	 * calls.
	 */
	private void doCellChanged(int firstRow, int lastRow, int firstColumn,
			int lastColumn, boolean setsValue, boolean setsClass) {
		Iterator it = formulaCells.iterator();
		while (it.hasNext()) {
			Cell c = (Cell) it.next();
			int row = c.getFirstRow();
			int column = c.getFirstColumn();
			// Only the top-left of each tracked cell is tested, so a formula at (3, 1) counts for
			// an area of rows 0..5 and columns 0..1.
			if (row >= firstRow && row <= lastRow && column >= firstColumn
					&& column <= lastColumn) {
				Object v = getValueAt(row, column);
				Formula newFormula = normalizeFormula(v, row, column);
				if (newFormula != null)
					setValueAt(newFormula, row, column);
			}
		}

		if (!(setsValue || setsClass))
			return;

		for (int r = firstRow; r <= lastRow; r++) {
			for (int col = firstColumn; col <= lastColumn; col++) {
				autoSetsCellValueAndClass(r, col, setsValue, setsClass);
			}
		}
	}

}
