/*
 * Tests a scrolled, focused data grid through keyboard input, row-header mouse gestures, named
 * clipboard actions, freezing, merging, zoom, tooltips and formula entry. Before each test,
 * showGridOnSheet builds on the event thread a 60 by 30 sheet whose rows start at the height 16
 * that the resize tests expect. Each event helper wraps its work in invokeAndWait, so the grid has
 * handled the input before the test thread's asserts read the model or selection. The painting
 * checks render into a BufferedImage, convert cell or header rectangles into image coordinates,
 * and look there for an exact colour or for dark text pixels.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;

/**
 * Drives a JDataGrid with its BasicDataGridUI in a window (run under Xvfb), on the model of a
 * WorkBook sheet set up as JDataGridBean does.
 */
public class JDataGridTest {

    private JFrame frame;
    private JDataGrid grid;
    private DataGridModel model;

    @Before
    public void showGridOnSheet() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                WorkSheet sheet = new WorkSheet("Sheet1", new DefaultDataGridModel(60, 30));
                sheet.setCellSelectionModel(new DefaultCellSelectionModel());
                sheet.setColumnSizeModel(new DefaultSizeModel("Column Size Model", 30, 75));
                sheet.setRowSizeModel(new DefaultSizeModel("Row Size Model", 60, 16));
                new WorkBook(new WorkSheet[] { sheet });
                grid = new JDataGrid();
                grid.setCellSelectionEnabled(true);
                // With auto resize off, columns keep the widths from the size model instead of
                // being squeezed into the viewport, so the grid is wider than the window and can
                // be scrolled sideways.
                grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                grid.setModel(sheet.getModel());
                grid.setColumnSizeModel(sheet.getColumnSizeModel());
                grid.setRowSizeModel(sheet.getRowSizeModel());
                grid.setCellSelectionModel(sheet.getCellSelectionModel());
                model = grid.getDataGridModel();
                frame = new JFrame();
                // The scroll pane makes a JViewport the grid's parent, which
                // frozenCellsStayWhileScrolling casts to and which bounds getVisibleRect.
                frame.getContentPane().add(new JScrollPane(grid));
                frame.setSize(400, 300);
                frame.setVisible(true);
                grid.requestFocusInWindow();
            }
        });
        // Focus is transferred asynchronously, so this polls for up to 100 times 20 ms, two
        // seconds in all, and stops early once the grid owns focus; if focus never arrives the
        // tests still run, and the keyboard tests then fail.
        for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != grid; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void dispose() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.dispose();
            }
        });
    }

    private void key(final int id, final int modifiers, final int code, final char ch) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                grid.dispatchEvent(new KeyEvent(grid, id, System.currentTimeMillis(), modifiers, code, ch));
            }
        });
    }

    /**
     * Non-character keys such as arrows, Enter and Delete are sent as a press and release with
     * CHAR_UNDEFINED and no KEY_TYPED event.
     */
    private void press(int modifiers, int code) throws Exception {
        key(KeyEvent.KEY_PRESSED, modifiers, code, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.KEY_RELEASED, modifiers, code, KeyEvent.CHAR_UNDEFINED);
    }

    private void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The extended key code maps a character to its key, for example '4' to VK_4; the
            // KEY_TYPED event in between carries VK_UNDEFINED and the character, as AWT requires
            // of typed events.
            int code = KeyEvent.getExtendedKeyCodeForChar(c);
            key(KeyEvent.KEY_PRESSED, 0, code, c);
            key(KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
            key(KeyEvent.KEY_RELEASED, 0, code, c);
        }
    }

    private void action(final String name) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Calls the named action straight from the action map, bypassing key bindings; an
                // unknown name yields a null action and the failure comes back out of
                // invokeAndWait.
                grid.getActionMap().get(name).actionPerformed(new ActionEvent(grid, ActionEvent.ACTION_PERFORMED, name));
            }
        });
    }

    private void select(final Cell cell) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                grid.selectCell(cell);
            }
        });
    }

    /** Paints the part of the grid that is on screen, as the viewport shows it. */
    private BufferedImage paintVisible() throws Exception {
        // Sized like the frame, so it is at least as large as the visible part of the grid.
        final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle r = grid.getVisibleRect();
                Graphics2D g = image.createGraphics();
                // The translate puts the visible rectangle's top left at image (0, 0); after
                // scrolling to (800, 400), grid pixel (800, 400) lands at image pixel (0, 0), and
                // the clip stops painting outside that rectangle.
                g.translate(-r.x, -r.y);
                g.setClip(r);
                grid.paint(g);
                g.dispose();
            }
        });
        return image;
    }

    private static boolean hasColor(BufferedImage image, Rectangle area, Color color) {
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                // TYPE_INT_RGB pixels read back with full alpha, as Color.getRGB of an opaque
                // colour does, so an exact match is possible; an empty area finds nothing and
                // returns false.
                if (image.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True if the area holds a near-black pixel, as drawn text has. */
    private static boolean hasText(BufferedImage image, Rectangle area) {
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel counts as text only when all three channels are below 64.
                if (c.getRed() < 64 && c.getGreen() < 64 && c.getBlue() < 64) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void paintsCellsAndHeaders() throws Exception {
        model.setValueAt("Hello", 2, 2);
        SimpleAttributeSet red = new SimpleAttributeSet();
        StyleConstants.setBackground(red, Color.RED);
        model.setCellAttributes(red, 1, 1);
        final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Graphics2D g = image.createGraphics();
                // Painting the whole content pane includes the row and column headers, so every
                // rectangle below is converted from its component into pane coordinates.
                frame.getContentPane().paint(g);
                g.dispose();
            }
        });
        Container pane = frame.getContentPane();
        assertTrue(hasColor(image, SwingUtilities.convertRectangle(grid, grid.getCellRect(1, 1, false), pane), Color.RED));
        assertTrue(hasText(image, SwingUtilities.convertRectangle(grid, grid.getCellRect(2, 2, false), pane)));
        // Cell (2, 3) sits right of "Hello" and holds nothing, so this proves the text does not
        // spill into the next column.
        assertFalse(hasText(image, SwingUtilities.convertRectangle(grid, grid.getCellRect(2, 3, false), pane)));
        JLineBar rowHeader = grid.getRowHeader();
        assertTrue(hasText(image, SwingUtilities.convertRectangle(rowHeader, rowHeader.getHeaderRect(0), pane)));
        JTableHeader columnHeader = grid.getTableHeader();
        assertTrue(hasText(image, SwingUtilities.convertRectangle(columnHeader, columnHeader.getHeaderRect(0), pane)));
    }

    @Test
    public void rowHeaderClickSelectsRow() throws Exception {
        final JLineBar rowHeader = grid.getRowHeader();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The header's first child receives mouse events, so header rectangles are
                // converted into that child's coordinates.
                Component list = rowHeader.getComponent(0);
                Rectangle r = SwingUtilities.convertRectangle(rowHeader, rowHeader.getHeaderRect(3), list);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        // Cell takes first row, last row, first column, last column, so a click on row 3's header
        // selects row 3 across every column.
        assertEquals(new Cell(3, 3, 0, grid.getColumnCount() - 1), grid.getSelectedCell());
    }

    @Test
    public void rowHeaderBorderDragResizesRow() throws Exception {
        final JLineBar rowHeader = grid.getRowHeader();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component list = rowHeader.getComponent(0);
                Rectangle r = SwingUtilities.convertRectangle(rowHeader, rowHeader.getHeaderRect(2), list);
                // The last pixel of row 2's header, which is its lower border.
                int y = r.y + r.height - 1;
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON1));
                // Dragging the border 14 pixels down grows row 2 from 16 to 30, which the asserts
                // below expect, while row 3 keeps 16.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, 5, y + 14, 0, false, MouseEvent.NOBUTTON));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                        0, 5, y + 14, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(30, grid.getRowHeight(2));
        assertEquals(16, grid.getRowHeight(3));
    }

    @Test
    public void typingAndEnterEditsCell() throws Exception {
        select(new Cell(2, 1));
        type("42");
        // Typing a character into a selected cell must start an editor without any double click.
        assertTrue(grid.isEditing());
        press(0, KeyEvent.VK_ENTER);
        assertFalse(grid.isEditing());
        assertEquals("42", model.getValueAt(2, 1));
        // Enter commits "42" as a String and moves the selection one row down, from (2, 1) to (3,
        // 1).
        assertEquals(new Cell(3, 1), grid.getSelectedCell());
    }

    @Test
    public void shiftArrowsExtendSelection() throws Exception {
        select(new Cell(1, 1));
        press(InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT);
        press(InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN);
        press(InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_DOWN);
        // Starting at (1, 1), one Shift+Right and two Shift+Down give rows 1 to 3 and columns 1 to
        // 2.
        assertEquals(new Cell(1, 3, 1, 2), grid.getSelectedCell());
    }

    @Test
    public void copyPasteCutAndDelete() throws Exception {
        model.setValueAt("a", 0, 0);
        model.setValueAt("b", 0, 1);
        model.setValueAt("c", 1, 0);
        model.setValueAt("d", 1, 1);
        select(new Cell(0, 1, 0, 1));
        action("copy");
        select(new Cell(5, 3));
        // Pasting the copied 2 by 2 block at (5, 3) fills (5, 3) through (6, 4), "a" top left and
        // "d" bottom right, and selects the pasted block.
        action("paste");
        assertEquals("a", model.getValueAt(5, 3));
        assertEquals("d", model.getValueAt(6, 4));
        assertEquals(new Cell(5, 6, 3, 4), grid.getSelectedCell());

        select(new Cell(0, 0, 0, 1));
        // Cutting row 0, columns 0 to 1, clears "a" and "b"; pasting at (10, 0) then puts "b" at
        // (10, 1).
        action("cut");
        assertNull(model.getValueAt(0, 0));
        assertNull(model.getValueAt(0, 1));
        select(new Cell(10, 0));
        action("paste");
        assertEquals("b", model.getValueAt(10, 1));

        // The Delete key reaches the grid's bindings only if it still has focus after the actions.
        assertTrue(grid.hasFocus());
        select(new Cell(5, 6, 3, 4));
        press(0, KeyEvent.VK_DELETE);
        assertNull(model.getValueAt(5, 3));
        assertNull(model.getValueAt(6, 4));
        // Deletion is limited to the selection: "c" at (1, 0) lies outside it and stays.
        assertEquals("c", model.getValueAt(1, 0));
    }

    @Test
    public void frozenCellsStayWhileScrolling() throws Exception {
        SimpleAttributeSet red = new SimpleAttributeSet();
        StyleConstants.setBackground(red, Color.RED);
        model.setCellAttributes(red, 0, 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                grid.setFreezeCell(2, 1);
                ((JViewport) grid.getParent()).setViewPosition(new Point(800, 400));
            }
        });
        final Rectangle visible = grid.getVisibleRect();
        // Confirms the view really scrolled, so finding red at the image's top left proves the
        // frozen corner and not plain cell (0, 0).
        assertTrue(visible.x > 0 && visible.y > 0);
        // the frozen corner is painted at the top left of the scrolled view
        assertTrue(hasColor(paintVisible(), new Rectangle(2, 2, 10, 10), Color.RED));
        // and a click there reaches the frozen cell
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Five pixels into the visible area is near grid point (805, 405), far from where
                // cell (0, 0) lies unscrolled, so selecting (0, 0) shows the press was mapped
                // through the frozen region.
                Point p = new Point(visible.x + 5, visible.y + 5);
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                        0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
            }
        });
        assertEquals(new Cell(0, 0), grid.getSelectedCell());
    }

    @Test
    public void tooltipShowsTextThatDoesNotFit() throws Exception {
        model.setValueAt("a text far too long for one cell of this grid", 1, 1);
        model.setValueAt("short", 1, 2);
        final String[] tips = new String[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < 2; i++) {
                    // Each probe sits 3 pixels inside the cell, at (1, 1) for the long text and
                    // (1, 2) for the short one; text that fits yields no tooltip.
                    Rectangle r = grid.getCellRect(1, 1 + i, false);
                    tips[i] = grid.getToolTipText(new MouseEvent(grid, MouseEvent.MOUSE_MOVED, 0, 0,
                            r.x + 3, r.y + 3, 0, false));
                }
            }
        });
        assertEquals("a text far too long for one cell of this grid", tips[0]);
        assertNull(tips[1]);
    }

    @Test
    public void paintsMergedCellGridLinesAndWatermark() throws Exception {
        model.setValueAt("Wide", 1, 1);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Moves the selection to (5, 0), away from the merged cells and the rows the line
                // checks sample.
                grid.selectCell(new Cell(5, 0));
                // Merges row 1, columns 1 to 2, into one cell.
                grid.getDataGridModel().merge(new Cell(1, 1, 1, 2));
            }
        });
        BufferedImage image = paintVisible();
        // The pixel just left of column 2 is where the vertical grid line between columns 1 and 2
        // falls.
        int border = grid.getCellRect(1, 2, false).x - 1;
        int mergedY = grid.getCellRect(1, 1, false).y + 3;
        int plainY = grid.getCellRect(3, 1, false).y + 3;
        Color line = grid.getGridColor();
        assertTrue(hasColor(image, new Rectangle(border - 1, plainY, 3, 1), line));
        // A 3-pixel band around that line finds the grid colour in plain row 3 but not inside
        // merged row 1, so merging removes the inner line.
        assertFalse(hasColor(image, new Rectangle(border - 1, mergedY, 3, 1), line));
        // unlicensed, the notice is drawn at 30% black over white: grey 178 or 179
        Rectangle r = grid.getVisibleRect();
        Rectangle notice = new Rectangle((int) (r.width / 1.68), (int) (r.height / 1.68) - 12, 100, 14);
        assertTrue(hasColor(image, notice, new Color(178, 178, 178)) || hasColor(image, notice, new Color(179, 179, 179)));
    }

    @Test
    public void typedFormulaShowsItsValue() throws Exception {
        // as JDataGridBean sets its grid
        grid.putClientProperty("JDataGrid.autoSetsCellClass", Boolean.TRUE);
        grid.putClientProperty("JDataGrid.autoSetsCellValue", Boolean.TRUE);
        select(new Cell(0, 0));
        type("=1+2");
        press(0, KeyEvent.VK_ENTER);
        // The failure message shows the stored value when it is not a Formula.
        assertTrue(String.valueOf(model.getValueAt(0, 0)), model.getValueAt(0, 0) instanceof Formula);
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The renderer prepared for (0, 0) must show the computed value "3", not the typed
                // text "=1+2".
                text[0] = ((JLabel) grid.prepareRenderer(grid.getCellRenderer(0, 0), 0, 0)).getText();
            }
        });
        assertEquals("3", text[0]);
    }

    @Test
    public void zoomScalesThePaintedCells() throws Exception {
        SimpleAttributeSet red = new SimpleAttributeSet();
        StyleConstants.setBackground(red, Color.RED);
        model.setCellAttributes(red, 1, 1);
        // The cell rectangle and the preferred width are taken at zoom 1, before zooming.
        final Rectangle cell = grid.getCellRect(2, 2, false);
        final int width = grid.getPreferredSize().width;
        // At zoom 1 the red cell (1, 1) does not reach into cell (2, 2).
        assertFalse(hasColor(paintVisible(), new Rectangle(cell.x + 5, cell.y + 5, 5, 5), Color.RED));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                grid.setZoomFactor(2);
            }
        });
        // cell (1, 1) now covers the place of cell (2, 2)
        assertTrue(hasColor(paintVisible(), new Rectangle(cell.x + 5, cell.y + 5, 5, 5), Color.RED));
        // A zoom factor of 2 doubles the grid's preferred width.
        assertEquals(2 * width, grid.getPreferredSize().width);
    }

    /** The header paints the frozen columns apart, so it must be painted again when they change. */
    @Test
    public void unfreezingRepaintsTheColumnHeader() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTableHeader header = grid.getTableHeader();
                RepaintManager manager = RepaintManager.currentManager(header);
                grid.setFreezeCell(2, 1);
                // Flushing the pending repaints first makes the header start with an empty dirty
                // region, so the next assert sees only what unfreezing queued; all of it runs in
                // one event-thread task, so nothing is painted between the steps.
                manager.paintDirtyRegions();
                assertTrue(manager.getDirtyRegion(header).isEmpty());
                grid.setFreezeCell(0, 0);
                assertFalse(manager.getDirtyRegion(header).isEmpty());
            }
        });
    }

    @Test
    public void firstRowHeaderDragSelectsRowsAndResizesNone() throws Exception {
        final JLineBar rowHeader = grid.getRowHeader();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Component list = rowHeader.getComponent(0);
                Rectangle r3 = SwingUtilities.convertRectangle(rowHeader, rowHeader.getHeaderRect(3), list);
                Rectangle r5 = SwingUtilities.convertRectangle(rowHeader, rowHeader.getHeaderRect(5), list);
                // Press at the middle of row 3's header and drag to the middle of row 5's, both
                // away from any border, so the drag selects rows and resizes none.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, 5, r3.y + r3.height / 2, 1, false, MouseEvent.BUTTON1));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(),
                        InputEvent.BUTTON1_DOWN_MASK, 5, r5.y + r5.height / 2, 0, false, MouseEvent.NOBUTTON));
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                        0, 5, r5.y + r5.height / 2, 1, false, MouseEvent.BUTTON1));
            }
        });
        // Row 0 keeps height 16, and rows 3 to 5 are selected across every column.
        assertEquals(16, grid.getRowHeight(0));
        assertEquals(new Cell(3, 5, 0, grid.getColumnCount() - 1), grid.getSelectedCell());
    }
}
