package com.syvotia.swing.datagrid;

import static org.junit.Assert.*;

import org.junit.Test;

import com.syvotia.swing.DefaultDataGridModel;
import com.syvotia.swing.cell.Cell;

/** Data > Sort: the keys the sort dialog hands to the model. */
public class SortTest {

    @Test
    public void sortsBySecondKeyWithinFirstAndPutsBlanksLast() {
        DefaultDataGridModel model = new DefaultDataGridModel(5, 2);
        Object[][] rows = {{"b", 1}, {null, null}, {"a", 1}, {"b", 2}, {"a", 3}};
        for (int r = 0; r < rows.length; r++) {
            model.setValueAt(rows[r][0], r, 0);
            model.setValueAt(rows[r][1], r, 1);
        }
        // first key column A ascending, second key column B descending, as CellSortPanel.doOk
        assertTrue(model.sort(new Cell(0, 4, 0, 1), new boolean[]{true, false}, new int[]{0, 1}, false, true));
        String sorted = "";
        for (int r = 0; r < 5; r++) {
            sorted += model.getValueAt(r, 0) + "" + model.getValueAt(r, 1) + " ";
        }
        assertEquals("a3 a1 b2 b1 nullnull ", sorted);
    }
}
