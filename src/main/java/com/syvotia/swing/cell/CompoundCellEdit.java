package com.syvotia.swing.cell;

import javax.swing.undo.CompoundEdit;

/**
 * Several cell edits undone and redone as one, with the cells to select after undo and redo.
 */
public class CompoundCellEdit extends CompoundEdit implements CellEditTracking {

	private Cell undoCell;
	private Cell redoCell;

	public CompoundCellEdit(Cell undoCell, Cell redoCell) {
		this.undoCell = undoCell;
		this.redoCell = redoCell;
	}

	public Cell getUndoCell() {
		return undoCell;
	}

	public Cell getRedoCell() {
		return redoCell;
	}
}
