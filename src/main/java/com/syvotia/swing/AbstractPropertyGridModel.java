/*
 * Gives property grid models listener registration through one EventListenerList. Subclasses read
 * the protected listenerList to reach the same listeners.
 */
package com.syvotia.swing;

import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataListener;

/**
 * Base for property grid models: keeps the ListDataListeners.
 */
public abstract class AbstractPropertyGridModel implements PropertyGridModel {

    protected EventListenerList listenerList = new EventListenerList();

    /**
     * EventListenerList ignores a null listener, so adding or removing null does nothing.
     */
    public void addListDataListener(ListDataListener l) {
        listenerList.add(ListDataListener.class, l);
    }

    public void removeListDataListener(ListDataListener l) {
        listenerList.remove(ListDataListener.class, l);
    }
}
