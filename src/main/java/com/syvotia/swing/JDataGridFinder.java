/*
 * Adapts generic table searching to data grids. The cell type comes per cell from a DataGridModel,
 * falling back to the column class when the model is of another type or returns null. Found cells
 * are selected through the grid's own selectCell.
 */
package com.syvotia.swing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Implements basic find functions. 
 */
class JDataGridFinder extends JTableFinder {
    @Override
    protected Class getCellClass(JTable table, int row, int column) {
        // The cast assumes the table is a JDataGrid; any other JTable throws ClassCastException.
        JDataGrid dataGrid = (JDataGrid)table;
        TableModel model = dataGrid.getModel();
        if (model instanceof DataGridModel) {
            Class c = ((DataGridModel)model).getCellClass(row, column);
            if (c == null) {
                return table.getColumnClass(column);
            }
            else {
                return c;
            }
        }
        else {
            return table.getColumnClass(column);
        }
    }
    
    @Override
    protected void selectCell(JTable table, int row, int column) {
        ((JDataGrid)table).selectCell(row, column, true);
    }
} // JDataGridFinder
