package com.syvotia.swing.plaf.basic;
import com.syvotia.license.LicenseManager;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JLineBar;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.plaf.DataGridUI;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.dnd.DropTarget;
import java.awt.geom.AffineTransform;
import java.util.logging.Logger;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class BasicDataGridUI extends BasicTableUI
		implements DataGridUI {
	
	private static final Logger logger = Logger
			.getLogger(BasicDataGridUI.class.getName());

	private JDataGrid grid;
	private DragDropHandler dragDropHandler;
	private DropTarget dropTarget;
	private Handler handler;
	private int lastIndex = -1;

	private Stroke dashStrokePhase0;
	private Stroke dashStrokePhase2;
	private boolean active;
	private HeaderCellRenderer headerRenderer;
	private HeaderCellRenderer columnHeaderRenderer;
	private boolean fillActive;

	private TableCellRenderer cellRenderer;
	
	private AbstractCellRenderer abstractCellRenderer;

	private Rectangle cornersRect = new Rectangle(0, 0, 0, 0);
	private Point cornerStart = new Point();
	private Point cornerEnd = new Point();
	private Composite halfTransparentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	private static final int TIMER_DELAY = 300;
	private static final int TIMER_INITIAL_DELAY = 300;
	private Timer autoScrollTimer;
	private boolean autoScrolling;
	private DataGridDragGestureRecognizer dragGestureRecognizer;
	private FillHandler fillHandler;
	
	public static ComponentUI createUI(JComponent c) {
		return new BasicDataGridUI();
	}

	@Override
	public void installUI(JComponent c) {
		// grid must be set before super.installUI, because that call runs installDefaults and the
		// other install methods that read grid.
		grid = (JDataGrid) c;
		// The header is replaced before the defaults are installed, so the header renderer set in
		// installDefaults lands on the header that stays.
		if (!(grid.getTableHeader() instanceof DefaultTableHeader)) {
			grid.setTableHeader(new DefaultTableHeader(grid.getColumnModel()));
		}
		super.installUI(c);
		updateModernLook(grid.getClientProperty("JDataGrid.selectionStyle"));
	}
	
	@Override
	public void uninstallUI(JComponent c) {
		// grid is cleared only after super.uninstallUI, because the uninstall methods it calls
		// still use grid.
		super.uninstallUI(c);
		grid = null;
		if (autoScrollTimer != null) {
			autoScrollTimer.stop();
			autoScrollTimer = null;
		}
	}

	protected void installDefaults() {
		super.installDefaults();
		headerRenderer = new HeaderCellRenderer(false);
		columnHeaderRenderer = new HeaderCellRenderer(true);
		// Each client property is filled in only when absent, so values the application set before
		// install are kept.
		if (grid.getClientProperty("DataGrid.columnHeaderCellDefaultBorder") == null) {
			grid.putClientProperty("DataGrid.columnHeaderCellDefaultBorder",
					HeaderCellBorder.getRaisedFirstBorder());
		}
		if (grid.getClientProperty("DataGrid.columnHeaderCellSelectionBorder") == null) {
			grid.putClientProperty("DataGrid.columnHeaderCellSelectionBorder",
					HeaderCellBorder.getRaisedMiddleBorder());
		}
		if (grid.getClientProperty("DataGrid.columnHeaderCellPressedBorder") == null) {
			grid.putClientProperty("DataGrid.columnHeaderCellPressedBorder",
					HeaderCellBorder.getRaisedLastBorder());
		}
		if (grid.getClientProperty("DataGrid.rowHeaderCellDefaultBorder") == null) {
			grid.putClientProperty("DataGrid.rowHeaderCellDefaultBorder",
					HeaderCellBorder.getRecessedFirstBorder());
		}
		if (grid.getClientProperty("DataGrid.rowHeaderCellSelectionBorder") == null) {
			grid.putClientProperty("DataGrid.rowHeaderCellSelectionBorder",
					HeaderCellBorder.getRecessedMiddleBorder());
		}
		if (grid.getClientProperty("DataGrid.rowHeaderCellPressedBorder") == null) {
			grid.putClientProperty("DataGrid.rowHeaderCellPressedBorder",
					HeaderCellBorder.getRecessedLastBorder());
		}
		if (grid.getClientProperty("DataGrid.cornerButtonDefaultBorder") == null) {
			grid.putClientProperty("DataGrid.cornerButtonDefaultBorder",
					HeaderCellBorder.getEtchedFirstBorder());
		}
		if (grid.getClientProperty("DataGrid.cornerButtonSelectionBorder") == null) {
			grid.putClientProperty("DataGrid.cornerButtonSelectionBorder",
					HeaderCellBorder.getEtchedMiddleBorder());
		}
		if (grid.getClientProperty("DataGrid.cornerButtonPressedBorder") == null) {
			grid.putClientProperty("DataGrid.cornerButtonPressedBorder",
					HeaderCellBorder.getEtchedLastBorder());
		}
		if (grid.getClientProperty("DataGrid.rowHeaderArrowIcon") == null) {
			grid.putClientProperty("DataGrid.rowHeaderArrowIcon",
					ArrowIcon2.getInstance());
		}
		if (grid.getClientProperty("DataGrid.defaultCursor") == null) {
			grid.putClientProperty("DataGrid.defaultCursor",
					createDefaultCursor());
		}
		if (grid.getClientProperty("DataGrid.fillDragCursor") == null) {
			grid.putClientProperty("DataGrid.fillDragCursor",
					createDragCursor());
		}
		if (grid.getClientProperty("DataGrid.columnHeaderSortAscendingIcon") == null) {
			grid.putClientProperty("DataGrid.columnHeaderSortAscendingIcon",
					new ArrowIcon(0));
		}
		if (grid.getClientProperty("DataGrid.columnHeaderSortDescendingIcon") == null) {
			grid.putClientProperty("DataGrid.columnHeaderSortDescendingIcon",
					new ArrowIcon(1));
		}
		// The same cursor is applied to the grid, its header, its row header and its corner
		// button.
		Cursor cursor = (Cursor) grid.getClientProperty("DataGrid.defaultCursor");
		grid.setCursor(cursor);
		JTableHeader tableHeader = grid.getTableHeader();
		if (tableHeader != null) {
			tableHeader.setCursor(cursor);
			// keep the previous renderer so uninstallDefaults can restore it
			cellRenderer = tableHeader.getDefaultRenderer();
			tableHeader.setDefaultRenderer(columnHeaderRenderer);
		}
		JLineBar lineBar = grid.getRowHeader();
		if (lineBar != null) {
			lineBar.setCursor(cursor);
			
			// keep the previous renderer so uninstallDefaults can restore it
			abstractCellRenderer = lineBar.getCellRenderer();
			lineBar.setCellRenderer(headerRenderer);
		}
		AbstractButton cornerButton = grid.getCornerButton();
		if (cornerButton != null) {
			cornerButton.setCursor(cursor);
		}
	}

	protected void uninstallDefaults() {
		super.uninstallDefaults();
		grid.setCursor(null);
		JTableHeader tableHeader = grid.getTableHeader();
		if (tableHeader != null) {
			tableHeader.setDefaultRenderer(cellRenderer);
		}
		JLineBar lineBar = grid.getRowHeader();
		if (lineBar != null) {
			lineBar.setCellRenderer(abstractCellRenderer);
		}
	}

	protected void installListeners() {
		dragGestureRecognizer = new DataGridDragGestureRecognizer();
		table.addMouseListener(dragGestureRecognizer);
		table.addMouseMotionListener(dragGestureRecognizer);
		dropTarget = new DropTarget(grid, getDragDropHandler());
		

		handler = new Handler();
		table.addFocusListener(handler);
		table.addMouseListener(handler);
		table.addMouseMotionListener(handler);
		table.addPropertyChangeListener(handler);

	}

	protected void uninstallListeners() {
		table.removeMouseListener(dragGestureRecognizer);
		table.removeMouseMotionListener(dragGestureRecognizer);
		dragGestureRecognizer.removeDragGestureListener(dragDropHandler);
		dragGestureRecognizer = null;
		dropTarget.setComponent(null);
		dropTarget.removeDropTargetListener(dragDropHandler);
		dragDropHandler = null;
		dropTarget = null;
		grid.setDropTarget(null);
		
		table.removeFocusListener(handler);
		table.removeMouseListener(handler);
		table.removeMouseMotionListener(handler);
		table.removePropertyChangeListener(handler);
		handler = null;

	}

	protected void installKeyboardActions() {
		ActionMap map = getActionMap();

		SwingUtilities.replaceUIActionMap(table, map);
		InputMap inputMap = getAncestorInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// These keys are bound to the clipboard and clear actions handled by Actions2 in
		// createActionMap.
		inputMap.put(KeyStroke.getKeyStroke("ctrl C"), "copy");
		inputMap.put(KeyStroke.getKeyStroke("ctrl V"), "paste");
		inputMap.put(KeyStroke.getKeyStroke("ctrl X"), "cut");
		inputMap.put(KeyStroke.getKeyStroke("COPY"), "copy");
		inputMap.put(KeyStroke.getKeyStroke("PASTE"), "paste");
		inputMap.put(KeyStroke.getKeyStroke("CUT"), "cut");
		inputMap.put(KeyStroke.getKeyStroke("DELETE"), "clear");
		SwingUtilities.replaceUIInputMap(table,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
	}

	/**
	 * For right-to-left grids, the right-to-left map gets the normal table map as its parent, so
	 * keys it does not define still resolve. Any condition other than the ancestor one yields
	 * null.
	 */
	InputMap getAncestorInputMap(int condition) {
		if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
			InputMap keyMap = (InputMap) UIManager
					.get("Table.ancestorInputMap");
			InputMap rtlKeyMap;

			if (table.getComponentOrientation().isLeftToRight()
					|| ((rtlKeyMap = (InputMap) UIManager
							.get("Table.ancestorInputMap.RightToLeft")) == null)) {
				return keyMap;
			} else {
				rtlKeyMap.setParent(keyMap);
				return rtlKeyMap;
			}
		}

		return null;
	}

	/**
	 * The action map is built once and cached in the look-and-feel defaults, so every grid under
	 * that look and feel shares it.
	 */
	ActionMap getActionMap() {
		ActionMap map = (ActionMap) UIManager.get("DataGrid.actionMap");

		if (map == null) {
			map = createActionMap();
			if (map != null) {
				UIManager.getLookAndFeelDefaults()
						.put("DataGrid.actionMap", map);
			}
		}
		return map;
	}

	ActionMap createActionMap() {
		ActionMap map = new ActionMapUIResource();
		map.put("selectNextColumn", new Actions("selectNextColumn", 1, 0,
				false, true, false, false));
		map.put("selectNextColumnChangeLead", new Actions(
				"selectNextColumnChangeLead", 1, 0, false, true,
				false, false));
		map.put("selectPreviousColumn", new Actions("selectPreviousColumn", -1,
				0, false, false, false, false));
		map.put("selectPreviousColumnChangeLead", new Actions(
				"selectPreviousColumnChangeLead", -1, 0, false,
				false, false, false));

		map.put("selectNextRow", new Actions("selectNextRow", 0, 1, false,
				true, true, false));
		map.put("selectNextRowChangeLead", new Actions(
				"selectNextRowChangeLead", 0, 1, false, true,
				true, false));
		map.put("selectPreviousRow", new Actions("selectPreviousRow", 0, -1,
				false, false, true, false));
		map.put("selectPreviousRowChangeLead", new Actions(
				"selectPreviousRowChangeLead", 0, -1, false,
				false, true, false));

		map.put("selectNextColumnExtendSelection", new Actions(
				"selectNextColumnExtendSelection", 1, 0, true,
				true, false, false));
		map.put("selectPreviousColumnExtendSelection", new Actions(
				"selectPreviousColumnExtendSelection", -1, 0, true,
				false, false, false));

		map.put("selectNextRowExtendSelection", new Actions(
				"selectNextRowExtendSelection", 0, 1, true,
				true, true, false));
		map.put("selectPreviousRowExtendSelection", new Actions(
				"selectPreviousRowExtendSelection", 0, -1, true,
				false, true, false));

		map.put("scrollUpChangeSelection", new Actions(
				"scrollUpChangeSelection", false, false, true, false));
		map.put("scrollDownChangeSelection", new Actions(
				"scrollDownChangeSelection", false, true, true, false));
		map.put("selectFirstColumn", new Actions("selectFirstColumn", false,
				false, false, true));
		map.put("selectLastColumn", new Actions("selectLastColumn", false,
				true, false, true));
		map.put("scrollUpExtendSelection", new Actions(
				"scrollUpExtendSelection", true, false, true, false));
		map.put("scrollDownExtendSelection", new Actions(
				"scrollDownExtendSelection", true, true, true, false));
		map.put("selectFirstColumnExtendSelection", new Actions(
				"selectFirstColumnExtendSelection", true, false, false, true));
		map.put("selectLastColumnExtendSelection", new Actions(
				"selectLastColumnExtendSelection", true, true, false, true));

		map.put("selectFirstRow", new Actions("selectFirstRow", false, false,
				true, true));
		map.put("selectLastRow", new Actions("selectLastRow", false, true,
				true, true));
		map.put("selectFirstRowExtendSelection", new Actions(
				"selectFirstRowExtendSelection", true, false, true, true));
		map.put("selectLastRowExtendSelection", new Actions(
				"selectLastRowExtendSelection", true, true, true, true));

		map.put("selectNextColumnCell", new Actions("selectNextColumnCell", 1,
				0, false, true, false, false, true));
		map.put("selectPreviousColumnCell", new Actions(
				"selectPreviousColumnCell", -1, 0, false, false,
				false, false, true));
		map.put("selectNextRowCell", new Actions("selectNextRowCell", 0, 1,
				false, true, true, false, true));
		map.put("selectPreviousRowCell", new Actions("selectPreviousRowCell",
				0, -1, false, false, true, false, true));

		map.put("selectAll", new Actions("selectAll"));
		map.put("clearSelection", new Actions("clearSelection"));

		map.put("cancel", new Actions("cancel"));
		map.put("startEditing", new Actions("startEditing"));

		// These names must match the keys bound in installKeyboardActions.
		map.put("cut", new Actions2("cut"));
		map.put("copy", new Actions2("copy"));
		map.put("paste", new Actions2("paste"));
		map.put("pasteInto", new Actions2("pasteInto"));
		map.put("clear", new Actions2("clear"));

		map.put("scrollLeftChangeSelection", new Actions(
				"scrollLeftChangeSelection", false, false, false, false));
		map.put("scrollRightChangeSelection", new Actions(
				"scrollRightChangeSelection", false, true, false, false));
		map.put("scrollLeftExtendSelection", new Actions(
				"scrollLeftExtendSelection", true, false, false, false));
		map.put("scrollRightExtendSelection", new Actions(
				"scrollRightExtendSelection", true, true, false, false));

		map.put("addToSelection", new Actions("addToSelection"));
		map.put("toggleAndAnchor", new Actions("toggleAndAnchor"));
		map.put("extendTo", new Actions("extendTo"));
		map.put("moveSelectionTo", new Actions("moveSelectionTo"));

		return map;
	}

	/**
	 * Passing null removes only the UI maps installed here and leaves the component's own maps in
	 * place.
	 */
	protected void uninstallKeyboardActions() {
		SwingUtilities.replaceUIInputMap(table,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
		SwingUtilities.replaceUIActionMap(table, null);
	}

	/**
	 * Shared, stateless arrow icon. The private constructor keeps it to the single instance.
	 */
	static class ArrowIcon2 implements Icon {

		private static final Icon instance = new ArrowIcon2();

		private ArrowIcon2() {
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			final int HEIGHT = 6;
			Color oldColor = g.getColor();
			g.setColor(c.getForeground());
			g.translate(x, y);
			// The origin is moved to (x+5, y+8). Each loop step draws a vertical line of
			// half-height j, from 6 down to 0, one column to the right. This gives a
			// right-pointing triangle 7 px wide and 13 px tall, with its tip at (x+11, y+8).
			g.translate(5, 2 + HEIGHT);
			for (int i = 0, j = HEIGHT; j >= 0; i++, j--) {
				g.drawLine(i, -j, i, j);
			}
			// Translations are undone in reverse order, so the caller's graphics origin is
			// unchanged.
			g.translate(-5, -(2 + HEIGHT));
			g.translate(-x, -y);
			g.setColor(oldColor);
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}

		static Icon getInstance() {
			return instance;
		}
	}

	/**
	 * Turns a rectangle into its inclusive corner cells. For example, x=10 and width=5 give
	 * p1.x=10 and p2.x=14.
	 */
	private void setCorners(Rectangle cornersRect, Point p1, Point p2) {
		p1.x = cornersRect.x;
		p1.y = cornersRect.y;
		p2.x = cornersRect.x + cornersRect.width - 1;
		p2.y = cornersRect.y + cornersRect.height - 1;
	}

	/**
	 * Freezing is used only when at least one frozen count is positive and both lie inside the
	 * grid; otherwise the grid paints as a single part. For example, freezeRow 2 and freezeColumn
	 * 1 give a corner of rows 0-1 × column 0, a column header of rows 0-1 × columns 1..last, a row
	 * header of rows 2..last × column 0, and a body of everything else.
	 */
	public void paint(Graphics g, JComponent c) {
		int fRow = grid.getFreezeRow();
		int fColumn = grid.getFreezeColumn();
		if ((fRow == 0 && fColumn == 0) || fRow < 0 || fRow > grid.getRowCount() - 1 ||
				fColumn < 0 || fColumn > grid.getColumnCount() - 1) {
			paintCells(g, c);
		} else {
			Rectangle[] rect = new Rectangle[4];
			Cell corner = null;
			if (fRow > 0 && fColumn > 0) {
				corner = new Cell(0, fRow - 1, 0, fColumn - 1);
			}
			Cell columnHeader = null;
			if (fRow > 0) {
				columnHeader = new Cell(0, fRow - 1, fColumn, grid.getColumnCount() - 1);
			}
			Cell rowHeader = null;
			if (fColumn > 0) {
				rowHeader = new Cell(fRow, grid.getRowCount() - 1, 0, fColumn - 1);
			}
			Cell body = new Cell(fRow, grid.getRowCount() - 1, fColumn, grid.getColumnCount() - 1);
			// here we know corner!= null or (columnHeader != null or rowHeader != null)
			Rectangle cornerRect;
			if(corner != null) {
				// prefer the corner
				cornerRect = grid.getCellRect(corner, false);
			} else if(fRow > 0) {
				cornerRect = grid.getCellRect(fRow - 1, 0, false);
				cornerRect.width = 0;
				cornerRect.height = cornerRect.y + cornerRect.height;
			} else { // fColumn > 0
				cornerRect = grid.getCellRect(0, fColumn - 1, false);
				cornerRect.height = 0;
				cornerRect.width = cornerRect.x + cornerRect.width;
			}
			Rectangle visible = c.getVisibleRect();
			if (corner != null) {
				rect[0] = paintFrozenPart(g, c, corner, FreezePart.CORNER, cornerRect);
			}
			if (columnHeader != null) {
				rect[1] = paintFrozenPart(g, c, columnHeader, FreezePart.COLUMN_HEADER,cornerRect);
			}
			if (rowHeader != null) {
				rect[2] = paintFrozenPart(g, c, rowHeader, FreezePart.ROW_HEADER, cornerRect);
			}
			rect[3] = paintFrozenPart(g, c, body, FreezePart.BODY, cornerRect);
			paintFreezeLines(g, c, cornerRect);
			paintEditingComponent(g, c, corner, columnHeader, rowHeader, body, cornerRect, rect);
		}
		// The notice is drawn last, at 30% opacity, over whatever was painted. The composite and
		// color are restored afterwards.
		if( !LicenseManager.getInstance().containsLibrary("coregrid") ) {
			Graphics2D g2d = (Graphics2D)g;
			Composite old = g2d.getComposite();
			Color c2 = g.getColor();
			g2d.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f) );
			g.setColor(Color.BLACK);
			Rectangle rect = c.getVisibleRect();
			g.drawString("License Not Found", rect.x + (int)(rect.width/1.68), rect.y + (int)(rect.height/1.68));
			g2d.setComposite( old );
			g.setColor(c2);
		}
	}

	/**
	 * The parts are checked in the order corner, column header, row header, body. Once one part
	 * places the editor, later parts are skipped.
	 */
	private void paintEditingComponent(Graphics g, JComponent c, Cell corner,  Cell columnHeader,
	        Cell rowHeader, Cell body, Rectangle cornerRect, Rectangle[] rect) {
		if (grid.isEditing()) {
			int row = grid.getEditingRow();
			int column = grid.getEditingColumn();
			boolean reset = false;
			reset = paintEditingInCell(reset, corner, row, column, g, rect[0], FreezePart.CORNER);
			reset = paintEditingInCell(reset, columnHeader, row, column, g, rect[1], FreezePart.COLUMN_HEADER);
			reset = paintEditingInCell(reset, rowHeader, row, column, g, rect[2], FreezePart.ROW_HEADER);
			reset = paintEditingInCell(reset, body, row, column, g, rect[3], FreezePart.BODY);
			if (!reset) {
				// the editing cell lies in no visible part, so shrink the editor away
				Component comp = grid.getEditorComponent();
				comp.setSize(0, 0);
				comp.validate();
			}
		}
	}

	private boolean paintEditingInCell( boolean reset, Cell cell, int editingRow, int editingColumn, 
			Graphics g, Rectangle cornerRect, FreezePart part) {
		if (!reset && cell != null) {
			if (cell.contains(editingRow, editingColumn)) {
				reset = paintEditingCell(g, editingRow, editingColumn, cornerRect, part);
			}
		}
		return reset;
	}

	/**
	 * Places the editor only when the editing cell lies fully inside the given part. Returns true
	 * if it was placed.
	 */
	private boolean paintEditingCell(Graphics g, int editingRow, int editingColumn,
			Rectangle clipRect, FreezePart part) {
		boolean reset = false;
		boolean bPainted = grid.isSelectionBorderPainted();
		Rectangle editingCellRect = grid.getCellRect(editingRow,
				editingColumn, false, true);
		// When the selection border is painted, the cell grows by one pixel on every side so the
		// editor area includes the border.
		if (bPainted) {
			editingCellRect.x--;
			editingCellRect.y--;
			editingCellRect.width += 2;
			editingCellRect.height += 2;
		}
		Rectangle rect = editingCellRect;
		if (clipRect != null) {
			// Parts that are shifted on an axis get the same scroll offset here, so the cell
			// rectangle matches where that part is drawn.
			if (part == FreezePart.CORNER || part == FreezePart.COLUMN_HEADER)	rect.y += clipRect.y;  	          
			if (part == FreezePart.CORNER || part == FreezePart.ROW_HEADER)		rect.x += clipRect.x;        	
		}
		
		// One extra pixel allows a cell whose border touches the part's right or bottom edge to
		// still count as contained. Note that this changes the rectangle passed in.
		clipRect.width++;
		clipRect.height++;
		if (clipRect.contains(rect)) {
			scaleRectangle(rect);
			layoutEditor(g, rect);
			reset = true;
		}
		return reset;
	}

	/**
	 * Paints one frozen part by clipping to that part's place in the visible area. The corner is
	 * shifted by the scroll offset on both axes, so it stays fixed. The row header is shifted only
	 * in x, so it stays at the left edge while still scrolling vertically. The column header is
	 * shifted only in y. The body is not shifted and is clipped to start after the frozen area.
	 */
	private Rectangle paintFrozenPart(Graphics g, JComponent c, Cell cell, FreezePart part, Rectangle clipRect) {
		Rectangle rect = grid.getCellRect(cell, false);
		Rectangle visible = c.getVisibleRect();
		Rectangle oldClip = g.getClipBounds();
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform af = g2.getTransform();
		int tX = 0;
		int tY = 0;
		int x = 0;
		int y = 0;
		if (part == FreezePart.CORNER) {
			tX = visible.x;
			tY = visible.y;
			x = visible.x;
			y = visible.y;
		} else if (part == FreezePart.ROW_HEADER) {
			tX = visible.x;
			x = visible.x;
			y = visible.y + clipRect.height;
		} else if (part == FreezePart.COLUMN_HEADER) {
			tY = visible.y;
			x = visible.x + clipRect.width;
			y = visible.y;
		} else {
			x = visible.x + clipRect.width;
			y = visible.y + clipRect.height;
		}
		g.clipRect(x, y, rect.width, rect.height);
		g.translate(tX, tY);
		paintCells(g, c);
		// restore setting
		g2.setTransform(af);
		g.setClip(oldClip);
		// The returned rectangle is in visible-area coordinates. paintEditingComponent uses it to
		// find which part shows the editor.
		return new Rectangle(x, y, rect.width, rect.height);		
	}
	
	/**
	 * Skipped while printing, so frozen-area separators do not appear on paper. The lines follow
	 * the visible area, so they stay put while scrolling.
	 */
	private void paintFreezeLines(Graphics g, JComponent c, Rectangle cornerRect) {
		if( grid.isPrinting() ) return;
		Rectangle visible = c.getVisibleRect();
		Color c1 = g.getColor();
		Color freezeLineColor = grid.getFreezeLineColor();
		if (freezeLineColor == null) freezeLineColor = Color.BLACK;
		g.setColor(freezeLineColor);
		int paneWith = grid.getWidth();
		int paneHeight = grid.getHeight();
		int x0 = visible.x + cornerRect.width;
		int y0 = visible.y + cornerRect.height;
		if( cornerRect.width != 0 )
			g.drawLine(x0, visible.y, x0 , visible.y + visible.height);
		if( cornerRect.height != 0 )
			g.drawLine(visible.x, y0, visible.x + visible.width, y0);
		g.setColor(c1);
	}
	
	interface FillHandler {
		public void attachGrid(JDataGrid grid);

		public void fill(TableModel model, Cell region, Cell source);

		public void setActive(boolean b);
	}
	
	/**
	 * Constants are compared by identity. The private constructor keeps these four as the only
	 * instances.
	 */
	static class FreezePart {

		public static final FreezePart CORNER = new FreezePart();

		public static final FreezePart ROW_HEADER = new FreezePart();

		public static final FreezePart COLUMN_HEADER = new FreezePart();

		public static final FreezePart BODY = new FreezePart();

		private FreezePart() {
		}
	}
}
