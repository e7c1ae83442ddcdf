/*
 * Edits a Date cell of a grid through the calendar popup. The column is switched to the combo box
 * editor, editing starts and a day label in the popup is clicked. The cell must then hold the new
 * day with editing ended.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

import org.junit.Test;

import com.syvotia.swing.cell.CellEditorComponentType;

/** A Date value edits through the calendar popup of AComboBox. */
public class DatePickerTest {

    /** A Date cell of a column set to the AComboBox editor, as JDataTableBean sets its date column. */
    @Test
    public void aDateCellEditsThroughTheCalendar() {
        JDataGrid grid = new JDataGrid(new DefaultDataGridModel(2, 3));
        // Column 2 gets the combo box editor; the value set next is a Date at midnight on the
        // 17th.
        grid.setCellEditorComponentTypeByColumn(2, CellEditorComponentType.A_COMBO_BOX);
        grid.setValueAt(new GregorianCalendar(2026, Calendar.DECEMBER, 17).getTime(), 0, 2);
        assertTrue(grid.editCellAt(0, 2));

        AComboBox combo = (AComboBox) grid.getEditorComponent();
        JLabel day = findLabel((JCalendar) combo.getPopupComponent(), "20");
        // A single click lands at (1,1) inside the label. Afterwards the cell must hold the 20th
        // of the same month and editing must have stopped.
        day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false));

        assertFalse(grid.isEditing());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime(), grid.getValueAt(0, 2));
    }

    private static JLabel findLabel(Container c, String text) {
        // Searches depth-first and returns the first label with exactly that text, or null.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) {
                return (JLabel) child;
            }
            if (child instanceof Container) {
                JLabel label = findLabel((Container) child, text);
                if (label != null) {
                    return label;
                }
            }
        }
        return null;
    }
}
