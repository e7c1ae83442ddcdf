/*
 * Carries the event source and the cell block whose span changed, both set at construction.
 */
package com.syvotia.swing.event;

import com.syvotia.swing.cell.Cell;

import java.util.EventObject;

/**
 * Tells of a span merged or split.
 */
public class CellSpanEvent extends EventObject
{
    private Cell cell;

    public CellSpanEvent(Object source, Cell cell)
    {
        super(source);
        this.cell = cell;
    }

    public Cell getCell()
    {
        return cell;
    }
}
