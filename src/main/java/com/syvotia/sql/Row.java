/*
 * Holds one row of column values addressed by 1-based column numbers and converts them on read.
 * Each typed getter takes the value get returns for the column, maps null to null, false or zero,
 * accepts only the Java types it checks, and throws a SQLException built by createEx for any other
 * type or for a string that fails to parse. Setters store values through set, boxing primitives to
 * the type the matching getter accepts.
 */
package com.syvotia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * 一行数据
 */
class Row {
	
	/**
	 * 查询实现
	 */
	private Object get(int column) {
		// Column numbers start at 1, so column 1 maps to index 0.
		int index = column - 1;
		return null;
	}
	
	/**
	 * 设置实现
	 */
	private void set(int column,Object o) {
		int index = column - 1;
	}
	
	public Object getObject(int column) {
		return null;
	}
	
	public Object getObject(int column, Map<String, Class<?>> map) {
		return null;
	}
	
	/**
	 * Boolean, byte[] and other unlisted types are rejected rather than turned into text. Number
	 * covers BigDecimal, Integer, Double and the rest, so a BigDecimal 12.50 becomes "12.50".
	 */
	public String getString(int column) throws SQLException {
		Object o = get(column);		
		if(o == null)
			return null;
		if(o instanceof String)
			return (String)o;
		if(o instanceof Number || o instanceof Date || o instanceof Time || o instanceof Timestamp)
			return o.toString();
		throw createEx();
	}
	
	/**
	 * Only the exact strings "0" and "1" convert, so "true" throws. Numbers are judged by
	 * intValue, which truncates: a Double 0.9 gives 0 and returns false, 1.7 gives 1 and returns
	 * true, and 2 throws.
	 */
	public boolean getBoolean(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return false;
		if(o instanceof Boolean)
			return (Boolean)o;
		if(o instanceof String){
			String s = (String)o;
			if(s.equals("0"))
				return false;
			if(s.equals("1"))
				return true;
			throw createEx();		
		}
		if(o instanceof Number){
			Number n = (Number)o;
			if(n.intValue() == 0)
				return false;
			if(n.intValue() == 1)
				return true;
			throw createEx();
		}
		throw createEx();
	}
	
	/**
	 * Accepts a Byte or a string for Byte.parseByte; an Integer, even 5, is rejected. "128" is
	 * outside -128..127, so parsing fails and the NumberFormatException becomes the SQLException's
	 * cause. Null returns 0, the same as a stored 0.
	 */
	public byte getByte(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return 0;
		if(o instanceof String){
			String s = (String)o;
			try {
				return Byte.parseByte(s);				
			} catch (NumberFormatException e) {
				throw createEx(e);
			}
		}
		if(o instanceof Byte){
			Byte n = (Byte)o;
			return n;
		}
		throw createEx();
	}
	
	/**
	 * Same rules as getByte, with Short and the range -32768..32767.
	 */
	public short getShort(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return 0;
		if(o instanceof String){
			String s = (String)o;
			try {
				return Short.parseShort(s);				
			} catch (NumberFormatException e) {
				throw createEx(e);
			}
		}
		if(o instanceof Short){
			Short n = (Short)o;
			return n;
		}
		throw createEx();
	}
	
	/**
	 * Only an Integer or a decimal string matches; a Long 5 throws, and so does "5.0", with the
	 * parse failure as cause.
	 */
	public int getInt(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return 0;
		if(o instanceof String){
			String s = (String)o;
			try {
				return Integer.parseInt(s);				
			} catch (NumberFormatException e) {
				throw createEx(e);
			}
		}
		if(o instanceof Integer){
			Integer n = (Integer)o;
			return n;
		}
		throw createEx();
	}
	
	/**
	 * Only a Long or a string for Long.parseLong; an Integer such as one written by setInt throws.
	 */
	public long getLong(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return 0;
		if(o instanceof String){
			String s = (String)o;
			try {
				return Long.parseLong(s);				
			} catch (NumberFormatException e) {
				throw createEx(e);
			}
		}
		if(o instanceof Long){
			Long n = (Long)o;
			return n;
		}
		throw createEx();
	}
	
	/**
	 * Only a Float or a parsable string; a Double written by setDouble throws here.
	 * Float.parseFloat also accepts forms such as "1e3" and "NaN".
	 */
	public float getFloat(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return 0.0f;
		if(o instanceof String){
			String s = (String)o;
			try {
				return Float.parseFloat(s);				
			} catch (NumberFormatException e) {
				throw createEx(e);
			}
		}
		if(o instanceof Float){
			Float n = (Float)o;
			return n;
		}
		throw createEx();
	}
	
	public double getDouble(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return 0.0;
		if(o instanceof String){
			String s = (String)o;
			try {
				return Double.parseDouble(s);				
			} catch (NumberFormatException e) {
				throw createEx(e);
			}
		}
		if(o instanceof Double){
			Double n = (Double)o;
			return n;
		}
		throw createEx();
	}

	/**
	 * Delegates without using scale, so every scale gives the same result as
	 * getBigDecimal(column).
	 */
	public BigDecimal getBigDecimal(int column, int scale)
			throws SQLException {
		return getBigDecimal(column);
	}
	
	/**
	 * A Double goes through new BigDecimal(double), which keeps the exact binary value: 0.1
	 * becomes 0.1000000000000000055511151231257827021181583404541015625. Integer and Long convert
	 * exactly; strings, Float, Short and Byte throw.
	 */
	public BigDecimal getBigDecimal(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof BigDecimal)
			return (BigDecimal)o;
		if(o instanceof Double){
			Double n = (Double)o;
			return new BigDecimal(n.doubleValue());
		}
		if(o instanceof Integer){
			Integer n = (Integer)o;
			return new BigDecimal(n.intValue());
		}
		if(o instanceof Long){
			Long n = (Long)o;
			return new BigDecimal(n.longValue());
		}
		throw createEx();	
	}

	/**
	 * Returns the same array object get returned, with no copy, so the caller's changes are made
	 * to that array.
	 */
	public byte[] getBytes(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof byte[])
			return (byte[])o;
		throw createEx();
	}

	public Date getDate(int column) throws SQLException {
		return getDate(column, null);
	}

	public Time getTime(int column) throws SQLException {
		return getTime(column, null);
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		return getTimestamp(column, null);
	}

	/**
	 * A java.sql.Date is used as is; a string must fit Date.valueOf's yyyy-[m]m-[d]d form. A
	 * Timestamp is not a java.sql.Date, so it falls through and throws. The given Calendar is
	 * modified in place.
	 */
	public Date getDate(int column, Calendar cal) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		Date date = null;
		if(o instanceof java.sql.Date)
			date = (Date)o;
		else if(o instanceof String){
			String s = (String)o;
			try {
				date = Date.valueOf(s);
			} catch (Exception e) {
				throw createEx(e);		
			}
		}
		if(date != null){
			if(cal != null){				
				// Reads year, month and day in the JVM default time zone and writes them into cal,
				// whose own zone and time-of-day fields stay, so the result is the instant cal
				// then denotes.
				Calendar def = Calendar.getInstance();
				def.setTime(date);
				cal.set(Calendar.YEAR, def.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, def.get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, def.get(Calendar.DAY_OF_MONTH));		
				date = new Date(cal.getTime().getTime());
			}
			return date;
		}
		throw createEx();
	}

	/**
	 * A string must fit Time.valueOf's hh:mm:ss form. With a Calendar, hour, minute and second are
	 * copied into it while its date fields and milliseconds are kept, so the returned Time carries
	 * cal's date part.
	 */
	public Time getTime(int column, Calendar cal) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		Time time = null;
		if(o instanceof java.sql.Time)
			time = (Time)o;
		else if(o instanceof String){
			String s = (String)o;
			try {
				time = Time.valueOf(s);
			} catch (Exception e) {
				throw createEx(e);			
			}
		}
		if(time != null){
			if(cal != null){				
				Calendar def = Calendar.getInstance();
				def.setTime(time);
				cal.set(Calendar.HOUR_OF_DAY, def.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, def.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, def.get(Calendar.SECOND));	
				time = new Time(cal.getTime().getTime());
			}
			return time;
		}
		throw createEx();
	}

	/**
	 * A string must fit Timestamp.valueOf's yyyy-[m]m-[d]d hh:mm:ss[.f...] form. With a Calendar,
	 * all fields down to milliseconds are copied into it.
	 */
	public Timestamp getTimestamp(int column, Calendar cal)
			throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		Timestamp ts = null;
		if(o instanceof java.sql.Timestamp)
			ts = (Timestamp)o;
		else if(o instanceof String){
			String s = (String)o;
			try {
				ts = Timestamp.valueOf(s);
			} catch (Exception e) {
				throw createEx(e);
			}
		}
		if(ts != null){
			if(cal != null){
				Calendar def = Calendar.getInstance();
				def.setTime(ts);
				cal.set(Calendar.YEAR, def.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, def.get(Calendar.MONTH));
				cal.set(Calendar.DAY_OF_MONTH, def.get(Calendar.DAY_OF_MONTH));
				cal.set(Calendar.HOUR_OF_DAY, def.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, def.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, def.get(Calendar.SECOND));	
				cal.set(Calendar.MILLISECOND, def.get(Calendar.MILLISECOND));
				// Building from milliseconds drops any nanoseconds below one millisecond that the
				// stored Timestamp held.
				ts = new Timestamp(cal.getTime().getTime());
			}
			return ts;
		}
		throw createEx();
	}

	public InputStream getAsciiStream(int column) {
		return null;
	}
	
	public InputStream getUnicodeStream(int column) {
		return null;
	}
	
	public InputStream getBinaryStream(int column) {
		return null;
	}
	
	public Reader getCharacterStream(int column) {
		return null;
	}

	public Ref getRef(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof Ref)
			return (Ref)o;
		throw createEx();		
	}
	
	public Blob getBlob(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof Blob)
			return (Blob)o;
		throw createEx();	
	}
	
	public Clob getClob(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof Clob)
			return (Clob)o;
		throw createEx();
	}

	public Array getArray(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof Array)
			return (Array)o;
		throw createEx();	
	}
	
	/**
	 * A string is parsed with new URL; a malformed string or unknown protocol throws with that
	 * failure as cause.
	 */
	public URL getURL(int column) throws SQLException {
		Object o = get(column);
		if(o == null)
			return null;
		if(o instanceof URL)
			return (URL)o;
		if(o instanceof String){
			String s = (String)o;
			try {
				return new URL(s);
			} catch (Exception e) {
				throw createEx(e);	
			}
		}		
		throw createEx();
	}
	
	//-------------------------------- 修改方法---------------------------
	
	public void setNull(int column) {
		set(column, null);
	}
	
	/**
	 * The boolean is boxed to Boolean, the type getBoolean accepts; the primitive setters below
	 * box the same way, so the getter of the same type reads each value back.
	 */
	public void setBoolean(int column,boolean x) {
		set(column, x);
	}
	
	public void setByte(int column,byte x) {
		set(column, x);
	}
	
	public void setShort(int column,short x) {
		set(column, x);
	}
	
	public void setInt(int column,int x) {
		set(column, x);
	}
	
	public void setLong(int column,long x) {
		set(column, x);
	}

	public void setFloat(int column,float x) {
		set(column, x);
	}

	public void setDouble(int column,double x) {
		set(column, x);
	}
	
	public void setBigDecimal(int column,BigDecimal x) {
		set(column, x);
	}
	
	public void setString(int column,String x) {
		set(column, x);
	}
	
	public void setBytes(int column,byte[] x) {
		set(column, x);
	}
	
	public void setDate(int column,Date x) {
		set(column, x);
	}
	
	public void setTime(int column,Time x) {
		set(column, x);
	}
	
	public void setTimestamp(int column,Timestamp x) {
		set(column, x);
	}
	
	/**
	 * The length goes into the third, scale, argument of setObject.
	 */
	public void setAsciiStream(int column,InputStream x, int length) {
		setObject(column, x, length);
	}

	public void setBinaryStream(int column,InputStream x, int length) {
		setObject(column, x, length);
	}
	
	public void setCharacterStream(int column,Reader x, int length) {
		setObject(column, x, length);
	}
	
	public void setObject(int column,Object x, int scale) {
		
	}
	
	public void setObject(int column,Object x) {
		set(column, x);
	}
	
	public void setRef(int column,Ref x) {
		set(column, x);
	}
	
	public void setBlob(int column,Blob x) {
		set(column, x);
	}
	
	public void setClob(int column,Clob x) {
		set(column, x);
	}
	
	public void setArray(int column,Array x) {
		set(column, x);
	}
	
	
	/**
	 * Returns rather than throws, so callers write throw createEx(); the reason comes from Utils
	 * for type CONVERT.
	 */
	private SQLException createEx() {
		return Utils.createException(Utils.Type.CONVERT);
	}
	
	/**
	 * Like createEx(), but records t, such as a NumberFormatException, as the cause.
	 */
	private SQLException createEx(Throwable t) {
		return Utils.createException(Utils.Type.CONVERT,t);
	}
}
