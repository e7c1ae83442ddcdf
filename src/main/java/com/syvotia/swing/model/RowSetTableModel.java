/*
 * Presents a javax.sql RowSet as a paged Swing table model. Changing the URL, username, password
 * or command, or calling reload, marks the model invalid; showPage then re-executes the row set,
 * counts rows by jumping to the last one and moves the cursor to the requested row, either on the
 * caller's thread (sync) or on a low-priority background thread that locks the row set. The row
 * set's listener callbacks derive rowIndex and pageIndex from the cursor and fire table and
 * property events on the event thread. The model also listens to its own pageIndex and rowIndex
 * events, and these write deferred edits and staged inserts according to the auto update and
 * insert policies.
 */
package com.syvotia.swing.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import javax.sql.rowset.CachedRowSet;
import javax.swing.SwingUtilities;

public class RowSetTableModel extends ResultSetTableModel {
    private static final Logger log = Logger.getLogger(RowSetTableModel.class.getName());

    private RowSet rs;
    /**
     * When true, showPage does its work on the calling thread; otherwise each call starts a new
     * background thread.
     */
    private boolean sync;
    /**
     * Set by a changed connection setting, a changed command or reload, so the next showPage
     * re-executes; doRowSetChanged ignores events while it is set.
     */
    private boolean invalid = true;
    private boolean rowCountUnknown = true;
    /**
     * Rows on the last page when it is partial; 0 means the last page is full.
     */
    private int lastPageRows;
    private int columnCount;
    private int rowCount;
    /**
     * A value of -1 means no paging; the constructor maps every non-positive size to it.
     */
    private int pageSize;
    private int pageCount;
    /**
     * Both stay -1 until the first row set event and are assigned only in doRowSetChanged, from
     * the cursor position.
     */
    private int pageIndex = -1;
    private int rowIndex = -1;
    /**
     * Data rows whose edits are waiting for doUpdate.
     */
    private Set updateSet = new HashSet();
    /**
     * Deferred cell values by data row, applied just before that row is written.
     */
    private Map updateValues = new HashMap();
    /**
     * True only while showPage repositions the cursor, so cursor moves made by reads, writes and
     * deletes raise no page events.
     */
    private boolean moveCursor;
    /**
     * Captured after each execute; null before the first one, which makes column names null and
     * column classes Object.
     */
    private ResultSetMetaData metaData;

    public RowSetTableModel(RowSet rs, int pageSize) {
        this(rs, false, pageSize);
    }

    public RowSetTableModel(RowSet rs, boolean sync, int pageSize) {
        if (rs == null) {
            throw new NullPointerException("RowSet cannot be null");
        }
        this.rs = rs;
        this.sync = sync;
        this.pageSize = pageSize > 0 ? pageSize : -1;

        // Listeners are added before any load so that execute's events reach the model; in async
        // mode nothing loads until reload is called.
        init();
        if (sync) {
            showPage();
        }
    }

    private void init() {
        rs.addRowSetListener(new RowSetHandler());
        addPropertyChangeListener(new Handler());
    }

    /**
     * invalid is cleared before doRowSetChanged because that method returns early while the flag
     * is set.
     */
    private void execute(int pageIndex) throws SQLException {
        rs.execute();
        metaData = rs.getMetaData();
        fetchData(pageIndex);
        invalid = false;
        doRowSetChanged(null);
    }

    private void fetchData(int pageIndex) throws SQLException {
        columnCount = getMetaData().getColumnCount();

        if (pageSize > 0) {
            try {
                rs.setFetchSize(pageSize);
            } catch (SQLException e) {
                error(e);
            }
        }

        // The row count is the 1-based number of the last row; an empty result yields 0.
        if (rs.last()) {
            rowCount = rs.getRow();
        } else {
            rowCount = 0;
        }

        if (pageSize > 0) {
            // Ceiling division: 23 rows with page size 10 give 2 pages and remainder 3, which
            // makes 3 pages.
            pageCount = rowCount / pageSize;
            lastPageRows = rowCount % pageSize;
            if (lastPageRows != 0) {
                pageCount++;
            }
        } else {
            if (rowCount > 0) {
                pageCount = 1;
            } else {
                pageCount = 0;
            }
        }

        // Leaves the cursor before the first row until showPage positions it.
        rs.beforeFirst();
    }

    private void showPageForRow(int rowIndex) {
        // Row 25 with page size 10 falls on page 2.
        int currentPage = rowIndex / pageSize;
        showPage(currentPage, rowIndex);
    }

    private void showPage() {
        showPage(0, 0);
    }

    /**
     * Positions the cursor at rowIndex + 1 because JDBC rows are 1-based; the resulting
     * cursorMoved event, let through by moveCursor, updates the indices and fires the events.
     */
    private void showPage(int pageIndex, int rowIndex) {
        int oldRowCount = rowCount;
        int oldPageCount = pageCount;
        int oldPageIndex = pageIndex;
        int oldRowIndex = -1;

        if (sync) {
            try {
                if (invalid) {
                    execute(pageIndex);
                }

                int newRowCount = rowCount;
                int newPageCount = pageCount;
                int newPageIndex = oldPageIndex > (rowCount - 1) ? (rowCount - 1) : pageIndex;
                int newRowIndex = rowIndex;

                try {
                    // The finally block clears the flag even when absolute throws, so later moves
                    // are not treated as page moves.
                    moveCursor = true;
                    rs.absolute(rowIndex + 1);
                } finally {
                    moveCursor = false;
                }
            } catch (SQLException e) {
                error(e);
            }
        } else {
            // Locks the row set so this work cannot interleave with getValueAt or setValueAt,
            // which lock the same object.
            Runnable runner = new Runnable() {
                public void run() {
                    synchronized (rs) {
                        try {
                            if (invalid) {
                                execute(pageIndex);
                            }

                            int newRowCount = rowCount;
                            int newPageCount = pageCount;
                            int newPageIndex = oldPageIndex > (rowCount - 1) ? (rowCount - 1) : pageIndex;
                            int newRowIndex = rowIndex;

                            try {
                                moveCursor = true;
                                rs.absolute(rowIndex + 1);
                            } finally {
                                moveCursor = false;
                            }
                        } catch (SQLException e) {
                            error(e);
                        }
                    }
                }
            };

            Thread t = new Thread(runner);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    public void setUrl(String url) {
        String oldValue = getUrl();
        try {
			rs.setUrl(url);
		} catch (SQLException e) {
			error(e);
		}
        // invalid is set only when the value really changed; a failed rs.setUrl still fires the
        // property event.
        if (!eq(oldValue, url)) {
            invalid = true;
        }
        firePropertyChange("url", oldValue, url);
    }

    public String getUrl() {
        try {
			// A failure of the row set is reported as a null URL.
			return rs.getUrl();
		} catch (SQLException e) {
			return	null;
		}
    }

    public void setUsername(String username) {
        String oldValue = getUsername();
        try {
			rs.setUsername(username);
		} catch (SQLException e) {
			error(e);
		}
        if (!eq(oldValue, username)) {
            invalid = true;
        }
        firePropertyChange("username", oldValue, username);
    }

    public String getUsername() {
        return rs.getUsername();
    }

    public void setPassword(String password) {
        String oldValue = getPassword();
        try {
			rs.setPassword(password);
		} catch (SQLException e) {
			error(e);
		}
        if (!eq(oldValue, password)) {
            invalid = true;
        }
    }

    public String getPassword() {
        return rs.getPassword();
    }

    public void setCommand(String sql) {
        String oldValue = getCommand();
        try {
			rs.setCommand(sql);
		} catch (SQLException e) {
			error(e);
		}
        if (!eq(oldValue, sql)) {
            invalid = true;
        }
        firePropertyChange("command", oldValue, sql);
    }

    public String getCommand() {
        return rs.getCommand();
    }

    void setTableName0(String tableName) {
        try {
            // Only a CachedRowSet takes the table name; other RowSets ignore it.
            if (rs instanceof CachedRowSet) {
                ((CachedRowSet) rs).setTableName(tableName);
            }
        } catch (SQLException e) {
            error(e);
        }
    }

    void setKeyColumns0(int[] keyColumns) {
        try {
            if (rs instanceof CachedRowSet) {
                ((CachedRowSet) rs).setKeyColumns(keyColumns);
            }
        } catch (SQLException e) {
            error(e);
        }
    }

    /**
     * Scans the inherited key column array linearly; null means no column is a key.
     */
    private boolean isKeyColumn(int column) {
        int[] keyColumns = getKeyColumns();
        if (keyColumns != null) {
            for (int i = 0; i < keyColumns.length; i++) {
                if (keyColumns[i] == column) {
                    return true;
                }
            }
        }

        return false;
    }

    public void reload() {
        // Forces re-execution, then shows row 0 of page 0.
        invalid = true;
        showPage();
    }

    public void firstPage() {
        if (hasPreviousPage()) {
            setPageIndex(0);
        }
    }

    public void lastPage() {
        if (hasNextPage()) {
            setPageIndex(pageCount - 1);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Moving forward selects the first row of the target page and moving back selects its last
     * row; with page size 10, going from page 0 to page 2 selects row 20, and going from page 2 to
     * page 1 selects row 19.
     */
    public void setPageIndex(int pageIndex) {
        if (pageIndex < 0 || pageIndex > (pageCount - 1)) {
            throw new IndexOutOfBoundsException("page index muse be >= 0 && <= " + (pageCount - 1));
        }

        int oldValue = this.pageIndex;
        if (oldValue == pageIndex) {
            return;
        }

        int rowIndex;
        if (pageIndex > oldValue) {
            rowIndex = (pageIndex * pageSize);
        } else {
            rowIndex = ((pageIndex + 1) * pageSize - 1);
        }
        setRowIndex(rowIndex);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void nextPage() {
        if (pageIndex < (pageCount - 1)) {
            setPageIndex(pageIndex + 1);
        }
    }

    public void lastRow() {
        if (rowCount > 0) {
            setRowIndex(rowCount - 1);
        }
    }

    public void previousPage() {
        if (pageIndex > 0) {
            setPageIndex(pageIndex - 1);
        }
    }

    public void firstRow() {
        if (rowCount > 0) {
            setRowIndex(0);
        }
    }

    /**
     * Checks the index against all rows, not just the current page; the page is the row divided by
     * the page size (row 37 at size 10 is page 3) and always 0 when there is no paging.
     */
    public void setRowIndex(int rowIndex) {
        if (rowIndex < 0 || rowIndex > (rowCount - 1)) {
            throw new IndexOutOfBoundsException("row index muse be >= 0 && <= " + (rowCount - 1));
        }
        int oldValue = getRowIndex();
        if (oldValue == rowIndex) {
            return;
        }

        int newPageIndex = 0;
        if (pageSize != -1) {
            newPageIndex = (rowIndex / pageSize);
        }
        showPage(newPageIndex, rowIndex);
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * The data row shown as model row 0 of the current page.
     */
    public int getFirstRowIndex() {
        if (pageSize > 0) {
            return pageSize * getPageIndex();
        } else {
            return 0;
        }
    }

    public int getAllRowCount() {
        return rowCount;
    }

    public void nextRow() {
        int currentRow = getRowIndex();
        if (currentRow < (rowCount - 1)) {
            setRowIndex(currentRow + 1);
        }
    }

    public void previousRow() {
        int currentRow = getRowIndex();
        if (currentRow > 0) {
            setRowIndex(currentRow - 1);
        }
    }

    /**
     * Page 2 at size 10 maps model row 4 to data row 24.
     */
    public int modelToDataRow(int modelRow) {
        if (pageSize > 0) {
            int pageIndex = getPageIndex();
            return pageIndex * pageSize + modelRow;
        } else {
            return modelRow;
        }
    }

    /**
     * Inverse of modelToDataRow, with the page dropped: data row 24 becomes 4.
     */
    public int dataToModelRow(int dataRow) {
        if (pageSize > 0) {
            return dataRow % pageSize;
        } else {
            return dataRow;
        }
    }

    /**
     * Inserts at once with whatever values the insert row holds.
     */
    public void insertRow() {
        try {
            rs.moveToInsertRow();
            rs.insertRow();
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }
    }

    // set while a row staged by moveToInsertRow waits for the auto insert
    private boolean insertStaged;

    /**
     * Only stages the insert; doInsert writes it on a later page or row change, depending on the
     * insert policy.
     */
    public void moveToInsertRow() {
        try {
            rs.moveToInsertRow();
            insertStaged = true;
        } catch (SQLException e) {
            error(e);
        }
    }

    public void updateCell(int rowIndex, int columnIndex) {
        updateCell(rowIndex, rowIndex, columnIndex, columnIndex);
    }

    public void refreshCell(int rowIndex, int columnIndex) {
        refreshCell(rowIndex, rowIndex, columnIndex, columnIndex);
    }

    /**
     * The column bounds are not used; each row gets its deferred values re-applied before
     * updateRow, and the loop stops at the first row absolute cannot reach.
     */
    public void updateCell(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        try {
            for (int i = firstRow; i <= lastRow; i++) {
                if (rs.absolute(i + 1)) {
                	applyUpdateValues(i);
                	rs.updateRow();
                } else {
                	break;
                }
            }
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }
    }

    public void refreshCell(int firstRow, int lastRow, int firstColumn, int lastColumn) {
        try {
            for (int i = firstRow; i <= lastRow; i++) {
	            if (rs.absolute(i + 1)) {
	                rs.refreshRow();
	            } else {
	            	break;
	            }
            }
        } catch (SQLException e) {
            error(e);
        }
    }

    public void updateRow() {
        updateRow(getRowIndex());
    }

    public void updateRow(int rowIndex) {
        updateRow(rowIndex, rowIndex);
    }

    /**
     * checkIndex only checks the order of the bounds; rows past the end stop the loop in
     * updateCell.
     */
    public void updateRow(int firstRow, int lastRow) {
        checkIndex(firstRow, lastRow);
        int columnCount = getColumnCount();
        updateCell(firstRow, lastRow, 0, columnCount - 1);
    }

    public void deleteRow() {
        deleteRow(getRowIndex());
    }

    public void deleteRow(int rowIndex) {
        deleteRow(rowIndex, rowIndex);
    }

    /**
     * Rows past the end end the loop when absolute returns false.
     */
    public void deleteRow(int firstRow, int lastRow) {
        checkIndex(firstRow, lastRow);

        try {
            // following rows move up after each delete, so the position stays at firstRow
            for (int i = firstRow; i <= lastRow; i++) {
	            if (rs.absolute(firstRow + 1)) {
	                rs.deleteRow();
	            } else {
	            	break;
	            }
            }
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }
    }

    public void refreshRow() {
        refreshRow(getRowIndex());
    }

    public void refreshRow(int rowIndex) {
        refreshRow(rowIndex, rowIndex);
    }

    public void refreshRow(int firstRow, int lastRow) {
        checkIndex(firstRow, lastRow);
        int columnCount = getColumnCount();
        refreshCell(firstRow, lastRow, 0, columnCount - 1);
    }

    private ResultSetMetaData getMetaData() {
        return metaData;
    }

    /**
     * Rows on the current page: 0 before the first event, and 3 on the last page for 23 rows at
     * size 10.
     */
    public int getRowCount() {
        if (pageSize == -1) {
            return rowCount;
        }

        if (pageIndex == -1) {
            return 0;
        }

        if (pageIndex == pageCount - 1) {
            return lastPageRows == 0 ? pageSize : lastPageRows;
        } else {
            return pageSize;
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public String getColumnName(int columnIndex) {
        if (getMetaData() != null) {
            try {
                // Metadata columns are 1-based.
                return getMetaData().getColumnName(columnIndex + 1);
            } catch (SQLException e) {
                error(e);
            }
        }
        return null;
    }

    public Class getColumnClass(int columnIndex) {
        Class c = null;
        if (getMetaData() != null) {
            try {
                String name = getMetaData().getColumnClassName(columnIndex + 1);
                // Any failure, including an unknown class name, falls back to Object.
                c = Class.forName(name);
            } catch (Exception e) {
            }
        }

        if (c == null) {
            c = Object.class;
        }
        return c;
    }

    /**
     * Key columns are read-only; every other column is editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (isKeyColumn(columnIndex)) {
            return false;
        }
        return true;
    }

    /**
     * rowIndex is relative to the page: the cursor goes to the page's first row, steps forward
     * rowIndex rows, reads the value and returns to the saved position, where a saved 0 puts it
     * back before the first row.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object o = null;
        synchronized (rs) {
            try {
                int firstRow = getFirstRowIndex();
                int current = rs.getRow();
                rs.absolute(firstRow + 1);
                rs.relative(rowIndex);
                o = rs.getObject(columnIndex + 1);
                rs.absolute(current);
            } catch (SQLException e) {
                error(e);
            }
        }

        return o;
    }

    /**
     * Under JDBC, moving the cursor before updateRow discards pending updates, so under every
     * policy except CHANGE_CELL the value is also kept in updateValues for updateCell to apply
     * again.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        synchronized (rs) {
            try {
                int currentRow = getRowIndex();
                int dataRow = modelToDataRow(rowIndex);
                rs.absolute(dataRow + 1);
                rs.updateObject(columnIndex + 1, aValue);
                int updatePolicy = getAutoUpdatePolicy();
                if (updatePolicy == CHANGE_CELL) {
                    rs.updateRow();
                } else {
                    putUpdateValue(dataRow, columnIndex, aValue);
                    updateSet.add(new Integer(dataRow));
                }
                rs.absolute(currentRow + 1);
            } catch (SQLException e) {
                fireSyncFailed(e);
                error(e);
            }
        }
    }

    /**
     * Logs at FINER only; callers carry on.
     */
    private void error(Exception e) {
        log.log(Level.FINER, e.getMessage(), e);
    }

    /**
     * Nested map keyed by data row, then by 1-based column; a later edit to the same cell replaces
     * the earlier one.
     */
    private void putUpdateValue(int dataRow, int columnIndex, Object aValue) {
        Integer key = new Integer(dataRow);
        Map values = (Map) updateValues.get(key);
        if (values == null) {
            values = new HashMap();
            updateValues.put(key, values);
        }
        values.put(new Integer(columnIndex + 1), aValue);
    }

    private void applyUpdateValues(int dataRow) throws SQLException {
        // Removing the entry means each deferred value is applied only once.
        Map values = (Map) updateValues.remove(new Integer(dataRow));
        if (values != null) {
            Iterator i = values.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                rs.updateObject(((Integer) entry.getKey()).intValue(), entry.getValue());
            }
        }
    }

    private void checkIndex(int firstIndex, int lastIndex) {
        if (firstIndex > lastIndex) {
            throw new IllegalArgumentException("first index cannot > last index");
        }
    }

    private void firePageChanged1(int oldRowIndex, int newRowIndex, int oldPageIndex, int newPageIndex,
                                  int oldRowCount, int newRowCount, int oldPageCount, int newPageCount) {
        // A structure change is fired because the page's row count and the columns may differ
        // after a move or re-execution.
        fireTableStructureChanged();
        firePropertyChange("allRowCount", oldRowCount, newRowCount);
        firePropertyChange("pageCount", oldPageCount, newPageCount);
        firePropertyChange("pageIndex", oldPageIndex, newPageIndex);
        firePropertyChange("rowIndex", oldRowIndex, newRowIndex);
    }

    private void firePageChanged2(final int oldRowIndex, final int newRowIndex, final int oldPageIndex, final int newPageIndex,
                                  final int oldRowCount, final int newRowCount, final int oldPageCount, final int newPageCount) {
        // Defers to the event thread, because row set events can arrive on showPage's background
        // thread.
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        firePageChanged1(oldRowIndex, newRowIndex, oldPageIndex, newPageIndex,
                                oldRowCount, newRowCount, oldPageCount, newPageCount);
                    }
                });
    }

    private void fireRowChanged1(int row) {
        fireTableRowsUpdated(row, row);
    }

    private void fireRowChanged2(final int row) {
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        fireRowChanged1(row);
                    }
                });
    }

    public void acceptChanges() {
        if (rs instanceof CachedRowSet) {
            try {
                ((CachedRowSet) rs).acceptChanges();
            } catch (SQLException e) {
                fireSyncFailed(e);
                error(e);
            }
        }
    }

    /**
     * Indices come from the cursor: on JDBC row 25 at page size 10 the row index is 24 and the
     * page index 2; the fields are set before firing so Handler sees the new values.
     */
    private void doRowSetChanged(RowSetEvent event) {
        if (invalid) {
            return;
        }
        int oldRowCount = -1,
                oldPageCount = -1,
                oldRowIndex = rowIndex,
                oldPageIndex = pageIndex;
        int newRowCount = rowCount,
                newPageCount = pageCount,
                newRowIndex = getRowIndex0(),
                newPageIndex = getPageIndex0();
        rowIndex = newRowIndex;
        pageIndex = newPageIndex;
        firePageChanged2(oldRowIndex, newRowIndex, oldPageIndex, newPageIndex,
                oldRowCount, newRowCount, oldPageCount, newPageCount);
    }

    private void doRowChanged(RowSetEvent event) {
        // Converts the cursor's data row to a row on the current page.
        fireRowChanged2(dataToModelRow(getRowIndex0()));
    }

    /**
     * A move may reach another page and may run off the event thread, so it is announced as a
     * row set change.
     */
    private void doCursorMoved(RowSetEvent event) {
        if (!moveCursor) {
            return;
        }
        doRowSetChanged(event);
    }

    class RowSetHandler implements RowSetListener {
        public void rowSetChanged(RowSetEvent event) {
            if (log.isLoggable(Level.FINE)) {
                log.fine("rowSetChanged");
            }
            doRowSetChanged(event);
        }

        public void rowChanged(RowSetEvent event) {
            if (log.isLoggable(Level.FINE)) {
                log.fine("rowChanged");
            }
            doRowChanged(event);
        }

        public void cursorMoved(RowSetEvent event) {
            if (log.isLoggable(Level.FINE)) {
                log.fine("cursorMoved");
            }
            doCursorMoved(event);
        }
    }

    /**
     * getRowIndex0 returns -1 before the first row, and -1 / pageSize truncates to page 0.
     */
    private int getPageIndex0() {
        if (pageSize == -1) {
            return 0;
        }

        int row = getRowIndex0();
        return row / pageSize;
    }

    /**
     * getRow is 1-based and gives 0 off any row, so the result is -1 there.
     */
    private int getRowIndex0() {
    	try {
			return rs.getRow() - 1;
		} catch (SQLException e) {
			error(e);
			return -1;
		} 
    }

    /**
     * Writes each pending row and removes it through the iterator while holding the set's lock.
     */
    private void doUpdate() {
        synchronized (updateSet) {
            if (updateSet.isEmpty()) {
                return;
            }

            Iterator i = updateSet.iterator();
            while (i.hasNext()) {
                int row = ((Integer) i.next()).intValue();
                updateRow(row, row);
                i.remove();
            }
        }
    }

    private void doInsert() {
        if (!insertStaged)
            return;
        // The flag is cleared before the attempt, so a failed insert is not retried.
        insertStaged = false;
        try {
            rs.moveToInsertRow();
            rs.insertRow();
            // Returns the cursor to the row it was on before the insert row.
            rs.moveToCurrentRow();
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }
    }

    /**
     * Runs from Handler after a pageIndex event, so pending work is written once the page has
     * changed.
     */
    private void doPageIndexChanged(PropertyChangeEvent e) {
        int updatePolicy = getAutoUpdatePolicy();
        int insertPolicy = getAutoInsertPolicy();

        if (updatePolicy == CHANGE_PAGE) {
            doUpdate();
        }

        if (insertPolicy == CHANGE_PAGE) {
            doInsert();
        }
    }

    private void doRowIndexChanged(PropertyChangeEvent e) {
        int updatePolicy = getAutoUpdatePolicy();
        int insertPolicy = getAutoInsertPolicy();

        if (updatePolicy == CHANGE_ROW) {
            doUpdate();
        }

        if (insertPolicy == CHANGE_ROW) {
            doInsert();
        }
    }

    /**
     * Routes the model's own property events by name to the policy handlers.
     */
    class Handler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();
            if (property == "pageIndex") {
                doPageIndexChanged(e);
            } else if (property == "rowIndex") {
                doRowIndexChanged(e);
            }
        }
    }
}
