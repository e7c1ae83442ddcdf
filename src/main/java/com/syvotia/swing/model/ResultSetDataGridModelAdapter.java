/*
 * Connects a paged ResultSetTableModel to a DataGridModel whose rows span the whole result set
 * rather than only the loaded page. Row indices are mapped both ways through the table model's
 * modelToDataRow and dataToModelRow. The grid's row count follows the table model's current total
 * row count, clamped at zero, on both table events and property changes.
 */
package com.syvotia.swing.model;

import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.DefaultDataGridModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class ResultSetDataGridModelAdapter extends DataGridModelAdapter implements DataGridModel {

    private ResultSetTableModel tableModel;

    public ResultSetDataGridModelAdapter(ResultSetTableModel tableModel) {
        super(tableModel);
        this.tableModel = tableModel;
        this.tableModel.addPropertyChangeListener(new Handler());
    }

    public ResultSetTableModel getResultSetTableModel() {
        return tableModel;
    }

    @Override
    DataGridModel createDataGridModel(TableModel tableModel) {
        // The parameter is cast, so any other TableModel type throws ClassCastException; a
        // negative total is clamped to 0 below, so the grid starts with no rows.
        ResultSetTableModel model = (ResultSetTableModel) tableModel;

        int allRowCount = model.getCurrentAllRowCount();
        if (allRowCount < 0) {
            allRowCount = 0;
        }

        return new DefaultDataGridModel(allRowCount, model.getColumnCount());
    }

    @Override
    int convertRowIndexToDataGridModel(int rowIndex) {
        return tableModel.modelToDataRow(rowIndex);
    }

    @Override
    int convertRowIndexToTableModel(int rowIndex) {
        return tableModel.dataToModelRow(rowIndex);
    }

    @Override
    void configureDataGridModel(TableModelEvent e) {
        DataGridModel dataGridModel = getDataGridModel();
        dataGridModel.setRowCount(tableModel.getCurrentAllRowCount() < 0 ? 0 : tableModel.getCurrentAllRowCount());
        dataGridModel.setColumnCount(tableModel.getColumnCount());
    }

    class Handler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();
            if (property.equals("allRowCount") || property.equals("currentAllRowCount")) {
                int rowCount = tableModel.getCurrentAllRowCount();
                // Negative counts are ignored, keeping the previous grid row count. The rows of the
                // page still shown stay until its new page comes, as after deleting its only row.
                if (rowCount >= 0) {
                    // The max keeps the grid at least as long as the data row that modelToDataRow
                    // gives for the loaded row count: with a total of 40 and that value at 50, the
                    // grid gets 50 rows.
                    getDataGridModel().setRowCount(Math.max(rowCount, tableModel.modelToDataRow(tableModel.getRowCount())));
                }
            }
        }
    }
}
