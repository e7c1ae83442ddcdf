/*
 * Stores merged regions of a grid as Cell ranges in a list and answers point and area lookups by
 * scanning it in order. merge adds a region only when it spans more than one position and
 * intersects no stored span, then calls fireCellMerged; split removes an equal region and calls
 * fireCellSplitted.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;

import java.util.ArrayList;
import java.util.List;

public class DefaultCellSpanModel extends AbstractCellSpanModel {

	private List spans;

    static final Cell[] CELL_EMPTY = new Cell[0];
	public DefaultCellSpanModel() {
		spans = new ArrayList();
	}

	/**
	 * True when any stored span contains the point.
	 */
	public boolean hasCellSpans(int rowIndex, int columnIndex) {
    	int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) spans.get(i);
			if (c.contains(rowIndex, columnIndex)) {
				return true;
			}
		}
    	return false;
	}

    /**
	 * @return spanned cell or null
     */
	public Cell getCellSpans(int rowIndex, int columnIndex) {
    	// Returns the first span in list order that contains the point, or null when none does.
    	int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) spans.get(i);
			if (c.contains(rowIndex, columnIndex)) {
				return c;
			}
		}
    	return null;
	}

	/**
	 * <ul>
	 * <li> Intersects for cell span
	 * <li> span(firstRow, lastRow, firstColumn, lastColumn) is contains merged cell,
	 *  but span can not.
     * </ul>
	 */
	public boolean hasCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn) {
    	int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) spans.get(i);
			if (c.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
				return true;
			}
		}
    	return false;
	}

    /**
     * @return empty array if not exist.
     * @see #hasCellSpans(int, int, int, int)
     */
	public Cell[] getCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		// The list is created only inside the loop, so the shared CELL_EMPTY comes back only when
		// no spans exist; otherwise a new array, possibly empty, holds every span intersecting the
		// area.
		List l = null;
    	int n = spans.size();
		for (int i = 0; i < n; i++) {
			if (l == null) {
				l = new ArrayList();
			}
			Cell c = (Cell) spans.get(i);
			if (c.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
				l.add(c);
			}
		}
    	return (l == null ? CELL_EMPTY : (Cell[]) l.toArray(CELL_EMPTY));
	}

	/**
	 * true: equal(cell).
	 */
    public boolean isSpannedCell(Cell c) {
    	// Matches by equals, so a range lying inside a span is not reported.
    	return spans.contains(c);
    }

    /**
     * @return copy of spanned cells
     */
    public Cell[] getSpannedCells() {
		return (Cell[]) spans.toArray(CELL_EMPTY);
        
    }

	public boolean merge(Cell c) {
		// Single positions and areas touching any stored span are refused with false; an accepted
		// area is stored and announced.
		if (c.isSingleCell()) {
			return false;
		}
		if (hasCellSpans(c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c
				.getLastColumn())) {
			return false;
		}
		if (spans.contains(c)) {
			return true;
		}
		spans.add(c);
		fireCellMerged(c);
		return true;
	}
	/**
	 * return true if contains.
	 */
    public boolean split(Cell c) {
    	if (c.isSingleCell()) {
    		return false;
    	}
    	// Removal is by equals, so only an exact stored span is split.
    	boolean split = spans.remove(c);
    	if (split) {
			fireCellSplitted(c);
    	}
    	return split;
    }
}
