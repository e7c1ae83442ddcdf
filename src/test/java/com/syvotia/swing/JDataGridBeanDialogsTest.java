/*
 * Drives each dialog the bean's menus open (sort, cell attributes, hyperlink, find, replace,
 * function, spelling and page setup) against a small sheet that is rebuilt before every test, and
 * checks what each dialog leaves in the grid. Modal dialogs are opened with invokeLater, so the
 * test thread stays free to poll Window.getWindows for them. Each dialog is then filled and
 * confirmed in one invokeAndWait task, which the dialog's own event loop serves. The finder and
 * speller stay up after their opening call returns, so they are looked up by component type
 * instead. Components are picked by their position in a depth-first walk, so the indices follow
 * each dialog's layout, and every window is disposed after each test.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;

/** The dialogs of JDataGridBean's menus, opened as the menus open them. */
public class JDataGridBeanDialogsTest {

    /**
     * The bean under test, rebuilt for each test; grid is its data grid, which every assertion
     * reads.
     */
    private JDataGridBean bean;
    private JDataGrid grid;

    @Before
    public void fillSheet() throws Exception {
        // Set before the bean is built, so the property is already in place when the constructor
        // runs.
        System.setProperty("com.syvotia.swing.JDataGridBean.hideSplash", "true");
        // The bean is made and filled on the event thread, and invokeAndWait makes both fields
        // ready for the test thread once it returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new JDataGridBean();
                grid = bean.getDataGrid();
                // Column A gets b, a, c, a and column B gets 1 to 4, so sorts and searches meet a
                // duplicate key ("a" at rows 1 and 3) and a column that can break the tie.
                String[] a = {"b", "a", "c", "a"};
                for (int r = 0; r < a.length; r++) {
                    grid.setValueAt(a[r], r, 0);
                    grid.setValueAt(new Integer(r + 1), r, 1);
                }
                // Selects rows 0 to 3 of columns 0 to 1 (first row, last row, first column, last
                // column), the range the dialogs act on unless a test selects another.
                grid.selectCell(new Cell(0, 3, 0, 1));
            }
        });
    }

    @After
    public void closeDialogs() throws Exception {
        // Disposing every window, not only the bean's, closes any dialog a failed test left up, so
        // the next test's polling cannot find it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /** Opens a modal dialog through the bean, lets fill act on it and presses its OK button. */
    private void inDialog(Runnable open, final DialogAction fill) throws Exception {
        // invokeLater, not invokeAndWait: opening a modal dialog does not return until the dialog
        // closes, so waiting on it here would stall the test thread.
        SwingUtilities.invokeLater(open);
        JDialog found = null;
        // Polls every 100 ms for at most 100 rounds, about 10 s; when several dialogs are showing,
        // the last one in the window array is kept.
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
        // Filling and clicking run on the event thread, and while the modal dialog is up its event
        // loop still serves this invokeAndWait task.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fill.run(dialog);
                // The dialog must have a default button, which is pressed as its OK.
                dialog.getRootPane().getDefaultButton().doClick();
            }
        });
    }

    /**
     * Callback run on the event thread with the found dialog, before its default button is
     * pressed.
     */
    interface DialogAction {
        void run(JDialog dialog);
    }

    /**
     * Walks depth-first, adding each matching child before descending into it, and returns found;
     * index choices in the tests, such as the fourth radio button, follow this order.
     */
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
                // Combo 0 takes its second entry and combo 1 its third, as the inline notes say;
                // the fourth radio button sets the order of the second key.
                List combos = all(dialog, JComboBox.class, new ArrayList());
                ((JComboBox) combos.get(0)).setSelectedIndex(1); // column A ascending
                ((JComboBox) combos.get(1)).setSelectedIndex(2); // column B
                ((JRadioButton) all(dialog, JRadioButton.class, new ArrayList()).get(3)).setSelected(true);
            }
        });
        // The rows (b,1) (a,2) (c,3) (a,4), sorted by A ascending with ties broken by B
        // descending, give (a,4) (a,2) (b,1) (c,3), which rows 0, 1 and 3 are checked against.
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
        // Cell (3,1) is the last cell of the selection, so the format reached the whole range and
        // not only its first cell.
        Object format = grid.getCellAttributes(3, 1).getAttribute(CellStyle.FORMAT);
        assertTrue(String.valueOf(format), format instanceof DecimalFormat);
        // U+00A4 is the currency placeholder in DecimalFormat patterns, so its presence shows a
        // currency format was applied.
        assertTrue(((DecimalFormat) format).toPattern().indexOf('\u00a4') >= 0);
    }

    @Test
    public void cellAttributesDialogLeftUnchangedKeepsTheCellClass() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The string "12" is stored and the grid reports Integer as its class, so
                // confirming an untouched dialog must not turn the cell into text.
                grid.setValueAt("12", 1, 1);
                grid.selectCell(new Cell(1, 1, 1, 1));
            }
        });
        // Checks the starting class, so the final assertion shows that the dialog kept it.
        assertEquals(Integer.class, grid.getCellClass(1, 1));
        inDialog(new Runnable() {
            public void run() {
                bean.doCellAttributes();
            }
        }, new DialogAction() {
            // Empty action: the dialog is confirmed exactly as it opened.
            public void run(JDialog dialog) {
            }
        });
        assertEquals(Integer.class, grid.getCellClass(1, 1));
    }

    @Test
    public void cellAttributesDialogAppliesPercentAlignmentBorderAndBackground() throws Exception {
        inDialog(new Runnable() {
            public void run() {
                bean.doCellAttributes();
            }
        }, new DialogAction() {
            public void run(JDialog dialog) {
                ((JList) all(dialog, JList.class, new ArrayList()).get(0)).setSelectedIndex(5);
                // Tabs are taken by index: 1 holds alignment and rotation, 3 the border and 4 the
                // fill colour, as the assertions show.
                JTabbedPane tabs = (JTabbedPane) all(dialog, JTabbedPane.class, new ArrayList()).get(0);
                // Selecting the tab makes its page the selected component, so each search below
                // stays within that page.
                tabs.setSelectedIndex(1);
                Container text = (Container) tabs.getSelectedComponent();
                ((JComboBox) all(text, JComboBox.class, new ArrayList()).get(0)).setSelectedIndex(1);
                ((JSpinner) all(text, JSpinner.class, new ArrayList()).get(0)).setValue(new Integer(45));
                // On the border page, the second button is the outer preset and table row 6 picks
                // a line style.
                tabs.setSelectedIndex(3);
                Container border = (Container) tabs.getSelectedComponent();
                ((JButton) all(border, JButton.class, new ArrayList()).get(1)).doClick(); // outer
                ((JTable) all(border, JTable.class, new ArrayList()).get(0)).changeSelection(6, 0, false, false);
                tabs.setSelectedIndex(4);
                ((JColorChooser) all((Container) tabs.getSelectedComponent(), JColorChooser.class,
                        new ArrayList()).get(0)).setColor(Color.yellow);
            }
        });
        // (0,0) and (3,1) are opposite corners of the selection; format, alignment, rotation and
        // border are read from one corner and the background from the other.
        AttributeSet a = grid.getCellAttributes(0, 0);
        // With the sixth format entry chosen, 0.25 prints as "25%".
        assertEquals("25%", ((Format) CellStyle.getFormat(a)).format(0.25));
        assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(a));
        assertEquals(45, CellStyle.getTextRotate(a));
        assertNotNull(CellStyle.getTopBorder(a));
        assertEquals(Color.yellow, StyleConstants.getBackground(grid.getCellAttributes(3, 1)));
    }

    @Test
    public void sortDialogWithoutAKeyShowsItsError() throws Exception {
        // The sort dialog is confirmed with no key chosen; JTextFinderTest.message runs this and
        // returns the text of the message it brings up, which is compared with the resource
        // string.
        String message = JTextFinderTest.message(new Runnable() {
            public void run() {
                try {
                    inDialog(new Runnable() {
                        public void run() {
                            bean.doSort();
                        }
                    }, new DialogAction() {
                        public void run(JDialog dialog) {
                        }
                    });
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so the ones inDialog throws are
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(bean.getResourceManager().getString("sortDialogErrorMessage"), message);
        // Row 0 still holds "b", so the refused sort left the data in place.
        assertEquals("b", grid.getValueAt(0, 0));
    }

    @Test
    public void hyperlinkToAPlaceInTheBookJumpsThereOnClick() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The link is made while the bean has a data location, which is how links into the
                // book are exercised here.
                bean.setDataLocation(new File("/tmp/book.xls"));
                // The link goes on cell (2,2), which the clicks below hit.
                grid.selectCell(2, 2);
            }
        });
        inDialog(new Runnable() {
            public void run() {
                bean.doHyperlink();
            }
        }, new DialogAction() {
            // "#Sheet2!B4" names sheet Sheet2, column B (index 1) and row 4 (index 3), the values
            // checked at the end.
            public void run(JDialog dialog) {
                ((JTextField) all(dialog, JTextField.class, new ArrayList()).get(0)).setText("#Sheet2!B4");
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Rectangle r = grid.getCellRect(2, 2, false);
                // Press, release and click are sent 5 px inside the cell's top-left corner, as a
                // real left click produces them.
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0L,
                        InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_RELEASED, 0L, 0, r.x + 5,
                        r.y + 5, 1, false, MouseEvent.BUTTON1));
                grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_CLICKED, 0L, 0, r.x + 5,
                        r.y + 5, 1, false, MouseEvent.BUTTON1));
            }
        });
        // An empty task queued behind the clicks lets any work they posted to the event queue
        // finish before the assertions.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals("Sheet2", bean.getWorkBook().getSelectedSheet().getName());
        // B4 in zero-based terms is row 3 and column 1.
        assertEquals(3, grid.getSelectionModel().getLeadSelectionIndex());
        assertEquals(1, grid.getColumnModel().getSelectionModel().getLeadSelectionIndex());
    }

    /** The showing dialog holding a component of the given type, and that component. */
    private static Component showing(Class type) throws Exception {
        // Up to 50 rounds of 100 ms; each round looks before it sleeps, so a window that is
        // already up is returned at once.
        for (int i = 0; i < 50; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    List found = all((JDialog) w, type, new ArrayList());
                    if (!found.isEmpty()) {
                        // Returns the first matching component rather than its dialog; callers
                        // cast it to the type they asked for.
                        return (Component) found.get(0);
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with " + type);
    }

    /**
     * Presses the button on the event thread and waits until its listeners have run.
     */
    private static void click(final JButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Wraps click as a Runnable for JTextFinderTest.message and rethrows its checked exceptions
     * unchecked.
     */
    private static Runnable clicking(final JButton button) {
        return new Runnable() {
            public void run() {
                try {
                    click(button);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    @Test
    public void findDialogMatchesCaseReportsAbsentTextAndFindsNext() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // doFind returns with the finder still up, so the finder is looked up afterwards
                // with showing.
                bean.doFind();
            }
        });
        final JTextFinder finder = (JTextFinder) showing(JTextFinder.class);
        // The finder's first button serves as Find Next.
        final JButton findNext = (JButton) all(finder, JButton.class, new ArrayList()).get(0);
        // Searches for upper-case "A" with both finder options on; the sheet holds only lower-case
        // "a", so with option 0 on the search finds nothing.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) all(finder, JTextField.class, new ArrayList()).get(0)).setText("A");
                ((JCheckBox) finder.getOptions()[0]).setSelected(true);
                ((JCheckBox) finder.getOptions()[1]).setSelected(true);
            }
        });
        // The failed search reports a message that names the text sought.
        String message = JTextFinderTest.message(clicking(findNext));
        assertTrue(message, message.contains("A"));

        // With option 0 off, "A" matches the lower-case "a" at rows 1 and 3.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JCheckBox) finder.getOptions()[0]).setSelected(false);
            }
        });
        click(findNext);
        // The lead row after Find Next; doFindNext then moves on to the other match.
        int first = grid.getSelectionModel().getLeadSelectionIndex();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.doFindNext();
            }
        });
        int second = grid.getSelectionModel().getLeadSelectionIndex();
        // Compared after sorting, because which match comes first depends on where the search
        // starts; together the two searches must hit rows 1 and 3.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(Math.min(first, second), Math.max(first, second)));
        // Both matches are in column A, index 0.
        assertEquals(0, grid.getColumnModel().getSelectionModel().getLeadSelectionIndex());
    }

    @Test
    public void replaceDialogReplacesAllAndReportsTheCount() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.doReplace();
            }
        });
        final JTextFinder finder = (JTextFinder) showing(JTextFinder.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Field 0 holds the text sought and field 1 its replacement.
                List fields = all(finder, JTextField.class, new ArrayList());
                ((JTextField) fields.get(0)).setText("a");
                ((JTextField) fields.get(1)).setText("z");
            }
        });
        JButton replaceAll = finder.getControlButton(JTextFinder.REPLACE_ALL_CONTROL);
        // Replace All can only be pressed while the replace part of the finder is shown.
        assertTrue(replaceAll.isShowing());
        String message = JTextFinderTest.message(clicking(replaceAll));
        // Two cells hold "a", so the count in the message starts with 2.
        assertTrue(message, message.startsWith("2"));
        // Only the two "a" cells change; "b" and "c" stay as they were.
        assertEquals(Arrays.asList("b", "z", "c", "z"), Arrays.asList(grid.getValueAt(0, 0), grid.getValueAt(1, 0),
                grid.getValueAt(2, 0), grid.getValueAt(3, 0)));
    }

    @Test
    public void functionDialogPutsTheChosenFunctionInTheLeadCellsEditor() throws Exception {
        inDialog(new Runnable() {
            public void run() {
                bean.doFunction();
            }
        }, new DialogAction() {
            public void run(JDialog dialog) {
                ((JList) all(dialog, JList.class, new ArrayList()).get(0)).setSelectedValue("COUNT", false);
            }
        });
        // Confirming the function leaves the lead cell in edit mode instead of storing a value.
        assertTrue(grid.isEditing());
        assertEquals(grid.getSelectionModel().getLeadSelectionIndex(), grid.getEditingRow());
        JTextField editor = (JTextField) grid.getEditorComponent();
        assertEquals("=COUNT()", editor.getText());
        // "=COUNT(" is seven characters long, so a caret at 7 sits between the brackets, ready for
        // the arguments.
        assertEquals(7, editor.getCaretPosition());
    }

    @Test
    public void spellDialogFlagsEachWordWithSuggestions() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int r = 0; r < 4; r++) {
                    // Column A is emptied first, so only the two texts set below are checked.
                    grid.setValueAt(null, r, 0);
                }
                grid.setValueAt("helo wrld", 0, 0);
                grid.setValueAt("helo", 1, 0);
                grid.selectCell(0, 0);
                // Runs in the same task, so the check starts at cell (0,0) with the new text.
                bean.doSpell();
            }
        });
        // doSpell returns with the speller still up, so it is looked up by type.
        final JTextSpeller speller = (JTextSpeller) showing(JTextSpeller.class);
        // The speller's second child holds its buttons; index 0 is ignore, 1 ignore all and 2
        // replace, as the notes below say.
        List buttons = all((Container) speller.getComponent(1), JButton.class, new ArrayList());
        assertEquals("helo", speller.getErrorText());
        assertTrue(Arrays.asList(speller.getSuggestText()).contains("hello"));
        // The replacement is read rather than assumed, since "hello" is only required to be among
        // the suggestions.
        String replacement = speller.getReplaceText();
        click((JButton) buttons.get(2)); // replace
        // Only the flagged word is swapped; the rest of the cell text stays.
        assertEquals(replacement + " wrld", grid.getValueAt(0, 0));
        assertEquals("wrld", speller.getErrorText());
        click((JButton) buttons.get(0)); // ignore
        // Ignore moves on past "wrld" to the "helo" in row 1.
        assertEquals("helo", speller.getErrorText());
        // Ignore all ends the check with a message, and row 1 keeps its word.
        String message = JTextFinderTest.message(clicking((JButton) buttons.get(1))); // ignore all
        assertNotNull(message);
        assertEquals("helo", grid.getValueAt(1, 0));
    }

    @Test
    public void pageSetupWithoutAPrinterShowsThePrintSystemsMessage() throws Exception {
        // doPageSetup runs inside the message capture, so a message it raises is caught here.
        String message = JTextFinderTest.message(new Runnable() {
            public void run() {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            bean.doPageSetup();
                        }
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The expected text is the message given when the print system finds no service, so this
        // test relies on a machine with no printer.
        assertEquals("No print service found.", message);
    }
}
