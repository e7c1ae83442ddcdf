package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;

/**
 * JDataGridBean's window and the actions of its menus, tool bars and bars. The bean runs unlicensed:
 * its licence timer first asks 5 s after the bean is made, then every 30 s, in a modal dialog on
 * the event thread. The tests share one bean, end well before that, and run their steps with
 * invokeAndWait, which a licence dialog, once up, would keep serving.
 */
public class JDataGridBeanTest {

    private static JDataGridBean bean;
    private static String firstBook;
    private JDataGrid grid;

    @BeforeClass
    public static void showBean() throws Exception {
        System.setProperty("com.syvotia.swing.JDataGridBean.hideSplash", "true");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new JDataGridBean();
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
                bean.getFrame().dispose();
            }
        });
    }

    /** A fresh book for each test. */
    @Before
    public void newBook() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                bean.setWorkBook(bean.createWorkBook());
                grid = bean.getDataGrid();
            }
        });
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks the menu item bound to the named action, as the user does. */
    private static void click(String name) {
        JMenuItem item = findItem(bean.getMenuBar(JDataGridBean.MAIN_MENUBAR), name);
        assertNotNull(name, item);
        item.doClick();
    }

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
                assertEquals("Untitled - JDataGridBean", frame.getTitle());
                assertTrue(bean.getMenuBar(JDataGridBean.MAIN_MENUBAR).isShowing());
                String[] bars = { JDataGridBean.MAIN_TOOLBAR, JDataGridBean.STYLE_TOOLBAR,
                        JDataGridBean.FORMULA_TOOLBAR, JDataGridBean.SHAPE_TOOLBAR,
                        JDataGridBean.CHART_TOOLBAR };
                for (int i = 0; i < bars.length; i++) {
                    assertTrue(bars[i], bean.getToolBar(bars[i]).isShowing());
                }
                assertTrue(bean.getStatusBar().isShowing());
                assertEquals("Sheet1 Sheet2 Sheet3 of 99x26, Sheet1 shown", firstBook);
            }
        });
    }

    @Test
    public void insertAndDeleteRowsColumnsAndSheets() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                grid.setValueAt("x", 1, 1);
                grid.selectCell(1, 1, true);
                bean.invokeAction("insertRowBefore");
                bean.invokeAction("insertColumnBefore");
                assertEquals(100, grid.getRowCount());
                assertEquals(27, grid.getColumnCount());
                assertEquals("x", grid.getValueAt(2, 2));
                grid.selectCell(0, 0, true);
                bean.invokeAction("deleteRow");
                bean.invokeAction("deleteColumn");
                assertEquals(99, grid.getRowCount());
                assertEquals(26, grid.getColumnCount());
                assertEquals("x", grid.getValueAt(1, 1));

                bean.invokeAction("insertSheet");
                assertEquals(4, bean.getWorkBook().getSheetCount());
            }
        });
    }

    @Test
    public void mergeAndSplitCells() throws Exception {
        onEdt(new Runnable() {
            public void run() {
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
                Action freeze = bean.getAction("freeze");
                Action split = bean.getAction("split");
                grid.selectCell(2, 2, true);
                bean.invokeAction("freeze");
                assertEquals(2, grid.getFreezeRow());
                assertEquals("Unfreeze Panes", freeze.getValue(Action.NAME));
                bean.invokeAction("freeze");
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
                Cell c = new Cell(0, 1, 0, 1);
                grid.selectCell(c);
                bean.invokeAction("mergeCell");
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
                grid.selectCell(new Cell(3, 4, 1, 1));
                findButton(bean.getToolBar(JDataGridBean.STYLE_TOOLBAR), "Bold").doClick();
                assertTrue(StyleConstants.isBold(grid.getCellAttributes(3, 1)));
                assertTrue(StyleConstants.isBold(grid.getCellAttributes(4, 1)));
                assertNull(grid.getCellAttributes(5, 1));
            }
        });
    }

    /** The button of the named action, or else the one with that tool tip. */
    private static AbstractButton findButton(Container c, String name) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) children[i];
                if (name.equals(button.getActionCommand()) || name.equals(button.getToolTipText())) {
                    return button;
                }
            }
        }
        fail(name);
        return null;
    }

    @Test
    public void formulaBarShowsAndAppliesTheLeadCell() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JFormulaBar formulaBar = (JFormulaBar) bean.getToolBar(JDataGridBean.FORMULA_TOOLBAR);
                JTextField field = findField(formulaBar);
                grid.setValueAt("abc", 0, 2);
                grid.selectCell(0, 2, true);
                assertEquals("abc", field.getText());

                grid.editCellAt(0, 2);
                field.setText("=1+2");
                findButton(formulaBar, "apply").doClick();
                assertFalse(grid.isEditing());
                assertTrue(grid.getValueAt(0, 2) instanceof Formula);
                grid.selectCell(1, 2, true);
                grid.selectCell(0, 2, true);
                assertEquals("=1+2", field.getText());
            }
        });
    }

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
}
