package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.DataGridModelListener;

import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;

/**
 * The model of a data grid: besides the values of a TableModel, each cell carries attributes, a
 * class and an editable flag, and cells may be merged into spans. Every change fires a
 * DataGridModelEvent, and undoable edits go to the UndoableEditListeners.
 */
public interface DataGridModel extends TableModel, CellSpanModel {

	AttributeSet getCellAttributes(int rowIndex, int columnIndex);

	void setCellAttributes(AttributeSet attributes, int rowIndex, int columnIndex);

	void setCellAttributes(AttributeSet attributes, Cell c);

	Class getCellClass(int rowIndex, int columnIndex);

	void setCellClass(Class c, int rowIndex, int columnIndex);

	void setCellClass(Class c, Cell cell);

	void setRowCount(int rowCount);

	void setColumnCount(int columnCount);

	void setColumnName(String name, int columnIndex);

	void setColumnClass(Class c, int columnIndex);

	void addDataGridModelListener(DataGridModelListener l);

	void removeDataGridModelListener(DataGridModelListener l);

	void addUndoableEditListener(UndoableEditListener l);

	void removeUndoableEditListener(UndoableEditListener l);
}
