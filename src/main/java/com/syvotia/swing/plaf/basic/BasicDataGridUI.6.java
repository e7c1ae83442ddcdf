package com.syvotia.swing.plaf.basic;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.plaf.DataGridUI;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class BasicDataGridUI extends BasicTableUI implements DataGridUI {
    private Rectangle cellRect = new Rectangle(0, 0, 0, 0);
    private Point startPoint = new Point();

    static class DefaultFillHandler implements FillHandler {
        private JDataGrid grid;

        private static boolean objectsEqual(Object first, Object second) {
            // Null-safe equality, where two nulls count as equal.
            return first == null ? second == null : first.equals(second);
        }

    }

    interface FillHandler {
        void attachGrid(JDataGrid grid);
        void fill(TableModel tableModel, Cell fromCell, Cell toCell);
        void setActive(boolean b);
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
                    // Only the x axis is scaled while painting. Header height is handled through
                    // the scaled preferred size.
                    graphics2D.scale(zoomFactor, 1.0D);
                }
            }

        }

        protected void paintComponent(Graphics graphics) {
            JDataGrid grid = this.getGrid();
            if(grid != null) {
                int freezeColumn = grid.getFreezeColumn();
                int columnCount = grid.getColumnCount() - 1;
                // A freeze applies only when at least one column is frozen and at least one
                // remains to scroll. For example, with 5 columns, values 1..4 qualify.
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
            // headerRect.x of the freeze column is the total width of the frozen columns. That
            // gives the strip pinned at the left of the visible area.
            Rectangle frozenRect = new Rectangle(visibleRect.x, visibleRect.y, headerRect.x, visibleRect.height);
            Graphics2D graphics2D = (Graphics2D)graphics;
            AffineTransform frozenTransform = graphics2D.getTransform();
            Rectangle frozenClip = graphics.getClipBounds();
            graphics.clipRect(frozenRect.x, frozenRect.y, frozenRect.width, frozenRect.height);
            // The frozen columns are painted as if unscrolled, starting at the left edge of the
            // visible area. The transform and clip are restored before the scrolling part is
            // painted, so this shift does not leak into it.
            graphics.translate(frozenRect.x, frozenRect.y);
            this.paintZoomed(graphics);
            graphics2D.setTransform(frozenTransform);
            graphics.setClip(frozenClip);
            // The second pass paints only the area right of the frozen strip, untranslated, so it
            // scrolls normally.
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
                    // Sizes are truncated after scaling. For example, 100x20 at zoom 1.5 becomes
                    // 150x30, and 101 at 1.5 becomes 151.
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
                // -1 means no explicit height, so the look-and-feel height is kept. An explicit
                // height is set before zoom scaling, so it is scaled too.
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
            // Order matters here. The frozen-area shift is applied first, in painted coordinates,
            // and only then is x divided by the zoom factor.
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
                        // Frozen columns are painted translated to visibleRect.x (see
                        // paintFrozenColumn). Subtracting it maps the click back onto those
                        // columns' own header positions.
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

        /**
         * Wheel events are passed through without zoom or frozen-area remapping.
         */
        protected void processMouseWheelEvent(MouseWheelEvent e) {
            super.processMouseWheelEvent(e);
        }

        public void setResizingColumn(TableColumn column) {
            super.setResizingColumn(column);
            if(column != null) {
                JDataGrid grid = this.getGrid();
                // The column is tracked by view index so that the end of the resize can still be
                // reported once the column argument is null. -1 means no resize is in progress.
                int viewIndex = grid.convertColumnIndexToView(column.getModelIndex());
                grid.setColumnWidthIsAdjusting(viewIndex, true);
                this.resizingColumnIndex = viewIndex;
            } else if(this.resizingColumnIndex != -1) {
                this.getGrid().setColumnWidthIsAdjusting(this.resizingColumnIndex, false);
                this.resizingColumnIndex = -1;
            }

        }
        /**
         * Predefined cursor 11 is Cursor.E_RESIZE_CURSOR, the cursor shown over a resizable edge.
         */
        private Cursor waitCursor = Cursor.getPredefinedCursor(11);
        /**
         * Starts as the resize cursor, so the first swap shows it. After that, swapCursor keeps
         * whichever cursor is not currently shown.
         */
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
                    // A double click on a resizable edge sizes that column to fit its content.
                    // Clearing pressedColumn keeps a following drag from extending the column
                    // selection.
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
                                // The anchor is the x where the column would start, so that a drag
                                // gives newWidth = dragX - anchor. For example, pressing at x=250
                                // on a column 100 wide gives anchor 150, and dragging to 280 makes
                                // the column 130 wide. Right-to-left mirrors this with anchor = x
                                // + width.
                                this.resizeAnchor = pressedPoint.x - resizeColumn.getWidth();

                            } else {
                                this.resizeAnchor = pressedPoint.x + resizeColumn.getWidth();
                            }
                        } else {

                            // Clicking to sort needs the client property set, a
                            // DefaultColumnSorter model and at least one row. Otherwise the click
                            // falls through to column selection.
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
                                // A plain or control click starts a new anchor at the pressed
                                // column, with the lead row taken from the first row at the top of
                                // the viewport. Shift alone keeps the existing lead and extends
                                // from it.
                                if (controlDown || !shiftDown) {
                                    leadColumn = pressedColumn;
                                    if (eventTable.getParent() instanceof JViewport) {
                                        leadRow = eventTable.rowAtPoint(((JViewport)eventTable.getParent()).getViewPosition());
                                    }
                                }

                                if (!controlDown && shiftDown) {
                                    int minColumn = Math.min(leadColumn, pressedColumn);
                                    int maxColumn = Math.max(leadColumn, pressedColumn);
                                    // Column selection always spans every row, 0..rowCount-1.
                                    this.getGrid().changeSelection(0, this.getGrid().getRowCount() - 1, minColumn, maxColumn, leadRow, leadRow, leadColumn, leadColumn, controlDown, shiftDown, false);
                                } else {
                                    this.getGrid().changeSelection(0, this.getGrid().getRowCount() - 1, pressedColumn, pressedColumn, leadRow, leadRow, leadColumn, leadColumn, controlDown, shiftDown, false);
                                }
                            }
                        }
                    }

                    // This is stored even when it is -1 or a resize began. mouseDragged checks for
                    // resizing first, so a resize drag never extends the selection.
                    this.pressedColumn = pressedColumn;
                }
            }
        }

        public void mouseReleased(MouseEvent mouseEvent) {
            // Releasing the mouse ends any resize and any column-selection drag.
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
                    // Auto-resize mode 0 is JTable.AUTO_RESIZE_OFF. In the other modes the table
                    // width follows the viewport, so the view is not scrolled.
                    if(newTableWidth >= viewportWidth && table.getAutoResizeMode() == 0) {
                        Point viewPosition = viewport.getViewPosition();
                        // Only reached when both the header and the enclosing scroll pane are
                        // right-to-left. The table grows by the width change and the view is
                        // shifted by the same amount, so the resized edge stays under the mouse.
                        // The position is clamped to 0..newTableWidth - viewportWidth. The anchor
                        // moves with it, so the next drag keeps measuring from the shifted edge.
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
            // The cursor is swapped only when the resize state and the shown cursor disagree, so
            // repeated moves over the same area cause no flicker.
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
                // A point counts as being on an edge when it lies within 3 px of the column's left
                // or right border. The half it falls in picks the column to the left or to the
                // right. For the first column's outer edge in left-to-right orientation this
                // yields -1, and so null.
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

        /**
         * Same edge test as findResizeColumn, but it returns the view index instead. It returns -1
         * when the point is not near an edge, or when the edge has no column before it.
         */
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

    static class ArrowIcon2 implements Icon {
        private static final Icon instance = new ArrowIcon2();

        private ArrowIcon2() {
        }

        public void paintIcon(Component component, Graphics graphics, int x, int y) {
            int size = 6;
            Color oldColor = graphics.getColor();
            graphics.setColor(component.getForeground());
            graphics.translate(x, y);
            // The drawing origin is moved to the icon's vertical centre, 5 px in from the left.
            graphics.translate(5, 2 + size);
            int column = 0;

            // Vertical lines shrink by 1 px on each side per column, from half-height 6 down to 0.
            // This draws a right-pointing triangle 7 px wide and 13 px tall.
            for(int halfHeight = size; halfHeight >= 0; --halfHeight) {
                graphics.drawLine(column, -halfHeight, column, halfHeight);
                ++column;
            }

            // Both translations are undone in reverse order, so the caller's Graphics is left as
            // it was given.
            graphics.translate(-5, -(2 + size));
            graphics.translate(-x, -y);
            graphics.setColor(oldColor);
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

    static class GlassPane extends JPanel {
        private JDataGrid grid;
        private Cell highlightedCell;
        private Component savedGlassPane;
        private boolean savedGlassPaneVisible;

        public GlassPane(JDataGrid grid) {
            // Null layout and no opacity, so only the highlight is drawn and the window beneath
            // stays visible.
            super(null);
            this.setOpaque(false);
            this.grid = grid;
        }

        public void install() {
            JRootPane rootPane = SwingUtilities.getRootPane(this.grid);
            if(rootPane != null) {
                // The previous glass pane and its visibility are saved so that uninstall can put
                // both back.
                this.savedGlassPane = rootPane.getGlassPane();
                this.savedGlassPaneVisible = this.savedGlassPane.isVisible();
                rootPane.setGlassPane(this);
                rootPane.getGlassPane().setVisible(true);
            }

        }

        public void uninstall() {
            JRootPane rootPane = SwingUtilities.getRootPane(this.grid);
            // After a restore the saved pane is cleared, so repeated uninstall calls do nothing.
            // Each install is expected to be undone by one uninstall.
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
                // Setting the same cell again, or null when nothing is highlighted, causes no
                // repaint.
                if(prevCell == null || !prevCell.equals(cell)) {
                    // Repaint both the old and the new highlight, grown to cover the drawn border.
                    Rectangle cellRect = null;
                    if(prevCell != null) {
                        cellRect = this.grid.getCellRect(prevCell, true);
                        cellRect.x -= 2;
                        cellRect.y -= 2;
                        // paintHighlight's outer rectangle reaches from x-2 through x+width.
                        // Moving x by 2 and adding 3 to the width covers every pixel drawn.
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
                            // The old and new highlights are joined into one area, so a single
                            // repaint clears the old border and draws the new one.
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
                // Grid cell bounds are unzoomed. This maps them to painted coordinates, so x=40
                // and width=100 at zoom 1.25 become 50 and 125.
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
            // Three nested gray rectangles form a 3-pixel border. The first two lie mostly outside
            // the cell and the last one inside it.
            graphics.drawRect(convertedRect.x - 2, convertedRect.y - 2, convertedRect.width + 2, convertedRect.height + 2);
            graphics.drawRect(convertedRect.x - 1, convertedRect.y - 1, convertedRect.width, convertedRect.height);
            graphics.drawRect(convertedRect.x, convertedRect.y, convertedRect.width - 2, convertedRect.height - 2);
            graphics.setColor(origColor);
        }

        static void setPaneHighlight(GlassPane pane, Cell cell) {
            pane.setHighlightedCell(cell);
        }

    }
}
