package com.syvotia.swing.model;

import com.syvotia.swing.SwingWorker;

import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the entries of one folder inside a zip file in three columns (name, size,
 * date), like FileTableModel does for a directory. Folders that the archive holds only as part of
 * longer entry names are listed as folder entries too.
 */
public class ZipFileTableModel extends AbstractTableModel implements ColumnSorter, Reloadable {

    private static final int NAME = 0;
    private static final int SIZE = 1;
    private static final int DATE = 2;
    private static final int COLUMNS = 3;

    private ZipFile zipFile;
    /**
     * The folder shown, as an entry name ending with "/"; "" is the root of the archive.
     */
    private String directory = "";
    private List entries = Collections.EMPTY_LIST;
    private String[] columnNames = {"Name", "Size", "Date"};
    private Component component;

    public ZipFileTableModel(ZipFile zipFile, Component component) {
        if (zipFile == null) {
            throw new NullPointerException("ZipFile can't be null");
        }
        this.zipFile = zipFile;
        this.component = component;
        loadLazy();
    }

    public ZipFile getZipFile() {
        return zipFile;
    }

    public boolean isRootDirectory() {
        return directory.length() == 0;
    }

    /**
     * Shows the folder named by a folder entry, such as "a/b/".
     */
    public void changeDirectory(String name) {
        directory = name;
        loadLazy();
    }

    /**
     * Shows the folder holding the current one; at the root nothing changes.
     */
    public void upDirectory() {
        if (isRootDirectory()) {
            return;
        }
        int index = directory.lastIndexOf('/', directory.length() - 2);
        changeDirectory(directory.substring(0, index + 1));
    }

    /**
     * The entries directly inside the folder: "a/b/c.txt" is listed in "a/b/", and in "a/" it
     * stands for the folder "a/b/".
     */
    private List listEntries() {
        Map map = new LinkedHashMap();
        for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String name = entry.getName();
            if (!name.startsWith(directory) || name.length() == directory.length()) {
                continue;
            }
            int index = name.indexOf('/', directory.length());
            if (index == -1) {
                map.put(name, entry);
            } else {
                String folder = name.substring(0, index + 1);
                if (!map.containsKey(folder)) {
                    map.put(folder, folder.equals(name) ? entry : new ZipEntry(folder));
                }
            }
        }
        List l = new ArrayList(map.values());
        Collections.sort(l, ZipEntryComparator.INSTANCE);
        return l;
    }

    /**
     * The wait cursor stays until done() runs and is cleared in finally, so a failed load still
     * restores it.
     */
    private void loadLazy() {
        if (component != null) {
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        SwingWorker task = new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                return listEntries();
            }

            @Override
            protected void done() {
                try {
                    entries = (List) get();
                    fireTableDataChanged();
                } catch (Exception ex) {
                    Logger.getLogger(ZipFileTableModel.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (component != null) {
                        component.setCursor(null);
                    }
                }
            }
        };
        task.execute();
    }

    public void reload() {
        loadLazy();
    }

    /**
     * Folders come before files, and last when descending, as in FileTableModel.
     */
    public void sortColumn(final int column, boolean ascending) {
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                ZipEntry e1 = (ZipEntry) o1;
                ZipEntry e2 = (ZipEntry) o2;
                if (column == NAME || e1.isDirectory() != e2.isDirectory()) {
                    return ZipEntryComparator.INSTANCE.compare(e1, e2);
                }
                return column == SIZE ? Long.compare(e1.getSize(), e2.getSize())
                        : Long.compare(e1.getTime(), e2.getTime());
            }
        };
        Collections.sort(entries, ascending ? comp : new FileTableModel.ReverseComparator(comp));
        fireTableDataChanged();
    }

    public int getRowCount() {
        return entries.size();
    }

    public int getColumnCount() {
        return COLUMNS;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case NAME:
                return ZipEntry.class;
            case DATE:
                return Date.class;
        }
        return super.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        ZipEntry entry = (ZipEntry) entries.get(row);
        switch (column) {
            case NAME:
                return entry;
            case SIZE:
                // An unknown size (-1) and folders show as empty cells.
                return entry.isDirectory() || entry.getSize() < 0 ? null : new Long(entry.getSize());
            case DATE:
                return entry.getTime() == -1 ? null : new Date(entry.getTime());
        }
        return null;
    }
}
