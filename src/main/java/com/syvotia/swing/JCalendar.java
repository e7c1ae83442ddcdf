/*
 * Shows one month as a seven-by-seven grid, with a row of weekday headers above six weeks of day
 * labels, previous and next month buttons, and a Today button. The selected date is held in time
 * and the month on show in month. Each selection goes through setTime, which moves month to the
 * selected date, rebuilds the grid with updateDays and fires a "time" property change. Day clicks
 * and the Today button reach setTime through selectDay, which keeps the time of day already
 * selected.
 */
package com.syvotia.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * A month grid for picking a date. Clicking a day selects it, and the click count set by
 * setActionClickCount also fires an ActionEvent; the Today button selects today and fires one
 * when the client property "JCalendar.todayButtonFireActionEventEnabled" is Boolean.TRUE.
 */
public class JCalendar extends JComponent {
    /**
     * How getAdjustTime sets the time of day of the picked date; null keeps it.
     */
    public static enum AdjustTimeStyle {
        /**
         * START_OF_DAY makes getAdjustTime return 00:00:00.000 of the picked day, and END_OF_DAY
         * returns 23:59:59.999.
         */
        START_OF_DAY, END_OF_DAY
    }

    private static final String TODAY_ACTION_ENABLED = "JCalendar.todayButtonFireActionEventEnabled";

    /**
     * The selected date and time of day; null while nothing is selected.
     */
    private Calendar time;
    // the first day of the month shown
    private Calendar month;
    /**
     * Compared with equality, so with the default of 2 only the second click of a double-click
     * fires; a third click in the same run does not.
     */
    private int actionClickCount = 2;
    private AdjustTimeStyle adjustTimeStyle;

    private JLabel monthLabel;
    /**
     * 42 labels make six weeks of seven days. A month of 31 days that starts six days after the
     * first weekday needs 6 + 31 = 37 cells, so every month fits.
     */
    private JLabel[] dayLabels = new JLabel[42];
    /**
     * The date behind each label, filled by updateDays and read by the click handler at the same
     * index.
     */
    private Calendar[] days = new Calendar[42];

    public JCalendar() {
        month = Calendar.getInstance();
        setLayout(new BorderLayout());

        JButton previousButton = new JButton("<");
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only the shown month moves; the selection in time is left alone.
                month.add(Calendar.MONTH, -1);
                updateDays();
            }
        });
        JButton nextButton = new JButton(">");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                month.add(Calendar.MONTH, 1);
                updateDays();
            }
        });
        monthLabel = new JLabel("", SwingConstants.CENTER);
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(previousButton, BorderLayout.WEST);
        northPanel.add(monthLabel, BorderLayout.CENTER);
        northPanel.add(nextButton, BorderLayout.EAST);

        // One row of weekday headers plus six rows of days.
        JPanel dayPanel = new JPanel(new GridLayout(7, 7));
        dayPanel.setBackground(UIManager.getColor("Table.background"));
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int firstDay = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // getShortWeekdays is indexed by Calendar.SUNDAY (1) to SATURDAY (7). The formula
            // rotates from the locale's first weekday: with Monday first (2), i = 0 gives index 2,
            // and i = 6 gives 7 % 7 + 1 = 1, Sunday.
            JLabel label = new JLabel(weekdays[(firstDay - 1 + i) % 7 + 1], SwingConstants.CENTER);
            dayPanel.add(label);
        }
        MouseAdapter dayHandler = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Finds the clicked label by identity and selects the date stored for it, which
                // may belong to the previous or next month.
                for (int i = 0; i < dayLabels.length; i++) {
                    if (e.getSource() == dayLabels[i]) {
                        selectDay(days[i]);
                        if (e.getClickCount() == actionClickCount) {
                            fireActionPerformed("day");
                        }
                    }
                }
            }
        };
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i] = new JLabel("", SwingConstants.CENTER);
            dayLabels[i].setBorder(new EmptyBorder(2, 4, 2, 4));
            dayLabels[i].addMouseListener(dayHandler);
            dayPanel.add(dayLabels[i]);
        }

        // The button's text is today's date at the time of construction and is not updated
        // afterwards.
        JButton todayButton = new JButton(DateFormat.getDateInstance().format(new Date()));
        todayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectDay(Calendar.getInstance());
                if (Boolean.TRUE.equals(getClientProperty(TODAY_ACTION_ENABLED))) {
                    fireActionPerformed("today");
                }
            }
        });

        add(northPanel, BorderLayout.NORTH);
        add(dayPanel, BorderLayout.CENTER);
        add(todayButton, BorderLayout.SOUTH);
        // Must come after all labels exist, because updateDays writes to monthLabel and every day
        // label.
        setTime(null);
    }

    /**
     * Sets the date shown and selected; null selects none and shows the current month.
     */
    public void setTime(Date date) {
        // Read before the fields change so the property change carries the previous date. Equal
        // non-null old and new values fire no event, as with any firePropertyChange.
        Date oldValue = getTime();
        if (date == null) {
            time = null;
            month = Calendar.getInstance();
        } else {
            time = Calendar.getInstance();
            time.setTime(date);
            // A copy, so that paging months with the arrow buttons never changes the selected
            // date.
            month = (Calendar) time.clone();
        }
        updateDays();
        firePropertyChange("time", oldValue, date);
    }

    public Date getTime() {
        return time == null ? null : time.getTime();
    }

    /**
     * Returns the selected date with its time of day set by the adjust time style.
     */
    public Date getAdjustTime() {
        if (time == null) {
            return null;
        }
        // Works on a copy so the stored time of day stays as picked; with no style set, the date
        // comes back unchanged.
        Calendar c = (Calendar) time.clone();
        if (adjustTimeStyle == AdjustTimeStyle.START_OF_DAY) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        } else if (adjustTimeStyle == AdjustTimeStyle.END_OF_DAY) {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
        }
        return c.getTime();
    }

    public void setAdjustTimeStyle(AdjustTimeStyle adjustTimeStyle) {
        AdjustTimeStyle oldValue = this.adjustTimeStyle;
        this.adjustTimeStyle = adjustTimeStyle;
        firePropertyChange("adjustTimeStyle", oldValue, adjustTimeStyle);
    }

    /**
     * Sets how many clicks on a day fire an ActionEvent.
     */
    public void setActionClickCount(int actionClickCount) {
        int oldValue = this.actionClickCount;
        this.actionClickCount = actionClickCount;
        firePropertyChange("actionClickCount", oldValue, actionClickCount);
    }

    public int getActionClickCount() {
        return actionClickCount;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed(String command) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        Object[] listeners = listenerList.getListenerList();
        // The listener list stores class and listener in pairs, so the loop steps by two from the
        // end, and the listener added last hears the event first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }

    /**
     * Selects the day, keeping the time of day of the selection.
     */
    private void selectDay(Calendar day) {
        // With nothing selected yet, the current time of day is used.
        Calendar c = (time == null) ? Calendar.getInstance() : (Calendar) time.clone();
        // Only year, month and day are replaced, e.g. picking the 3rd while 14:30 on the 20th is
        // selected gives 14:30 on the 3rd.
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        setTime(c.getTime());
    }

    private void updateDays() {
        // Normalizes month to its first day, which the offset below depends on.
        month.set(Calendar.DAY_OF_MONTH, 1);
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        Calendar day = (Calendar) month.clone();
        // The number of days from the first weekday back to the 1st. If the 1st is a Wednesday (4)
        // and the week starts on Sunday (1), the offset is (4 - 1 + 7) % 7 = 3. If the 1st is a
        // Sunday and the week starts on Monday (2), it is (1 - 2 + 7) % 7 = 6.
        int offset = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        Color foreground = UIManager.getColor("Table.foreground");
        for (int i = 0; i < dayLabels.length; i++) {
            days[i] = (Calendar) day.clone();
            JLabel label = dayLabels[i];
            label.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            // Matched by year and day of year, so the time of day plays no part.
            boolean selected = time != null
                    && day.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                    && day.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
            // Every label gets the selection background, but only the opaque, selected one paints
            // it.
            label.setOpaque(selected);
            label.setBackground(UIManager.getColor("Table.selectionBackground"));
            if (selected) {
                label.setForeground(UIManager.getColor("Table.selectionForeground"));
            } else if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                label.setForeground(Color.gray);
            } else {
                label.setForeground(foreground);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        repaint();
    }
}
