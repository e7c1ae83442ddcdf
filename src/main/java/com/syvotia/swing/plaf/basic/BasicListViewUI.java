/*
 * Shows a JListView's data either in a JList (view modes 0 to 3) or in a JTable (mode 4), inside
 * one scroll pane whose viewport can paint a background image. installUI sets up defaults, the
 * scroll pane and a property listener. From then on a shared Handler reacts to the list view's
 * property changes by reconfiguring, swapping or rebuilding the inner list or table. The table
 * wraps the list view's table model in FilterTableModel, which adds an empty trailing column, and
 * its custom header handles sorting, resizing, column dragging and a popup that hides or shows
 * columns. Sort column and order are kept as client properties on the list view, and a
 * single-click timer starts table edits; any open edit is committed or cancelled before a mode
 * switch, a selection change or teardown.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JListView;
import com.syvotia.swing.XList;
import com.syvotia.swing.cell.AbstractCellEditor;
import com.syvotia.swing.cell.DefaultCellEditor;
import com.syvotia.swing.cell.DefaultCellRenderer;
import com.syvotia.swing.model.ColumnSorter;
import com.syvotia.swing.plaf.ListViewUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BasicListViewUI extends ListViewUI {

	/**
	 * Set in installUI and cleared in uninstallUI, so nearly every method here assumes the
	 * delegate is installed.
	 */
	private JListView listView;

	/**
	 * Holds whichever of list or table the current view mode needs; created by installComponents
	 * and set to null by uninstallComponents.
	 */
	private JScrollPane scrollPane;

	// Shown in the list based view modes
	private JList list;

	// Shown in the details view mode
	private JTable table;

	// The table uses a timer when entering edit mode
	// via a single click on a cell.
	private Timer timer;

	// Shared listener for property, selection, timer and mouse events
	private Handler handler;

	/**
	 * Applied to the list, the table and every prepared renderer and editor; it is false while a
	 * background image is set, so the image painted by the viewport shows through the cells.
	 */
	private boolean opaque;

	/**
	 * Read from the "JListView.backgroundImage" client property and painted by the viewport from
	 * createViewport.
	 */
	private Image backgroundImage;

	// Used by the default popup menu.
	private JPopupMenu popupMenu;

	// Used by the default popup menu.
	private MenuItemHandler menuItemHandler;

	private Dimension smallIconSize;

	private Dimension largeIconSize = new Dimension(80, 80);

	private Dimension listSize;

	private Dimension thumbnailsSize = new Dimension(130, 150);

	private Dimension detailsSize;

	/**
	 * Swing factory hook; each call returns a fresh delegate, so all state below belongs to one
	 * component.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicListViewUI();
	}

	/**
	 * The background image and opaque flag are read first because createList and createTable,
	 * reached through installComponents, copy the opaque flag into the views they build.
	 */
	public void installUI(JComponent c) {
		listView = (JListView) c;

		backgroundImage = getBackgroundImage();
		opaque = backgroundImage == null;

		installDefaults();
		installComponents();
		installListeners();

		// The timer is created last; the table's editCellAt dereferences it, so mouse-driven
		// editing relies on installUI having finished.
		timer = createTimer();
	}

	/**
	 * The timer is stopped first so a pending single-click edit cannot fire while the components
	 * are being torn down; listeners come off before the components so property changes during
	 * teardown are not handled.
	 */
	public void uninstallUI(JComponent c) {
		if (timer != null) {
			timer.stop();
		}
		uninstallListeners();
		uninstallComponents();
		uninstallDefaults();

		listView = null;
		timer = null;
		backgroundImage = null;

		popupMenu = null;
		menuItemHandler = null;
	}

	/**
	 * Fills in a renderer and an editor only when none is set, so ones supplied by the caller
	 * survive a reinstall.
	 */
	protected void installDefaults() {
		if (listView.getCellRenderer() == null) {
			listView.setCellRenderer(new DefaultCellRenderer());
		}

		if (listView.getCellEditor() == null) {
			listView.setCellEditor(new DefaultCellEditor());
		}
	}

	protected void uninstallDefaults() {
	}

	/**
	 * configureScrollPane picks and configures the list or table for the current mode before the
	 * scroll pane is added to the list view.
	 */
	protected void installComponents() {
		listView.setLayout(new BorderLayout());
		scrollPane = new JScrollPane();
		scrollPane.setViewport(createViewport());
		configureScrollPane();

		// installColors copies each colour into a plain Color, so the viewport does not keep the
		// UIResource instance that UIManager may return.
		installColors(scrollPane.getViewport(), "Table.background",
				"Table.foreground");

		// The scroll pane keeps its default border unless the look and feel defines
		// "FileChooser.listViewBorder".
		Border listViewBorder = UIManager.getBorder("FileChooser.listViewBorder");
		if (listViewBorder != null) {
			scrollPane.setBorder(listViewBorder);
		}
		listView.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * A missing or non-Integer property leaves the list's current layout orientation untouched.
	 */
	private void configureLayoutOrientation(JList list) {
		Object o = listView.getClientProperty("JListView.layoutOrientation");
		if (o instanceof Integer) {
			list.setLayoutOrientation(((Integer) o).intValue());
		}
	}

	private void installColors(JComponent c, String bgName, String fgName) {
		Color bg = UIManager.getColor(bgName);
		Color fg = UIManager.getColor(fgName);
		if (bg != null) {
			c.setBackground(new Color(bg.getRGB()));
		}
		if (fg != null) {
			c.setForeground(new Color(fg.getRGB()));
		}
	}

	/**
	 * unconfigureScrollPane still needs the list and table references, so it runs before they are
	 * dropped, after the scroll pane is removed from the list view.
	 */
	protected void uninstallComponents() {
		listView.removeAll();
		listView.setLayout(null);
		unconfigureScrollPane();
		scrollPane = null;
	}

	/**
	 * Runs at install time and on every view mode change. The list and table are created lazily
	 * and then cached, so switching modes back and forth reuses the same instances. Keyboard focus
	 * moves to the new view only if the old view had it, and a mode outside 0 to 4 leaves the
	 * viewport empty. Renderer, editor, client properties, view mode and element column width are
	 * then reapplied to whichever views exist.
	 */
	private void configureScrollPane() {
		Component comp = scrollPane.getViewport().getView();
		boolean hasFocus = (comp == null) ? false : comp.hasFocus();
		if (isTableShown()) {
			if (table == null)
				table = createTable();
			// The viewport view is replaced only when it differs, so re-running with the same mode
			// does not re-add the component or move focus.
			if (comp != table) {
				scrollPane.setViewportView(table);
				if (hasFocus)
					table.requestFocus();
			}
		} else if (isListShown()) {
			if (list == null)
				list = createList();
			if (comp != list) {
				scrollPane.setViewportView(list);
				if (hasFocus)
					list.requestFocus();
			}
		} else {
			scrollPane.setViewportView(null);
		}

		configureFromClientProperty();
		configureViewMode(listView.getViewMode());
		autoSizeColumnWidthToFit();
	}

	/**
	 * applyEdit and releaseTableModel read list and table, so both run before those references are
	 * cleared. releaseTableModel also removes this table's wrapper from the listeners of the list
	 * view's model.
	 */
	private void unconfigureScrollPane() {
		scrollPane.setViewportView(null);

		applyEdit();
		releaseTableModel();
		list = null;
		table = null;
	}

	private Image getBackgroundImage() {
		return (Image) listView.getClientProperty("JListView.backgroundImage");
	}

	/**
	 * The viewport is repainted so that a newly set or removed background image shows at once.
	 */
	private void configureOpaque() {
		if (list != null) {
			list.setOpaque(opaque);
		}

		if (table != null) {
			table.setOpaque(opaque);
		}

		scrollPane.getViewport().repaint();
	}

	/**
	 * The viewport paints itself first, then draws the image scaled to its full width and height;
	 * the child view paints on top of it, so non-opaque cells let the image through.
	 */
	private JViewport createViewport() {
		JViewport viewport = new JViewport() {

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (backgroundImage != null) {
					g.drawImage(backgroundImage, 0, 0, getWidth(),
							getHeight(), this);
				}
			}

		};

		return viewport;
	}

	/**
	 * Creates the list on demand, even while the table is the one shown; a list created this way
	 * is not placed in the viewport.
	 */
	public JList getList() {
		if (list == null) {
			list = createList();
		}
		return list;
	}

	/**
	 * setElementAt is overridden to write list edits into the list view's table model at the
	 * element column, with the list index used as the row. List edits and table edits therefore
	 * land in the same model cell.
	 */
	protected JList createList() {
		XList list = new XList() {
			public void setElementAt(Object value, int index) {
				int col = BasicListViewUI.this.listView.getElementColumnIndex();
				BasicListViewUI.this.listView.getTableModel().setValueAt(value, index, col);
			}
		};

		Handler handler = getHandler();

		// A visible row count of -1 lets a wrapping JList lay out as many rows as the viewport
		// height allows.
		list.setVisibleRowCount(-1);
		list.setModel(listView.getListModel());
		// The list and the table share the list view's selection model, so the selection survives
		// mode switches.
		list.setSelectionModel(listView.getSelectionModel());
		list.setComponentOrientation(listView.getComponentOrientation());
		list.addListSelectionListener(handler);
		list.setOpaque(opaque);

		list.setDragEnabled(listView.getDragEnabled());
		// The list's own transfer handler is replaced only when the list view has one.
		if (listView.getTransferHandler() != null) {
			list.setTransferHandler(listView.getTransferHandler());
		}

		Color listViewBackground = UIManager.getColor("FileChooser.listViewBackground");
		if (listViewBackground != null)
			list.setBackground(listViewBackground);

		list.setViewMode(listView.getViewMode());
		// The FIRE_ACTION action either commits an edit in progress or forwards the event to the
		// list view's action listeners.
		list.addActionListener(new Actions(Actions.FIRE_ACTION));
		configureLayoutOrientation(list);
		return list;
	}

	public JTable getTable() {
		if (table == null) {
			table = createTable();
		}
		return table;
	}

	/**
	 * Builds a JTable in which, unless row selection is switched on, only the element column can
	 * be selected or edited. Mouse edits are delayed by the timer, and every cell follows the
	 * opaque flag. The Enter key fires the list view's action, and the column model is shared with
	 * the list view through a client property.
	 */
	protected JTable createTable() {
		JTable table = new JTable() {
			private Component paintDragSelectionAreaComponent;

			// The view index is recomputed on each call, so it stays correct after the user
			// reorders columns.
			private int getIndex() {
				return convertColumnIndexToView(listView.getElementColumnIndex());
			}

			private boolean isElementColumn(int column) {
				return column == getIndex();
			}

			// With row selection off, only the element column is drawn as selected. For example,
			// if row 3 is selected and the element column sits at view index 1, then (3,1) is
			// selected and (3,0) is not.
			public boolean isCellSelected(int row, int column) {
				return isRowSelected(row)
						&& (getRowSelectionAllowed() || isElementColumn(column));
			}

			public boolean isCellEditable(int row, int column) {
				boolean editable = super.isCellEditable(row, column);
				getModel();
				// Cells outside the element column are never editable, whatever the model reports.
				if (!isElementColumn(column)) {
					return false;
				}

				return editable;
			}

			// With row selection off, clicks and keys in other columns leave the selection
			// unchanged, so it moves only through the element column.
			public void changeSelection(int rowIndex, int columnIndex,
					boolean toggle, boolean extend) {
				getModel();
				if (!getRowSelectionAllowed()
						&& !isElementColumn(columnIndex)) {
					return;
				}
				super.changeSelection(rowIndex, columnIndex, toggle, extend);
			}

			// A first single press records the cell, starts the 1200 ms timer and returns false.
			// If the timer fires, Handler.actionPerformed calls editCellAt(row, col) with no
			// event, which reaches super.editCellAt. A double click stops the timer without
			// editing. A further single click while the timer runs clears the recorded cell, stops
			// the timer and passes the event to the standard editCellAt, which lets the cell
			// editor decide.
			public boolean editCellAt(int row, int column, EventObject e) {
				if (e instanceof MouseEvent) {
					MouseEvent me = (MouseEvent) e;
					// Release events never start or cancel an edit; only press events drive the
					// timer.
					if (me.getID() == MouseEvent.MOUSE_RELEASED) {
						return false;
					}
					if (me.getClickCount() >= TOGGLE_CLICK_COUNT) {
						if (timer.isRunning()) {
							// A double click drops any pending edit.
							timer.stop();
						}
						// Double clicks never start editing.
						return false;
					} else {
						if (!timer.isRunning()) {
							// First click: remember the cell and start
							// editing when the timer fires.

							setEditingCell(row, column);

							timer.start();

							return false;
						} else {
							// Another click before the timer fired drops
							// the pending edit.
							setEditingCell(-1, -1);
							timer.stop();
						}
					}
				}

				boolean result = super.editCellAt(row, column, e);
				return result;
			}

			// Each renderer component takes the current opaque flag, so a background image shows
			// through the cells.
			public Component prepareRenderer(TableCellRenderer renderer,
					int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (c instanceof JComponent) {
					((JComponent) c).setOpaque(opaque);
				}
				return c;
			}

			public Component prepareEditor(TableCellEditor editor, int row,
					int column) {
				// The editor component gets the same opaque flag as the renderers.
				Component c = super.prepareEditor(editor, row, column);
				if (c instanceof JComponent) {
					((JComponent) c).setOpaque(opaque);
				}
				return c;
			}

			// The element column is re-fitted after every model change. TableModelEvent uses -1 as
			// the first row for structure changes and Integer.MAX_VALUE as the last row for
			// changes to all rows; only those broad events reach keepTableLeadIndex.
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);

				autoSizeColumnWidthToFit();

				if (e == null || e.getFirstRow() == -1
						|| e.getLastRow() == Integer.MAX_VALUE) {
					keepTableLeadIndex();
				}
			}

			// After the table paints, a component found under the
			// "DragSelectionAreaSupport.component" client property is painted over it. Once found,
			// it is cached; a failed lookup is retried on the next paint.
			public void paint(Graphics g) {
				super.paint(g);
				if (paintDragSelectionAreaComponent == null) {
					try {
						paintDragSelectionAreaComponent = (Component) getClientProperty("DragSelectionAreaSupport.component");
					} catch (Exception e) {
					}
				}
				if (paintDragSelectionAreaComponent != null) {
					paintDragSelectionAreaComponent.paint(g);
				}
			}
		};

		// ENTER is removed from the ancestor input map and from every parent map in its chain,
		// then bound to FIRE_ACTION, so Enter commits an edit or fires the list view's action
		// instead of the table's default binding.
		Action enterKeyAction = new Actions(Actions.FIRE_ACTION);
		enterKeyAction.putValue(Action.ACTION_COMMAND_KEY, KEY_ENTER_COMMAND);
		KeyStroke enterTyped = KeyStroke.getKeyStroke("ENTER");

		InputMap inputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = table.getActionMap();
		if ((inputMap != null) && (actionMap != null)) {
			removeInputMapKey(inputMap, enterTyped);

			inputMap.put(enterTyped, KEY_ENTER_COMMAND);

			actionMap.put(KEY_ENTER_COMMAND, enterKeyAction);
		}

		Handler handler = getHandler();

		// The first table stores its column model on the list view, and any later table adopts it,
		// so column order and hidden columns are shared.
		TableColumnModel columnModel = (TableColumnModel) listView.getClientProperty("JListView.columnModel");
		if (columnModel != null) {

			table.setColumnModel(columnModel);
		} else {
			listView.putClientProperty("JListView.columnModel",
					table.getColumnModel());
		}

		// This column selection model reports the element column's view index as the selected,
		// lead and anchor column and never reports itself as empty. Its mutators do nothing, so
		// table navigation cannot move the selected column away from the element column.
		table.getColumnModel().setSelectionModel(new ListSelectionModel() {

			private int getIndex() {
				return table.convertColumnIndexToView(listView.getElementColumnIndex());
			}

			public void setSelectionInterval(int index0, int index1) {
			}

			public void addSelectionInterval(int index0, int index1) {
			}

			public void removeSelectionInterval(int index0, int index1) {
			}

			public int getMinSelectionIndex() {
				return getIndex();
			}

			public int getMaxSelectionIndex() {
				return getIndex();
			}

			public boolean isSelectedIndex(int index) {
				return index == getIndex();
			}

			public int getAnchorSelectionIndex() {
				return getIndex();
			}

			public void setAnchorSelectionIndex(int index) {
			}

			public int getLeadSelectionIndex() {
				return getIndex();
			}

			public void setLeadSelectionIndex(int index) {
			}

			public void clearSelection() {
			}

			public boolean isSelectionEmpty() {
				return false;
			}

			public void insertIndexInterval(int index, int length, boolean before) {
			}

			public void removeIndexInterval(int index0, int index1) {
			}

			public void setValueIsAdjusting(boolean valueIsAdjusting) {
			}

			public boolean getValueIsAdjusting() {
				return false;
			}

			public void setSelectionMode(int selectionMode) {
			}

			public int getSelectionMode() {
				return 0;
			}

			public void addListSelectionListener(ListSelectionListener x) {
			}

			public void removeListSelectionListener(ListSelectionListener x) {
			}
		});

		table.setPreferredScrollableViewportSize(null);
		// Turning cell selection on and then row selection off leaves only column selection
		// enabled; together with the fixed column selection model, only the element column's cell
		// is highlighted. The "JListView.rowSelectionAllowed" property can later switch row
		// selection back on.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setCellSelectionEnabled(true);
		table.setRowSelectionAllowed(false);

		Font listFont = UIManager.getFont("FileChooser.listFont");
		if (listFont != null)
			table.setFont(listFont);

		Color listViewBackground = UIManager.getColor("FileChooser.listViewBackground");
		if (listViewBackground != null)
			table.setBackground(listViewBackground);

		// Rows are 20 pixels high until configureCellPreferredSize applies a mode 4 cell size.
		table.setRowHeight(20);
		// With "JTable.autoStartsEdit" set to false, typing on a cell does not open the editor.
		table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
		table.putClientProperty("Table.isFileList", Boolean.TRUE);

		// The model is wrapped in FilterTableModel, which registers itself as a listener on the
		// list view's model; releaseTableModel removes it again.
		table.setModel(createTableModel());

		table.setSelectionModel(listView.getSelectionModel());

		int column = listView.getElementColumnIndex();
		column = table.convertColumnIndexToView(column);
		table.getColumnModel().getSelectionModel().setSelectionInterval(column,
				column);

		table.setComponentOrientation(listView.getComponentOrientation());
		// Handler.valueChanged commits any edit and cancels a pending timer edit whenever the
		// selection changes.
		table.getSelectionModel().addListSelectionListener(handler);
		table.getColumnModel().getSelectionModel().addListSelectionListener(
				handler);

		table.setTableHeader(createTableHeader(table.getColumnModel()));
		table.setOpaque(opaque);
		// Handler.mouseClicked turns a double click on the element column into an action event on
		// the list view.
		table.addMouseListener(handler);

		table.setDragEnabled(listView.getDragEnabled());
		if (listView.getTransferHandler() != null) {
			table.setTransferHandler(listView.getTransferHandler());
		}

		return table;
	}

	/**
	 * Each call adds a new listener to the list view's table model, so the previous wrapper must
	 * be released before a table gets a replacement.
	 */
	private TableModel createTableModel() {
		return new FilterTableModel(listView.getTableModel());
	}

	private void releaseTableModel() {
		if (table != null && table.getModel() instanceof FilterTableModel) {
			FilterTableModel m = (FilterTableModel) table.getModel();
			m.model.removeTableModelListener(m);
		}
	}

	private JTableHeader createTableHeader(TableColumnModel cm) {
		JTableHeader header = new XTableHeader(cm);
		header.setDefaultRenderer(new XTableCellRenderer());

		return header;
	}

	/**
	 * Linear search over the visible columns; it returns null when no visible column maps to the
	 * model index, for example after that column was hidden through the popup.
	 */
	private static TableColumn getColumnForModelIndex(JTable table, int index) {
		TableColumnModel columnModel = table.getColumnModel();
		int n = columnModel.getColumnCount();
		for (int i = 0; i < n; i++) {
			TableColumn column = columnModel.getColumn(i);
			if (column.getModelIndex() == index) {
				return column;
			}
		}
		return null;
	}

	/**
	 * Header that does its own mouse handling: a click sorts, a press near an edge resizes, a
	 * press elsewhere drags the column, and a popup trigger shows the column menu. updateUI
	 * removes every other mouse listener so that only this class reacts.
	 */
	class XTableHeader extends JTableHeader implements MouseInputListener {

		/**
		 * While resizing, holds the offset that turns the mouse x into the new width. While
		 * dragging, holds the x position from which the dragged distance is measured.
		 */
		private int mouseXOffset;

		public XTableHeader() {
			this(null);
		}

		public XTableHeader(TableColumnModel cm) {
			super(cm);

			// The pressed border and the sort icons are stored as client properties, where
			// XTableCellRenderer reads them.
			putClientProperty("ColumnHeader.cellPressedBorder", new PressedBorder(
					UIManager.getBorder("TableHeader.cellBorder")));

			// ArrowIcon is drawn when the look and feel defines no sort icons.
			Icon ascendingSortIcon = (Icon) UIManager.getIcon("Table.ascendingSortIcon");
			Icon descendingSortIcon = (Icon) UIManager.getIcon("Table.descendingSortIcon");
			if (ascendingSortIcon == null)
				ascendingSortIcon = new ArrowIcon(ArrowIcon.UP);
			if (descendingSortIcon == null)
				descendingSortIcon = new ArrowIcon(ArrowIcon.DOWN);
			putClientProperty("ColumnHeader.ascentIcon", ascendingSortIcon);
			putClientProperty("ColumnHeader.descentIcon", descendingSortIcon);

			addMouseListener(this);
			addMouseMotionListener(this);
		}

		/**
		 * The look and feel's header UI installs its own mouse listeners in updateUI; every
		 * listener except this header is removed afterwards, so resizing and dragging are handled
		 * only here.
		 */
		public void updateUI() {
			super.updateUI();

			MouseMotionListener[] mouseMotionListeners = (MouseMotionListener[]) getListeners(MouseMotionListener.class);
			int n = mouseMotionListeners.length;
			for (int i = 0; i < n; i++) {
				if (mouseMotionListeners[i] != this) {
					removeMouseMotionListener(mouseMotionListeners[i]);
				}
			}

			MouseListener[] mouseListeners = (MouseListener[]) getListeners(MouseListener.class);
			n = mouseListeners.length;
			for (int i = 0; i < n; i++) {
				if (mouseListeners[i] != this) {
					removeMouseListener(mouseListeners[i]);
				}
			}
		}

		/**
		 * Refuses to drag the last model column, the empty trailing column that the
		 * FilterTableModel adds.
		 */
		public void setDraggedColumn(TableColumn column) {
			if (column != null) {
				int index = column.getModelIndex();
				// For example, a wrapped model with 3 columns gives the filter 4, so the column
				// with model index 3 is refused.
				if (index == getTable().getModel().getColumnCount() - 1) {
					return;
				}
			}
			super.setDraggedColumn(column);
		}

		/**
		 * swapCursor exchanges the header's cursor with otherCursor. Both start as the resize
		 * cursor, so the first swap shows the resize cursor and stores the cursor the header had
		 * before.
		 */
		private Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		private Cursor otherCursor = resizeCursor;

		/**
		 * Popup triggers and non-left buttons are ignored. A click near a resizable edge does
		 * nothing, unless it is a double click, which sizes that column to fit. Clicks on the
		 * trailing filler column, or on a model that does not implement ColumnSorter, do nothing.
		 * Any other click toggles the sort order, sorts, and then restores the selection by value.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}

			Point p = e.getPoint();
			int index = columnAtPoint(p);
			if (index == -1) {
				return;
			}

			TableColumn resizingColumn = getResizingColumn(p, index);
			if (canResize(resizingColumn)) {
				if (e.getClickCount() >= 2) {
					listView.sizeColumnWidthToFit(viewIndexForColumn(resizingColumn));
				}
				return;
			}

			int modelIndex = table.convertColumnIndexToModel(index);
			if (modelIndex == table.getModel().getColumnCount() - 1) {
				return;
			}

			FilterTableModel m = (FilterTableModel) table.getModel();
			if (!m.isSortable()) {
				return;
			}

			// The selection is captured as values before sorting, because sorting reorders the
			// rows and the old indices would point at different elements.
			Object selectedValues[] = listView.getSelectedValues();
			int leadIndex = listView.getLeadSelectionIndex();
			Object leadObject = null;
			if (leadIndex != -1) {
				leadObject = listView.getListModel().getElementAt(leadIndex);
			}
			boolean empty = listView.isSelectionEmpty();

			// A missing "JListView.sortOrder" reads as false, so the first sort is ascending:
			// sortColumn(col, true), followed by setSortOrder(true).
			boolean order = getSortOrder();
			m.sortColumn(modelIndex, !order);
			// Both setters change client properties, which fires property changes;
			// doSortColumnChanged and doSortOrderChanged then repaint the affected header cells.
			setSortColumn(modelIndex);
			setSortOrder(!order);

			if (empty)
				return;

			ListModel model = listView.getListModel();

			// Each selected value is mapped to the first row holding an equal element, with null
			// matching only null. The new lead is the first selected value that is the same object
			// as the old lead.
			int indices[] = new int[selectedValues.length];
			int newLeadIndex = -1;
			for (int i = 0; i < selectedValues.length; i++) {
				Object selectedValue = selectedValues[i];
				int j = 0, n = model.getSize();
				for (j = 0; j < n; j++) {
					Object element = model.getElementAt(j);
					if ((selectedValue == null) ? (element != null)
							: !selectedValue.equals(element)) {
						continue;
					} else {
						indices[i] = j;
						if ((newLeadIndex == -1) && (selectedValue == leadObject)) {
							newLeadIndex = j;
						}
						break;
					}
				}
			}

			listView.setSelectedIndices(indices);
			// Adding the single-row interval after setting the indices makes that row the
			// selection's lead.
			listView.addSelectionInterval(newLeadIndex, newLeadIndex);

			if (table != null) {
				int column = listView.getElementColumnIndex();
				column = table.convertColumnIndexToView(column);
				table.getColumnModel().getSelectionModel().setSelectionInterval(
						column, column);
			}
		}

		/**
		 * Resizing needs a column, the header's resizing permission and the column's own resizable
		 * flag.
		 */
		private boolean canResize(TableColumn column) {
			return (column != null) && getResizingAllowed()
					&& column.getResizable();
		}

		private TableColumn getResizingColumn(Point p) {
			return getResizingColumn(p, columnAtPoint(p));
		}

		/**
		 * The header cell is shrunk by 3 pixels on each side; a point inside the shrunk rectangle
		 * means no resize. For a cell at x=100 with width 80, the inner part spans x 103 to 176
		 * and its midpoint is 140. In left-to-right order, x=101 selects the column to the left
		 * and x=178 the cell's own column. The left edge of the first column yields -1, which
		 * returns null.
		 */
		private TableColumn getResizingColumn(Point p, int column) {
			if (column == -1) {
				return null;
			}
			Rectangle r = getHeaderRect(column);
			r.grow(-3, 0);
			if (r.contains(p)) {
				return null;
			}
			int midPoint = r.x + r.width / 2;
			int columnIndex;
			if (getComponentOrientation().isLeftToRight()) {
				columnIndex = (p.x < midPoint) ? column - 1 : column;
			} else {
				columnIndex = (p.x < midPoint) ? column : column - 1;
			}
			if (columnIndex == -1) {
				return null;
			}
			return getColumnModel().getColumn(columnIndex);
		}

		/**
		 * All drag and resize state is reset first. A press near an edge starts a resize;
		 * otherwise, if reordering is allowed, it starts a drag and records pressedIndex so the
		 * renderer draws the pressed border.
		 */
		public void mousePressed(MouseEvent e) {
			boolean popup = showPopup(e);
			if (popup || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}

			setDraggedColumn(null);
			setResizingColumn(null);
			setDraggedDistance(0);

			Point p = e.getPoint();

			TableColumnModel columnModel = getColumnModel();
			int index = columnAtPoint(p);
			if (index != -1) {
				TableColumn resizingColumn = getResizingColumn(p, index);
				if (canResize(resizingColumn)) {
					setResizingColumn(resizingColumn);
					if (getComponentOrientation().isLeftToRight()) {
						// For example, a column of width 80 pressed at x=180 gives an offset of
						// 100. Dragging to x=200 then sets the width to 200-100=100.
						mouseXOffset = p.x - resizingColumn.getWidth();
					} else {
						// In right-to-left order the offset is x plus width, so the width grows as
						// the mouse moves left.
						mouseXOffset = p.x + resizingColumn.getWidth();
					}
				} else if (getReorderingAllowed()) {
					TableColumn hitColumn = columnModel.getColumn(index);
					setDraggedColumn(hitColumn);
					mouseXOffset = p.x;
					pressedIndex = index;
					repaint(getHeaderRect(index));
				}
			}
		}

		private void swapCursor() {
			Cursor tmp = getCursor();
			setCursor(otherCursor);
			otherCursor = tmp;
		}

		/**
		 * The cursor is swapped only when the resize cursor's visibility does not match whether
		 * the point under the mouse is resizable.
		 */
		public void mouseMoved(MouseEvent e) {
			if ((canResize(getResizingColumn(e.getPoint())) != (getCursor() == resizeCursor))) {
				swapCursor();
			}
		}

		public void mouseDragged(MouseEvent e) {
			int mouseX = e.getX();

			TableColumn resizingColumn = getResizingColumn();
			TableColumn draggedColumn = getDraggedColumn();

			boolean headerLeftToRight = getComponentOrientation().isLeftToRight();

			// When both the scroll pane and the header are right-to-left, the table is widened by
			// the width change. With auto-resize off, the viewport is shifted by the same amount,
			// clamped between 0 and the new width minus the viewport width, and the offset is
			// adjusted to keep the edge under the pointer.
			if (resizingColumn != null) {
				int oldWidth = resizingColumn.getWidth();
				int newWidth;
				if (headerLeftToRight) {
					newWidth = mouseX - mouseXOffset;
				} else {
					newWidth = mouseXOffset - mouseX;
				}
				resizingColumn.setWidth(newWidth);

				Container container;
				if ((getParent() == null)
						|| ((container = getParent().getParent()) == null)
						|| !(container instanceof JScrollPane)) {
					return;
				}

				if (!container.getComponentOrientation().isLeftToRight()
						&& !headerLeftToRight) {
					JTable table = getTable();
					if (table != null) {
						JViewport viewport = ((JScrollPane) container).getViewport();
						int viewportWidth = viewport.getWidth();
						int diff = newWidth - oldWidth;
						int newHeaderWidth = table.getWidth() + diff;

						Dimension tableSize = table.getSize();
						tableSize.width += diff;
						table.setSize(tableSize);

						if ((newHeaderWidth >= viewportWidth)
								&& (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)) {
							Point p = viewport.getViewPosition();
							p.x = Math.max(0, Math.min(newHeaderWidth
									- viewportWidth, p.x + diff));
							viewport.setViewPosition(p);
							mouseXOffset += diff;
						}
					}
				}
			} else if (draggedColumn != null) {
				// A column moves one slot once it is dragged more than half of its neighbour's
				// width. For example, with a 60-pixel neighbour, a 31-pixel drag to the right
				// moves the column, adds 60 to the offset and leaves a dragged distance of -29.
				// The column cannot be moved onto the trailing filler column's slot.
				TableColumnModel cm = getColumnModel();
				int draggedDistance = mouseX - mouseXOffset;
				int direction = (draggedDistance < 0) ? -1 : 1;
				int columnIndex = viewIndexForColumn(draggedColumn);
				int newColumnIndex = columnIndex
						+ (headerLeftToRight ? direction : (-direction));

				if (table.convertColumnIndexToModel(newColumnIndex) != table.getModel().getColumnCount() - 1) {
					if (0 <= newColumnIndex && newColumnIndex < cm.getColumnCount()) {

						int width = cm.getColumn(newColumnIndex).getWidth();
						if (Math.abs(draggedDistance) > (width / 2)) {
							mouseXOffset += direction * width;
							setDraggedDistance(draggedDistance - direction * width);
							cm.moveColumn(columnIndex, newColumnIndex);
							return;
						}
					}
					// Moving a column onto its own index is used to notify column model listeners;
					// with DefaultTableColumnModel this still fires a column-moved event, so the
					// dragged column repaints at its offset.
					setDraggedDistance(draggedDistance, columnIndex);
				}
				// The pressed border is dropped as soon as a drag moves.
				pressedIndex = -1;
				repaint(getHeaderRect(columnIndex));
			}
		}

		/**
		 * Compares columns by identity; returns -1 for null or for a column that is not in the
		 * model.
		 */
		private int viewIndexForColumn(TableColumn aColumn) {
			TableColumnModel cm = getColumnModel();
			int n = cm.getColumnCount();
			for (int column = 0; column < n; column++) {
				if (cm.getColumn(column) == aColumn) {
					return column;
				}
			}
			return -1;
		}

		/**
		 * The drag distance is reset to 0 with a move notification, so the dragged column snaps
		 * back into its slot before the state is cleared and the pressed cell repaints.
		 */
		public void mouseReleased(MouseEvent e) {
			boolean popup = showPopup(e);
			if (popup || !SwingUtilities.isLeftMouseButton(e)) {
				return;
			}

			setDraggedDistance(0, viewIndexForColumn(getDraggedColumn()));
			setResizingColumn(null);
			setDraggedColumn(null);

			int oldIndex = pressedIndex;
			pressedIndex = -1;
			repaint(getHeaderRect(oldIndex));
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		private void setDraggedDistance(int draggedDistance, int column) {
			setDraggedDistance(draggedDistance);
			if (column != -1) {
				getColumnModel().moveColumn(column, column);
			}
		}

		/**
		 * The popup trigger is checked on both press and release, because platforms differ on
		 * which event carries it.
		 */
		private boolean showPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				JPopupMenu popupMenu = getPopupMenu();
				popupMenu.pack();
				popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
				return true;
			}
			return false;
		}
	}

	/**
	 * Created lazily; uninstallListeners sets it to null, so a reinstall gets a new Handler.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	// Number of mouse clicks used to "toggle" a value in the list.
	private int TOGGLE_CLICK_COUNT = 2;

	// The cell that is edited once the single click timer fires.
	private int row;

	private int col;

	// Constants for ActionCommands
	private String MOUSE_CLICK_COMMAND = "mouse-click";

	private String KEY_ENTER_COMMAND = "key-enter";

	private String KEY_F2_COMMAND = "key-f2";

	private String KEY_ESCAPE_COMMAND = "key-escape";

	/**
	 * Removes the key from the map and from every ancestor, so no inherited binding for it
	 * remains.
	 */
	private void removeInputMapKey(InputMap map, KeyStroke key) {
		if (map != null) {
			map.remove(key);
			InputMap parentMap = map.getParent();
			while (parentMap != null) {
				parentMap.remove(key);
				parentMap = parentMap.getParent();
			}
		}
	}

	/**
	 * Only mode 4 shows the table.
	 */
	private boolean isTableShown() {
		int viewMode = listView.getViewMode();
		if (viewMode == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Modes 0 to 3 show the list; any other value shows neither view.
	 */
	private boolean isListShown() {
		int viewMode = listView.getViewMode();
		if (viewMode == 0
				|| viewMode == 1
				|| viewMode == 2
				|| viewMode == 3) {
			return true;
		}
		return false;
	}

	protected void installListeners() {
		listView.addPropertyChangeListener(getHandler());
	}

	protected void uninstallListeners() {
		listView.removePropertyChangeListener(handler);
		handler = null;
	}

	/**
	 * Commits any open list or table edit, and cancels it when the editor refuses to stop, for
	 * example because of an invalid value.
	 */
	private void applyEdit() {
		if (list instanceof XList) {
			XList xlist = (XList) list;
			if (!xlist.stopEditing())
				xlist.cancelEditing();
		}

		if (table != null && table.isEditing()) {
			TableCellEditor editor = table.getCellEditor();
			if (editor != null && !editor.stopCellEditing()) {
				editor.cancelCellEditing();
			}
		}
	}

	/**
	 * One object serves as the list view's property listener, the selection listener of the list
	 * and the table, the timer's action listener and the table's mouse listener.
	 */
	private class Handler implements PropertyChangeListener,
			ListSelectionListener, ActionListener, MouseListener {
		/**
		 * Dispatches on the property name; names not listed here are ignored.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String property = e.getPropertyName();

			if (property.equals("viewMode")) {
				doViewModeChanged(e);
			} else if (property.equals("listData")) {
				doListDataChanged(e);
			} else if (property.equals("selectionModel")) {
				doSelectionModelChanged(e);
			} else if (property.equals("cellRenderer")) {
				doCellRendererChanged(e);
			} else if (property.equals("cellEditor")) {
				doCellEditorChanged(e);
			} else if (property.equals("JListView.rowSelectionAllowed")) {
				configureRowSelectionAllowed(e.getNewValue());
			} else if (property.equals("JListView.showVerticalLines")) {
				configureShowVerticalLines(e.getNewValue());
			} else if (property.equals("JListView.showHorizontalLines")) {
				configureShowHorizontalLines(e.getNewValue());
			} else if (property.equals("JListView.backgroundImage")) {
				doBackgroundImageChanged(e);
			} else if (property.equals("JListView.sortColumn")) {
				doSortColumnChanged(e);
			} else if (property.equals("JListView.sortOrder")) {
				doSortOrderChanged(e);
			} else if (property.equals("background")) {
				doBackgroundChanged(e);
			} else if (property.equals("foreground")) {
				doForegroundChanged(e);
			} else if (property.equals("border")) {
				doBorderChanged(e);
			} else if (property.equals("JListView.layoutOrientation")) {
				doLayoutOrientation(e);
			} else if (property.equals("cellPreferredSize")) {
				doCellPreferredSizeChanged(e);
			} else if (property.equals("dragEnabled")) {
				doDragEnabledChanged(e);
			} else if (property.equals("transferHandler")) {
				doTransferHandlerChanged(e);
			} else if (property.equals("opaque")) {
				doOpaqueChanged(e);
			}
		}

		/**
		 * Runs when the single-shot timer fires. The recorded cell is edited only if the table is
		 * still the view shown and a cell was recorded, that is, row and col are not -1.
		 */
		public void actionPerformed(ActionEvent e) {
			if (timer != null) {
				timer.stop();
			}

			if (isTableShown()) {
				if (row != -1 && col != -1) {
					table.editCellAt(row, col);
				}
			}
		}

		/**
		 * Any selection change commits the open edit and drops a pending timer edit, so the editor
		 * cannot open on a cell the user has moved away from.
		 */
		public void valueChanged(ListSelectionEvent e) {
			applyEdit();
			if (timer != null) {
				timer.stop();
			}
		}

		public void mousePressed(MouseEvent e) {
		}

		/**
		 * Only a click count of exactly 2 fires the action, so triple clicks are ignored. In the
		 * table the click must also hit a row in the element column.
		 */
		public void mouseClicked(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				Point p = e.getPoint();
				int count = e.getClickCount();
				if (count == TOGGLE_CLICK_COUNT) {
					if (e.getSource() instanceof JTable) {
						int row = table.rowAtPoint(p);
						int col = table.columnAtPoint(p);
						if (table.convertColumnIndexToModel(col) != listView.getElementColumnIndex() || row == -1) {
							return;
						}
					}
					ActionEvent event = new ActionEvent(listView, 0,
							MOUSE_CLICK_COMMAND, 0);
					listView.fireActionPerformed(event);
				}
			}
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	}

	/**
	 * This value replaces the opaque flag derived from the background image until the next image
	 * change recomputes it.
	 */
	private void doOpaqueChanged(PropertyChangeEvent e) {
		this.opaque = ((Boolean) e.getNewValue()).booleanValue();
		configureOpaque();
	}

	private void doLayoutOrientation(PropertyChangeEvent e) {
		Integer newValue = (Integer) e.getNewValue();
		if (newValue != null && list != null) {
			list.setLayoutOrientation(((Integer) e.getNewValue()).intValue());
		}
	}

	/**
	 * The action's name is its key. FIRE_ACTION commits the edit when the list view reports one;
	 * otherwise it re-fires the event to the list view's listeners with the same id, command and
	 * modifiers.
	 */
	private class Actions extends AbstractAction {

		private static final String FIRE_ACTION = "fireAction";

		public Actions(String name) {
			super(name);
		}

		public void actionPerformed(ActionEvent e) {
			String key = this.getName();
			if (key == FIRE_ACTION) {
				if (listView.isEditing()) {
					listView.stopEditing();
				} else {
					listView.fireActionPerformed(new ActionEvent(listView, e.getID(), e.getActionCommand(), e.getModifiers()));
				}
			}
		}

		public String getName() {
			return (String) getValue(Action.NAME);
		}
	}

	/**
	 * Wraps the list view's TableModel, adds an empty trailing column and
	 * forwards the wrapped model's change events.
	 */
	static class FilterTableModel extends AbstractTableModel implements
			TableModelListener {

		/**
		 * The filler column's index equals model.getColumnCount(). With 3 wrapped columns, indices
		 * 0 to 2 are forwarded. Index 3 has a null name and value and class Object, is not
		 * editable, and ignores writes.
		 */
		private TableModel model;

		public FilterTableModel(TableModel model) {
			this.model = model;
			model.addTableModelListener(this);
		}

		/**
		 * Header clicks sort only when the wrapped model implements ColumnSorter.
		 */
		public boolean isSortable() {
			return model instanceof ColumnSorter;
		}

		public void sortColumn(int column, boolean ascending) {
			if (model instanceof ColumnSorter) {
				ColumnSorter sorter = (ColumnSorter) model;
				sorter.sortColumn(column, ascending);
			}
		}

		public int getRowCount() {
			return model.getRowCount();
		}

		public int getColumnCount() {
			return model.getColumnCount() + 1;
		}

		public String getColumnName(int columnIndex) {
			if (columnIndex == model.getColumnCount())
				return null;
			return model.getColumnName(columnIndex);
		}

		public Class getColumnClass(int columnIndex) {
			if (columnIndex == model.getColumnCount())
				return Object.class;
			return model.getColumnClass(columnIndex);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == model.getColumnCount())
				return false;

			return model.isCellEditable(rowIndex, columnIndex);
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (columnIndex == model.getColumnCount())
				return null;
			return model.getValueAt(rowIndex, columnIndex);
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if (columnIndex == model.getColumnCount())
				return;
			model.setValueAt(aValue, rowIndex, columnIndex);
		}

		/**
		 * The event is re-fired with the wrapper as its source. Because the filler column comes
		 * last, the wrapped model's column indices are also valid in the wrapper.
		 */
		public void tableChanged(TableModelEvent e) {
			TableModelEvent newEvent = new TableModelEvent(this,
					e.getFirstRow(), e.getLastRow(), e.getColumn(),
					e.getType());

			super.fireTableChanged(newEvent);
		}
	}

	/**
	 * Header cell renderer. It copies the header's colours and font, uses the pressed border for
	 * pressedIndex, and shows the ascending or descending icon on the sort column; the text sits
	 * before the icon and both are centred.
	 */
	class XTableCellRenderer extends DefaultTableCellRenderer implements
			javax.swing.plaf.UIResource {

		public XTableCellRenderer() {
			setHorizontalAlignment(CENTER);
			setHorizontalTextPosition(LEADING);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());

					if (pressedIndex == column) {
						setBorder((Border) header.getClientProperty("ColumnHeader.cellPressedBorder"));
					} else {
						setBorder(UIManager.getBorder("TableHeader.cellBorder"));
					}

					int sortIndex = getSortColumn();
					boolean sortOrder = getSortOrder();
					// With no sort column, -1 converts to -1, which matches no header cell, so no
					// icon is shown.
					if (table.convertColumnIndexToView(sortIndex) == column) {
						if (sortOrder) {
							setIcon((Icon) header.getClientProperty("ColumnHeader.ascentIcon"));
						} else {
							setIcon((Icon) header.getClientProperty("ColumnHeader.descentIcon"));
						}
					} else {
						setIcon(null);
					}
				}
			}

			setText((value == null) ? "" : value.toString());
			return this;
		}
	}

	/**
	 * View index of the header cell pressed for a drag, or -1; the header sets it and the renderer
	 * reads it.
	 */
	private int pressedIndex = -1;

	/**
	 * Draws a one-pixel rectangle in a darker shade of the component's background. Its insets come
	 * from the wrapped header border, so the text does not shift when a cell is pressed.
	 */
	static class PressedBorder extends AbstractBorder {
		private Border border;

		public PressedBorder(Border border) {
			this.border = border;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int w,
				int h) {
			g.translate(x, y);
			Color oldColor = g.getColor();
			Color color = c.getBackground().darker();
			g.setColor(color);
			g.drawRect(0, 0, w - 1, h - 1);
			g.setColor(oldColor);
			g.translate(-x, -y);
		}

		public Insets getBorderInsets(Component c) {
			return border.getBorderInsets(c);
		}
	}

	/**
	 * A 6-by-6 triangle drawn in two tones, shadow on one side and highlight on the others. UP has
	 * its apex at the top centre and its base at the bottom; DOWN is the reverse.
	 */
	static class ArrowIcon implements Icon, javax.swing.plaf.UIResource, Serializable {
		static public final int UP = 0;

		static public final int DOWN = 1;

		private int direction;

		private int csize = 6;

		public ArrowIcon(int direction) {
			this.direction = direction;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			int mid = csize / 2;
			int w = csize;
			int h = csize;
			switch (direction) {
			case UP:
				g.setColor(UIManager.getColor("controlShadow"));
				g.drawLine(x + mid, y, x, y + h);
				g.setColor(UIManager.getColor("controlLtHighlight"));
				g.drawLine(x + mid, y, x + w, y + h);
				g.drawLine(x, y + h, x + w, y + h);
				break;

			case DOWN:
				g.setColor(UIManager.getColor("controlShadow"));
				g.drawLine(x, y, x + mid, y + h);
				g.drawLine(x, y, x + w, y);
				g.setColor(UIManager.getColor("controlLtHighlight"));
				g.drawLine(x + w, y, x + mid, y + h);
				break;
			}
		}

		public int getIconWidth() {
			return csize;
		}

		public int getIconHeight() {
			return csize;
		}
	}

	/**
	 * Runs after every table model change and every configureScrollPane, while the table exists.
	 */
	private void autoSizeColumnWidthToFit() {
		if (table == null) {
			return;
		}
		int column = table.convertColumnIndexToView(listView.getElementColumnIndex());
		sizeColumnWidthToFit(listView, column);
	}

	@Override
	public void sizeColumnWidthToFit(JListView listView, int column) {
		if (table == null) {
			return;
		}
		TableColumn resizingColumn = table.getColumnModel().getColumn(column);
		int width = 0;
		TableCellRenderer renderer = null;
		Component c = null;
		renderer = resizingColumn.getHeaderRenderer();
		if (renderer == null && table.getTableHeader() != null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		if (renderer != null) {
			c = renderer.getTableCellRendererComponent(table, resizingColumn.getHeaderValue(), false, false, 0, 0);
			width = Math.max(width, c.getPreferredSize().width);
		}
		int n = table.getRowCount();
		for (int i = 0; i < n; i++) {
			renderer = table.getCellRenderer(i, column);
			c = table.prepareRenderer(renderer, i, column);
			width = Math.max(width, c.getPreferredSize().width);
		}
		int margin = table.getColumnModel().getColumnMargin();
		width += margin;
		resizingColumn.setPreferredWidth(width);
	}

	private void keepTableLeadIndex() {

	}

	/**
	 * The open edit is committed before the view swaps; afterwards the list learns the new mode,
	 * and its layout orientation is reapplied for list modes.
	 */
	private void doViewModeChanged(PropertyChangeEvent e) {
		Integer viewMode = (Integer) e.getNewValue();
		applyEdit();
		configureScrollPane();

		if (viewMode != 4
				&& list instanceof XList) {
			((XList) list).setViewMode(viewMode);
			configureLayoutOrientation(list);
		}
	}

	/**
	 * New data may have different columns, so a fresh column model replaces the shared one and the
	 * old wrapper is released before the model is wrapped again. The popup is rebuilt on the next
	 * use from the new column names, and the sort state is cleared.
	 */
	private void doListDataChanged(PropertyChangeEvent e) {
		if (list != null) {
			list.setModel(listView.getListModel());
		}

		if (table != null) {
			TableColumnModel columnModel = new DefaultTableColumnModel();
			table.setColumnModel(columnModel);
			listView.putClientProperty("JListView.columnModel", columnModel);
			releaseTableModel();
			table.setModel(createTableModel());
		}

		popupMenu = null;
		menuItemHandler = null;

		listView.putClientProperty("JListView.sortColumn", null);
		listView.putClientProperty("JListView.sortOrder", null);
	}

	/**
	 * The list and the table both adopt the new model, whether or not they are shown, so the
	 * shared selection stays in sync.
	 */
	private void doSelectionModelChanged(PropertyChangeEvent e) {
		ListSelectionModel selectionModel = (ListSelectionModel) e.getNewValue();

		if (table != null) {
			table.setSelectionModel(selectionModel);
		}

		if (list != null) {
			list.setSelectionModel(selectionModel);
		}
	}

	/**
	 * configureViewMode reapplies the view mode and scrolls the selection back into view after the
	 * renderer changes.
	 */
	private void doCellRendererChanged(PropertyChangeEvent e) {
		configureCellRenderer(e.getNewValue());
		configureViewMode(listView.getViewMode());
	}

	private void doCellEditorChanged(PropertyChangeEvent e) {
		configureCellEditor(e.getNewValue());
		configureViewMode(listView.getViewMode());
	}

	/**
	 * Called from every configureScrollPane, so a newly created list or table picks up the current
	 * renderer, editor and client properties.
	 */
	private void configureFromClientProperty() {
		configureCellRenderer(listView.getCellRenderer());
		configureCellEditor(listView.getCellEditor());
		configureRowSelectionAllowed(listView.getClientProperty("JListView.rowSelectionAllowed"));
		configureShowVerticalLines(listView.getClientProperty("JListView.showVerticalLines"));
		configureShowHorizontalLines(listView.getClientProperty("JListView.showHorizontalLines"));
	}

	/**
	 * For the table, the renderer becomes the default for the element column's class, so any other
	 * column of the same class uses it too. A null column class skips this.
	 */
	private void configureCellRenderer(Object o) {
		if (o instanceof ListCellRenderer && list != null) {
			list.setCellRenderer((ListCellRenderer) o);
		}

		if (o instanceof TableCellRenderer && table != null) {
			TableModel model = (TableModel) listView.getTableModel();
			Class c = model.getColumnClass(listView.getElementColumnIndex());
			if (c != null) {
				table.setDefaultRenderer(c, (TableCellRenderer) o);
			}
		}
	}

	/**
	 * The editor is installed the same way as the renderer: on the XList directly, and on the
	 * table as the default editor for the element column's class.
	 */
	private void configureCellEditor(Object o) {
		if (o instanceof AbstractCellEditor && list instanceof XList) {
			((XList) list).setCellEditor((AbstractCellEditor) o);
		}

		if (o instanceof TableCellEditor && table != null) {
			TableModel model = (TableModel) listView.getTableModel();
			Class c = model.getColumnClass(listView.getElementColumnIndex());
			if (c != null) {
				table.setDefaultEditor(c, (TableCellEditor) o);
			}
		}
	}

	private void configureRowSelectionAllowed(Object o) {
		if (o instanceof Boolean) {
			Boolean rowSelectionAllowed = (Boolean) o;
			if (rowSelectionAllowed != null && table != null) {
				table.setRowSelectionAllowed(rowSelectionAllowed);
			}
		}
	}

	private void configureShowVerticalLines(Object o) {
		if (o instanceof Boolean) {
			Boolean showVerticalLines = (Boolean) o;
			if (showVerticalLines != null && table != null) {
				table.setShowVerticalLines(showVerticalLines);
			}
		}
	}

	private void configureShowHorizontalLines(Object o) {
		if (o instanceof Boolean) {
			Boolean showHorizontalLines = (Boolean) o;
			if (showHorizontalLines != null && table != null) {
				table.setShowHorizontalLines(showHorizontalLines);
			}
		}
	}

	/**
	 * Passing -1, -1 marks that no cell is waiting for the timer.
	 */
	private void setEditingCell(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * A single-shot 1200 ms timer whose firing calls Handler.actionPerformed, which opens the
	 * recorded cell's editor.
	 */
	private Timer createTimer() {
		Timer timer = new Timer(1200, getHandler());
		timer.setRepeats(false);
		return timer;
	}

	/**
	 * In table mode the list is reset to mode 0 and the selected cell is scrolled into view. In
	 * list modes the XList receives the mode, and the selected index is made visible.
	 */
	private void configureViewMode(int mode) {
		if (isTableShown()) {
			if (list instanceof XList) {
				((XList) list).setViewMode(0);
			}

			Rectangle cellRect = table.getCellRect(table.getSelectedRow(),
					table.getSelectedColumn(), false);
			if (cellRect != null) {
				table.scrollRectToVisible(cellRect);
			}
		} else if (isListShown()) {
			if (list instanceof XList) {
				((XList) list).setViewMode(mode);
			}

			list.ensureIndexIsVisible(list.getSelectedIndex());
		}
	}

	/**
	 * For mode 4, the height becomes the row height and the width becomes the element column's
	 * preferred width; a null size is ignored. Other modes pass the size to the XList.
	 */
	private void configureCellPreferredSize(int mode) {
		Dimension d = listView.getCellPreferredSize(mode);

		if (mode != 4) {
			if (list instanceof XList) {
				((XList) list).setCellPreferredSize(mode, d);
			}
		} else {
			if (table != null && d != null) {
				table.setRowHeight(d.height);
				TableColumn column = table.getColumnModel().getColumn(
						table.convertColumnIndexToView(listView.getElementColumnIndex()));
				if (column != null) {
					column.setPreferredWidth(d.width);
				}
			}
		}
	}

	/**
	 * Asks only the component that the current mode shows.
	 */
	@Override
	public boolean isEditing(JListView listView) {
		if (isTableShown()) {
			return table.isEditing();
		} else if (isListShown() && list instanceof XList) {
			return ((XList) list).isEditing();
		}
		return false;
	}

	/**
	 * Returns false only when an active editor refuses to stop; when nothing is being edited it
	 * returns true.
	 */
	@Override
	public boolean stopEditing(JListView listView) {
		if (isTableShown()) {
			if (table.isEditing()) {
				TableCellEditor editor = table.getCellEditor();
				if (editor != null) {
					return editor.stopCellEditing();
				}
				return true;
			}
			return true;
		} else if (isListShown()) {
			if (list instanceof XList) {
				return ((XList) list).stopEditing();
			}
			return true;
		}
		return true;
	}

	@Override
	public void cancelEditing(JListView listView) {
		if (isTableShown()) {
			if (table.isEditing()) {
				TableCellEditor editor = table.getCellEditor();
				if (editor != null) {
					editor.cancelCellEditing();
				}
			}
		} else if (isListShown() && list instanceof XList) {
			((XList) list).cancelEditing();
		}
	}

	/**
	 * The list index is used as the table row, and the column is the element column's current view
	 * index.
	 */
	@Override
	public void startEditingAtIndex(JListView listView, int index) {
		if (isTableShown()) {
			int col = table.convertColumnIndexToView(listView.getElementColumnIndex());
			table.editCellAt(index, col);
		} else if (isListShown() && list instanceof XList) {
			((XList) list).startEditingAtIndex(index);
		}
	}

	@Override
	public int getEditingIndex(JListView listView) {
		if (isTableShown()) {
			return table.getEditingRow();
		} else if (isListShown() && list instanceof XList) {
			return ((XList) list).getEditingIndex();
		}
		return -1;
	}

	/**
	 * A menu item's position equals its model column index, because getPopupMenu adds one item per
	 * model column in order. The element column's item is ignored. Checking an item adds a column
	 * for that model index; unchecking removes its visible column.
	 */
	class MenuItemHandler implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (popupMenu != null) {
				Component c = (Component) e.getSource();
				int index = -1;
				int n = popupMenu.getComponentCount();
				for (int i = 0; i < n; i++) {
					if (c == popupMenu.getComponent(i)) {
						index = i;
					}
				}
				if (index >= 0) {
					if (index == listView.getElementColumnIndex()) {
						return;
					}

					JCheckBoxMenuItem box = (JCheckBoxMenuItem) c;
					boolean isSelected = box.isSelected();
					if (isSelected) {
						TableColumn column = new TableColumn(index);
						table.addColumn(column);

						// The new column is appended after the filler column. It moves to the view
						// index equal to its model index when that is smaller, otherwise to just
						// before the filler. For example, with only column 0 and the filler
						// visible, re-adding model column 2 appends it at view 2 and moves it to
						// view 1.
						int columnIndex = table.getColumnModel().getColumnCount() - 1;
						if (index < columnIndex) {
							table.moveColumn(columnIndex, index);
						} else {
							table.moveColumn(columnIndex, columnIndex - 1);
						}
					} else {
						int columnIndex = table.convertColumnIndexToView(index);
						table.removeColumn(table.getColumnModel().getColumn(
								columnIndex));
					}
				}
			}
		}
	}

	/**
	 * Built once and cached until the list data changes. There is one checkbox per wrapped model
	 * column, and the element column's checkbox is disabled so it cannot be hidden. Checkboxes are
	 * ticked for every visible column except the last, the filler.
	 */
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();

			menuItemHandler = new MenuItemHandler();

			TableModel model = listView.getTableModel();
			int elementIndex = listView.getElementColumnIndex();
			int n = model.getColumnCount();
			for (int i = 0; i < n; i++) {
				String name = model.getColumnName(i);
				JCheckBoxMenuItem box = new JCheckBoxMenuItem(name);
				box.setEnabled(i != elementIndex);
				box.addActionListener(menuItemHandler);
				popupMenu.add(box);
			}
			if (table != null) {
				TableColumnModel columnModel = table.getColumnModel();
				int columnCount = columnModel.getColumnCount();
				for (int i = 0; i < columnCount - 1; i++) {
					TableColumn column = columnModel.getColumn(i);
					((JCheckBoxMenuItem) popupMenu.getComponent(column.getModelIndex())).setSelected(true);
				}
			}
		}
		return popupMenu;
	}

	/**
	 * A missing property reads as -1, meaning no sort column.
	 */
	private int getSortColumn() {
		Integer o = (Integer) listView.getClientProperty("JListView.sortColumn");
		return o == null ? -1 : o.intValue();
	}

	/**
	 * A negative column stores null, which removes the property and fires a change.
	 */
	private void setSortColumn(int column) {
		Integer o = column < 0 ? null : new Integer(column);
		listView.putClientProperty("JListView.sortColumn", o);
	}

	private boolean getSortOrder() {
		Boolean o = (Boolean) listView.getClientProperty("JListView.sortOrder");
		return o == null ? false : o.booleanValue();
	}

	private void setSortOrder(boolean ascending) {
		Boolean order = ascending ? Boolean.TRUE : Boolean.FALSE;
		listView.putClientProperty("JListView.sortOrder", order);
	}

	/**
	 * Both the old and the new sort header cells are repainted, so the icon moves from one to the
	 * other.
	 */
	private void doSortColumnChanged(PropertyChangeEvent e) {
		Integer oldValue = (Integer) e.getOldValue();
		Integer newValue = (Integer) e.getNewValue();

		int oldColumn = oldValue == null ? -1 : oldValue.intValue();
		int newColumn = newValue == null ? -1 : newValue.intValue();

		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				if (oldColumn >= 0)
					header.repaint(header.getHeaderRect(table.convertColumnIndexToView(oldColumn)));
				if (newColumn >= 0)
					header.repaint(header.getHeaderRect(table.convertColumnIndexToView(newColumn)));
			}
		}
	}

	/**
	 * Only the current sort column's header cell is repainted, to flip its icon.
	 */
	private void doSortOrderChanged(PropertyChangeEvent e) {
		int index = getSortColumn();
		if (table == null || index < 0) {
			return;
		}

		JTableHeader header = table.getTableHeader();
		if (header != null) {
			header.repaint(header.getHeaderRect(table.convertColumnIndexToView(index)));
		}
	}

	/**
	 * Opaqueness is recomputed from the new image, which overrides any value set through the
	 * "opaque" property.
	 */
	private void doBackgroundImageChanged(PropertyChangeEvent e) {
		backgroundImage = getBackgroundImage();
		opaque = backgroundImage == null;
		configureOpaque();
	}

	/**
	 * A null colour restores the look and feel defaults. The viewport is updated too, so the area
	 * below the last row matches the cells.
	 */
	private void doBackgroundChanged(PropertyChangeEvent e) {
		Color c = (Color) e.getNewValue();
		if (c == null) {
			if (list != null) {
				list.setBackground(UIManager.getColor("List.background"));
			}

			if (table != null) {
				table.setBackground(UIManager.getColor("Table.background"));
			}

			scrollPane.getViewport().setBackground(
					UIManager.getColor("Table.background"));
		} else {
			if (list != null) {
				list.setBackground(c);
			}

			if (table != null) {
				table.setBackground(c);
			}

			scrollPane.getViewport().setBackground(c);
		}
	}

	private void doForegroundChanged(PropertyChangeEvent e) {
		Color c = (Color) e.getNewValue();
		if (c == null) {
			if (list != null) {
				list.setForeground(UIManager.getColor("List.foreground"));
			}

			if (table != null) {
				table.setForeground(UIManager.getColor("Table.foreground"));
			}

		} else {
			if (list != null) {
				list.setForeground(c);
			}

			if (table != null) {
				table.setForeground(c);
			}
		}
	}

	/**
	 * The list view's new border is applied to the scroll pane.
	 */
	private void doBorderChanged(PropertyChangeEvent e) {
		Border newBorder = (Border) e.getNewValue();
		scrollPane.setBorder(newBorder);
	}

	/**
	 * The event's old value carries the view mode whose cell size changed, not a size; the size is
	 * applied only when that mode is the current one.
	 */
	private void doCellPreferredSizeChanged(PropertyChangeEvent e) {
		int viewMode = ((Integer) e.getOldValue()).intValue();
		if (viewMode == listView.getViewMode()) {
			configureCellPreferredSize(viewMode);
		}
	}
	
	/**
	 * Updates both components, including the one not shown, so a later mode switch keeps the
	 * setting.
	 */
	private void doDragEnabledChanged(PropertyChangeEvent e) {
		boolean dragEnabled = ((Boolean) e.getNewValue()).booleanValue();
		if (list != null) {
			list.setDragEnabled(dragEnabled);
		}

		if (table != null) {
			table.setDragEnabled(dragEnabled);
		}
	}
	
	/**
	 * Updates both components, including the one not shown, so a later mode switch keeps the
	 * handler.
	 */
	private void doTransferHandlerChanged(PropertyChangeEvent e) {
		TransferHandler handler = (TransferHandler) e.getNewValue();
		if (list != null) {
			list.setTransferHandler(handler);
		}

		if (table != null) {
			table.setTransferHandler(handler);
		}
	}
}
