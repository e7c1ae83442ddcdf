package com.syvotia.swing.model;

import com.syvotia.sql.SyncEvent;
import com.syvotia.sql.SyncListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel implement for {@link ResultSet}
 *
 * 提供对结果集的分页功能和对结果集元数据的支持
 * 在构造器中必须指定 <code>sql</code>, <code>url</code> 参数，或直接指定 <code>ResultSet</code>对象
 * 连接用户名和密码参数如果不需要可以不用设置
 * 默认的分页大小为-1，表示不分页，分页大小可以在构造器中设置
 * 默认的分页属性名为<code>pageIndex</code>，和JavaBeans的 <code>PropertyChangeEvent</code> 激活机制相同
 * 用户可以使用 <code>addPropertyChangeListener</code> 和 <code>removePropertyChangeListener</code> 添加监听器
 * 访问某一页或某一行后，对表模型所进行的任何操作都针对其对应于该页或该行的<code>ResultSet</code>对象
 */
public class ResultSetTableModel
    extends AbstractTableModel
    implements Reloadable, Pageable {

    static private final Logger log = Logger.
        getLogger(ResultSetTableModel.class.getName());

    /**
     * Auto update/insert policy: act when a cell has changed
     */
    static public final int CHANGE_CELL = 0;

    /**
     * Auto update/insert policy: act when the row index has changed
     */
    static public final int CHANGE_ROW = 1;

    /**
     * Auto update/insert policy: act when the page index has changed
     */
    static public final int CHANGE_PAGE = 2;

    /**
     * Auto update/insert policy: off
     */
    static public final int OFF = 3;

    /**
     * Represent all row count unknow
     */
    static public final int UNKNOWN_COUNT = -1;

    /**
     * SQL query command
     *
     * @see ResultSetTableModel#setCommand
     */
    private String sql;

    /**
     * Database connection URL
     *
     * @see ResultSetTableModel#setUrl
     */
    private String url;

    /**
     * Database connection username
     *
     * @see ResultSetTableModel#setUsername
     */
    private String username;

    /**
     * Database connection username password
     *
     * @see ResultSetTableModel#setPassword
     */
    private String password;

    /**
     * Result set
     */
    private ResultSet rs;

    /**
     * Database connection
     */
    private Connection conn;

    /**
     * This table model whether is invalid
     */
    private boolean invalid = true;

    /**
     * Column count of underlie result set
     */
    private int columnCount;

    /**
     * Column data
     */
    private ColumnData columnData;

    /**
     * Page data of table
     */
    private PageData pageData;

    /**
     * Whether use synchronous mode to deal with the result set
     */
    private boolean sync;

    /**
     * Page size of table
     */
    private int pageSize;

    /**
     * Page count
     */
    private int pageCount = -1;

    /**
     * Row count
     */
    private int rowCount = -1;

    /**
     * Auto update policy
     */
    private int updatePolicy;

    /**
     * Auto insert policy
     */
    private int insertPolicy;

    /**
     * Update row index which updated cell belongs to
     *
     * <p>table model will update these rows while
     * need update automatically
     */
    private Set updateSet = new HashSet();

    /**
     * Table name of the result set under
     */
    private String tableName;

    /**
     * Key columns
     */
    private int[] keyColumns;

    /**
     * Row count command
     *
     * @see ResultSetTableModel#getCountCommand
     */
    private String countCommand;

    /**
     * Property change suport
     */
    protected SwingPropertyChangeSupport changeSupport;

    //Constructors ....................................................

    /**
     * 实现 ResultSetTableModel 默认构造器
     * 必须使用 <code>setCommand</code>, <code>setUrl</code> 方法来设置SQL命令和JDBC URL
     * @see #setCommand
     * @see #setUrl
     */
    public ResultSetTableModel() {
    }

    /**
     * 使用SQL命令和连接信息构造表模型
     *
     * @param sql SQL查询命令，不能为<code>null</code>
     * @param url JDBC 连接 URL
     * @param username 数据库连接用户名
     * @param password 数据库连接用户名密码
     * @see ResultSetTableModel#ResultSetTableModel(String,String,String,String,int)
     */
    public ResultSetTableModel(String sql, String url, String username,
                               String password) {
        this(sql, url, username, password, UNKNOWN_COUNT);
    }

    /**
     * 指定分页大小，构造表模型
     *
     * @param sql SQL查询命令，不能为<code>null</code>
     * @param url JDBC 连接 URL
     * @param username 数据库连接用户名
     * @param password 数据库连接用户名密码
     * @param pageSize 分页大小
     * @see ResultSetTableModel#ResultSetTableModel(String,String,String,String,boolean,int)
     */
    public ResultSetTableModel(String sql, String url, String username,
                               String password, int pageSize) {
        this(sql, url, username, password, false, pageSize);
    }

    /**
     * 构造表模型
     *
     * @param sql SQL查询命令，不能为<code>null</code>
     * @param url JDBC 连接 URL
     * @param username 数据库连接用户名
     * @param password 数据库连接用户名密码
     * @param sync 是否采用同步方式初始化表模型数据，<code>true</code> 表示采用同步方式，
     *        否则为 <code>false</code>
     * @see ResultSetTableModel#ResultSetTableModel(String,String,String,String,boolean,int)
     */
    public ResultSetTableModel(String sql, String url, String username,
                               String password, boolean sync) {
        this(sql, url, username, password, sync, UNKNOWN_COUNT);
    }

    /**
     * 构造表模型
     *
     * @param sql SQL查询命令，不能为<code>null</code>
     * @param url JDBC 连接 URL
     * @param username 数据库连接用户名
     * @param password 数据库连接用户名密码
     * @param sync 是否采用同步方式初始化表模型数据，<code>true</code> 表示采用同步方式，
     *        否则为 <code>false</code>
     * @param pageSize 分页大小
     */
    public ResultSetTableModel(String sql, String url, String username,
                               String password, boolean sync, int pageSize) {
        if (sql == null)
            throw new NullPointerException("SQL query command cannot be null");
        if (url == null)
            throw new NullPointerException("JDBC connection URL cannot be null");

        this.sql = sql;
        this.url = url;
        this.username = username;
        this.password = password;
        this.sync = sync;
        // A page size of 0 or less is stored as -1, which means no paging.
        this.pageSize = pageSize > 0 ? pageSize : UNKNOWN_COUNT;

        init();
        // Only a sync model loads page 0 before the constructor returns. Otherwise nothing is
        // shown until reload or a navigation call.
        if (sync)
            showPage(0, 0);
    }

    /**
     * 使用 <code>ResultSet</code> 对象构造表模型
     *
     * @param rs 结果集对象，不能为<code>null</code>
     * @see #ResultSetTableModel(ResultSet,boolean)
     */
    public ResultSetTableModel(ResultSet rs) {
        this(rs, false);
    }

    /**
     * 使用 <code>ResultSet</code> 对象构造表模型
     *
     * @param rs 结果集对象，不能为<code>null</code>
     * @param sync 异步/或同步方式加载表数据，<code>true</code> 则为同步方式，否则为异步方式
     * @see #ResultSetTableModel(ResultSet,boolean,int)
     */
    public ResultSetTableModel(ResultSet rs, boolean sync) {
        this(rs, sync, UNKNOWN_COUNT);
    }

    /**
     * 使用 <code>ResultSet</code> 对象构造表模型
     *
     * @param rs 结果集对象，不能为<code>null</code>
     * @param pageSize 分页大小
     */
    public ResultSetTableModel(ResultSet rs, int pageSize) {
        this(rs, false, pageSize);
    }

    /**
     * 使用 <code>ResultSet</code> 对象构造表模型
     *
     * @param rs 结果集对象，不能为<code>null</code>
     * @param sync 异步/或同步方式加载表数据，<code>true</code> 则为同步方式，否则为异步方式
     * @param pageSize 分页大小
     */
    public ResultSetTableModel(ResultSet rs, boolean sync, int pageSize) {
        if (rs == null)
            throw new NullPointerException("ResultSet can't be null");

        this.rs = wrapResultSet(rs);
        this.sync = sync;
        // As above, a page size of 0 or less means no paging.
        this.pageSize = pageSize > 0 ? pageSize : UNKNOWN_COUNT;

        init();
        if (sync)
            showPage(0, 0);
    }

    /**
     * 初始化表模型
     */
    private void init() {
        // The Handler is registered first. This also creates changeSupport, so property events are
        // never dropped for lack of support. The auto update and insert policies depend on this
        // listener seeing the pageIndex and rowIndex events.
        addPropertyChangeListener(new Handler());
    }

    /**
     * 获取数据库连接
     *
     * @return 数据库连接
     */
    private Connection getConnection() {
        if (conn == null) {
            try {
                // The connection is opened lazily. On failure the error is logged and null is
                // returned.
                conn = DriverManager.getConnection(url, username, password);
            } catch (SQLException ex) {
                error(ex);
            }
        }
        return conn;
    }

    /**
     * 执行SQL查询
     *
     * @return 包装后的JDBC结果集
     */
    private ResultSet query() {
        ResultSet rs = null;
        try {
            Connection conn = getConnection();
            Statement s = null;
            try {
                // Scrolling and updating need this statement type. If the driver refuses it, a
                // plain statement is used, and the failure is only logged.
                s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                         ResultSet.CONCUR_UPDATABLE);
            } catch (SQLException e) {
                // Can't get scroll insensitive & updatable statement
                s = conn.createStatement();
                error(e);
            }
            rs = s.executeQuery(sql);
        } catch (SQLException e) {
            error(e);
        }
        return wrapResultSet(rs);
    }

    private void fetchAllRowCount() {
        // The count command takes precedence over the table name. With neither set, rowCount keeps
        // its value, which starts as UNKNOWN_COUNT. A model built from a ResultSet has no url and
        // counts over the connection of its result set.
        if ((url != null || rs != null) && (countCommand != null || tableName != null)) {
            try {
                String countSql = countCommand;
                if (countSql == null)
                    countSql = "select count(*) from " + tableName;

                Connection conn = url != null ? getConnection() : rs.getStatement().getConnection();
                Statement countStatement = conn.createStatement();
                try {
                    ResultSet countResultSet = countStatement.executeQuery(countSql);
                    if (countResultSet.next()) {
                        int count = countResultSet.getInt(1);
                        setAllRowCount(count);
                        if (log.isLoggable(Level.FINE))
                            log.fine("fetchAllRowCount count=" + count);
                    }
                } finally {
                    countStatement.close();
                }
            } catch (Exception e) {
                error(e);
            }
        }
    }

    private ResultSet wrapResultSet(ResultSet rs) {
        ResultSetImpl impl = new ResultSetImpl(rs);
        // conn is still null when the model is built from a ResultSet. Key columns are passed
        // one-based.
        impl.setConnection(conn);
        impl.setTableName(getTableName());
        impl.setKeyColumns(convert(keyColumns));
        return impl;
    }

    private boolean isInvalid() {
        return invalid;
    }

    /**
     * 数据库是否处于连接状态
     *
     * @return     <code>true</code> 如果和数据库已经连接
     */
    private boolean isConnected() {
        try {
            // A model built from a ResultSet has no url. It always counts as connected, so connect
            // never replaces the supplied result set.
            if (url == null || (conn != null && ! conn.isClosed()))
                return true;
        } catch (SQLException e) {}
        return false;
    }

    /**
     * 关闭结果集对象和连接对象
     */
    public void close() {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                if (log.isLoggable(Level.FINER))
                    log.log(Level.FINER, "close the result set", e);
            }
        }

        try {
            if (conn != null && ! conn.isClosed()) {
                conn.close();
                // The reference is cleared, so getConnection opens a new connection next time. rs
                // keeps its reference.
                conn = null;
            }
        } catch (SQLException e) {
            if (log.isLoggable(Level.FINER))
                log.log(Level.FINER, "close the connection", e);
        }
    }

    /**
     * 连接数据库
     */
    private void connect() {
        // A new query replaces rs.
        if (! isConnected())
            rs = query();
    }

    /**
     * 获取列信息
     *
     * @return 列数据 <code>ColumnData</code> 对象，
     *         如果列数少于1，返回 <code>null</code>
     */
    private ColumnData fetchColumnData() throws SQLException {
        if (columnCount < 1)
            return null;

        String[] columnNames = new String[columnCount];
        String[] columnClasses = new String[columnCount];

        ResultSetMetaData metaData = rs.getMetaData();
        for (int i = 0; i < columnCount; i ++) {
            try {
                // Metadata indexes are 1-based. A failed lookup leaves that entry null.
                columnNames[i] = metaData.getColumnName(i + 1);
            } catch (SQLException e) {
                error(e);
            }

            try {
                columnClasses[i] = metaData.getColumnClassName(i + 1);
            } catch (SQLException e) {
                error(e);
            }
        }
        ColumnData data = new ColumnData(columnNames, columnClasses);
        return data;
    }

    /**
     * 获取页数据
     *
     * @param pageIndex 页索引
     * @return 页数据，如果总行数为0返回 <code>null</code>
     */
    private PageData fetchPageData(int pageIndex) throws SQLException {
        if (rowCount == 0)
            return null;

        int firstRow = 0, lastRow = 0;
        if (pageSize > 0) {
            // For example, page 2 with a page size of 20 covers rows 40..59. Without paging the
            // range is 0..rowCount - 1. With an unknown count that gives -2, which fetchCellData
            // reads as "to the end".
            firstRow = pageIndex * pageSize;
            lastRow = firstRow + pageSize - 1;
        } else {
            lastRow = rowCount - 1;
        }

        // To fetch row data
        List rowData = fetchRowData(firstRow, lastRow);

        PageData pageData = new PageData();
        pageData.rowData = rowData;
        pageData.pageIndex = pageIndex;
        pageData.rowIndex = firstRow;

        return pageData;
    }

    /**
     * 获取行数据
     *
     * @param firstRow 起始行索引
     * @param lastRow 结束行索引
     * @return <code>List</code>形式的行数据
     * @see #fetchCellData(int,int,int,int)
     */
    private List fetchRowData(int firstRow, int lastRow) throws SQLException {
        return fetchCellData(firstRow, lastRow, 0, columnCount - 1);
    }

    private int limit(int value, int min, int max) {
        // Math.max is applied last, so when max < min the result is min. For example, limit(25, 0,
        // 19) = 19 and limit(5, 0, -1) = 0.
        return Math.max(min, Math.min(value, max));
    }

    /**
     * 获取单元格数据
     *
     * @param firstRow 第一行
     * @param lastRow 最后一行
     * @return  <code>List</code>形式的单元格数据
     */
    private List fetchCellData(int firstRow, int lastRow, int firstColumn,
                               int lastColumn) throws SQLException {
        int oldLastRow = lastRow;
        // Rows are clamped only when the total is known. Columns are always clamped. absolute is
        // 1-based, and it returns false past the last row, which ends the loop.
        if (rowCount >= 0) {
            firstRow = limit(firstRow, 0, rowCount - 1);
            lastRow = limit(lastRow, 0, rowCount - 1);
        }
        firstColumn = limit(firstColumn, 0, columnCount - 1);
        lastColumn = limit(lastColumn, 0, columnCount - 1);

        int rows = lastRow - firstRow + 1;
        int columns = lastColumn - firstColumn + 1;
        List result = new ArrayList(Math.max(rows, 0));

        // A negative last row means: read until the result set ends
        for (int i = firstRow; (i <= lastRow || oldLastRow < 0)
                 && rs.absolute(i + 1); i ++) {
            List rowData = new ArrayList(columns);

            for (int j = firstColumn, k = 0; j <= lastColumn; j ++, k ++) {
                rowData.add(rs.getObject(j + 1));
            }

            result.add(rowData);
        }

        return result;
    }

    /**
     * Show the page which rowIndex belongs to
     */
    private void showPageForRow(int rowIndex) {
        int currentPage = pageSize > 0 ? rowIndex / pageSize : 0;
        showPage(currentPage, rowIndex);
    }

    private void showPage(final int pageIndex, final int rowIndex) {
        showPage(pageIndex, rowIndex, rowCount, pageCount);
    }

    /**
     * Show page of page index with value rowIndex
     *
     * @param pageIndex the page index
     * @param forward forward or backward move current page
     */
    private void showPage(int pageIndex, boolean forward) {
        // Moving forward lands on the first row of the page, and moving backward on its last row.
        // With a page size of 10, page 3 gives row 30 forward and row 39 backward. Without paging
        // the row is 0.
        int rowIndex = 0;
        if (pageSize > 0) {
            if (forward)
                rowIndex = pageIndex * pageSize;
            else
                rowIndex = (pageIndex + 1) * pageSize - 1;
        }
        showPage(pageIndex, rowIndex, rowCount, pageCount);
    }

    /**
     * The order matters. A connection left over from an invalid state is closed first, so a new
     * url, user or command takes effect. connect then re-queries. Only after the fetch size, the
     * column count, the row count and the column structure are set is invalid cleared. The old
     * counts come from the caller, so the events fired afterwards carry before and after values.
     * Any failure, such as a connection that cannot be opened, is logged and no page is shown.
     */
    private void showPage(final int pageIndex, final int rowIndex,
                          final int oldRowCount, final int oldPageCount) {
        // Init underlie resutl set
        if (sync) {
            // In sync mode everything runs on the calling thread. Otherwise the work runs on a
            // minimum-priority background thread, and the page change is handed to the event
            // dispatch thread through firePageChanged2.
            try {
                if (isInvalid() && conn != null)
                    close();

                if (! isConnected())
                    connect();

                if (isInvalid()) {
                    initResultSet();
                    initModel();
                    fireColumnDataChanged1(fetchColumnData());

                    invalid = false;
                }
                // fetchPageData sets rowIndex to the first row of the page. It is replaced here by
                // the row the caller asked for.
                PageData pageData = fetchPageData(pageIndex);
                if (pageData != null)
                    pageData.rowIndex = rowIndex;
                firePageChanged1(pageData, oldRowCount, rowCount, oldPageCount,
                                pageCount);
            } catch (Exception e) {
                error(e);
            }
        } else {
            Runnable runner = new Runnable() {
                public void run() {
                    try {
                        if (isInvalid() && conn != null)
                            close();

                        if (! isConnected())
                            connect();

                        if (isInvalid()) {
                            initResultSet();
                            initModel();
                            fireColumnDataChanged2(fetchColumnData());

                            invalid = false;
                        }
                        PageData pageData  = fetchPageData(pageIndex);
                        if (pageData != null)
                            pageData.rowIndex = rowIndex;
                        firePageChanged2(pageData, oldRowCount, rowCount,
                                         oldPageCount, pageCount);
                    } catch (Exception e) {
                        error(e);
                    }
                }
            };
            Thread t = new Thread(runner);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    private void initResultSet() {
        try {
            if (pageSize > 0)
                rs.setFetchSize(pageSize);
        } catch (SQLException e) {
            error(e);
        }
    }

    /**
     * 初始化表模型各参数
     */
    private void initModel() {
        try {
            ResultSetMetaData metaData = rs.getMetaData();
            columnCount = metaData.getColumnCount();
        } catch (SQLException e) {
            error(e);
        }

        fetchAllRowCount();
    }

    private void calculatePageCount() {
        if (rowCount == UNKNOWN_COUNT) {
            pageCount = UNKNOWN_COUNT;
            return;
        }

        if (pageSize > 0) {
            // This is ceiling division: 45 rows at a page size of 20 gives 2 pages with a
            // remainder of 5, so 3 pages. Without paging, a positive count gives 1 page. A zero
            // count without paging leaves pageCount unchanged.
            pageCount = rowCount / pageSize;
            if (rowCount % pageSize != 0)
                pageCount ++;
        } else if (rowCount > 0)
            pageCount = 1;
    }

    /**
     * 激活列数据改变事件
     */
    private void fireColumnDataChanged1(final ColumnData columnData) {
        this.columnData = columnData;
        fireTableStructureChanged();
    }

    private void fireColumnDataChanged2(final ColumnData columnData) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireColumnDataChanged1(columnData);
            }
        });
    }

    /**
     * 激活页数据改变事件
     */
    private void firePageChanged1(final PageData pageData, int oldRowCount,
                                  int newRowCount, int oldPageCount,
                                  int newPageCount) {
        // The new page is stored before fireTableDataChanged, so the table reads the new rows. The
        // property events follow in a fixed order: allRowCount, currentAllRowCount, pageCount,
        // pageIndex, rowIndex. The Handler therefore flushes CHANGE_PAGE work before CHANGE_ROW
        // work.
        PageData oldValue = this.pageData;
        this.pageData = pageData;
        fireTableDataChanged();

        int oldPageIndex = -1, oldRowIndex = -1, newPageIndex = -1, newRowIndex = -1;
        if (oldValue != null) {
            oldPageIndex = oldValue.pageIndex;
            oldRowIndex = oldValue.rowIndex;
        }
        if (pageData != null) {
            newPageIndex = pageData.pageIndex;
            newRowIndex = pageData.rowIndex;
        }
        firePropertyChange("allRowCount", oldRowCount, newRowCount);

        if (rs instanceof ResultSetImpl) {
            ResultSetImpl rsImpl = ((ResultSetImpl) rs);

            int currentRowCount = rsImpl.getCurrentRowCount();
            // The old value is always -1, so this fires whenever the wrapper reports any count
            // other than -1.
            firePropertyChange("currentAllRowCount", -1, currentRowCount);
        }

        firePropertyChange("pageCount", oldPageCount, newPageCount);
        firePropertyChange("pageIndex", oldPageIndex, newPageIndex);
        firePropertyChange("rowIndex", oldRowIndex, newRowIndex);
    }

    private void firePageChanged2(final PageData pageData,
                                  final int oldRowCount, final int newRowCount,
                                  final int oldPageCount,
                                  final int newPageCount) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                firePageChanged1(pageData, oldRowCount, newRowCount,
                                 oldPageCount, newPageCount);
            }
        });
    }

    /**
     * Fill cell data into model
     */
    private void fillCellData(List cellData, final int firstRow,
                              final int lastRow, final int firstColumn,
                              final int lastColumn) {
        if (cellData == null || pageData == null || pageData.rowData == null)
            return;

        List rowData = pageData.rowData;
        // The modify row in result set maybe not current page
        if (pageSize > 0 && firstRow / pageSize != pageData.pageIndex)
            return;
        final int firstModelRow = dataToModelRow(firstRow);
        final int lastModelRow = dataToModelRow(lastRow);
        for (int i = firstModelRow, li = 0; i <= lastModelRow; i ++, li ++) {
            List targetRow = (List) rowData.get(i);
            List sourceRow = (List) cellData.get(li);

            for (int j = firstColumn, k = 0; j <= lastColumn; j ++, k ++)
                targetRow.set(j, sourceRow.get(k));
        }

        fireTableRowsUpdated(firstModelRow, lastModelRow);
    }

    /**
     * Update specifiled rows
     */
    private void updateCell(int firstRow, int lastRow, int firstColumn,
                            int lastColumn, boolean fetchData) {
        if (! isConnected())
            return;

        try {
            // Each row's pending updateObject values are written to the database. A failure is
            // reported to SyncListeners and logged. The cells are still fetched afterwards, so the
            // table shows what the result set holds.
            for (int i = firstRow; i <= lastRow && rs.absolute(i + 1); i ++)
                rs.updateRow();
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }

        if (fetchData) {
            try {
                List cellData = fetchCellData(firstRow, lastRow, firstColumn,
                                              lastColumn);
                if (log.isLoggable(Level.FINE)) {
                    log.fine("fetch cell data:");
                    log.fine(cellData + "");
                }
                fillCellData(cellData, firstRow, lastRow, firstColumn,
                             lastColumn);
            } catch (SQLException e) {
                error(e);
            }
        }
    }

    /**
     * 刷新<code>firstRow ~ lastRow</code> 行的<code>firstColumn ~ lastColumn</code> 列
     *
     * @param firstRow 起始行索引
     * @param lastRow 终止行索引
     * @param firstColumn 起始列索引
     * @param lastColumn 终止列索引
     * @param fetchData 是否将新的数据获取并填充，<code>true</code> 将新数据填充，
     *                  否则只刷新结果集数据
     * @see #refreshRow(int,int)
     */
    private void refreshCell(int firstRow, int lastRow, int firstColumn, int lastColumn,
                             boolean fetchData) {
        try {
            // Each row is re-read from the database before its cells are copied into the page.
            for (int i = firstRow; i <= lastRow && rs.absolute(i + 1); i ++)
                rs.refreshRow();
        } catch (SQLException e) {
            error(e);
        }

        if (fetchData) {
            try {
                List cellData = fetchCellData(firstRow, lastRow, firstColumn,
                                              lastColumn);
                fillCellData(cellData, firstRow, lastRow, firstColumn,
                             lastColumn);
            } catch (SQLException e) {
                error(e);
            }
        }
    }

    /**
     * Update specifiled rows
     */
    private void updateRow(int firstRow, int lastRow, boolean fetchData) {
        updateCell(firstRow, lastRow, 0, columnCount - 1, fetchData);
    }

    /**
     * Refresh specifiled rows
     */
    private void refreshRow(int firstRow, int lastRow, boolean fetchData) {
        refreshCell(firstRow, lastRow, 0, columnCount - 1, fetchData);
    }

    //Accessor ................................................

    public void setUrl(String url) {
        String oldValue = this.url;
        this.url = url;
        // A changed value marks the model invalid, so the next showPage reconnects and re-queries.
        if (! eq(oldValue, url))
            invalid = true;
        firePropertyChange("url", oldValue, url);
    }

    public String getUrl() { return url; }

    public void setUsername(String username) {
        String oldValue = this.username;
        this.username = username;
        if (! eq(oldValue, username))
            invalid = true;
        firePropertyChange("username", oldValue, username);
    }

    public String getUsername() { return username; }

    public void setPassword(String password) {
        String oldValue = this.password;
        this.password = password;
        // Unlike the other connection setters, this fires no property event, so listeners never
        // receive the password.
        if (! eq(oldValue, password))
            invalid = true;
    }

    public String getPassword() { return password; }

    public void setCommand(String sql) {
        String oldValue = this.sql;
        this.sql = sql;
        if (! eq(oldValue, sql))
            invalid = true;
        firePropertyChange("command", oldValue, sql);
    }

    public String getCommand() { return sql; }

    /**
     * Get the command to determine the row count in table.
     * If the count command is <code>null</code>, it's derived from the
     * table name. To compute the count command, the table name must also
     * be set.
     *
     * @return the count command
     * @see ResultSetTableModel#setCountCommand
     */
    public String getCountCommand() {
        return countCommand;
    }

    /**
     * Set the command to determine the row count in table.
     *
     * @param countCommand count command
     */
    public void setCountCommand(String countCommand) {
        String oldValue = this.countCommand;
        this.countCommand = countCommand;
        firePropertyChange("countCommand", oldValue, countCommand);
        // The count query runs at once on the calling thread. It opens a connection if none is
        // open.
        fetchAllRowCount();
    }

    // Pageable .

    /**
     * Reset the underlie <code>ResultSet</code> connect the current page and row index.
     * @see Reloadable
     */
    public void reload() {
        int rowIndex = getRowIndex(), pageIndex = getPageIndex();
        // An index of -1 means no page has been shown yet. An invalid model always restarts at
        // page 0, row 0.
        if (rowIndex == -1)
            rowIndex = 0;
        if (pageIndex == -1)
            pageIndex = 0;
        if (isInvalid())
            pageIndex = rowIndex = 0;

        showPage(pageIndex, rowIndex);
    }

    public int getPageSize() { return pageSize; }

    public int getPageCount() { return pageCount; }

    /**
     * @throws java.lang.IndexOutOfBoundsException if pageIndex if < 0
     *         or pageIndex > pageCount - 1
     */
    public void setPageIndex(int pageIndex) {
        // When the page count is unknown, only the lower bound is checked.
        if (pageIndex < 0 || (pageCount >= 0 && pageIndex > pageCount - 1))
            throw new IndexOutOfBoundsException("page index muse be >= 0" +
                " && <= " + (pageCount - 1));
        if (getPageIndex() == pageIndex)
            return;

        showPage(pageIndex, pageIndex > getPageIndex());
    }

    public int getPageIndex() {
        if (pageData != null)
            return pageData.pageIndex;
        return -1;
    }

    public void nextPage() {
        if (hasNextPage())
            showPage(getPageIndex() + 1, true);
    }

    public void previousPage() {
        if (hasPreviousPage())
            showPage(getPageIndex() - 1, false);
    }

    public boolean hasNextPage() {
        // An unknown page count always reports a next page.
        return pageCount == -1 || getPageIndex() < getPageCount() - 1;
    }

    public boolean hasPreviousPage() { return getPageIndex() > 0; }

    public void firstPage() {
        // Because this moves backward, it lands on the last row of page 0, not on row 0.
        if (hasPreviousPage())
            showPage(0, false);
    }

    public void lastPage() {
        // Because this moves forward, it lands on the first row of the last page.
        if (pageCount != UNKNOWN_COUNT && hasNextPage())
            showPage(pageCount - 1, true);
    }

    public boolean isFirstPage() { return getPageIndex() == 0; }

    public boolean isLastPage() { return getPageIndex() == getPageCount() - 1; }

    // Row .................

    /**
     * @throws java.lang.IndexOutOfBoundsException <code>rowIndex</code> muse >= 0
     *         and <= <code>getAllRowCount</code>
     */
    public void setRowIndex(int rowIndex) {
        // When the total is unknown, only the lower bound is checked.
        if (rowIndex < 0 || (rowCount >= 0 && rowIndex > rowCount - 1))
            throw new IndexOutOfBoundsException("row index muse be >= 0" +
                " && <= " + (rowCount - 1));

        int oldValue = getRowIndex();
        if (oldValue == rowIndex)
            return;

        // For example, with a page size of 20, row 45 lies on page 2. A row on the current page
        // changes only the index, but the event still triggers CHANGE_ROW flushing.
        int currentPage = pageSize > 0 ? rowIndex / pageSize : 0;
        if (log.isLoggable(Level.FINE))
            log.fine("current page: " + currentPage + ", current row:" + rowIndex);

        if (currentPage != getPageIndex())
            showPage(currentPage, rowIndex);
        else {
            pageData.rowIndex = rowIndex;
            firePropertyChange("rowIndex", oldValue, rowIndex);
        }
    }

    public int getRowIndex() {
        if (pageData != null)
            return pageData.rowIndex;
        return -1;
    }

    public int getFirstRowIndex() {
        // Returns -1 when not paging or before a page is loaded.
        if (pageSize > 0 && pageData != null)
            return pageSize * getPageIndex();
        return -1;
    }

    /**
     * Get the count of all row which can be obtained or UNKNOWN
     */
    public int getAllRowCount() {
        return rowCount;
    }

    /**
     * Set count of all row
     */
    public void setAllRowCount(int allRowCount) {
        int oldValue = rowCount;
        rowCount = allRowCount;
        firePropertyChange("allRowCount", oldValue, allRowCount);

        int oldPageCount = pageCount;
        calculatePageCount();
        firePropertyChange("pageCount", oldPageCount, pageCount);
    }

    public int getCurrentAllRowCount() {
        int count = getAllRowCount();
        if (count != UNKNOWN_COUNT)
            return count;

        if (rs instanceof ResultSetImpl) {
            ResultSetImpl rsImpl = ((ResultSetImpl) rs);
            // While the total is unknown, this falls back to the number of rows the wrapper has
            // seen so far.
            int currentRowCount = rsImpl.getCurrentRowCount();
            return currentRowCount;
        }

        return UNKNOWN_COUNT;
    }

    public void nextRow() {
        int currentRow = getRowIndex();
        // With an unknown row count, this always advances.
        if (rowCount < 0 || currentRow < rowCount - 1)
            setRowIndex(currentRow + 1);
    }

    public void lastRow() {
        if (rowCount > 0)
            setRowIndex(rowCount - 1);
    }

    public void previousRow() {
        int currentRow = getRowIndex();
        if (currentRow > 0)
            setRowIndex(currentRow - 1);
    }

    public void firstRow() {
        setRowIndex(0);
    }

    public void setAutoUpdatePolicy(int updatePolicy) {
        int oldValue = this.updatePolicy;
        // Until this is called, the policy is 0, which is CHANGE_CELL.
        if (updatePolicy != CHANGE_CELL && updatePolicy != CHANGE_ROW &&
            updatePolicy != CHANGE_PAGE && updatePolicy != OFF)
            throw new IllegalArgumentException("update policy must be CHANGE_CELL, CHANGE_ROW, CHANGE_PAGE, OFF");
        this.updatePolicy = updatePolicy;
        firePropertyChange("autoUpdatePolicy", oldValue, updatePolicy);
    }

    public int getAutoUpdatePolicy() { return updatePolicy; }

    public void setAutoInsertPolicy(int insertPolicy) {
        int oldValue = this.insertPolicy;
        if (insertPolicy != CHANGE_CELL && insertPolicy != CHANGE_ROW &&
            insertPolicy != CHANGE_PAGE && insertPolicy != OFF)
            throw new IllegalArgumentException("insert policy must be CHANGE_CELL, CHANGE_ROW, CHANGE_PAGE, OFF");
        this.insertPolicy = insertPolicy;
        firePropertyChange("autoInsertPolicy", oldValue, insertPolicy);
    }

    public int getAutoInsertPolicy() { return insertPolicy; }

    public void setTableName(String tableName) {
        String oldValue = this.tableName;
        this.tableName = tableName;
        firePropertyChange("tableName", oldValue, tableName);
        setTableName0(tableName);
        // As with setCountCommand, the row count is queried at once on the calling thread.
        fetchAllRowCount();
    }

    /**
     * Synchronise table name from model to result set
     */
    void setTableName0(String tableName) {
        if (rs instanceof ResultSetImpl)
            ((ResultSetImpl) rs).setTableName(tableName);
    }

    public String getTableName() { return tableName; }

    public void setKeyColumns(int[] keyColumns) {
        Object oldValue = this.keyColumns;
        // A copy is stored, so later changes to the caller's array do not affect the model.
        this.keyColumns = keyColumns == null ? null : keyColumns.clone();
        setKeyColumns0(convert(keyColumns));
        firePropertyChange("keyColumns", oldValue, keyColumns);
    }

    void setKeyColumns0(int[] keyColumns) {
        if (rs instanceof ResultSetImpl)
            ((ResultSetImpl) rs).setKeyColumns(keyColumns);
    }

    /**
     * Converts zero-based column indexes to one-based JDBC column indexes
     */
    private int[] convert(int[] keyColumns) {
        if (keyColumns == null)
            return null;

        int[] converted = new int[keyColumns.length];
        for (int i = 0; i < keyColumns.length; i ++)
            converted[i] = keyColumns[i] + 1;
        return converted;
    }

    public int[] getKeyColumns() {
        if (keyColumns == null)
            return new int[0];
        else
            return keyColumns.clone();
    }



    // Update row

    /**
     * Update the row of the cell while it's modified
     */
    public void updateCell(int rowIndex, int columnIndex) {
        updateCell(rowIndex, rowIndex, columnIndex, columnIndex);
    }

    /**
     * Refresh the row of the cell
     */
    public void refreshCell(int rowIndex, int columnIndex) {
        refreshCell(rowIndex, rowIndex, columnIndex, columnIndex);
    }

    public void updateCell(int firstRow, int lastRow, int firstColumn,
                           int lastColumn) {
        updateCell(firstRow, lastRow, firstColumn, lastColumn, true);
    }

    public void refreshCell(int firstRow, int lastRow, int firstColumn,
                            int lastColumn) {
        refreshCell(firstRow, lastRow, firstColumn, lastColumn, true);
    }

    /**
     * Update row while it's modified
     */
    public void updateRow() {
        updateRow(getRowIndex());
    }

    public void updateRow(int rowIndex) {
        updateRow(rowIndex, rowIndex);
    }

    public void updateRow(int firstRow, int lastRow) {
        checkIndex(firstRow, lastRow);
        updateRow(firstRow, lastRow, true);
    }

    public void deleteRow() {
        deleteRow(getRowIndex());
    }

    public void deleteRow(int rowIndex) {
        deleteRow(rowIndex, rowIndex);
    }

    public void deleteRow(int firstRow, int lastRow) {
        checkIndex(firstRow, lastRow);

        boolean update = true;
        // If the deleted range starts after the end of the current page, the page is not reloaded.
        // Only the new row and page counts are announced.
        if (pageSize != -1 && firstRow >= getFirstRowIndex() + pageSize)
            update = false;

        int oldRowCount = rowCount, oldPageCount = pageCount;
        int oldRowIndex = getRowIndex();
        try {
            // The cursor goes back to firstRow on every pass, not to i. The loop runs lastRow -
            // firstRow + 1 times, each time deleting whatever row sits at that position.
            for (int i = firstRow; i <= lastRow && rs.absolute(firstRow + 1);
                 i++)
                rs.deleteRow();
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }
        initModel();
        int newRowIndex = oldRowIndex;
        int n = lastRow - firstRow + 1;
        // The selection is shifted to follow the deletion. For example, deleting rows 5..7 (n = 3)
        // moves old row 10 to 7, moves old row 6 to min(5, rowCount - 1), and leaves old row 3 as
        // it is. rowCount here is the value that initModel has just recounted.
        if (oldRowIndex >= firstRow) {
            if (oldRowIndex > lastRow)
                newRowIndex -= n;
            else
                newRowIndex = Math.min(firstRow, rowCount - 1);
        }
        int newPageIndex = pageSize > 0 ? newRowIndex / pageSize : 0;
        if (update)
            showPage(newPageIndex, newRowIndex, oldRowCount, oldPageCount);
        else {
            firePropertyChange("allRowCount", oldRowCount, rowCount);
            firePropertyChange("pageCount", oldPageCount, pageCount);
        }
    }

    /**
     * @see #refreshRow(int,int)
     */
    public void refreshRow() {
        refreshRow(getRowIndex());
    }

    public void refreshRow(int rowIndex) {
        refreshRow(rowIndex, rowIndex);
    }

    public void refreshRow(int firstRow, int lastRow) {
        checkIndex(firstRow, lastRow);
        refreshRow(firstRow, lastRow, true);
    }

    /**
     * Converts a position in the current display from the data model
     * position in the JDBC result set
     *
     * @return <code>modelRow</code> if <code>pageSize</code>
     *         is not positive, otherwise <code>modelRow + pageIndex * pageSize</code>
     */
    public int modelToDataRow(int modelRow) {
        if (pageSize > 0) {
            int pageIndex = getPageIndex();
            // For example, on page 2 with a page size of 20, model row 5 is data row 45.
            return pageIndex * pageSize + modelRow;
        }
        return modelRow;
    }

    public void moveToInsertRow() {
        // Only the wrapper reports an insert row index. If that index is beyond the known rows,
        // the count takes in the insert row and its page is shown. Otherwise the index is simply
        // selected.
        if (rs instanceof ResultSetImpl) {
            try {
                rs.moveToInsertRow();
                int insertRow = getInsertRow();
                if (insertRow > rowCount - 1) {
                    setAllRowCount(insertRow + 1);
                    showPageForRow(insertRow);
                } else if (insertRow >= 0)
                    setRowIndex(insertRow);
            } catch (SQLException e) {
                error(e);
            }
        }
    }

    public void insertRow() {
        try {
            // After inserting, the cursor is returned to the row it was on before moveToInsertRow.
            rs.moveToInsertRow();
            rs.insertRow();
            rs.moveToCurrentRow();
        } catch (SQLException e) {
            fireSyncFailed(e);
            error(e);
        }
    }

    /**
     * Get insert row index
     */
    private int getInsertRow() {
        if (rs instanceof ResultSetImpl)
            return ((ResultSetImpl) rs).getInsertRowIndex();
        return -1;
    }

    private boolean isInsertRow(int row) {
        int insertRow = getInsertRow();
        if (insertRow == -1 || insertRow != row)
            return false;
        return true;
    }

    private boolean isKeyColumn(int column) {
        if (keyColumns != null) {
            for (int i = 0; i < keyColumns.length; i ++) {
                if (keyColumns[i] == column)
                    return true;
            }
        }
        return false;
    }

    /**
     * Converts a row position in the <code>ResultSet</code> to the
     * position in the current page
     *
     * @see #modelToDataRow
     */
    public int dataToModelRow(int dataRow) {
        // For example, 45 % 20 = 5. This is the inverse of modelToDataRow only for rows on the
        // current page.
        if (pageSize > 0)
            return dataRow % pageSize;
        return dataRow;
    }

    // TableModel ..................

    public int getRowCount() {
        // This is the number of rows on the current page, not the total.
        if (pageData != null && pageData.rowData != null)
            return pageData.rowData.size();
        return 0;
    }

    public int getColumnCount() { return columnCount; }

    public String getColumnName(int columnIndex) {
        if (columnData == null)
            return null;
        return columnData.columnNames[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
        if (columnData == null)
            return null;
        Class c = null;
        String name = columnData.columnClasses[columnIndex];
        if (name != null) {
            try {
                // A class name that cannot be loaded, or a missing one, falls back to
                // Object.class.
                c = Class.forName(name);
            } catch (Exception e) {
                if (log.isLoggable(Level.FINER))
                    log.log(Level.FINER, e.getMessage(), e);
            }
        }
        if (c == null)
            c = Object.class;
        return c;
    }

    /**
     * If target cell&#39;s row not insert row,
     * then key columns cell can&#39;t be modifided
     *
     * @param rowIndex the row whose value is to be queried
     * @param columnIndex the column whose value is to be queried
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Key columns are zero-based here. The wrapper receives one-based copies through convert.
        // Key columns can be edited only on the insert row.
        int dataRow = modelToDataRow(rowIndex);
        if (isInsertRow(dataRow))
            ;
        else if (isKeyColumn(columnIndex))
            return false;
        return true;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (pageData != null && pageData.rowData != null) {
            // rowIndex is relative to the current page.
            List row = (List) pageData.rowData.get(rowIndex);
            return row.get(columnIndex);
        }
        return null;
    }

    /**
     * Writes the value into the result set; depending on the auto
     * update/insert policy the row is sent to the database at once
     * or remembered for a later update.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Object oldValue = getValueAt(rowIndex, columnIndex);
        // eq treats two nulls as equal, so rewriting the same value never marks a row as changed.
        if (eq(oldValue, aValue))
            return;

        try {
            int dataRow = modelToDataRow(rowIndex);
            // Values for the insert row are only staged, unless the insert policy is CHANGE_CELL.
            // Values for an existing row are written at once under CHANGE_CELL. Otherwise the data
            // row is remembered, and it is flushed on a row or page change or by acceptChanges.
            // Under OFF the set only empties through acceptChanges.
            if (isInsertRow(dataRow)) {
                rs.updateObject(columnIndex + 1, aValue);
                if (insertPolicy == CHANGE_CELL)
                    doInsert(true);
            } else if (rs.absolute(dataRow + 1)) {
                rs.updateObject(columnIndex + 1, aValue);
                if (updatePolicy == CHANGE_CELL)
                    updateCell(dataRow, columnIndex);
                else
                    updateSet.add(new Integer(dataRow));
            }
        } catch (SQLException e) {
            error(e);
        }
    }

    public void acceptChanges() {
        // Updates are sent before the pending insert, and neither refetches cell data.
        doUpdate(false);
        doInsert(false);
    }

    static boolean eq(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    // Property change support...............................

    protected void firePropertyChange(String propertyName, int oldValue,
                                      int newValue) {
        // Equal values are not announced.
        if (changeSupport == null || oldValue == newValue)
            return;
        changeSupport.firePropertyChange(propertyName, new Integer(oldValue),
                                         new Integer(newValue));
    }

    protected void firePropertyChange(String propertyName,
                                      Object oldValue, Object newValue) {
        if (changeSupport == null ||
            (oldValue != null && newValue != null && oldValue.equals(newValue)))
            return;
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Add a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     *
     * @param listener  The PropertyChangeListener to be added
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new SwingPropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Remove a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     *
     * @param listener  The PropertyChangeListener to be removed
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Returns an array of all the property change listeners
     * registered on this component.
     *
     * @return all of this component's <code>PropertyChangeListener</code>s
     *		or an empty array if no property change
     *              listeners are currently registered
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     *
     */
    public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
        if (changeSupport == null) {
            return new PropertyChangeListener[0];
        }
        return changeSupport.getPropertyChangeListeners();
    }

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Add a {@link SyncListener} to listen <code>SyncEvent</code>
     *
     * @see #removeSyncListener
     * @see #getSyncListeners
     */
    public void addSyncListener(SyncListener l) { listenerList.add(SyncListener.class, l); }

    /**
     * Remove a {@link SyncListener}
     *
     * @see #addSyncListener
     * @see #getSyncListeners
     */
    public void removeSyncListener(SyncListener l) {listenerList.remove(SyncListener.class, l);}

    /**
     * Returns an array of all the <code>SyncListener</code>s added
     * to this <code>ResultSetTableModel</code>
     *
     * @return an array of the <code>SyncListener</code>s added to this
     *         <code>ResultSetTableModel</code> withany listeners added
     *
     * @see #addSyncListener
     * @see #removeSyncListener
     */
    public SyncListener[] getSyncListeners() {
        return listenerList.getListeners(SyncListener.class);
    }

    protected void fireSyncFailed(SyncEvent e) {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores pairs of class and listener. Walking backward in steps of 2
        // notifies the last added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SyncListener.class)
                ((SyncListener) listeners[i + 1]).syncFailed(e);
        }
    }

    void fireSyncFailed(SQLException e) {
        fireSyncFailed(new SyncEvent(this, e));
    }

    private void error(Exception e) {
        if (log.isLoggable(Level.SEVERE))
            log.log(Level.SEVERE, e.getMessage(), e);
    }

    private void checkIndex(int firstIndex, int lastIndex) {
        // Equal indexes are allowed and select a single row.
        if (firstIndex > lastIndex)
            throw new IllegalArgumentException("first index cannot > last index");
    }

    //Classes .............................................

    static class ColumnData {
        private String[] columnNames;
        private String[] columnClasses;

        public ColumnData(String[] columnNames, String[] columnClasses) {
            this.columnNames = columnNames;
            this.columnClasses = columnClasses;
        }
    }

    static class PageData {
        private List rowData;
        private int pageIndex = -1;
        private int rowIndex = -1;
    }

    /**
     * Update rows which need be updated
     */
    private void doUpdate(boolean fetchData) {
        synchronized (updateSet) {
            if (updateSet.isEmpty())
                return;

            // Rows are flushed in HashSet order, not in row order. Each row is removed even if its
            // update failed, because updateCell catches the error.
            for (Iterator i = updateSet.iterator(); i.hasNext(); ) {
                int row = ((Integer) i.next()).intValue();
                updateRow(row, row, fetchData);
                i.remove();

            }
        }
    }

    /**
     * Insert the insert row and refresh it
     */
    private void doInsert(boolean fetchData) {
        // The index is read before insertRow runs. A value of -1 means no insert row is staged or
        // the result set is not the wrapper, and then nothing is inserted or refreshed.
        int row = getInsertRow();
        if (row == -1)
            return;
        insertRow();
        if (row != -1 && fetchData)
            refreshRow(row);
    }

    private void doPageIndexChanged(PropertyChangeEvent e) {
        if (updatePolicy == CHANGE_PAGE)
            doUpdate(false); // No need copy back
        if (insertPolicy == CHANGE_PAGE)
            doInsert(false);
    }

    private void doRowIndexChanged(PropertyChangeEvent e) {
        if (updatePolicy == CHANGE_ROW)
            doUpdate(true);
        if (insertPolicy == CHANGE_ROW)
            doInsert(true);
    }

    //Listener .................................

    class Handler
        implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();
            // Names are compared by reference, not with equals. This matches only because every
            // firePropertyChange call in this class passes a string literal, and Java interns
            // literals. A name built at run time would never match.
            if (property == "pageIndex")
                doPageIndexChanged(e);
            else if (property == "rowIndex")
                doRowIndexChanged(e);
        }
    }

}
