/*
 * Checks the bean's window and the actions behind its menus, tool bars, header popups and dialogs,
 * all against one shown bean built once for the class. Before each test the bean gets a fresh
 * workbook, and grid is read again from it. Most steps run inside onEdt; an action that opens a
 * modal dialog is started with invokeLater instead. waitForDialog then polls for that dialog,
 * answer types into its fields and presses a button, and cancelLicenceDialog dismisses a licence
 * dialog that may have come up meanwhile. Components are found by depth-first walks over menus and
 * containers, matching on action command, tool tip, button text or type.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.JTableHeader;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvotia.formula.CellException;
import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;

/**
 * JDataGridBean's window and the actions of its menus, tool bars and bars. The bean runs unlicensed:
 * its licence timer first asks 5 s after the bean is made, then every 30 s, in a modal dialog on
 * the event thread. The tests share one bean and run their steps with invokeAndWait, which a
 * licence dialog, once up, keeps serving; the tests that answer a dialog answer it Cancel.
 */
public class JDataGridBeanTest {

    /**
     * Shared by all tests; made and shown once in showBean and disposed in disposeBean.
     */
    private static JDataGridBean bean;
    /**
     * Snapshot of the first book, taken in showBean before any test replaces it, in the form
     * "sheet names of rows x columns, selected sheet shown".
     */
    private static String firstBook;
    /**
     * Reset in newBook, so it always points at the grid of the current book.
     */
    private JDataGrid grid;

    @BeforeClass
    public static void showBean() throws Exception {
        // Set before the bean is made, so its constructor already sees the property.
        System.setProperty("com.syvotia.swing.JDataGridBean.hideSplash", "true");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new JDataGridBean();
                // showFrame puts the bean in a window, which the isShowing checks in the tests
                // need.
                bean.showFrame();
                WorkBook book = bean.getWorkBook();
                firstBook = book.getSheet(0).getName() + " " + book.getSheet(1).getName() + " "
                        + book.getSheet(2).getName() + " of " + bean.getDataGrid().getRowCount()
                        + "x" + bean.getDataGrid().getColumnCount() + ", "
                        + book.getSelectedSheet().getName() + " shown";
            }
        });
    }

    @AfterClass
    public static void disposeBean() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Disposing the frame closes the shared bean's window after the last test.
                bean.getFrame().dispose();
            }
        });
    }

    /** A fresh book for each test. */
    @Before
    public void newBook() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // grid is read again after setWorkBook, so each test works on the grid of the new
                // book.
                bean.setWorkBook(bean.createWorkBook());
                grid = bean.getDataGrid();
            }
        });
    }

    private static void onEdt(Runnable r) throws Exception {
        // Runs r on the event thread and waits; anything r throws comes back wrapped in an
        // InvocationTargetException, which fails the test.
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks the menu item bound to the named action, as the user does. */
    private static void click(String name) {
        // Searches the main menu bar only; a missing item fails with the action's name.
        JMenuItem item = findItem(bean.getMenuBar(JDataGridBean.MAIN_MENUBAR), name);
        assertNotNull(name, item);
        // doClick fires the item's listeners on the calling thread, so callers run this on the
        // event thread.
        item.doClick();
    }

    /**
     * Walks menus, popups and items depth-first and returns the first whose action command
     * matches, or null; it also works on a JPopupMenu.
     */
    private static JMenuItem findItem(MenuElement e, String name) {
        if (e instanceof JMenuItem && name.equals(((JMenuItem) e).getActionCommand())) {
            return (JMenuItem) e;
        }
        MenuElement[] children = e.getSubElements();
        for (int i = 0; i < children.length; i++) {
            JMenuItem item = findItem(children[i], name);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void windowShowsBarsAndThreeSheets() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Frame frame = bean.getFrame();
                // A new, unsaved book gives the title "Untitled - JDataGridBean".
                assertEquals("Untitled - JDataGridBean", frame.getTitle());
                assertTrue(bean.getMenuBar(JDataGridBean.MAIN_MENUBAR).isShowing());
                String[] bars = { JDataGridBean.MAIN_TOOLBAR, JDataGridBean.STYLE_TOOLBAR,
                        JDataGridBean.FORMULA_TOOLBAR, JDataGridBean.SHAPE_TOOLBAR,
                        JDataGridBean.CHART_TOOLBAR };
                for (int i = 0; i < bars.length; i++) {
                    assertTrue(bars[i], bean.getToolBar(bars[i]).isShowing());
                }
                assertTrue(bean.getStatusBar().isShowing());
                // The snapshot of the first book: three sheets, 99 rows by 26 columns, with the
                // first sheet selected.
                assertEquals("Sheet1 Sheet2 Sheet3 of 99x26, Sheet1 shown", firstBook);
            }
        });
    }

    @Test
    public void insertAndDeleteRowsColumnsAndSheets() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // "x" sits at (1,1), and selecting that cell decides where rows and columns are
                // added.
                grid.setValueAt("x", 1, 1);
                grid.selectCell(1, 1, true);
                bean.invokeAction("insertRowBefore");
                bean.invokeAction("insertColumnBefore");
                // One row and one column were inserted before the selection: 99 + 1 = 100 rows and
                // 26 + 1 = 27 columns, and "x" moves from (1,1) to (2,2).
                assertEquals(100, grid.getRowCount());
                assertEquals(27, grid.getColumnCount());
                assertEquals("x", grid.getValueAt(2, 2));
                // Deleting row 0 and column 0 undoes the shift and brings "x" back to (1,1).
                grid.selectCell(0, 0, true);
                bean.invokeAction("deleteRow");
                bean.invokeAction("deleteColumn");
                assertEquals(99, grid.getRowCount());
                assertEquals(26, grid.getColumnCount());
                assertEquals("x", grid.getValueAt(1, 1));

                // A fresh book has three sheets, so one inserted sheet makes 4.
                bean.invokeAction("insertSheet");
                assertEquals(4, bean.getWorkBook().getSheetCount());
            }
        });
    }

    @Test
    public void mergeAndSplitCells() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Rows 1 to 2 and columns 1 to 3, a block of 2 by 3 cells.
                Cell c = new Cell(1, 2, 1, 3);
                grid.selectCell(c);
                bean.invokeAction("mergeCell");
                assertTrue(grid.getDataGridModel().isSpannedCell(c));
                bean.invokeAction("splitCell");
                assertFalse(grid.getDataGridModel().isSpannedCell(c));
            }
        });
    }

    @Test
    public void freezeAndSplitSwapTheirLabels() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The same Action objects are read after each toggle; their NAME is what menus and
                // buttons show.
                Action freeze = bean.getAction("freeze");
                Action split = bean.getAction("split");
                // With (2,2) selected, freezing puts the freeze row at 2.
                grid.selectCell(2, 2, true);
                bean.invokeAction("freeze");
                assertEquals(2, grid.getFreezeRow());
                assertEquals("Unfreeze Panes", freeze.getValue(Action.NAME));
                bean.invokeAction("freeze");
                // A second call unfreezes and sets the freeze row back to 0.
                assertEquals(0, grid.getFreezeRow());
                assertEquals("Freeze Panes", freeze.getValue(Action.NAME));

                bean.invokeAction("split");
                assertEquals("Remove Split", split.getValue(Action.NAME));
                bean.invokeAction("split");
                assertEquals("Split", split.getValue(Action.NAME));
            }
        });
    }

    @Test
    public void undoAndRedoAnEdit() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Action undo = bean.getAction("undo");
                Action redo = bean.getAction("redo");
                // Rows 0 to 1 of column 1, merged so there is an edit to undo.
                Cell c = new Cell(0, 1, 0, 1);
                grid.selectCell(c);
                bean.invokeAction("mergeCell");
                // The merge makes undo available.
                assertTrue(undo.isEnabled());
                bean.invokeAction("undo");
                assertFalse(grid.getDataGridModel().isSpannedCell(c));
                assertTrue(redo.isEnabled());
                bean.invokeAction("redo");
                assertTrue(grid.getDataGridModel().isSpannedCell(c));
            }
        });
    }

    @Test
    public void viewMenuHidesAndShowsABar() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Component statusBar = bean.getStatusBar();
                // Each click toggles the bar: the first hides it and clears the action's selected
                // state, the second shows it again.
                click("viewStatusBar");
                assertFalse(statusBar.isShowing());
                assertFalse(bean.getActionManager().isSelected("viewStatusBar"));
                click("viewStatusBar");
                assertTrue(statusBar.isShowing());

                click("viewShapeBar");
                assertFalse(bean.getToolBar(JDataGridBean.SHAPE_TOOLBAR).isShowing());
                click("viewShapeBar");
                assertTrue(bean.getToolBar(JDataGridBean.SHAPE_TOOLBAR).isShowing());
            }
        });
    }

    @Test
    public void styleBarMakesTheSelectionBold() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Rows 3 to 4 in column 1.
                grid.selectCell(new Cell(3, 4, 1, 1));
                findButton(bean.getToolBar(JDataGridBean.STYLE_TOOLBAR), "Bold").doClick();
                assertTrue(StyleConstants.isBold(grid.getCellAttributes(3, 1)));
                assertTrue(StyleConstants.isBold(grid.getCellAttributes(4, 1)));
                // Row 5, just past the selection, has no attributes at all, so bold reached only
                // the selected cells.
                assertNull(grid.getCellAttributes(5, 1));
            }
        });
    }

    /** The button of the named action, or else the one with that tool tip. */
    private static AbstractButton findButton(Container c, String name) {
        // Looks at direct children only, so a button inside a nested panel is not found.
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) children[i];
                // A match on either the action command or the tool tip counts, and the first
                // matching button wins.
                if (name.equals(button.getActionCommand()) || name.equals(button.getToolTipText())) {
                    return button;
                }
            }
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail(name);
        return null;
    }

    @Test
    public void formulaBarShowsAndAppliesTheLeadCell() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JFormulaBar formulaBar = (JFormulaBar) bean.getToolBar(JDataGridBean.FORMULA_TOOLBAR);
                // The formula bar's first direct text field is its value field.
                JTextField field = findField(formulaBar);
                grid.setValueAt("abc", 0, 2);
                grid.selectCell(0, 2, true);
                // Selecting a cell copies its value into the field.
                assertEquals("abc", field.getText());

                // Editing must be under way for apply to commit the field's text.
                grid.editCellAt(0, 2);
                field.setText("=1+2");
                findButton(formulaBar, "apply").doClick();
                // Apply ends editing and stores "=1+2" as a Formula rather than as text.
                assertFalse(grid.isEditing());
                assertTrue(grid.getValueAt(0, 2) instanceof Formula);
                // Moving away and back refreshes the field from the cell, which then shows the
                // formula's source text.
                grid.selectCell(1, 2, true);
                grid.selectCell(0, 2, true);
                assertEquals("=1+2", field.getText());
            }
        });
    }

    @Test
    public void nameBoxGoesToTheCellTyped() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The formula bar's first combo box is the name box; its editor's text field takes
                // typed names.
                JComboBox box = (JComboBox) find(bean.getToolBar(JDataGridBean.FORMULA_TOOLBAR), JComboBox.class, null);
                JTextField field = (JTextField) box.getEditor().getEditorComponent();
                field.setText("Total");
                // postActionEvent fires the field's action, as pressing Enter does.
                field.postActionEvent();
                // "Total" is not a cell address, and the assertion expects the selection at A1
                // after it.
                assertEquals(new Cell(0, 0), grid.getSelectedCell());
                field.setText("D7");
                field.postActionEvent();
                // D7 is column D, index 3, and row 7, index 6.
                assertEquals(new Cell(6, 3), grid.getSelectedCell());
                field.setText("E9");
                field.postActionEvent();
                // E9 gives (8,4) the same way.
                assertEquals(new Cell(8, 4), grid.getSelectedCell());
                // a book set after the first still has the box follow the grid
                grid.selectCell(1, 1, true);
                // Selecting (1,1) in the grid writes its name, B2, back into the box.
                assertEquals("B2", field.getText());
                assertEquals(new Cell(1, 1), grid.getSelectedCell());
            }
        });
    }

    @Test
    public void sumsARangeOnAnotherSheetAndMarksACircularReference() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                WorkBook book = bean.getWorkBook();
                // Selecting sheet index 1 makes the grid show and edit that sheet.
                book.setSelectedIndex(1);
                // "42" and "84" go into A1 and A2 of the second sheet, and A3 stays empty.
                grid.setValueAt("42", 0, 0);
                grid.setValueAt("84", 1, 0);
                book.setSelectedIndex(0);
                // Back on the first sheet, A3 sums A1:A3 of the second sheet: 42 + 84 + empty =
                // 126.
                grid.setValueAt("=SUM(" + book.getSheet(1).getName() + "!A1:A3)", 2, 0);
                assertEquals(126, ((Number) ((Formula) grid.getValueAt(2, 0)).getValue()).doubleValue(), 0);
                // a reference naming the formula's own sheet is still followed
                grid.setValueAt("=C5", 3, 2);
                grid.setValueAt("=" + book.getSheet(0).getName() + "!C4", 4, 2);
                // The loop shows up as a CellException value in C4 instead of a number.
                assertTrue(((Formula) grid.getValueAt(3, 2)).getValue() instanceof CellException);
            }
        });
    }

    /**
     * Looks at direct children only and fails if none is a text field.
     */
    private static JTextField findField(Container c) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JTextField) {
                return (JTextField) children[i];
            }
        }
        fail("no value field");
        return null;
    }

    /**
     * Starts the action as its menu item does, waits for the modal dialog it shows (not the
     * licence dialog, which may come up meanwhile), types text into its fields, one tab-separated
     * part each, and presses the named button.
     */
    private static void answer(final Runnable action, final String text, final String button) throws Exception {
        // invokeLater because the action shows a modal dialog, which would hold an invokeAndWait
        // task until the dialog closed.
        SwingUtilities.invokeLater(action);
        final JDialog dialog = waitForDialog();
        onEdt(new Runnable() {
            public void run() {
                // A null text fills no field.
                String[] parts = text == null ? new String[0] : text.split("\t");
                // The search starts at the dialog itself, and each part goes into the next
                // JTextField after the previously filled one in depth-first order; "5\t3" puts 5
                // in the first field and 3 in the second.
                Component field = dialog;
                for (int i = 0; i < parts.length; i++) {
                    field = find(dialog, JTextField.class, null, field);
                    ((JTextField) field).setText(parts[i]);
                }
                ((JButton) find(dialog, JButton.class, button)).doClick();
            }
        });
        // the action ends before this runs, unless a licence dialog came up over its dialog
        cancelLicenceDialog();
        // The empty task runs only after the work the button started has finished on the event
        // thread, so the assertions after answer see its effect.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Answers Cancel to the licence dialog if it is up, as the user does. */
    private static void cancelLicenceDialog() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // The licence dialog is recognised by its title, taken from the
                    // licenseNotFoundTitle resource.
                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                            && bean.getString("licenseNotFoundTitle").equals(((JDialog) windows[i]).getTitle())) {
                        ((JButton) find((Container) windows[i], JButton.class, "Cancel")).doClick();
                    }
                }
            }
        });
    }

    /**
     * Variant that starts the action by clicking its menu item.
     */
    private static void answer(final String action, String text, String button) throws Exception {
        answer(new Runnable() {
            public void run() {
                click(action);
            }
        }, text, button);
    }

    private static JDialog waitForDialog() throws Exception {
        // The licence title is read once, so that dialog can be skipped while polling.
        String licence = bean.getString("licenseNotFoundTitle");
        // Up to 100 rounds of 50 ms, about 5 s, sleeping before each look.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            // Scans the window array from its end and returns the first showing dialog that is not
            // the licence dialog.
            for (int j = windows.length - 1; j >= 0; j--) {
                if (windows[j] instanceof JDialog && windows[j].isShowing()
                        && !licence.equals(((JDialog) windows[j]).getTitle())) {
                    return (JDialog) windows[j];
                }
            }
        }
        // fail throws; the null return only satisfies the compiler.
        fail("no dialog");
        return null;
    }

    /** The first c in container, or the first button with that text. */
    private static Component find(Container container, Class c, String text) {
        // The container is first in the walk, so searching after it skips the container itself.
        return find(container, c, text, container);
    }

    /** The first c in container that comes after the component after. */
    private static Component find(Container container, Class c, String text, Component after) {
        List all = new ArrayList();
        all(container, all);
        // Starts just past after's position in the walk; if after is not in it, -1 + 1 starts at
        // 0. A non-null text is compared by casting to AbstractButton, so text may only be given
        // for button types.
        for (int i = all.indexOf(after) + 1; i < all.size(); i++) {
            Component child = (Component) all.get(i);
            if (c.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
                return child;
            }
        }
        return null;
    }

    /**
     * Adds c, then the subtree of each child in order, so a parent always comes before its
     * descendants.
     */
    private static void all(Component c, List found) {
        found.add(c);
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                all(children[i], found);
            }
        }
    }

    /** Right-clicks the header at the line's middle and clicks the popup menu's item of the action. */
    private static Runnable popup(final Component header, final Rectangle line, final String name) {
        return new Runnable() {
            public void run() {
                // A right-button press at the middle of the row or column, with the popup-trigger
                // flag set, is what makes the header show its popup.
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, line.x + line.width / 2, line.y + line.height / 2, 1, true,
                        MouseEvent.BUTTON3));
                // A JTableHeader gets the column popup, and any other header component gets the
                // row popup.
                JPopupMenu menu = bean.getPopupMenu(header instanceof JTableHeader
                        ? JDataGridBean.COLUMNHEADER_POPUPMENU : JDataGridBean.ROWHEADER_POPUPMENU);
                assertTrue(menu.isShowing());
                JMenuItem item = findItem(menu, name);
                // Hides the popup before the item runs, as a real click on a menu item does.
                menu.setVisible(false);
                item.doClick();
            }
        };
    }

    @Test
    public void headerPopupsSetRowHeightColumnWidthAndName() throws Exception {
        // The row header's first child receives the mouse events, so row 3's rectangle is
        // converted from row-header coordinates into that child's coordinates.
        final Component rowList = grid.getRowHeader().getComponent(0);
        Rectangle row = SwingUtilities.convertRectangle(grid.getRowHeader(), grid.getRowHeader().getHeaderRect(3), rowList);
        // The dialog's one field takes the new height of row 3.
        answer(popup(rowList, row, "rowHeight"), "40", "OK");
        assertEquals(40, grid.getRowHeight(3));
        JTableHeader header = grid.getTableHeader();
        // Column 2 gets a width of 120 the same way.
        answer(popup(header, header.getHeaderRect(2), "columnWidth"), "120", "OK");
        assertEquals(120, grid.getColumnModel().getColumn(2).getWidth());
        // Column 2's header name becomes "Price".
        answer(popup(header, header.getHeaderRect(2), "columnName"), "Price", "OK");
        assertEquals("Price", grid.getColumnName(2));
    }

    @Test
    public void headerPopupsHideAndShowRowsAndColumns() throws Exception {
        final Component rowList = grid.getRowHeader().getComponent(0);
        Rectangle row = SwingUtilities.convertRectangle(grid.getRowHeader(), grid.getRowHeader().getHeaderRect(3), rowList);
        JTableHeader header = grid.getTableHeader();
        Rectangle column = header.getHeaderRect(2);
        // hidden, then shown again over a selection of whole rows or columns around them
        onEdt(popup(rowList, row, "hideRow"));
        onEdt(popup(header, column, "hideColumn"));
        onEdt(new Runnable() {
            public void run() {
                assertFalse(grid.isRowVisible(3));
                assertFalse(grid.isColumnVisible(2));
                // Rows 2 to 4 across every column, a whole-row selection around the hidden row 3.
                grid.selectCell(new Cell(2, 4, 0, grid.getColumnCount() - 1));
                bean.invokeAction("showRow");
                assertTrue(grid.isRowVisible(3));
                // Every row of columns 1 to 3, a whole-column selection around the hidden column
                // 2.
                grid.selectCell(new Cell(0, grid.getRowCount() - 1, 1, 3));
                bean.invokeAction("showColumn");
                assertTrue(grid.isColumnVisible(2));
            }
        });
    }

    @Test
    public void renameAndDeleteSheet() throws Exception {
        // The rename dialog's one field takes the new name.
        answer("renameSheet", "Data", "OK");
        assertEquals("Data", bean.getWorkBook().getSelectedSheet().getName());
        // The second sheet's name, which should be at index 0 once the first sheet is deleted.
        String second = bean.getWorkBook().getSheet(1).getName();
        // Deleting asks for confirmation, answered Yes with no text.
        answer("deleteSheet", null, "Yes");
        assertEquals(2, bean.getWorkBook().getSheetCount());
        assertEquals(second, bean.getWorkBook().getSheet(0).getName());
        // the grid follows to the sheet now selected
        assertSame(bean.getWorkBook().getSheet(0).getModel(), grid.getModel());
    }

    @Test
    public void goToCellClearSelectAllAndClearAll() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                grid.setValueAt("x", 4, 2);
                grid.setValueAt("y", 6, 2);
            }
        });
        // Row 5 and column 3 are one-based and select (4,2), the cell holding "x".
        answer("goCell", "5\t3", "OK");
        onEdt(new Runnable() {
            public void run() {
                assertEquals(new Cell(4, 2), grid.getSelectedCell());
                // clear empties only the selection, so "y" at (6,2) remains.
                click("clear");
                assertNull(grid.getValueAt(4, 2));
                assertEquals("y", grid.getValueAt(6, 2));
                click("selectAll");
                // selectAll spans rows 0 to 98 and columns 0 to 25 of the 99 by 26 sheet.
                assertEquals(new Cell(0, 98, 0, 25), grid.getSelectedCell());
                grid.selectCell(0, 0, true);
                // clearAll with only (0,0) selected still empties (6,2), so it acts on the whole
                // sheet.
                click("clearAll");
                assertNull(grid.getValueAt(6, 2));
            }
        });
    }

    @Test
    public void sortAscendingAndDescendingByTheLeadColumn() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                String[] names = {"x", "y", "z"};
                // Names x, y, z in column 1 are paired with keys 3, 1, 2 in column 2.
                int[] keys = {3, 1, 2};
                for (int r = 0; r < 3; r++) {
                    grid.setValueAt(names[r], r, 1);
                    grid.setValueAt(new Integer(keys[r]), r, 2);
                }
                // (0,2) is selected before the range of rows 0 to 2 and columns 1 to 2; the
                // results show the rows ordered by column 2, with each name moving with its key.
                grid.selectCell(0, 2, true);
                grid.selectCell(new Cell(0, 2, 1, 2));
                click("sortAscending");
                // Keys 1, 2, 3 in ascending order put y, z, x from top to bottom.
                assertEquals("y z x", grid.getValueAt(0, 1) + " " + grid.getValueAt(1, 1) + " " + grid.getValueAt(2, 1));
                assertEquals(new Integer(1), grid.getValueAt(0, 2));
                click("sortDescending");
                // Keys 3, 2, 1 in descending order give x, z, y.
                assertEquals("x z y", grid.getValueAt(0, 1) + " " + grid.getValueAt(1, 1) + " " + grid.getValueAt(2, 1));
                assertEquals(new Integer(3), grid.getValueAt(0, 2));
            }
        });
    }

    @Test
    public void printPreviewShowsTheSheetsPages() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // One value gives the sheet at least one page to preview.
                grid.setValueAt("x", 0, 0);
                click("printPreview");
            }
        });
        // the bean hands the pages over once the preview is up
        onEdt(new Runnable() {
            public void run() {
                JPrintPreview preview = bean.getPrintPreview();
                Window window = SwingUtilities.getWindowAncestor(preview);
                boolean shown = window.isShowing();
                // Disposed before the assertions, so a failure does not leave the preview open.
                window.dispose();
                assertTrue(shown);
                // The preview's window is owned by the bean's frame.
                assertSame(bean.getFrame(), window.getOwner());
                assertTrue(preview.getPageCount() > 0);
                assertEquals(0, preview.getPageIndex());
            }
        });
    }

    @Test
    public void viewMenuHidesAndShowsTheOtherBarsAndTheHeaders() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The action at each index toggles the component at the same index of shown, so
                // the two arrays must stay in step.
                String[] actions = {"viewToolBar", "viewStyleBar", "viewFormulaBar", "viewChartBar",
                        "viewRowHeader", "viewColumnHeader"};
                Component[] shown = {bean.getToolBar(JDataGridBean.MAIN_TOOLBAR),
                        bean.getToolBar(JDataGridBean.STYLE_TOOLBAR), bean.getToolBar(JDataGridBean.FORMULA_TOOLBAR),
                        bean.getToolBar(JDataGridBean.CHART_TOOLBAR), grid.getRowHeader(), grid.getTableHeader()};
                for (int i = 0; i < actions.length; i++) {
                    click(actions[i]);
                    assertFalse(actions[i], shown[i].isShowing());
                    click(actions[i]);
                    assertTrue(actions[i], shown[i].isShowing());
                }
            }
        });
    }

    @Test
    public void newAndNewWindowOpenAnotherBean() throws Exception {
        String[] actions = {"new", "newWindow"};
        for (int i = 0; i < actions.length; i++) {
            final String action = actions[i];
            // The frames that exist before the click; the new bean's frame must be the only one
            // added.
            final List before = Arrays.asList(Frame.getFrames());
            onEdt(new Runnable() {
                public void run() {
                    click(action);
                    List added = new ArrayList(Arrays.asList(Frame.getFrames()));
                    added.removeAll(before);
                    assertEquals(action, 1, added.size());
                    Frame frame = (Frame) added.get(0);
                    assertTrue(frame.isShowing());
                    assertEquals("Untitled - JDataGridBean", frame.getTitle());
                    // Disposed, so the next round and later tests see only the shared frame.
                    frame.dispose();
                }
            });
        }
    }

    /** Clicks the menu item of the action, as the user does, and returns the modal dialog it shows. */
    private static JDialog open(final String action) throws Exception {
        // Started with invokeLater because the item shows a modal dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                click(action);
            }
        });
        return waitForDialog();
    }

    @Test
    public void helpAndToolDialogsShowWhatTheyOffer() throws Exception {
        final JDialog about = open("about");
        onEdt(new Runnable() {
            public void run() {
                Object[] message = (Object[]) ((JOptionPane) find(about, JOptionPane.class, null)).getMessage();
                assertEquals(Arrays.asList(bean.getString("product-name"), bean.getString("copyright-note")),
                        Arrays.asList(message));
                about.dispose();
            }
        });
        final JDialog tip = open("tip");
        onEdt(new Runnable() {
            public void run() {
                // The tips come from the bundle named by the bean's resource, and the dialog opens
                // at tip01.
                ResourceBundle tips = ResourceBundle.getBundle(bean.getString("tip-bundle-name"));
                JTextArea text = (JTextArea) find(tip, JTextArea.class, null);
                assertEquals(tips.getString("tip01"), text.getText());
                ((JButton) find(tip, JButton.class, "Next Tip")).doClick();
                assertEquals(tips.getString("tip02"), text.getText());
                tip.dispose();
            }
        });
        final JDialog feedback = open("feedback");
        onEdt(new Runnable() {
            public void run() {
                JComboBox subjects = (JComboBox) find(feedback, JComboBox.class, null);
                // The combo box holds one subject per "|"-separated part of the resource, so
                // "a|b|c" would need 3 items.
                assertEquals(bean.getString("feedback-subject-param-value").split("\\|").length, subjects.getItemCount());
                feedback.dispose();
            }
        });
        // The look in use before the change, restored below.
        final LookAndFeel before = UIManager.getLookAndFeel();
        final JDialog lookAndFeel = open("lookAndFeel");
        final String[] chosen = new String[1];
        onEdt(new Runnable() {
            public void run() {
                JList list = (JList) find(lookAndFeel, JList.class, null);
                // Takes the entry after the selected one and wraps round: with 4 entries and index
                // 3 selected, other is 0.
                int other = (list.getSelectedIndex() + 1) % list.getModel().getSize();
                list.setSelectedIndex(other);
                // The same index is used for UIManager's installed looks, so the list must show
                // them in that order.
                chosen[0] = UIManager.getInstalledLookAndFeels()[other].getClassName();
                ((JButton) find(lookAndFeel, JButton.class, "OK")).doClick();
            }
        });
        onEdt(new Runnable() {
            public void run() {
                JMenuBar menuBar = bean.getMenuBar(JDataGridBean.MAIN_MENUBAR);
                String now = UIManager.getLookAndFeel().getClass().getName();
                // The menu bar's UI class matches what UIManager would make now only if the bean
                // moved its window to the new look.
                boolean updated = UIManager.getUI(menuBar).getClass() == menuBar.getUI().getClass();
                try {
                    // The old look is put back and the frame updated before the assertions, so a
                    // failure does not leave the shared bean in another look.
                    UIManager.setLookAndFeel(before);
                } catch (UnsupportedLookAndFeelException e) {
                    throw new RuntimeException(e);
                }
                SwingUtilities.updateComponentTreeUI(bean.getFrame());
                assertEquals(chosen[0], now);
                assertTrue("the window takes the new look", updated);
            }
        });
    }

    @Test
    public void exitAsksToSaveAndCancelKeepsTheWindow() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // A changed cell makes exit ask whether to save.
                grid.setValueAt("changed", 0, 0);
            }
        });
        answer("exit", null, "Cancel");
        // Cancel leaves the shared frame up for the later tests.
        assertTrue(bean.getFrame().isShowing());
    }

    @Test
    public void clickOnALinkIntoTheBookSelectsItsCell() throws Exception {
        // Made absolute so the file URL carries a full path.
        final File file = new File("book.xls").getAbsoluteFile();
        final String sheet = bean.getWorkBook().getSheet(1).getName();
        onEdt(new Runnable() {
            public void run() {
                // The data location is the file the link points to, so the link is treated as a
                // place in this book.
                bean.setDataLocation(file);
                try {
                    // The link has the form file URL, "#", sheet name, "!", cell; B3 is row 2,
                    // column 1.
                    grid.setValueAt(new URL(file.toURI().toURL() + "#" + sheet + "!B3"), 0, 0);
                } catch (MalformedURLException e) {
                    throw new RuntimeException(e);
                }
                Rectangle r = grid.getCellRect(0, 0, false);
                // A press with the left button down, then a release and a click, all 5 px inside
                // A1.
                int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED};
                for (int i = 0; i < ids.length; i++) {
                    grid.dispatchEvent(new MouseEvent(grid, ids[i], System.currentTimeMillis(),
                            i == 0 ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
                }
            }
        });
        onEdt(new Runnable() {
            public void run() {
                // Cleared before asserting, so later tests do not inherit it; the jump the link
                // caused has already happened.
                bean.setDataLocation(null);
                assertEquals(sheet, bean.getWorkBook().getSelectedSheet().getName());
                // B3 in zero-based terms is (2,1).
                assertEquals(new Cell(2, 1), grid.getSelectedCell());
            }
        });
    }

    @Test
    public void styleBarSetsSizeAlignmentAndFillColour() throws Exception {
        final Container styleBar = bean.getToolBar(JDataGridBean.STYLE_TOOLBAR);
        onEdt(new Runnable() {
            public void run() {
                // Rows 2 to 2 and columns 3 to 3 select only (2,3), which is read at the end; the
                // second combo box, found after the first, takes the size 20.
                grid.selectCell(new Cell(2, 2, 3, 3));
                ((JComboBox) find(styleBar, JComboBox.class, null, find(styleBar, JComboBox.class, null)))
                        .setSelectedItem("20");
                findButton(styleBar, "Center").doClick();
            }
        });
        // Fill Color opens a modal colour dialog, so it is started with invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                findButton(styleBar, "Fill Color").doClick();
            }
        });
        // waitForDialog skips the licence dialog and returns the colour dialog.
        final JDialog dialog = waitForDialog();
        onEdt(new Runnable() {
            public void run() {
                ((JColorChooser) find(dialog, JColorChooser.class, null)).setColor(Color.YELLOW);
                ((JButton) find(dialog, JButton.class, "OK")).doClick();
            }
        });
        // the fill ends before this runs, unless a licence dialog came up over the colour dialog
        cancelLicenceDialog();
        onEdt(new Runnable() {
            public void run() {
                AttributeSet a = grid.getCellAttributes(2, 3);
                // Size, alignment and fill all reached the one selected cell.
                assertEquals(20, StyleConstants.getFontSize(a));
                assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(a));
                assertEquals(Color.YELLOW, StyleConstants.getBackground(a));
            }
        });
    }
}
