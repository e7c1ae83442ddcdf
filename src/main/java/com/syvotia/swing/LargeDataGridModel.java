/*
 * Stores a grid's row and column counts apart from its data, so only rows, cells and columns that
 * were actually written take memory. Cells live in a two-level sorted map, from row index to
 * RowObject and within it from column index to CellObject, while per-column name and class sit in
 * a separate map of ColumnObject. Getters walk the maps without creating anything and fall back to
 * a default or null when nothing is stored. Setters create the entry on demand, change it, then
 * fire the matching table event. Shrinking a count drops stored entries in the removed range
 * before the delete event fires.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;

import java.io.Serializable;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.text.AttributeSet;

public class LargeDataGridModel extends AbstractDataGridModel implements Serializable
{
	/**
	 * Prints both maps to standard output; rows print as their cell maps through
	 * RowObject.toString.
	 */
	void dump()
	{
		System.out.println("rowMap=" + rowMap);
		System.out.println("columnMap=" + columnMap);
	}

	/**
	 * The logical size reported to the table, kept apart from the maps: a 1000 by 1000 grid with
	 * one written cell holds one RowObject and one CellObject.
	 */
	private int rowCount;
	private int columnCount;

	//map<Integer, RowObject>
	private SortedMap rowMap;
	//map<Integer, ColumnObject>
	private SortedMap columnMap;

	public LargeDataGridModel()
	{
		this(0, 0);
	}

	/**
	 * Both maps start empty, so every cell reads as null and editable until something is written.
	 */
	public LargeDataGridModel(int rowCount, int columnCount)
	{
		this.rowMap = new TreeMap();
		this.columnMap = new TreeMap();
		this.rowCount = rowCount;
		this.columnCount = columnCount;
	}

	public void setRowCount(int rowCount)
	{
		// The new count is stored before trimming and firing, so listeners already see it. Going
		// from 10 to 6 rows drops stored rows 6 to 9 and fires a delete for 6..9. Going from 6 to
		// 10 fires an insert for 6..9. An equal count fires nothing.
		int oldRowCount = this.rowCount;
		this.rowCount = rowCount;
		if (rowCount > oldRowCount)
		{
			adjustRow(oldRowCount, rowCount - 1, true);
			fireTableRowsInserted(oldRowCount, rowCount - 1);
		}
		else if (rowCount < oldRowCount)
		{
			adjustRow(rowCount, oldRowCount - 1, false);
			fireTableRowsDeleted(rowCount, oldRowCount - 1);
		}
	}

	private void adjustRow(int firstRow, int lastRow, boolean add)
	{
		// Only removal touches rowMap here: keys inside firstRow..lastRow inclusive are dropped,
		// and this loop does not renumber stored rows past lastRow. Both cases then pass the range
		// on to adjustRowIndex.
		if (!add)
		{
			for (Iterator rowIterator = rowMap.keySet().iterator(); rowIterator
					.hasNext(); )
			{
				int row = ((Integer) rowIterator.next()).intValue();
				if (row < firstRow || row > lastRow)
				{
					continue;
				}
				// Removing through the iterator keeps the ongoing walk over the TreeMap key set
				// valid, where rowMap.remove would throw ConcurrentModificationException.
				rowIterator.remove();
			}
		}
		adjustRowIndex(firstRow, lastRow, add);
	}

	public void setColumnCount(int columnCount)
	{
		int oldColumnCount = this.columnCount;
		this.columnCount = columnCount;
		// This follows the same pattern as setRowCount: the count is updated first, then stored
		// entries are trimmed, then an insert or delete event is fired for the changed range.
		if (columnCount > oldColumnCount)
		{
			adjustColumn(oldColumnCount, columnCount - 1, true);
			fireTableColumnsInserted(oldColumnCount, columnCount - 1);
		}
		else if (columnCount < oldColumnCount)
		{
			adjustColumn(columnCount, oldColumnCount - 1, false);
			fireTableColumnsDeleted(columnCount, oldColumnCount - 1);
		}
	}

	private void adjustColumn(int firstColumn, int lastColumn, boolean add)
	{
		// Cells are keyed inside each row, so removing columns must clear both the column metadata
		// map and every stored row's cells in the range. Adding leaves the maps untouched before
		// adjustColumnIndex runs.
		if (!add)
		{
			for (Iterator columnIterator = columnMap.keySet().iterator(); columnIterator
					.hasNext(); )
			{
				int column = ((Integer) columnIterator.next()).intValue();
				if (column < firstColumn || column > lastColumn)
				{
					continue;
				}
				columnIterator.remove();
			}

			for (Iterator rowIterator = rowMap.values().iterator(); rowIterator
					.hasNext(); )
			{
				RowObject rowObject = (RowObject) rowIterator.next();
				rowObject.adjustColumn(firstColumn, lastColumn, add);
			}
		}
		adjustColumnIndex(firstColumn, lastColumn, add);
	}

	public String getColumnName(int column)
	{
		// A stored ColumnObject takes precedence even when its name is still null, for example
		// after only setColumnClass, so null is returned then instead of the superclass name.
		ColumnObject columnObject = getColumnObject(column);
		return columnObject != null ? columnObject.getName()
				: super.getColumnName(column);
	}

	public void setColumnName(String columnName, int column)
	{
		ColumnObject columnObject = getColumnObject(column, true);
		columnObject.setName(columnName);
		fireTableColumnHeaderUpdated(column);
	}

	public Class getColumnClass(int column)
	{
		ColumnObject columnObject = getColumnObject(column);
		return columnObject != null ? columnObject.getType()
				: super.getColumnClass(column);
	}

	/**
	 * True only when a class was stored for the column. This lets callers tell an explicit class
	 * from the superclass default that getColumnClass falls back to.
	 */
	public boolean isColumnClassSet(int column)
	{
		ColumnObject columnObject = getColumnObject(column);
		Class type = columnObject != null ? columnObject.getType() : null;
		return type != null;
	}

	public void setColumnClass(Class columnClass, int column)
	{
		ColumnObject columnObject = getColumnObject(column, true);
		columnObject.setType(columnClass);
		fireTableColumnUpdated(column);
	}

	public void setCellEditable(boolean editable, int row, int column)
	{
		// The boolean is boxed into the cell's Boolean field, so after this getCellEditable
		// returns a value instead of null.
		CellObject cellObject = getCellObject(row, column, true);
		cellObject.setEditable(editable);
		fireCellAttributesChanged(row, column);
	}

	public AttributeSet getCellAttributes(int row, int column)
	{
		CellObject cellObject = getCellObject(row, column);
		AttributeSet attributes = cellObject != null ? cellObject
				.getAttributes() : null;
		// copyAttributes is used on both read and write, so later changes to a caller's mutable
		// set do not reach the stored one.
		return attributes != null ? attributes.copyAttributes() : null;
	}

	public void setCellAttributes(AttributeSet attributes, int row, int column)
	{
		CellObject cellObject = getCellObject(row, column, true);
		cellObject.setAttributes(attributes != null ? attributes
				.copyAttributes() : null);
		fireCellAttributesChanged(row, column);
	}

	/**
	 * Returns null when the cell has no class of its own; there is no fallback to the column class
	 * here.
	 */
	public Class getCellClass(int row, int column)
	{
		CellObject cellObject = getCellObject(row, column);
		return cellObject != null ? cellObject.getType() : null;
	}

	public void setCellClass(Class cellClass, int row, int column)
	{
		CellObject cellObject = getCellObject(row, column, true);
		cellObject.setType(cellClass);
		fireCellClassChanged(row, column);
	}

	public int getRowCount()
	{
		return rowCount;
	}

	public int getColumnCount()
	{
		return columnCount;
	}

	public boolean isCellEditable(int row, int column)
	{
		CellObject cellObject = getCellObject(row, column);
		// A missing cell and a cell whose flag was never set both count as editable.
		return cellObject != null ? cellObject.isEditable() : true;
	}


	/**
	 * Tri-state: null means no flag was ever stored, unlike isCellEditable, which turns that case
	 * into true.
	 */
	public Boolean getCellEditable(int row,int column)
	{
		CellObject cellObject = getCellObject(row, column);
		return cellObject != null ? cellObject.getEditable()
				:  null;
	}

	public Object getValueAt(int row, int column)
	{
		CellObject cellObject = getCellObject(row, column);
		return cellObject != null ? cellObject.getValue() : null;
	}

	/**
	 * Creates the row and cell if needed. CellObject.setValue may then swap the value for a
	 * normalized formula and update dependent cells before the value-changed event fires.
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		CellObject cellObject = getCellObject(row, column, true);
		cellObject.setValue(aValue, row);
		fireCellValueChanged(row, column);
	}

	private int getFirstRow()
	{
		// -1 stands for no stored rows.
		if (rowMap.isEmpty())
			return -1;
		return ((Integer) rowMap.firstKey()).intValue();
	}

	private int getLastRow()
	{
		if (rowMap.isEmpty())
			return -1;
		return ((Integer) rowMap.lastKey()).intValue();
	}

	private RowObject getRowObject(int row)
	{
		return getRowObject(row, false);
	}

	private RowObject getRowObject(int row, boolean create)
	{
		// In create mode the row is fetched or inserted at any index, even one outside rowCount.
		// Otherwise the index is first checked against the first and last stored keys: with stored
		// rows 3 and 8, a request for row 12 returns null before any get.
		if (create)
		{
			Integer rowObj = new Integer(row);
			RowObject rowObject = (RowObject) rowMap.get(rowObj);
			if (rowObject == null)
			{
				rowObject = new RowObject(row);
				rowMap.put(rowObj, rowObject);
			}
			return rowObject;
		}
		if (rowMap.isEmpty())
			return null;
		int firstRow = getFirstRow();
		int lastRow = getLastRow();
		if (row >= firstRow && row <= lastRow)
			return (RowObject) rowMap.get(new Integer(row));
		else
			return null;
	}

	private CellObject getCellObject(int row, int column)
	{
		return getCellObject(row, column, false);
	}

	private CellObject getCellObject(int row, int column, boolean create)
	{
		// A missing row gives null without creating anything. In create mode both the row and the
		// cell are created.
		RowObject rowObject = getRowObject(row, create);
		return rowObject != null ? rowObject.getCellObject(column, create)
				: null;
	}

	private ColumnObject getColumnObject(int column)
	{
		return getColumnObject(column, false);
	}

	private int getFirstColumn()
	{
		if (columnMap.isEmpty())
			return -1;
		return ((Integer) columnMap.firstKey()).intValue();
	}

	private int getLastColumn()
	{
		if (columnMap.isEmpty())
			return -1;
		return ((Integer) columnMap.lastKey()).intValue();
	}

	private ColumnObject getColumnObject(int column, boolean create)
	{
		// Uses the same create-or-lookup scheme as getRowObject, applied to the column metadata
		// map.
		if (create)
		{
			Integer columnObj = new Integer(column);
			ColumnObject columnObject = (ColumnObject) columnMap.get(columnObj);
			if (columnObject == null)
			{
				columnObject = new ColumnObject(column);
				columnMap.put(columnObj, columnObject);
			}
			return columnObject;
		}
		if (columnMap.isEmpty())
			return null;
		int firstColumn = getFirstColumn();
		int lastColumn = getLastColumn();
		if (column >= firstColumn && column <= lastColumn)
			return (ColumnObject) columnMap.get(new Integer(column));
		else
			return null;
	}

	/**
	 * One stored row: its cells are keyed by column in a sorted map, and row records the index
	 * given at creation. As an inner class it holds a reference to the model.
	 */
	class RowObject implements Serializable
	{
		private SortedMap cellMap;
		private int row;

		public RowObject(int row)
		{
			cellMap = new TreeMap();
			this.row = row;
		}

		public CellObject getCellObject(int column)
		{
			return getCellObject(column, false);
		}

		public CellObject getCellObject(int column, boolean create)
		{
			if (create)
			{
				Integer cellObj = new Integer(column);
				CellObject cellObject = (CellObject) cellMap.get(cellObj);
				if (cellObject == null)
				{
					cellObject = new CellObject(column);
					cellMap.put(cellObj, cellObject);
				}
				return cellObject;
			}
			// Inside RowObject, getFirstColumn and getLastColumn resolve to this row's own
			// methods, so the bounds come from this row's cells, not from the model's column map.
			if (cellMap.isEmpty())
				return null;
			int firstColumn = getFirstColumn();
			int lastColumn = getLastColumn();
			if (column >= firstColumn && column <= lastColumn)
				return (CellObject) cellMap.get(new Integer(column));
			else
				return null;
		}

		public int getRow()
		{
			return row;
		}

		public int getFirstColumn()
		{
			if (cellMap.isEmpty())
				return -1;
			return ((Integer) cellMap.firstKey()).intValue();
		}

		public int getLastColumn()
		{
			if (cellMap.isEmpty())
				return -1;
			return ((Integer) cellMap.lastKey()).intValue();
		}

		private void adjustColumn(int firstColumn, int lastColumn, boolean add)
		{
			// Only removal does anything here: cells in firstColumn..lastColumn are dropped, and
			// cells after the range keep their keys.
			if (!add)
			{
				for (Iterator columnIterator = cellMap.keySet().iterator(); columnIterator
						.hasNext(); )
				{
					int column = ((Integer) columnIterator.next()).intValue();
					if (column < firstColumn || column > lastColumn)
					{
						continue;
					}
					columnIterator.remove();
				}
			}
		}

		public String toString()
		{
			return this.cellMap != null ? cellMap.toString() : super.toString();
		}
	}

	/**
	 * Per-cell state. Each field stays null until set, and null means a default applies: editable
	 * true, no attributes, no class. As an inner class it can call the model's formula and
	 * auto-set methods directly from setValue.
	 */
	class CellObject implements Serializable
	{
		private int column;
		private AttributeSet attributes;
		private Class type;
		private Boolean editable;
		private Object value;

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Column:");
			sb.append(this.column);
			sb.append("A:");
			sb.append(this.attributes);
			sb.append("C:");
			sb.append(this.type);
			sb.append("E:");
			sb.append(this.editable);
			sb.append("V:");
			sb.append(this.value);
			return sb.toString();
		}

		public CellObject(int column)
		{
			this.column = column;
		}

		public AttributeSet getAttributes()
		{
			return attributes;
		}

		public void setAttributes(AttributeSet attributes)
		{
			this.attributes = attributes;
		}

		public Boolean getEditable()
		{
			return editable;
		}

		public void setEditable(Boolean editable)
		{
			this.editable = editable;
		}

		public boolean isEditable()
		{
			if (this.editable == null)
				return true;
			else
				return editable.booleanValue();
		}

		public Object getValue()
		{
			return value;
		}

		/**
		 * The row is passed in because a CellObject stores only its column. The raw value is
		 * stored first and replaced if normalizeFormula returns a Formula for this cell. If either
		 * auto-set flag is on, both flags go to autoSetsCellValueAndClass. Finally
		 * changeFormulaCells is called for this cell.
		 */
		public void setValue(Object value, int row)
		{
			this.value = value;
			Formula newFormula = normalizeFormula(value, row, column);
			if (newFormula != null)
				this.value = newFormula;

			boolean setsValue = getAutoSetsCellValue();
			boolean setsClass = getAutoSetsCellClass();
			if (setsValue || setsClass)
				autoSetsCellValueAndClass(row, column, setsValue, setsClass);

			changeFormulaCells(new Cell(row, column), false, false);
		}

		public Class getType()
		{
			return type;
		}

		public void setType(Class type)
		{
			this.type = type;
		}

		public int getColumn()
		{
			return column;
		}
	}

	/**
	 * Column-wide overrides; a null name or type makes the model's getters return null as long as
	 * this object exists.
	 */
	class ColumnObject implements Serializable
	{
		private int column;
		private Class type;
		private String name;

		public ColumnObject(int column)
		{
			this.column = column;
		}

		public Class getType()
		{
			return type;
		}

		public int getColumn()
		{
			return column;
		}

		public String getName()
		{
			return name;
		}

		public void setType(Class type)
		{
			this.type = type;
		}

		public void setName(String columnName)
		{
			this.name = columnName;
		}
	}

	/**
	 * Identical or both-null sets match. Otherwise isEqual compares contents, and one null side
	 * means no match.
	 */
	private static boolean eq(AttributeSet a, AttributeSet b)
	{
		if (a == b)
			return true;
		if ((a == null) || (b == null))
			return false;
		else
			return a.isEqual(b);
	}

	/**
	 * Null-safe equality: two nulls match, and otherwise a.equals decides.
	 */
	private static boolean eq(Object a, Object b)
	{
		if (a == null)
			return b == null;
		else
			return a.equals(b);
	}
}
