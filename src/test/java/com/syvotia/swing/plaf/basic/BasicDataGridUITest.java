/*
 * Drives the grid UI through real Swing events on a shown window holding a 40-row, 10-column
 * sheet, which is rebuilt before each test and disposed after it. All setup, event dispatch and
 * actions go through invokeAndWait, so every assertion runs after the event thread has finished
 * the work. The tests cover drag, click and shift-click selection, header selection and resizing,
 * the fill handle and DefaultFillHandler series, hyperlink tooltips and activation, and copy and
 * paste tiling. A last test scans painted pixels to see whether the freeze line is drawn.
 */
package com.syvotia.swing.plaf.basic;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.DefaultCellSelectionModel;
import com.syvotia.swing.DefaultDataGridModel;
import com.syvotia.swing.DefaultSizeModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.WorkBook;
import com.syvotia.swing.WorkSheet;
import com.syvotia.swing.cell.Cell;

/**
 * Drives BasicDataGridUI on a JDataGrid in a window (run under Xvfb), on the model of a WorkBook
 * sheet: mouse selection, the headers, the fill handle, hyperlinks, and the rules they rest on.
 */
public class BasicDataGridUITest {

    private JFrame frame;
    private JDataGrid grid;
    private DataGridModel model;

    @Before
    public void showGridOnSheet() throws Exception {
        // Built on the event thread and waited for, so the grid, model and frame fields are set
        // before any test method reads them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                WorkSheet sheet = new WorkSheet("Sheet1", new DefaultDataGridModel(40, 10));
                sheet.setCellSelectionModel(new DefaultCellSelectionModel());
                // Ten columns 75 pixels wide and forty rows 16 pixels high; header and cell
                // rectangles later come from these sizes.
                sheet.setColumnSizeModel(new DefaultSizeModel("Column Size Model", 10, 75));
                sheet.setRowSizeModel(new DefaultSizeModel("Row Size Model", 40, 16));
                new WorkBook(new WorkSheet[] { sheet });
                grid = new JDataGrid();
                grid.setModel(sheet.getModel());
                grid.setColumnSizeModel(sheet.getColumnSizeModel());
                grid.setRowSizeModel(sheet.getRowSizeModel());
                grid.setCellSelectionModel(sheet.getCellSelectionModel());
                grid.setCellSelectionEnabled(true);
                // Taken back from the grid, so tests write to the same model the UI displays.
                model = grid.getDataGridModel();
                frame = new JFrame();
                frame.getContentPane().add(new JScrollPane(grid));
                frame.setSize(500, 400);
                // Showing the frame lays out the grid, which gives it the visible rectangle that
                // the paint helper clips to.
                frame.setVisible(true);
            }
        });
    }

    @After
    public void dispose() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Each test gets a fresh frame, so this one is disposed to stop windows from
                // piling up.
                frame.dispose();
            }
        });
    }

    /** Dispatches a left-button mouse event at x, y of comp. */
    private void mouse(final Component comp, final int id, final int modifiers, final int x, final int y, final int clicks)
            throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Modifiers are extended masks such as BUTTON1_DOWN_MASK; the event is never a
                // popup trigger.
                comp.dispatchEvent(new MouseEvent(comp, id, System.currentTimeMillis(), modifiers, x, y, clicks, false,
                        MouseEvent.BUTTON1));
            }
        });
    }

    private void mouseOnCell(int id, int modifiers, int row, int column) throws Exception {
        Rectangle r = grid.getCellRect(row, column, false);
        // Aims at the centre of the cell's rectangle with a click count of 1.
        mouse(grid, id, modifiers, r.x + r.width / 2, r.y + r.height / 2, 1);
    }

    private void run(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private void select(final Cell cell) throws Exception {
        run(new Runnable() {
            public void run() {
                grid.selectCell(cell);
            }
        });
    }

    private void action(final String name) throws Exception {
        run(new Runnable() {
            public void run() {
                grid.getActionMap().get(name).actionPerformed(new ActionEvent(grid, ActionEvent.ACTION_PERFORMED, name));
            }
        });
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the time fields, so two dates for the same day compare equal; month is
        // zero-based.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /** Fills target from source through the handler the UI creates for the fill handle. */
    private void fill(Cell source, Cell target) {
        // Uses the same handler type the UI uses for the fill handle, but calls fill directly on
        // the model without mouse events.
        BasicDataGridUI.DefaultFillHandler handler = new BasicDataGridUI.DefaultFillHandler();
        handler.attachGrid(grid);
        handler.fill(model, source, target);
    }

    @Test
    public void mouseDragSelectsRange() throws Exception {
        int down = InputEvent.BUTTON1_DOWN_MASK;
        // Press at row 2, column 2 and drag to row 4, column 3: the selection spans rows 2 to 4
        // and columns 2 to 3.
        mouseOnCell(MouseEvent.MOUSE_PRESSED, down, 2, 2);
        mouseOnCell(MouseEvent.MOUSE_DRAGGED, down, 4, 3);
        mouseOnCell(MouseEvent.MOUSE_RELEASED, 0, 4, 3);
        assertEquals(new Cell(2, 4, 2, 3), grid.getSelectedCell());

        // a plain click selects one cell, shift+click extends from it
        mouseOnCell(MouseEvent.MOUSE_PRESSED, down, 6, 1);
        mouseOnCell(MouseEvent.MOUSE_RELEASED, 0, 6, 1);
        assertEquals(new Cell(6, 1), grid.getSelectedCell());
        // Shift extends from the anchor at row 6, column 1 to row 8, column 3, giving rows 6 to 8
        // and columns 1 to 3.
        mouseOnCell(MouseEvent.MOUSE_PRESSED, down | InputEvent.SHIFT_DOWN_MASK, 8, 3);
        mouseOnCell(MouseEvent.MOUSE_RELEASED, InputEvent.SHIFT_DOWN_MASK, 8, 3);
        assertEquals(new Cell(6, 8, 1, 3), grid.getSelectedCell());
    }

    @Test
    public void columnHeaderClickSelectsColumnAndBorderDragResizes() throws Exception {
        JTableHeader header = grid.getTableHeader();
        // The grid must install its own header class for header clicks to select columns.
        assertTrue(header instanceof BasicDataGridUI.DefaultTableHeader);
        Rectangle r = header.getHeaderRect(2);
        int down = InputEvent.BUTTON1_DOWN_MASK;
        mouse(header, MouseEvent.MOUSE_PRESSED, down, r.x + r.width / 2, r.y + r.height / 2, 1);
        mouse(header, MouseEvent.MOUSE_RELEASED, 0, r.x + r.width / 2, r.y + r.height / 2, 1);
        // A header click selects the whole column, rows 0 to 39 of the 40-row model.
        assertEquals(new Cell(0, 39, 2, 2), grid.getSelectedCell());

        // One pixel inside the right border of column 2; dragging it 30 pixels right must widen
        // the column by exactly 30.
        int edge = r.x + r.width - 1;
        mouse(header, MouseEvent.MOUSE_PRESSED, down, edge, r.y + 5, 1);
        mouse(header, MouseEvent.MOUSE_DRAGGED, down, edge + 30, r.y + 5, 1);
        mouse(header, MouseEvent.MOUSE_RELEASED, 0, edge + 30, r.y + 5, 1);
        assertEquals(r.width + 30, grid.getColumnModel().getColumn(2).getWidth());
    }

    @Test
    public void fillHandleDragFillsSeries() throws Exception {
        // Rows 0 and 1 hold 1 and 2, so the series step is 1.
        model.setValueAt(new Integer(1), 0, 0);
        model.setValueAt(new Integer(2), 1, 0);
        run(new Runnable() {
            public void run() {
                grid.setFillHandlePainted(true);
                grid.selectCell(new Cell(0, 1, 0, 0));
            }
        });
        // The fill handle sits at the bottom-right corner of the selection, so the press lands on
        // the last pixel of that rectangle.
        Rectangle handle = grid.getCellRect(new Cell(0, 1, 0, 0), true);
        int down = InputEvent.BUTTON1_DOWN_MASK;
        mouse(grid, MouseEvent.MOUSE_PRESSED, down, handle.x + handle.width - 1, handle.y + handle.height - 1, 1);
        mouseOnCell(MouseEvent.MOUSE_DRAGGED, down, 5, 0);
        mouseOnCell(MouseEvent.MOUSE_RELEASED, 0, 5, 0);
        // Dragging to row 5 continues the series, so row r holds r + 1 (3, 4, 5, 6), and the
        // selection grows over the filled rows.
        for (int row = 2; row <= 5; row++) {
            assertEquals(row + 1, ((Number) model.getValueAt(row, 0)).intValue());
        }
        assertEquals(new Cell(0, 5, 0, 0), grid.getSelectedCell());
    }

    @Test
    public void hyperlinkShowsTooltipAndReactsToClick() throws Exception {
        final URL url = new URL("http://example.com/");
        model.setValueAt(url, 3, 1);
        final List events = new ArrayList();
        grid.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                events.add(e.getEventType());
            }
        });
        Rectangle r = grid.getCellRect(3, 1, false);
        // The hover event is built rather than dispatched, since getToolTipText only needs its
        // point, 3 pixels inside the cell.
        MouseEvent over = new MouseEvent(grid, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 3, r.y + 3, 0, false);
        assertEquals(url.toExternalForm(), grid.getToolTipText(over));

        int down = InputEvent.BUTTON1_DOWN_MASK;
        mouseOnCell(MouseEvent.MOUSE_PRESSED, down, 3, 1);
        mouseOnCell(MouseEvent.MOUSE_RELEASED, 0, 3, 1);
        // Activation is expected only after the full press, release and click sequence on the link
        // cell.
        mouseOnCell(MouseEvent.MOUSE_CLICKED, 0, 3, 1);
        assertTrue(events.contains(HyperlinkEvent.EventType.ACTIVATED));
    }

    @Test
    public void fillContinuesDecimalTextAndDateSeries() throws Exception {
        model.setValueAt(new Double(0.5), 0, 0);
        model.setValueAt(new Double(1.5), 0, 1);
        model.setValueAt("Q9", 1, 0);
        model.setValueAt("Q10", 1, 1);
        model.setValueAt(date(2020, Calendar.JANUARY, 5), 2, 0);
        model.setValueAt(date(2020, Calendar.FEBRUARY, 5), 2, 1);
        // Each row has two source columns filled twice more: 0.5, 1.5 step 1 gives 3.5; Q9, Q10
        // gives Q12; January 5, February 5 step one month gives April 5.
        fill(new Cell(0, 2, 0, 1), new Cell(0, 2, 0, 3));
        assertEquals(3.5, ((Number) model.getValueAt(0, 3)).doubleValue(), 0);
        assertEquals("Q12", model.getValueAt(1, 3));
        assertEquals(date(2020, Calendar.APRIL, 5), model.getValueAt(2, 3));
    }

    @Test
    public void fillRepeatsValuesWithoutAStep() throws Exception {
        model.setValueAt("a", 0, 0);
        model.setValueAt("b", 1, 0);
        model.setValueAt(new Integer(7), 0, 1);
        // Text with no numeric step repeats the source pattern, so rows 2 to 4 get a, b, a.
        fill(new Cell(0, 1, 0, 0), new Cell(0, 4, 0, 0));
        assertEquals("a", model.getValueAt(2, 0));
        assertEquals("b", model.getValueAt(3, 0));
        assertEquals("a", model.getValueAt(4, 0));
        // a single number has no step, so it is copied
        fill(new Cell(0, 0, 1, 1), new Cell(0, 2, 1, 1));
        assertEquals(7, ((Number) model.getValueAt(2, 1)).intValue());
    }

    @Test
    public void pasteTilesLargerRangeAndRejectsUnevenOne() throws Exception {
        model.setValueAt("a", 0, 0);
        model.setValueAt("b", 0, 1);
        // Copies row 0, columns 0 and 1, holding a and b.
        select(new Cell(0, 0, 0, 1));
        action("copy");
        // Four target columns hold two whole copies of the two copied ones, so columns 2 and 3
        // receive a and b again.
        select(new Cell(5, 5, 0, 3));
        action("paste");
        assertEquals("a", model.getValueAt(5, 2));
        assertEquals("b", model.getValueAt(5, 3));

        // three columns are no whole number of copies of two
        select(new Cell(7, 7, 0, 2));
        action("paste");
        // Three columns are not a whole number of copies, so nothing is pasted and the first cell
        // stays null.
        assertNull(model.getValueAt(7, 0));
    }

    @Test
    public void paintsAsOnePartWhenFreezeLiesOutsideGrid() throws Exception {
        run(new Runnable() {
            public void run() {
                grid.setFreezeLineColor(Color.RED);
                // A freeze at row 2, column 1 inside the 40 rows draws the red freeze line.
                grid.setFreezeCell(2, 1);
            }
        });
        assertTrue(paintHasColor(Color.RED));
        run(new Runnable() {
            public void run() {
                ((DefaultDataGridModel) model).setRowCount(1);
            }
        });
        // With one row, freeze row 2 lies outside the grid, so it is painted as one part and no
        // red appears.
        assertFalse(paintHasColor(Color.RED));
    }

    private boolean paintHasColor(final Color color) throws Exception {
        // The image matches the frame size, and painting is clipped to the grid's visible
        // rectangle.
        final BufferedImage image = new BufferedImage(500, 400, BufferedImage.TYPE_INT_RGB);
        run(new Runnable() {
            public void run() {
                Graphics2D g = image.createGraphics();
                g.setClip(grid.getVisibleRect());
                grid.paint(g);
                g.dispose();
            }
        });
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Any pixel with exactly the given RGB counts, so a single pixel of the colour is
                // enough.
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }
}
