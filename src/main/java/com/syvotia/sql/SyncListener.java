/*
 * Listener whose syncFailed receives a SyncEvent, which may hold the SQLException.
 */
package com.syvotia.sql;

import java.util.EventListener;

/**
 * 同步错误
 *
 */
public interface SyncListener extends EventListener {

	public void syncFailed(SyncEvent evt);
	
}
