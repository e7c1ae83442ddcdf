package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;

/** The dialogs of JDataGridBean's Format, Data and File menus, opened as the menus open them. */
public class JDataGridBeanDialogsTest {

    private JDataGridBean bean;
    private JDataGrid grid;

    @Before
    public void fillSheet() throws Exception {
        System.setProperty("com.syvotia.swing.JDataGridBean.hideSplash", "true");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new JDataGridBean();
                grid = bean.getDataGrid();
                String[] a = {"b", "a", "c", "a"};
                for (int r = 0; r < a.length; r++) {
                    grid.setValueAt(a[r], r, 0);
                    grid.setValueAt(new Integer(r + 1), r, 1);
                }
                grid.selectCell(new Cell(0, 3, 0, 1));
            }
        });
    }

    /** Opens a modal dialog through the bean, lets fill act on it and presses its OK button. */
    private void inDialog(Runnable open, final DialogAction fill) throws Exception {
        SwingUtilities.invokeLater(open);
        JDialog found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    found = (JDialog) w;
                }
            }
        }
        assertNotNull("no dialog", found);
        final JDialog dialog = found;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fill.run(dialog);
                dialog.getRootPane().getDefaultButton().doClick();
            }
        });
    }

    interface DialogAction {
        void run(JDialog dialog);
    }

    private static List all(Container c, Class type, List found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                all((Container) child, type, found);
            }
        }
        return found;
    }

    @Test
    public void sortDialogSortsByTwoKeys() throws Exception {
        inDialog(new Runnable() {
            public void run() {
                bean.doSort();
            }
        }, new DialogAction() {
            public void run(JDialog dialog) {
                List combos = all(dialog, JComboBox.class, new ArrayList());
                ((JComboBox) combos.get(0)).setSelectedIndex(1); // column A ascending
                ((JComboBox) combos.get(1)).setSelectedIndex(2); // column B
                ((JRadioButton) all(dialog, JRadioButton.class, new ArrayList()).get(3)).setSelected(true);
            }
        });
        assertEquals("a", grid.getValueAt(0, 0));
        assertEquals(new Integer(4), grid.getValueAt(0, 1));
        assertEquals(new Integer(2), grid.getValueAt(1, 1));
        assertEquals("c", grid.getValueAt(3, 0));
    }

    @Test
    public void cellAttributesDialogAppliesTheCurrencyFormat() throws Exception {
        inDialog(new Runnable() {
            public void run() {
                bean.doCellAttributes();
            }
        }, new DialogAction() {
            public void run(JDialog dialog) {
                ((JList) all(dialog, JList.class, new ArrayList()).get(0)).setSelectedIndex(2);
            }
        });
        Object format = grid.getCellAttributes(3, 1).getAttribute(CellStyle.FORMAT);
        assertTrue(String.valueOf(format), format instanceof DecimalFormat);
        assertTrue(((DecimalFormat) format).toPattern().indexOf('\u00a4') >= 0);
    }
}
