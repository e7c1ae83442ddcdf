/*
 * Event carrying its source and, from the two-argument constructor, the SQLException of a failed
 * sync; the one-argument constructor leaves getException returning null.
 */
package com.syvotia.sql;

import java.sql.SQLException;
import java.util.EventObject;

/**
 * 数据同步错误事件
 *
 */
public class SyncEvent extends EventObject {
	
	private SQLException exception;
	
	public SyncEvent(Object source) {
		super(source);
	}
	
	public SyncEvent(Object source, SQLException exception){
		super(source);
		this.exception = exception;
	}

	public SQLException getException() {
		return exception;
	}
	
}
