/*
 * Toolbar that mirrors a data grid's selection in an editable cell-reference combo and shows the
 * lead cell's value in a text field, with cancel, apply and equals buttons. A single lazily
 * created Handler listens to the bean, the grid, its cell selection model, the text field and, in
 * equals mode, grid mouse clicks, and it routes property events by their source. When the bean
 * swaps its grid or workbook, the listeners and the combo model are moved to the new object. While
 * a cell editor with a JTextField is active, the field shares that editor's Document, so typing in
 * the bar edits the cell directly.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellCellEditor;
import com.syvotia.swing.cell.CellCellRenderer;
import com.syvotia.swing.cell.NamedRange;
import com.syvotia.swing.cell.Range;
import com.syvotia.swing.event.CellSelectionEvent;
import com.syvotia.swing.event.CellSelectionListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;

class JFormulaBar extends JToolBar {
	private static final String APPLY = "apply";
	private static final String CANCEL = "cancel";
	private static final String EQUALS = "equals";
	/**
	 * Supplies the grid, workbook and resources, and its own property events trigger the grid and
	 * workbook swaps.
	 */
	private JDataGridBean dataGridBean;
	private ResourceManager resourceManager;
	private ActionManager actionManager;
	private UIFactory uiFactory;
	private JDataGrid dataGrid;
	private JComboBox cellComboBox;
	private JTextField valueTextField;
	private Document doc;
	private Handler handler;
	/**
	 * The grid's editable flag, saved when equals mode starts and restored when it ends.
	 */
	private boolean oldEditable;

	/**
	 * initComponents must run before setDataGrid, because setDataGrid writes to the combo box and
	 * the text field.
	 */
	public JFormulaBar(JDataGridBean dataGridBean) {
		if (dataGridBean == null) {
			throw new NullPointerException("bean cannot be null");
		}
		this.dataGridBean = dataGridBean;
		this.resourceManager = dataGridBean.getResourceManager();
		this.actionManager = new ActionManager(this.resourceManager, this);
		this.uiFactory = new UIFactory(this.resourceManager, this.actionManager);

		setFloatable(false);
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);

		initComponents();

		setDataGrid(dataGridBean.getDataGrid());

		dataGridBean.addPropertyChangeListener(getHandler());
	}

	private void initComponents() {
		this.cellComboBox = createCellComboBox();
		this.valueTextField = createValueTextField();
		// The field's own document, kept so that setDocument can put it back after the field has
		// shared a cell editor's document.
		this.doc = this.valueTextField.getDocument();

		add(this.cellComboBox);

		add(this.uiFactory.createButton("cancel"));
		add(this.uiFactory.createButton("apply"));
		add(this.uiFactory.createButton("equals"));
		add(this.valueTextField);
	}

	public Action getAction(String name) {
		return this.actionManager.getAction(name);
	}

	/**
	 * Listeners are removed using the same Handler instance that added them. The old combo model
	 * is cast to List and cleared, so that model must implement List.
	 */
	private void setDataGrid(JDataGrid dataGrid) {
		JDataGrid oldValue = this.dataGrid;
		this.dataGrid = dataGrid;

		if (oldValue != dataGrid) {
			if (oldValue != null) {
				oldValue.getCellSelectionModel().removeCellSelectionListener(
						this.handler);

				oldValue.removePropertyChangeListener(this.handler);

				List list = (List) this.cellComboBox.getModel();
				list.clear();
				this.valueTextField.setText(null);
				this.cellComboBox.setSelectedItem(null);
			}

			if (dataGrid != null) {
				dataGrid.getCellSelectionModel().addCellSelectionListener(
						getHandler());

				dataGrid.addPropertyChangeListener(getHandler());

				this.cellComboBox.setSelectedItem(dataGrid.getSelectedCell());
			}
		}
	}

	/**
	 * The workbook's named-range list becomes the model only if it is also a ComboBoxModel;
	 * otherwise the combo keeps its default model. The prototype value sizes the combo to about
	 * ten characters.
	 */
	public JComboBox createCellComboBox() {
		List namedRangeList = null;

		if (this.dataGridBean.getWorkBook() != null) {
			namedRangeList = this.dataGridBean.getWorkBook()
					.getNamedRangeList();
		}

		JComboBox comboBox = new JComboBox();

		if ((namedRangeList != null)
				&& ((namedRangeList instanceof ComboBoxModel))) {
			ComboBoxModel model = (ComboBoxModel) namedRangeList;

			comboBox.setModel(model);
		}

		comboBox.setEditable(true);
		comboBox.setRenderer(new CellCellRenderer());
		comboBox.setEditor(new CellCellEditor());
		comboBox.setPrototypeDisplayValue("1234567890");

		ComboBoxHandler handler = new ComboBoxHandler();
		comboBox.addActionListener(handler);
		return comboBox;
	}

	private class ComboBoxHandler implements ActionListener {
		private ComboBoxHandler() {
		}

		public void actionPerformed(ActionEvent e) {
			JFormulaBar.this.doCellChanged();
		}
	}

	public JTextField createValueTextField() {
		JTextField textField = new JTextField() {
			// The height is raised to 32767 so the toolbar layout can stretch the field vertically
			// to the row height.
			public Dimension getMaximumSize() {
				Dimension d = super.getMaximumSize();

				d.height = 32767;

				return d;
			}
		};
		textField.addActionListener(getHandler());
		textField.addFocusListener(getHandler());

		textField.setColumns(100);
		return textField;
	}

	/**
	 * Equals mode is left first because deselectedEquals can restart the edit and put the composed
	 * text into the field; stopCellEditing then commits that text.
	 */
	public void doApply() {
		if (this.dataGrid == null) {
			return;
		}

		if (isEquals()) {
			deselectedEquals();
		}

		if (this.dataGrid.isEditing()) {
			this.dataGrid.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Same order as doApply, but the edit restarted by deselectedEquals is discarded instead of
	 * committed.
	 */
	public void doCancel() {
		if (this.dataGrid == null) {
			return;
		}

		if (isEquals()) {
			deselectedEquals();
		}

		if (this.dataGrid.isEditing())
			this.dataGrid.getCellEditor().cancelCellEditing();
	}

	/**
	 * Appends the cell's string form to the text saved when equals mode began. Example: saved
	 * "=SUM(" plus a cell that prints as "B2" gives "=SUM(B2".
	 */
	private void setEqualsValue(Cell c) {
		String text = this.equalsText == null ? "" : this.equalsText;
		String appendText = c != null ? c.toString() : "";

		text = text + appendText;

		this.valueTextField.setText(text);
	}

	private boolean isEquals() {
		return this.actionManager.isSelected("equals");
	}

	public void doEquals() {
		// The button inserts a function through the bean's dialog, which starts the edit itself;
		// equals mode is not entered, so the toggle must not stay selected.
		this.actionManager.setSelected("equals", false);
		this.dataGridBean.invokeAction("function");
	}

	private void deselectedEquals() {
		doEquals(false);

		this.actionManager.setSelected("equals", false);
	}

	private int editingRow = -1;

	private int editingColumn = -1;
	private Cell editingCell;
	private String equalsText;

	/**
	 * With true, it records the target cell and editing position, locks the grid against editing,
	 * marks the selection border and listens for clicks, so later selections only append
	 * references. With false, it undoes each of those steps, reselects the target cell and, if an
	 * edit was in progress (row and column not -1), reopens it with the composed text.
	 */
	private void doEquals(boolean equals) {
		if (equals) {
			this.editingCell = this.dataGrid.getSelectedCell();
			this.editingRow = this.dataGrid.getEditingRow();
			this.editingColumn = this.dataGrid.getEditingColumn();

			if (this.editingCell != null) {
				this.equalsText = this.valueTextField.getText();

				this.oldEditable = this.dataGrid.isEditable();

				this.dataGrid.setEditable(false);

				this.dataGrid
						.putClientProperty("JDataGrid.selectionBorderStyle",
								"TemporarySelected");

				this.dataGrid.addMouseListener(getHandler());
			}
		} else if (this.editingCell != null) {
			String text = this.valueTextField.getText();

			this.dataGrid.removeMouseListener(getHandler());

			this.dataGrid.setEditable(this.oldEditable);

			this.dataGrid.putClientProperty(
					"JDataGrid.selectionBorderStyle", null);

			this.dataGrid.selectCell(this.editingCell, false);

			this.editingCell = null;
			this.equalsText = null;

			if ((this.editingRow != -1)
					&& (this.editingColumn != -1)
					&& (this.dataGrid.editCellAt(this.editingRow,
							this.editingColumn)))
				setValue(text);
		}
	}

	private void setValue(Object o) {
		String s = o == null ? "" : o.toString();

		if (s == null) {
			s = "";
		}
		this.valueTextField.setText(s);
	}

	/**
	 * Formulas are shown with a leading "=". Other values show the text the grid's renderer would
	 * display when it is a JLabel, so the bar matches the cell's formatted appearance.
	 */
	private void setValue(int row, int column) {
		Object o = this.dataGrid.getValueAt(row, column);

		if ((o instanceof Formula))
			setValue("=" + o.toString());
		else {
			TableCellRenderer renderer = this.dataGrid.getCellRenderer(row,
					column);

			Component component = this.dataGrid.prepareRenderer(renderer, row,
					column);

			if ((component instanceof JLabel))
				setValue(((JLabel) component).getText());
			else
				setValue(o != null ? o.toString() : null);
		}
	}

	/**
	 * A lead index of -1 on either axis means there is no lead cell, and the field is then left
	 * unchanged.
	 */
	private void setValue() {
		int leadRow = this.dataGrid.getSelectionModel()
				.getLeadSelectionIndex();

		int leadColumn = this.dataGrid.getColumnModel().getSelectionModel()
				.getLeadSelectionIndex();

		if ((leadRow == -1) || (leadColumn == -1)) {
			return;
		}
		setValue(leadRow, leadColumn);
	}

	/**
	 * Runs on each cell editor change. A JTextField editor's document is shared; otherwise, for
	 * example when editing ends, the field goes back to its own document, is cleared, and is
	 * filled with the lead cell's value.
	 */
	private void setEditingValue() {
		Component editorComp = this.dataGrid.getEditorComponent();

		if ((editorComp instanceof JTextField))
			this.valueTextField
					.setDocument(((JTextField) editorComp).getDocument());
		else {
			setDocument();
			setValue();
		}
	}

	/**
	 * A Cell typed into or chosen in the combo editor is selected directly; otherwise a selected
	 * NamedRange selects all of its cells on the current sheet.
	 */
	private void doCellChanged() {
		if (this.dataGrid == null) {
			return;
		}
		Object o = this.cellComboBox.getEditor().getItem();

		if ((o instanceof Cell)) {
			this.dataGrid.selectCell((Cell) o);
		} else {
			Object item = this.cellComboBox.getSelectedItem();

			if ((item instanceof NamedRange)) {
				NamedRange namedRange = (NamedRange) item;

				Range[] ranges = namedRange.getRangeArray();

				Cell[] cells = toCells(ranges);

				this.dataGrid.getCellSelectionModel().setSelectionCells(cells);
			}
		}
	}

	/**
	 * The workbook must be non-null. A range is kept when no sheet is selected or when either its
	 * first or last sheet name equals the selected sheet. Example: on sheet "Data", a range
	 * spanning "Prices" to "Data" is kept.
	 */
	private Cell[] toCells(Range[] ranges) {
		WorkBook workBook = this.dataGridBean.getWorkBook();

		String sheetName = null;

		if (workBook.getSelectedSheet() != null) {
			sheetName = workBook.getSelectedSheet().getName();
		}

		List l = new ArrayList(ranges.length);

		for (int i = 0; i < ranges.length; i++) {
			Range range = ranges[i];

			if ((sheetName == null)
					|| (sheetName.equals(range.getFirstSheetName()))
					|| (sheetName.equals(range.getLastSheetName()))) {
				l.add(range.getCell());
			}
		}

		return ((Cell[]) l.toArray(new Cell[l.size()]));
	}

	private void setDocument() {
		this.valueTextField.setDocument(this.doc);
		this.valueTextField.setText(null);
	}

	private Handler getHandler() {
		if (this.handler == null) {
			this.handler = new Handler();
		}
		return this.handler;
	}

	class Handler implements ActionListener, FocusListener,
			PropertyChangeListener, MouseListener, CellSelectionListener {
		/**
		 * A double-click on the grid ends equals mode and restores the edit with the composed
		 * text.
		 */
		public void mouseClicked(MouseEvent e) {
			if ((JFormulaBar.this.isEquals()) && (e.getClickCount() >= 2))
				JFormulaBar.this.deselectedEquals();
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Enter in the value field applies the edit, then sends a synthetic Enter press (401) and
		 * release (402) with key code 10 to the grid so it reacts as it would to Enter, and moves
		 * focus back to the grid.
		 */
		public void actionPerformed(ActionEvent e) {
			if (JFormulaBar.this.dataGrid == null) {
				return;
			}
			JFormulaBar.this.doApply();

			JFormulaBar.this.dataGrid.dispatchEvent(new KeyEvent(
					JFormulaBar.this.dataGrid, 401, e.getWhen(), 0, 10, '\uffff'));

			JFormulaBar.this.dataGrid.dispatchEvent(new KeyEvent(
					JFormulaBar.this.dataGrid, 402, e.getWhen(), 0, 10, '\uffff'));

			JFormulaBar.this.dataGrid.requestFocusInWindow();
		}

		public void focusGained(FocusEvent e) {
			if (JFormulaBar.this.dataGrid == null) {
				return;
			}

			// Only a selected Cell starts an edit; other items such as named ranges are ignored.
			Object item = JFormulaBar.this.cellComboBox.getSelectedItem();
			Cell c = item instanceof Cell ? (Cell) item : null;

			if (c != null)
				JFormulaBar.this.dataGrid.editCellAt(c.getFirstRow(),
						c.getFirstColumn(), null);
		}

		public void focusLost(FocusEvent e) {
		}

		/**
		 * While the selection is still adjusting, the combo shows only its size, for example "3R x
		 * 2C". After that, equals mode appends the reference, an active edit is left alone, and
		 * the value is shown only if the lead row and column are both still selected.
		 */
		public void valueChanged(CellSelectionEvent e) {
			if (JFormulaBar.this.dataGrid == null) {
				return;
			}

			int leadRow = JFormulaBar.this.dataGrid.getSelectionModel()
					.getLeadSelectionIndex();

			int leadColumn = JFormulaBar.this.dataGrid.getColumnModel()
					.getSelectionModel().getLeadSelectionIndex();

			Cell c = JFormulaBar.this.dataGrid.getSelectedCell();

			if (e.getValueIsAdjusting()) {
				if (c != null) {
					String s = c.getHeight() + "R" + " x " + c.getWidth()
							+ "C";

					Component editor = JFormulaBar.this.cellComboBox
							.getEditor().getEditorComponent();

					if ((editor instanceof JTextField))
						((JTextField) editor).setText(s);
				} else {
					JFormulaBar.this.cellComboBox.setSelectedItem(null);
				}
				return;
			}

			if (JFormulaBar.this.isEquals()) {
				JFormulaBar.this.setEqualsValue(c);

				return;
			}

			if (JFormulaBar.this.dataGrid.isEditing()) {
				return;
			}

			if ((leadRow != -1) && (leadColumn != -1)) {
				if ((!JFormulaBar.this.dataGrid.getSelectionModel()
						.isSelectedIndex(leadRow))
						|| (!JFormulaBar.this.dataGrid.getColumnModel()
								.getSelectionModel()
								.isSelectedIndex(leadColumn))) {
					return;
				}

				JFormulaBar.this.cellComboBox.setSelectedItem(c);

				DataGridModel m = JFormulaBar.this.dataGrid.getDataGridModel();

				// For a spanned cell the value lives at its top-left corner, so that position is
				// read instead of the lead position.
				if ((c != null) && (m != null) && (m.isSpannedCell(c)))
					JFormulaBar.this.setValue(c.getFirstRow(),
							c.getFirstColumn());
				else
					JFormulaBar.this.setValue(leadRow, leadColumn);
			} else {
				JFormulaBar.this.cellComboBox.setSelectedItem(null);
				JFormulaBar.this.setValue(null);
			}
		}

		/**
		 * One Handler is registered on both the bean and the grid, so the event source decides
		 * which handler runs.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getSource() == JFormulaBar.this.dataGrid)
				JFormulaBar.this.doDataGridPropertyChange(e);
			else if (e.getSource() == JFormulaBar.this.dataGridBean)
				JFormulaBar.this.doDataGridBeanPropertyChange(e);
		}
	}

	private void doDataGridPropertyChange(PropertyChangeEvent e) {
		String property = e.getPropertyName();

		if (property.equals("tableCellEditor"))
			setEditingValue();
		else if (property.equals("cellSelectionModel"))
			doCellSelectionModelChanged(e);
	}

	/**
	 * A workbook whose named-range list is not a ComboBoxModel, or no workbook at all, gets a
	 * fresh default model so the combo never keeps a stale list.
	 */
	private void doDataGridBeanPropertyChange(PropertyChangeEvent e) {
		String property = e.getPropertyName();

		if (property.equals("dataGrid")) {
			JDataGrid dataGrid = (JDataGrid) e.getNewValue();

			setDataGrid(dataGrid);
		} else if (property.equals("workBook")) {
			WorkBook workBook = (WorkBook) e.getNewValue();

			if ((workBook == null)
					|| (!(workBook.getNamedRangeList() instanceof ComboBoxModel))) {
				this.cellComboBox.setModel(ModelFactory
						.createDefaultComboBoxModel());
			} else {
				ComboBoxModel model = (ComboBoxModel) workBook
						.getNamedRangeList();

				this.cellComboBox.setModel(model);
			}
		}
	}

	/**
	 * Moves the selection listener to the grid's new cell selection model so that valueChanged
	 * keeps firing after the model is replaced.
	 */
	private void doCellSelectionModelChanged(PropertyChangeEvent e) {
		CellSelectionModel oldValue = (CellSelectionModel) e.getOldValue();

		CellSelectionModel newValue = (CellSelectionModel) e.getNewValue();

		if (oldValue != null) {
			oldValue.removeCellSelectionListener(this.handler);
		}

		if (newValue != null)
			newValue.addCellSelectionListener(getHandler());
	}
}
