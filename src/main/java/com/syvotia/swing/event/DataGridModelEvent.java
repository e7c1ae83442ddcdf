package com.syvotia.swing.event;

import java.util.EventObject;

/**
 * Tells of a change to a cell range of a data grid model. The type is 0 attributes, 1 class,
 * 2 editable, 3 span, 4 value or 5 the whole cell.
 */
public class DataGridModelEvent extends EventObject
{
    private int type;

    private int firstRow;

    private int lastRow;

    private int firstColumn;

    private int lastColumn;

    public DataGridModelEvent(Object source, int type, int row, int column)
    {
        this(source, type, row, row, column, column);
    }

    public DataGridModelEvent(Object source, int type, int firstRow, int lastRow,
                              int firstColumn, int lastColumn)
    {
        super(source);
        this.type = type;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }

    public int getType()
    {
        return type;
    }

    public int getFirstRow()
    {
        return firstRow;
    }

    public int getLastRow()
    {
        return lastRow;
    }

    public int getFirstColumn()
    {
        return firstColumn;
    }

    public int getLastColumn()
    {
        return lastColumn;
    }
}
