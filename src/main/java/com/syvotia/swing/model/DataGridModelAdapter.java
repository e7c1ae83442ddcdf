/*
 * The constructor asks the subclass for the inner model, then hangs one Handler on both models. A
 * table model event first lets the subclass resync the inner model and is then re-fired with this
 * adapter as source. An inner model event is re-fired with its rows mapped back to table rows.
 * Calls that take a row convert it to inner model rows before delegating, and Cells coming back
 * are mapped the other way; column indexes never change. Table and grid listeners live in this
 * adapter's own list, while undo and span listeners go straight to the inner model.
 */
package com.syvotia.swing.model;

import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.CellSpanListener;
import com.syvotia.swing.event.DataGridModelEvent;
import com.syvotia.swing.event.DataGridModelListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;

/**
 * Shows a plain TableModel as a data grid model. Values and counts come from the table model;
 * attributes, classes, editable flags and spans live in an inner data grid model, which is brought
 * in step on each change of the table model. Rows of the two models may differ (a page of a
 * result set against all of its rows), and the subclass maps them.
 */
public abstract class DataGridModelAdapter implements DataGridModel {

    /**
     * Holds this adapter's own TableModelListener and DataGridModelListener registrations; only
     * the two fire methods read it, and Handler drives them.
     */
    protected EventListenerList listenerList = new EventListenerList();

    private TableModel tableModel;

    private DataGridModel dataGridModel;

    public DataGridModelAdapter(TableModel tableModel) {
        this.tableModel = tableModel;
        // Runs inside this constructor, before any subclass constructor body or field initializer,
        // so the factory may rely only on its argument and not on fields of the subclass.
        this.dataGridModel = createDataGridModel(tableModel);
        Handler handler = new Handler();
        // One handler serves both models, so it is added only after the inner model exists.
        tableModel.addTableModelListener(handler);
        dataGridModel.addDataGridModelListener(handler);
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public DataGridModel getDataGridModel() {
        return dataGridModel;
    }

    abstract DataGridModel createDataGridModel(TableModel tableModel);

    /**
     * Maps a table model row to the matching inner model row; every row-keyed delegation below
     * goes through it.
     */
    abstract int convertRowIndexToDataGridModel(int rowIndex);

    /**
     * Maps an inner model row back to a table model row for Cells and events leaving the inner
     * model, so it must undo convertRowIndexToDataGridModel for spans to round-trip.
     */
    abstract int convertRowIndexToTableModel(int rowIndex);

    /**
     * Brings the inner data grid model in step with the table model after e.
     */
    abstract void configureDataGridModel(TableModelEvent e);

    /**
     * Maps both row bounds and keeps the columns: if the mapping added a page offset of 20,
     * Cell(0, 1, 2, 3) becomes Cell(20, 21, 2, 3). c must not be null, as its getters are called
     * directly.
     */
    private Cell toDataGridModel(Cell c) {
        return new Cell(convertRowIndexToDataGridModel(c.getFirstRow()),
                convertRowIndexToDataGridModel(c.getLastRow()), c.getFirstColumn(), c.getLastColumn());
    }

    /**
     * A null cell from the inner model is returned as null rather than dereferenced.
     */
    private Cell toTableModel(Cell c) {
        return c == null ? null : new Cell(convertRowIndexToTableModel(c.getFirstRow()),
                convertRowIndexToTableModel(c.getLastRow()), c.getFirstColumn(), c.getLastColumn());
    }

    /**
     * Builds a new array of the same length and maps each element on its own; null elements stay
     * null.
     */
    private Cell[] toTableModel(Cell[] a) {
        Cell[] b = new Cell[a.length];
        for (int i = 0; i < a.length; i++) {
            b[i] = toTableModel(a[i]);
        }
        return b;
    }

    // TableModel

    public int getRowCount() {
        // Counts and names come from the table model, so they are in table rows even when the
        // inner model holds a different number of rows.
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return tableModel.getColumnName(columnIndex);
    }

    /**
     * A class set on the inner model wins over the table model's.
     */
    public Class getColumnClass(int columnIndex) {
        Class c = dataGridModel.getColumnClass(columnIndex);
        // Object.class counts as no setting: if the inner model says Object for a column and the
        // table model says Integer, Integer is returned.
        return c != null && c != Object.class ? c : tableModel.getColumnClass(columnIndex);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A cell is editable only when both models agree. The table model is asked with its own
        // row, the inner model with the converted one.
        return tableModel.isCellEditable(rowIndex, columnIndex)
                && dataGridModel.isCellEditable(convertRowIndexToDataGridModel(rowIndex), columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Values bypass the inner model and read or write the table model at the caller's row.
        return tableModel.getValueAt(rowIndex, columnIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        tableModel.setValueAt(aValue, rowIndex, columnIndex);
    }

    public void addTableModelListener(TableModelListener l) {
        listenerList.add(TableModelListener.class, l);
    }

    public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(TableModelListener.class, l);
    }

    // DataGridModel

    public AttributeSet getCellAttributes(int rowIndex, int columnIndex) {
        // Attributes, like classes and spans below, are stored per inner model row, so the row is
        // converted and the column is passed unchanged.
        return dataGridModel.getCellAttributes(convertRowIndexToDataGridModel(rowIndex), columnIndex);
    }

    public void setCellAttributes(AttributeSet attributes, int rowIndex, int columnIndex) {
        dataGridModel.setCellAttributes(attributes, convertRowIndexToDataGridModel(rowIndex), columnIndex);
    }

    public void setCellAttributes(AttributeSet attributes, Cell c) {
        dataGridModel.setCellAttributes(attributes, toDataGridModel(c));
    }

    public Class getCellClass(int rowIndex, int columnIndex) {
        return dataGridModel.getCellClass(convertRowIndexToDataGridModel(rowIndex), columnIndex);
    }

    public void setCellClass(Class c, int rowIndex, int columnIndex) {
        dataGridModel.setCellClass(c, convertRowIndexToDataGridModel(rowIndex), columnIndex);
    }

    public void setCellClass(Class c, Cell cell) {
        dataGridModel.setCellClass(c, toDataGridModel(cell));
    }

    public void setRowCount(int rowCount) {
        // These count and name setters reach only the inner model, while getRowCount,
        // getColumnCount and getColumnName answer from the table model, so these calls do not
        // change what those getters return.
        dataGridModel.setRowCount(rowCount);
    }

    public void setColumnCount(int columnCount) {
        dataGridModel.setColumnCount(columnCount);
    }

    public void setColumnName(String name, int columnIndex) {
        dataGridModel.setColumnName(name, columnIndex);
    }

    public void setColumnClass(Class c, int columnIndex) {
        dataGridModel.setColumnClass(c, columnIndex);
    }

    public void addDataGridModelListener(DataGridModelListener l) {
        // Registered here and not on the inner model, so listeners receive Handler's re-fired
        // events with this adapter as source and rows in table terms.
        listenerList.add(DataGridModelListener.class, l);
    }

    public void removeDataGridModelListener(DataGridModelListener l) {
        listenerList.remove(DataGridModelListener.class, l);
    }

    /**
     * The edits are those of the inner model.
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        dataGridModel.addUndoableEditListener(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        dataGridModel.removeUndoableEditListener(l);
    }

    // CellSpanModel

    public boolean hasCellSpans(int rowIndex, int columnIndex) {
        return dataGridModel.hasCellSpans(convertRowIndexToDataGridModel(rowIndex), columnIndex);
    }

    public Cell getCellSpans(int rowIndex, int columnIndex) {
        // The row going in is converted to inner rows, and the span coming back is converted to
        // table rows.
        return toTableModel(dataGridModel.getCellSpans(convertRowIndexToDataGridModel(rowIndex), columnIndex));
    }

    public boolean hasCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        return dataGridModel.hasCellSpans(convertRowIndexToDataGridModel(firstRow),
                convertRowIndexToDataGridModel(lastRow), firstColumn, lastColumn);
    }

    public Cell[] getCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        // Both row bounds are converted, and each Cell of the result is mapped back.
        return toTableModel(dataGridModel.getCellSpans(convertRowIndexToDataGridModel(firstRow),
                convertRowIndexToDataGridModel(lastRow), firstColumn, lastColumn));
    }

    public boolean isSpannedCell(Cell c) {
        return dataGridModel.isSpannedCell(toDataGridModel(c));
    }

    public Cell[] getSpannedCells() {
        return toTableModel(dataGridModel.getSpannedCells());
    }

    public boolean merge(Cell c) {
        // The Cell is converted to inner rows; the inner model's boolean result is returned as is.
        return dataGridModel.merge(toDataGridModel(c));
    }

    public boolean split(Cell c) {
        return dataGridModel.split(toDataGridModel(c));
    }

    /**
     * The events are those of the inner model, in its rows.
     */
    public void addCellSpanListener(CellSpanListener l) {
        dataGridModel.addCellSpanListener(l);
    }

    public void removeCellSpanListener(CellSpanListener l) {
        dataGridModel.removeCellSpanListener(l);
    }

    protected void fireTableChanged(TableModelEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // getListenerList stores class and listener pairs, class at the even index and the
        // listener after it. Walking from the end notifies the most recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TableModelListener.class) {
                ((TableModelListener) listeners[i + 1]).tableChanged(e);
            }
        }
    }

    protected void fireCellChanged(DataGridModelEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // Same pairwise walk, picking out only the DataGridModelListener entries.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DataGridModelListener.class) {
                ((DataGridModelListener) listeners[i + 1]).cellChanged(e);
            }
        }
    }

    /**
     * Passes the events of both models on as this adapter's, in the rows of the table model.
     */
    class Handler implements TableModelListener, DataGridModelListener {

        public void tableChanged(TableModelEvent e) {
            // Resyncs the inner model before re-firing, so listeners that query spans or
            // attributes in response see it already updated.
            configureDataGridModel(e);
            // Rows and column are copied without conversion because this event is already in table
            // rows; only the source changes.
            fireTableChanged(new TableModelEvent(DataGridModelAdapter.this, e.getFirstRow(),
                    e.getLastRow(), e.getColumn(), e.getType()));
        }

        public void cellChanged(DataGridModelEvent e) {
            // Inner rows are mapped back: with a page offset of 20, a change on inner row 21
            // reaches listeners as table row 1.
            fireCellChanged(new DataGridModelEvent(DataGridModelAdapter.this, e.getType(),
                    convertRowIndexToTableModel(e.getFirstRow()), convertRowIndexToTableModel(e.getLastRow()),
                    e.getFirstColumn(), e.getLastColumn()));
        }
    }
}
