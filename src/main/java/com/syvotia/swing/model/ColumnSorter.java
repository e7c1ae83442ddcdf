package com.syvotia.swing.model;

/**
 * A table model whose rows can be sorted by a column.
 */
public interface ColumnSorter {

	void sortColumn(int column, boolean ascending);
}
