/*
 * Supplies cell selection models with listener handling: cell selection listeners live in an
 * EventListenerList, and property change support is created only when the first property listener
 * is added. Subclasses call fireValueChanged and firePropertyChange to notify them. Until a
 * property listener is registered, property changes are dropped.
 */
package com.syvotia.swing;

import com.syvotia.swing.event.CellSelectionEvent;
import com.syvotia.swing.event.CellSelectionListener;

import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.SwingPropertyChangeSupport;

public abstract class AbstractCellSelectionModel implements CellSelectionModel {

    protected EventListenerList listenerList = new EventListenerList();

    protected SwingPropertyChangeSupport changeSupport;

    /**
     * Creates changeSupport lazily here, so firePropertyChange stays a no-op until this has run
     * once.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new SwingPropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }
   
    /**
     * Removing before any add returns early instead of creating support just to remove nothing.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            return;
        }
        changeSupport.removePropertyChangeListener(listener);
    }
   
    /**
     * Skips firing when no property listener was ever added, or when both values are non-null and
     * equal (old "a", new "a" sends nothing), while null-to-null still reaches the support object.
     */
    protected void firePropertyChange(String propertyName,
                                      Object oldValue, Object newValue) {
        if (changeSupport == null ||
            (oldValue != null && newValue != null && oldValue.equals(newValue))) {
            return;
        }
        changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public void addCellSelectionListener(CellSelectionListener l) {
        listenerList.add(CellSelectionListener.class, l);
    }

    public void removeCellSelectionListener(CellSelectionListener l) {
        listenerList.remove(CellSelectionListener.class, l);
    }

    public CellSelectionListener[] getCellSelectionListeners() {
        return listenerList.getListeners(
                CellSelectionListener.class);
    }

    protected void fireValueChanged(CellSelectionEvent evt) {
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class and listener pairs, so stepping back by 2 from the last
        // pair notifies the newest listener first and skips entries of other types.
        for (int i = listeners.length - 2; i >= 0;i -= 2) {
            if (listeners[i] == CellSelectionListener.class) {
                ((CellSelectionListener)listeners[i + 1]).valueChanged(evt);
            }
        }
    }
    public EventListener[] getListeners(Class listenerType) {
        return listenerList.getListeners(listenerType);
    }
}
