/*
 * Presents either the row or the column dimension of a CellSelectionModel as a Swing
 * ListSelectionModel, with the dimension chosen once by forColumn. Queries and anchor, lead and
 * interval edits go to the matching row or column method of the cell model. Mode, the adjusting
 * flag and clear act on the whole model. The constructor subscribes to the cell model, and each
 * cell selection event is reduced to one index range and passed to this object's own list
 * selection listeners.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.CellSelectionEvent;
import com.syvotia.swing.event.CellSelectionListener;

import java.util.EventListener;

import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DataGridListSelectionModel implements ListSelectionModel,
		CellSelectionListener {

	protected EventListenerList listenerList = new EventListenerList();

	private CellSelectionModel csm;

	/**
	 * Fixed at construction: true maps every index to columns, false to rows.
	 */
	private boolean forColumn;

	public DataGridListSelectionModel(CellSelectionModel csm, boolean forColumn) {
		if (csm == null) {
			throw new NullPointerException("csm cannot be null");
		}
		this.csm = csm;
		this.forColumn = forColumn;
		csm.addCellSelectionListener(this);
	}

	public void setSelectionInterval(int index0, int index1) {
	}

	public void addSelectionInterval(int index0, int index1) {
	}

	public void removeSelectionInterval(int index0, int index1) {
	}

	public int getMinSelectionIndex() {
		if (this.forColumn) {
			return csm.getMinSelectionColumn();
		}
		return csm.getMinSelectionRow();
	}

	public int getMaxSelectionIndex() {
		if (this.forColumn) {
			return csm.getMaxSelectionColumn();
		}
		return csm.getMaxSelectionRow();
	}

	public boolean isSelectedIndex(int index) {
		if (this.forColumn) {
			return csm.isColumnSelected(index);
		}
		return csm.isRowSelected(index);
	}

	public int getAnchorSelectionIndex() {
		if (this.forColumn) {
			return csm.getAnchorSelectionColumn();
		}
		return csm.getAnchorSelectionRow();
	}

	/**
	 * Moves only this dimension of the anchor cell and keeps the other coordinate. For example, in
	 * column mode with the anchor on row 3, index 5 sets the anchor cell to row 3, column 5.
	 */
	public void setAnchorSelectionIndex(int index) {
		if (this.forColumn) {
			csm.setAnchorSelectionCell(csm.getAnchorSelectionRow(), index);
		} else {
			csm.setAnchorSelectionCell(index, csm.getAnchorSelectionColumn());
		}
	}

	public int getLeadSelectionIndex() {
		if (this.forColumn) {
			return csm.getLeadSelectionColumn();
		}
		return csm.getLeadSelectionRow();
	}

	/**
	 * Same as the anchor setter, applied to the lead cell.
	 */
	public void setLeadSelectionIndex(int index) {
		if (this.forColumn) {
			csm.setLeadSelectionCell(csm.getLeadSelectionRow(), index);
		} else {
			csm.setLeadSelectionCell(index, csm.getLeadSelectionColumn());
		}
	}

	/**
	 * Acts on the whole cell selection, not only this dimension.
	 */
	public void clearSelection() {
		csm.clearSelection();
	}

	public boolean isSelectionEmpty() {
		return csm.isSelectionEmpty();
	}

	public void insertIndexInterval(int index, int length, boolean before) {
		if (this.forColumn) {
			csm.insertColumnInterval(index, length, before);
		} else {
			csm.insertRowInterval(index, length, before);
		}
	}

	public void removeIndexInterval(int index0, int index1) {
		if (this.forColumn) {
			csm.removeColumnInterval(index0, index1);
		} else {
			csm.removeRowInterval(index0, index1);
		}
	}

	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		csm.setValueIsAdjusting(valueIsAdjusting);
	}

	public boolean getValueIsAdjusting() {
		return csm.getValueIsAdjusting();
	}

	/**
	 * The mode is one setting of the cell model, the same for rows and columns.
	 */
	public void setSelectionMode(int selectionMode) {
		csm.setSelectionMode(selectionMode);
	}

	public int getSelectionMode() {
		return csm.getSelectionMode();
	}

	public void addListSelectionListener(ListSelectionListener l) {
		listenerList.add(ListSelectionListener.class, l);
	}

	public void removeListSelectionListener(ListSelectionListener l) {
		listenerList.remove(ListSelectionListener.class, l);
	}

	public ListSelectionListener[] getListSelectionListeners() {
		return listenerList
				.getListeners(ListSelectionListener.class);
	}

	public EventListener[] getListeners(Class listenerType) {
		return listenerList.getListeners(listenerType);
	}

	/**
	 * Walks the listener array from the end in type/listener pairs, so the most recently added
	 * listener is notified first. The event is built only when a ListSelectionListener is present.
	 */
	protected void fireValueChanged(int firstIndex, int lastIndex,
			boolean isAdjusting) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		ListSelectionEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListSelectionListener.class) {
				// Lazily create the event:
				if (e == null)
					e = new ListSelectionEvent(this, firstIndex, lastIndex,
							isAdjusting);
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}

	/**
	 * Reduces the event to one range covering every added and removed cell in this dimension, with
	 * -1 marking a bound not yet set. Example in row mode: added cells on rows 2 to 4 and a
	 * removed cell on row 7 fire the range 2 to 7. An event with no cells fires -1 to -1.
	 */
	public void valueChanged(CellSelectionEvent e) {
		boolean isAdjusting = e.getValueIsAdjusting();
		Cell[] addedCells = e.getAddedCells();
		Cell[] removedCells = e.getRemovedCells();
		if (forColumn) {
			int firstColumn = -1;
			int lastColumn = -1;
			for (int i = 0; i < addedCells.length; i++) {
				Cell c = addedCells[i];
				if (firstColumn == -1) {
					firstColumn = c.getFirstColumn();
				} else {
					firstColumn = Math.min(firstColumn, c.getFirstColumn());
				}
				if (lastColumn == -1) {
					lastColumn = c.getLastColumn();
				} else {
					lastColumn = Math.max(lastColumn, c.getLastColumn());
				}
			}
			// Removed cells widen the same range, so indexes that lost selection are also inside
			// the reported range.
			for (int i = 0; i < removedCells.length; i++) {
				Cell c = removedCells[i];
				if (firstColumn == -1) {
					firstColumn = c.getFirstColumn();
				} else {
					firstColumn = Math.min(firstColumn, c.getFirstColumn());
				}
				if (lastColumn == -1) {
					lastColumn = c.getLastColumn();
				} else {
					lastColumn = Math.max(lastColumn, c.getLastColumn());
				}
			}
			fireValueChanged(firstColumn, lastColumn, isAdjusting);
		} else {
			// Row mode runs the same reduction over first and last rows.
			int firstRow = -1;
			int lastRow = -1;
			for (int i = 0; i < addedCells.length; i++) {
				Cell c = addedCells[i];
				if (firstRow == -1) {
					firstRow = c.getFirstRow();
				} else {
					firstRow = Math.min(firstRow, c.getFirstRow());
				}
				if (lastRow == -1) {
					lastRow = c.getLastRow();
				} else {
					lastRow = Math.max(lastRow, c.getLastRow());
				}
			}
			for (int i = 0; i < removedCells.length; i++) {
				Cell c = removedCells[i];
				if (firstRow == -1) {
					firstRow = c.getFirstRow();
				} else {
					firstRow = Math.min(firstRow, c.getFirstRow());
				}
				if (lastRow == -1) {
					lastRow = c.getLastRow();
				} else {
					lastRow = Math.max(lastRow, c.getLastRow());
				}
			}
			fireValueChanged(firstRow, lastRow, isAdjusting);
		}
	}
}
