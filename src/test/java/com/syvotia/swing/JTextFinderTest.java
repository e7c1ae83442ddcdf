/*
 * Tests find next, replace and replace all of a JTextFinder over a 3-by-3 grid that holds "apple"
 * in two cells with different case, plus one cell that does not match. Before each test, fillGrid
 * fills the grid, selects the last cell and binds the finder to the grid, so every search starts
 * from cell 2,2. leadCell reads back where a search landed. message runs a job that may pop up a
 * modal message dialog, and a Swing timer captures and closes that dialog.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.Test;

/** Find and replace over a JDataGrid's text, as Edit > Find and Replace run it. */
public class JTextFinderTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh grid and finder.
     */
    private final JDataGrid grid = new JDataGrid(new DefaultDataGridModel(3, 3));
    private final JTextFinder finder = new JTextFinder();

    @Before
    public void fillGrid() {
        grid.setValueAt("apple pie", 0, 0);
        grid.setValueAt("Apple", 1, 1);
        grid.setValueAt("pear", 2, 2);
        // Starting from the last cell means the first findNext has to wrap around to reach 0,0.
        grid.selectCell(2, 2);
        finder.setForComponent(grid);
    }

    /** Runs the job and returns the message it shows, closing the message dialog. */
    static String message(Runnable job) {
        // The one-element array lets the anonymous listener pass the message back to this method.
        final String[] message = new String[1];
        // The Swing timer repeats every 100 ms on the event thread, even while a modal dialog
        // blocks job.run(). Disposing the option-pane dialog it finds is what lets that modal call
        // return.
        Timer timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()
                            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        message[0] = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane()
                                .getComponent(0)).getMessage());
                        w.dispose();
                    }
                }
            }
        });
        timer.start();
        try {
            job.run();
        } finally {
            timer.stop();
        }
        // Null when no dialog showed before the job finished. If several dialogs showed, the last
        // one seen wins.
        return message[0];
    }

    /**
     * Lead row and lead column of the selection as "row,column", for example "1,1" once the finder
     * has selected cell (1,1).
     */
    private String leadCell() {
        return grid.getSelectionModel().getLeadSelectionIndex() + ","
                + grid.getColumnModel().getSelectionModel().getLeadSelectionIndex();
    }

    @Test
    public void findNextWrapsAroundIgnoringCase() {
        finder.setFindText("apple");
        finder.findNext();
        assertEquals("0,0", leadCell());
        // The search ignores case, so "Apple" at 1,1 is the next match.
        finder.findNext();
        assertEquals("1,1", leadCell());
        // A third search wraps past the end of the grid back to the first match.
        finder.findNext();
        assertEquals("0,0", leadCell());
    }

    @Test
    public void replaceAllReportsTheCount() {
        finder.setFindText("apple");
        finder.setReplaceText("plum");
        String message = message(new Runnable() {
            public void run() {
                finder.replaceAll();
            }
        });
        // The message begins with the number of cells changed, 2 here: one per cell containing
        // apple. "pear" has no match and stays as it was.
        assertTrue(message, message.startsWith("2"));
        assertEquals("plum pie", grid.getValueAt(0, 0));
        assertEquals("plum", grid.getValueAt(1, 1));
        assertEquals("pear", grid.getValueAt(2, 2));
    }

    @Test
    public void replaceChangesTheFoundCellAndMovesOn() {
        finder.setFindText("apple");
        finder.setReplaceText("fig");
        finder.findNext();
        // replace changes the match that findNext selected, then moves the selection on to the
        // next match at 1,1.
        finder.replace();
        assertEquals("fig pie", grid.getValueAt(0, 0));
        assertEquals("1,1", leadCell());
    }
}
