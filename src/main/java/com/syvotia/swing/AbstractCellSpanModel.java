/*
 * Base for cell span models that stores CellSpanListener registrations in an EventListenerList and
 * tells them when a Cell is merged or split. Each fire method builds one CellSpanEvent carrying
 * the Cell and hands that same event to every registered listener, walking the class-listener
 * pairs from the end so the latest registration hears first.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.CellSpanEvent;
import com.syvotia.swing.event.CellSpanListener;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

public abstract class AbstractCellSpanModel implements CellSpanModel {

	protected EventListenerList listenerList = new EventListenerList();

	public void addCellSpanListener(CellSpanListener l) {
		listenerList.add(CellSpanListener.class, l);
	}

	public void removeCellSpanListener(CellSpanListener l) {
		listenerList.remove(CellSpanListener.class, l);
	}

	public CellSpanListener[] getCellSpanListeners() {
		return listenerList.getListeners(CellSpanListener.class);
	}

	protected void fireCellMerged(Cell c) {
		// The event is built even with no listeners registered and is then simply dropped.
		CellSpanEvent e = new CellSpanEvent(this, c);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellSpanListener.class) {
				((CellSpanListener) listeners[i + 1]).cellMerged(e);
			}
		}
	}

	protected void fireCellSplitted(Cell c) {
		CellSpanEvent e = new CellSpanEvent(this, c);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellSpanListener.class) {
				((CellSpanListener) listeners[i + 1]).cellSplitted(e);
			}
		}
	}

	/**
	 * Answers for any listener type, not just CellSpanListener.
	 */
	public EventListener[] getListeners(Class listenerType) {
		return listenerList.getListeners(listenerType);
	}

}
