package com.syvotia.swing.cell;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * 多个单元格编辑组成的一次编辑, with the cells to select after undo and redo.
 */
public class CompoundCellEdit extends AbstractUndoableEdit implements
		CellEditTracking {

	private boolean inProgress = true;

	private List edits = new LinkedList();

	private Cell undoCell;
	private Cell redoCell;

	public CompoundCellEdit() {
	}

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

	/**
	 * Unlike CompoundEdit, both undo and redo run the children in the order they were added.
	 * Undo is allowed only after end() has been called.
	 */
	public boolean canUndo() {
		return !isInProgress() && super.canUndo();
	}

	/**
	 * Children are undone first to last. In fillValue, for example, the fill is undone before
	 * the formula-cell edit that was added after it.
	 */
	public void undo() throws CannotUndoException {
		super.undo();
		Iterator i = edits.iterator();
		while (i.hasNext()) {
			UndoableEdit e = (UndoableEdit) i.next();
			e.undo();
		}
	}

	public boolean canRedo() {
		return !isInProgress() && super.canRedo();
	}

	public void redo() throws CannotRedoException {
		super.redo();
		Iterator i = edits.iterator();
		while (i.hasNext()) {
			UndoableEdit e = (UndoableEdit) i.next();
			e.redo();
		}
	}

	public void die() {
		Iterator i = edits.iterator();
		while (i.hasNext()) {
			UndoableEdit e = (UndoableEdit) i.next();
			e.die();
		}

		super.die();
	}

	/**
	 * Once end() has been called, further edits are refused.
	 */
	public boolean addEdit(UndoableEdit anEdit) {
		if (!inProgress)
			return false;
		else {
			edits.add(anEdit);
			return true;
		}
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void end() {
		inProgress = false;
	}

	/**
	 * The edit is significant when any child is; an empty edit is not.
	 */
	public boolean isSignificant() {
		Iterator i = edits.iterator();
		while (i.hasNext()) {
			UndoableEdit e = (UndoableEdit) i.next();
			if (e.isSignificant()) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return super.toString() + " inProgress: " + inProgress + " edits: "
				+ edits;
	}

}
