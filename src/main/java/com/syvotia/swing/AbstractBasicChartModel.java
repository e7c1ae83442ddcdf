/*
 * Base for chart models that keeps BasicChartModelListener registrations in an EventListenerList
 * and turns each kind of change into a BasicChartModelEvent. Each fire helper passes the category
 * range, then the series range, then a change code and a flag: insert helpers pass 1, update
 * helpers 0, delete helpers -1, and only the name-update helpers set the flag to 1. An axis the
 * change does not touch gets -1 for both ends.
 */
package com.syvotia.swing;

import com.syvotia.swing.event.BasicChartModelEvent;
import com.syvotia.swing.event.BasicChartModelListener;

import java.util.EventListener;

import javax.swing.event.EventListenerList;

public abstract class AbstractBasicChartModel implements BasicChartModel {

	/**
	 * Protected so subclasses can register or query listeners of other types through the same
	 * list.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	public void addBasicChartModelListener(BasicChartModelListener l) {
		listenerList.add(BasicChartModelListener.class, l);
	}

	public void removeBasicChartModelListener(BasicChartModelListener l) {
		listenerList.remove(BasicChartModelListener.class, l);
	}

	public BasicChartModelListener[] getBasicChartModelListeners() {
		return listenerList
				.getListeners(BasicChartModelListener.class);
	}

	protected void fireCategoryInserted(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, firstIndex, lastIndex,
				-1, -1, 1,
				0));
	}

	protected void fireCategoryUpdated(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, firstIndex, lastIndex,
				-1, -1, 0,
				0));
	}

	protected void fireCategoryDeleted(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, firstIndex, lastIndex,
				-1, -1, -1,
				0));
	}

	protected void fireCategoryNameUpdated(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, firstIndex, lastIndex,
				-1, -1, 0,
				1));
	}

	protected void fireChartChanged(BasicChartModelEvent e) {
		Object[] listeners = listenerList.getListenerList();
		// The list stores class and listener in pairs, even slots holding the class, so stepping
		// back by two from the end calls the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == BasicChartModelListener.class) {
				((BasicChartModelListener) listeners[i + 1]).chartChanged(e);
			}
		}
	}

	protected void fireSeriesInserted(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, -1, -1, firstIndex,
				lastIndex, 1,
				0));
	}

	protected void fireSeriesUpdated(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, -1, -1, firstIndex,
				lastIndex, 0,
				0));
	}

	protected void fireSeriesDeleted(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, -1, -1, firstIndex,
				lastIndex, -1,
				0));
	}

	protected void fireSeriesNameUpdated(int firstIndex, int lastIndex) {
		fireChartChanged(new BasicChartModelEvent(this, -1, -1, firstIndex,
				lastIndex, 0,
				1));
	}
	
	/**
	 * A single cell: category 3 and series 2 give category range 3..3 and series range 2..2 with
	 * code 0.
	 */
	protected void fireValueUpdated(int category, int series) {
		fireChartChanged(new BasicChartModelEvent(this, category, category,
				series, series, 0,
				0));
	}

	protected void fireValueUpdated(int firstCategory, int lastCategory,
			int firstSeries, int lastSeries) {
		fireChartChanged(new BasicChartModelEvent(this, firstCategory,
				lastCategory, firstSeries, lastSeries, 
				0,
				0));
	}

	/**
	 * Not limited to chart listeners; returns whatever listeners of the given type the list holds.
	 */
	public EventListener[] getListeners(Class listenerType) {
		return listenerList.getListeners(listenerType);
	}

}
