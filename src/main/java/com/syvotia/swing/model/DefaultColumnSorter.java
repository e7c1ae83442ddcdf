/*
 * Presents an underlying TableModel in sorted row order by keeping a list of Row objects, each
 * holding a model row index, without touching the model's data. Sort state is a per-column
 * direction in sortOrderArray and, in sortColumnList, the order in which columns were added.
 * sortColumn updates both and re-sorts the Rows, which compare by the sort columns and then by
 * model index. Cell reads and writes map view rows to model rows via sorterToModelRow. A Handler
 * listening to the model shifts the Row indexes on inserts and deletes, or drops all sort state
 * when it cannot follow a change.
 */
package com.syvotia.swing.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * 具有排序功能的表数据模型。
 * 以排序后的行顺序提供基础 TableModel 的数据，排序顺序可以通过调用 sortColumn 更改。
 */
public class DefaultColumnSorter extends AbstractTableModel implements
		ColumnSorter {
	private static Logger log = Logger.getLogger(DefaultColumnSorter.class
			.getName());

	/**
	 * 顺序比较
	 */
	private Comparator ORDER = MixedComparator.INSTANCE;

	/** 基础模型，从中得到数据 */
	private TableModel model;

	/**
	 * 每一行均存储此模型中真实数据的索引。如果 rows 为
	 * null，则呈现该顺序，正如它来自基础模型一样。
	 */
	private List rows;

	/**
	 * 每一列的排序顺序：true 为升序，false 为降序，null 为不排序。
	 */
	private Boolean[] sortOrderArray;

	/**
	 * 当前参与排序的表列，按加入的先后排列
	 */
	private List sortColumnList;

	/**
	 * 描述当前排序的表列
	 * @return 当前所排序的表列，如果没有列排序，则返回null
	 */
	public List getSortColumnList(){
		if (sortColumnList == null){
			return null;
		}
		return Collections.unmodifiableList(sortColumnList);
	}

	/**
	 * 根据表列对表数据进行排序
	 * @param column 要排序的表列
	 * @param sortOrder 排序的顺序
	 * 各个值的含义是：
	 * true：递增顺序，
	 * false：递减顺序，
	 * null：不排序
	 */
	public void sortColumn(int column, Boolean sortOrder){
		sortColumn(column, sortOrder, false);
	}

	/**
	 * 根据表列对表数据进行排序
	 * @param column 要排序的表列
	 * @param sortOrder 排序的顺序
	 * 各个值的含义是：
	 * true：递增顺序，
	 * false：递减顺序，
	 * null：不排序
	 * @param extend 为 true 时保留已有的排序列（多列排序），否则只按该列排序
	 */
	public void sortColumn(int column, Boolean sortOrder, boolean extend){
		// Rejects a column outside 0 to getColumnCount()-1 before any sort state changes.
		if (column  < 0 || column > getColumnCount() - 1){
			throw new IndexOutOfBoundsException();
		}
		// Without extend, earlier sort columns are cleared, so sorting column 2 after column 0
		// sorts by column 2 alone. With extend, column 0 stays the primary key and column 2 only
		// breaks ties.
		if (!extend){
			if (sortOrderArray != null){
				Arrays.fill(sortOrderArray, null);
			}
			if (sortColumnList != null){
				sortColumnList.clear();
			}
		}
		// A null order clears the column's direction and removes it from the list. The list must
		// hold only columns with a non-null direction, because Row.compareTo unboxes each one.
		setSortOrderObject(column, sortOrder);
		setSortColumn(column, sortOrder == null);
		// Runs even when the order is null; with no sort columns left, the Rows fall back to model
		// index order, but the row list stays non-null.
		sort();
	}

	private void setSortColumn(int column, boolean remove){
		if (remove){
			if (sortColumnList != null){
				// Passing an Integer object selects List.remove(Object), which removes the value
				// rather than the element at that position.
				sortColumnList.remove(new Integer(column));
			}
		}else{
			if (sortColumnList == null){
				sortColumnList = new LinkedList();
			}
			Integer i = new Integer(column);
			// A column sorted again with extend keeps its place in the list; only its direction
			// changes.
			if (!sortColumnList.contains(i)){
				sortColumnList.add(i);
			}
		}
	}

	private void setSortOrderObject(int column, Boolean sortOrder){
		if (sortOrder == null){
			if (sortOrderArray == null){
				return;
			}
			sortOrderArray[column] = null;
		}else{
			if (sortOrderArray == null){
				// Created on first use, sized to the column count at that moment.
				sortOrderArray = new Boolean[getColumnCount()];
			}
			sortOrderArray[column] = sortOrder;
		}
	}

	public Boolean getSortOrderObject(int column){
		if (sortOrderArray == null){
			return null;
		}
		return sortOrderArray[column];
	}

	/**
	 * 创建 DefaultColumnSorter 以对给定的 TableModel 排序
	 */
	public DefaultColumnSorter(TableModel model) {
		if (model == null) {
			throw new NullPointerException("model cannot be null");
		}
		// The Handler keeps the row list in step with inserts, deletes and updates in the model.
		model.addTableModelListener(new Handler());
		this.model = model;
	}

	/**
	 * 返回基础表模型
	 */
	public TableModel getTableModel() {
		return model;
	}

	/**
	 * 返回基础模型行计数
	 */
	public int getRowCount() {
		// The count comes straight from the model, so it matches the size of the row list only
		// while the Handler has applied every model change.
		return model.getRowCount();
	}

	/**
	 * 返回基础模型列计数
	 */
	public int getColumnCount() {
		return model.getColumnCount();
	}

	/**
	 * 返回指定索引处的基础模型列的名称
	 */
	public String getColumnName(int columnIndex) {
		return model.getColumnName(columnIndex);
	}

	/**
	 * 返回指定索引处的基础模型列类
	 */
	public Class getColumnClass(int columnIndex) {
		return model.getColumnClass(columnIndex);
	}

	/**
	 * 返回基础模型指定单元格的可编辑属性（真实数据）
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Editability is asked of the model row that sits behind the given view row.
		return model.isCellEditable(sorterToModelRow(rowIndex), columnIndex);
	}

	/**
	 * 返回此模型指定单元格的值
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return model.getValueAt(sorterToModelRow(rowIndex), columnIndex);
	}

	/**
	 * 设置底层模型的指定单元格的值
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		model.setValueAt(aValue, sorterToModelRow(rowIndex), columnIndex);
	}

	// 行索引转换

	/**
	 * 返回真实的（基础）模型中的指定行的索引
	 */
	public int sorterToModelRow(int sorterRow) {
		// While rows is null no sort has happened, so view row i is model row i.
		if (rows == null) {
			return sorterRow;
		} else {
			return ((Row) rows.get(sorterRow)).index;
		}
	}

	/**
	 * 返回指定模型行的索引
	 */
	public int modelToSorterRow(int modelRow) {
		if (rows == null) {
			return modelRow;
		} else {
			// indexOf relies on Row.equals comparing model indexes. This is a linear search: with
			// 1000 rows it may take up to 1000 comparisons.
			return rows.indexOf(new Row(modelRow));
		}
	}

	// Sorting

	/**
	 * 根据某一列对表模型进行排序
	 * @param column 指向所排序列的从零开始的索引
	 * @param ascending 升序为 true, 降序为 false
	 */
	public void sortColumn(int column, boolean ascending) {
		// The boolean form always maps to a non-null Boolean, so it never clears a column's sort.
		sortColumn(column, ascending ? Boolean.TRUE : Boolean.FALSE);
	}

	/** 使该模型回到其最初状态 */
	private void reset() {
		// Drops the row list and all sort state, so the view rows become identical to the model
		// rows again.
		rows = null;
		sortOrderArray = null;
		sortColumnList = null;
	}

	private void sort() {
		// Locks on this model while the row list is built and sorted.
		synchronized (this) {
			if (rows == null) {
				// The list is built once for model rows 0 to n-1; later sorts reorder the same Row
				// objects.
				rows = createRows();
			}
			Collections.sort(rows);
			// 所有数据都可能已改变
			fireTableDataChanged();
		}
	}

	private List createRows() {
		int n = getRowCount();
		List l = new ArrayList(n);
		for (int i = 0; i < n; i++) {
			l.add(new Row(i));
		}
		return l;
	}

	// 表示真实模型的索引
	class Row implements Comparable {
		/**
		 * Mutable because the Handler shifts it when model rows are inserted or deleted above it.
		 */
		private int index;

		public Row(int index) {
			this.index = index;
		}

		public boolean equals(Object o) {
			// Rows are equal when they refer to the same model row; modelToSorterRow depends on
			// this.
			return index == ((Row) o).index;
		}

		public int compareTo(Object o) {
			int r1 = index;
			int r2 = ((Row) o).index;
			int order = 0;

			if (sortColumnList != null) {
				if (log.isLoggable(Level.FINE)) {
					log.fine("sortColumnList.size=" + sortColumnList.size());
				}
				Iterator i = sortColumnList.iterator();
				while (i.hasNext()) {
					int column = ((Integer) i.next()).intValue();
					boolean b;
					{
						// Assumed non-null because setSortColumn only keeps columns whose
						// direction was set.
						Boolean bo = getSortOrderObject(column);
						b = bo.booleanValue();
					}
					{
						Object o1 = model.getValueAt(r1, column);
						Object o2 = model.getValueAt(r2, column);
						int c;
						// Descending order swaps the arguments instead of negating the result: for
						// values 3 and 5, ascending uses compare(3,5) and descending compare(5,3).
						if (b) {
							c = ORDER.compare(o1, o2);
						} else {
							c = ORDER.compare(o2, o1);
						}
						// The first sort column whose values differ decides the order; later
						// columns are not read.
						if (c != 0) {
							order = c;
							break;
						}
					}
				}
			}
			// Rows that tie on every sort column fall back to model order, so equal rows keep
			// their original relative order and no two Rows compare equal.
			if (order == 0) {
				if (r1 < r2) {
					order = -1;
				} else if (r1 > r2) {
					order = 1;
				}
			}

			return order;
		}
	}

	/**
	 * Builds a TableModelEvent with this model as the source and sends it to this model's
	 * listeners.
	 */
	private void fireTableChanged(int firstRow, int lastRow, int column,
			int type) {
		fireTableChanged(new TableModelEvent(this, firstRow, lastRow, column,
				type));
	}

	/** 监听基础模型变化 */
	class Handler implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			if (log.isLoggable(Level.FINER)) {
				log.log(Level.FINER, "rows=" + (rows == null)
						+ ",firstRow=" + e.getFirstRow()
						+ ",lastRow=" + e.getLastRow() + ",column="
						+ e.getColumn() + ",type=" + e.getType());
			}
			// With no sort active, view and model rows coincide, so the event is passed on with
			// the same rows, column and type.
			if (rows == null) {
				// 如果没有排序，只需转发事件
				fireTableChanged(e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType());
			} else if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				// 我们不能预测这里是什么，所以只是重置和触发更改
				reset();
				// A header-row or null event may mean the columns changed, so all sort state is
				// dropped and listeners rebuild from scratch.
				fireTableStructureChanged();
			} else if (e.getType() == TableModelEvent.INSERT) {
				// 在基本模型中插入了几行，更新到此排序模型

				int firstRow = e.getFirstRow();
				// For rows inserted at model indexes 3 to 4 (n=2), every existing Row with index 3
				// or more moves up by 2. Rows 3 and 4 are then appended, so the view shows them
				// last, unsorted.
				int lastRow = e.getLastRow();

				// 插入的行的数目
				int n = lastRow - firstRow + 1;

				// 调整现存行
				int c = rows.size();
				for (int i = 0; i < c; i++) {
					Row r = (Row) rows.get(i);
					if (r.index >= firstRow) {
						r.index = r.index + n;
					}
				}

				// 添加插入的行
				{
					// 创建新行
					int i = firstRow;
					for (int j = 0; j < n; j++) {
						rows.add(new Row(i));
						i++;
					}
				}

				// 不重新排序，新行只在表尾添加
				int newLastRow = rows.size() - 1;
				// For 10 existing Rows plus 2 inserted, newLastRow is 11 and newFirstRow is 10,
				// which are the appended view positions.
				int newFirstRow = newLastRow - n + 1;
				fireTableRowsInserted(newFirstRow, newLastRow);
			} else if (e.getType() == TableModelEvent.DELETE) {
				// 从基础模型中删除了几行，将对排序模型进行更新

				int firstRow = e.getFirstRow();
				int lastRow = e.getLastRow();

				// 删除的行数目
				int n = lastRow - firstRow + 1;

				// 删除前删除行的索引
				int sorterRow = modelToSorterRow(firstRow);

				// 调整现行和删除
				Iterator i = rows.listIterator();
				// For a deletion of model rows 2 to 4 (n=3), the Rows for 2, 3 and 4 are removed
				// and a Row at index 7 becomes 4.
				while (i.hasNext()) {
					Row r = (Row) i.next();
					if (r.index > lastRow) {
						r.index = r.index - n;
					} else if (r.index <= lastRow && r.index >= firstRow) {
						i.remove();
					}
				}

				// A single-row delete uses the view position looked up before removal, because the
				// Row can no longer be found afterwards.
				if (n == 1) {
					// 单行从表中被移除，触发一个很好的事件
					fireTableRowsDeleted(sorterRow, sorterRow);
				} else {
					// 删除多行，触发一个具有全部改变的事件
					fireTableDataChanged();
				}
			} else if (e.getType() == TableModelEvent.UPDATE) {
				// 一行或多行被更新，不重新排序
				if (e.getLastRow() == Integer.MAX_VALUE) {
					// Integer.MAX_VALUE means all rows changed.
					// 在这种情况下，我们可能已经对列的值进行排序
					// 所以现在的数据模型的索引有错误的索引顺序。
					// 因此重置排序并触发数据改变事件
					reset();
					// Drops the sort so listeners see the model's own order rather than a stale
					// sorted order.
					fireTableDataChanged();
				} else {
					// Each changed model row is reported at its current view position, one event
					// per row. Rows stay put even if their new values would sort elsewhere.
					for (int m = e.getFirstRow(); m <= e.getLastRow(); m++) {
						int s = modelToSorterRow(m);
						fireTableRowsUpdated(s, s);
					}
				}
			}
		}
	}
}
