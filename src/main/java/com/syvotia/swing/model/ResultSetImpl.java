/*
 * Wraps a JDBC ResultSet and, once metadata is read, copies its rows on demand into an in-memory
 * list of per-row value lists, so cursor moves, getters and updates work on those cached rows. If
 * the cache list cannot be created, the methods that check it pass each call straight to the
 * wrapped ResultSet instead. In cache mode, update calls stage changes in Cell objects that hold
 * the value as read and the pending value. updateRow, insertRow, deleteRow and refreshRow then
 * turn the current row into UPDATE, INSERT, DELETE or SELECT statements. Those statements are
 * built from the table name, the key columns given to setKeyColumns and the metadata column names,
 * run on a connection, and committed when auto-commit is off.
 */
package com.syvotia.swing.model;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ResultSet wrapper, add support for jcomponents
 */
class ResultSetImpl implements ResultSet
{
  /**
   * Most log calls below are guarded by isLoggable, so their message strings are only built when
   * that level is enabled.
   */
  private final static Logger log = Logger.getLogger(ResultSetImpl.class
      .getName());
  
  /**
   * Cached rows, each a List of columnCount values where a Cell marks a staged change; indexes are
   * 0-based. It stays null only when fillData fails before creating the list, and every "data ==
   * null" test below selects the pass-through path.
   */
  private List                  data;

  /**
   * Source of rows: fillDataAsNeeded reads it forward with next(), and pass-through calls use it
   * directly.
   */
  private ResultSet             rs;

  /**
   * Captured once in fillData; findColumn, the SQL builders and setNull/setObject type lookups all
   * read column names and types from it.
   */
  private ResultSetMetaData     rsmd;

  /**
   * True only when the wrapped set reported CONCUR_UPDATABLE; it gates the rowUpdated, rowInserted
   * and rowDeleted delegation.
   */
  private boolean               updatable;

  private int                   columnCount;

  /**
   * 0-based position in data: -1 means before the first row and data.size() means after the last,
   * so getRow reports cursor + 1.
   */
  private int                   cursor          = -1;

  /**
   * In cache mode the fetch direction and size are only stored and returned; they do not change
   * how rows are read.
   */
  private int                   direction       = ResultSet.FETCH_UNKNOWN;

  private int                   fetchRows;

  /**
   * Cursor saved by moveToInsertRow and restored by moveToCurrentRow; it is 0 until
   * moveToInsertRow has run once.
   */
  private int                   oldRow;
  
  /**
   * The insert row, kept as the last element of data while non-null. insertRow0 sets it back to
   * null after a successful insert, which leaves the list in data as an ordinary cached row.
   */
  private List                  insertRowList;
  
  /**
   * Set only on the pass-through path: it becomes true in moveToInsertRow and false once the
   * driver reports the row inserted.
   */
  private boolean               hasInsertRow;

  public ResultSetImpl(ResultSet rs)
  {
    // A null source is rejected at once, because init and every pass-through call dereference rs.
    if (rs == null)
    {
      throw new NullPointerException("rs cannot be null");
    }
    this.rs = rs;
    // init must run here, because the getters and cursor methods all rely on data, rsmd and
    // columnCount being set up.
    init();
  }

  private void init()
  {
    try
    {
      // A failure reading the concurrency is only logged, which leaves updatable false; cache
      // construction still goes ahead below.
      int conc = rs.getConcurrency();
      if (conc == ResultSet.CONCUR_READ_ONLY)
      {
        if (log.isLoggable(Level.FINE))
        {
          log.fine("The ResultSet is read only");
        }
      }
      else if (conc == ResultSet.CONCUR_UPDATABLE)
      {
        if (log.isLoggable(Level.FINE))
        {
          log.fine("The ResultSet is updatable");
        }
        updatable = true;
      }
    }
    catch (SQLException e)
    {
      if (log.isLoggable(Level.FINER))
      {
        log.log(Level.FINER, e.getMessage(), e);
      }
    }
    // fillData runs whether or not the concurrency could be read.
    fillData();
  }

  private void fillData()
  {
    // No rows are read here; the list starts empty and fillDataAsNeeded appends rows as the cursor
    // reaches them.
    try
    {
      rsmd = rs.getMetaData();
      columnCount = rsmd.getColumnCount();
      
      // The default of true means beforeFirst is not attempted when the cursor type cannot be
      // determined.
      boolean forwardonly = true;
      try
      {
        forwardonly = (rs.getType() == ResultSet.TYPE_FORWARD_ONLY);
      }
      catch (SQLException e)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, "rs.getType failed", e);
        }
      }

      if (updatable)
      {
        if (log.isLoggable(Level.FINE))
        {
          log.fine("The ResultSet is updatable");
        }
      }
      // The list is created only after getMetaData and getColumnCount have succeeded; an exception
      // from either leaves data null and puts the whole object in pass-through mode.
      data = new ArrayList();
      if (!forwardonly)
      {
        // Scrollable sources are rewound, so the first rs.next() in fillDataAsNeeded lands on the
        // first row. A failure here is caught below, after data already exists, so cache mode
        // stays on.
        rs.beforeFirst();
      }
    }
    catch (SQLException e)
    {
      if (log.isLoggable(Level.FINER))
      {
        log.log(Level.FINER, "fillData failed", e);
      }
    }
    // The size logged here is always 0, since no rows have been copied yet.
    if (data != null && log.isLoggable(Level.FINE))
    {
      log.fine("data rows: " + data.size());
    }
  }

  /**
   * Index of the last row read from rs, starting at -1. Unlike cursor, it only grows: deleteRow
   * and the insert row do not change it.
   */
  private int                   currentCursor = -1;

  /**
   * MessageFormat patterns: {0} table, {1} WHERE clause, {2} column list, {3} placeholders, {4}
   * SET list. Each caller fills only the argument slots its pattern uses.
   */
  private           static final String SELECT_SQL = "SELECT {2} FROM {0} WHERE {1}";
  private           static final String INSERT_SQL = "INSERT INTO {0} ({2}) VALUES ({3})";
  private           static final String DELETE_SQL = "DELETE FROM {0} WHERE {1}";
  private           static final String UPDATE_SQL = "UPDATE {0} SET {4} WHERE {1}";
  
  /**
   * 1-based column indexes whose values identify the row in WHERE clauses; set through
   * setKeyColumns.
   */
  private int[]                   columns;
  /**
   * Explicit table name; when it is null, getTableName falls back to the metadata table name of
   * column 1.
   */
  private String                tableName;
  /**
   * Preferred connection for the generated SQL. getConnection uses it only while it is open, and
   * otherwise uses the source statement's connection.
   */
  private Connection            conn;

  // Rows are read lazily from the underlying ResultSet and cached in data.
  private boolean fillDataAsNeeded(int cursor)
  {
    try
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine("before data.size=" + data.size() + "move cursor:" + cursor
            + ",current cursor=" + currentCursor);
      }

      // The target is already cached, so the cursor just moves and nothing is read.
      if (cursor < data.size())
      {
        this.cursor = cursor;
        return true;
      }

      // Rows are read until the target index exists. Example: with 3 rows cached and a target of
      // 5, the loop reads rows into indexes 3, 4 and 5 and returns true with the cursor at 5. If
      // rs runs out after index 3, the cursor is set to 4 (data.size(), after last) and false is
      // returned.
      while (cursor >= data.size())
      {
        if (rs.next())
        {
          currentCursor++;
          // The cursor follows each appended row, so on success it ends on the requested index.
          this.cursor = data.size();
          List row = new ArrayList(columnCount);
          for (int i = 0; i < columnCount; i++)
          {
            // JDBC columns are 1-based, while the row list is 0-based.
            row.add(rs.getObject(i + 1));
          }
          data.add(row);
        }
        else
        {
          // Running out of rows parks the cursor after the last row, so isAfterLast becomes true.
          this.cursor = data.size();
          return false;
        }
      }

      if (log.isLoggable(Level.FINE))
      {
        log.fine("after data.size=" + data.size() + "move cursor:" + cursor
            + ",current cursor=" + currentCursor);
      }
      return true;
    }
    catch (SQLException e)
    {
      if (log.isLoggable(Level.FINE))
      {
        log.log(Level.FINE, "fill data: cursor=" + cursor + ",currentCursor="
            + currentCursor, e);
      }
    }
    // On an SQLException the cursor stays wherever the last successful step left it, and false is
    // returned.
    return false;
  }

  int getCurrentRowCount()
  {
    // This counts the rows read from rs so far, not the total in the result, and it ignores
    // deletes and the insert row.
    return (currentCursor + 1);
  }
  
  private boolean moveCursor(int r)
  {
    boolean valid = true;
    // A negative target returns false without touching the cursor, so previous() from the first
    // row keeps the cursor on that row.
    if (r < 0)
    {
      r = -1;
      valid = false;
    }
    if (valid && fillDataAsNeeded(r))
    {
      return true;
    }
    return false;
  }

  public boolean next() throws SQLException
  {
    if (data == null)
    {
      return rs.next();
    }
    // From before-first, cursor -1 becomes 0, which reads the first row on demand.
    return moveCursor(cursor + 1);
  }

  public void close() throws SQLException
  {
    rs.close();
  }

  public boolean wasNull() throws SQLException
  {
    if (data == null)
    {
      return rs.wasNull();
    }
    // Cached getters turn SQL NULL into 0 or false, so in cache mode a NULL can only be detected
    // through getObject or the reference-typed getters.
    return false;
  }

  public String getString(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getString(columnIndex);
    }
    // No conversion is done: the cached value, or a Cell's pending value, is cast, and a value of
    // another type throws ClassCastException.
    return (String) getObject0(columnIndex);
  }

  public boolean getBoolean(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getBoolean(columnIndex);
    }
    Object o = getObject0(columnIndex);
    // A null value reads as false; any non-null value must be a Boolean.
    return o != null && ((Boolean) o).booleanValue();
  }

  public byte getByte(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getByte(columnIndex);
    }
    Object o = getObject0(columnIndex);
    // The numeric getters narrow any cached Number with its xxxValue method and return 0 for null.
    // For example, an Integer 300 read through getByte gives 44.
    return o == null ? 0 : ((Number) o).byteValue();
  }

  public short getShort(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getShort(columnIndex);
    }
    Object o = getObject0(columnIndex);
    return o == null ? 0 : ((Number) o).shortValue();
  }

  public int getInt(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getInt(columnIndex);
    }
    Object o = getObject0(columnIndex);
    return o == null ? 0 : ((Number) o).intValue();
  }

  public long getLong(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getLong(columnIndex);
    }
    Object o = getObject0(columnIndex);
    return o == null ? 0 : ((Number) o).longValue();
  }

  public float getFloat(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getFloat(columnIndex);
    }
    Object o = getObject0(columnIndex);
    return o == null ? 0 : ((Number) o).floatValue();
  }

  public double getDouble(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getDouble(columnIndex);
    }
    Object o = getObject0(columnIndex);
    return o == null ? 0 : ((Number) o).doubleValue();
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale)
      throws SQLException
  {
    if (data == null)
    {
      return rs.getBigDecimal(columnIndex, scale);
    }
    // The scale argument is ignored in cache mode; the cached BigDecimal is returned as stored.
    return (BigDecimal) getObject0(columnIndex);
  }

  public byte[] getBytes(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getBytes(columnIndex);
    }
    return (byte[]) getObject0(columnIndex);
  }

  public Date getDate(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getDate(columnIndex);
    }
    return (Date) getObject0(columnIndex);
  }

  public Time getTime(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getTime(columnIndex);
    }
    return (Time) getObject0(columnIndex);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getTimestamp(columnIndex);
    }
    return (Timestamp) getObject0(columnIndex);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getAsciiStream(columnIndex);
    }
    // Stream getters return whatever object was cached for the column, cast to the stream type.
    return (InputStream) getObject0(columnIndex);
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getUnicodeStream(columnIndex);
    }
    return (InputStream) getObject0(columnIndex);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getBinaryStream(columnIndex);
    }
    return (InputStream) getObject0(columnIndex);
  }

  public String getString(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getString(columnName);
    }
    // Lookups by name go through findColumn. An unknown name gives -1, and the index getter then
    // calls row.get(-2), which throws IndexOutOfBoundsException.
    return getString(findColumn(columnName));
  }

  public boolean getBoolean(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getBoolean(columnName);
    }
    return getBoolean(findColumn(columnName));
  }

  public byte getByte(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getByte(columnName);
    }
    return getByte(findColumn(columnName));
  }

  public short getShort(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getShort(columnName);
    }
    return getShort(findColumn(columnName));
  }

  public int getInt(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getInt(columnName);
    }
    return getInt(findColumn(columnName));
  }

  public long getLong(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getLong(columnName);
    }
    return getLong(findColumn(columnName));
  }

  public float getFloat(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getFloat(columnName);
    }
    return getFloat(findColumn(columnName));
  }

  public double getDouble(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getDouble(columnName);
    }
    return getDouble(findColumn(columnName));
  }

  public BigDecimal getBigDecimal(String columnName, int scale)
      throws SQLException
  {
    if (data == null)
    {
      return rs.getBigDecimal(columnName, scale);
    }
    return getBigDecimal(findColumn(columnName), scale);
  }

  public byte[] getBytes(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getBytes(columnName);
    }
    return getBytes(findColumn(columnName));
  }

  public Date getDate(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getDate(columnName);
    }
    return getDate(findColumn(columnName));
  }

  public Time getTime(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getTime(columnName);
    }
    return getTime(findColumn(columnName));
  }

  public Timestamp getTimestamp(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getTimestamp(columnName);
    }
    return getTimestamp(findColumn(columnName));
  }

  public InputStream getAsciiStream(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getAsciiStream(columnName);
    }
    return getAsciiStream(findColumn(columnName));
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getUnicodeStream(columnName);
    }
    return getUnicodeStream(findColumn(columnName));
  }

  public InputStream getBinaryStream(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getBinaryStream(columnName);
    }
    return getBinaryStream(findColumn(columnName));
  }

  public SQLWarning getWarnings() throws SQLException
  {
    if (data == null)
    {
      return rs.getWarnings();
    }
    // In cache mode no warnings are reported, and clearWarnings does nothing.
    return null;
  }

  public void clearWarnings() throws SQLException
  {
    if (data == null)
    {
      rs.clearWarnings();
    }
  }

  public String getCursorName() throws SQLException
  {
    return rs.getCursorName();
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    // Metadata always comes from the wrapped set, not from the copy kept in rsmd.
    return rs.getMetaData();
  }

  public Object getObject(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getObject(columnIndex);
    }
    return getObject0(columnIndex);
  }

  public Object getObject(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getObject(columnName);
    }
    return getObject0(findColumn(columnName));
  }

  public int findColumn(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.findColumn(columnName);
    }

    try
    {
      // Names are compared without regard to case in column order, so with duplicate names the
      // lowest index wins. The method returns -1 when no name matches or when the metadata throws.
      for (int i = 1; i <= columnCount; i++)
      {
        String name = rsmd.getColumnName(i);
        if (name == null && columnName == null)
        {
          return i;
        }      
        if (name.equalsIgnoreCase(columnName))
        {
          return i;
        }
      }
      if (log.isLoggable(Level.FINE))
      {
        log.fine("column name not found");
      }
      return -1;
    }
    catch (SQLException e)
    {
      if (log.isLoggable(Level.FINER))
      {
        log.log(Level.FINER, e.getMessage(), e);
      }
    }
    return -1;
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getCharacterStream(columnIndex);
    }
    return (Reader) getObject0(columnIndex);
  }

  public Reader getCharacterStream(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getCharacterStream(columnName);
    }
    return getCharacterStream(findColumn(columnName));
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getBigDecimal(columnIndex);
    }
    return (BigDecimal) getObject0(columnIndex);
  }

  public BigDecimal getBigDecimal(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getBigDecimal(columnName);
    }
    return getBigDecimal(findColumn(columnName));
  }

  public boolean isBeforeFirst() throws SQLException
  {
    if (data == null)
    {
      return rs.isBeforeFirst();
    }
    // Before-first is cursor -1, which beforeFirst sets and moveCursor never produces.
    return cursor == -1;
  }

  public boolean isAfterLast() throws SQLException
  {
    if (data == null)
    {
      return rs.isAfterLast();
    }
    // Because rows are read lazily, this is true only after a read ran past the end of rs or
    // afterLast was called.
    return cursor == data.size();
  }

  public boolean isFirst() throws SQLException
  {
    if (data == null)
    {
      return rs.isFirst();
    }
    return cursor == 0;
  }

  public boolean isLast() throws SQLException
  {
    if (data == null)
    {
      return rs.isLast();
    }
    // The check uses the rows cached so far, so it can be true while rs still holds unread rows.
    // The insert row, when present, counts as the last element.
    return cursor == (data.size() - 1);
  }

  public void beforeFirst() throws SQLException
  {
    if (data == null)
    {
      rs.beforeFirst();
    }
    else
    {
      // Only the index is reset; cached rows are kept and nothing is reread from rs.
      cursor = -1;
    }
  }

  public void afterLast() throws SQLException
  {
    if (data == null)
    {
      rs.afterLast();
    }
    else
    {
      // With Integer.MAX_VALUE the loop can only end when rs.next() returns false, which reads
      // every remaining row and leaves the cursor at data.size().
      fillDataAsNeeded(Integer.MAX_VALUE);
    }
  }

  public boolean first() throws SQLException
  {
    if (data == null)
    {
      return rs.first();
    }
    return moveCursor(0);
  }

  public boolean last() throws SQLException
  {
    if (data == null)
    {
      return rs.last();
    }
    // This is the last cached row, not necessarily the last row of rs. With an empty cache the
    // target is -1, so the call returns false.
    return moveCursor(data.size() - 1);
  }

  public int getRow() throws SQLException
  {
    if (data == null)
    {
      return rs.getRow();
    }
    // After last this gives data.size() + 1, and before first it gives 0.
    return cursor + 1;
  }

  public boolean absolute(int row) throws SQLException
  {
    if (data == null)
    {
      return rs.absolute(row);
    }
    // A positive row is 1-based, so absolute(3) targets index 2. A negative row counts back from
    // the end of the cached rows only: with 10 cached, absolute(-2) targets index 8. absolute(0)
    // targets -1 and returns false.
    int r;
    if (row < 0)
    {
      r = row + data.size();
    }
    else
    {
      r = row - 1;
    }
    return moveCursor(r);
  }

  public boolean relative(int rows) throws SQLException
  {
    if (data == null)
    {
      return rs.relative(rows);
    }
    // Example: from cursor 2, relative(3) targets index 5 and may read rows to get there.
    int r = cursor + rows;
    return moveCursor(r);
  }

  public boolean previous() throws SQLException
  {
    if (data == null)
    {
      return rs.previous();
    }
    // From the first row the target is -1, so the call returns false and the cursor stays at 0.
    return moveCursor(cursor - 1);
  }

  public void setFetchDirection(int direction) throws SQLException
  {
    if (data == null)
    {
      rs.setFetchDirection(direction);
    }
    else
    {
      this.direction = direction;
    }
  }

  public int getFetchDirection() throws SQLException
  {
    if (data == null)
    {
      return rs.getFetchDirection();
    }
    return direction;
  }

  public void setFetchSize(int rows) throws SQLException
  {
    if (data == null)
    {
      rs.setFetchSize(rows);
    }
    else
    {
      this.fetchRows = rows;
    }
  }

  public int getFetchSize() throws SQLException
  {
    if (data == null)
    {
      return rs.getFetchSize();
    }
    return fetchRows;
  }

  public int getType() throws SQLException
  {
    // These constants are reported whatever the wrapped set's type and concurrency, in line with
    // the scrolling and staged updates the cache provides.
    return ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  public int getConcurrency() throws SQLException
  {
    return ResultSet.CONCUR_UPDATABLE;
  }

  public boolean rowUpdated() throws SQLException
  {
    // This delegates to rs even in cache mode, where the cached updates never touch rs; when rs is
    // not updatable the result is false.
    if (updatable)
    {
      return rs.rowUpdated();
    }
    return false;
  }

  public boolean rowInserted() throws SQLException
  {
    if (updatable)
    {
      return rs.rowInserted();
    }
    return false;
  }

  public boolean rowDeleted() throws SQLException
  {
    if (updatable)
    {
      return rs.rowDeleted();
    }
    return false;
  }

  public void updateNull(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      rs.updateNull(columnIndex);
    }
    else
    {
      // In cache mode every update goes through updateObject0, which wraps the column in a Cell
      // holding the value as read and the new value.
      updateObject0(columnIndex, null);
    }
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException
  {
    if (data == null)
    {
      rs.updateBoolean(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, (x ? Boolean.TRUE : Boolean.FALSE));
    }
  }

  public void updateByte(int columnIndex, byte x) throws SQLException
  {
    if (data == null)
    {
      rs.updateByte(columnIndex, x);
    }
    else
    {
      // Primitives are boxed, so setParameterObject later binds them with setObject.
      updateObject0(columnIndex, new Byte(x));
    }
  }

  public void updateShort(int columnIndex, short x) throws SQLException
  {
    if (data == null)
    {
      rs.updateShort(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, new Short(x));
    }
  }

  public void updateInt(int columnIndex, int x) throws SQLException
  {
    if (data == null)
    {
      rs.updateInt(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, new Integer(x));
    }
  }

  public void updateLong(int columnIndex, long x) throws SQLException
  {
    if (data == null)
    {
      rs.updateLong(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, new Long(x));
    }
  }

  public void updateFloat(int columnIndex, float x) throws SQLException
  {
    if (data == null)
    {
      rs.updateFloat(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, new Float(x));
    }
  }

  public void updateDouble(int columnIndex, double x) throws SQLException
  {
    if (data == null)
    {
      rs.updateDouble(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, new Double(x));
    }
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateBigDecimal(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateString(int columnIndex, String x) throws SQLException
  {
    if (data == null)
    {
      rs.updateString(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException
  {
    if (data == null)
    {
      rs.updateBytes(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateDate(int columnIndex, Date x) throws SQLException
  {
    if (data == null)
    {
      rs.updateDate(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateTime(int columnIndex, Time x) throws SQLException
  {
    if (data == null)
    {
      rs.updateTime(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
  {
    if (data == null)
    {
      rs.updateTimestamp(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateAsciiStream(columnIndex, x, length);
    }
    else
    {
      // A stream with its length is stored as { stream, length }. setParameterObject decodes this
      // into setAsciiStream.
      updateObject0(columnIndex, new Object[] { x, new Integer(length) });
    }
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateBinaryStream(columnIndex, x, length);
    }
    else
    {
      // The third, null element tells setParameterObject to use setBinaryStream rather than
      // setAsciiStream.
      updateObject0(columnIndex, new Object[] { x, new Integer(length), null });
    }
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateCharacterStream(columnIndex, x, length);
    }
    else
    {
      // A Reader in the first slot is bound with setCharacterStream.
      updateObject0(columnIndex, new Object[] { x, new Integer(length) });
    }
  }

  public void updateObject(int columnIndex, Object x, int scale)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateObject(columnIndex, x, scale);
    }
    else
    {
      // { value, scale } is bound by setParameterObject through setObject, with the column's SQL
      // type and this scale.
      updateObject0(columnIndex, new Object[] { x, new Integer(scale) });
    }
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    if (data == null)
    {
      rs.updateObject(columnIndex, x);
    }
    else
    {
      updateObject0(columnIndex, x);
    }
  }

  public void updateNull(String columnName) throws SQLException
  {
    if (data == null)
    {
      rs.updateNull(columnName);
    }
    else
    {
      // By-name updates resolve the index first. An unknown name gives -1, which updateObject0
      // rejects with only a log entry.
      updateNull(findColumn(columnName));
    }
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException
  {
    if (data == null)
    {
      rs.updateBoolean(columnName, x);
    }
    else
    {
      updateBoolean(findColumn(columnName), x);
    }
  }

  public void updateByte(String columnName, byte x) throws SQLException
  {
    if (data == null)
    {
      rs.updateByte(columnName, x);
    }
    else
    {
      updateByte(findColumn(columnName), x);
    }
  }

  public void updateShort(String columnName, short x) throws SQLException
  {
    if (data == null)
    {
      rs.updateShort(columnName, x);
    }
    else
    {
      updateShort(findColumn(columnName), x);
    }
  }

  public void updateInt(String columnName, int x) throws SQLException
  {
    if (data == null)
    {
      rs.updateInt(columnName, x);
    }
    else
    {
      updateInt(findColumn(columnName), x);
    }
  }

  public void updateLong(String columnName, long x) throws SQLException
  {
    if (data == null)
    {
      rs.updateLong(columnName, x);
    }
    else
    {
      updateLong(findColumn(columnName), x);
    }
  }

  public void updateFloat(String columnName, float x) throws SQLException
  {
    if (data == null)
    {
      rs.updateFloat(columnName, x);
    }
    else
    {
      updateFloat(findColumn(columnName), x);
    }
  }

  public void updateDouble(String columnName, double x) throws SQLException
  {
    if (data == null)
    {
      rs.updateDouble(columnName, x);
    }
    else
    {
      updateDouble(findColumn(columnName), x);
    }
  }

  public void updateBigDecimal(String columnName, BigDecimal x)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateBigDecimal(columnName, x);
    }
    else
    {
      updateBigDecimal(findColumn(columnName), x);
    }
  }

  public void updateString(String columnName, String x) throws SQLException
  {
    if (data == null)
    {
      rs.updateString(columnName, x);
    }
    else
    {
      updateString(findColumn(columnName), x);
    }
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException
  {
    if (data == null)
    {
      rs.updateBytes(columnName, x);
    }
    else
    {
      updateBytes(findColumn(columnName), x);
    }
  }

  public void updateDate(String columnName, Date x) throws SQLException
  {
    if (data == null)
    {
      rs.updateDate(columnName, x);
    }
    else
    {
      updateDate(findColumn(columnName), x);
    }
  }

  public void updateTime(String columnName, Time x) throws SQLException
  {
    if (data == null)
    {
      rs.updateTime(columnName, x);
    }
    else
    {
      updateTime(findColumn(columnName), x);
    }
  }

  public void updateTimestamp(String columnName, Timestamp x)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateTimestamp(columnName, x);
    }
    else
    {
      updateTimestamp(findColumn(columnName), x);
    }
  }

  public void updateAsciiStream(String columnName, InputStream x, int length)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateAsciiStream(columnName, x, length);
    }
    else
    {
      updateAsciiStream(findColumn(columnName), x, length);
    }
  }

  public void updateBinaryStream(String columnName, InputStream x, int length)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateBinaryStream(columnName, x, length);
    }
    else
    {
      updateBinaryStream(findColumn(columnName), x, length);
    }
  }

  public void updateCharacterStream(String columnName, Reader reader,
      int length) throws SQLException
  {
    if (data == null)
    {
      rs.updateCharacterStream(columnName, reader, length);
    }
    else
    {
      updateCharacterStream(findColumn(columnName), reader, length);
    }
  }

  public void updateObject(String columnName, Object x, int scale)
      throws SQLException
  {
    if (data == null)
    {
      rs.updateObject(columnName, x, scale);
    }
    else
    {
      updateObject(findColumn(columnName), x, scale);
    }
  }

  public void updateObject(String columnName, Object x) throws SQLException
  {
    if (data == null)
    {
      rs.updateObject(columnName, x);
    }
    else
    {
      updateObject(findColumn(columnName), x);
    }
  }

  public void insertRow() throws SQLException
  {
    if (data == null)
    {
      rs.insertRow();
      // In pass-through mode, hasInsertRow is cleared only when the driver confirms the insert.
      if (rs.rowInserted())
      {
        hasInsertRow = false;
      }
    }
    else
    {
      insertRow0();
    }
  }

  public void updateRow() throws SQLException
  {
    if (data == null)
    {
      rs.updateRow();
    }
    else
    {
      updateRow0();
    }
  }

  public void deleteRow() throws SQLException
  {
    if (data == null)
    {
      rs.deleteRow();
    }
    else
    {
      deleteRow0();
    }
  }

  public void refreshRow() throws SQLException
  {
    if (data == null)
    {
      rs.refreshRow();
    }
    else
    {
      refreshRow0();
    }
  }

  public void cancelRowUpdates() throws SQLException
  {
    if (data == null)
    {
      rs.cancelRowUpdates();
    }
    else
    {
      cancelRowUpdates0();
    }
  }

  public void moveToInsertRow() throws SQLException
  {
    if (data == null)
    {
      rs.moveToInsertRow();
      if (!hasInsertRow)
      {
        hasInsertRow = true;
      }
    }
    else
    {
      // The current position is saved, so moveToCurrentRow can return to it.
      oldRow = cursor;
      // The insert row is created only once, so repeated calls reuse it along with any values
      // already staged in it.
      if (insertRowList == null)
      {
        // The rest of rs is read first, so the insert row stays the last element of data.
        fillDataAsNeeded(Integer.MAX_VALUE);
        // Collections.nCopies returns an immutable list, so it is copied into an ArrayList that
        // updateObject0 can set values in. Every column starts as null.
        insertRowList = new ArrayList(Collections.nCopies(
            columnCount, null));
        data.add(insertRowList);        
      }
      // The insert row is the last index of data, so this moves the cursor onto it.
      moveCursor(getInsertRowIndex0());  
    }
  }

  public void moveToCurrentRow() throws SQLException
  {
    if (data == null)
    {
      rs.moveToCurrentRow();
    }
    else
    {
      // If oldRow is -1, moveCursor returns false and the cursor stays where it is, which may be
      // the insert row.
      moveCursor(oldRow);
    }
  }

  public Statement getStatement() throws SQLException
  {
    return rs.getStatement();
  }

  public Object getObject(int i, Map map) throws SQLException
  {
    if (data == null)
    {
      return rs.getObject(i, map);
    }
    // In cache mode the type map is ignored and the cached value is returned as stored.
    return getObject0(i, map);
  }

  public Ref getRef(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getRef(columnIndex);
    }
    return (Ref) getObject0(columnIndex);
  }

  public Blob getBlob(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getBlob(columnIndex);
    }
    return (Blob) getObject0(columnIndex);
  }

  public Clob getClob(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getClob(columnIndex);
    }
    return (Clob) getObject0(columnIndex);
  }

  public Array getArray(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getArray(columnIndex);
    }
    return (Array) getObject0(columnIndex);
  }

  public Object getObject(String columnName, Map map) throws SQLException
  {
    if (data == null)
    {
      return rs.getObject(columnName, map);
    }
    return getObject(findColumn(columnName), map);
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
    if (data == null)
    {
      return rs.getObject(columnIndex, type);
    }
    // Class.cast does no conversion: a null passes through, and a value of another type throws
    // ClassCastException.
    return type.cast(getObject0(columnIndex));
  }

  public <T> T getObject(String columnName, Class<T> type) throws SQLException
  {
    if (data == null)
    {
      return rs.getObject(columnName, type);
    }
    return getObject(findColumn(columnName), type);
  }

  // JDBC 4 members. Getters read the cached row like their older siblings. Updates of the new
  // types, and of streams without a length, are ignored, as updateBlob and updateClob are.

  public int getHoldability() throws SQLException
  {
    return rs.getHoldability();
  }

  public boolean isClosed() throws SQLException
  {
    return rs.isClosed();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    // The wrapper itself is returned when it implements iface; otherwise the request is passed to
    // the wrapped set.
    if (iface.isInstance(this))
    {
      return iface.cast(this);
    }
    return rs.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this) || rs.isWrapperFor(iface);
  }

  public String getNString(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getNString(columnIndex);
    }
    return (String) getObject0(columnIndex);
  }

  public String getNString(String columnName) throws SQLException
  {
    // findColumn and the index getter each check data themselves, so this works in both modes.
    return getNString(findColumn(columnName));
  }

  public Reader getNCharacterStream(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getNCharacterStream(columnIndex);
    }
    return (Reader) getObject0(columnIndex);
  }

  public Reader getNCharacterStream(String columnName) throws SQLException
  {
    return getNCharacterStream(findColumn(columnName));
  }

  public NClob getNClob(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getNClob(columnIndex);
    }
    return (NClob) getObject0(columnIndex);
  }

  public NClob getNClob(String columnName) throws SQLException
  {
    return getNClob(findColumn(columnName));
  }

  public RowId getRowId(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getRowId(columnIndex);
    }
    return (RowId) getObject0(columnIndex);
  }

  public RowId getRowId(String columnName) throws SQLException
  {
    return getRowId(findColumn(columnName));
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      return rs.getSQLXML(columnIndex);
    }
    return (SQLXML) getObject0(columnIndex);
  }

  public SQLXML getSQLXML(String columnName) throws SQLException
  {
    return getSQLXML(findColumn(columnName));
  }

  public void updateNString(int columnIndex, String x) throws SQLException
  {
    // The national-character variants reuse the plain String and character-stream paths unchanged.
    updateString(columnIndex, x);
  }

  public void updateNString(String columnName, String x) throws SQLException
  {
    updateString(columnName, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    // Casting the long length to int wraps values above Integer.MAX_VALUE; for example 2147483648
    // becomes -2147483648.
    updateAsciiStream(columnIndex, x, (int) length);
  }

  public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException
  {
    updateAsciiStream(columnName, x, (int) length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
  {
    updateBinaryStream(columnIndex, x, (int) length);
  }

  public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException
  {
    updateBinaryStream(columnName, x, (int) length);
  }

  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    updateCharacterStream(columnIndex, x, (int) length);
  }

  public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException
  {
    updateCharacterStream(columnName, x, (int) length);
  }

  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
  {
    updateCharacterStream(columnIndex, x, (int) length);
  }

  public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException
  {
    updateCharacterStream(columnName, x, (int) length);
  }

  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
  {
  }

  public void updateAsciiStream(String columnName, InputStream x) throws SQLException
  {
  }

  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
  {
  }

  public void updateBinaryStream(String columnName, InputStream x) throws SQLException
  {
  }

  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
  {
  }

  public void updateCharacterStream(String columnName, Reader x) throws SQLException
  {
  }

  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
  {
  }

  public void updateNCharacterStream(String columnName, Reader x) throws SQLException
  {
  }

  public void updateBlob(int columnIndex, InputStream x) throws SQLException
  {
  }

  public void updateBlob(String columnName, InputStream x) throws SQLException
  {
  }

  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
  {
  }

  public void updateBlob(String columnName, InputStream x, long length) throws SQLException
  {
  }

  public void updateClob(int columnIndex, Reader x) throws SQLException
  {
  }

  public void updateClob(String columnName, Reader x) throws SQLException
  {
  }

  public void updateClob(int columnIndex, Reader x, long length) throws SQLException
  {
  }

  public void updateClob(String columnName, Reader x, long length) throws SQLException
  {
  }

  public void updateNClob(int columnIndex, NClob x) throws SQLException
  {
  }

  public void updateNClob(String columnName, NClob x) throws SQLException
  {
  }

  public void updateNClob(int columnIndex, Reader x) throws SQLException
  {
  }

  public void updateNClob(String columnName, Reader x) throws SQLException
  {
  }

  public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
  {
  }

  public void updateNClob(String columnName, Reader x, long length) throws SQLException
  {
  }

  public void updateRowId(int columnIndex, RowId x) throws SQLException
  {
  }

  public void updateRowId(String columnName, RowId x) throws SQLException
  {
  }

  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
  {
  }

  public void updateSQLXML(String columnName, SQLXML x) throws SQLException
  {
  }

  public Ref getRef(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getRef(columnName);
    }
    return getRef(findColumn(columnName));
  }

  public Blob getBlob(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getBlob(columnName);
    }
    return getBlob(findColumn(columnName));
  }

  public Clob getClob(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getClob(columnName);
    }
    return getClob(findColumn(columnName));
  }

  public Array getArray(String columnName) throws SQLException
  {
    if (data == null)
    {
      return rs.getArray(columnName);
    }
    return getArray(findColumn(columnName));
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    if (data == null)
    {
      return rs.getDate(columnIndex, cal);
    }
    // The cached value is read first. Passing it through the calendar returns a new Date with the
    // same millisecond value, and leaves cal set to that instant.
    Date o = getDate(columnIndex);
    if (cal != null && o != null)
    {
      cal.setTime(o);
      return new Date(cal.getTime().getTime());
    }
    return o;
  }

  public Date getDate(String columnName, Calendar cal) throws SQLException
  {
    if (data == null)
    {
      return rs.getDate(columnName, cal);
    }
    return getDate(findColumn(columnName), cal);
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    if (data == null)
    {
      return rs.getTime(columnIndex, cal);
    }
    // As with getDate, the result keeps the cached millisecond value, and cal is left holding it.
    Time o = getTime(columnIndex);
    if (cal != null && o != null)
    {
      cal.setTime(o);
      return new Time(cal.getTime().getTime());
    }
    return o;
  }

  public Time getTime(String columnName, Calendar cal) throws SQLException
  {
    if (data == null)
    {
      return rs.getTime(columnName, cal);
    }
    return getTime(findColumn(columnName), cal);
  }

  public Timestamp getTimestamp(int columnIndex, Calendar cal)
      throws SQLException
  {
    if (data == null)
    {
      return rs.getTimestamp(columnIndex, cal);
    }
    // As with getDate, the result keeps the cached millisecond value, and cal is left holding it.
    Timestamp o = getTimestamp(columnIndex);
    if (cal != null && o != null)
    {
      cal.setTime(o);
      return new Timestamp(cal.getTime().getTime());
    }
    return o;
  }

  public Timestamp getTimestamp(String columnName, Calendar cal)
      throws SQLException
  {
    if (data == null)
    {
      return rs.getTimestamp(columnName, cal);
    }
    return getTimestamp(findColumn(columnName), cal);
  }

  public URL getURL(int columnIndex) throws SQLException
  {
    if (data == null)
    {
      // The pass-through path casts getObject instead of calling rs.getURL, so the driver's object
      // for the column must already be a URL.
      return (URL) rs.getObject(columnIndex);
    }
    return (URL) getObject0(columnIndex);
  }

  public URL getURL(String columnName) throws SQLException
  {
    if (data == null)
    {
      // data is null on this path, so findColumn delegates to rs.
      return (URL) rs.getObject(findColumn(columnName));
    }
    return getURL(findColumn(columnName));
  }

  public void updateRef(int columnIndex, Ref x) throws SQLException
  {
  }

  public void updateRef(String columnName, Ref x) throws SQLException
  {
  }

  public void updateBlob(int columnIndex, Blob x) throws SQLException
  {
  }

  public void updateBlob(String columnName, Blob x) throws SQLException
  {
  }

  public void updateClob(int columnIndex, Clob x) throws SQLException
  {
  }

  public void updateClob(String columnName, Clob x) throws SQLException
  {
  }

  public void updateArray(int columnIndex, Array x) throws SQLException
  {
  }

  public void updateArray(String columnName, Array x) throws SQLException
  {
  }

  // Stream values are stored as { stream, length } or, for binary streams,
  // { stream, length, null }.
  private void setParameterObject(PreparedStatement ps, int n, int i)
    throws SQLException
  {
    // n is the parameter position and i the column, which differ in updateRow0. getObject returns
    // a Cell's pending value, so staged changes are what get bound.
    Object o = getObject(i);
    if (o instanceof Object[])
    {
      Object[] a = (Object[])o;
      if (a.length > 0)
      {
        if (a[0] instanceof InputStream)
        {          
          InputStream is = (InputStream)a[0];
          int length = ((Integer)a[1]).intValue();
          // A length of 3 marks a binary stream stored by updateBinaryStream, and a length of 2 an
          // ASCII stream.
          if (a.length > 2)
            ps.setBinaryStream(n, is, length);
          else 
            ps.setAsciiStream(n, is, length);
        }
        else if (a[0] instanceof Reader)
        {
          Reader reader = (Reader)a[0];
          int length = ((Integer)a[1]).intValue();
          ps.setCharacterStream(n, reader, length);
        }
        else
        {
          // This branch handles the { value, scale } form from updateObject with a scale; the
          // target SQL type comes from the metadata.
          ps.setObject(n, a[0], rsmd.getColumnType(i), ((Integer) a[1]).intValue());
        }
      }
      else
      {
        ps.setObject(n, o);
      }
    }
    else if (o != null)
    {
      ps.setObject(n, o);
    }
    else
    {
      // setNull needs the column's SQL type, so the type is taken from the metadata.
      ps.setNull(n, rsmd.getColumnType(i));        
    }
  }

  private String getWhereString() throws SQLException
  {
    StringBuffer sb = new StringBuffer();
    if (columns != null)
    {
      // Example: key columns {1, 3} named ID and CODE give "ID=? AND CODE=?".
      for (int i = 0; i < columns.length; i++)
      {
        sb.append(rsmd.getColumnName(columns[i]));
        sb.append("=?");
        if (i != (columns.length - 1))
        {
          sb.append(" AND ");
        }
      }
      return sb.toString();
    }
    // With no key columns set, the result is null.
    return null;
  }

  private void setWhereObject(PreparedStatement ps, int startIndex)
      throws SQLException
  {
    if (columns != null)
    {
      for (int i = 0; i < columns.length; i++)
      {
        // A Cell contributes its value as read, so a row whose key column was edited is still
        // matched by its stored key. startIndex lets updateRow0 place these parameters after its
        // SET parameters.
        Object o = getCurrentRowList().get(columns[i] - 1);
        ps.setObject(startIndex + i, (o instanceof Cell) ? ((Cell) o).oldValue : o);
      }
    }
  }

  private String getColumnNames() throws SQLException
  {
    StringBuffer sb = new StringBuffer();
    // Every column is listed in metadata order, for example "A,B,C". The trailing comma is then
    // dropped, and zero columns give an empty string.
    for (int i = 1; i <= columnCount; i++)
    {
      sb.append(rsmd.getColumnName(i));
      sb.append(",");
    }
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
    {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }

  private String getColumnValues() throws SQLException
  {
    StringBuffer sb = new StringBuffer();
    // One placeholder per column, for example "?,?,?" for three columns, in the same order as
    // getColumnNames.
    for (int i = 1; i <= columnCount; i++)
    {
      sb.append("?");
      sb.append(",");
    }
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
    {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }
  
  // SET clause for the columns changed in the current row
  private String getColumnNames2() throws SQLException
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 1; i <= columnCount; i++)
    {
      // Only columns holding a Cell are listed. If columns 2 and 4 of A,B,C,D changed, the result
      // is "B=?,D=?", in the same order updateRow0 binds them.
      if (needUpdate(i))
      {
        sb.append(rsmd.getColumnName(i));
        sb.append("=?,");
      }
    }
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',')
    {
      sb.deleteCharAt(sb.length() - 1);
    }
    return sb.toString();
  }

  void setKeyColumns(int[] columns)
  {
    // Indexes are 1-based and stored as given; the array is read on every WHERE build.
    this.columns = columns;
  }

  void setTableName(String tableName)
  {
    this.tableName = tableName;
  }

  private String getTableName()
  {
    String name = tableName;
    
    if (name == null)
    {
      try
      {
        // The metadata fallback uses column 1 only. An exception is logged and leaves the name
        // null.
        name = rsmd.getTableName(1);
        
        if (log.isLoggable(Level.FINE))
        {
          log.fine("table name from ResultSetMetaData: " + name);
        }
      }
      catch (Exception e)
      {
        if (log.isLoggable(Level.FINE))
        {
          log.fine("cannot get table name from ResultSetMetaData");
        }
      }    
    }    
    
    return name;
  }

  void setConnection(Connection conn)
  {
    this.conn = conn;
  }

  private Connection getConnection()
  {
    Connection conn = null;
    
    try
    {
      // The connection given to setConnection is used only while it is open; a failure checking
      // that falls through to the statement's connection.
      if (this.conn != null && !this.conn.isClosed())
      {        
        conn = this.conn;
      }
    }
    catch (Exception e)
    {
      if (log.isLoggable(Level.FINER))
      {
        log.log(Level.FINER, "cannot get the default connection", e);        
      }
    }
    
    if (conn == null)
    {
      try
      {              
        // If this also fails, null is returned, and the caller's prepareStatement throws an
        // exception that the caller rethrows as SQLException.
        conn = rs.getStatement().getConnection();
      }
      catch (Exception e2)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, "cannot get connection in statement: ", e2);
        }
      }
    }
    
    return conn;
  }

  private void refreshRow0() throws SQLException
  {        
    // Only a real cached row can be refreshed; the insert row has no stored key to select by.
    if (isValidRow0() && !isInsertRow0())
    {
      Object[] a = new Object[3];
      a[0] = getTableName();
      a[1] = getWhereString();
      a[2] = getColumnNames();
      MessageFormat format = new MessageFormat(SELECT_SQL);
      String sql = format.format(a);
      
      if (log.isLoggable(Level.FINE))
      {
        log.fine("SQL: " + sql);
      }
  
      PreparedStatement ps = null;
      try
      {
        Connection conn = getConnection();
        ps = conn.prepareStatement(sql);
        setWhereObject(ps, 1);
        // This local result set hides the field of the same name, and closing ps in the finally
        // block also closes it.
        ResultSet rs = ps.executeQuery();
        // Only the first matching row is used. Its values replace whole entries in the cache,
        // discarding any staged Cells; when nothing matches, the row is left unchanged.
        if (rs.next())
        {
          for (int i = 1; i <= columnCount; i++)
          {
            setObject0(i, rs.getObject(i));
          }
        }
      }
      catch (Exception e)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, e.getMessage(), e);
        }
        // Any failure, including the unchecked exception from commit, is reported as a
        // SQLException that carries only the message.
        throw new SQLException(e.getMessage());
      }
      finally
      {
        closeStatement(ps);
      }
    }
  }

  private void insertRow0() throws SQLException
  {
    // The call does nothing unless the cursor is on the insert row.
    if (isInsertRow0())
    {
      Object[] a = new Object[4];
      a[0] = getTableName();
      a[2] = getColumnNames();
      a[3] = getColumnValues();
      MessageFormat format = new MessageFormat(INSERT_SQL);
      String sql = format.format(a);
      
      if (log.isLoggable(Level.FINE))
      {
        log.fine("SQL: " + sql);
      }
      
      PreparedStatement ps = null;
      try
      {
        Connection conn = getConnection(); 
        ps = conn.prepareStatement(sql);
        
        for (int i = 1; i <= columnCount; i++)
        {
          // Every column is bound from the insert row. Columns never updated are still null and
          // are bound with setNull.
          setParameterObject(ps, i, i);
        }
  
        int row = ps.executeUpdate();
        // commit runs before the affected-row count is checked.
        commit(conn);
        if (row == 1)
        {
          // Clearing insertRowList makes the list in data an ordinary cached row. isInsertRow0 is
          // then false, so applyRowUpdates0 flattens its Cells into plain values.
          insertRowList = null;
          applyRowUpdates0();
        }
        else
        {
          if (log.isLoggable(Level.FINE))
          {
            log.fine("delete row: " + cursor + " failed");
          }
        }
      }
      catch (Exception e)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, e.getMessage(), e);
        }
        throw new SQLException(e.getMessage());
      }
      finally
      {
        closeStatement(ps);
      }
    }
  }
  
  private void deleteRow0() throws SQLException
  {
    if (isValidRow0() && !isInsertRow0())
    {
      Object[] a = new Object[2];
      a[0] = getTableName();
      // The row is matched only through the key columns, with their values as read.
      a[1] = getWhereString();
      MessageFormat format = new MessageFormat(DELETE_SQL);
      String sql = format.format(a);
      
      if (log.isLoggable(Level.FINE))
      {
        log.fine("SQL: " + sql);
      }
      
      PreparedStatement ps = null;
      try
      {
        Connection conn = getConnection();        
        ps = conn.prepareStatement(sql);
        
        setWhereObject(ps, 1);
  
        int row = ps.executeUpdate();
        commit(conn);
        if (row == 1)
        {
          // The cursor is not moved, so after removal it points at the row that followed, or at
          // data.size() if the last row was deleted.
          data.remove(cursor);    
        }
        else
        {
          if (log.isLoggable(Level.FINE))
          {
            log.fine("delete row: " + cursor + " failed");
          }
        }
      }
      catch (Exception e)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, e.getMessage(), e);
        }
        throw new SQLException(e.getMessage());
      }
      finally
      {
        closeStatement(ps);
      }
    }
  }
  
  private void updateRow0() throws SQLException
  {    
    if (isValidRow0() && !isInsertRow0())
    {
      Object[] a = new Object[5];
      a[0] = getTableName();
      a[1] = getWhereString();
      a[4] = getColumnNames2();
      MessageFormat format = new MessageFormat(UPDATE_SQL);
      String sql = format.format(a);
      
      PreparedStatement ps = null;
      try
      {
        Connection conn = getConnection();
        ps = conn.prepareStatement(sql);
        
        // SET parameters are numbered first and the key parameters follow. Example: with columns 2
        // and 4 changed and key {1}, columns 2 and 4 take parameters 1 and 2, and the key takes 3.
        int n = 1;
        for (int i = 1; i <= columnCount; i++)
        {
          if (needUpdate(i))
          {   
            setParameterObject(ps, n, i);
            n++;
          }
        }
        setWhereObject(ps, n);
  
        int row = ps.executeUpdate();
        commit(conn);
        if (row == 1)
        {
          // On success the Cells are flattened into their new values. Otherwise they remain, so
          // the change can be retried or cancelled.
          applyRowUpdates0();
        }
        else
        {
          if (log.isLoggable(Level.FINER))
          {
            log.finer("update row: " + cursor + " failed");
          }
        }
      }
      catch (Exception e)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, e.getMessage(), e);
        }
        if (log.isLoggable(Level.SEVERE))
        {
          // The generated SQL is logged at SEVERE whenever an update fails.
          log.log(Level.SEVERE, "SQL: " + sql);
        }
        throw new SQLException(e.getMessage());
      }
      finally
      {
        closeStatement(ps);
      }
    }
  }
  
  /**
   * Commits only when the connection is not in auto-commit mode. A failed commit is logged and
   * rethrown unchecked, so the callers report it as a SQLException.
   */
  private void commit(Connection conn)
  {
    try
    {
      if (!conn.getAutoCommit())
      {
        conn.commit();
      }
    }
    catch (SQLException e)
    {
      if (log.isLoggable(Level.FINER))
      {
        log.log(Level.FINER, "commit failed", e);        
      }
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  private void closeStatement(Statement ps)
  {
    // A failure while closing is only logged, so it cannot replace the outcome of the statement
    // itself.
    if (ps != null)
    {
      try
      {
        ps.close();
      }
      catch (SQLException e)
      {
        if (log.isLoggable(Level.FINER))
        {
          log.log(Level.FINER, "close failed", e);
        }
      }
    }
  }

  private void cancelRowUpdates0()
  {
    // Each Cell is replaced by its value as read, which drops the staged changes for the current
    // row.
    if (isValidRow0() && !isInsertRow0())
    {
      List row = (List) data.get(cursor);
      for (int i = 1; i <= columnCount; i++)
      {
        Object o = row.get(i - 1);
        if (o instanceof Cell)
        {
          row.set(i - 1, ((Cell) o).oldValue);
        }
      }
    }
  }

  private void applyRowUpdates0()
  {
    // Each Cell is replaced by its new value, so the row reads as unchanged and needUpdate becomes
    // false for every column.
    if (isValidRow0() && !isInsertRow0())
    {
      List row = (List) data.get(cursor);
      for (int i = 1; i <= columnCount; i++)
      {
        Object o = row.get(i - 1);
        if (o instanceof Cell)
        {
          row.set(i - 1, ((Cell) o).newValue);
        }
      }
    }
  }

  private boolean needUpdate(int column)
  {
    // Any Cell counts as a change, even when the new value equals the old one.
    Object o = ((List) data.get(cursor)).get(column - 1);
    if (o instanceof Cell)
    {
      return true;
    }
    return false;
  }

  private void updateObject0(int column, Object value)
  {
    // An out-of-range column, such as -1 from an unknown name, is ignored apart from a FINE log
    // entry.
    if (column < 1 || column > columnCount)
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine("column off ResultSet columns");
      }
      return;
    }    
    // The cursor must be on a cached row, which includes the insert row; before-first or
    // after-last updates are dropped.
    if (cursor < 0 || cursor > (data.size() - 1))
    {
      if (log.isLoggable(Level.FINE))
      {
        log.fine("cursor off ResultSet rows");
      }
      return;
    }
    
    List row = getCurrentRowList();
    Object o = row.get(column - 1);
    // A second update of the same column only replaces newValue, so the value as read survives for
    // WHERE binding and cancelRowUpdates.
    if (o instanceof Cell)
    {
      ((Cell) o).newValue = value;
    }
    else
    {
      Cell c = new Cell(o, value);
      row.set(column - 1, c);
    }
  }

  int getInsertRowIndex()
  {
    // -1 means pass-through mode; otherwise the result follows getInsertRowIndex0.
    if (data == null)
      return -1;
    return getInsertRowIndex0();
  }
  
  private int getInsertRowIndex0()
  {     
    // While the insert row exists, it is always the last element of data; with no insert row the
    // result is -1.
    if (insertRowList != null)
      return data.size() - 1;
    return -1;
  }
  
  private List getCurrentRowList()
  {
    // The caller must ensure the cursor is on a cached row; at -1 or data.size() the list throws
    // IndexOutOfBoundsException.
    List row = (List) data.get(cursor);
    return row;
  }
  
  private Object getObject0(int column, Map map)
  {   
    List row = getCurrentRowList();
    Object o = row.get(column - 1);
    // The pending value wins over the value as read. The map argument is not used.
    if (o instanceof Cell)
    {
      return ((Cell)o).newValue;
    }
    return o;
  }

  private Object getObject0(int column)
  {
    return getObject0(column, null);
  }

  private void setObject0(int column, Object value)
  {
    List row = getCurrentRowList();
    // The whole entry is replaced, so a Cell in this column is dropped together with its staged
    // change.
    row.set(column - 1, value);
  }

  // Original and pending value of a column changed but not yet written back.
  static class Cell
  {
    /**
     * The value as read from rs, or null for an insert-row column.
     */
    private Object oldValue;
    /**
     * The value that getters return and that updateRow or insertRow writes.
     */
    private Object newValue;

    public Cell(Object oldValue, Object newValue)
    {
      this.oldValue = oldValue;
      this.newValue = newValue;
    }

    @Override
    public String toString()
    {
      return getClass().getName() + "oldValue=" + oldValue + ",newValue="
          + newValue;
    }
  }
  
  private boolean isValidRow0()
  {
    // The insert row also passes this check, which is why callers test isInsertRow0 separately.
    if (cursor >= 0 && cursor <= (data.size() - 1))
      return true;
    return false;
  }
  
  private boolean isInsertRow0()
  {
    // True only while an insert row exists and the cursor is on its index.
    if (insertRowList != null && cursor == getInsertRowIndex0())
      return true;
    return false;
  }
}
