/*
 * Backs a Swing table with the entries of one directory, one row per File, and five columns: name,
 * size, type, date and attributes. The constructor looks up two optional FileSystemView methods by
 * reflection. It then fills the row list either at once or through a background worker that swaps
 * in the new list and fires a data-change event. sortColumn reorders that same list using
 * per-column comparators cached in static lists shared by every instance. setValueAt only replaces
 * the File held in a row.
 */
package com.syvotia.swing.model;

import com.syvotia.swing.SwingWorker;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.filechooser.FileSystemView;
import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel implements ColumnSorter, Reloadable {

    private static final int NAME = 0;
    private static final int SIZE = 1;
    private static final int TYPE = 2;
    private static final int DATE = 3;
    private static final int ATTR = 4;
    private static final int COLUMNS = 5;
    /**
     * Per-column comparator caches, indexed by the column constants and filled lazily by
     * getComparator. Because they are static, the first comparator built for a column serves every
     * model, and that inner comparator reads names and types through the model that created it.
     */
    private static List order;
    private static List reverseOrder;

    static {
        // nCopies gives an immutable list, so its nulls are copied into ArrayLists whose slots
        // getComparator can later set.
        List l = Collections.nCopies(COLUMNS, null);
        order = new ArrayList(COLUMNS);
        order.addAll(l);

        reverseOrder = new ArrayList(COLUMNS);
        reverseOrder.addAll(l);
    }
    private File directory;
    /**
     * Stays empty until the first load finishes; on the lazy path the table reports zero rows
     * until the worker's done step replaces this list.
     */
    private List files = Collections.EMPTY_LIST;
    private FileSystemView fsv;
    private Method nameMethod;
    private Method typeMethod;
    private String[] columnNames = {"Name", "Size", "Type", "Date", "Attr"};
    private Component component;

    public FileTableModel(File directory) {
        this(directory, false, null);
    }

    public FileTableModel(File directory, boolean sync, Component component) {
        if (directory == null) {
            throw new NullPointerException("File can't be null");
        }

        this.component = component;
        fsv = FileSystemView.getFileSystemView();

        // If a lookup fails, the exception is dropped and the field stays null. getName then falls
        // back to File.getName, and getType returns null. If the first lookup fails, the second is
        // never tried.
        try {
            Class[] type = new Class[]{File.class};
            nameMethod = fsv.getClass().getMethod("getSystemDisplayName", type);
            typeMethod = fsv.getClass().getMethod("getSystemTypeDescription", type);
        } catch (Exception ex) {
        }

        this.directory = directory;
        if (sync) {
            load();
        } else {
            loadLazy();
        }
    }

    private List listFiles() {
        File f = directory;
        if (f.exists() && f.isDirectory()) {
            // The false argument turns file hiding off, so hidden entries are listed too; a
            // missing path or a plain file gives an empty list instead.
            List l = Arrays.asList(fsv.getFiles(f, false));
            Collections.sort(l, FileComparator.INSTANCE);
            return l;
        }

        return Collections.emptyList();
    }

    private void load() {
        files = listFiles();
    }

    private void loadLazy() {
        if (component != null) {
            // The cursor is reset in the finally block of done, whether the listing succeeded or
            // threw.
            component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        SwingWorker task = new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                return listFiles();
            }

            @Override
            protected void done() {
                try {
                    // get rethrows any failure from listFiles; that failure is logged and the
                    // previous list is kept.
                    List list = (List) get();
                    files = list;
                    fireTableDataChanged();
                } catch (Exception ex) {
                    Logger.getLogger(FileTableModel.class.getName()).log(Level.SEVERE, null, ex);
                } finally {
                    if (component != null) {
                        component.setCursor(null);
                    }
                }
            }
        };
        task.execute();
    }

    public File getDirectory() {
        return directory;
    }

    // <<Reloadable<<
    public void reload() {
        // Reloads asynchronously, so the old rows stay until the new listing arrives. Any earlier
        // column sort is lost because the new list comes back in FileComparator order.
        loadLazy();
    }

    /**
     * Builds the ascending comparator on first use, then wraps it once in a ReverseComparator for
     * descending order; both are stored so later calls reuse them.
     */
    private Comparator getComparator(int column, boolean ascending) {
        Comparator comp = (Comparator) order.get(column);
        if (comp == null) {
            comp = createComparator(column);
            order.set(column, comp);
        }

        if (ascending) {
            return comp;
        } // descending
        else {
            Comparator reverseComp = (Comparator) reverseOrder.get(column);
            if (reverseComp == null) {
                reverseComp = new ReverseComparator(comp);
                reverseOrder.set(column, reverseComp);
            }

            return reverseComp;
        }
    }

    private Comparator createComparator(int column) {
        return new ColumnComparator(column);
    }

    public void sortColumn(int column, boolean ascending) {
        // Sorts the current list in place; the list from Arrays.asList supports set, which sorting
        // needs.
        Collections.sort(files, getComparator(column, ascending));
        fireTableDataChanged();
    }
    // <<ColumnSorter<<

    // >>AbstractTableModel>>
    @Override
    public int getRowCount() {
        return files.size();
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
                return File.class;
            case DATE:
                return Date.class;
        }

        return super.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        File f = (File) files.get(row);
        switch (column) {
            case NAME:
                return f;
            case SIZE:
                // Directories and missing files show an empty size cell.
                if (!f.exists() || f.isDirectory()) {
                    return null;
                }

                String size = null;
                // Divides by 1024 once per unit with truncation, stopping at GB: 1536 bytes gives
                // "1 KB", and 5,000,000 gives 4882 KB and then "4 MB".
                long len = f.length();
                if (len < 1024) {
                    size = len + " Bytes";
                } else {
                    len /= 1024;
                    if (len < 1024) {
                        size = len + " KB";
                    } else {
                        len /= 1024;
                        if (len < 1024) {
                            size = len + " MB";
                        } else {
                            len /= 1024;
                            size = len + " GB";
                        }
                    }
                }
                return size;
            case TYPE:
                return getType(f);
            case DATE:
                if (!f.exists()) {
                    return null;
                }

                long time = f.lastModified();
                // lastModified returns 0 when the time is unknown or cannot be read, which is
                // shown as an empty cell.
                return time == 0 ? null : new Date(time);
            case ATTR:
                return getAttr(f);
        }

        return null;
    }

    @Override
    public void setValueAt(Object o, int row, int column) {
        switch (column) {
            case NAME:
                // Only the File held in the row is replaced; nothing on disk is renamed, and other
                // value types and other columns are ignored.
                if (o instanceof File) {
                    File oldFile = (File) getValueAt(row, column);
                    if (!oldFile.equals(o)) {
                        files.set(row, o);
                        fireTableRowsUpdated(row, row);
                    }
                }
                break;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column == NAME;
    }

    private String getName(File f) {
        String name = null;
        if (nameMethod != null) {
            try {
                name = (String) nameMethod.invoke(fsv, f);
            } catch (Exception ex) {
            }
        }

        if (name == null) {
            name = f.getName();
        }

        return name;
    }

    private String getType(File f) {
        String type = null;
        if (typeMethod != null) {
            try {
                type = (String) typeMethod.invoke(fsv, f);
            } catch (Exception ex) {
            }
        }

        return type;
    }

    private String getAttr(File f) {
        if (!f.exists()) {
            return null;
        }

        // Returns "R" when the file is not writable, "H" when it is hidden, "RH" for both and an
        // empty string for neither.
        String attributes = "";
        if (!f.canWrite()) {
            attributes += "R";
        }
        if (f.isHidden()) {
            attributes += "H";
        }
        return attributes;
    }

    class ColumnComparator implements Comparator {

        private int column;

        public ColumnComparator(int column) {
            this.column = column;
        }

        public int compare(Object o1, Object o2) {
            File f1 = (File) o1;
            File f2 = (File) o2;

            // Directories sort before files under every column, and within each group the column's
            // value decides. The descending wrapper swaps the arguments, so it also puts
            // directories after files.
            boolean b1 = f1.isDirectory();
            boolean b2 = f2.isDirectory();
            if (b1 && b2) {
                return com(f1, f2);
            } else if (b1) {
                return -1;
            } else if (b2) {
                return 1;
            }

            return com(f1, f2);
        }

        private int com(File f1, File f2) {
            switch (column) {
                case NAME:
                    // Name compares display names ignoring case, and type and attributes compare
                    // their strings through StringComparator. Size and date compare the raw longs,
                    // not the formatted cell text.
                    return StringComparator.INSTANCE.compareIgnoreCase(FileTableModel.this.getName(f1), FileTableModel.this.getName(f2));
                case SIZE:
                    return Long.compare(f1.length(), f2.length());
                case TYPE:
                    return StringComparator.INSTANCE.compare(FileTableModel.this.getType(f1), FileTableModel.this.getType(f2));
                case DATE:
                    return Long.compare(f1.lastModified(), f2.lastModified());
                case ATTR:
                    return StringComparator.INSTANCE.compare(FileTableModel.this.getAttr(f1), FileTableModel.this.getAttr(f2));
            }

            // An unknown column treats all entries as equal.
            return 0;
        }
    }

    static class ReverseComparator implements Comparator {

        private Comparator c;

        public ReverseComparator(Comparator c) {
            this.c = c;
        }

        public int compare(Object o1, Object o2) {
            // Swapping the arguments reverses every result of the wrapped comparator.
            return c.compare(o2, o1);
        }
    }
}
