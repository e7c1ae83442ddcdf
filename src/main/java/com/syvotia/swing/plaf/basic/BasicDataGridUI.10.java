package com.syvotia.swing.plaf.basic;

import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JLineBar;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.StringCellRenderer;
import com.syvotia.swing.plaf.DataGridUI;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class BasicDataGridUI extends BasicTableUI implements DataGridUI {

    private static final Logger LOGGER = Logger.getLogger(BasicDataGridUI.class.getName());

    private JDataGrid grid;

    // managed listeners
    private Handler handler;

    private DragDropHandler dragDropHandler;

    private DropTarget dropTarget;

    /**
     * Number of mouse clicks needed to start editing.
     * 
     */
    private int clickCountToStartEdit = -1;

    private Stroke dashStrokePhase0;

    private Stroke dashStrokePhase2;

    private boolean active;

    private HeaderCellRenderer headerRenderer;

    private HeaderCellRenderer columnHeaderRenderer;

    private boolean fillActive;

    private TableCellRenderer cellRenderer;

    private AbstractCellRenderer abstractCellRenderer;

    private Rectangle cellRect = new Rectangle(0, 0, 0, 0);

    private Point startPoint = new Point();

    private Point endPoint = new Point();

    /**
     * Half-transparent source-over, so the selection overlay lets cell content show through.
     */
    private Composite selectionComposite = AlphaComposite
            .getInstance(AlphaComposite.SRC_OVER, 0.5f);

    /**
     * Timer delays in milliseconds.
     */
    private static final int AUTO_SCROLL_DELAY = 300;

    private static final int AUTO_SCROLL_INTERVAL = 300;

    private Timer autoScrollTimer;

    private boolean alternateDash;

    private DataGridDragGestureRecognizer dragGestureRecognizer;

    private FillHandler fillHandler;

    /**
     * Enumerates the freeze regions. The private constructor limits instances to these four, so
     * they compare by identity.
     */
    static class FreezePart {
        public static final FreezePart CORNER = new FreezePart();

        public static final FreezePart ROW_HEADER = new FreezePart();

        public static final FreezePart COLUMN_HEADER = new FreezePart();

        public static final FreezePart BODY = new FreezePart();

        private FreezePart() {
        }
    }

    private static class Actions extends AbstractAction {

        protected int rowStep;

        protected int columnStep;

        protected boolean extendSelection;

        protected boolean wrapAround;

        private JTable table;

        /**
         * Returns the column to move to from lastColumn inside the region cell, stepping over
         * merged spans as whole blocks. When lastColumn is already the region's first column it
         * jumps straight to the last. If the first column is right of lastColumn, the first column
         * is returned unchanged.
         */
        private int nextColumn(int lastColumn, Cell cell, DataGridModel gridModel) {
            if (lastColumn == cell.getFirstColumn())
                return cell.getLastColumn();
            int column = cell.getFirstColumn();
            if (column < lastColumn) {
                Cell[] cellSpans = gridModel.getCellSpans(cell
                        .getFirstRow(), cell.getLastRow(), column, column);
                for (int i = 0; i < cellSpans.length; i++) {
                    // Widens column to the right edge of every span that covers the region's first
                    // column in the region's rows. An empty array leaves it at the first column.
                    // For example, region 2..8, lastColumn 5 and a span 2..3 give column 3.
                    column = Math.max(column, cellSpans[i].getLastColumn());
                }
                if (column < lastColumn
                        && column < cell.getLastColumn()) {
                    int firstColumn = column + 1;
                    cellSpans = gridModel.getCellSpans(cell.getFirstRow(), cell
                            .getLastRow(), firstColumn, cell.getLastColumn());
                    for (int i = 0; i < cellSpans.length; i++) {
                        // Counts one column for each span that starts left of firstColumn yet
                        // reaches into the rest of the region.
                        if (cellSpans[i].getFirstColumn() < firstColumn) {
                            column++;
                        }
                    }
                } else {
                    // Once the spans reach lastColumn or the region's edge, the move wraps to the
                    // region's last column.
                    column = cell.getLastColumn();
                }
            }
            return column;
        }

        /**
         * Mirror of nextColumn moving leftwards. Spans are stepped over by their first column, and
         * the move wraps to the region's first column.
         */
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
            // Selects the single cell as a one-by-one range.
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
            // Uses the range from the new row and column to the current leads. A lead is -1 when
            // none is set.
            grid.changeSelection(row, table.getSelectionModel()
                    .getLeadSelectionIndex(), column, table.getColumnModel()
                    .getSelectionModel().getLeadSelectionIndex(),
                    togglePriority, extendPriority, true);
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
            // The lead may be -1 or left past the end after rows or columns are removed, so it is
            // checked against the current counts.
            int rowCount = getTableAccess1(owner).getRowCount();
            int columnCount = getTableAccess2(owner).getColumnCount();

            int lead = getTableAccess3(owner).getSelectionModel()
                    .getLeadSelectionIndex();
            int colLead = getTableAccess4(owner).getColumnModel()
                    .getSelectionModel().getLeadSelectionIndex();

            if (lead < 0 || lead >= rowCount || colLead < 0
                    || colLead >= columnCount) {
                return;
            }

            getGrid(owner).repaintCell(lead, colLead);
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
            Component editor = getTableAccess5(owner).getEditorComponent();
            Point mousePoint = e.getPoint();
            scalePoint(mousePoint);
            Point editorPoint = SwingUtilities.convertPoint(getTableAccess6(owner),
                    mousePoint, editor);
            editorComponent = SwingUtilities.getDeepestComponentAt(editor,
                    editorPoint.x, editorPoint.y);
        }

        private void scalePoint(Point mousePoint) {
            double zoomFactor = getGrid(owner)
                    .getZoomFactor();
            // The point stays unchanged for a zoom of 1.0, zero, a negative value or NaN. The
            // compound assignment truncates back to int, so zoom 1.5 turns x=10 into 15 and zoom
            // 0.5 turns x=7 into 3.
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
            // Shifts the event by the difference, so its own coordinates become the scaled ones.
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
            // When it dispatches, e itself is translated in place. Later reads of e.getPoint() in
            // the same handler then see scaled coordinates.
            if (editorComponent != null && getTableAccess7(owner).isEditing()) {
                translateEvent(e);
                MouseEvent event = SwingUtilities.convertMouseEvent(getTableAccess8(owner), e,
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
            getGrid(owner).getCellSelectionModel().setValueIsAdjusting(value);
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
                    || !getTableAccess9(owner).isEnabled();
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
            int row = getTableAccess10(owner).rowAtPoint(p);
            int column = getTableAccess11(owner).columnAtPoint(p);

            if ((column == -1) || (row == -1)) {
                return;
            }

            // leadSelected is false only when getDropRow is not -1 and the click count is below
            // it. A click below that threshold stops the current edit and never calls editCellAt.
            boolean leadSelected = !(getDropRow(owner) != -1
                    && e.getClickCount() < getDropRow(owner));

            boolean changedCell = true;

            // A click on the cell being edited, or anywhere in the merged span that contains it,
            // counts as the same cell, so the edit keeps running.
            if (getTableAccess12(owner).isEditing()) {
                if (getTableAccess13(owner).getEditingRow() == row
                        && getTableAccess14(owner).getEditingColumn() == column) {
                    changedCell = false;
                }
                DataGridModel gridModel = getGrid(owner)
                        .getDataGridModel();
                if (gridModel != null) {
                    Cell span = gridModel.getCellSpans(row, column);
                    if (span != null
                            && span.contains(getTableAccess15(owner).getEditingRow(),
                                    getTableAccess16(owner).getEditingColumn())) {
                        changedCell = false;
                    }
                }
                if (changedCell && !leadSelected) {
                    // If the editor refuses to stop, for example on invalid input, the edit is
                    // cancelled so the new cell can take over.
                    if (!getTableAccess17(owner).getCellEditor().stopCellEditing()) {
                        getTableAccess18(owner).getCellEditor().cancelCellEditing();
                    }
                }
            }

            // editCellAt is tried only when leadSelected holds. If it fails or is skipped, the
            // grid takes focus instead. Otherwise the press is forwarded to the editor.
            if (changedCell && (!leadSelected || !getTableAccess19(owner).editCellAt(row, column, e))) {
                if (getTableAccess20(owner).isRequestFocusEnabled()) {
                    getTableAccess21(owner).requestFocus();
                }
            } else {
                updateEditorComponent(e);
                dispatchToEditor(e);
            }

            CellEditor editor = getTableAccess22(owner).getCellEditor();
            if (editor == null || editor.shouldSelectCell(e)) {
                // Selection is marked as adjusting from the press. mouseReleased clears it, so
                // listeners see one final change per gesture.
                setValueIsAdjusting2(e.getID() == MouseEvent.MOUSE_PRESSED);
                boolean toggle = e.isControlDown();
                boolean extend = e.isShiftDown();

                // Shift alone goes to selectCellIn. Every other mix of Ctrl and Shift goes to
                // extendSelectionIn.
                if (!toggle && extend) {
                    selectCellIn(owner, row, column, toggle, extend);
                } else {
                    extendSelectionIn(owner, row, column, toggle, extend);
                }

            }
        }

        public void mouseClicked(MouseEvent e) {
            if (linkPressed) {
                CellStyle.Hyperlink link = findHyperlinkIn(owner, e);
                // A link fires ACTIVATED only when the click lands on the same link that was
                // pressed. Selection then runs as for a normal click.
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
            if (getTableAccess23(owner).getEditorComponent() != null) {
                updateEditorComponent(e);
                dispatchToEditor(e);
                // Cleared after each click so a later event cannot reach a stale editor child.
                editorComponent = null;
            }
        }

        public void mousePressed(MouseEvent e) {
            // A press on a link is only recorded. Selection is left to the matching click, and
            // linkPressed stays set until the next press off a link.
            if (isLinkActivation(e)) {
                CellStyle.Hyperlink link = findHyperlinkIn(owner, e);
                if (link != null) {
                    linkPressed = true;
                    pressedLink = link;
                    return;
                }
            }
            linkPressed = false;
            pressedLink = null;            
            // A consumed press clears leftPressed, so the release goes through selectAtPoint.
            // selectAtPoint ignores consumed events itself.
            if (e.isConsumed()) {
                leftPressed = false;
                return;
            }
            leftPressed = true;
            selectAtPoint(e);
        }

        public void mouseReleased(MouseEvent e) {
            // While a link is pressed, releases and drags neither select nor reach the editor.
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
            CellEditor editor = getTableAccess24(owner).getCellEditor();
            if (editor == null || editor.shouldSelectCell(e)) {
                Point p = e.getPoint();
                int row = getTableAccess25(owner).rowAtPoint(p);
                int column = getTableAccess26(owner).columnAtPoint(p);
                if ((column == -1) || (row == -1)) {
                    return;
                }
                // A drag always extends from the anchor to the cell under the pointer, never
                // toggles.
                selectCellIn(owner, row, column, false, true);
            }
        }

        private boolean isLinkActivation(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e))
                return false;
            // With this client property set, a link needs Ctrl and Shift together. Otherwise it
            // needs a plain left press with neither key.
            if (Boolean.TRUE.equals(getGrid(owner)
                    .getClientProperty("JDataGrid.activateLinkOnModifierDown"))) {
                return e.isControlDown() && e.isShiftDown();
            } else {
                return  !(e.isControlDown() || e.isShiftDown());
            }
        }

        public void mouseMoved(MouseEvent e) {
            // One-element array used as an out-parameter for the tooltip text.
            String tooltipText[] = new String[1];
            boolean showHandCursor = getTooltipIn(owner, e, tooltipText);
            String tip = tooltipText[0];
            if (showHandCursor) {
                // Already showing the hand cursor, so savedCursor keeps the cursor from before the
                // first link. This return also skips the hyperlink events below.
                if (getTableAccess27(owner).getCursor() == linkCursor)
                    return;
                savedCursor = getTableAccess28(owner).getCursor();
                getTableAccess29(owner).setCursor(linkCursor);
            } else {
                if (getTableAccess30(owner).getCursor() == linkCursor) {
                    getTableAccess31(owner).setCursor(savedCursor);
                }
            }

            CellStyle.Hyperlink link = findHyperlinkIn(owner, e);
            if (link != null) {
                fireHyperlink(HyperlinkEvent.EventType.ENTERED, link);
                hoveredLink = link;
            } else {
                // EXITED fires once on leaving a link, since hoveredLink is then cleared.
                if (hoveredLink != null)
                    fireHyperlink(HyperlinkEvent.EventType.EXITED, hoveredLink);
                hoveredLink = null;
            }
        }

        private void fireHyperlink(HyperlinkEvent.EventType eventType,
                CellStyle.Hyperlink link) {
            HyperlinkEvent event = createHyperlinkEvent(eventType, link);
            getGrid(owner).fireHyperlinkUpdate(event);
        }

        private HyperlinkEvent createHyperlinkEvent(
                HyperlinkEvent.EventType eventType, CellStyle.Hyperlink link) {
            // The frame event carries the link target. No document element exists, so
            // sourceElement is null.
            return new HTMLFrameHyperlinkEvent(getGrid(owner), eventType, link
                    .getLinkURL(), link.getDescription(), null, link
                    .getTarget());
        }

        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            // respect component orientation changes of the dataGrid
            if ("componentOrientation" == name) {
                JTableHeader tableHeader = getTableAccess32(owner).getTableHeader();
                // Keeps the header's orientation in step with the grid's.
                if (tableHeader != null) {
                    tableHeader.setComponentOrientation((ComponentOrientation) e.getNewValue());
                }
                // respond to automatically set cell values change
            } else if ("JDataGrid.autoSetsCellValue".equals(name)) {
                DataGridModel dataGridModel = getGrid(owner).getDataGridModel();
                // Only AbstractDataGridModel has this setting. Other models ignore the property.
                if (dataGridModel instanceof AbstractDataGridModel) {
                    ((AbstractDataGridModel) dataGridModel)
                            .setAutoSetsCellValue(Boolean.TRUE.equals(e.getNewValue()));
                }
            } else if ("JDataGrid.autoSetsCellClass".equals(name)) {
                DataGridModel dataGridModel = getGrid(owner).getDataGridModel();
                if (dataGridModel instanceof AbstractDataGridModel) {
                    ((AbstractDataGridModel) dataGridModel)
                            .setAutoSetsCellClass(Boolean.TRUE.equals(e
                                    .getNewValue()));
                }
                // respond to the escape character for string escape sequences
            } else if ("JDataGrid.stringEscapeChar".equals(name)) {
                // Any non-Character value, null included, falls back to '\0'.
                char ch = '\0';
                if (e.getNewValue() instanceof Character) {
                    ch = ((Character) e.getNewValue()).charValue();
                }
                DataGridModel dataGridModel = getGrid(owner).getDataGridModel();
                if (dataGridModel instanceof AbstractDataGridModel) {
                    ((AbstractDataGridModel) dataGridModel).setStringEscapeChar(ch);
                }
                // The same escape char goes to the model, the String renderer and the formula
                // default, so parsing and display agree.
                AbstractCellRenderer renderer;
                renderer = getGrid(owner).getCellManager().getCellRenderer(String.class);
                if (renderer instanceof StringCellRenderer) {
                    ((StringCellRenderer) renderer).setEscapeChar(ch);
                }
                FormulaFactory.setDefaultStringEscapeChar(ch);

                // respond to clickCountToStartsEdit change
            } else if ("JDataGrid.clickCountToStartsEdit".equals(name)) {
                if (e.getNewValue() instanceof Integer) {
                    // A non-Integer value passes -1, which selectAtPoint treats as no click-count
                    // threshold.
                    setDropRow(owner, ((Integer) e.getNewValue()).intValue());
                } else {
                    setDropRow(owner, -1);
                }
            } else if ("JDataGrid.selectionBorderStyle".equals(name)) {
                handleTemporarySelectedIn(owner, e);
            } else if ("JDataGrid.selectionStyle".equals(name)) {
                handlePropertyChangeIn(owner, e);
            } else if ("rowHeader".equals(name)) {
                JLineBar rowHeader = (JLineBar) e.getNewValue();
                // A replaced row header gets this UI's renderer. A null new value means the header
                // was removed and is skipped.
                if (rowHeader != null) {
                    rowHeader.setCellRenderer(getRowHeaderRenderer(owner));
                }
            } else if ("tableHeader".equals(name)) {
                JTableHeader tableHeader = (JTableHeader) e.getNewValue();
                if (tableHeader != null) {
                    tableHeader.setDefaultRenderer(getColumnHeaderRenderer(owner));
                }
            } else if ("rowSelectionAllowed".equals(name) || "columnSelectionAllowed".equals(name)
                    || "cellSelectionEnabled".equals(name)) {
                // Any change of selection mode drops the current selection rather than
                // reinterpreting it under the new mode.
                getGrid(owner).clearSelection();
            }
        }
    }

}
