/*
 * Creates SQLExceptions for a Type, taking the message from toReason and attaching an optional
 * cause.
 */
package com.syvotia.sql;

import java.sql.SQLException;

class Utils {
	
	private Utils() {}
	
	public enum Type {
		CONVERT
	}
	
	public static SQLException createException(Type type) {
		return createException(type, null);
	}
	
	public static SQLException createException(Type type, Throwable t) {
		String reason = toReason(type);
		SQLException e = new SQLException(reason);
		// SQLException(String) leaves the cause unset, so this one initCause call is allowed; a
		// null t records no cause.
		e.initCause(t);
		return e;
	}
	
	private static String toReason(Type type) {
		if(type == null)
			return null;
		return null;
	}
	
}
