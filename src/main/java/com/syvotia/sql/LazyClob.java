/*
 * Implements java.sql.Clob with every method throwing UnsupportedOperationException, so any read,
 * search, write, truncate or free call on an instance fails at once. That exception is unchecked
 * and is not a SQLException, so code that calls through the Clob interface and catches only
 * SQLException will not catch it.
 */
package com.syvotia.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

class LazyClob implements Clob {
	
	/**
	 * length throws as well, so callers cannot size the content before reading it.
	 */
	public long length() throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	} 

	public String getSubString(long pos, int length) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Reader getCharacterStream() throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public InputStream getAsciiStream() throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public long position(String searchstr, long start) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public long position(Clob searchstr, long start) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int setString(long pos, String str) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public int setString(long pos, String str, int offset, int len)
			throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public void truncate(long len) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}
	
	/**
	 * free also throws, so code that frees every Clob in a finally block will get this exception
	 * from there.
	 */
	public void free() throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}

}
