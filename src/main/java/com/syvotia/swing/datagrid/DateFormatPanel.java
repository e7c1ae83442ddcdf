package com.syvotia.swing.datagrid;

import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.ResourceManager;
import com.syvotia.swing.SwingWorker;
import com.syvotia.swing.cell.LocaleCellRenderer;
import com.syvotia.swing.cell.ObjectCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A panel that provide date format ui presentation. 
 * <p>
 * This panel only contains a list whose cell renderer shows the result formatted 
 * in that locale with that DateFormat using the current date. Below it is a locale 
 * combo box.
 * 
 */
class DateFormatPanel extends JPanel implements ActionListener, PopupMenuListener, CellAttributesPanel.Formatable {
    private static final int DEFAULT_GAP = 5;
    /**
     * Format type constants. getModel and getAllFormat handle only these three values.
     */
    public static final int DATE = 0;
    public static final int TIME = 1;
    public static final int DATE_TIME = 2;
    private DateFormat format;
    private Locale locale = Locale.getDefault();
    /**
     * -1 differs from every type, so the constructor's setFormatType(DATE) sees a change and loads
     * the first list model.
     */
    private int formatType = -1;
    private JList typeList;
    private JComboBox localeComboBox;
    private ResourceManager manager;

    private String getString(String key) {
        return manager.getString(key);
    }

    public DateFormatPanel(ResourceManager manager) {
        this.manager = manager;
        JLabel typeLabel = new JLabel(getString("dateFormatTypeLabel"));
        typeList = new JList();
        typeList.setCellRenderer(new DateFormatCellRenderer());
        typeList.setVisibleRowCount(5);
        // The format picked in the list is the one the cell attributes dialog applies.
        typeList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (typeList.getSelectedValue() != null) {
                    setFormat((DateFormat) typeList.getSelectedValue());
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(typeList);
        scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        Dimension size = scrollPane.getPreferredSize();
        scrollPane.setPreferredSize(new Dimension(200, size.height));
        scrollPane
                .setMaximumSize(new Dimension(200, size.height));
        // locale combo box
        JLabel localeLabel = new JLabel(getString("localeLabel"));
        localeComboBox = new JComboBox(ModelFactory.createComboBoxModel(getSimpleLocale()));
        LocaleCellRenderer cellRenderer = new MyLocaleCellRenderer();
        cellRenderer.setDisplayNameUsed(true);
        localeComboBox.addPopupMenuListener(this);
        localeComboBox.setRenderer(cellRenderer);
        localeComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        localeComboBox.addActionListener(this);
        Dimension pref = localeComboBox.getPreferredSize();
        pref.width = 200;
        localeComboBox.setMaximumSize(pref);
        localeComboBox.setPreferredSize(pref);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(typeLabel);
        add(scrollPane);
        add(Box.createVerticalStrut(DEFAULT_GAP));
        add(localeLabel);
        add(localeComboBox);
        add(Box.createVerticalGlue()); // a spring
        setFormatType(DateFormatPanel.DATE);
    }

    static class MyLocaleCellRenderer extends LocaleCellRenderer {
        // set some internal states to show nothing
        // when emtpy object is set. 
        @Override
        protected void setValue(Object value) {
            super.setValue(value);
            if (value == null) {
                // A single space rather than empty text keeps placeholder rows at normal height.
                label.setText(" ");
            }
        }

    }

    // DateFormat cell renderer
    static class DateFormatCellRenderer extends ObjectCellRenderer {
        /**
         * Created once, so every row formats the same instant and the list shows how the formats
         * differ, not how the time changes.
         */
        private Date date = new Date();

        @Override
        protected void setValue(Object value) {
            super.setValue(value);
            if (value instanceof DateFormat) {
                DateFormat format = (DateFormat) value;
                label.setText(format.format(date));
            }
        }
    }

    // Initial locale list: an empty place holder, the default locale and
    // the US locale; the remaining slots stay empty until all locales are loaded.
    private Locale[] getSimpleLocale() {
        Locale[] locales = new Locale[8];
        locales[1] = Locale.getDefault();
        locales[2] = Locale.US;
        return locales;
    }

    // All available locales, with the default locale first and the US locale next
    private Locale[] getAllLocale() {
        Locale[] available = DateFormat.getAvailableLocales();
        List list = new ArrayList(available.length);
        for (int i = 0; i < available.length; i++) {
            Locale locale = available[i];
            // The default goes to the front, pushing a US entry already there to second. US goes
            // second if the default is already first, otherwise first. Either way the result
            // starts with default, then US. If the default is US, only this branch matches.
            if (locale.equals(Locale.getDefault())) {
                list.add(0, locale);
            } else if (locale.equals(Locale.US)) {
                if (!list.isEmpty() && Locale.getDefault().equals(list.get(0))) {
                    list.add(1, locale);
                } else {
                    list.add(0, locale);
                }
            } else {
                list.add(locale);
            }
        }
        return (Locale[]) list.toArray(new Locale[list.size()]);
    }

    /**
     * Per-type caches of list models keyed by locale, so each locale's formats are built once per
     * type.
     */
    private Map dateMap = new HashMap();
    private Map timeMap = new HashMap();
    private Map dateTimeMap = new HashMap();
    private boolean allLocaleLoaded;

    private ListModel getModel() {
        Map formatMap = null;
        int type = getFormatType();
        if (type == DATE) {
            formatMap = dateMap;
        } else if (type == TIME) {
            formatMap = timeMap;
        } else if (type == DATE_TIME) {
            formatMap = dateTimeMap;
        }
        // formatMap is null for any type other than DATE, TIME or DATE_TIME, so the type must be
        // one of these.
        if (formatMap.containsKey(getLocale())) {
            return (ListModel) formatMap.get(getLocale());

        } else {

            List allFormat = getAllFormat(getFormatType(), getLocale());
            ListModel model = ModelFactory.createListModelByReference(allFormat);
            formatMap.put(getLocale(), model);
            return model;
        }
    }

    // Formats from DateFormat.SHORT down to DateFormat.FULL
    private List getAllFormat(int type, Locale locale) {
        List formats = new ArrayList();
        if (type == DATE) {
            // DateFormat.SHORT is 3 and FULL is 0, so this yields four formats: SHORT, MEDIUM,
            // LONG, FULL. The combined case below yields 4 x 4 = 16.
            for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--) {
                DateFormat format = DateFormat.getDateInstance(i, locale);
                formats.add(format);
            }
        } else if (type == TIME) {
            for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--) {
                DateFormat format = DateFormat.getTimeInstance(i, locale);
                formats.add(format);
            }
        } else if (type == DATE_TIME) {
            for (int i = DateFormat.SHORT; i >= DateFormat.FULL; i--) {
                for (int j = DateFormat.SHORT; j >= DateFormat.FULL; j--) {
                    DateFormat format = DateFormat.getDateTimeInstance(i, j, locale);
                    formats.add(format);
                }
            }
        }
        return formats;
    }

    public DateFormat getFormat() {
        return format;
    }

    public void setFormat(Format newFormat) {
        // The argument must be a DateFormat or null. Any other Format throws ClassCastException.
        DateFormat format = (DateFormat) newFormat;
        this.format = format;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void setLocale(Locale locale) {
        Locale oldValue = this.locale;
        this.locale = locale;

        // The list model is replaced only when the locale actually changes.
        if ((oldValue == null && locale != null) || !oldValue.equals(locale)) {
            typeList.setModel(getModel());
        }
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int formatType) {
        int oldValue = this.formatType;
        this.formatType = formatType;
        if (oldValue != formatType) {
            typeList.setModel(getModel());
        }
    }

    // ActionListener: change a new locale, CellRenders registered 
    // to the list box
    public void actionPerformed(ActionEvent e) {
        // NOTE: The selected Item may return null. No action 
        // should be dione if the locale is null
        if (e.getSource() == localeComboBox) {
            // Placeholder slots hold null, so picking one leaves the locale unchanged.
            Locale locale = (Locale) localeComboBox.getSelectedItem();
            if (locale != null) {
                setLocale(locale);
            }
        }
    }

    // Called when locale popup menu is about to display. Loads all
    // locales into the combo box
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (allLocaleLoaded) {
            return;
        }

        // The worker gathers all locales off the event thread, but the get() below waits for it,
        // so the popup opens with the full list.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                return getAllLocale();
            }

            @Override
            protected void done() {
                try {
                    Locale[] locales = ((Locale[]) get());
                    configureComboBox(locales);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        worker.execute();
        try {
            Locale[] locales = ((Locale[]) worker.get());
            // configureComboBox may also run from done(). It rebuilds from index 3 each time, so
            // running it twice gives the same list.
            configureComboBox(locales);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // fill the combo box with the loaded locales, keeping its first three entries
    private void configureComboBox(Locale[] locales) {
        // Set first so later popups skip the reload.
        allLocaleLoaded = true;
        // The combo box model must also be a List, or this cast fails.
        List list = (List) localeComboBox.getModel();
        // Keeps entries 0 to 2 (placeholder, default, US). locales starts with default, then US;
        // when the default is US or not listed, US is locales[0] and the other locales follow it.
        int from = locales.length > 1 && Locale.US.equals(locales[1]) ? 2 : 1;
        list.subList(3, list.size()).clear();
        list.addAll(Arrays.asList(locales).subList(from, locales.length));
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }

}
