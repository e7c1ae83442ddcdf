/*
 * Exercises the formula engine through a grid model, where typed text starting with "=" becomes a
 * Formula whose value is read back and compared. Each test starts from three fresh 99-by-26 sheets
 * joined in one book and works mostly on the first. The tests cover precedence, ranges, functions,
 * text joining, cross-sheet references, error values, cycles, recalculation and formulas that keep
 * unparsed text.
 */
package com.syvotia.formula;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import com.syvotia.swing.DefaultDataGridModel;
import com.syvotia.swing.WorkBook;
import com.syvotia.swing.WorkSheet;

public class FormulaEngineTest {

    /**
     * All three sheet models are kept so a test can write to a sheet other than the first.
     */
    private DefaultDataGridModel[] models = new DefaultDataGridModel[3];

    private DefaultDataGridModel m;

    @Before
    public void setUp() {
        // Typed text becomes a formula as in the grid, which turns on the automatic cell class
        // and value of its model.
        WorkSheet[] sheets = new WorkSheet[3];
        for (int i = 0; i < 3; i++) {
            models[i] = new DefaultDataGridModel(99, 26);
            models[i].setAutoSetsCellClass(true);
            models[i].setAutoSetsCellValue(true);
            sheets[i] = new WorkSheet("Sheet" + (i + 1), models[i]);
        }
        // The book is built but not kept; the Sheet2 reference below depends on the sheets sharing
        // it.
        new WorkBook(sheets);
        m = models[0];
    }

    private Object value(int row, int column) {
        return ((Formula) m.getValueAt(row, column)).getValue();
    }

    @Test
    public void arithmeticFollowsPrecedence() {
        m.setValueAt("=1+2*3", 0, 0);
        m.setValueAt("=10-2*3-1", 1, 0);
        m.setValueAt("=(1+2)*3", 2, 0);
        // These compare boxed values, so a whole result must come back as an Integer. For example,
        // 10-2*3-1 is (10-6)-1 = 3, worked left to right.
        assertEquals(7, value(0, 0));
        assertEquals(3, value(1, 0));
        assertEquals(9, value(2, 0));
        // a percent ends an operand, so the minus after it subtracts
        m.setValueAt("=50%-10", 3, 0);
        // 50% is 0.5, and 0.5-10 = -9.5, which comes back as a Double.
        assertEquals(-9.5, value(3, 0));
    }

    @Test
    public void sumsARange() {
        m.setValueAt("1", 0, 0);
        m.setValueAt("2", 1, 0);
        m.setValueAt("3.5", 2, 0);
        // The numeric texts become numbers, so the range adds 1+2+3.5 = 6.5.
        m.setValueAt("=SUM(A1:A3)", 3, 0);
        assertEquals(6.5, value(3, 0));
    }

    @Test
    public void ifChoosesABranch() {
        m.setValueAt("2", 0, 0);
        m.setValueAt("=IF(A1>1,\"big\",\"small\")", 0, 1);
        assertEquals("big", value(0, 1));
    }

    @Test
    public void nGivesZeroForTextAndOneOrZeroForBooleans() {
        m.setValueAt("abc", 0, 0);
        m.setValueAt("=N(A1)", 0, 1);
        m.setValueAt("TRUE", 1, 0);
        m.setValueAt("=N(A2)", 1, 1);
        m.setValueAt("=N(5)", 2, 1);
        assertEquals(0, value(0, 1));
        assertEquals(1, value(1, 1));
        assertEquals(5, value(2, 1));
    }

    @Test
    public void ampersandJoinsText() {
        m.setValueAt("2", 0, 0);
        m.setValueAt("=\"x\"&A1", 0, 1);
        // The number 2 joins as "2", not "2.0".
        assertEquals("x2", value(0, 1));
    }

    @Test
    public void referencesAnotherSheet() {
        models[1].setValueAt("21", 0, 0);
        m.setValueAt("=Sheet2!A1*2", 0, 1);
        assertEquals(42, value(0, 1));
        // The editor shows the text as seen from the cell, sheet name included.
        assertEquals("Sheet2!A1*2", ((Formula) m.getValueAt(0, 1)).toString(m.getFormulaContext(0, 1)));
    }

    @Test
    public void errorsAreValues() {
        m.setValueAt("=1/0", 0, 0);
        m.setValueAt("=FOO(1)", 1, 0);
        // Errors come back as cell values rather than being thrown, and their text is the error
        // code.
        assertEquals("#DIV/0!", value(0, 0).toString());
        assertEquals("#NAME?", value(1, 0).toString());
    }

    /**
     * The timeout turns an endless evaluation of the self-reference into a failure instead of a
     * hang.
     */
    @Test(timeout = 10000)
    public void circularReferenceIsReportedNotLooping() {
        m.setValueAt("=A1+1", 0, 0);
        // A1 refers to itself, so its value is a CellException whose cause marks the cycle.
        assertTrue(((CellException) value(0, 0)).getCause() instanceof CircularReferenceException);
    }

    @Test
    public void aCellReachedTwiceIsNotCircular() {
        m.setValueAt("=2", 0, 0);
        m.setValueAt("=A1*3", 0, 1);
        m.setValueAt("=A1+B1", 0, 2);
        // A1 is reached both directly and through B1, giving 2 + 2*3 = 8 with no cycle reported.
        assertEquals(8, value(0, 2));
    }

    @Test
    public void dateFunctionsCarryIntoTheNextYearAndReadTheTimeOfDay() {
        m.setValueAt("=EDATE(DATE(2008,11,15),3)", 0, 0);
        m.setValueAt("=EOMONTH(DATE(2008,11,15),3)", 1, 0);
        // 0.75 of a day is 18:00:00
        m.setValueAt("=MINUTE(0.75)", 2, 0);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime((java.util.Date) value(0, 0));
        // Three months on from the 15th of November crosses the year end into February.
        assertEquals(2009, c.get(java.util.Calendar.YEAR));
        assertEquals(java.util.Calendar.FEBRUARY, c.get(java.util.Calendar.MONTH));
        c.setTime((java.util.Date) value(1, 0));
        assertEquals(2009, c.get(java.util.Calendar.YEAR));
        // The end of that February is the 28th, since the following year is not a leap year.
        assertEquals(28, c.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals(0, value(2, 0));
    }

    @Test
    public void recalculatesWhenAReferencedCellChanges() {
        m.setValueAt("1", 0, 0);
        m.setValueAt("=A1+1", 0, 1);
        m.setValueAt("=B1*10", 0, 2);
        // Changing A1 must flow through two levels: B1 becomes 5+1 = 6, and C1 becomes 6*10 = 60.
        m.setValueAt("5", 0, 0);
        assertEquals(6, value(0, 1));
        assertEquals(60, value(0, 2));
    }

    @Test
    public void unparsableImportedFormulaKeepsItsTextAndGivesName() throws Exception {
        // The readers ask for a text-only formula when the text does not parse.
        Formula f = FormulaFactory.getDefault().createFormula("2^3", null, true);
        m.setValueAt(f, 0, 0);
        // The formula keeps its text as given, and evaluating it gives the name error.
        assertEquals("2^3", f.toString());
        assertEquals("#NAME?", value(0, 0).toString());
    }
}
