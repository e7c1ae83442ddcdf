/*
 * Checks that a print preview splits a 200-by-26 grid into several pages and steps through them
 * with its next and previous buttons, and that one column wider than a page gets a page to itself.
 * The first test shows the preview in a frame, gives it the printable that PrintFactory builds
 * from the grid and an options map, and clicks buttons it finds by their UIManager texts. The
 * frame is disposed in a finally block, so a failed assertion leaves no window open. The second
 * test never shows a frame and compares page counts under two orientation options.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/** File > Print Preview: the pages of a sheet, one at a time. */
public class JPrintPreviewTest {

    @Test
    public void showsThePagesOfASheetWithNextAndPrevious() throws Exception {
        // With 200 rows by 26 columns the grid needs more than one page. The values in the first
        // and last cells put content at both ends of the sheet.
        JDataGrid grid = new JDataGrid(new DefaultDataGridModel(200, 26));
        grid.setValueAt("first", 0, 0);
        grid.setValueAt("last", 199, 25);
        // The grid is never laid out inside a window, so it is given its preferred size by hand.
        grid.setSize(grid.getPreferredSize());
        Map map = new HashMap();
        map.put(PrintFactory.TABLE_SHOW_GRID_LINE, Boolean.TRUE);

        JPrintPreview preview = new JPrintPreview();
        preview.showFrame();
        preview.setPrintData(PrintFactory.createPrintable(grid, map));
        try {
            // The actual count goes into the failure message, so a wrong page split shows how many
            // pages were made.
            assertTrue("pages: " + preview.getPageCount(), preview.getPageCount() > 2);
            assertEquals(0, preview.getPageIndex());
            AbstractButton next = button(preview, UIManager.getString("PrintPreview.nextText"));
            AbstractButton previous = button(preview, UIManager.getString("PrintPreview.previousText"));
            // The preview opens on page 0, where there is no earlier page.
            assertFalse(previous.isEnabled());

            next.doClick();
            next.doClick();
            assertEquals(2, preview.getPageIndex());
            previous.doClick();
            assertEquals(1, preview.getPageIndex());

            // After the previous click the index is 1, so getPageCount() more clicks overshoot the
            // end. The index must stop at the last page instead of going past it.
            for (int i = 0; i < preview.getPageCount(); i++) {
                next.doClick();
            }
            assertEquals(preview.getPageCount() - 1, preview.getPageIndex());
            assertFalse(next.isEnabled());
        } finally {
            // showFrame put the preview in a window, and this disposes that window.
            SwingUtilities.getWindowAncestor(preview).dispose();
        }
    }

    @Test(timeout = 30000)
    public void aColumnWiderThanThePageGetsAPageOfItsOwn() throws Exception {
        JDataGrid grid = new JDataGrid(new DefaultDataGridModel(3, 3));
        // Column 1 is made 3000 wide, so the three columns are expected to print as three pages.
        grid.getColumnModel().getColumn(1).setWidth(3000);
        grid.setSize(grid.getPreferredSize());
        JPrintPreview preview = new JPrintPreview();
        preview.setPrintData(PrintFactory.createPrintable(grid, new HashMap()));
        assertEquals(3, preview.getPageCount());
        // pages taken down first
        Map map = new HashMap();
        // Integer 1 is passed as the ORIENTATION option, and the count must still be 3 with pages
        // taken down first.
        map.put(PrintFactory.ORIENTATION, Integer.valueOf(1));
        preview.setPrintData(PrintFactory.createPrintable(grid, map));
        assertEquals(3, preview.getPageCount());
    }

    /**
     * Depth-first search of c's component tree for the first AbstractButton whose text equals
     * text. Returns null when nothing matches, so a missing button shows up as a
     * NullPointerException at its first use.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
