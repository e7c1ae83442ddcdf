/*
 * Tests ignore all and replace all of a JTextSpeller over a grid with misspellings in two cells,
 * and checks how a missing word list is reported. The speller reads the word-list name from the
 * JTableSpeller.WORDS_PROPERTY system property. The second test resets JTableSpeller's static
 * words field to null by reflection before and after its run.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** Tools > Spell over a JDataGrid, against the system word list. */
public class JTextSpellerTest {

    private final JDataGrid grid = new JDataGrid(new DefaultDataGridModel(3, 3));
    private final JTextSpeller speller = new JTextSpeller();

    @Before
    public void fillGrid() {
        grid.setValueAt("helo wrld", 0, 0);
        grid.setValueAt("the wrld", 1, 1);
        speller.setForComponent(grid);
    }

    @Test
    public void ignoreAllAndReplaceAllCoverEveryCell() {
        // After ignoreAll skips the first unknown word everywhere, the current error must be
        // "wrld".
        speller.showDialog(grid);
        speller.ignoreAll();
        assertEquals("wrld", speller.getErrorText());
        speller.setReplaceText("word");
        // replaceAll may show a message, so it runs under JTextFinderTest.message, which closes
        // that dialog.
        JTextFinderTest.message(new Runnable() {
            public void run() {
                speller.replaceAll();
            }
        });
        assertEquals("helo word", grid.getValueAt(0, 0));
        assertEquals("the word", grid.getValueAt(1, 1));
        // Both "wrld" are replaced and "helo" is ignored, so no error remains.
        assertNull(speller.getErrorText());
    }

    @Test
    public void aMissingWordListIsReportedAndFlagsNoWord() throws Exception {
        Field words = JTableSpeller.class.getDeclaredField("words");
        words.setAccessible(true);
        words.set(null, null);
        // Points the speller at a word list that does not exist. The message must name it, and no
        // word may be flagged.
        System.setProperty(JTableSpeller.WORDS_PROPERTY, "missing-words");
        try {
            String message = JTextFinderTest.message(new Runnable() {
                public void run() {
                    speller.showDialog(grid);
                }
            });
            assertTrue(message, message != null && message.contains("missing-words"));
            assertNull(speller.getErrorText());
        } finally {
            // Clearing both the property and the static field keeps the missing list from carrying
            // over into other tests.
            System.clearProperty(JTableSpeller.WORDS_PROPERTY);
            words.set(null, null);
        }
    }
}
