/*
 * Tests DefaultDataGridModel the way the grid drives it, by typing text into cells and reading
 * back the converted values, cell classes, spans and formulas. Each test builds three 99-by-26
 * models that set the cell class and value themselves, wraps them in sheets and joins them in one
 * workbook, so a formula on one sheet can read another. Most checks run on the first sheet's
 * model, held in m. Structural edits (row and column inserts and deletes, merge, sort, fill,
 * clear) are checked for how they move values and spans and rewrite formula references, and the
 * last test replays each kind of edit through an UndoManager.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.junit.Before;
import org.junit.Test;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellEditTracking;

public class GridModelTest {

    /**
     * All three sheets' models are kept because the typing test writes to Sheet2's model,
     * models[1], which a Sheet1 formula then reads.
     */
    private DefaultDataGridModel[] models = new DefaultDataGridModel[3];

    private DefaultDataGridModel m;

    @Before
    public void setUp() {
        // A workbook of three sheets, typing as the grid types: JDataGridBean turns on the
        // automatic cell class and value, and JDataGrid hands them to the model.
        WorkSheet[] sheets = new WorkSheet[3];
        for (int i = 0; i < 3; i++) {
            // 99 rows give row indices 0 to 98, and the row-deletion test puts a formula in row
            // 98, the last one.
            models[i] = new DefaultDataGridModel(99, 26);
            models[i].setAutoSetsCellClass(true);
            models[i].setAutoSetsCellValue(true);
            sheets[i] = new WorkSheet("Sheet" + (i + 1), models[i]);
        }
        // The workbook reference is not kept; building it is enough to link the sheets, and
        // cross-sheet formulas typed later depend on that.
        new WorkBook(sheets);
        m = models[0];
    }

    /**
     * Reads a formula cell's computed result as a double; a cell that holds no Formula fails the
     * test with a ClassCastException.
     */
    private double number(int row, int column) {
        return ((Number) ((Formula) m.getValueAt(row, column)).getValue()).doubleValue();
    }

    /**
     * Builds one row of values in the List form that fillValue takes, one list per row.
     */
    private static List row(Object a, Object b) {
        return Arrays.asList(new Object[] {a, b});
    }

    @Test
    public void typedTextBecomesTheRightCellClass() {
        // Sheet2's A1 becomes 7, so "=Sheet2!A1+1" in row 7 evaluates to 8.
        models[1].setValueAt("7", 0, 0);
        String[] typed = {"12", "4.5", "TRUE", "2024-01-15", "hello", "'123", "=A1*2", "=Sheet2!A1+1"};
        for (int i = 0; i < typed.length; i++) {
            // Each string goes into column 0 of its own row, so row i of the asserts matches
            // typed[i].
            m.setValueAt(typed[i], i, 0);
        }
        assertEquals(12, m.getValueAt(0, 0));
        assertEquals(Integer.class, m.getCellClass(0, 0));
        assertEquals(4.5, m.getValueAt(1, 0));
        assertEquals(Boolean.TRUE, m.getValueAt(2, 0));
        assertEquals(Boolean.class, m.getCellClass(2, 0));
        assertTrue(m.getValueAt(3, 0) instanceof Date);
        assertEquals(Date.class, m.getCellClass(3, 0));
        assertEquals("hello", m.getValueAt(4, 0));
        // Plain text keeps no cell class, while the quoted text in the next row is marked String.
        assertNull(m.getCellClass(4, 0));
        // The escaped text keeps its quote and is only marked as text.
        assertEquals("'123", m.getValueAt(5, 0));
        assertEquals(String.class, m.getCellClass(5, 0));
        assertEquals(Formula.class, m.getCellClass(6, 0));
        // A1 is row 0, column 0, which holds 12, so the formula gives 12 * 2 = 24.
        assertEquals(24, number(6, 0), 0);
        // The sheet reaches its neighbours through the book it joined.
        assertEquals(8, number(7, 0), 0);
    }

    @Test
    public void insertingAndDeletingMovesValuesSpansAndFormulas() {
        m.setValueAt("5", 0, 0);
        m.setValueAt("=A1*2", 1, 0);
        // The span covers rows 1 and 2 and columns 1 and 2.
        assertTrue(m.merge(new Cell(1, 2, 1, 2)));

        // Inserting at row 0 pushes everything down one: 5 goes to row 1, the span to rows 2 to 3,
        // and the formula to row 2, where its reference is rewritten from A1 to A2.
        m.addRow(0, null);
        assertEquals(5, m.getValueAt(1, 0));
        assertEquals(new Cell(2, 3, 1, 2), m.getCellSpans(2, 2));
        assertEquals("A2*2", ((Formula) m.getValueAt(2, 0)).toString(m.getFormulaContext(2, 0)));
        // 7 * 2 = 14 shows the rewritten reference is evaluated, not just displayed.
        m.setValueAt("7", 1, 0);
        assertEquals(14, number(2, 0), 0);

        // The column insert shifts the span to columns 2 to 3 and the formula to column 1, so
        // writing 8 into the moved source cell gives 16.
        m.addColumn(0, null);
        assertEquals(new Cell(2, 3, 2, 3), m.getCellSpans(2, 2));
        m.setValueAt("8", 1, 1);
        assertEquals(16, number(2, 1), 0);

        // Removing the inserted row and column puts everything back: the span returns to rows and
        // columns 1 to 2, and the formula at (1,0) reads (0,0), so 3 gives 6.
        m.removeRow(0);
        m.removeColumn(0);
        assertEquals(new Cell(1, 2, 1, 2), m.getCellSpans(1, 1));
        m.setValueAt("3", 0, 0);
        assertEquals(6, number(1, 0), 0);
        // Only one formula cell is listed, at its restored position.
        assertEquals(Arrays.asList(new Cell[] {new Cell(1, 0)}), Arrays.asList(m.getFormulaCells()));
    }

    @Test
    public void deletingRowsDropsTheirFormulasAndKeepsTheOthersEvaluating() {
        m.setValueAt("=1+1", 0, 0);
        // A98 is row index 97, so this formula sits in the last row and reads the row above it.
        m.setValueAt("=A98+1", 98, 0);
        // Two rows go, 0 and 1, as the later checks show: the formula in row 0 is dropped, the
        // other moves from row 98 to 96, and its reference moves from row 97 to 95.
        m.removeRow(0, 1);
        assertEquals(1, m.getFormulaCells().length);
        m.setValueAt("4", 95, 0);
        assertEquals(5, number(96, 0), 0);
    }

    @Test
    public void mergeRefusesSingleCellsAndOverlapsAndSplitOnlyWholeSpans() {
        assertTrue(m.merge(new Cell(0, 1, 0, 1)));
        // The new span would overlap the 2-by-2 span at the top left through cell (1,1), so it is
        // refused.
        assertFalse(m.merge(new Cell(1, 2, 1, 2)));
        // A one-cell range cannot be merged.
        assertFalse(m.merge(new Cell(3, 3)));
        // A range covering only row 0 of the span is not the whole span, so nothing is split; the
        // exact span then splits.
        assertFalse(m.split(new Cell(0, 0, 0, 1)));
        assertTrue(m.split(new Cell(0, 1, 0, 1)));
        assertEquals(0, m.getSpannedCells().length);
    }

    @Test
    public void sortsARangeAscendingAndDescending() {
        int[] a = {3, 1, 4, 2};
        for (int i = 0; i < a.length; i++) {
            // Numbers are written as Integer objects rather than text, and each row's label in
            // column 1 names its number, so the labels show whether whole rows moved.
            m.setValueAt(a[i], i, 0);
            m.setValueAt("r" + a[i], i, 1);
        }
        Cell range = new Cell(0, 3, 0, 1);
        // Sorted on column 0 of the range; the first boolean picks ascending here and descending
        // below, as the asserts show.
        assertTrue(m.sort(range, true, 0, false, true));
        assertEquals(Arrays.asList(new Object[] {1, 2, 3, 4}), column(0, 4));
        // The label that began beside 1 in row 1 is now in row 0, so the row moved as a whole.
        assertEquals("r1", m.getValueAt(0, 1));
        assertTrue(m.sort(range, false, 0, false, true));
        assertEquals(Arrays.asList(new Object[] {4, 3, 2, 1}), column(0, 4));
        // The range is already descending, so sorting it the same way changes nothing and returns
        // false.
        assertFalse(m.sort(range, false, 0, false, true));
    }

    /**
     * Collects the first n values of a column of m, top to bottom, for comparison with an expected
     * list.
     */
    private List column(int column, int n) {
        Object[] a = new Object[n];
        for (int i = 0; i < n; i++) {
            a[i] = m.getValueAt(i, column);
        }
        return Arrays.asList(a);
    }

    @Test
    public void fillsAndClearsARange() {
        Cell range = new Cell(0, 1, 0, 1);
        // The "=B1" at (1,1) is typed text, so it becomes a formula cell that the clear below must
        // also remove.
        assertTrue(m.fillValue(range, new List[] {row("a", "b"), row("c", "=B1")}));
        assertEquals("c", m.getValueAt(1, 0));
        assertTrue(m.clear(range));
        assertNull(m.getValueAt(0, 1));
        assertEquals(0, m.getFormulaCells().length);
        // Clearing a range that is already empty reports no change.
        assertFalse(m.clear(range));
    }

    @Test
    public void undoesAndRedoesEachEditAndTracksItsCell() {
        // The UndoManager records every edit, while the second listener keeps only the newest, so
        // its CellEditTracking cell can be checked after each edit.
        UndoManager undo = new UndoManager();
        m.addUndoableEditListener(undo);
        final UndoableEdit[] last = new UndoableEdit[1];
        m.addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                last[0] = e.getEdit();
            }
        });

        m.setValueAt("12", 0, 0);
        assertEquals(new Cell(0, 0), ((CellEditTracking) last[0]).getUndoCell());
        undo.undo();
        // Undo takes away the cell class the typed "12" set, as well as its value.
        assertNull(m.getValueAt(0, 0));
        assertNull(m.getCellClass(0, 0));
        undo.redo();
        assertEquals(12, m.getValueAt(0, 0));

        Cell span = new Cell(1, 2, 1, 2);
        m.merge(span);
        assertEquals(span, ((CellEditTracking) last[0]).getUndoCell());
        undo.undo();
        assertFalse(m.isSpannedCell(span));
        undo.redo();
        assertTrue(m.isSpannedCell(span));

        // Undoing the row insert brings back both the value at row 0 and the span at its old
        // place; redo moves both down again.
        m.addRow(0, null);
        undo.undo();
        assertEquals(12, m.getValueAt(0, 0));
        assertTrue(m.isSpannedCell(span));
        undo.redo();
        assertEquals(12, m.getValueAt(1, 0));
        assertEquals(new Cell(2, 3, 1, 2), m.getCellSpans(2, 1));

        // Rows 1 and 2 of column 0 now hold 12 and 3, and an ascending sort swaps them, so undo
        // restores 12 to row 1 and redo returns 3.
        m.setValueAt(3, 2, 0);
        m.sort(new Cell(1, 2, 0, 0), true);
        undo.undo();
        assertEquals(12, m.getValueAt(1, 0));
        undo.redo();
        assertEquals(3, m.getValueAt(1, 0));

        Cell range = new Cell(5, 6, 0, 1);
        m.fillValue(range, new List[] {row("a", "b"), row("c", "d")});
        // Fill and clear are separate edits: the first undo reverses the clear and brings back
        // "d", the second reverses the fill and leaves the cell empty, and two redos replay both.
        m.clear(range);
        undo.undo();
        assertEquals("d", m.getValueAt(6, 1));
        undo.undo();
        assertNull(m.getValueAt(6, 1));
        undo.redo();
        undo.redo();
        assertNull(m.getValueAt(5, 0));
    }
}
