package com.syvotia.swing.plaf.basic;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.plaf.DataGridUI;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * Basic UI delegate for {@code JDataGrid}.
 */
public class BasicDataGridUI extends BasicTableUI implements DataGridUI {
    /**
     * Internal Data Grid instance to use.
     */
    private JDataGrid grid;

    /**
     * Event handler.
     */
    private Handler handler;


    private DragDropHandler dragDropHandler;


    private DropTarget dropTarget;

    /**
     * Starts at -1.
     */
    private int clickCountToStartEdit = -1;

    private Stroke dashStrokePhase0;
    private Stroke dashStrokePhase2;

    /**
     * Set while the selection is marked as temporarily selected.
     */
    private boolean active;

    private HeaderCellRenderer headerRenderer;

    private HeaderCellRenderer columnHeaderRenderer;

    /**
     * Set when the modern look is selected.
     */
    private boolean fillActive;

    private TableCellRenderer cellRenderer;

    /**
     * Custom renderer for <code>JDataGrid</code>.
     */
    private AbstractCellRenderer abstractCellRenderer;


    private Rectangle cellRect = new Rectangle(0, 0, 0, 0);

    private Point startPoint = new Point();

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


    private FillHandler fillHandler;

    /**
     * Creates blink timer.
     *
     * @return active cell blink timer
     */
    private Timer createBlinkTimer() {
        Timer timer = new Timer(AUTO_SCROLL_INTERVAL, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Each tick flips the dash phase and repaints only the selected cell's rectangle,
                // not the whole grid.
                alternateDash = !alternateDash;
                Cell selectedCell = grid.getSelectedCell();
                if (selectedCell != null) {
                    grid.repaint(grid.getCellRect(selectedCell, true));
                }
            }
        });
        // The first blink comes after AUTO_SCROLL_DELAY, and then every AUTO_SCROLL_INTERVAL.
        timer.setInitialDelay(AUTO_SCROLL_DELAY);
        return timer;
    }

    /**
     * Handles TemporarySelected event.
     *
     * @param event selected property change
     */
    private void handleTemporarySelected(PropertyChangeEvent event) {
        // Any other new value, including null, clears the temporary-selected state.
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
            // The blink timer is created on first use and kept afterwards. Restarting it brings
            // back the initial delay, and stopping it leaves it in place for reuse.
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
        // Only the exact value "Modern" turns the flag on. Every other value, null included, turns
        // it off.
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
        // The one-element array acts as an out parameter for the tooltip text. The result is null
        // when no hyperlink is under the mouse.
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
        // Points outside any cell give no hyperlink. Otherwise the first match wins: a URL value,
        // then a hyperlink cell style, then an HTML anchor.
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
            // Without a description, the tooltip shows the full URL text instead.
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
        // The renderer is sized to its preferred size so its HTML view has a layout before a point
        // is mapped to a text offset.
        component.setSize(component.getPreferredSize());
        if (component instanceof JComponent) {
            JComponent c = (JComponent) component;
            // Swing's HTML rendering stores the root View of HTML text under the "html" client
            // property. A renderer showing plain text has none, so the result is null.
            View view = (View) c.getClientProperty("html");
            if (view != null) {
                Rectangle cellRect = grid.getCellRect(row, column, false, true);
                // The mouse point is moved into cell-relative coordinates before the view maps it
                // to a document offset.
                int offset = view.viewToModel(point.x - cellRect.x, point.y - cellRect.y, new Rectangle(0, 0, cellRect.width, cellRect.height));
                Document document = view.getDocument();
                if (document instanceof DefaultStyledDocument) {
                    DefaultStyledDocument styledDocument = (DefaultStyledDocument) document;
                    Element element = styledDocument.getCharacterElement(offset);
                    if (element != null) {
                        AttributeSet elementAttributes = element.getAttributes();
                        if (elementAttributes != null) {
                            // The value stored under the A tag is itself an attribute set that
                            // holds the anchor's href, title and target.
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
            // Hyperlinks for URL values are on unless this client property is exactly
            // Boolean.FALSE, so an absent property enables them.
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
        // The toolkit may pick a cursor larger than 16x16, so the 16-pixel drawing is shifted
        // toward the middle. For example, a 32-pixel cursor gives (32 - 16) / 2 - 1 = 7.
        int tx = cursorSize.width > 16 ? (cursorSize.width - 16) / 2 - 1 : 0;
        int ty = cursorSize.height > 16 ? (cursorSize.height - 16) / 2 - 1 : 0;
        graphics.translate(tx, ty);
        graphics.setColor(Color.black);
        graphics.drawRect(2, 5, 11, 5);
        graphics.drawRect(5, 2, 5, 11);
        // Two overlapping black bars are drawn first, then smaller white bars inside them, leaving
        // a black outline around a white interior.
        graphics.fillRect(3, 6, 12, 6);
        graphics.fillRect(6, 3, 6, 12);
        graphics.setColor(Color.white);
        graphics.fillRect(3, 6, 10, 4);
        graphics.fillRect(6, 3, 4, 10);
        graphics.translate(-tx, -ty);
        graphics.dispose();
        // The hotspot is the center of the cursor image, whatever size the toolkit chose.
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
        // Here the colors are reversed: a white outline around black bars.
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
        // The target cell is passed for both ends of the row and column range, so one cell is
        // selected.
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
        // The current lead row and column are passed along with the target cell.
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
            // Without a sorter, view and model row indexes are the same.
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
        // With no component, the default toolkit beeps.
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
        // Bounds are inclusive. The scan stops at the first read-only cell.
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
        // A range covering whole rows or whole columns of the model skips the per-cell editable
        // check. Any other range must be editable in every cell.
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
            // Models derived from AbstractDataGridModel clear the range themselves. Any other
            // model goes through ModelFactory.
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
        // An empty paste model changes nothing and yields null, with no beep.
        if (mrow <= 0 || mcol <= 0) {
            return null;
        }

        if (p2) {
            boolean error = false;
            // Paste-in-range rules: a target wider than the source must be a whole multiple of its
            // width, and a narrower target must still leave room for the full source width inside
            // the model. For example, a width of 6 with 3 source columns passes, but a width of 5
            // beeps. Rows follow the same rule below.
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
        // When a plain paste in range and the target size differ, the written range grows to the
        // larger of the two sizes, clipped to the model. For example, a 1-row target at row 4 with
        // a 3-row source in a 10-row model gives rows 4..min(9, 6) = 4..6.
        if (p2 && !p1 && ((indexes.getWidth() != mcol) || (indexes.getHeight() != mrow))) {
            int width = Math.max(indexes.getWidth(), model1.getColumnCount());
            int height = Math.max(indexes.getHeight(), model1.getRowCount());
            int lastRow = Math.min(model.getRowCount() - 1, indexes.getFirstRow() + height - 1);
            int lastColumn = Math.min(model.getColumnCount() - 1, indexes.getFirstColumn() + width - 1);
            range = new Cell(indexes.getFirstRow(), lastRow, indexes.getFirstColumn(), lastColumn);
        }
        // When any cell in the range is read-only, this beeps and still returns the range, even
        // though nothing was written.
        if (!canFillCell(model, range)) {
            beep(null);
            return range;
        }

        // AbstractDataGridModel fills its own cells. Other models are filled through ModelFactory.
        AbstractDataGridModel abstractDataGridModel = null;
        if (model instanceof AbstractDataGridModel) {
            abstractDataGridModel = (AbstractDataGridModel) model;
        }

        if (p2) {
            int rowBegin = indexes.getFirstRow();
            int rowEnd = indexes.getLastRow();
            int colBegin = indexes.getFirstColumn();
            int colEnd = indexes.getLastColumn();
            // The target is tiled with whole copies of the source, stepping by its size. When the
            // target is smaller than the source, a single tile runs past the target's last row or
            // column; the earlier checks keep that tile inside the model.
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
        // AbstractDataGridModel copies the range itself. Other models are copied through
        // ModelFactory.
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
        // The flavors are copied into an ArrayList because the list from Arrays.asList is
        // fixed-size, and retainAll would fail when it tried to remove from it.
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
        // The handler is created on first use and attached to the grid held at that moment.
        if (fillHandler == null) {
            fillHandler = new DefaultFillHandler();
            fillHandler.attachGrid(grid);
        }
        return fillHandler;
    }

    // <editor-fold desc="Helper classes">


    interface FillHandler {


        /**
         * getFillHandler calls this right after constructing a handler, before any other use.
         */
        void attachGrid(JDataGrid grid);


        void setActive(boolean active);


        /**
         * Fills range in model, using the cells of fillSource.
         */
        void fill(TableModel model, Cell fillSource, Cell range);
    }

    /**
     * Default fill handler.
     */
    static class DefaultFillHandler implements FillHandler {


        private JDataGrid grid;


        private boolean active;


        /**
         * Static, so this one instance is shared by every DefaultFillHandler.
         */
        private static Calendar calendar;

        public DefaultFillHandler() {
        }

        @Override
        public void attachGrid(JDataGrid gridToAttach) {
            grid = gridToAttach;
        }


    }

    // </editor-fold>

    private static final Logger logger = Logger.getLogger(BasicDataGridUI.class.getName());

}
