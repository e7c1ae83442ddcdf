/*
 * UI delegate for JDataGrid that paints cells, merged spans, per-edge cell borders, frozen panes,
 * the editor and a selection border with a fill handle, and that handles selection, editing,
 * hyperlinks, clipboard, drag-and-drop and series fill. installUI stores the grid and installs
 * DefaultTableHeader before BasicTableUI.installUI calls installDefaults and installListeners,
 * which read that field. Mouse events reach DataGridDragGestureRecognizer before Handler, so
 * Handler skips presses the recognizer consumes on the selection border or fill handle. Drops go
 * through DragDropHandler and pasteCells. Fill drags end in DefaultFillHandler, which builds a
 * model of generated values and writes it into the grid's model.
 */
package com.syvotia.swing.plaf.basic;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.license.LicenseManager;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.EmptyIcon;
import com.syvotia.swing.GroupIcon;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JLineBar;
import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.ModelIO;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.AttributesProvider;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.ObjectCellRenderer;
import com.syvotia.swing.cell.StringCellRenderer;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.plaf.DataGridUI;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Basic UI delegate for {@code JDataGrid}.
 */
public class BasicDataGridUI extends BasicTableUI
		implements DataGridUI {
    /**
     * Internal Data Grid instance to use.
     */
    private JDataGrid grid;

    /**
     * Event handler.
     */
    private Handler handler;


    /**
     * Created lazily by getDragDropHandler and shared by the DropTarget and the gesture
     * recognizer, so both ends of a drag inside this grid see the same draggedCell and dropped
     * range. uninstallListeners drops it.
     */
    private DragDropHandler dragDropHandler;


    /**
     * Drop target bound to the grid, with dragDropHandler as its listener. uninstallListeners
     * detaches the component and the listener before clearing the grid's drop target.
     */
    private DropTarget dropTarget;

    /**
     * Click count taken from the JDataGrid.clickCountToStartsEdit property. At -1, the value used
     * when the setting is absent or not an Integer, every press tries editCellAt. At any other
     * value, selectAtPoint only starts editing once a click reaches this count.
     */
    private int clickCountToStartEdit = -1;

    /**
     * Dashed one-pixel strokes with 2-pixel dashes, created on first use in paintSelectionBorder.
     * Phase 0 and phase 2 shift the pattern by one dash, and the blink timer alternates between
     * them through alternateDash so the dashes appear to move.
     */
    private Stroke dashStrokePhase0;
    private Stroke dashStrokePhase2;

    /**
     * Set while the selection is marked as temporarily selected.
     */
    private boolean active;

    /**
     * Renderer for row header cells. It is set on the JLineBar in installDefaults and again
     * whenever the rowHeader property changes.
     */
    private HeaderCellRenderer headerRenderer;

    /**
     * Installed as the table header's default renderer. HeaderCellRenderer(true) marks it as a
     * column header, so it reads column attributes and shows sort icons.
     */
    private HeaderCellRenderer columnHeaderRenderer;

    /**
     * Set when the modern look is selected.
     */
    private boolean fillActive;

    /**
     * Header default renderer that was in place before installDefaults, kept so uninstallDefaults
     * can put it back.
     */
    private TableCellRenderer cellRenderer;

    /**
     * Custom renderer for <code>JDataGrid</code>.
     */
    private AbstractCellRenderer abstractCellRenderer;


    /**
     * Scratch rectangle that paintCells reuses to receive the clip bounds, so no rectangle is
     * allocated on each paint.
     */
    private Rectangle cellRect = new Rectangle(0, 0, 0, 0);

    /**
     * Top-left inclusive corner of the clip, filled by setCorners and used to find the first
     * painted row and column.
     */
    private Point startPoint = new Point();

    /**
     * Bottom-right inclusive corner of the clip, used to find the last painted row and column.
     */
    private Point endPoint = new Point();

    /**
     * Selection composite.
     */
    private Composite selectionComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    /**
     * Selection blink delay.
     */
    private static final int AUTO_SCROLL_DELAY = 300; // msecs

    /**
     * Selection blink interval.
     */
    private static final int AUTO_SCROLL_INTERVAL = 300; // msecs

    /**
     * Active blink timer.
     */
    private Timer autoScrollTimer;

    /**
     * Specifies selection blink state.
     */
    private boolean alternateDash;


    /**
     * Drag gesture recognizer for the grid.
     */
    private DataGridDragGestureRecognizer dragGestureRecognizer;


    /**
     * Created on the first fill by getFillHandler and bound to the grid, which fillModel needs to
     * create its temporary model.
     */
    private FillHandler fillHandler;

	/**
	 * Logger for diagnostic output. Most calls check isLoggable first, so message strings are only
	 * built when the level is enabled.
	 */
	private static final Logger logger = Logger
			.getLogger(BasicDataGridUI.class.getName());

	/**
	 * Factory called by UIManager. Each grid gets its own delegate, because the delegate holds
	 * per-grid state such as grid, handler and the blink timer.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicDataGridUI();
	}

	/**
	 * The grid field and the DefaultTableHeader must be in place before super.installUI runs
	 * installDefaults and installListeners: both read grid, and installDefaults sets the header's
	 * renderer.
	 */
	@Override
	public void installUI(JComponent c) {
		grid = (JDataGrid) c;
		// Any other header type is replaced, so the header gains zoom scaling, frozen-column
		// painting and the resize, sort and column-selection mouse handling of DefaultTableHeader.
		if (!(grid.getTableHeader() instanceof DefaultTableHeader)) {
			grid.setTableHeader(new DefaultTableHeader(grid.getColumnModel()));
		}
		super.installUI(c);
		// Handler only sees property changes made after installation, so the current
		// selectionStyle is applied here to set fillActive.
		updateModernLook(grid.getClientProperty("JDataGrid.selectionStyle"));
	}
	
	/**
	 * super.uninstallUI runs first because uninstallDefaults and uninstallListeners still use
	 * grid. The blink timer is then stopped so it no longer repaints a grid this delegate has
	 * left.
	 */
	@Override
	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
		grid = null;
		if (autoScrollTimer != null) {
			autoScrollTimer.stop();
			autoScrollTimer = null;
		}
	}

	/**
	 * Each client property is written only when absent, so borders, icons and cursors set by the
	 * application before installation are kept. The default cursor is then read back and applied
	 * to the grid, its header, row header and corner button, and both header renderers are swapped
	 * for HeaderCellRenderer instances.
	 */
	protected void installDefaults() {
		super.installDefaults();
		headerRenderer = new HeaderCellRenderer(false);
		columnHeaderRenderer = new HeaderCellRenderer(true);
		// HeaderCellRenderer.updateLabelStyle reads the column header and row header borders for
		// its default, selected and pressed states.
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
		// Icon drawn beside the lead row's number when the row header's JLineBar.showArrowIcon
		// property is TRUE.
		if (grid.getClientProperty("DataGrid.rowHeaderArrowIcon") == null) {
			grid.putClientProperty("DataGrid.rowHeaderArrowIcon",
					ArrowIcon2.getInstance());
		}
		// The cursor images are built once per grid. createDragCursor uses the grid's toolkit, so
		// the grid must already be set.
		if (grid.getClientProperty("DataGrid.defaultCursor") == null) {
			grid.putClientProperty("DataGrid.defaultCursor",
					createDefaultCursor());
		}
		if (grid.getClientProperty("DataGrid.fillDragCursor") == null) {
			grid.putClientProperty("DataGrid.fillDragCursor",
					createDragCursor());
		}
		// Sort icons read by updateColumnHeaderIcon: direction 0 draws the up arrow for an
		// ascending sort, and 1 draws the down arrow for a descending sort.
		if (grid.getClientProperty("DataGrid.columnHeaderSortAscendingIcon") == null) {
			grid.putClientProperty("DataGrid.columnHeaderSortAscendingIcon",
					new ArrowIcon(0));
		}
		if (grid.getClientProperty("DataGrid.columnHeaderSortDescendingIcon") == null) {
			grid.putClientProperty("DataGrid.columnHeaderSortDescendingIcon",
					new ArrowIcon(1));
		}
		// The cursor is read back from the property rather than taken from createDefaultCursor
		// directly, so a cursor supplied by the application is the one applied.
		Cursor cursor = (Cursor) grid.getClientProperty("DataGrid.defaultCursor");
		grid.setCursor(cursor);
		JTableHeader tableHeader = grid.getTableHeader();
		if (tableHeader != null) {
			tableHeader.setCursor(cursor);
			// keep the previous renderer so uninstallDefaults can restore it
			cellRenderer = tableHeader.getDefaultRenderer();
			// Only the header's default renderer is replaced. A column with its own header
			// renderer keeps it, as JTableHeader prefers the column's renderer.
			tableHeader.setDefaultRenderer(columnHeaderRenderer);
		}
		// The row header may be absent. When present it gets the same cursor and the row renderer,
		// and its earlier renderer is kept in abstractCellRenderer.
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

	/**
	 * Restores the header renderers saved by installDefaults. The client properties written there
	 * stay on the grid, so a later installDefaults finds them present and keeps them.
	 */
	protected void uninstallDefaults() {
		super.uninstallDefaults();
		// A null cursor makes the grid inherit its parent's cursor again.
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

	/**
	 * super.installListeners is not called, so BasicTableUI's own focus, key and mouse listeners
	 * are never added and Handler supplies focus and mouse behaviour instead. The recognizer is
	 * registered before Handler, so it sees each mouse event first and can consume presses on the
	 * selection border or fill handle before Handler's shouldIgnore checks run.
	 */
	protected void installListeners() {
		dragGestureRecognizer = new DataGridDragGestureRecognizer();
		table.addMouseListener(dragGestureRecognizer);
		table.addMouseMotionListener(dragGestureRecognizer);
		// Passing the grid to the DropTarget constructor makes this target the grid's drop target;
		// uninstallListeners undoes this.
		dropTarget = new DropTarget(grid, getDragDropHandler());
		

		handler = new Handler();
		table.addFocusListener(handler);
		table.addMouseListener(handler);
		table.addMouseMotionListener(handler);
		table.addPropertyChangeListener(handler);

	}

	/**
	 * Removes what installListeners added, in the same groups. The handler and drag objects are
	 * dropped, so a later install creates fresh ones.
	 */
	protected void uninstallListeners() {
		table.removeMouseListener(dragGestureRecognizer);
		table.removeMouseMotionListener(dragGestureRecognizer);
		dragGestureRecognizer.removeDragGestureListener(dragDropHandler);
		dragGestureRecognizer = null;
		// The drop target is detached from the grid before its listener is removed, and the grid's
		// drop target is cleared last.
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

	/**
	 * super.installKeyboardActions is not called. The shared DataGrid action map and the table
	 * ancestor input map are installed instead, with the clipboard keys and Delete bound to the
	 * Actions2 entries.
	 */
	protected void installKeyboardActions() {
		ActionMap map = getActionMap();

		SwingUtilities.replaceUIActionMap(table, map);
		// getAncestorInputMap returns the instance held by the UIManager defaults, or that map's
		// right-to-left child, so the bindings added below are stored in that instance.
		InputMap inputMap = getAncestorInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// The Ctrl shortcuts and the dedicated COPY, PASTE and CUT keys map to the same action
		// names. DELETE maps to clear, which empties every selected range.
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
	 * Returns the look and feel's table input map for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT. For a
	 * right-to-left grid with a right-to-left map defined, that map is returned with the normal
	 * map as its parent, so keys it does not bind fall through. Any other condition gives null.
	 */
	InputMap getAncestorInputMap(int condition) {
		if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT) {
			InputMap keyMap = (InputMap) UIManager
					.get("Table.ancestorInputMap");
			InputMap rtlKeyMap;

			// The assignment inside the condition only runs for right-to-left orientation, because
			// the || short-circuits when isLeftToRight is true.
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
	 * that look and feel shares the same Actions and Actions2 instances. Those actions therefore
	 * take the grid from each event's source.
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

	/**
	 * Builds the keyboard actions. In the seven- and eight-argument Actions constructors the two
	 * integers are rowStep and columnStep, followed by extendSelection, forward, vertical,
	 * useCellCount and, for the Cell variants, wrapAround. adjustLead and moveWithin add rowStep
	 * to the column and columnStep to the row, so selectNextColumn passes 1, 0 and selectNextRow
	 * passes 0, 1.
	 */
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

		// Row movement: vertical is true and columnStep carries the row delta. The ChangeLead
		// variants move only the lead when the row selection mode allows multiple intervals.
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

		// The extend variants set extendSelection, so adjustLead moves the anchor fields and the
		// selection grows instead of moving.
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

		// The four-boolean constructor gives extendSelection, forward, vertical and useCellCount,
		// with both steps zero. actionPerformed fills in the steps from the viewport size or from
		// the row or column count.
		map.put("scrollUpChangeSelection", new Actions(
				"scrollUpChangeSelection", false, false, true, false));
		map.put("scrollDownChangeSelection", new Actions(
				"scrollDownChangeSelection", false, true, true, false));
		// useCellCount makes the step the full column or row count, which clampIndex then cuts to
		// the first or last index.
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

		// The Cell variants pass wrapAround true. They cycle through the cells of the current
		// selection, or wrap at the table edges when no more than one cell is selected.
		map.put("selectNextColumnCell", new Actions("selectNextColumnCell", 1,
				0, false, true, false, false, true));
		map.put("selectPreviousColumnCell", new Actions(
				"selectPreviousColumnCell", -1, 0, false, false,
				false, false, true));
		map.put("selectNextRowCell", new Actions("selectNextRowCell", 0, 1,
				false, true, true, false, true));
		map.put("selectPreviousRowCell", new Actions("selectPreviousRowCell",
				0, -1, false, false, true, false, true));

		// Name-only actions are dispatched purely on their name in actionPerformed.
		map.put("selectAll", new Actions("selectAll"));
		map.put("clearSelection", new Actions("clearSelection"));

		map.put("cancel", new Actions("cancel"));
		map.put("startEditing", new Actions("startEditing"));

		// The clipboard actions act on the grid in the event source and on the system clipboard.
		map.put("cut", new Actions2("cut"));
		map.put("copy", new Actions2("copy"));
		map.put("paste", new Actions2("paste"));
		map.put("pasteInto", new Actions2("pasteInto"));
		map.put("clear", new Actions2("clear"));

		// Horizontal page scrolling. actionPerformed resets forward from the component orientation
		// on every call, so the forward values passed here are only initial.
		map.put("scrollLeftChangeSelection", new Actions(
				"scrollLeftChangeSelection", false, false, false, false));
		map.put("scrollRightChangeSelection", new Actions(
				"scrollRightChangeSelection", false, true, false, false));
		map.put("scrollLeftExtendSelection", new Actions(
				"scrollLeftExtendSelection", true, false, false, false));
		map.put("scrollRightExtendSelection", new Actions(
				"scrollRightExtendSelection", true, true, false, false));

		// Selection commands that act on the current lead cell.
		map.put("addToSelection", new Actions("addToSelection"));
		map.put("toggleAndAnchor", new Actions("toggleAndAnchor"));
		map.put("extendTo", new Actions("extendTo"));
		map.put("moveSelectionTo", new Actions("moveSelectionTo"));

		return map;
	}

	/**
	 * Removing the UI maps leaves only the maps the grid holds at component level.
	 */
	protected void uninstallKeyboardActions() {
		SwingUtilities.replaceUIInputMap(table,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
		SwingUtilities.replaceUIActionMap(table, null);
	}

	/**
	 * 16 by 16 icon that draws a solid triangle pointing right in the component's foreground
	 * colour. One shared instance serves as the default DataGrid.rowHeaderArrowIcon.
	 */
	static class ArrowIcon2 implements Icon {

		private static final Icon instance = new ArrowIcon2();

		private ArrowIcon2() {
		}

		/**
		 * The two translations move the origin to x+5, y+8, the vertical centre of the triangle's
		 * base. They are undone afterwards, so the caller's Graphics origin is unchanged.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			final int HEIGHT = 6;
			Color oldColor = g.getColor();
			g.setColor(c.getForeground());
			g.translate(x, y);
			g.translate(5, 2 + HEIGHT);
			// Each step draws a vertical line that is one pixel shorter at each end. At i=0 the
			// line spans -6..6, which is 13 pixels; at i=6 it is a single point. The result is a
			// triangle 7 pixels wide whose tip sits at x+11.
			for (int i = 0, j = HEIGHT; j >= 0; i++, j--) {
				g.drawLine(i, -j, i, j);
			}
			g.translate(-5, -(2 + HEIGHT));
			g.translate(-x, -y);
			g.setColor(oldColor);
		}

		/**
		 * The icon is fixed at 16 by 16 whatever the drawn triangle's size, matching the blank
		 * placeholder that HeaderCellRenderer gives other rows.
		 */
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
	 * Converts a rectangle into inclusive corner points: (10, 20, 30, 40) gives (10, 20) and (39,
	 * 59). rowAtPoint and columnAtPoint then hit the last pixel still inside the clip.
	 */
	private void setCorners(Rectangle cornersRect, Point p1, Point p2) {
		p1.x = cornersRect.x;
		p1.y = cornersRect.y;
		p2.x = cornersRect.x + cornersRect.width - 1;
		p2.y = cornersRect.y + cornersRect.height - 1;
	}

	/**
	 * Freezing applies only when getFreezeRow or getFreezeColumn is positive and both lie inside
	 * the row and column counts; otherwise the clip is painted normally. When frozen, the grid is
	 * painted up to four times with different clips and translations: the corner, frozen rows over
	 * scrolling columns, frozen columns over scrolling rows, and the body. The freeze lines and
	 * the editor placement follow.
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
				// Rows 0..fRow-1 and columns 0..fColumn-1 stay fixed in both directions.
				corner = new Cell(0, fRow - 1, 0, fColumn - 1);
			}
			Cell columnHeader = null;
			if (fRow > 0) {
				// Frozen rows across the scrolling columns: fixed vertically and scrolled
				// horizontally.
				columnHeader = new Cell(0, fRow - 1, fColumn, grid.getColumnCount() - 1);
			}
			Cell rowHeader = null;
			if (fColumn > 0) {
				// Frozen columns down the scrolling rows: fixed horizontally and scrolled
				// vertically.
				rowHeader = new Cell(fRow, grid.getRowCount() - 1, 0, fColumn - 1);
			}
			Cell body = new Cell(fRow, grid.getRowCount() - 1, fColumn, grid.getColumnCount() - 1);
			// here we know corner!= null or (columnHeader != null or rowHeader != null)
			Rectangle cornerRect;
			// cornerRect holds the size of the frozen area. With only frozen rows its width is 0
			// and its height runs from the top to the bottom of row fRow-1: with 20-pixel rows and
			// fRow 3, cell (2, 0) sits at y 40, giving a height of 60. Frozen columns alone give
			// the mirrored result.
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

	private boolean paintEditingCell(Graphics g, int editingRow, int editingColumn,
			Rectangle clipRect, FreezePart part) {
		boolean reset = false;
		boolean bPainted = grid.isSelectionBorderPainted();
		Rectangle editingCellRect = grid.getCellRect(editingRow,
				editingColumn, false, true);
		if (bPainted) {
			editingCellRect.x--;
			editingCellRect.y--;
			editingCellRect.width += 2;
			editingCellRect.height += 2;
		}
		Rectangle rect = editingCellRect;
		if (clipRect != null) {
			if (part == FreezePart.CORNER || part == FreezePart.COLUMN_HEADER)	rect.y += clipRect.y;  	          
			if (part == FreezePart.CORNER || part == FreezePart.ROW_HEADER)		rect.x += clipRect.x;        	
		}
		
		clipRect.width++;
		clipRect.height++;
		if (clipRect.contains(rect)) {
			scaleRectangle(rect);
			layoutEditor(g, rect);
			reset = true;
		}
		return reset;
	}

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
		return new Rectangle(x, y, rect.width, rect.height);		
	}
	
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

	private void paintCells(java.awt.Graphics graphics,
			javax.swing.JComponent component) {
		cellRect = graphics.getClipBounds(cellRect);
		setCorners(cellRect, startPoint, endPoint);
		int first0 = table.rowAtPoint(startPoint);
		int last0 = table.rowAtPoint(endPoint);
		if (first0 == -1)
			first0 = 0;
		if (last0 == -1)
			last0 = table.getRowCount() - 1;
		boolean leftToRight = table.getComponentOrientation().isLeftToRight();
		int first1 = table.columnAtPoint(leftToRight ? startPoint : endPoint);
		int last1 = table.columnAtPoint(leftToRight ? endPoint : startPoint);
		if (first1 == -1)
			first1 = 0;
		if (last1 == -1)
			last1 = table.getColumnCount() - 1;
		// Paint the grid lines before the cells
		paintGridLines(graphics, first0, last0, first1, last1);

		paintCellRange(graphics, first0, last0, first1, last1);

		if (first0 > last0 || first1 > last1) {
			return;
		}
		DataGridModel gridModel = grid.getDataGridModel();
		if (gridModel != null) {
			paintCellSpans(graphics, gridModel.getCellSpans(first0, last0,
					first1, last1));
		}

		if (!grid.isPrinting() && fillActive) { // Not printing
			List selectionList = grid.getSelectionList();
			List<Cell> cellList = null;
			int count = selectionList.size();
			for (int i = 0; i < count; i++) {
				Cell cell = (Cell) selectionList.get(i);
				if (cell.intersects(first0, last0, first1, last1)) {
					if (cellList == null) {
						cellList = new ArrayList<Cell>(count);
					}
					cellList.add(cell);
				}
			}
			if (cellList != null) {
				paintSelectedCells(graphics, cellList);
			}
			int row = grid.getSelectionModel().getLeadSelectionIndex();
			int column = grid.getColumnModel().getSelectionModel()
					.getLeadSelectionIndex();
			if (row >= first0 && row <= last0) // first0 <= leadIndex <=
												// last0
			{
				if (column >= first1 && column <= last1) // first1 <= leadIndex
															// <= last1
				{
					// Paint the selected cell
					int firstRow = row;
					int firstColumn = column;
					if (gridModel != null) {
						Cell selectionSpan = gridModel.getCellSpans(row,
								column);
						if (selectionSpan != null) {
							firstRow = selectionSpan.getFirstRow();
							firstColumn = selectionSpan.getFirstColumn();
						}
					}
					paintCell(graphics, grid.getCellRect(firstRow, firstColumn,
							false, true), firstRow, firstColumn);
					rendererPane.removeAll();
					paintCellBorders(graphics, grid.getCellRect(firstRow,
							firstColumn, true, true), firstRow, firstColumn);
				}
			}
		}

		Cell selection = grid.getSelectedCell();
		boolean showSelection = grid.isSelectionBorderPainted();
		if (!grid.isPrinting() && showSelection && selection != null) {
			paintCellSelection(graphics, selection);
		}

		if (grid.isEditing()) {
			int row = grid.getEditingRow();
			int column = grid.getEditingColumn();
			if (row >= first0 && row <= last0) // first0 <= leadIndex <= last0
			{
				if (column >= first1 && column <= last1) // first1 <= leadIndex
															// <= last1
				{
					paintEditingCell(graphics, row, column);
				}
			}
		}
	}

	private void paintEditingCell(java.awt.Graphics graphics, int row, int column) {
		boolean showSelection = grid.isSelectionBorderPainted();
		java.awt.Rectangle cellRectangle = grid.getCellRect(row, column, false, true);
		if (showSelection) {
			cellRectangle.x--;
			cellRectangle.y--;
			cellRectangle.width += 2;
			cellRectangle.height += 2;
		}
		scaleRectangle(cellRectangle);
		layoutEditor(graphics, cellRectangle);
	}

	private void scaleRectangle(java.awt.Rectangle rectangle) {
		double factor = grid.getZoomFactor();
		if (factor > 0 && factor != 1.0) {
			rectangle.x *= factor;
			rectangle.y *= factor;
			rectangle.width *= factor;
			rectangle.height *= factor;
		}
	}

	private void paintGridLines(java.awt.Graphics graphics, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		graphics.setColor(table.getGridColor());
		Rectangle cellRectangle = table.getCellRect(firstRow, firstColumn, true).union(table.getCellRect(lastRow, lastColumn, true));
		grid.getFreezeRow();
		grid.getFreezeColumn();
		if (table.getShowHorizontalLines()) {
			int tableWidth = cellRectangle.x + cellRectangle.width;

			int currentY = cellRectangle.y;
			for (int i = firstRow; i <= lastRow; i++) {
				currentY += table.getRowHeight(i);
				graphics.drawLine(cellRectangle.x, currentY - 1, tableWidth - 1, currentY - 1);
			}
		}

		if (table.getShowVerticalLines()) {
			TableColumnModel tcm = table.getColumnModel();
			int tableHeight = cellRectangle.y + cellRectangle.height;
			int currentX;

			if (table.getComponentOrientation().isLeftToRight()) {
				currentX = cellRectangle.x;
				for (int i = firstColumn; i <= lastColumn; i++) {
					currentX += tcm.getColumn(i).getWidth();
					graphics.drawLine(currentX - 1, 0, currentX - 1, tableHeight - 1);
				}
			} else {
				currentX = cellRectangle.x + cellRectangle.width;
				for (int i = firstColumn; i < lastColumn; i++) {
					currentX -= tcm.getColumn(i).getWidth();
					graphics.drawLine(currentX - 1, 0, currentX - 1, tableHeight - 1);
				}
				currentX -= tcm.getColumn(lastColumn).getWidth();
				graphics.drawLine(currentX - 0, 0, currentX - 0, tableHeight - 1);
				
			}
		}
	}
	
    private int findColumnIndex(TableColumn column) {
        TableColumnModel colModel = table.getColumnModel();
        for(int i = 0; i < colModel.getColumnCount(); i++) {
            if (colModel.getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }
	private void paintCellRange(java.awt.Graphics graphics, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		JTableHeader header = table.getTableHeader();
		TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn(); // Paint the cells.
		TableColumnModel tcm = table.getColumnModel();
		int columnMargin = tcm.getColumnMargin();
		Rectangle cellRectangle = null;
        Rectangle borderRectangle = null;
		if (table.getComponentOrientation().isLeftToRight()) {
			for (int row = firstRow; row <= lastRow; row++) {
				cellRectangle = grid.getCellRect(row, firstColumn, false, cellRectangle);
				for (int column = firstColumn; column <= lastColumn; column++) {
					TableColumn aColumn = tcm.getColumn(column);
					int columnWidth = aColumn.getWidth();
					cellRectangle.width = columnWidth - columnMargin;
					borderRectangle = grid.getCellRect(row, column, true, borderRectangle);
					if (aColumn != draggedColumn) {
                        paintCell(graphics, cellRectangle, row, column);
                        paintCellBorders(graphics, borderRectangle, row, column);
					}
					cellRectangle.x += columnWidth;
				}
			}
	



	} else {
		for (int row = firstRow; row <= lastRow; row++) {
			cellRectangle = grid.getCellRect(row, firstColumn, false, cellRectangle);
			TableColumn aColumn = tcm.getColumn(firstColumn);
			if (aColumn != draggedColumn) {
				cellRectangle.width = aColumn.getWidth() - columnMargin;
				borderRectangle = grid.getCellRect(row, firstColumn, true, borderRectangle);
				paintCell(graphics, cellRectangle, row, firstColumn);
	            paintCellBorders(graphics, borderRectangle, row, firstColumn);
			}
			for (int column = firstColumn + 1; column <= lastColumn; column++) {
				aColumn = tcm.getColumn(column);
				int columnWidth = aColumn.getWidth();
				cellRectangle.width = columnWidth - columnMargin;
				cellRectangle.x -= columnWidth;
				borderRectangle = grid.getCellRect(row, column, true, borderRectangle);
				if (aColumn != draggedColumn) {
					paintCell(graphics, cellRectangle, row, column);
		            paintCellBorders(graphics, borderRectangle, row, column);
				}
			}
		}
	}
	// Paint the dragged column
	if (draggedColumn != null) {
		paintDraggedColumn(graphics, firstRow, lastRow, draggedColumn, header
				.getDraggedDistance());
	}
	// Remove any renderers that may be left in the rendererPane.
	rendererPane.removeAll();

	}

	
	
	private void paintDraggedColumn(java.awt.Graphics graphics,
			int firstRow, int lastRow, TableColumn draggedColumn,
			int distance) {
		int columnIndex = findColumnIndex(draggedColumn);
		Rectangle draggedRect = table.getCellRect(firstRow, columnIndex, true);
		draggedRect = draggedRect.union(table.getCellRect(lastRow,
				columnIndex, true));

		// Draw a gray well in place of the moving column.
		graphics.setColor(table.getParent().getBackground());
		graphics.fillRect(draggedRect.x, draggedRect.y, draggedRect.width,
				draggedRect.height);

		draggedRect.x += distance;
		graphics.setColor(table.getBackground());
		graphics.fillRect(draggedRect.x, draggedRect.y, draggedRect.width,
				draggedRect.height);

		if (table.getShowVerticalLines()) {
			graphics.setColor(table.getGridColor());
			int x1 = draggedRect.x;
			int y1 = draggedRect.y;
			int x2 = x1 + draggedRect.width - 1;
			int y2 = y1 + draggedRect.height - 1;
			// Left
			graphics.drawLine(x1-1, y1, x1-1, y2);
			// Right
			graphics.drawLine(x2, y1, x2, y2);
		}

		Rectangle cellRectangle = null;
		Rectangle borderRectangle = null;
		Rectangle lineRectangle = null;
		for (int row = firstRow; row <= lastRow; row++) {
			cellRectangle = grid.getCellRect(row, columnIndex, false, cellRectangle);
			cellRectangle.x += distance;
            borderRectangle = grid.getCellRect(row, columnIndex, true, borderRectangle);
            borderRectangle.x += distance;
            paintCell(graphics, cellRectangle, row, columnIndex);
            paintCellBorders(graphics, borderRectangle, row, columnIndex);
			if (table.getShowHorizontalLines()) {
				graphics.setColor(table.getGridColor());
				lineRectangle = grid.getCellRect(row, columnIndex, true,
						lineRectangle);
				lineRectangle.x += distance;
				int x1 = lineRectangle.x;
				int y1 = lineRectangle.y;
				int x2 = x1 + lineRectangle.width - 1;
				int y2 = y1 + lineRectangle.height - 1;
				graphics.drawLine(x1, y2, x2, y2);
			}
		}
	}
	
    private void paintCell(Graphics graphics, Rectangle cellRect, int row,
           int column) {
       TableCellRenderer renderer = table.getCellRenderer(row, column);
       Component component = table.prepareRenderer(renderer, row, column);
       rendererPane.paintComponent(graphics, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
       if (table.getShowVerticalLines() && ((Graphics2D)graphics).getTransform().getScaleX()<1) {
    	   graphics.drawLine(cellRect.x - 1, cellRect.y, cellRect.x - 1, cellRect.y
                   + cellRect.height - 1); // Force dots to vertical.
    	   graphics.drawLine(cellRect.x + cellRect.width, cellRect.y, cellRect.x + cellRect.width, cellRect.y
                   + cellRect.height - 1); // Force dots to vertical.
	    }
       if (table.getShowHorizontalLines() && ((Graphics2D)graphics).getTransform().getScaleY()<1) {
    	   graphics.drawLine(cellRect.x, cellRect.y - 1, cellRect.x + cellRect.width - 1, cellRect.y - 1); // Force dots to horizontal.
    	   graphics.drawLine(cellRect.x, cellRect.y + cellRect.height, cellRect.x + cellRect.width - 1, cellRect.y + cellRect.height); // Force dots to horizontal.
       }
    }

    private CellStyle.Border resolveTopBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getTopBorder(attributes);
        }
        if (border == null) {
            if (row > 0) {
                AttributeSet topAttributes = grid.getCellAttributes(row - 1, column);
                if (topAttributes != null) {
                    border = CellStyle.getBottomBorder(topAttributes);
                }                
            }
        }
        return border;        
    }
    
    private CellStyle.Border resolveBottomBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getBottomBorder(attributes);
        }
        if (border == null) {
            if (row < grid.getRowCount() - 1) {
                AttributeSet bottomAttributes = grid.getCellAttributes(row + 1, column);
                if (bottomAttributes != null) {
                    border = CellStyle.getTopBorder(bottomAttributes);
                }                
            }
        }
        return border;
    }    
    
    private CellStyle.Border resolveLeftBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getLeftBorder(attributes);
        }
        if (border == null) {
            if (column > 0) {
                AttributeSet leftAttributes = grid.getCellAttributes(row, column - 1);
                if (leftAttributes != null) {
                    border = CellStyle.getRightBorder(leftAttributes);
                }                
            }
        }
        return border;        
    }
    
    private CellStyle.Border resolveRightBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getRightBorder(attributes);
        }
        if (border == null) {
            if (column < grid.getColumnCount() - 1) {
                AttributeSet rightAttributes = grid.getCellAttributes(row, column + 1);
                if (rightAttributes != null) {
                    border = CellStyle.getLeftBorder(rightAttributes);
                }                
            }
        }
        return border;        
    }    
    
    private void paintCellBorders(Graphics graphics, Rectangle cellRectangle, int row, int column) {
        // Paint the borders around a cell
        AttributeSet attributes = grid.getCellAttributes(row, column);
        Rectangle rect = cellRectangle;
        rect.x--;
        rect.y--;
        Graphics2D g2d = (Graphics2D)graphics;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        CellStyle.Border border = null;
        border = resolveTopBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }
            g2d.drawLine(rect.x, rect.y, rect.x + rect.width,
                    rect.y);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
        border = resolveLeftBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }            
            g2d.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
        border = resolveBottomBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }            
            g2d.drawLine(rect.x, rect.y + rect.height,
                    rect.x + rect.width, rect.y + rect.height);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
        border = resolveRightBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }            
            g2d.drawLine(rect.x + rect.width, rect.y,
                        rect.x + rect.width,
                        rect.y + rect.height);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
    }

	

	private void layoutEditor(java.awt.Graphics graphics,
			java.awt.Rectangle cellRectangle) {
		Component editorComponent = grid.getEditorComponent();
		editorComponent.setBounds(cellRectangle);
		editorComponent.validate();
	}

	private void paintCellSpans(Graphics graphics, Cell[] cellSpans) {
		Rectangle rect = null;
		Rectangle paintRect = null;
		for (int i = 0; i < cellSpans.length; i++) {
			Cell cell = cellSpans[i];
			rect = grid.getCellRect(cell, false, rect);
			paintRect = grid.getCellRect(cell, true, paintRect);
			fillCellBackground(graphics, paintRect);
			paintCell(graphics, rect, cell.getFirstRow(), cell.getFirstColumn());
            paintCellBorders(graphics, paintRect, cell.getFirstRow(), cell.getFirstColumn());
		}
		rendererPane.removeAll();
	}

	private void fillCellBackground(Graphics graphics, Rectangle rect) {
		// Fill the cell with the default background color
		Color save = graphics.getColor();
		graphics.setColor(grid.getBackground());
		graphics.fillRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
		graphics.setColor(save);
	}

	private void paintSelectedCells(java.awt.Graphics graphics,
			java.util.List cellList) {
		java.awt.Graphics2D g2d = (java.awt.Graphics2D) graphics;
		java.awt.Color save = g2d.getColor();
		java.awt.Composite comp = g2d.getComposite();

		g2d.setColor(grid.getSelectionBackground());
		g2d.setComposite(selectionComposite);
		int count = cellList.size();
		Rectangle rect = null;
		for (int i = 0; i < count; i++) {
			Cell cell = (Cell) cellList.get(i);
			rect = grid.getCellRect(cell, false, rect);
			g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
		}

		g2d.setColor(save);
		g2d.setComposite(comp);
	}

	private void paintCellSelection(Graphics graphics, Cell cell) {
		paintSelectionBorder(graphics, cell, isActive(), grid
				.isFillHandlePainted());
	}

	private void paintSelectionBorder(Graphics graphics, Cell cell, boolean gridActive, boolean fillHandlePainted) {
		Color saveColor = graphics.getColor();
		Graphics2D g2d = (Graphics2D) graphics;

		Stroke saveStroke = g2d.getStroke();
		
		Rectangle rect = grid.getCellRect(cell, true);
		Color borderColor = grid.getSelectionBorderColor();
		if (borderColor == null)
		    borderColor = Color.black;
		graphics.setColor(borderColor);
		if (gridActive) {
			if (dashStrokePhase0 == null) {
				dashStrokePhase0 = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{2}, 0);
				dashStrokePhase2 = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{2}, 2);
			}
			rect.width -= 2;
			rect.height -= 2;
			if (alternateDash)
				g2d.setStroke(dashStrokePhase0);
			else
				g2d.setStroke(dashStrokePhase2);
			g2d.draw(rect);
			g2d.setStroke(saveStroke);
		} else  if (fillHandlePainted) {
			// draw corner rectangle
			// top
			graphics.drawLine(rect.x - 2, rect.y - 2, rect.x + rect.width,
					rect.y - 2);
			graphics.drawLine(rect.x - 1, rect.y - 1, rect.x + rect.width - 1,
					rect.y - 1);
			graphics
					.drawLine(rect.x, rect.y, rect.x + rect.width - 2, rect.y);
			// left
			graphics.drawLine(rect.x - 2, rect.y - 2, rect.x - 2, rect.y
					+ rect.height);
			graphics.drawLine(rect.x - 1, rect.y - 1, rect.x - 1, rect.y
					+ rect.height - 1);
			graphics.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height - 2);
			// bottom
			graphics.drawLine(rect.x - 2, rect.y + rect.height, rect.x
					+ rect.width - 5, rect.y + rect.height);
			graphics.drawLine(rect.x - 1, rect.y + rect.height - 1, rect.x + rect.width - 1 - 4,
					rect.y + rect.height - 1);
			graphics.drawLine(rect.x, rect.y + rect.height - 2, rect.x + rect.width - 2 - 3,
					rect.y + rect.height - 2);
			// right
			graphics.drawLine(rect.x + rect.width, rect.y - 2, rect.x
					+ rect.width, rect.y + rect.height - 5);
			graphics.drawLine(rect.x + rect.width - 1, rect.y - 1, rect.x + rect.width - 1,
					rect.y + rect.height - 1 - 4);
			graphics.drawLine(rect.x + rect.width - 2, rect.y, rect.x + rect.width - 2,
					rect.y + rect.height - 2 - 3);			
			Color fillHandleColor = grid.getFillHandleColor();
			Color tmp = g2d.getColor();
			if(fillHandleColor != null) {
				g2d.setColor(fillHandleColor);
			}			
			g2d.fillRect(rect.x + rect.width - 3, rect.y + rect.height - 3, 5, 5);			
			if(fillHandleColor != null) {
				g2d.setColor(tmp);
			}			
		} else {
			rect.x--;
			rect.y--;
			g2d.setStroke(new BasicStroke(3));
			g2d.draw(rect);
			g2d.setStroke(saveStroke);
		}
		graphics.setColor(saveColor);
	}

	private boolean isActive() {
		return active;
	}

    /**
     * Creates blink timer.
     *
     * @return active cell blink timer
     */
    private Timer createBlinkTimer() {
        Timer timer = new Timer(AUTO_SCROLL_INTERVAL, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                alternateDash = !alternateDash;
                Cell selectedCell = grid.getSelectedCell();
                if (selectedCell != null) {
                    grid.repaint(grid.getCellRect(selectedCell, true));
                }
            }
        });
        timer.setInitialDelay(AUTO_SCROLL_DELAY);
        return timer;
    }

    /**
     * Handles TemporarySelected event.
     *
     * @param event selected property change
     */
    private void handleTemporarySelected(PropertyChangeEvent event) {
        if ("TemporarySelected".equals(event.getNewValue())) {
            active = true;
        } else {
            active = false;
        }
        Cell selectedCell = grid.getSelectedCell();
        if (selectedCell != null) {
            grid.repaint(grid.getCellRect(selectedCell, true));
        }
        if (active) {
            if (autoScrollTimer == null) {
                autoScrollTimer = createBlinkTimer();
                autoScrollTimer.start();
            } else {
                autoScrollTimer.restart();
            }
        } else {
            if (autoScrollTimer != null) {
                autoScrollTimer.stop();
            }
        }
    }

    /**
     * Updates the modern look flag from the given style value.
     *
     * @param look specifies new look
     */
    private void updateModernLook(Object look) {
        if ("Modern".equals(look)) {
            fillActive = true;
        } else {
            fillActive = false;
        }
    }

    /**
     * Updates modern look and repaints the grid.
     *
     * @param event specifies modern look property change
     */
    private void handlePropertyChange(PropertyChangeEvent event) {
        updateModernLook(event.getNewValue());
        grid.repaint();
    }

    @Override
    public String getToolTipText(JDataGrid grid, MouseEvent event) {
        String[] tooltip = new String[1];
        if (getHyperlinkTooltip(event, tooltip)) {
            return tooltip[0];
        }
        return null;
    }


    /**
     * Finds hyperlink considering hyperlink value, attribute and HTML tag.
     *
     * @param event specifies mouse event
     * @return {@code Hyperlink} which represents found hyperlink
     */
    private CellStyle.Hyperlink findHyperlink(MouseEvent event) {
        Point point = event.getPoint();
        int row = table.rowAtPoint(point);
        int column = table.columnAtPoint(point);
        CellStyle.Hyperlink hyperlink = null;
        if (row != -1 && column != -1) {
            hyperlink = findValueHyperlink(row, column);
            if (hyperlink == null) {
                hyperlink = findCellHyperlink(row, column);
                if (hyperlink == null) {
                    hyperlink = findHtmlHyperlink(row, column, point);
                }
            }
        }
        return hyperlink;
    }

    /**
     * Retrieves tooltip for hyperlink. If hyperlink description is not present then hyperlink URL will be used.
     *
     * @param event   specifies mouse event
     * @param tooltip keeps retrieved tooltip
     * @return {@code true} if hyperlink available, {@code false} otherwise.
     */
    private boolean getHyperlinkTooltip(MouseEvent event, String[] tooltip) {
        CellStyle.Hyperlink hyperlink = findHyperlink(event);
        if (hyperlink != null) {
            String description = hyperlink.getDescription();
            if (description == null) {
                description = hyperlink.getLinkURL().toExternalForm();
            }
            tooltip[0] = description;
        }
        return hyperlink != null;
    }

    /**
     * Finds HTML attributes for hyperlink.
     *
     * @param row    index of row hyperlink placed
     * @param column index of column hyperlink placed
     * @param point  specifies position on cell
     * @return HTML attributes which represents hyperlink
     */
    private AttributeSet findHtmlAttributes(int row, int column, Point point) {
        AttributeSet attributes = null;
        Component component = grid.prepareRenderer(grid.getCellRenderer(row, column), row, column);
        component.setSize(component.getPreferredSize());
        if (component instanceof JComponent) {
            JComponent c = (JComponent) component;
            View view = (View) c.getClientProperty("html");
            if (view != null) {
                Rectangle cellRect = grid.getCellRect(row, column, false, true);
                int offset = view.viewToModel(point.x - cellRect.x, point.y - cellRect.y, new Rectangle(0, 0, cellRect.width, cellRect.height));
                Document document = view.getDocument();
                if (document instanceof DefaultStyledDocument) {
                    DefaultStyledDocument styledDocument = (DefaultStyledDocument) document;
                    Element element = styledDocument.getCharacterElement(offset);
                    if (element != null) {
                        AttributeSet elementAttributes = element.getAttributes();
                        if (elementAttributes != null) {
                            attributes = (AttributeSet) elementAttributes.getAttribute(HTML.Tag.A);
                        }
                    }
                }
            }
        }
        return attributes;
    }

    /**
     * Finds hyperlink which provided by HTML tag.
     *
     * @param row    index of row hyperlink placed
     * @param column index of column hyperlink placed
     * @param point  specifies position on cell
     * @return found hyperlink or {@code null}
     */
    private CellStyle.Hyperlink findHtmlHyperlink(int row, int column, Point point) {
        CellStyle.Hyperlink hyperlink = null;
        AttributeSet attributes = findHtmlAttributes(row, column, point);
        if (attributes != null) {
            String href = (String) attributes.getAttribute(HTML.Attribute.HREF);
            String title = (String) attributes.getAttribute(HTML.Attribute.TITLE);
            String target = (String) attributes.getAttribute(HTML.Attribute.TARGET);
            if (href != null) {
                URL url = null;
                try {
                    url = new URL(href);
                } catch (Exception ex) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, "the href cannot be formated", ex);
                    }
                }
                if (url != null) {
                    hyperlink = new CellStyle.Hyperlink(url, title, target);
                }
            }
        }
        return hyperlink;
    }

    /**
     * Finds hyperlink which is set as cell style.
     *
     * @param row    index of row hyperlink placed
     * @param column index of column hyperlink placed
     * @return found hyperlink or {@code null}
     */
    private CellStyle.Hyperlink findCellHyperlink(int row, int column) {
        CellStyle.Hyperlink hyperlink = null;
        AttributeSet attributes = grid.getCellAttributes(row, column);
        if (attributes != null) {
            hyperlink = CellStyle.getHyperlink(attributes);
        }
        return hyperlink;
    }

    /**
     * Finds hyperlink which set as URL value in model.
     *
     * @param row    index of row hyperlink placed
     * @param column index of column hyperlink placed
     * @return found hyperlink or {@code null}
     */
    private CellStyle.Hyperlink findValueHyperlink(int row, int column) {
        CellStyle.Hyperlink hyperlink = null;
        Object value = grid.getValueAt(row, column);
        if (value instanceof URL) {
            Object prop = grid.getClientProperty("JDataGrid.generateHyperlinkEventForURLValue");
            if (!Boolean.FALSE.equals(prop)) {
                URL url = (URL) value;
                hyperlink = new CellStyle.Hyperlink(url, null, null);
            }
        }
        return hyperlink;
    }

    /**
     * Creates default data grid cursor.
     *
     * @return default data grid cursor
     */
    private Cursor createDefaultCursor() {
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();
        Dimension cursorSize = defaultToolkit.getBestCursorSize(16, 16);
        BufferedImage bufferedImage = new BufferedImage(cursorSize.width, cursorSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = bufferedImage.getGraphics();
        int tx = cursorSize.width > 16 ? (cursorSize.width - 16) / 2 - 1 : 0;
        int ty = cursorSize.height > 16 ? (cursorSize.height - 16) / 2 - 1 : 0;
        graphics.translate(tx, ty);
        graphics.setColor(Color.black);
        graphics.drawRect(2, 5, 11, 5);
        graphics.drawRect(5, 2, 5, 11);
        graphics.fillRect(3, 6, 12, 6);
        graphics.fillRect(6, 3, 6, 12);
        graphics.setColor(Color.white);
        graphics.fillRect(3, 6, 10, 4);
        graphics.fillRect(6, 3, 4, 10);
        graphics.translate(-tx, -ty);
        graphics.dispose();
        return defaultToolkit.createCustomCursor(bufferedImage, new Point(cursorSize.width / 2, cursorSize.height / 2), "Default Cursor");
    }

    /**
     * Creates drag cursor.
     *
     * @return drag cursor
     */
    private Cursor createDragCursor() {
        Toolkit toolkit = grid.getToolkit();
        Dimension cursorSize = toolkit.getBestCursorSize(16, 16);
        BufferedImage bufferedImage = new BufferedImage(cursorSize.width, cursorSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = bufferedImage.getGraphics();
        int tx = cursorSize.width > 16 ? (cursorSize.width - 16) / 2 - 1 : 0;
        int ty = cursorSize.height > 16 ? (cursorSize.height - 16) / 2 - 1 : 0;
        graphics.translate(tx, ty);
        graphics.setColor(Color.white);
        graphics.drawRect(2, 6, 11, 3);
        graphics.drawRect(6, 2, 3, 11);
        graphics.setColor(Color.black);
        graphics.fillRect(3, 7, 10, 2);
        graphics.fillRect(7, 3, 2, 10);
        graphics.translate(-tx, -ty);
        graphics.dispose();
        return toolkit.createCustomCursor(bufferedImage, new Point(cursorSize.width / 2, cursorSize.height / 2), "Drag Cursor");
    }

    /**
     * Makes cell selected.
     *
     * @param row    index of selected row
     * @param column index of selected column
     */
    private void selectCell2(int row, int column, boolean extendCurrent, boolean expandCurrent) {
        grid.changeSelection(row, row, column, column, extendCurrent, expandCurrent, true);
    }

    /**
     * Extends selection.
     *
     * @param row    index of the row
     * @param column index of the column
     */
    private void extendSelection(int row, int column, boolean extendCurrent, boolean expandCurrent) {
        int lr = table.getSelectionModel().getLeadSelectionIndex();
        int lc = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        grid.changeSelection(row, lr, column, lc, extendCurrent, expandCurrent, true);
    }

    /**
     * Retrieves the sorter if model has one.
     *
     * @param grid data grid
     * @return column sorter or {@code null} if model does not implement sorter
     */
    private static DefaultColumnSorter getSorter(JDataGrid grid) {
        TableModel model = grid.getModel();
        if (model instanceof DefaultColumnSorter) {
            return (DefaultColumnSorter) model;
        }
        return null;
    }

    /**
     * Converts sorter row index to model row index.
     *
     * @param grid      data grid to use
     * @param tableRow row index which considered as sorter index
     * @return the row index from the underlying model
     */
    private static int toModelRow(JDataGrid grid, int tableRow) {
        DefaultColumnSorter sorter = getSorter(grid);
        if (sorter != null) {
            return sorter.sorterToModelRow(tableRow);
        }
        return tableRow;
    }

    /**
     * Converts model row index to sorter row index.
     *
     * @param grid          data grid to use
     * @param modelRowIndex row index which considered as model index
     * @return the sorter row index for the specified row
     */
    private static int toSorterRow(JDataGrid grid, int modelRowIndex) {
        DefaultColumnSorter sorter = getSorter(grid);
        if (sorter != null) {
            return sorter.modelToSorterRow(modelRowIndex);
        }
        return modelRowIndex;
    }

    /**
     * Make a beep.
     *
     * @param component who asks to beep
     */
    private static void beep(Component component) {
        Toolkit toolkit = (component != null) ? component.getToolkit() : Toolkit.getDefaultToolkit();
        toolkit.beep();
    }

    /**
     * Check cells for editable state.
     *
     * @param model data model
     * @param range checked range
     * @return {@code true} if checked range do not contain read-only cells, {@code false} otherwise
     */
    private static boolean isRangeEditable(TableModel model, Cell range) {
        int rowBegin = range.getFirstRow();
        int rowEnd = range.getLastRow();
        int colBegin = range.getFirstColumn();
        int colEnd = range.getLastColumn();
        for (int i = rowBegin; i <= rowEnd; i++) {
            for (int j = colBegin; j <= colEnd; j++) {
                if (!model.isCellEditable(i, j)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Check whether cell can be filled. Full rows and full columns are always accepted,
     * any other range must be editable.
     *
     * @param model data model
     * @param range selected cell
     * @return {@code true} if cell is valid for fill, {@code false} otherwise
     */
    private static boolean canFillCell(TableModel model, Cell range) {
        if (!range.isFullRow(0, model.getColumnCount() - 1) && !range.isFullColumn(0, model.getRowCount() - 1)) {
            if (!isRangeEditable(model, range)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears table cells and fires data events.
     *
     * @param model table model
     * @param range region to clear
     */
    private static void clearCells(TableModel model, Cell range) {
        if (!canFillCell(model, range)) {
            beep(null);
        } else {
            if (model instanceof AbstractDataGridModel) {
                ((AbstractDataGridModel) model).clear(range);
            } else {
                ModelFactory.clearTableModel(model, range);
            }
        }
    }

    /**
     * Pastes cells into specified region without repeating the pasted model.
     *
     * @param model   data grid model
     * @param indexes paste region
     * @param model1  paste model
     * @param p1      paste special
     * @return index range contain changes
     */
    private static Cell pasteCells(TableModel model, Cell indexes, TableModel model1, boolean p1) {
        return pasteCells(model, indexes, model1, p1, false);
    }

    /**
     * Pastes cells into specified region.
     *
     * @param model   data grid model
     * @param indexes paste region
     * @param model1  paste model
     * @param p1      paste special
     * @param p2      paste in range
     * @return index range contain changes
     */
    private static Cell pasteCells(TableModel model, Cell indexes, TableModel model1, boolean p1, boolean p2) {
        Cell range = indexes;
        int mrow = model1.getRowCount();
        int mcol = model1.getColumnCount();
        if (mrow <= 0 || mcol <= 0) {
            return null;
        }

        if (p2) {
            boolean error = false;
            if ((indexes.getWidth() > mcol) && (indexes.getWidth() % mcol != 0)) {
                error = true;
            }
            if ((indexes.getWidth() < mcol) && (indexes.getFirstColumn() + mcol > model.getColumnCount())) {
                error = true;
            }
            if ((indexes.getHeight() > mrow) && (indexes.getHeight() % mrow != 0)) {
                error = true;
            }
            if ((indexes.getHeight() < mrow) && (indexes.getFirstRow() + mrow > model.getRowCount())) {
                error = true;
            }
            if (error) {
                beep(null);
                return null;
            }
        }
        if (p2 && !p1 && ((indexes.getWidth() != mcol) || (indexes.getHeight() != mrow))) {
            int width = Math.max(indexes.getWidth(), model1.getColumnCount());
            int height = Math.max(indexes.getHeight(), model1.getRowCount());
            int lastRow = Math.min(model.getRowCount() - 1, indexes.getFirstRow() + height - 1);
            int lastColumn = Math.min(model.getColumnCount() - 1, indexes.getFirstColumn() + width - 1);
            range = new Cell(indexes.getFirstRow(), lastRow, indexes.getFirstColumn(), lastColumn);
        }
        if (!canFillCell(model, range)) {
            beep(null);
            return range;
        }

        AbstractDataGridModel abstractDataGridModel = null;
        if (model instanceof AbstractDataGridModel) {
            abstractDataGridModel = (AbstractDataGridModel) model;
        }

        if (p2) {
            int rowBegin = indexes.getFirstRow();
            int rowEnd = indexes.getLastRow();
            int colBegin = indexes.getFirstColumn();
            int colEnd = indexes.getLastColumn();
            for (int i = rowBegin; i <= rowEnd; i += mrow) {
                for (int j = colBegin; j <= colEnd; j += mcol) {
                    Cell fRange = new Cell(i, i + mrow - 1, j, j + mcol - 1);
                    if (abstractDataGridModel != null) {
                        abstractDataGridModel.fill(fRange, model1);
                    } else {
                        ModelFactory.fillTableModel(model, fRange, model1);
                    }
                }
            }
        } else {
            if (abstractDataGridModel != null) {
                abstractDataGridModel.fill(range, model1);
            } else {
                ModelFactory.fillTableModel(model, range, model1);
            }
        }
        return range;
    }

    /**
     * Extracts table model from transferable.
     *
     * @param transferable given transferable
     * @return extracted table model
     */
    private static TableModel extractModel(Transferable transferable) {
        return DefaultTransferable.getModelFrom(transferable);
    }

    /**
     * Converts TableModel cells to Transferable.
     *
     * @param model data grid model to convert
     * @param range region of selected range
     * @return converted table model
     */
    private static Transferable toTransferable(TableModel model, Cell range) {
        TableModel tableModel = null;
        if (model instanceof AbstractDataGridModel) {
            AbstractDataGridModel abstractDataGridModel = (AbstractDataGridModel) model;
            tableModel = abstractDataGridModel.toModel(range);
        } else {
            tableModel = ModelFactory.toTableModel(model, range);
        }
        return DefaultTransferable.createTransferable(tableModel);
    }

    /**
     * Checks any supported flavor in {@code flavors} set.
     *
     * @param flavors given flavors set
     * @return {@code true} if supported flavor found, otherwise - {@code false}
     */
    private static boolean hasSupportedFlavor(DataFlavor[] flavors) {
        List<DataFlavor> list = new ArrayList<DataFlavor>(Arrays.asList(flavors));
        list.retainAll(DefaultTransferable.getFlavors());
        return !list.isEmpty();
    }

    /**
     * Creates drag-n-drop handler for this ui.
     *
     * @return drag-n-drop handler
     */
    private DragDropHandler getDragDropHandler() {
        if (dragDropHandler == null) {
            dragDropHandler = new DragDropHandler();
        }
        return dragDropHandler;
    }

    /**
     * Creates glass panel for data grid ui.
     *
     * @param grid data grid
     * @return data grid glass panel
     */
    private static GlassPane createGlassPane(JDataGrid grid) {
        return new GlassPane(grid);
    }

    /**
     * Returns the appropriate fill handler.
     *
     * @return the fill handler
     */
    private FillHandler getFillHandler() {
        if (fillHandler == null) {
            fillHandler = new DefaultFillHandler();
            fillHandler.attachGrid(grid);
        }
        return fillHandler;
    }

    interface FillHandler {


        void attachGrid(JDataGrid grid);


        void setActive(boolean active);


        void fill(TableModel model, Cell fillSource, Cell range);
    }

    /**
     * Default fill handler.
     */
    static class DefaultFillHandler implements FillHandler {
    private JDataGrid grid;
    private boolean active;

        private static Calendar calendar;

        public DefaultFillHandler() {
        }

        @Override
        public void attachGrid(JDataGrid gridToAttach) {
            grid = gridToAttach;
        }

        public void setActive(boolean b) {
            active = b;
        }

        public void fill(TableModel model, Cell source, Cell target) {
            boolean byRow = source.getHeight() == target.getHeight();

            List types = collectValues(model, source, target, byRow);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("fill types:" + types);
            }
            Cell filled = null;
            boolean direction = false;
            if (byRow) {
                direction = target.getLastColumn() > source.getLastColumn();
                if (direction) {
                    filled = new Cell(target.getFirstRow(), target.getLastRow(), source.getLastColumn() + 1, target.getLastColumn());
                }
                else {
                    filled = new Cell(target.getFirstRow(), target.getLastRow(), target.getFirstColumn(), source.getFirstColumn() - 1);
                }
            }
            else {
                direction = target.getLastRow() > source.getLastRow();
                if (direction) {
                    filled = new Cell(source.getLastRow() + 1, target.getLastRow(), target.getFirstColumn(), target.getLastColumn());
                }
                else {
                    filled = new Cell(target.getFirstRow(), source.getFirstRow() - 1, target.getFirstColumn(), target.getLastColumn());
                }
            }
            fillModel(model, source, filled, types, byRow, direction);
            
        }

        static class ValueType {
            private String name;

            private ValueType(String name) {
                this.name = name;
            }

            public String toString() {
                return name;
            }

            private final static ValueType INTEGER = new ValueType("INTEGER");

            private final static ValueType DOUBLE = new ValueType("DOUBLE");

            private final static ValueType DATE = new ValueType("DATE");

            private final static ValueType STRING = new ValueType("STRING");

            private final static ValueType OTHER = new ValueType("OTHER");

            private static ValueType typeOf(Object o) {
                ValueType vt = null;
                if (o instanceof Integer) {
                    vt = INTEGER;
                }
                else if (o instanceof Double || o instanceof Number) {
                    vt = DOUBLE;
                }
                else if (o instanceof Date) {
                    vt = DATE;
                }
                else if (o instanceof String) {
                    vt = STRING;
                }
                else {
                    vt = OTHER;
                }
                return vt;
            }
            static ValueType of(Object value) {
                return typeOf(value);
            }
            static ValueType getOther() {
                return OTHER;
            }
            static ValueType getInteger() {
                return INTEGER;
            }
            static ValueType getDouble() {
                return DOUBLE;
            }
            static ValueType getString() {
                return STRING;
            }
            static ValueType getDate() {
                return DATE;
            }
        }

        static class FillType {

            private FillType(String name) {
                this.name = name;
            }

            public String toString() {
                return name;
            }

            private String name;

            private final static FillType SAME_DIFFERENCE = new FillType("SAME_DIFFERENCE");

            private final static FillType SAME_TIMES = new FillType("SAME_TIMES");

            private final static FillType LOOP = new FillType("LOOP");

            static FillType getLoop() {
                return LOOP;
            }
            static FillType getSameDifference() {
                return SAME_DIFFERENCE;
            }
        }

        static class Type {
            private ValueType valueType;

            private FillType fillType;

            private Number init;

            private Number diffFactor;

            private Number timesFactor;

            private String prefix;

            private String suffix;

            private int field = -1;

            private boolean up;

            private String getFieldName() {
                switch (field) {
                    case Calendar.YEAR:
                        return "YEAR";
                    case Calendar.MONTH:
                        return "MONTH";
                    case Calendar.DAY_OF_MONTH:
                        return "DAY_OF_MONTH";
                    case Calendar.HOUR_OF_DAY:
                        return "HOUR_OF_DAY";
                    case Calendar.MINUTE:
                        return "MINUTE";
                    case Calendar.SECOND:
                        return "SECOND";
                    default:
                        return null;
                }
            }
            public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("valueType=").append(valueType);
                sb.append(",fillType=").append(fillType);
                sb.append(",init=").append(init);
                sb.append(",diffFactor=").append(diffFactor);
                sb.append(",timesFactor=").append(timesFactor);
                sb.append(",prefix=").append(prefix);
                sb.append(",suffix=").append(suffix);
                sb.append(",field=").append(getFieldName());
                sb.append(",up=").append(up);

                return sb.toString();
            }
            static ValueType setValueType(Type t, ValueType valueType) {
                return t.valueType = valueType;
            }
            static ValueType getValueType(Type t) {
                return t.valueType;
            }

            static FillType setFillType(Type t, FillType fillType) {
                return t.fillType = fillType;
            }
            static FillType getFillType(Type t) {
                return t.fillType;
            }
            static Number getDiffFactor(Type t) {
                return t.diffFactor;
            }
            static int getField(Type t) {
                return t.field;
            }
            static Number getInit(Type t) {
                return t.init;
            }
            static String getPrefix(Type t) {
                return t.prefix;
            }
            static String getSuffix(Type t) {
                return t.suffix;
            }
            static String setPrefix(Type t, String prefix) {
                return t.prefix = prefix;
            }
            static String setSuffix(Type t, String suffix) {
                return t.suffix = suffix;
            }
            static Number setInit(Type t, Number init) {
                return t.init = init;
            }
            static Number setDiffFactor(Type t, Number diffFactor) {
                return t.diffFactor = diffFactor;
            }
            static Number setTimesFactor(Type t, Number times) {
                return t.timesFactor = times;
            }
            static Number getTimesFactor(Type t) {
                return t.timesFactor;
            }
            static int setField(Type t, int field) {
                return t.field = field;
            }
            static boolean setUp(Type t, boolean up) {
                return t.up = up;
            }
            static boolean isUp(Type t) {
                return t.up;
            }
        }

        private List collectValues(TableModel model, Cell source, Cell target, boolean byRow) {
            List types = null;
            if (byRow) {
                types = new ArrayList(source.getHeight());
            }
            else {
                types = new ArrayList(source.getWidth());
            }
            if (byRow) {
                int firstColumn = source.getFirstColumn();
                int lastColumn = source.getLastColumn();
                for (int i = source.getFirstRow(); i <= source.getLastRow(); i++) {
                    types.add(analyzeRow(model, i, firstColumn, lastColumn));
                }
            }
            else {
                int firstRow = source.getFirstRow();
                int lastRow = source.getLastRow();
                for (int i = source.getFirstColumn(); i <= source.getLastColumn(); i++) {
                    types.add(analyzeColumn(model, i, firstRow, lastRow));
                }
            }
            return types;

        }

        private Type analyzeRow(TableModel model, int row, int firstColumn, int lastColumn) {
            Object value = model.getValueAt(row, firstColumn);
            Type t = new Type();

            Type.setValueType(t, ValueType.of(value));
            if (Type.getValueType(t) == ValueType.getOther()) {
                Type.setFillType(t, FillType.getLoop());
            }
            else {
                Object prev = value;
                for (int i = firstColumn + 1; i <= lastColumn; i++) {
                    Object o = model.getValueAt(row, i);
                    ValueType vt = ValueType.of(o);
                    if (Type.getValueType(t) == vt) {
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getInteger() && vt == ValueType.getDouble()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getDouble() && vt == ValueType.getInteger()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else {
                        Type.setValueType(t, ValueType.getOther());
                        Type.setFillType(t, FillType.getLoop());
                        break;
                    }

                }
            }
            if (Type.getFillType(t) == null) {
                if (Type.getValueType(t) == ValueType.getInteger() || Type.getValueType(t) == ValueType.getDouble()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getString()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getDate()) {
                    if (Type.getField(t) != -1) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else {
                    Type.setFillType(t, FillType.getLoop());
                }
            }
            return t;
        }

        private Type analyzeColumn(TableModel model, int column, int firstRow, int lastRow) {
            Object value = model.getValueAt(firstRow, column);
            Type t = new Type();
            Type.setValueType(t, ValueType.of(value));
            if (Type.getValueType(t) == ValueType.getOther()) {
                Type.setFillType(t, FillType.getLoop());
            }
            else {
                Object prev = value;
                for (int i = firstRow + 1; i <= lastRow; i++) {
                    Object o = model.getValueAt(i, column);
                    ValueType vt = ValueType.of(o);
                    if (Type.getValueType(t) == vt) {
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getInteger() && vt == ValueType.getDouble()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else if (Type.getValueType(t) == ValueType.getDouble() && vt == ValueType.getInteger()) {
                        Type.setValueType(t, ValueType.getDouble());
                        updateType(t, prev, o);
                        prev = o;
                        if (Type.getFillType(t) == FillType.getLoop()) {
                            break;
                        }
                    }
                    else {
                        Type.setValueType(t, ValueType.getOther());
                        Type.setFillType(t, FillType.getLoop());
                        break;
                    }

                }
            }
            if (Type.getFillType(t) == null) {
                if (Type.getValueType(t) == ValueType.getInteger() || Type.getValueType(t) == ValueType.getDouble()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getString()) {
                    if (Type.getDiffFactor(t) != null) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else if (Type.getValueType(t) == ValueType.getDate()) {
                    if (Type.getField(t) != -1) {
                        Type.setFillType(t, FillType.getSameDifference());
                    }
                    else {
                        Type.setFillType(t, FillType.getLoop());
                    }
                }
                else {
                    Type.setFillType(t, FillType.getLoop());
                }
            }
            return t;
        }

        private void updateType(Type t, Object val1, Object val2) {
            ValueType vt = Type.getValueType(t);
            FillType ft = Type.getFillType(t);
            if (vt == ValueType.getInteger()) {
                applyInteger(t, val1, val2);
            }
            else if (vt == ValueType.getDouble()) {
                applyDouble(t, val1, val2);
            }
            else if (vt == ValueType.getDate()) {
                applyDate(t, val1, val2);
            }
            else if (vt == ValueType.getString()) {
                applyText(t, val1, val2);
            }
            else if (vt == ValueType.getOther()) {
                Type.setFillType(t, FillType.getLoop());
            }
        }

        private void applyInteger(Type t, Object val1, Object val2) {
            applyNumber(t, (Number) val1, (Number) val2);
        }

        private void applyDouble(Type t, Object val1, Object val2) {
            applyNumber(t, (Number) val1, (Number) val2);
        }

        private void applyText(Type t, Object val1, Object val2) {
            Type t1 = new Type();
            parseText(t1, val1);
            Type t2 = new Type();
            parseText(t2, val2);
            Number first = Type.getInit(t1);
            Number second = Type.getInit(t2);
            if (first == null || second == null) {
                Type.setFillType(t, FillType.getLoop());
                return;
            }
            if (!objectsEqual(Type.getPrefix(t1), Type.getPrefix(t2)) || !objectsEqual(Type.getSuffix(t1), Type.getSuffix(t2))) {
                Type.setFillType(t, FillType.getLoop());
                return;
            }

            if (Type.getInit(t) == null) {
                Type.setPrefix(t, Type.getPrefix(t1));
                Type.setSuffix(t, Type.getSuffix(t1));
            }

            applyNumber(t, first, second);
        }

        private void applyNumber(Type t, Number first, Number second) {
            if (Type.getInit(t) == null) {
                Type.setInit(t, new Double(first.doubleValue()));
                Type.setDiffFactor(t, new Double(second.doubleValue() - first.doubleValue()));
                Type.setTimesFactor(t, new Double(second.doubleValue() / first.doubleValue()));
            }
            else {
                if (Type.getDiffFactor(t) != null && second.doubleValue() - first.doubleValue() != Type.getDiffFactor(t).doubleValue()) {
                    Type.setDiffFactor(t, null);
                }
                if (Type.getTimesFactor(t) != null && second.doubleValue() / first.doubleValue() != Type.getTimesFactor(t).doubleValue()) {
                    Type.setTimesFactor(t, null);
                }
            }
        }

        private void parseText(Type t, Object o) {
            String s = (String) o;
            int length = s.length();
            if (length == 0) {
                return;
            }
            int begin = -1, end = -1;
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (begin == -1 && Character.isDigit(c)) {
                    begin = i;
                }
                if (begin != -1 && !Character.isDigit(c)) {
                    end = i;
                    break;
                }

            }
            String prefix = null;
            String init = null;
            String suffix = null;
            if (begin != -1) {
                prefix = s.substring(0, begin);
                if (end == -1) {
                    init = s.substring(begin);
                }
                else {
                    init = s.substring(begin, end);
                    suffix = s.substring(end);
                }
                try {
                    Number number = Integer.valueOf(init);
                    Type.setInit(t, number);
                    Type.setPrefix(t, prefix);
                    Type.setSuffix(t, suffix);
                }
                catch (NumberFormatException ex) {
                    //ignore

                }
            }
        }

        private final static int[] ROLL_FIELDS = new int[] { Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.SECOND };


        private void applyDate(Type t, Object val1, Object val2) {
            Date d1 = (Date) val1;
            Date d2 = (Date) val2;
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            int f = -1;
            Boolean b = null;
            for (int i = 0; i < ROLL_FIELDS.length; i++) {
                calendar.setTime(d1);
                calendar.roll(ROLL_FIELDS[i], true);
                if (calendar.getTime().getTime() == d2.getTime()) {
                    f = ROLL_FIELDS[i];
                    b = Boolean.TRUE;
                    break;
                }
                calendar.setTime(d1);
                calendar.roll(ROLL_FIELDS[i], false);
                if (calendar.getTime().getTime() == d2.getTime()) {
                    f = ROLL_FIELDS[i];
                    b = Boolean.FALSE;
                    break;
                }
            }
            if (f != -1 && b != null) {
                if (Type.getField(t) == -1) {
                    Type.setField(t, f);
                    Type.setUp(t, b.booleanValue());
                }
                else if (Type.getField(t) == f && Type.isUp(t) == b.booleanValue()) {
                    //ok
                }
                else {
                    Type.setFillType(t, FillType.getLoop());
                }
            }
            else {
                Type.setFillType(t, FillType.getLoop());
            }
        }

    /*
     * Builds a temporary model holding the filled values for the target cell
     * and copies it into the given model. Every entry of the list describes how
     * one source row (horizontal fill) or one source column (vertical fill) is
     * continued.
     */
    private void fillModel(TableModel model, Cell sourceCell,
      Cell targetCell, List list, boolean transpose, boolean forward) {
      DataGridModel sourceModel = null;
      if (model instanceof DataGridModel) {
        sourceModel = (DataGridModel) model;
      }
      DataGridModel newModel = grid.createDataGridModel();
      newModel.setRowCount(targetCell.getHeight());
      newModel.setColumnCount(targetCell.getWidth());
      if (newModel instanceof AbstractDataGridModel) {
        ( (AbstractDataGridModel) newModel).setAutoCalculateFormula(false); //avoid to calculate default value
      }
      if (transpose) {
        if (forward) {
          for (int srcRow = sourceCell.getFirstRow(), newRow = 0;
                 srcRow <= sourceCell.getLastRow(); srcRow++, newRow++) {
            Type type = (Type) list.get(newRow);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              for (int col = sourceCell.getFirstColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getFirstColumn();
                     c <= targetCell.getLastColumn(); c++, i++) {
                int r = srcRow;
                int newCol = i % width + col;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(r, newCol);
                }
                Object val = model.getValueAt(r, newCol);
                newModel.setCellClass(cls, newRow, i);
                newModel.setValueAt(val, newRow, i);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  newVal += diff;
                  newModel.setCellClass(Integer.class, newRow, j);
                  newModel.setValueAt(new Integer(newVal), newRow, j);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  newVal += diff;
                  newModel.setCellClass(cls, newRow, j);
                  newModel.setValueAt(new Double(newVal), newRow, j);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  start += diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, newRow, j);
                  newModel.setValueAt(newText, newRow, j);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                // In forward fills the roll direction comes from the row's type. The backward
                // branches roll the opposite way.
                boolean isUp = Type.isUp(type) && forward;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, newRow, j);
                  newModel.setValueAt(newDate, newRow, j);
                }
              }
              else {
                if (logger.isLoggable(Level.FINE)) {
                  logger.fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int col = sourceCell.getFirstColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getFirstColumn();
                       c <= targetCell.getLastColumn(); c++, i++) {
                  int r = srcRow;
                  int newCol = i % width + col;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(r, newCol), newRow, i);
                }
              }
            }
          }
        }
        else {
          for (int srcRow = sourceCell.getFirstRow(), newRow = 0;
                 srcRow <= sourceCell.getLastRow(); srcRow++, newRow++) {
            Type type = (Type) list.get(newRow);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              for (int col = sourceCell.getLastColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getLastColumn(), j = targetCell.getWidth() - 1;
                     c >= targetCell.getFirstColumn(); c--, i++, j--) {
                int r = srcRow;
                int newCol = col - i % width;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(r, newCol);
                }
                Object val = model.getValueAt(r, newCol);
                newModel.setCellClass(cls, newRow, j);
                newModel.setValueAt(val, newRow, j);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(Integer.class, newRow, i);
                  newModel.setValueAt(new Integer(newVal), newRow, i);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(cls, newRow, i);
                  newModel.setValueAt(new Double(newVal), newRow, i);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  start -= diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, newRow, i);
                  newModel.setValueAt(newText, newRow, i);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                // Backward fills roll against the series direction, so each cell continues the
                // series away from the source toward the target's start.
                boolean isUp = !Type.isUp(type);
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, newRow, i);
                  newModel.setValueAt(newDate, newRow, i);
                }
              }
              else {
                if (logger.isLoggable(Level.FINE)) {
                  logger.fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int col = sourceCell.getLastColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getLastColumn(), j = targetCell.getWidth() - 1;
                       c >= targetCell.getFirstColumn(); c--, i++, j--) {
                  int r = srcRow;
                  int newCol = col - i % width;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(r, newCol), newRow, j);
                }
              }
            }
          }
        }
      }
      else {
        if (forward) {
          for (int srcCol = sourceCell.getFirstColumn(), newCol = 0;
                 srcCol <= sourceCell.getLastColumn(); srcCol++, newCol++) {
            Type type = (Type) list.get(newCol);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              for (int row = sourceCell.getFirstRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getFirstRow();
                     c <= targetCell.getLastRow(); c++, i++) {
                int c2 = srcCol;
                int newRow = i % height + row;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(newRow, c2);
                }
                Object val = model.getValueAt(newRow, c2);
                newModel.setCellClass(cls, i, newCol);
                newModel.setValueAt(val, i, newCol);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  newVal += diff;
                  newModel.setCellClass(Integer.class, j, newCol);
                  newModel.setValueAt(new Integer(newVal), j, newCol);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  newVal += diff;
                  newModel.setCellClass(cls, j, newCol);
                  newModel.setValueAt(new Double(newVal), j, newCol);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  start += diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, j, newCol);
                  newModel.setValueAt(newText, j, newCol);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                boolean isUp = Type.isUp(type) && forward;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, j, newCol);
                  newModel.setValueAt(newDate, j, newCol);
                }
              }
              else {
                if (logger.isLoggable(Level.FINE)) {
                  logger.fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int row = sourceCell.getFirstRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getFirstRow();
                       c <= targetCell.getLastRow(); c++, i++) {
                  int c2 = srcCol;
                  int newRow = i % height + row;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(newRow, c2), i, newCol);
                }
              }
            }
          }
        }
        else {
          for (int srcCol = sourceCell.getFirstColumn(), newCol = 0;
                 srcCol <= sourceCell.getLastColumn(); srcCol++, newCol++) {
            Type type = (Type) list.get(newCol);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              for (int row = sourceCell.getLastRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getLastRow(), j = targetCell.getHeight() - 1;
                     c >= targetCell.getFirstRow(); c--, i++, j--) {
                int c2 = srcCol;
                int newRow = row - i % height;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(newRow, c2);
                }
                Object val = model.getValueAt(newRow, c2);
                newModel.setCellClass(cls, j, newCol);
                newModel.setValueAt(val, j, newCol);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(Integer.class, i, newCol);
                  newModel.setValueAt(new Integer(newVal), i, newCol);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(cls, i, newCol);
                  newModel.setValueAt(new Double(newVal), i, newCol);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  start -= diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, i, newCol);
                  newModel.setValueAt(newText, i, newCol);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                boolean isUp = !Type.isUp(type);
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, i, newCol);
                  newModel.setValueAt(newDate, i, newCol);
                }
              }
              else {
                if (logger.isLoggable(Level.FINE)) {
                  logger.fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int row = sourceCell.getLastRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getLastRow(), j = targetCell.getHeight() - 1;
                       c >= targetCell.getFirstRow(); c--, i++, j--) {
                  int c2 = srcCol;
                  int newRow = row - i % height;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(newRow, c2), j, newCol);
                }
              }
            }
          }
        }
      }

      if (logger.isLoggable(Level.FINE)) {
        logger.fine("newModel:" + newModel);
      }

      if (model instanceof AbstractDataGridModel) {
        AbstractDataGridModel adModel = (AbstractDataGridModel) model;
        boolean b1 = adModel.getAutoSetsCellClass();
        boolean b2 = adModel.getAutoSetsCellValue();
        adModel.setAutoSetsCellClass(false);
        adModel.setAutoSetsCellValue(false);
        try {
          adModel.fill(targetCell, newModel);
        }
        finally {
          adModel.setAutoSetsCellClass(b1);
          adModel.setAutoSetsCellValue(b2);
        }
      }
      else {
        ModelFactory.fillTableModel(model, targetCell, newModel);
      }
    }

    private static Calendar calendar2 = null;

        private static boolean objectsEqual(Object first, Object second) {
            return first == null ? second == null : first.equals(second);
        }
    }

    static class DefaultTableHeader extends JTableHeader implements MouseInputListener {
        private int resizingColumnIndex;

        public DefaultTableHeader(TableColumnModel model) {
            super(model);
            this.resizingColumnIndex = -1;
            this.setReorderingAllowed(false);
            this.setRequestFocusEnabled(false);
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
        }

        public void updateUI() {
            super.updateUI();
            // Keep only this header as mouse listener, dropping the ones installed by the UI delegate.
            MouseMotionListener[] motionListeners = this.getListeners(MouseMotionListener.class);

            for(int index = 0; index < motionListeners.length; ++index) {
                MouseMotionListener listener = motionListeners[index];
                if(listener != this) {
                    this.removeMouseMotionListener(listener);
                }
            }

            MouseListener[] mouseListeners = this.getListeners(MouseListener.class);

            for(int index = 0; index < mouseListeners.length; ++index) {
                MouseListener listener = mouseListeners[index];
                if(listener != this) {
                    this.removeMouseListener(listener);
                }
            }

        }

        private JDataGrid getGrid() {
            return this.getTable() instanceof JDataGrid?(JDataGrid)this.getTable():null;
        }

        private void scaleGraphics(Graphics graphics) {
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                double zoomFactor = grid.getZoomFactor();
                if(zoomFactor > 0.0D && zoomFactor != 1.0D) {
                    Graphics2D graphics2D = (Graphics2D)graphics;
                    graphics2D.scale(zoomFactor, 1.0D);
                }
            }

        }

        protected void paintComponent(Graphics graphics) {
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                int freezeColumn = grid.getFreezeColumn();
                int columnCount = grid.getColumnCount() - 1;
                if(freezeColumn > 0 && freezeColumn <= columnCount) {
                    this.paintFrozenColumn(grid, freezeColumn, graphics);
                } else {
                    this.paintZoomed(graphics);
                }
            } else {
                this.paintZoomed(graphics);
            }

        }

        private void paintFrozenColumn(JDataGrid grid, int freezeColumn, Graphics graphics) {
            Rectangle headerRect = this.getHeaderRect(freezeColumn);
            Rectangle visibleRect = this.getVisibleRect();
            Rectangle frozenRect = new Rectangle(visibleRect.x, visibleRect.y, headerRect.x, visibleRect.height);
            Graphics2D graphics2D = (Graphics2D)graphics;
            AffineTransform frozenTransform = graphics2D.getTransform();
            Rectangle frozenClip = graphics.getClipBounds();
            graphics.clipRect(frozenRect.x, frozenRect.y, frozenRect.width, frozenRect.height);
            graphics.translate(frozenRect.x, frozenRect.y);
            this.paintZoomed(graphics);
            graphics2D.setTransform(frozenTransform);
            graphics.setClip(frozenClip);
            Rectangle rectangle = new Rectangle(visibleRect.x + headerRect.x, visibleRect.y, visibleRect.width - headerRect.x, visibleRect.height);
            AffineTransform transform = graphics2D.getTransform();
            Rectangle clipBounds = graphics.getClipBounds();
            graphics.clipRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
            this.paintZoomed(graphics);
            graphics2D.setTransform(transform);
            graphics.setClip(clipBounds);
        }

        private void paintZoomed(Graphics graphics) {
            Graphics2D graphics2D = (Graphics2D)graphics;
            AffineTransform transform = graphics2D.getTransform();

            try {
                this.scaleGraphics(graphics);
                super.paintComponent(graphics);
            } finally {
                graphics2D.setTransform(transform);
            }

        }

        private void scaleSize(Dimension dimension) {
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                double zoomFactor = grid.getZoomFactor();
                if(zoomFactor > 0.0D && zoomFactor != 1.0D) {
                    dimension.width = (int)((double)dimension.width * zoomFactor);
                    dimension.height = (int)((double)dimension.height * zoomFactor);
                }
            }

        }

        public Dimension getPreferredSize() {
            Dimension preferredSize = super.getPreferredSize();
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                int columnHeaderHeight = grid.getColumnHeaderHeight();
                if(columnHeaderHeight != -1) {
                    preferredSize.height = columnHeaderHeight;
                }
            }

            this.scaleSize(preferredSize);
            return preferredSize;
        }

        public Dimension getMinimumSize() {
            Dimension minimumSize = super.getMinimumSize();
            this.scaleSize(minimumSize);
            return minimumSize;
        }

        public Dimension getMaximumSize() {
            Dimension maximumSize = super.getMaximumSize();
            this.scaleSize(maximumSize);
            return maximumSize;
        }

        // Maps the event's x coordinate back from zoomed to unzoomed header space.
        private void adjustZoomedEvent(MouseEvent mouseEvent) {
            this.adjustFrozenEvent(mouseEvent);
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                double zoomFactor = grid.getZoomFactor();
                if(zoomFactor > 0.0D && zoomFactor != 1.0D) {
                    int adjustedX = (int)((double) mouseEvent.getX() / zoomFactor);
                    mouseEvent.translatePoint(adjustedX - mouseEvent.getX(), 0);
                }
            }

        }

        // Events inside the frozen area are shifted by the scroll offset, as that area does not scroll.
        private void adjustFrozenEvent(MouseEvent e) {
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                int freezeColumn = grid.getFreezeColumn();
                int columnCount = grid.getColumnCount() - 1;
                if(freezeColumn > 0 && freezeColumn <= columnCount) {
                    Rectangle headerRect = this.getHeaderRect(freezeColumn);
                    Rectangle visibleRect = this.getVisibleRect();
                    Rectangle frozenRect = new Rectangle(visibleRect.x, visibleRect.y, headerRect.x, visibleRect.height);
                    if(frozenRect.contains(e.getX(), e.getY())) {
                        e.translatePoint(-visibleRect.x, 0);
                    }
                }
            }

        }

        protected void processMouseEvent(MouseEvent e) {
            this.adjustZoomedEvent(e);
            super.processMouseEvent(e);
        }

        protected void processMouseMotionEvent(MouseEvent e) {
            this.adjustZoomedEvent(e);
            super.processMouseMotionEvent(e);
        }

        protected void processMouseWheelEvent(MouseWheelEvent e) {
            super.processMouseWheelEvent(e);
        }

        public void setResizingColumn(TableColumn column) {
            super.setResizingColumn(column);
            if(column != null) {
                JDataGrid grid = this.getGrid();
                int viewIndex = grid.convertColumnIndexToView(column.getModelIndex());
                grid.setColumnWidthIsAdjusting(viewIndex, true);
                this.resizingColumnIndex = viewIndex;
            } else if(this.resizingColumnIndex != -1) {
                this.getGrid().setColumnWidthIsAdjusting(this.resizingColumnIndex, false);
                this.resizingColumnIndex = -1;
            }

        }
        private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        private Cursor alternateCursor = waitCursor;
        private int resizeAnchor;
        private int pressedColumn;

        public void mouseClicked(MouseEvent mouseEvent) {
            if(!mouseEvent.isPopupTrigger() && SwingUtilities.isLeftMouseButton(mouseEvent)) {
                Point point = mouseEvent.getPoint();
                int columnAtPoint = this.columnAtPoint(point);
                if(columnAtPoint != -1) {
                    int resizeColumnIndex = this.findResizeColumnIndex(point, columnAtPoint);
                    if(resizeColumnIndex == -1) {
                        return;
                    }

                    TableColumn resizeColumn = this.getColumnModel().getColumn(resizeColumnIndex);
                    if(this.canResizeColumn(resizeColumn) && mouseEvent.getClickCount() >= 2) {
                        this.getGrid().sizeColumnWidthToFit(resizeColumnIndex);
                        this.pressedColumn = -1;
                    }
                }

            }
        }

        public void mousePressed(MouseEvent primaryEvent) {
            JTableHeader eventSource = (JTableHeader)primaryEvent.getSource();
            JTable eventTable = eventSource.getTable();


            if(SwingUtilities.isLeftMouseButton(primaryEvent)) {
                if (eventSource.isEnabled()) {
                    if (!eventSource.hasFocus() && eventSource.isRequestFocusEnabled()) {
                        eventSource.requestFocus();
                    }


                    Point pressedPoint = primaryEvent.getPoint();
                    int pressedColumn = eventSource.columnAtPoint(pressedPoint);
                    if (pressedColumn != -1) {

                        TableColumn resizeColumn = this.findResizeColumn(pressedPoint, pressedColumn);
                        if (this.canResizeColumn(resizeColumn)) {

                            eventSource.setResizingColumn(resizeColumn);
                            if (eventSource.getComponentOrientation().isLeftToRight()) {
                                this.resizeAnchor = pressedPoint.x - resizeColumn.getWidth();

                            } else {
                                this.resizeAnchor = pressedPoint.x + resizeColumn.getWidth();
                            }
                        } else {

                            if (this.isColumnSortingEnabled() && eventTable.getModel() instanceof DefaultColumnSorter && eventTable.getRowCount() > 0) {
                                boolean shiftDown = primaryEvent.isShiftDown();
                                int modelColumn = eventTable.convertColumnIndexToModel(pressedColumn);
                                DefaultColumnSorter sorter = (DefaultColumnSorter)eventTable.getModel();
                                Boolean sortOrder = sorter.getSortOrderObject(modelColumn);
                                // Cycles ascending -> descending -> unsorted (if enabled) or ascending again.
                                if (sortOrder == null) {
                                    sortOrder = Boolean.TRUE;
                                } else if (Boolean.TRUE.equals(sortOrder)) {
                                    sortOrder = Boolean.FALSE;
                                } else if (this.isSwitchUnsortedOrderEnabled()) {
                                    sortOrder = null;
                                } else {
                                    sortOrder = Boolean.TRUE;
                                }
                                sorter.sortColumn(modelColumn, sortOrder, shiftDown);
                                eventSource.repaint();
                            } else if (this.getGrid().getColumnSelectionAllowed()) {
                                boolean controlDown = primaryEvent.isControlDown();
                                boolean shiftDown = primaryEvent.isShiftDown();
                                int leadRow = this.getGrid().getSelectionModel().getLeadSelectionIndex();
                                int leadColumn = this.getGrid().getColumnModel().getSelectionModel().getLeadSelectionIndex();
                                if (controlDown || !shiftDown) {
                                    leadColumn = pressedColumn;
                                    if (eventTable.getParent() instanceof JViewport) {
                                        leadRow = eventTable.rowAtPoint(((JViewport)eventTable.getParent()).getViewPosition());
                                    }
                                }

                                if (!controlDown && shiftDown) {
                                    int minColumn = Math.min(leadColumn, pressedColumn);
                                    int maxColumn = Math.max(leadColumn, pressedColumn);
                                    this.getGrid().changeSelection(0, this.getGrid().getRowCount() - 1, minColumn, maxColumn, leadRow, leadRow, leadColumn, leadColumn, controlDown, shiftDown, false);
                                } else {
                                    this.getGrid().changeSelection(0, this.getGrid().getRowCount() - 1, pressedColumn, pressedColumn, leadRow, leadRow, leadColumn, leadColumn, controlDown, shiftDown, false);
                                }
                            }
                        }
                    }

                    this.pressedColumn = pressedColumn;
                }
            }
        }

        public void mouseReleased(MouseEvent mouseEvent) {
            this.setResizingColumn(null);
            this.pressedColumn = -1;
        }

        public void mouseEntered(MouseEvent mouseEvent) {
        }

        public void mouseExited(MouseEvent mouseEvent) {
        }

        public void mouseDragged(MouseEvent mouseEvent) {
            int dragX = mouseEvent.getX();
            TableColumn resizingColumn = this.getResizingColumn();
            boolean leftToRight = this.getComponentOrientation().isLeftToRight();
            if(resizingColumn != null) {
                int origWidth = resizingColumn.getWidth();
                int newWidth;
                if(leftToRight) {
                    newWidth = dragX - this.resizeAnchor;
                } else {
                    newWidth = this.resizeAnchor - dragX;
                }

                resizingColumn.setWidth(newWidth);
                Container scrollParent;
                if(this.getParent() == null || (scrollParent = this.getParent().getParent()) == null || !(scrollParent instanceof JScrollPane)) {
                    return;
                }

                if(scrollParent.getComponentOrientation().isLeftToRight() || leftToRight) {
                    return;
                }

                JTable table = this.getTable();
                if(table != null) {
                    JViewport viewport = ((JScrollPane)scrollParent).getViewport();
                    int viewportWidth = viewport.getWidth();
                    int widthDiff = newWidth - origWidth;
                    int newTableWidth = table.getWidth() + widthDiff;
                    Dimension tableSize = table.getSize();
                    tableSize.width += widthDiff;
                    table.setSize(tableSize);
                    if(newTableWidth >= viewportWidth && table.getAutoResizeMode() == 0) {
                        Point viewPosition = viewport.getViewPosition();
                        viewPosition.x = Math.max(0, Math.min(newTableWidth - viewportWidth, viewPosition.x + widthDiff));
                        viewport.setViewPosition(viewPosition);
                        this.resizeAnchor += widthDiff;
                    }
                }
            } else if(this.pressedColumn != -1 && this.getGrid().getColumnSelectionAllowed()) {
                int draggedColumn = this.columnAtPoint(mouseEvent.getPoint());
                if(draggedColumn == -1) {
                    return;
                }

                int leadRow = this.getGrid().getSelectionModel().getLeadSelectionIndex();
                int leadColumn = this.getGrid().getColumnModel().getSelectionModel().getLeadSelectionIndex();
                this.getGrid().changeSelection(0, this.getGrid().getRowCount() - 1, this.pressedColumn, draggedColumn, leadRow, leadRow, leadColumn, leadColumn, false, true, false);
            }

        }

        public void mouseMoved(MouseEvent mouseEvent) {
            TableColumn column = this.resizeColumnAt(mouseEvent.getPoint());
            boolean canResize = this.canResizeColumn(column);
            boolean isResizeCursor = this.getCursor() == this.waitCursor;
            if(canResize != isResizeCursor) {
                this.swapCursor();
            }

        }

        private void swapCursor() {
            Cursor defaultCursor = this.getCursor();
            this.setCursor(this.alternateCursor);
            this.alternateCursor = defaultCursor;
        }

        private boolean canResizeColumn(TableColumn column) {
            return column == null?false:this.getResizingAllowed() && column.getResizable();
        }

        private TableColumn resizeColumnAt(Point point) {
            int column = this.columnAtPoint(point);
            return this.findResizeColumn(point, column);
        }

        // Returns the column whose edge lies under the point, or null if the point is not near an edge.
        private TableColumn findResizeColumn(Point point, int column) {
            if(column == -1) {
                return null;
            } else {
                Rectangle headerRect = this.getHeaderRect(column);
                headerRect.grow(-3, 0);
                if(headerRect.contains(point)) {
                    return null;
                } else {
                    int midX = headerRect.x + headerRect.width / 2;
                    int resizeIndex;
                    if(this.getComponentOrientation().isLeftToRight()) {
                        resizeIndex = point.x < midX?column - 1:column;
                    } else {
                        resizeIndex = point.x < midX?column:column - 1;
                    }

                    if(resizeIndex == -1) {
                        return null;
                    } else {
                        TableColumnModel columnModel = this.getColumnModel();
                        return columnModel.getColumn(resizeIndex);
                    }
                }
            }
        }

        private int findResizeColumnIndex(Point point, int column) {
            if(column == -1) {
                return -1;
            } else {
                Rectangle headerRect = this.getHeaderRect(column);
                headerRect.grow(-3, 0);
                if(headerRect.contains(point)) {
                    return -1;
                } else {
                    int midX = headerRect.x + headerRect.width / 2;
                    int resizeIndex;
                    if(this.getComponentOrientation().isLeftToRight()) {
                        resizeIndex = point.x < midX ? column - 1 : column;
                    } else {
                        resizeIndex = point.x < midX ? column : column - 1;
                    }

                    return resizeIndex;
                }
            }
        }

        private boolean isColumnSortingEnabled() {
            return Boolean.TRUE.equals(this.getTable().getClientProperty("JDataGrid.columnSortingEnabled"));
        }

        private boolean isSwitchUnsortedOrderEnabled() {
            return Boolean.TRUE.equals(this.getTable().getClientProperty("JDataGrid.switchUnsortedOrderEnabled"));
        }
    }

    static class GlassPane extends JPanel {
        private JDataGrid grid;
        private Cell highlightedCell;
        private Component savedGlassPane;
        private boolean savedGlassPaneVisible;

        public GlassPane(JDataGrid grid) {
            super(null);
            this.setOpaque(false);
            this.grid = grid;
        }

        public void install() {
            JRootPane rootPane = SwingUtilities.getRootPane(this.grid);
            if(rootPane != null) {
                this.savedGlassPane = rootPane.getGlassPane();
                this.savedGlassPaneVisible = this.savedGlassPane.isVisible();
                rootPane.setGlassPane(this);
                rootPane.getGlassPane().setVisible(true);
            }

        }

        public void uninstall() {
            JRootPane rootPane = SwingUtilities.getRootPane(this.grid);
            if(rootPane != null && this.savedGlassPane != null) {
                rootPane.setGlassPane(this.savedGlassPane);
                rootPane.getGlassPane().setVisible(this.savedGlassPaneVisible);
                this.savedGlassPane = null;
                this.savedGlassPaneVisible = false;
            }

        }

        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            if(this.highlightedCell != null) {
                this.paintHighlight(graphics, this.highlightedCell);
            }

        }

        private void setHighlightedCell(Cell cell) {
            Cell prevCell = this.highlightedCell;
            this.highlightedCell = cell;
            if(prevCell != null || cell != null) {
                if(prevCell == null || !prevCell.equals(cell)) {
                    // Repaint both the old and the new highlight, grown to cover the drawn border.
                    Rectangle cellRect = null;
                    if(prevCell != null) {
                        cellRect = this.grid.getCellRect(prevCell, true);
                        cellRect.x -= 2;
                        cellRect.y -= 2;
                        cellRect.width += 3;
                        cellRect.height += 3;
                    }

                    if(cell != null) {
                        Rectangle rectangle = this.grid.getCellRect(cell, true);
                        rectangle.x -= 2;
                        rectangle.y -= 2;
                        rectangle.width += 3;
                        rectangle.height += 3;
                        if(cellRect != null) {
                            cellRect.add(rectangle);
                        } else {
                            cellRect = rectangle;
                        }
                    }

                    if(cellRect != null) {
                        this.scaleRectangle(cellRect);
                        this.repaint(SwingUtilities.convertRectangle(this.grid, cellRect, this));
                    }

                }
            }
        }

        private void scaleRectangle(Rectangle rectangle) {
            double zoomFactor = this.grid.getZoomFactor();
            if(zoomFactor > 0.0D && zoomFactor != 1.0D) {
                rectangle.x = (int)((double)rectangle.x * zoomFactor);
                rectangle.y = (int)((double)rectangle.y * zoomFactor);
                rectangle.width = (int)((double)rectangle.width * zoomFactor);
                rectangle.height = (int)((double)rectangle.height * zoomFactor);
            }

        }

        private void paintHighlight(Graphics graphics, Cell cell) {
            Color origColor = graphics.getColor();
            Rectangle cellRect = this.grid.getCellRect(cell, true);
            this.scaleRectangle(cellRect);
            Rectangle convertedRect = SwingUtilities.convertRectangle(this.grid, cellRect, this);
            graphics.setColor(Color.gray);
            graphics.drawRect(convertedRect.x - 2, convertedRect.y - 2, convertedRect.width + 2, convertedRect.height + 2);
            graphics.drawRect(convertedRect.x - 1, convertedRect.y - 1, convertedRect.width, convertedRect.height);
            graphics.drawRect(convertedRect.x, convertedRect.y, convertedRect.width - 2, convertedRect.height - 2);
            graphics.setColor(origColor);
        }

        static void setPaneHighlight(GlassPane pane, Cell cell) {
            pane.setHighlightedCell(cell);
        }

    }

	/**
	 * Handles drag and drop events.
	 */
	static class DragDropHandler implements DragGestureListener, DragSourceListener, DropTargetListener {
		private JDataGrid sourceGrid;
		private Cell draggedCell;
		private Point dragOrigin;
		private Point cellOrigin;
		private AbstractDataGridModel undoableModel;
		private boolean dropAccepted;
		private Cell rememberedSelection;
		private GlassPane glassPane;
		private Cell droppedRange;
		private TableModel droppedModel;

		/**
		 * It transform the dragLocation in the appropriate location so that the
		 * drop of a cell that was dragged at a corner doesn't require to select a
		 * cell at a corner.
		 */
		private Point computeDragLocation(JDataGrid grid, Point dragLocation) {
			if ((sourceGrid != grid) || (draggedCell == null) || (dragOrigin == null) || (cellOrigin == null)) {
				return dragLocation;
			} else {
				Point result = new Point();
				result.x = cellOrigin.x + dragLocation.x - dragOrigin.x;
				result.y = cellOrigin.y + dragLocation.y - dragOrigin.y;

				return result;
			}
		}

		/**
		 * Gets the point of the origin of the draggedCell (top left corner of the
		 * cell).
		 */
		private Point getCellOriginPoint() {
			if ((sourceGrid == null) || (draggedCell == null)) {
				return null;
			} else {
				Rectangle r = sourceGrid.getCellRect(draggedCell.getFirstRow(), draggedCell.getFirstColumn(), false);

				return new Point(r.x, r.y);
			}
		}

		/**
		 * Finds the cell at the point, limited to the rows and columns of the
		 * dragged cell, and returns the top left corner of that cell.
		 */
		private Point snapPointToCell(Point dragOrigin) {
			if ((dragOrigin == null) || (sourceGrid == null) || (draggedCell == null)) {
				return null;
			} else {
				int row = sourceGrid.rowAtPoint(dragOrigin);
				int col = sourceGrid.columnAtPoint(dragOrigin);
				row = Math.max(row, draggedCell.getFirstRow());
				row = Math.min(row, draggedCell.getLastRow());
				col = Math.max(col, draggedCell.getFirstColumn());
				col = Math.min(col, draggedCell.getLastColumn());

				Rectangle r = sourceGrid.getCellRect(row, col, false);

				return new Point(r.x, r.y);
			}
		}

		/**
		 * Only starts the drag if a cell has been selected.
		 */
		public void dragGestureRecognized(DragGestureEvent e) {
			JDataGrid grid = (JDataGrid) e.getComponent();
			Cell selection = grid.getSelectedCell();

			/* Simple cell drag. */
			if (selection != null) {
				Transferable t = BasicDataGridUI.toTransferable(grid.getModel(), selection);

				try {
					e.startDrag(null, t, this);
					this.sourceGrid = grid;
					this.draggedCell = selection;
					this.cellOrigin = getCellOriginPoint();
					this.dragOrigin = snapPointToCell(e.getDragOrigin());
				} catch (RuntimeException ee) {
					ee.printStackTrace();
				}
			}
		}

		/**
		 * No need to implement.
		 */
		public void dragEnter(DragSourceDragEvent dsde) {
			// no need
		}

		/**
		 * No need to implement.
		 */
		public void dragOver(DragSourceDragEvent dsde) {
			// no need
		}

		/**
		 * No need to implement.
		 */
		public void dropActionChanged(DragSourceDragEvent dsde) {
			// no need to implement, DropTargetDragEvent manages the new action.
		}

		/**
		 * No need to implement.
		 */
		public void dragExit(DragSourceEvent dse) {
		}

		/**
		 * If it has been moved (Move action required) it clears the source cells.
		 * And tells the undoableModel to end the undoable edit.
		 */
		public void dragDropEnd(DragSourceDropEvent dsde) {
			boolean ok = dsde.getDropSuccess();
			int action = dsde.getDropAction();

			/*
			 * If it has been moved, it removes the source cells.
			 */
			if (ok && (action == DnDConstants.ACTION_MOVE)) {
				TableModel model = sourceGrid.getModel();
				clearCells(model, draggedCell);
				// A move inside the same grid writes the dropped data again, so cells where the
				// target overlaps the source keep it.
				if (droppedModel != null) {
					pasteCells(model, droppedRange, droppedModel, false);
				}
			}

			/* end undoable operation */
			if (undoableModel != null) {
				undoableModel.endUndoableEdit();
			}

			reset();
		}

		private void reset() {
			if (glassPane != null) {
				glassPane.uninstall();
			}

			glassPane = null;
			sourceGrid = null;
			draggedCell = null;
			dragOrigin = null;
			cellOrigin = null;
			undoableModel = null;
			droppedRange = null;
			droppedModel = null;
		}

		/**
		 * Remember selection.
		 */
		private void rememberSelection(JDataGrid grid) {
			rememberedSelection = grid.getSelectedCell();
		}

		/**
		 * Restore selection.
		 */
		private void restoreSelection(JDataGrid grid) {
			if (rememberedSelection != null) {
				grid.selectCell(rememberedSelection);
				rememberedSelection = null;
			}
		}

		/**
		 * Updates the glass pane highlight to show a drop location.
		 */
		private void updateHighlight(JDataGrid grid, Cell selection) {
			if ((selection != null) && (glassPane == null)) {
				glassPane = createGlassPane(grid);
				glassPane.install();
			}

			if (glassPane != null) {
				GlassPane.setPaneHighlight(glassPane, selection);
			}
		}

		/**
		 * Clear remembered selection.
		 */
		private void clearRememberedSelection() {
			rememberedSelection = null;
		}

		/**
		 * Accepts the drag if a supported flavor is offered and remembers the
		 * selection.
		 */
		public void dragEnter(DropTargetDragEvent dtde) {
			if (hasSupportedFlavor(dtde.getCurrentDataFlavors())) {
				dropAccepted = true;
			} else {
				dropAccepted = false;
			}

			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrag(action);
				rememberSelection((JDataGrid) dtde.getDropTargetContext().getComponent());
			} else {
				dtde.rejectDrag();
			}
		}

		/**
		 * Shows the drop location under the pointer.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrag(action);

				try {
					JDataGrid grid = (JDataGrid) dtde.getDropTargetContext().getComponent();
					Point p = computeDragLocation(grid, dtde.getLocation());
					int col = grid.columnAtPoint(p);
					int row = grid.rowAtPoint(p);

					if ((col != -1) && (row != -1)) {
						if (draggedCell != null) {
							Cell selection = new Cell(row, row + draggedCell.getHeight() - 1, col, col + draggedCell.getWidth() - 1);

							// the drop location is highlighted on the glass pane instead of being selected
							if (false) {
								grid.selectCell(selection, true);
							} else {
								updateHighlight(grid, selection);
							}
						} else {
							grid.selectCell(row, col, true);
						}
					}
				} catch (RuntimeException rex) {
				}
			} else {
				dtde.rejectDrag();
			}
		}

		/**
		 * Update the DnD cursor when the action changes.
		 */
		public void dropActionChanged(DropTargetDragEvent dtde) {
			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrag(action);
			} else {
				dtde.rejectDrag();
			}
		}

		/**
		 * Restores the remembered selection.
		 */
		public void dragExit(DropTargetEvent dte) {
			restoreSelection((JDataGrid) dte.getDropTargetContext().getComponent());
		}

		/**
		 * Imports the data as a TableModel into the DataGrid and starts an
		 * undoable edit when it is dropped on the source grid.
		 */
		public void drop(DropTargetDropEvent dtde) {
			int action = dtde.getDropAction();
			JDataGrid grid = (JDataGrid) dtde.getDropTargetContext().getComponent();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrop(action);

				try {
					TableModel dropSource = extractModel(dtde.getTransferable());
					Cell rectangle = null;

					// the drop location follows the mouse position rather than the selection
					if (true) {
						Point p = computeDragLocation(grid, dtde.getLocation());
						int col = grid.columnAtPoint(p);
						int row = grid.rowAtPoint(p);

						if ((col != -1) && (row != -1) && (draggedCell != null)) {
							rectangle = new Cell(row, row + draggedCell.getHeight() - 1, col, col + draggedCell.getWidth() - 1);
						}
					} else {
						rectangle = grid.getSelectedCell();
					}

					if ((dropSource == null) || (rectangle == null)) {
						dtde.dropComplete(false);
						restoreSelection(grid);

						return;
					}

					TableModel targetModel = grid.getModel();

					/*
					 * check if it has been dropped on the grid from which it was
					 * dragged
					 */
					if ((sourceGrid == grid) && (targetModel instanceof AbstractDataGridModel)) {
						/* start of undoable operation */
						AbstractDataGridModel model = (AbstractDataGridModel) targetModel;
						model.startUndoableEdit(draggedCell, rectangle);
						this.undoableModel = model;
					}

					Cell newSelection = pasteCells(targetModel, rectangle, dropSource, false);

					if (sourceGrid == grid) {
						droppedRange = rectangle;
						droppedModel = dropSource;
					}

					if (newSelection != null) {
						updateHighlight(grid, null);
						grid.selectCell(newSelection, true);
					}

					dtde.dropComplete(true);
				} catch (RuntimeException rex) {
					rex.printStackTrace();
					dtde.dropComplete(false);
					restoreSelection(grid);
				}
			} else {
				dtde.rejectDrop();
				restoreSelection(grid);
			}

			clearRememberedSelection();
		}

		private boolean isAcceptableAction(int action) {
			if ((action & (DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK)) != 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Recognizes drags from the selection border and from the fill handle.
	 */
	class DataGridDragGestureRecognizer extends java.awt.dnd.MouseDragGestureRecognizer {

		/**
		 * The press event that may start a drag from the selection border.
		 */
		private java.awt.event.MouseEvent pressEvent;
		private boolean dragging;
		private Cell startCell;
		private static final int NO_TARGET = -1;
		private static final int SELECTION_BORDER = 0;
		private static final int FILL_HANDLE = 1;
		private Cursor defaultCursor;
		private GlassPane glassPane;

		/**
		 * Constructs an instance of the recognizer.
		 */
		public DataGridDragGestureRecognizer() {
			super(DragSource.getDefaultDragSource(), grid);

			try {
				addDragGestureListener(getDragDropHandler());
			} catch (TooManyListenersException ex) {
				// impossible
			}
		}

		/**
		 * Does nothing.
		 */
		public void mouseClicked(java.awt.event.MouseEvent event) {
		}

		/**
		 * Takes care of beginning a drag from the selection border if it press it.
		 * It also takes care for the fill dragging.
		 */
		public void mousePressed(java.awt.event.MouseEvent event) {
			this.pressEvent = null;

			if (!SwingUtilities.isLeftMouseButton(event)) {
				return;
			}

			int hit = getHandleHit(event);

			if (hit == SELECTION_BORDER) {
				this.pressEvent = event;
			} else if (hit == FILL_HANDLE) {
				dragging = true;
				this.startCell = grid.getSelectedCell();
			}

			if ((hit == SELECTION_BORDER) || (hit == FILL_HANDLE)) {
				event.consume();
			}
		}

		/**
		 * Fills the cells.
		 */
		public void mouseReleased(java.awt.event.MouseEvent event) {
			if (dragging) {
				event.consume();
				dragging = false;

				if (glassPane != null) {
					glassPane.uninstall();
				}

				glassPane = null;

				Cell fillCell = computeFillTarget(event);

				if (fillCell != null) {
					applyFill(startCell, fillCell);
					grid.selectCell(fillCell);
				}
			}

			updateCursor(NO_TARGET);
			this.pressEvent = null;
			this.startCell = null;
		}

		/**
		 * Does nothing.
		 */
		public void mouseEntered(java.awt.event.MouseEvent event) {
		}

		/**
		 * Does nothing.
		 */
		public void mouseExited(java.awt.event.MouseEvent event) {
		}

		/**
		 * Starts a drag or extends the fill.
		 */
		public void mouseDragged(java.awt.event.MouseEvent event) {
			if (pressEvent != null) {
				event.consume();

				int action = DnDConstants.ACTION_MOVE;

				if (event.isControlDown()) {
					action = DnDConstants.ACTION_COPY;
				}

				int xp = Math.abs(event.getX() - pressEvent.getX());
				int yp = Math.abs(event.getY() - pressEvent.getY());

				if ((xp > 3) || (yp > 3)) {
					startDrag((Component) event.getSource(), pressEvent, DnDConstants.ACTION_COPY_OR_MOVE, action);
					pressEvent = null;
				}
			} else if (dragging) {
				event.consume();

				Cell fillCell = computeFillTarget(event);
				updateHighlight(grid, fillCell);

				if (glassPane != null) {
					Cursor c = cursorFor(FILL_HANDLE);

					if (glassPane.getCursor() != c) {
						glassPane.setCursor(c);
					}
				}
			}
		}

		/**
		 * The point lies over the selection or the fill handle?
		 */
		public void mouseMoved(java.awt.event.MouseEvent event) {
			updateCursor(getHandleHit(event));
		}

		/**
		 * Obtains the fill handler and fills.
		 */
		private void applyFill(Cell start, Cell end) {
			if ((start == null) || (end == null)) {
				return;
			}

			if (start.equals(end)) {
				return;
			}

			FillHandler fh = getFillHandler();
			boolean valuesOnly = Boolean.TRUE.equals(grid.getClientProperty("JDataGrid.fillCellValueOnly"));
			fh.setActive(valuesOnly);
			fh.fill(grid.getModel(), start, end);
		}

		/**
		 * Computes the Cell the fill must extend to. This is where the cursor is.
		 * Following the rectangle the cursor defines on the start cell.
		 */
		private Cell computeFillTarget(java.awt.event.MouseEvent event) {
			Point pt = event.getPoint();
			int col = grid.columnAtPoint(pt);
			int row = grid.rowAtPoint(pt);

			if ((col == -1) || (row == -1)) {
				return null;
			}

			if (startCell == null) {
				return null;
			}

			Rectangle src = grid.getCellRect(startCell, false);
			int cxc = (int) src.getCenterX();
			int cyc = (int) src.getCenterY();
			int xdiff = pt.x - cxc;
			int ydiff = pt.y - cyc;
			// 1 / -1: extend to the right / left, 2 / -2: extend down / up
			int heading = 0;

			if ((xdiff == 0) && (ydiff == 0)) {
				return null;
			}

			if (src.contains(pt)) {
				return null;
			}

			if ((xdiff == 0) || (src.height == 0)) {
				heading = pt.y > cyc ? 2 : -2;
			} else if ((ydiff == 0) || (src.width == 0)) {
				heading = pt.x > cxc ? 1 : -1;
			} else {
				double srcAngle = (1.0 * src.height) / src.width;
				double fillAngle = (1.0 * Math.abs(ydiff)) / Math.abs(xdiff);

				if ((fillAngle / srcAngle) > 1.0) {
					heading = pt.y > cyc ? 2 : -2;
				} else {
					heading = pt.x > cxc ? 1 : -1;
				}
			}

			if (heading == 0) {
				return null;
			}

			Cell res = null;

			if (heading == 1) {
				res = new Cell(startCell.getFirstRow(), startCell.getLastRow(), startCell.getFirstColumn(), col);
			} else if (heading == -1) {
				res = new Cell(startCell.getFirstRow(), startCell.getLastRow(), col, startCell.getLastColumn());
			} else if (heading == 2) {
				res = new Cell(startCell.getFirstRow(), row, startCell.getFirstColumn(), startCell.getLastColumn());
			} else if (heading == -2) {
				res = new Cell(row, startCell.getLastRow(), startCell.getFirstColumn(), startCell.getLastColumn());
			}

			return res;
		}

		/**
		 * Fires a drag gesture for the specified press event.
		 */
		void startDrag(Component comp, java.awt.event.MouseEvent dragEvent, int actions, int action) {
			setComponent(comp);
			setSourceActions(actions);
			appendEvent(dragEvent);
			fireDragGestureRecognized(action, dragEvent.getPoint());
		}

		/**
		 * Updates the cursor.
		 */
		private void updateCursor(int target) {
			Cursor newCursor = cursorFor(target);

			if (grid.getCursor() != newCursor) {
				grid.setCursor(newCursor);
			}
		}

		/**
		 * Obtains the cursor for the specified target.
		 */
		private Cursor cursorFor(int target) {
			if (defaultCursor == null) {
				defaultCursor = grid.getCursor();
			}

			Cursor newCursor = null;

			if (target == SELECTION_BORDER) {
				newCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
			} else if (target == FILL_HANDLE) {
				newCursor = (Cursor) grid.getClientProperty("DataGrid.fillDragCursor");
			} else {
				newCursor = defaultCursor;
			}

			return newCursor;
		}

		private int getHandleHit(java.awt.event.MouseEvent event) {
			if (getDragDropHandler().draggedCell != null) {
				return NO_TARGET;
			}

			int target = findHandleRegion(event);

			if ((target == SELECTION_BORDER) && !grid.isSelectionBorderPainted()) {
				return NO_TARGET;
			} else if ((target == FILL_HANDLE) && !grid.isFillHandlePainted()) {
				return NO_TARGET;
			}

			return target;
		}

		/**
		 * Determines whether the point is over the selection border or is over the
		 * filler handle.
		 *
		 * @return {@link #SELECTION_BORDER}, {@link #FILL_HANDLE} or
		 *         {@link #NO_TARGET}
		 */
		private int findHandleRegion(java.awt.event.MouseEvent event) {
			if (getDragDropHandler().draggedCell != null) {
				return NO_TARGET;
			}

			int res = NO_TARGET;

			Cell focus = grid.getSelectedCell();

			if (focus != null) {
				int col = event.getX();
				int row = event.getY();
				Rectangle fr = grid.getCellRect(focus, true);
				Rectangle filler = new Rectangle((fr.x + fr.width) - 3, (fr.y + fr.height) - 3, 5, 5);

				if (filler.contains(col, row)) {
					return FILL_HANDLE;
				}

				Rectangle r = new Rectangle(fr);
				r.y--;
				r.height = 3;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}

				r.y += fr.height;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}

				r.setBounds(fr);
				r.x--;
				r.width = 3;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}

				r.x += fr.width;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}
			}

			return res;
		}

		/**
		 * Updates the glass pane highlight to show a fill location.
		 */
		private void updateHighlight(JDataGrid grid, Cell selection) {
			if ((selection != null) && (glassPane == null)) {
				glassPane = createGlassPane(grid);
				glassPane.install();
			}

			if (glassPane != null) {
				GlassPane.setPaneHighlight(glassPane, selection);
			}
		}
	}

	/**
	 * Transfers table data as a table model, HTML or plain text.
	 */
	static class DefaultTransferable implements Transferable {

		private static List flavors;
		private String plainText;
		private String htmlText;
		private TableModel tableModel;

		/**
		 * Cached list of flavors
		 */
		public static synchronized List getFlavors() {
			if (flavors == null) {
				try {
					flavors = new ArrayList(10);
					flavors.add(new DataFlavor("application/x-java-jvm-local-objectref;class=javax.swing.table.TableModel"));
					flavors.add(new DataFlavor("text/html;class=java.lang.String"));
					flavors.add(new DataFlavor("text/html;class=java.io.Reader"));
					flavors.add(new DataFlavor("text/html;charset=unicode;class=java.io.InputStream"));
					flavors.add(new DataFlavor("text/plain;class=java.lang.String"));
					flavors.add(new DataFlavor("text/plain;class=java.io.Reader"));
					flavors.add(new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream"));
					flavors.add(new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String"));
					flavors.add(DataFlavor.stringFlavor);
				} catch (ClassNotFoundException ex) {
					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, "Init DataFlavor error:" + ex.getMessage(), ex);
					}
				}
			}

			return flavors;
		}

		/**
		 * Extracts the table from the specified Transferable.
		 *
		 * @return The tableModel extracted or null if it had failed.
		 */
		public static TableModel getModelFrom(final Transferable tr) {
			try {
				if (tr instanceof DefaultTransferable) {
					return ((DefaultTransferable) tr).getTableModel();
				} else {
					List flavors = getFlavors();

					if (tr.isDataFlavorSupported((DataFlavor) flavors.get(0))) {
						return (TableModel) tr.getTransferData((DataFlavor) flavors.get(0));
					} else {
						String str = null;

						Reader mReader = null;
						InputStream mInputS = null;
						String format = "txt";

						if (tr.isDataFlavorSupported((DataFlavor) flavors.get(1))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(1));
							format = "html";
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(2))) {
							mReader = (Reader) tr.getTransferData((DataFlavor) flavors.get(2));
							format = "html";
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(3))) {
							mInputS = (InputStream) tr.getTransferData((DataFlavor) flavors.get(3));
							format = "html";
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(4))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(4));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(5))) {
							mReader = (Reader) tr.getTransferData((DataFlavor) flavors.get(5));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(6))) {
							mInputS = (InputStream) tr.getTransferData((DataFlavor) flavors.get(6));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(7))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(7));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(8))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(8));
						}

						if (str != null) {
							mReader = new StringReader(str);
						}

						TableModel fromModel = null;

						Map hints = new HashMap(1);

						hints.put("enable-loose-format", Boolean.TRUE);

						if (mReader != null) {
							fromModel = ModelIO.readTableModel(mReader, format, hints);
						} else if (mInputS != null) {
							// The stream flavors are declared charset=unicode.
							fromModel = ModelIO.readTableModel(new InputStreamReader(mInputS, "UTF-16"), format, hints);
						}

						return fromModel;
					}
				}
			} catch (UnsupportedFlavorException ex) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, ex.getMessage(), ex);
				}
			} catch (IOException ex) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, ex.getMessage(), ex);
				}
			}

			return null;
		}

		/**
		 * Creates a transferable from a table model.
		 */
		public static Transferable createTransferable(TableModel model) {
			String txt = null;
			String html = null;

			try {
				StringWriter writer = new StringWriter();
				Map hints = new HashMap(1);
				hints.put("enable-loose-format", Boolean.TRUE);
				ModelIO.writeTableModel(model, "txt", hints, writer);
				txt = writer.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				StringWriter writer = new StringWriter();
				ModelIO.writeTableModel(model, "html", null, writer);
				html = writer.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return new DefaultTransferable(txt, html, model);
		}

		private DefaultTransferable(String txt, String html, TableModel model) {
			this.plainText = txt;
			this.htmlText = html;
			this.tableModel = model;
		}

		public TableModel getTableModel() {
			return tableModel;
		}

		public DataFlavor[] getTransferDataFlavors() {
			java.util.List flavors = getFlavors();

			// convert ArrayList of flavors to array of flavors
			return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// return whether or not given flavor is supported
			return getFlavors().contains(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			java.util.List flavors = getFlavors();

			if (flavors.get(0).equals(flavor)) {
				return tableModel;
			} else if (flavors.get(7).equals(flavor) || flavors.get(8).equals(flavor)) {
				return (this.plainText == null) ? "" : this.plainText;
			} else {
				String res = null;

				if (flavors.get(1).equals(flavor) || flavors.get(2).equals(flavor) || flavors.get(3).equals(flavor)) {
					res = this.htmlText;
				} else if (flavors.get(4).equals(flavor) || flavors.get(5).equals(flavor) || flavors.get(6).equals(flavor)) {
					res = this.plainText;
				}

				res = (res == null) ? "" : res;

				if (String.class.equals(flavor.getRepresentationClass())) {
					return res;
				} else if (Reader.class.equals(flavor.getRepresentationClass())) {
					return new StringReader(res);
				} else if (InputStream.class.equals(flavor.getRepresentationClass())) {
					return new ByteArrayInputStream(res.getBytes("UTF-16"));
				} else {
					throw new UnsupportedFlavorException(flavor);
				}
			}
		}
	}

    static class Actions2 extends AbstractAction {
		private static final String CUT = "cut";
		private static final String COPY = "copy";
		private static final String PASTE = "paste";
		private static final String PASTE_INTO = "pasteInto";
		private static final String CLEAR = "clear";
		private String actionName;

		public Actions2(String actionName) {
			super(actionName);
			this.actionName = actionName;
		}

		public void actionPerformed(ActionEvent e) {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			JDataGrid dataGrid = (JDataGrid) e.getSource();
			TableModel model = dataGrid.getModel();
			Cell cell = dataGrid.getSelectedCell();
			
			if (cell == null && (actionName == CUT || actionName == COPY || actionName == PASTE || actionName == PASTE_INTO)) {
				return;
			}
			
			if (actionName == CUT || actionName == COPY) {
				if (cell.isSingleCell()) {
					int modelColumn = dataGrid.convertColumnIndexToModel(cell.getFirstColumn());
					int modelRow = cell.getFirstRow();
					cell = new Cell(modelRow, modelColumn);
				}
				
				if (actionName == CUT && !BasicDataGridUI.canFillCell(model, cell)) {
					BasicDataGridUI.beep((Component)null);
					return;
				}
				
				Transferable transferable = BasicDataGridUI.toTransferable(model, cell);
				
				if (transferable != null) {
					try {
						clipboard.setContents(transferable, null);
						if (actionName == CUT) {
							BasicDataGridUI.clearCells(model, cell);
						}
					} catch (IllegalStateException exception) {
						exception.printStackTrace();
					}
				}
			} else if (actionName == PASTE || actionName == PASTE_INTO) {
				TableModel copiedModel = BasicDataGridUI.extractModel(clipboard.getContents(null));
				if (copiedModel != null) {
					Cell pastedCell = BasicDataGridUI.pasteCells(model, cell, copiedModel, actionName == PASTE_INTO, true);
					if (pastedCell != null) {
						dataGrid.selectCell(pastedCell, true);
					}
				}
			} else if (actionName == CLEAR) {
				if (dataGrid.hasFocus()) {
					List selectionList = dataGrid.getSelectionList();
					int selectionCount = selectionList.size();
					for (int i = 0; i < selectionCount; i++) {
						Cell clearedCell = (Cell) selectionList.get(i);
						BasicDataGridUI.clearCells(model, clearedCell);
					}
				}
			}

		}

	}
	
    static class ArrowIcon implements Icon, UIResource, Serializable {
    	
		public static final int DIRECTION_UP		= 0;
		public static final int DIRECTION_DOWN		= 1;

		private int direction;
		private int size = 6;
		
		public ArrowIcon(int direction) {
			this.direction = direction;
		}
    	
		public void paintIcon(Component c, Graphics g, int x, int y) {
			int half = size / 2;
			int width = size;
			int height = size;
			
			switch (direction) {
			case DIRECTION_UP:
				g.setColor(Color.BLACK);
				g.drawLine(x + half, y, x, y + height);
				
				g.setColor(UIManager.getColor("controlLtHighlight"));
				g.drawLine(x + half, y, x + width, y + height);
				g.drawLine(x, y + height, x + width, y + height);
				break;
				
			case DIRECTION_DOWN:
				g.setColor(Color.BLACK);
				g.drawLine(x, y, x + half, y + height);
				g.drawLine(x, y, x + width, y);
				
				g.setColor(UIManager.getColor("controlLtHighlight"));
				g.drawLine(x + width, y, x + half, y + height);
				break;
			}
		}
		
		public int getIconWidth() {
			return size;
		}
		
		public int getIconHeight() {
			return size;
		}
    }
	
	static class HeaderCellBorder extends AbstractBorder {
		private static final int STYLE_RAISED = 0;
		private static final int STYLE_RECESSED = 1;
		private static final int STYLE_ETCHED = 2;
		
		private static final int POSITION_FIRST = 0;
		private static final int POSITION_MIDDLE = 1;
		private static final int POSITION_LAST = 2;

		private static final Insets ROW_INSETS = new Insets(0, 2, 2, 2);
		private static final Insets COLUMN_INSETS = new Insets(2, 0, 2, 2);
		private static final Insets CORNER_INSETS = new Insets(2, 2, 2, 2);

		private static final Border raisedFirstBorder = new HeaderCellBorder(STYLE_RAISED, POSITION_FIRST, ROW_INSETS);
		private static final Border recessedFirstBorder = new HeaderCellBorder(STYLE_RECESSED, POSITION_FIRST, ROW_INSETS);
		private static final Border etchedFirstBorder = new HeaderCellBorder(STYLE_ETCHED, POSITION_FIRST, ROW_INSETS);
		
		private static final Border raisedMiddleBorder = new HeaderCellBorder(STYLE_RAISED, POSITION_MIDDLE, COLUMN_INSETS);
		private static final Border recessedMiddleBorder = new HeaderCellBorder(STYLE_RECESSED, POSITION_MIDDLE, COLUMN_INSETS);
		private static final Border etchedMiddleBorder = new HeaderCellBorder(STYLE_ETCHED, POSITION_MIDDLE, COLUMN_INSETS);
		
		private static final Border raisedLastBorder = new HeaderCellBorder(STYLE_RAISED, POSITION_LAST, CORNER_INSETS);
		private static final Border recessedLastBorder = new HeaderCellBorder(STYLE_RECESSED, POSITION_LAST, CORNER_INSETS);
		private static final Border etchedLastBorder = new HeaderCellBorder(STYLE_ETCHED, POSITION_LAST, CORNER_INSETS);
		
	    private int style;
		private int position;
		private Insets insets;
		  
		public HeaderCellBorder(int style, int position, Insets insets) {
			this.style = style;
			this.position = position;
			this.insets = insets;
		}
		
		public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
			g.translate(x, y);
			
			Color oldColor = g.getColor();
			Color bg = component.getBackground();
			
			if (style == STYLE_RAISED) {
				if (position == POSITION_FIRST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 2);
					
					g.setColor(bg.darker());
					g.drawLine(width - 1, 0, width - 1, height - 1);
					g.drawLine(0, height - 1, width - 1, height - 1);
					
				} else if (position == POSITION_MIDDLE) {
					g.setColor(Color.white);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_LAST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 2);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				}
			} else if (style == STYLE_RECESSED) {
				if (position == POSITION_FIRST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.black);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_MIDDLE) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 2);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.black);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_LAST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.black);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				}
			} else if (style == STYLE_ETCHED) {
				if (position == POSITION_FIRST) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.white);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_MIDDLE) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, height - 2);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.white);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_LAST) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.white);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				}
			}
			
			g.setColor(oldColor);
			g.translate(-x, -y);
		}

	    public Insets getBorderInsets(Component c) {
	    	return insets;
	    }
	    
	    static Border getRaisedFirstBorder() {
	    	return raisedFirstBorder;
	    }

	    static Border getRecessedFirstBorder() {
	    	return recessedFirstBorder;
	    }

	    static Border getEtchedFirstBorder() {
	    	return etchedFirstBorder;
	    }
	    
	    static Border getRaisedMiddleBorder() {
	    	return raisedMiddleBorder;
	    }

	    static Border getRecessedMiddleBorder() {
	    	return recessedMiddleBorder;
	    }

	    static Border getEtchedMiddleBorder() {
	    	return etchedMiddleBorder;
	    }
	    
	    static Border getRaisedLastBorder() {
	    	return raisedLastBorder;
	    }

	    static Border getRecessedLastBorder() {
	    	return recessedLastBorder;
	    }

	    static Border getEtchedLastBorder() {
	    	return etchedLastBorder;
	    }
	}

	static class HeaderCellRenderer extends ObjectCellRenderer implements AttributesProvider {
		private Font headerFont;
		private Color headerBackground;
		private Color headerForeground;
		private boolean isColumnHeader;
		
		private GroupIcon iconGroup = new GroupIcon();
		private AttributeSet headerAttributes;
		
	    public AttributeSet getAttributes (Object value) {
	    	return headerAttributes;
	    }

		public HeaderCellRenderer(boolean isColumnHeader) {
			this.isColumnHeader = isColumnHeader;
			if (isColumnHeader) {
				defaultHorizontalAlignment = SwingConstants.CENTER;
				label.setHorizontalTextPosition(SwingConstants.LEADING);
			} else {
				defaultHorizontalAlignment = SwingConstants.CENTER;
				label.setHorizontalTextPosition(SwingConstants.CENTER);
			}
			
			setCellProvider(this);
		}
		
		private AbstractDataGridModel findDataGridModel(JTable table) {
			if (table == null) {
				return null;
			}
			
            TableModel model = table.getModel();
            if (table instanceof JDataGrid) {
            	JDataGrid dataGrid = (JDataGrid) table;
            	if (dataGrid.getDataGridModel() != null) {
            		model = dataGrid.getDataGridModel();
            	}
            }
            
            if (model instanceof AbstractDataGridModel) {
            	return (AbstractDataGridModel) model;
            }
            
			return null;
		}
		
		private void updateRowHeaderAttributes(JTable table, int row) {
			AbstractDataGridModel dataGridModel = findDataGridModel(table);
			if (dataGridModel != null) {
				headerAttributes = dataGridModel.getRowHeaderAttributes(row);
			} else {
				headerAttributes = null;
			}
		}
		
		private void updateColumnHeaderAttributes(JTable table, int column) {
			AbstractDataGridModel dataGridModel = findDataGridModel(table);
			if (dataGridModel != null) {
				headerAttributes = dataGridModel.getColumnHeaderAttributes(column);
			} else {
				headerAttributes = null;
			}
		}

	    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    	JTable dataGrid = table;
	    	if (!isColumnHeader) {
	    		if (dataGrid != null) {
		    		table = (JTable) dataGrid.getClientProperty("JLineBar.forComponent");
	    		} else {
	    			table = null;
	    		}
	    	}
	    	
	    	if (isColumnHeader) {
				updateColumnHeaderAttributes(table, column);
	    	} else {
				updateRowHeaderAttributes(table, row);
	    	}

        	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        	if (table != null) {
	    		JComponent header = dataGrid;
	    		if (isColumnHeader) {
	    			header = table.getTableHeader();
	    		}
	    		
	    		if (header != null) {
	    			boolean printing;
	    			if (isColumnHeader) {
	    				printing = Boolean.TRUE.equals(header.getClientProperty("JTableHeader.isPrinting"));
	    			} else {
	    				printing = Boolean.TRUE.equals(header.getClientProperty("JLineBar.isPrinting"));
	    			}
	    			
	    			boolean selected = false;
	    			boolean pressed = false;
	    			if (!printing) {
	    				if (isColumnHeader) {
		    				selected = table.isColumnSelected(column);
			    			pressed = isColumnFullySelected(column, table);
	    				} else {
		    				selected = table.isRowSelected(row);
			    			pressed = isRowFullySelected(row, table);
	    				}
	    			}
	    			
		    		updateLabelStyle(table, header, selected, pressed, row == table.getSelectionModel().getLeadSelectionIndex());
		    		
		    		if (isColumnHeader) {
		    			updateColumnHeaderIcon(table, header, column);
		    		}
	    		}
        	}

        	return label;
        }
        
        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    	JTable table = (JTable) list.getClientProperty("JLineBar.forComponent");
			updateRowHeaderAttributes(table, index);

        	boolean printing = Boolean.TRUE.equals(list.getClientProperty("JLineBar.isPrinting"));
        	boolean pressed = false;
        	boolean lead = false;
        	
        	if (table != null) {
				isSelected = !printing && table.isRowSelected(index);
        		pressed = !printing && isRowFullySelected(index, table);
        		lead = index == table.getSelectionModel().getLeadSelectionIndex();
        	}
        	
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        	
			if (table != null) {
	    		updateLabelStyle(table, list, isSelected, pressed, lead);
        	}
			
        	return label;
        }
		
        public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    	JTable table = (JTable) tree.getClientProperty("JLineBar.forComponent");
			updateRowHeaderAttributes(table, row);
			
        	boolean printing = Boolean.TRUE.equals(tree.getClientProperty("JLineBar.isPrinting"));
        	boolean pressed = false;
        	boolean lead = false;

        	if (table != null) {
				sel = !printing && table.isRowSelected(row);
        		pressed = !printing && isRowFullySelected(row, table);
        		lead = row == tree.getLeadSelectionRow();
        	}
        	
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
        	if (table != null) {
	    		updateLabelStyle(table, tree, sel, pressed, lead);
        	}
        	
        	return label;
        }

		protected void setValue(Object value) {
			super.setValue(value);
			
			Icon icon = label.getIcon();

			if (icon != null) {
				iconGroup.putIcon(0, icon);
			} else {
				iconGroup.removeIcon(0);
			}
			
			label.setIcon(iconGroup);
			
			if (!isColumnHeader) {
				if (icon != null) {
					label.setHorizontalTextPosition(SwingConstants.TRAILING);
				} else {
					label.setHorizontalTextPosition(SwingConstants.CENTER);
				}
			}
		}
		
        private void updateLabelStyle(JTable table, JComponent header, boolean selected, boolean pressed, boolean lead) {
        	if (isColumnHeader) {
        		if (pressed) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.columnHeaderCellPressedBorder"));
        		} else if (selected) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.columnHeaderCellSelectionBorder"));
        		} else {
        			label.setBorder((Border) table.getClientProperty("DataGrid.columnHeaderCellDefaultBorder"));
        		}
        	} else {
        		if (pressed) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.rowHeaderCellPressedBorder"));
        		} else if (selected) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.rowHeaderCellSelectionBorder"));
        		} else {
        			label.setBorder((Border) table.getClientProperty("DataGrid.rowHeaderCellDefaultBorder"));
        		}
        	}

        	if (pressed) {
        		if (label.getBackground() == null || label.getBackground() instanceof UIResource) {
        			headerBackground = invertColor(header.getBackground(), headerBackground);
        			label.setBackground(headerBackground);
        		}
        		if (label.getForeground() == null || label.getForeground() instanceof UIResource) {
        			headerForeground = invertColor(header.getForeground(), headerForeground);
        			label.setForeground(headerForeground);
        		}
        	} else {
        		if (label.getBackground() == null || label.getBackground() instanceof UIResource) {
        			label.setBackground(header.getBackground());
        		}
        		if (label.getForeground() == null || label.getForeground() instanceof UIResource) {
        			label.setForeground(header.getForeground());
        		}
        	}
        	
        	Font f = header.getFont();
        	if (selected || pressed) {
        		if (label.getFont() == null || label.getFont() instanceof UIResource) {
        			headerFont = deriveBoldFont(f, headerFont);
            		label.setFont(headerFont);
        		}
        	} else {
        		if (label.getFont() == null || label.getFont() instanceof UIResource) {
            		label.setFont(f);
        		}
        	}
        	
        	if (!isColumnHeader) {
        		updateRowHeaderIcon(table, header, selected && lead);
        		
        		if (Boolean.FALSE.equals(header.getClientProperty("JLineBar.showLineNumber"))) {
        			label.setText("");
        		}
        	}
        }
        
        private Color invertColor(Color origin, Color modifiable) {
        	int r = 255 - origin.getRed();
        	int g = 255 - origin.getGreen();
        	int b = 255 - origin.getBlue();
        	
        	if (modifiable == null || modifiable.getRed() != r || modifiable.getGreen() != g || modifiable.getBlue() != b) {
        		return new Color(r, g, b);
        	}
        	
        	return modifiable;
        }
        
        // Returns a font with the opposite weight of the origin font, reusing the cached one when it still fits
        private Font deriveBoldFont(Font origin, Font modifiable) {
        	if (origin.isBold()) {
            	if (modifiable == null || modifiable.isBold()) {
        			return origin.deriveFont(Font.PLAIN);
            	}
        	} else {
            	if (modifiable == null || !modifiable.isBold()) {
        			return origin.deriveFont(Font.BOLD);
            	}
        	}
        	
        	return modifiable;
        }
		
        private boolean isColumnFullySelected(int column, JTable table) {
        	if (table instanceof JDataGrid) {
        		JDataGrid dataGrid = (JDataGrid) table;
        		return dataGrid.isFullColumnSelected(column);
        	}

        	return false;
        }

        private boolean isRowFullySelected(int row, JTable table) {
        	if (table instanceof JDataGrid) {
        		JDataGrid dataGrid = (JDataGrid) table;
        		return dataGrid.isFullRowSelected(row);
        	}
        	
        	return false;
        }
        
        private Icon emptyIcon = new EmptyIcon(16, 16);

		private void updateRowHeaderIcon(JTable table, JComponent header, boolean insertArrow) {
        	Icon newIcon = null;
        	if (Boolean.TRUE.equals(header.getClientProperty("JLineBar.showArrowIcon"))) {
        		label.setHorizontalAlignment(SwingConstants.LEADING);
        		label.setHorizontalTextPosition(SwingConstants.TRAILING);
        		
        		if (insertArrow) {
        			newIcon = (Icon) table.getClientProperty("DataGrid.rowHeaderArrowIcon");
        		} else {
        			newIcon = emptyIcon;
        		}
        	} else {
        		label.setHorizontalAlignment(SwingConstants.CENTER);
        		label.setHorizontalTextPosition(SwingConstants.CENTER);
        	}
        	
        	iconGroup.putIcon(1, newIcon);
        }
        
        private void updateColumnHeaderIcon(JTable table, JComponent header, int columnIndex) {
        	Icon newIcon = null;
        	int modelIndex = table.convertColumnIndexToModel(columnIndex);
			Boolean sortOrder = null;
			
			if (table.getModel() instanceof DefaultColumnSorter) {
				sortOrder = ((DefaultColumnSorter)table.getModel()).getSortOrderObject(modelIndex);
			}
			
        	if (sortOrder != null) {
        		if (Boolean.TRUE.equals(sortOrder)) {
        			newIcon = (Icon) table.getClientProperty("DataGrid.columnHeaderSortAscendingIcon");
        		} else {
        			newIcon = (Icon) table.getClientProperty("DataGrid.columnHeaderSortDescendingIcon");
        		}
        	}
        	
        	iconGroup.putIcon(1, newIcon);
        }
	}

    private static class Actions extends AbstractAction {
		private static final String CANCEL = "cancel";
		private static final String SELECT_ALL = "selectAll";
		private static final String CLEAR_SELECTION = "clearSelection";
		private static final String START_EDITING = "startEditing";

		private static final String SELECT_NEXT_ROW = "selectNextRow";
		private static final String SELECT_NEXT_ROW_CELL = "selectNextRowCell";
		private static final String SELECT_NEXT_ROW_EXTEND_SELECTION = "selectNextRowExtendSelection";
		private static final String SELECT_NEXT_ROW_CHANGE_LEAD = "selectNextRowChangeLead";
		private static final String SELECT_PREVIOUS_ROW = "selectPreviousRow";
		private static final String SELECT_PREVIOUS_ROW_CELL = "selectPreviousRowCell";
		private static final String SELECT_PREVIOUS_ROW_EXTEND_SELECTION = "selectPreviousRowExtendSelection";
		private static final String SELECT_PREVIOUS_ROW_CHANGE_LEAD = "selectPreviousRowChangeLead";

		private static final String SELECT_NEXT_COLUMN = "selectNextColumn";
		private static final String SELECT_NEXT_COLUMN_CELL = "selectNextColumnCell";
		private static final String SELECT_NEXT_COLUMN_EXTEND_SELECTION = "selectNextColumnExtendSelection";
		private static final String SELECT_NEXT_COLUMN_CHANGE_LEAD = "selectNextColumnChangeLead";
		private static final String SELECT_PREVIOUS_COLUMN = "selectPreviousColumn";
		private static final String SELECT_PREVIOUS_COLUMN_CELL = "selectPreviousColumnCell";
		private static final String SELECT_PREVIOUS_COLUMN_EXTEND_SELECTION = "selectPreviousColumnExtendSelection";
		private static final String SELECT_PREVIOUS_COLUMN_CHANGE_LEAD = "selectPreviousColumnChangeLead";

		private static final String SCROLL_LEFT_CHANGE_SELECTION = "scrollLeftChangeSelection";
		private static final String SCROLL_LEFT_EXTEND_SELECTION = "scrollLeftExtendSelection";
		private static final String SCROLL_RIGHT_CHANGE_SELECTION = "scrollRightChangeSelection";
		private static final String SCROLL_RIGHT_EXTEND_SELECTION = "scrollRightExtendSelection";
		private static final String SCROLL_UP_CHANGE_SELECTION = "scrollUpChangeSelection";
		private static final String SCROLL_UP_EXTEND_SELECTION = "scrollUpExtendSelection";
		private static final String SCROLL_DOWN_CHANGE_SELECTION = "scrollDownChangeSelection";
		private static final String SCROLL_DOWN_EXTEND_SELECTION = "scrollDownExtendSelection";

		private static final String SELECT_FIRST_COLUMN = "selectFirstColumn";

        private static final String SELECT_FIRST_COLUMN_EXTEND_SELECTION = "selectFirstColumnExtendSelection";
        private static final String SELECT_LAST_COLUMN = "selectLastColumn";
        private static final String SELECT_LAST_COLUMN_EXTEND_SELECTION = "selectLastColumnExtendSelection";

        private static final String SELECT_FIRST_ROW = "selectFirstRow";
        private static final String SELECT_FIRST_ROW_EXTEND_SELECTION = "selectFirstRowExtendSelection";
        private static final String SELECT_LAST_ROW = "selectLastRow";
        private static final String SELECT_LAST_ROW_EXTEND_SELECTION = "selectLastRowExtendSelection";

        private static final String ADD_TO_SELECTION = "addToSelection";
        private static final String TOGGLE_AND_ANCHOR = "toggleAndAnchor";
        private static final String EXTEND_TO = "extendTo";
        private static final String MOVE_SELECTION_TO = "moveSelectionTo";

        protected int rowStep;
        protected int columnStep;
        protected boolean extendSelection;
        protected boolean wrapAround;
        protected boolean forward;
        protected boolean vertical;
        protected boolean useCellCount;
        protected int leadRow;
        protected int leadColumn;
        protected int anchorRow;
        protected int anchorColumn;


        private JTable table;

        public Actions(String name) {
            super(name);
        }

        public Actions(String name, int rowStep, int columnStep,
                       boolean extendSelection,
                       boolean wrapAround) {
            super(name);
            this.rowStep = rowStep;
            this.columnStep = columnStep;
            this.extendSelection = extendSelection;
            this.wrapAround = wrapAround;
        }

        public Actions(String name, boolean extendSelection,
                       boolean forward, boolean vertical, boolean useCellCount) {
            this(name, 0, 0, extendSelection, false);
            this.forward = forward;
            this.vertical = vertical;
            this.useCellCount = useCellCount;
        }

        public Actions(String name, int rowStep, int columnStep, boolean extendSelection,
                       boolean forward, boolean vertical, boolean useCellCount) {
            super(name);
            this.rowStep = rowStep;
            this.columnStep = columnStep;
            this.extendSelection = extendSelection;
            this.forward = forward;
            this.vertical = vertical;
            this.useCellCount = useCellCount;
        }

        public Actions(String name, int rowStep, int columnStep, boolean extendSelection,
                       boolean forward, boolean vertical, boolean useCellCount, boolean wrapAround) {
            super(name);
            this.rowStep = rowStep;
            this.columnStep = columnStep;
            this.extendSelection = extendSelection;
            this.forward = forward;
            this.vertical = vertical;
            this.useCellCount = useCellCount;
            this.wrapAround = wrapAround;
        }


        private int clampIndex(int value, int min, int max) {
            return Math.min(Math.max(value, min), max - 1);
        }

        private void adjustLead(JTable table, int dx, int dy) {
            if (extendSelection) {
                anchorRow = clampIndex(anchorRow + dy, 0, table.getRowCount());
                anchorColumn = clampIndex(anchorColumn + dx, 0, table.getColumnCount());
            } else {
                leadRow = clampIndex(leadRow + dy, 0, table.getRowCount());
                leadColumn = clampIndex(leadColumn + dx, 0, table.getColumnCount());
            }
        }

        private int selectedSpan(ListSelectionModel model) {
            return model.getMaxSelectionIndex() - model.getMinSelectionIndex() + 1;
        }

        private int compareToSelection(int rowOrColumn, ListSelectionModel model) {
            return compareToRange(rowOrColumn, model.getMinSelectionIndex(), model.getMaxSelectionIndex() + 1);
        }

        private int compareToRange(int rowOrColumn, int start, int length) {
            return rowOrColumn < start ? -1 :
                    rowOrColumn >= length ? 1 :
                            0;
        }

        // Moves the lead inside the selected range, or inside the whole table when at most one cell is selected,
        // wrapping around at its edges.
        private boolean moveWithin(JTable table, int dx, int dy, boolean changeLeadOnly,
                                   ListSelectionModel rows, ListSelectionModel columns) {
            int newRow = leadRow + dy;
            int newColumn = leadColumn + dx;

            int rowCount = selectedSpan(rows);
            int columnCount = selectedSpan(columns);

            boolean checkRowAdjustment = rowCount * columnCount > 1;
            int deltaRows;
            int deltaColumns;
            if (checkRowAdjustment) {
                deltaRows = compareToSelection(newRow, rows);
                deltaColumns = compareToSelection(newColumn, columns);
            } else {
                rowCount = table.getRowCount();
                columnCount = table.getColumnCount();
                deltaRows = compareToRange(newRow, 0, rowCount);
                deltaColumns = compareToRange(newColumn, 0, columnCount);
            }


            leadRow = newRow - rowCount * deltaRows;
            leadColumn = newColumn - columnCount * deltaColumns;

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("moveWithin: leadRow=" + leadRow + ",leadColumn=" + leadColumn);
            }

            if (!changeLeadOnly) {
                return moveWithin(table, deltaRows, deltaColumns, true, rows, columns);
            }
            return checkRowAdjustment;
        }


        public String getName() {
            return (String) getValue(Action.NAME);
        }

        public void actionPerformed(ActionEvent e) {
            String name = getName();
            table = (JTable) e.getSource();
            JDataGrid grid = (JDataGrid) table;

            boolean ltr = table.getComponentOrientation().isLeftToRight();

            ListSelectionModel sm = table.getSelectionModel();
            ListSelectionModel cs = table.getColumnModel().getSelectionModel();

            leadRow = sm.getLeadSelectionIndex();
            leadColumn = cs.getLeadSelectionIndex();

            anchorRow = sm.getAnchorSelectionIndex();
            anchorColumn = cs.getAnchorSelectionIndex();

            // forward is stored on the shared action instance, so it is set from the
            // orientation on every invocation.
            if (name == "scrollLeftChangeSelection" ||
                    name == "scrollLeftExtendSelection") {
                forward = !ltr;
            } else if (name == "scrollRightChangeSelection" ||
                    name == "scrollRightExtendSelection") {
                forward = ltr;
            }

            DataGridModel dataGridModel = grid.getDataGridModel();
            List l = grid.getSelectionList();

            Cell cell = null;

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("leadRow=" + leadRow + ",leadColumn=" + leadColumn);
                logger.fine("anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                logger.fine("---------------");
            }


            if (leadRow != -1 && leadColumn != -1) {
                for (int i = l.size() - 1; i >= 0; i--) {
                    Cell c = (Cell) l.get(i);
                    if (c.contains(leadRow, leadColumn)) {
                        cell = c;
                    }
                }
            }

            if (cell != null) {
                if (dataGridModel != null) {
                    if (extendSelection) {
                        if (vertical) {
                            if (forward) {
                                anchorRow = rowAfterSpan(leadRow, cell, dataGridModel);
                            } else {
                                anchorRow = rowBeforeSpan(leadRow, cell, dataGridModel);
                            }
                        } else {
                            if (forward ^ ltr) {
                                anchorColumn = previousColumn(leadColumn, cell, dataGridModel);
                            } else {
                                anchorColumn = nextColumn(leadColumn, cell, dataGridModel);
                            }
                        }
                    } else {
                        if (dataGridModel.isSpannedCell(cell)) {
                            if (vertical) {
                                if (forward) {
                                    leadRow = cell.getLastRow();
                                } else {
                                    leadRow = cell.getFirstRow();
                                }
                            } else {
                                if (forward ^ ltr) {
                                    leadColumn = cell.getFirstColumn();
                                } else {
                                    leadColumn = cell.getLastColumn();
                                }
                            }
                        }
                    }
                }
            }

            if (name == "scrollLeftChangeSelection" ||
                    name == "scrollLeftExtendSelection" ||
                    name == "scrollRightChangeSelection" ||
                    name == "scrollRightExtendSelection" ||
                    name == "scrollUpChangeSelection" ||
                    name == "scrollUpExtendSelection" ||
                    name == "scrollDownChangeSelection" ||
                    name == "scrollDownExtendSelection" ||
                    name == "selectFirstColumn" ||
                    name == "selectFirstColumnExtendSelection" ||
                    name == "selectFirstRow" ||
                    name == "selectFirstRowExtendSelection" ||
                    name == "selectLastColumn" ||
                    name == "selectLastColumnExtendSelection" ||
                    name == "selectLastRow" ||
                    name == "selectLastRowExtendSelection") {
                if (useCellCount) {
                    if (vertical) {
                        // Scroll the viewport by the number of rows in the table
                        int rowCount = table.getRowCount();
                        rowStep = 0;
                        columnStep = forward ? rowCount : -rowCount;
                    } else {
                        // Scroll the viewport by the number of columns in the table
                        int columnCount = table.getColumnCount();
                        columnStep = 0;
                        rowStep = forward ? columnCount : -columnCount;
                    }
                } else {
                    // Scroll the viewport by one page
                    if (!(table.getParent().getParent() instanceof JScrollPane)) {
                        return;
                    }

                    Dimension delta = table.getParent().getSize();
                    int start = vertical ? leadRow : leadColumn;
                    Rectangle visibleRect;
                    if (vertical) {
                        visibleRect = table.getCellRect(start, 0, true);
                        visibleRect.y += forward ? delta.height : -delta.height;

                        rowStep = 0;
                        int newRow = table.rowAtPoint(visibleRect.getLocation());
                        if (newRow == -1 && forward) {
                            newRow = table.getRowCount();
                        }
                        columnStep = newRow - start;
                    } else {
                        visibleRect = table.getCellRect(0, start, true);
                        visibleRect.x += forward ? delta.width : -delta.width;

                        int newRow = table.columnAtPoint(visibleRect.getLocation());
                        if (newRow == -1 && forward) {
                            newRow = table.getColumnCount();
                        }
                        rowStep = newRow - start;
                        columnStep = 0;
                    }
                }
            }

            if (name == "selectNextRow" ||
                    name == "selectNextRowCell" ||
                    name == "selectNextRowExtendSelection" ||
                    name == "selectNextRowChangeLead" ||
                    name == "selectNextColumn" ||
                    name == "selectNextColumnCell" ||
                    name == "selectNextColumnExtendSelection" ||
                    name == "selectNextColumnChangeLead" ||
                    name == "selectPreviousRow" ||
                    name == "selectPreviousRowCell" ||
                    name == "selectPreviousRowExtendSelection" ||
                    name == "selectPreviousRowChangeLead" ||
                    name == "selectPreviousColumn" ||
                    name == "selectPreviousColumnCell" ||
                    name == "selectPreviousColumnExtendSelection" ||
                    name == "selectPreviousColumnChangeLead" ||
                    name == "scrollLeftChangeSelection" ||
                    name == "scrollLeftExtendSelection" ||
                    name == "scrollRightChangeSelection" ||
                    name == "scrollRightExtendSelection" ||
                    name == "scrollUpChangeSelection" ||
                    name == "scrollUpExtendSelection" ||
                    name == "scrollDownChangeSelection" ||
                    name == "scrollDownExtendSelection" ||
                    name == "selectFirstColumn" ||
                    name == "selectFirstColumnExtendSelection" ||
                    name == "selectFirstRow" ||
                    name == "selectFirstRowExtendSelection" ||
                    name == "selectLastColumn" ||
                    name == "selectLastColumnExtendSelection" ||
                    name == "selectLastRow" ||
                    name == "selectLastRowExtendSelection") {
                if (table.isEditing() &&
                        !table.getCellEditor().stopCellEditing()) {
                    return;
                }
                boolean changeLeadOnly = false;
                if (name == "selectNextRowChangeLead" ||
                        name == "selectPreviousRowChangeLead") {
                    changeLeadOnly = sm.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
                } else if (name == "selectNextColumnChangeLead" ||
                        name == "selectPreviousColumnChangeLead") {
                    changeLeadOnly = cs.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
                }

                if (changeLeadOnly) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("invoked in changeLead");
                    }
                    adjustLead(table, rowStep, columnStep);
                    grid.changeSelection(leadRow, leadColumn, false, false);
                    grid.repaintCell(leadRow, leadColumn);
                } else if (!wrapAround) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("invoked in not selection");
                    }
                    adjustLead(table, rowStep, columnStep);
                    if (extendSelection) {
                        if (cell != null && !cell.isSingleCell()) {
                            int oldLeadRow = leadRow;
                            int oldLeadColumn = leadColumn;
                            int oldAnchorRow = anchorRow;
                            int oldAnchorColumn = anchorColumn;

                            int aFirstRow = cell.getFirstRow();
                            int aLastRow = cell.getLastRow();

                            int aFirstColumn = cell.getFirstColumn();
                            int aLastColumn = cell.getLastColumn();

                            if (vertical) {
                                anchorColumn = aFirstColumn;
                                leadColumn = aLastColumn;

                                if (forward) {
                                    if (anchorRow > aLastRow) {
                                        leadRow = aFirstRow;
                                    } else if (anchorRow <= leadRow) {
                                        leadRow = aLastRow;
                                    }
                                } else {
                                    if (anchorRow < aFirstRow) {
                                        leadRow = aLastRow;
                                    } else if (anchorRow >= leadRow) {
                                        leadRow = aFirstRow;
                                    }
                                }
                            } else {
                                anchorRow = aFirstRow;
                                leadRow = aLastRow;

                                if (forward) {
                                    if (anchorColumn > aLastColumn) {
                                        leadColumn = aFirstColumn;
                                    } else if (anchorColumn <= leadColumn) {
                                        leadColumn = aLastColumn;
                                    }
                                } else {
                                    if (anchorColumn < aFirstColumn) {
                                        leadColumn = aLastColumn;
                                    } else if (anchorColumn >= leadColumn) {
                                        leadColumn = aFirstColumn;
                                    }
                                }
                            }

                            grid.changeSelection(anchorRow, leadRow,
                                    anchorColumn, leadColumn,
                                    oldAnchorRow, oldLeadRow,
                                    oldAnchorColumn, oldLeadColumn,
                                    false,
                                    extendSelection,
                                    true);
                        } else {
                            selectCellWithLead(grid, anchorRow, anchorColumn, false, extendSelection);
                        }
                    } else {
                        if (dataGridModel != null) {
                            Cell nextCell = dataGridModel.getCellSpans(leadRow, leadColumn);
                            if (nextCell != null) {
                                if (vertical) {
                                    if (forward) {
                                        leadRow = nextCell.getLastRow();
                                    } else {
                                        leadRow = nextCell.getFirstRow();
                                    }
                                } else {
                                    if (forward ^ ltr) {
                                        leadColumn = nextCell.getFirstColumn();
                                    } else {
                                        leadColumn = nextCell.getLastColumn();
                                    }
                                }
                            }
                        }
                        selectCell3(grid, leadRow, leadColumn, false, extendSelection);
                    }
                } else {
                    // Cycling stays inside the selection only if an entry contains the lead and
                    // the selection holds more than one entry, or one entry that is neither a
                    // single cell nor a spanned cell and that contains the anchor.
                    boolean otherSelected = true;
                    if (l.isEmpty() || cell == null) {
                        otherSelected = false;
                    } else if (l.size() == 1) {
                        if (cell.isSingleCell()) {
                            otherSelected = false;
                        } else if (dataGridModel != null &&
                                dataGridModel.isSpannedCell(cell)) {
                            otherSelected = false;
                        } else if (cell != null &&
                                anchorRow >= 0 &&
                                anchorColumn >= 0 &&
                                !cell.contains(anchorRow, anchorColumn)) {
                            otherSelected = false;
                        }
                    }
                    if (otherSelected) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("invoked in other selected");
                        }


                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("before other selected: leadRow=" + leadRow + ",leadColumn=" + leadColumn);
                        }
                        int startRow = leadRow;
                        int startColumn = leadColumn;

                        if (forward) {
                            while (true) {
                                Cell nextCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (nextCell != null && !nextCell.isSingleColumn()) {
                                    leadColumn = nextCell.getLastColumn();
                                }

                                leadColumn++;
                                if (leadColumn > cell.getLastColumn()) {
                                    leadColumn = cell.getFirstColumn();
                                    leadRow++;
                                }
                                if (leadRow > cell.getLastRow()) {
                                    if (l.size() == 1) {
                                        leadRow = cell.getFirstRow();
                                    } else {
                                        int index = l.indexOf(cell);
                                        index++;
                                        if (index == l.size()) {
                                            index = 0;
                                        }
                                        Cell rotatedCell = (Cell) l.get(index);
                                        leadRow = rotatedCell.getFirstRow();
                                        leadColumn = rotatedCell.getFirstColumn();

                                        break;
                                    }
                                }

                                Cell startCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (startCell == null ||
                                        startCell.isSingleRow() ||
                                        leadRow == startCell.getFirstRow()) {//we found next cell
                                    break;
                                }
                            }
                        } else {
                            while (true) {
                                Cell nextCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (nextCell != null && !nextCell.isSingleColumn()) {
                                    leadColumn = nextCell.getFirstColumn();
                                }

                                leadColumn--;
                                if (leadColumn < cell.getFirstColumn()) {
                                    leadColumn = cell.getLastColumn();
                                    leadRow--;
                                }
                                if (leadRow < cell.getFirstRow()) {
                                    if (l.size() == 1) {
                                        leadRow = cell.getLastRow();
                                    } else {
                                        int index = l.indexOf(cell);
                                        index--;
                                        if (index == -1) {
                                            index = l.size() - 1;
                                        }
                                        Cell rotatedCell = (Cell) l.get(index);
                                        leadRow = rotatedCell.getLastRow();
                                        leadColumn = rotatedCell.getLastColumn();

                                        break;
                                    }
                                }

                                Cell startCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (startCell == null ||
                                        startCell.isSingleRow() ||
                                        leadRow == startCell.getLastRow()) {//we found next cell
                                    break;
                                }
                            }
                        }
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("after other selected: leadRow=" + leadRow + ",leadColumn=" + leadColumn);
                        }

                        grid.getCellSelectionModel().setLeadSelectionCell(leadRow, leadColumn);
                        grid.getCellSelectionModel().setAnchorSelectionCell(leadRow, leadColumn);
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("invoked in other NOT selected");
                            logger.fine("dx=" + rowStep + ",dy=" + columnStep +
                                    ",leadRow=" + leadRow + ",leadColumn=" + leadColumn +
                                    ",anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                        }

                        if (moveWithin(table, rowStep, columnStep, false, sm, cs)) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("move with selected range");
                                logger.fine("dx=" + rowStep + ",dy=" + columnStep +
                                        ",leadRow=" + leadRow + ",leadColumn=" + leadColumn +
                                        ",anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                            }

                            selectCell3(grid, leadRow, leadColumn, false, false);
                        } else {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("NOT move with selected range");
                                logger.fine("dx=" + rowStep + ",dy=" + columnStep +
                                        ",leadRow=" + leadRow + ",leadColumn=" + leadColumn +
                                        ",anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                            }
                            selectCell3(grid, leadRow, leadColumn, false, false);
                        }
                    }
                }
            } else if (name == "cancel") {
                table.removeEditor();
            } else if (name == "selectAll") {
                table.selectAll();
            } else if (name == "clearSelection") {
                table.clearSelection();
            } else if (name == "startEditing") {
                if (!table.hasFocus()) {
                    CellEditor cellEditor = table.getCellEditor();
                    if (cellEditor != null && !cellEditor.stopCellEditing()) {
                        return;
                    }
                    table.requestFocus();
                    return;
                }
                table.editCellAt(leadRow, leadColumn);
                Component editorComp = table.getEditorComponent();
                if (editorComp != null) {
                    editorComp.requestFocus();
                }
            } else if (name == "addToSelection") {
                selectCell3(grid, leadRow, leadColumn, true, false);
            } else if (name == "toggleAndAnchor") {
                selectCell3(grid, leadRow, leadColumn, true, false);
            } else if (name == "extendTo") {
                selectCell3(grid, leadRow, leadColumn, false, true);
            } else if (name == "moveSelectionTo") {
                selectCell3(grid, leadRow, leadColumn, false, false);
            }
        }


        private int rowAfterSpan(int leadRow, Cell cell, DataGridModel dataGridModel) {
            if (leadRow == cell.getFirstRow()) {
                return cell.getLastRow();
            }

            int rowMin = cell.getFirstRow();
            if (rowMin < leadRow) {
                Cell[] cellSpans = dataGridModel.getCellSpans(rowMin, rowMin, cell.getFirstColumn(), cell.getLastColumn());
                for (int i = 0; i < cellSpans.length; i++) {
                    rowMin = Math.max(rowMin, cellSpans[i].getLastRow());
                }

                if (rowMin < leadRow && rowMin < cell.getLastRow()) {
                    int nextRow = rowMin + 1;

                    Cell[] cellSpans2 = dataGridModel.getCellSpans(nextRow, cell.getLastRow(), cell.getFirstColumn(), cell.getLastColumn());
                    for (int i = 0; i < cellSpans2.length; i++) {
                        if (cellSpans2[i].getFirstRow() < nextRow) {
                            rowMin++;
                        }
                    }
                } else {
                    rowMin = cell.getLastRow();
                }
            }
            return rowMin;
        }

        private int rowBeforeSpan(int leadRow, Cell cell, DataGridModel dataGridModel) {
            if (leadRow == cell.getLastRow()) {
                return cell.getFirstRow();
            }

            int rowMax = cell.getLastRow();
            if (rowMax > leadRow) {
                Cell[] cellSpans = dataGridModel.getCellSpans(rowMax, rowMax, cell.getFirstColumn(), cell.getLastColumn());
                for (int i = 0; i < cellSpans.length; i++) {
                    rowMax = Math.min(rowMax, cellSpans[i].getFirstRow());
                }

                if (rowMax > leadRow && rowMax > cell.getFirstRow()) {
                    int previousRow = rowMax - 1;

                    Cell[] cellSpans2 = dataGridModel.getCellSpans(cell.getFirstRow(), previousRow, cell.getFirstColumn(), cell.getLastColumn());
                    for (int i = 0; i < cellSpans2.length; i++) {
                        if (cellSpans2[i].getLastRow() > previousRow) {
                            rowMax++;
                        }
                    }
                } else {
                    rowMax = cell.getFirstRow();
                }
            }
            return rowMax;
        }

        private int nextColumn(int lastColumn, Cell cell, DataGridModel gridModel) {
            if (lastColumn == cell.getFirstColumn())
                return cell.getLastColumn();
            int column = cell.getFirstColumn();
            if (column < lastColumn) {
                Cell[] cellSpans = gridModel.getCellSpans(cell
                        .getFirstRow(), cell.getLastRow(), column, column);
                for (int i = 0; i < cellSpans.length; i++) {
                    column = Math.max(column, cellSpans[i].getLastColumn());
                }
                if (column < lastColumn
                        && column < cell.getLastColumn()) {
                    int firstColumn = column + 1;
                    cellSpans = gridModel.getCellSpans(cell.getFirstRow(), cell
                            .getLastRow(), firstColumn, cell.getLastColumn());
                    for (int i = 0; i < cellSpans.length; i++) {
                        if (cellSpans[i].getFirstColumn() < firstColumn) {
                            column++;
                        }
                    }
                } else {
                    column = cell.getLastColumn();
                }
            }
            return column;
        }

        private int previousColumn(int lastColumn, Cell cell, DataGridModel gridModel) {
            if (lastColumn == cell.getLastColumn())
                return cell.getFirstColumn();
            int column = cell.getLastColumn();
            if (column > lastColumn) {
                Cell[] cellSpans = gridModel.getCellSpans(cell
                        .getFirstRow(), cell.getLastRow(), column, column);
                for (int i = 0; i < cellSpans.length; i++) {
                    column = Math.min(column, cellSpans[i].getFirstColumn());
                }
                if (column > lastColumn
                        && column > cell.getFirstColumn()) {
                    int lastColumnTemp = column - 1;
                    cellSpans = gridModel.getCellSpans(cell
                            .getFirstRow(), cell.getLastRow(), cell
                            .getFirstColumn(), lastColumnTemp);
                    for (int i = 0; i < cellSpans.length; i++) {
                        if (cellSpans[i].getLastColumn() > lastColumnTemp) {
                            column++;
                        }
                    }
                } else {
                    column = cell.getFirstColumn();
                }
            }
            return column;
        }

        private void selectCell3(JDataGrid grid, int rowIndex, int columnIndex,
                boolean toggle, boolean extend) {
            grid.changeSelection(rowIndex, rowIndex, columnIndex, columnIndex, toggle, extend, true);
        }

        /**
         * Extends the selection using the lead row and column.
         * 
         * @param row the row to move the lead selection to
         * @param column the column to move the lead selection to
         */
        private void selectCellWithLead(JDataGrid grid, int row, int column,
                boolean togglePriority, boolean extendPriority) {
            grid.changeSelection(row, table.getSelectionModel()
                    .getLeadSelectionIndex(), column, table.getColumnModel()
                    .getSelectionModel().getLeadSelectionIndex(),
                    togglePriority, extendPriority, true);
        }
    }
	
	static class FreezePart {

		public static final FreezePart CORNER = new FreezePart();

		public static final FreezePart ROW_HEADER = new FreezePart();

		public static final FreezePart COLUMN_HEADER = new FreezePart();

		public static final FreezePart BODY = new FreezePart();

		private FreezePart() {
		}
	}

    /**
     * Handles focus, mouse and property changes of the grid.
     * 
     */
    private class Handler implements FocusListener, MouseListener,
            MouseMotionListener, PropertyChangeListener {

        /**
         * The editor component. Will be non null while we are editing a cell
         * and the editor component is valid. Will otherwise be null. We only
         * reference this during the dispatch of a MouseEvent.
         */
        private Component editorComponent;

        /**
         * The left mouse button was pressed inside grid if true. This allows
         * dragging inside the grid.
         */
        private boolean leftPressed;

        private boolean linkPressed;

        private CellStyle.Hyperlink pressedLink;

        private Cursor savedCursor;

        private Cursor linkCursor = Cursor
                .getPredefinedCursor(Cursor.HAND_CURSOR);

        private CellStyle.Hyperlink hoveredLink;
        
        /**
         * 监听器的所有者。
         */
        private final BasicDataGridUI owner = BasicDataGridUI.this;

        private Handler() {
        }

        /**
         * Repaints the lead cell.
         */
        private void repaintLeadCell() {
            int rowCount = owner.table.getRowCount();
            int columnCount = owner.table.getColumnCount();

            int lead = owner.table.getSelectionModel()
                    .getLeadSelectionIndex();
            int colLead = owner.table.getColumnModel()
                    .getSelectionModel().getLeadSelectionIndex();

            if (lead < 0 || lead >= rowCount || colLead < 0
                    || colLead >= columnCount) {
                return;
            }

            owner.grid.repaintCell(lead, colLead);
        }

        public void focusGained(FocusEvent e) {
            repaintLeadCell();
        }

        public void focusLost(FocusEvent e) {
            repaintLeadCell();
        }

        /**
         * Finds the deepest component of the cell editor under the mouse point.
         */
        private void updateEditorComponent(MouseEvent e) {
            Component editor = owner.table.getEditorComponent();
            Point mousePoint = e.getPoint();
            scalePoint(mousePoint);
            Point editorPoint = SwingUtilities.convertPoint(owner.table,
                    mousePoint, editor);
            editorComponent = SwingUtilities.getDeepestComponentAt(editor,
                    editorPoint.x, editorPoint.y);
        }

        private void scalePoint(Point mousePoint) {
            double zoomFactor = owner.grid
                    .getZoomFactor();
            if (!(zoomFactor > 0) || zoomFactor == 1.0)
                return;
            if (zoomFactor > 1.0) {
                mousePoint.x *= zoomFactor;
                mousePoint.y *= zoomFactor;
            } else {
                mousePoint.x *= zoomFactor;
                mousePoint.y *= zoomFactor;
            }
        }

        /**
         * translate mouse event to support zooming.
         */
        private void translateEvent(MouseEvent e) {
            // move the event to the point scaled by the zoom factor
            Point mousePoint = e.getPoint();
            scalePoint(mousePoint);
            e.translatePoint(mousePoint.x - e.getX(), mousePoint.y - e.getY());
        }

        /**
         * Dispatches the mouse event to the cell editing component, allowing it
         * to get mouse input
         * 
         * @param e
         *            the mouse event to dispatch
         * @return true if the event was dispatched to the editor component
         */
        private boolean dispatchToEditor(MouseEvent e) {
            if (editorComponent != null && owner.table.isEditing()) {
                translateEvent(e);
                MouseEvent event = SwingUtilities.convertMouseEvent(owner.table, e,
                        editorComponent);
                editorComponent.dispatchEvent(event);
                return true;
            }
            return false;
        }

        /**
         * Sets the valueIsAdjusting flag on the grid's CellSelectionModel.
         */
        private void setValueIsAdjusting2(boolean value) {
            owner.grid.getCellSelectionModel().setValueIsAdjusting(value);
        }

        /**
         * Determine if an event should be ignored.
         * 
         * @param e
         * @return true if the event is consumed, occurred with a mouse
         *         button other than the primary, or if grid is disabled.
         */
        private boolean shouldIgnore(MouseEvent e) {
            return e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)
                    || !owner.table.isEnabled();
        }

        /**
         * Selects the cell at the mouse point and starts editing or requests
         * focus as needed.
         * 
         * @param e
         *            the mouse event
         */
        private void selectAtPoint(MouseEvent e) {
            if (shouldIgnore(e)) {
                return;
            }
            Point p = e.getPoint();
            int row = owner.table.rowAtPoint(p);
            int column = owner.table.columnAtPoint(p);

            if ((column == -1) || (row == -1)) {
                return;
            }

            // leadSelected is false only when clickCountToStartEdit is not -1 and the click count is below
            // it. A click below that threshold stops the current edit and never calls editCellAt.
            boolean leadSelected = !(owner.clickCountToStartEdit != -1
                    && e.getClickCount() < owner.clickCountToStartEdit);

            boolean changedCell = true;

            if (owner.table.isEditing()) {
                if (owner.table.getEditingRow() == row
                        && owner.table.getEditingColumn() == column) {
                    changedCell = false;
                }
                DataGridModel gridModel = owner.grid
                        .getDataGridModel();
                if (gridModel != null) {
                    Cell span = gridModel.getCellSpans(row, column);
                    if (span != null
                            && span.contains(owner.table.getEditingRow(),
                                    owner.table.getEditingColumn())) {
                        changedCell = false;
                    }
                }
                if (changedCell && !leadSelected) {
                    if (!owner.table.getCellEditor().stopCellEditing()) {
                        owner.table.getCellEditor().cancelCellEditing();
                    }
                }
            }

            if (changedCell && (!leadSelected || !owner.table.editCellAt(row, column, e))) {
                if (owner.table.isRequestFocusEnabled()) {
                    owner.table.requestFocus();
                }
            } else {
                updateEditorComponent(e);
                dispatchToEditor(e);
            }

            CellEditor editor = owner.table.getCellEditor();
            if (editor == null || editor.shouldSelectCell(e)) {
                setValueIsAdjusting2(e.getID() == MouseEvent.MOUSE_PRESSED);
                boolean toggle = e.isControlDown();
                boolean extend = e.isShiftDown();

                // Shift alone goes to extendSelection. Every other mix of Ctrl and Shift goes to
                // selectCell2.
                if (!toggle && extend) {
                    owner.extendSelection(row, column, toggle, extend);
                } else {
                    owner.selectCell2(row, column, toggle, extend);
                }

            }
        }

        public void mouseClicked(MouseEvent e) {
            if (linkPressed) {
                CellStyle.Hyperlink link = owner.findHyperlink(e);
                if (link != null && link.equals(pressedLink)) {
                    fireHyperlink(HyperlinkEvent.EventType.ACTIVATED, link);
                    pressedLink = null;
                    selectAtPoint(e);
                    return;
                }
            }
            if (shouldIgnore(e)) {
                return;
            }
            if (owner.table.getEditorComponent() != null) {
                updateEditorComponent(e);
                dispatchToEditor(e);
                editorComponent = null;
            }
        }

        public void mousePressed(MouseEvent e) {
            if (isLinkActivation(e)) {
                CellStyle.Hyperlink link = owner.findHyperlink(e);
                if (link != null) {
                    linkPressed = true;
                    pressedLink = link;
                    return;
                }
            }
            linkPressed = false;
            pressedLink = null;            
            if (e.isConsumed()) {
                leftPressed = false;
                return;
            }
            leftPressed = true;
            selectAtPoint(e);
        }

        public void mouseReleased(MouseEvent e) {
            if (linkPressed)
                return;
            if (leftPressed) {
                if (shouldIgnore(e)) {
                    return;
                }
                dispatchToEditor(e);
                editorComponent = null;
                setValueIsAdjusting2(false);
            } else {
                selectAtPoint(e);
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
            if (linkPressed)
                return;
            if (shouldIgnore(e)) {
                return;
            }
            dispatchToEditor(e);
            CellEditor editor = owner.table.getCellEditor();
            if (editor == null || editor.shouldSelectCell(e)) {
                Point p = e.getPoint();
                int row = owner.table.rowAtPoint(p);
                int column = owner.table.columnAtPoint(p);
                if ((column == -1) || (row == -1)) {
                    return;
                }
                owner.extendSelection(row, column, false, true);
            }
        }

        private boolean isLinkActivation(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e))
                return false;
            if (Boolean.TRUE.equals(owner.grid
                    .getClientProperty("JDataGrid.activateLinkOnModifierDown"))) {
                return e.isControlDown() && e.isShiftDown();
            } else {
                return  !(e.isControlDown() || e.isShiftDown());
            }
        }

        public void mouseMoved(MouseEvent e) {
            String tooltipText[] = new String[1];
            boolean showHandCursor = owner.getHyperlinkTooltip(e, tooltipText);
            String tip = tooltipText[0];
            if (showHandCursor) {
                if (owner.table.getCursor() == linkCursor)
                    return;
                savedCursor = owner.table.getCursor();
                owner.table.setCursor(linkCursor);
            } else {
                if (owner.table.getCursor() == linkCursor) {
                    owner.table.setCursor(savedCursor);
                }
            }

            CellStyle.Hyperlink link = owner.findHyperlink(e);
            if (link != null) {
                fireHyperlink(HyperlinkEvent.EventType.ENTERED, link);
                hoveredLink = link;
            } else {
                if (hoveredLink != null)
                    fireHyperlink(HyperlinkEvent.EventType.EXITED, hoveredLink);
                hoveredLink = null;
            }
        }

        private void fireHyperlink(HyperlinkEvent.EventType eventType,
                CellStyle.Hyperlink link) {
            HyperlinkEvent event = createHyperlinkEvent(eventType, link);
            owner.grid.fireHyperlinkUpdate(event);
        }

        private HyperlinkEvent createHyperlinkEvent(
                HyperlinkEvent.EventType eventType, CellStyle.Hyperlink link) {
            return new HTMLFrameHyperlinkEvent(owner.grid, eventType, link
                    .getLinkURL(), link.getDescription(), null, link
                    .getTarget());
        }

        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            // respect component orientation changes of the dataGrid
            if ("componentOrientation" == name) {
                JTableHeader tableHeader = owner.table.getTableHeader();
                if (tableHeader != null) {
                    tableHeader.setComponentOrientation((ComponentOrientation) e.getNewValue());
                }
                // respond to automatically set cell values change
            } else if ("JDataGrid.autoSetsCellValue".equals(name)) {
                DataGridModel dataGridModel = owner.grid.getDataGridModel();
                if (dataGridModel instanceof AbstractDataGridModel) {
                    ((AbstractDataGridModel) dataGridModel)
                            .setAutoSetsCellValue(Boolean.TRUE.equals(e.getNewValue()));
                }
            } else if ("JDataGrid.autoSetsCellClass".equals(name)) {
                DataGridModel dataGridModel = owner.grid.getDataGridModel();
                if (dataGridModel instanceof AbstractDataGridModel) {
                    ((AbstractDataGridModel) dataGridModel)
                            .setAutoSetsCellClass(Boolean.TRUE.equals(e
                                    .getNewValue()));
                }
                // respond to the escape character for string escape sequences
            } else if ("JDataGrid.stringEscapeChar".equals(name)) {
                char ch = '\0';
                if (e.getNewValue() instanceof Character) {
                    ch = ((Character) e.getNewValue()).charValue();
                }
                DataGridModel dataGridModel = owner.grid.getDataGridModel();
                if (dataGridModel instanceof AbstractDataGridModel) {
                    ((AbstractDataGridModel) dataGridModel).setStringEscapeChar(ch);
                }
                AbstractCellRenderer renderer;
                renderer = owner.grid.getCellManager().getCellRenderer(String.class);
                if (renderer instanceof StringCellRenderer) {
                    ((StringCellRenderer) renderer).setEscapeChar(ch);
                }
                FormulaFactory.setDefaultStringEscapeChar(ch);

                // respond to clickCountToStartsEdit change
            } else if ("JDataGrid.clickCountToStartsEdit".equals(name)) {
                if (e.getNewValue() instanceof Integer) {
                    owner.clickCountToStartEdit = ((Integer) e.getNewValue()).intValue();
                } else {
                    owner.clickCountToStartEdit = -1;
                }
            } else if ("JDataGrid.selectionBorderStyle".equals(name)) {
                owner.handleTemporarySelected(e);
            } else if ("JDataGrid.selectionStyle".equals(name)) {
                owner.handlePropertyChange(e);
            } else if ("rowHeader".equals(name)) {
                JLineBar rowHeader = (JLineBar) e.getNewValue();
                if (rowHeader != null) {
                    rowHeader.setCellRenderer(owner.headerRenderer);
                }
            } else if ("tableHeader".equals(name)) {
                JTableHeader tableHeader = (JTableHeader) e.getNewValue();
                if (tableHeader != null) {
                    tableHeader.setDefaultRenderer(owner.columnHeaderRenderer);
                }
            } else if ("rowSelectionAllowed".equals(name) || "columnSelectionAllowed".equals(name)
                    || "cellSelectionEnabled".equals(name)) {
                owner.grid.clearSelection();
            }
        }
    }
}
