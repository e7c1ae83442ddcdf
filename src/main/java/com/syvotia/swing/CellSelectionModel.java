/*
 * Declares a cell selection made of several ranges, using the ListSelectionModel modes, with an
 * anchor and a lead cell, row and column bounds and a count. The selection can be replaced,
 * extended or reduced by one cell or an array of cells. It can be asked whether a row, a column or
 * a cell is selected. Row and column interval methods take part when the grid's shape changes.
 * Changes are reported to CellSelectionListeners and PropertyChangeListeners.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.CellSelectionListener;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A selection of several cell ranges; the modes are those of ListSelectionModel.
 * 
 * @see javax.swing.ListSelectionModel
 */
public interface CellSelectionModel {

    void setSelectionMode(int mode);

    int getSelectionMode();

    void setSelectionCell(Cell cell);

    void setSelectionCells(Cell[] cells);

    void addSelectionCell(Cell cell);

    void addSelectionCells(Cell[] cells);

    void removeSelectionCell(Cell cell);

    void removeSelectionCells(Cell[] cells);

    List getSelectionList();

    Cell getSelectedCell();

    Cell[] getSelectedCells();

    /**
     * The anchor is set as a row and column pair but read back one coordinate at a time; the lead
     * works the same way.
     */
    void setAnchorSelectionCell(int row, int column);

    int getAnchorSelectionRow();

    int getAnchorSelectionColumn();

    void setLeadSelectionCell(int row, int column);

    int getLeadSelectionRow();

    int getLeadSelectionColumn();

    int getMinSelectionRow();

    int getMaxSelectionRow();

    int getMinSelectionColumn();

    int getMaxSelectionColumn();

    int getSelectionCount();

    boolean isRowSelected(int row);

    boolean isColumnSelected(int column);

    boolean isCellSelected(int row, int column);

    boolean isCellSelected(Cell c);

    boolean isSelectionEmpty();

    void clearSelection();

    void setValueIsAdjusting(boolean valueIsAdjusting);

    boolean getValueIsAdjusting();

    void insertRowInterval(int row, int length, boolean before);

    void removeRowInterval(int row0, int row1);

    void insertColumnInterval(int column, int length, boolean before);

    void removeColumnInterval(int column0, int column1);

    void addCellSelectionListener(CellSelectionListener l);

    void removeCellSelectionListener(CellSelectionListener l);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
