package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

import org.junit.Test;

/** A Date value edits through the calendar popup of AComboBox. */
public class DatePickerTest {

    @Test
    public void clickingADayPicksItAndFiresTheComboAction() {
        AComboBox combo = new AComboBox();
        combo.putClientProperty("JCalendar.adjustTimeStyle", "START_OF_DAY");
        combo.setValue(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 15, 30).getTime());
        final int[] actions = new int[1];
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actions[0]++;
            }
        });

        JCalendar calendar = (JCalendar) combo.getPopupComponent();
        JLabel day = findLabel(calendar, "20");
        day.dispatchEvent(new MouseEvent(day, MouseEvent.MOUSE_CLICKED, 0L, 0, 1, 1, 1, false));

        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 20).getTime(), combo.getValue());
        assertEquals(1, actions[0]);
    }

    private static JLabel findLabel(Container c, String text) {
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
