package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Builds the list and combo box models of the components, and copies cell ranges of plain table
 * models. Every combo box model made here is also a java.util.List: changing the list through its
 * List methods notifies the combo box.
 */
public class ModelFactory {

	private ModelFactory() {
	}

	/**
	 * An empty combo box model, filled through its List methods.
	 */
	public static ComboBoxModel createDefaultComboBoxModel() {
		return new ListComboBoxModel(new ArrayList());
	}

	public static ComboBoxModel createComboBoxModel(Object[] items) {
		return new ListComboBoxModel(new ArrayList(Arrays.asList(items)));
	}

	/**
	 * The model holds a copy of the list.
	 */
	public static ComboBoxModel createComboBoxModel(List list) {
		return new ListComboBoxModel(new ArrayList(list));
	}

	/**
	 * The model is a view of the list itself; changes made to the list elsewhere are not
	 * announced to the combo box.
	 */
	public static ComboBoxModel createComboBoxModelByReference(List list) {
		return new ListComboBoxModel(list);
	}

	public static ListModel createListModelByReference(List list) {
		return new ReferenceListModel(list);
	}

	public static ListModel createListModelByReference(String[] items) {
		return new ReferenceListModel(Arrays.asList(items));
	}

	/**
	 * The ints are held as Integer items.
	 */
	public static ListModel createListModel(int[] items) {
		List list = new ArrayList(items.length);
		for (int i = 0; i < items.length; i++) {
			list.add(new Integer(items[i]));
		}
		return new ReferenceListModel(list);
	}

	/**
	 * Sets every cell of the range to null.
	 */
	public static void clearTableModel(TableModel model, Cell c) {
		for (int i = c.getFirstRow(); i <= c.getLastRow(); i++) {
			for (int j = c.getFirstColumn(); j <= c.getLastColumn(); j++) {
				model.setValueAt(null, i, j);
			}
		}
	}

	/**
	 * Copies the values of source into the range, from its top-left corner; the range is cut to
	 * the size of source.
	 */
	public static void fillTableModel(TableModel model, Cell c, TableModel source) {
		int lastRow = Math.min(c.getLastRow(), c.getFirstRow() + source.getRowCount() - 1);
		int lastColumn = Math.min(c.getLastColumn(), c.getFirstColumn() + source.getColumnCount() - 1);
		for (int i = c.getFirstRow(), i0 = 0; i <= lastRow; i++, i0++) {
			for (int j = c.getFirstColumn(), j0 = 0; j <= lastColumn; j++, j0++) {
				model.setValueAt(source.getValueAt(i0, j0), i, j);
			}
		}
	}

	/**
	 * A new table model holding the values of the range.
	 */
	public static TableModel toTableModel(TableModel model, Cell c) {
		DefaultTableModel newModel = new DefaultTableModel(c.getHeight(), c.getWidth());
		for (int i = c.getFirstRow(), i0 = 0; i <= c.getLastRow(); i++, i0++) {
			for (int j = c.getFirstColumn(), j0 = 0; j <= c.getLastColumn(); j++, j0++) {
				newModel.setValueAt(model.getValueAt(i, j), i0, j0);
			}
		}
		return newModel;
	}

	/**
	 * A read-only list model over a list or an array.
	 */
	static class ReferenceListModel extends AbstractListModel {

		private List list;

		ReferenceListModel(List list) {
			this.list = list;
		}

		public int getSize() {
			return list.size();
		}

		public Object getElementAt(int index) {
			return list.get(index);
		}
	}

	/**
	 * A combo box model that is also a List. Adding, removing and setting items through the List
	 * methods fire the list data events.
	 */
	static class ListComboBoxModel extends AbstractList implements ComboBoxModel {

		private List list;

		private Object selectedItem;

		private ListModelSupport support = new ListModelSupport();

		ListComboBoxModel(List list) {
			this.list = list;
			selectedItem = list.isEmpty() ? null : list.get(0);
		}

		public Object get(int index) {
			return list.get(index);
		}

		public int size() {
			return list.size();
		}

		public Object set(int index, Object o) {
			Object old = list.set(index, o);
			support.fireContentsChanged(this, index, index);
			return old;
		}

		public void add(int index, Object o) {
			list.add(index, o);
			modCount++;
			support.fireIntervalAdded(this, index, index);
		}

		public Object remove(int index) {
			Object old = list.remove(index);
			modCount++;
			support.fireIntervalRemoved(this, index, index);
			return old;
		}

		public int getSize() {
			return list.size();
		}

		public Object getElementAt(int index) {
			return list.get(index);
		}

		public void setSelectedItem(Object item) {
			if ((selectedItem != null && !selectedItem.equals(item))
					|| (selectedItem == null && item != null)) {
				selectedItem = item;
				support.fireContentsChanged(this, -1, -1);
			}
		}

		public Object getSelectedItem() {
			return selectedItem;
		}

		/**
		 * Equal only to itself, not to a list of the same items: JComboBox.setModel tells the UI
		 * of a new model only when it differs from the old, even when both are empty.
		 */
		public boolean equals(Object o) {
			return o == this;
		}

		public int hashCode() {
			return System.identityHashCode(this);
		}

		public void addListDataListener(javax.swing.event.ListDataListener l) {
			support.addListDataListener(l);
		}

		public void removeListDataListener(javax.swing.event.ListDataListener l) {
			support.removeListDataListener(l);
		}
	}

	/**
	 * Lends AbstractListModel's listener list and fire methods to a model that cannot extend it.
	 */
	static class ListModelSupport extends AbstractListModel {

		public int getSize() {
			return 0;
		}

		public Object getElementAt(int index) {
			return null;
		}

		protected void fireContentsChanged(Object source, int index0, int index1) {
			super.fireContentsChanged(source, index0, index1);
		}

		protected void fireIntervalAdded(Object source, int index0, int index1) {
			super.fireIntervalAdded(source, index0, index1);
		}

		protected void fireIntervalRemoved(Object source, int index0, int index1) {
			super.fireIntervalRemoved(source, index0, index1);
		}
	}
}
