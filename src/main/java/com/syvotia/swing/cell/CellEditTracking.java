/*
 * Implemented by CellEdit and CompoundCellEdit; CellEdit returns one block for both.
 */
package com.syvotia.swing.cell;

/**
 * 撤销或重做后应选中的单元格
 */
public interface CellEditTracking {
	Cell getUndoCell();

	Cell getRedoCell();
}
