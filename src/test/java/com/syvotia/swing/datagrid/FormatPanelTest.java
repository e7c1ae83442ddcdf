/*
 * Checks that the Format > Cells date panel maps the selected list entry to a DateFormat. findList
 * searches the panel's component tree depth-first for its JList, and the test picks an index and
 * compares getFormat with the matching JDK instance, first for dates, then after switching the
 * panel to TIME.
 */
package com.syvotia.swing.datagrid;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.util.Locale;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.syvotia.swing.ResourceManager;

/** The date setup of Format > Cells gives the format written to the cells. */
public class FormatPanelTest {

    private static ResourceManager manager;

    @BeforeClass
    public static void usLocale() {
        // The locale is set before the manager is built, so the resource bundle and the expected
        // JDK formats both use US.
        Locale.setDefault(Locale.US);
        manager = new ResourceManager("com.syvotia.swing.resources.common");
    }

    @Test
    public void theDatePickedInTheListIsTheFormat() {
        DateFormatPanel panel = new DateFormatPanel(manager);
        JList list = findList(panel);
        list.setSelectedIndex(3); // SHORT, MEDIUM, LONG, FULL
        // DateFormat equality compares pattern and symbols, not identity, so a freshly made FULL
        // instance matches.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL, Locale.US), panel.getFormat());

        panel.setFormatType(DateFormatPanel.TIME);
        list.setSelectedIndex(0);
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US), panel.getFormat());
    }

    /**
     * Returns the first JList in component order, or null if none. The JList test comes before
     * recursion because a JList is itself a Container.
     */
    private static JList findList(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JList) {
                return (JList) child;
            }
            if (child instanceof Container) {
                JList list = findList((Container) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
