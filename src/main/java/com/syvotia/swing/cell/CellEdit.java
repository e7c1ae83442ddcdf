package com.syvotia.swing.cell;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * 单元格的可撤销编辑. Subclasses record the cell block they touch with setCell; the same block is
 * returned for undo and redo, so a subclass that needs another block switches it before the step.
 */
public abstract class CellEdit extends AbstractUndoableEdit implements CellEditTracking {
	private Cell cell;

	protected void setCell(Cell cell) {
		this.cell = cell;
	}

	protected void setCell(int rowIndex, int columnIndex) {
		setCell(new Cell(rowIndex, columnIndex));
	}

	protected void setCell(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		setCell(new Cell(firstRow, lastRow, firstColumn, lastColumn));
	}

	public Cell getUndoCell() {
		return cell;
	}

	public Cell getRedoCell() {
		return cell;
	}
}
