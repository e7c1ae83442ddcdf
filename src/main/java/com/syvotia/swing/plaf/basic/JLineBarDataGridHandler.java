package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.cell.Cell;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * Line bar handler that selects whole rows of a JDataGrid.
 */
class JLineBarDataGridHandler extends BasicLineBarUI.TableHandler {

    @Override
    void handleSelectionOnPressed(JTable table, MouseEvent event, int index) {
        JDataGrid grid = (JDataGrid)table;
        boolean ctrlDown = event.isControlDown() ;
        boolean shiftDown = event.isShiftDown();

        int leadRow  = table.getSelectionModel().getLeadSelectionIndex();
        int leadCol = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        
        // unless extending with shift, the pressed row becomes the lead row
        // and the first visible column the lead column
        if( ctrlDown || !shiftDown) {
            leadRow = index;
            
            if( table.getParent() instanceof JViewport) {
                JViewport viewport = (JViewport)table.getParent();
                Point viewportPos = viewport.getViewPosition();

                // Column under the viewport's top-left corner, that is, the first visible column.
                // The result is -1 if no column is there.
                leadCol = table.columnAtPoint(viewportPos);
            }
        }
        
        // Shift without Ctrl extends the selection from the lead row to the pressed row,
        // inclusive. For example, lead 5 and press 2 select rows 2 to 5.
        if(!ctrlDown && shiftDown){
            int startRow = Math.min(leadRow, index);
            int stopRow = Math.max(leadRow, index);
            
            grid.changeSelection(startRow, stopRow, 0, grid.getColumnCount()-1, leadRow, leadRow, leadCol, leadCol, ctrlDown, shiftDown, false);
        } else {
            boolean processed = false;
            // With Ctrl held, leadRow equals the pressed row. When the client property is TRUE and
            // that row is already fully selected, the press deselects it instead.
            if( ctrlDown &&  Boolean.TRUE.equals(grid.getClientProperty("JDataGrid.toggleSelectionOnCtrlDown")) ) {
                if( grid.isFullRowSelected(leadRow)) {
                    grid.getCellSelectionModel().removeSelectionCell(new Cell(leadRow, leadRow, 0, grid.getColumnCount()-1));
                    processed = true;
                }
            }
            if( !processed ) {
                // select the whole row
                grid.changeSelection(index, index, 0, grid.getColumnCount()-1, leadRow, leadRow, leadCol, leadCol, ctrlDown, shiftDown, false);
            }
        }
    }

    /**
     * Extends the selection over the whole rows from index to toRow,
     * keeping the current lead row and column.
     */
    @Override
    void handleSelectionOnDragged(JTable table, MouseEvent event, int index, int toRow) {
        JDataGrid grid = (JDataGrid)table;
        
        int leadRow  = table.getSelectionModel().getLeadSelectionIndex();
        int leadCol = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();

        // Shift is passed as held and Ctrl as not, so the grid treats the drag as extending the
        // selection.
        grid.changeSelection(index, toRow, 0, grid.getColumnCount()-1, leadRow, leadRow, leadCol, leadCol, false, true, false);
    }
}
