/*
 * Declares the merged ranges of a grid, each given as a Cell: lookups at one position or over a
 * row and column range, the full list of spans, merge and split with a boolean result, and
 * CellSpanListener registration.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.CellSpanListener;

/**
 * The merged cell ranges of a grid. Spans never overlap.
 */
public interface CellSpanModel {

	boolean hasCellSpans(int rowIndex, int columnIndex);

	Cell getCellSpans(int rowIndex, int columnIndex);

	boolean hasCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn);

	Cell[] getCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn);

	boolean isSpannedCell(Cell c);

	Cell[] getSpannedCells();

	boolean merge(Cell c);

	boolean split(Cell c);

	void addCellSpanListener(CellSpanListener l);

	void removeCellSpanListener(CellSpanListener l);
}
