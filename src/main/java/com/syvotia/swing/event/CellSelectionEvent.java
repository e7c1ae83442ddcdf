/*
 * Reports a change in cell selection, modelled on ListSelectionEvent: the cells added to and
 * removed from the selection, and whether the change is part of an ongoing adjustment.
 */
package com.syvotia.swing.event;

import com.syvotia.swing.cell.Cell;

import java.util.EventObject;

/**
 * 
 * @see javax.swing.event.ListSelectionEvent
 */
public class CellSelectionEvent extends EventObject
{
    private Cell[] addedCells;

    private Cell[] removedCells;

    private boolean isAdjusting;

    /**
     * Keeps the array references as passed, and the getters return those same arrays, so later
     * changes by the caller show through.
     */
    public CellSelectionEvent(Object source, Cell[] addedCells, Cell[] removedCells,
                              boolean isAdjusting)
    {
        super(source);
        this.addedCells = addedCells;
        this.removedCells = removedCells;
        this.isAdjusting = isAdjusting;
    }

    public Cell[] getAddedCells(){
    	return addedCells;
    }
    
    public Cell[] getRemovedCells(){
    	return removedCells;
    }
    
    public boolean getValueIsAdjusting(){
    	return isAdjusting;
    }
}
