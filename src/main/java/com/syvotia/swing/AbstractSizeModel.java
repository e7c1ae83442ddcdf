/*
 * Gives size models shared listener handling for size-model listeners and undoable-edit listeners,
 * both kept in one EventListenerList keyed by listener class. Subclasses call the fire methods to
 * report added, updated or removed sizes, visibility changes and undoable edits. Each fire method
 * walks the class and listener pairs from the end, so the newest listener is notified first. The
 * event is built only when the first matching listener is found, and that same instance then goes
 * to every later match.
 */
package com.syvotia.swing;

import com.syvotia.swing.event.SizeModelEvent;
import com.syvotia.swing.event.SizeModelListener;

import java.util.EventListener;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

public abstract class AbstractSizeModel implements SizeModel {

    /**
     * One list holds both kinds of listener, and each fire method picks out its own kind by
     * comparing the class entry.
     */
    protected EventListenerList listenerList = new EventListenerList();

    public void addSizeModelListener(SizeModelListener l) {
        listenerList.add(SizeModelListener.class, l);
    }

    public void removeSizeModelListener(SizeModelListener l) {
        listenerList.remove(SizeModelListener.class, l);
    }

    public SizeModelListener[] getSizeModelListeners() {
        return listenerList.getListeners(
                SizeModelListener.class);
    }

    public void addUndoableEditListener(UndoableEditListener l) {
        listenerList.add(UndoableEditListener.class, l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        listenerList.remove(UndoableEditListener.class, l);
    }

    public UndoableEditListener[] getUndoableEditListeners() {
        return listenerList.getListeners(
                UndoableEditListener.class);
    }

    /**
     * Every undo listener receives the same UndoableEditEvent, with this model as its source and
     * the given edit.
     */
    protected void fireUndoableEditHappened(UndoableEdit edit) {
        Object[] listeners = listenerList.getListenerList();
        UndoableEditEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == UndoableEditListener.class) {
                // Building the event only here means no object is created when no undo listener is
                // registered.
                if(evt == null) {
                    evt = new UndoableEditEvent(this, edit);
                }
                ((UndoableEditListener)listeners[i + 1]).undoableEditHappened(evt);
            }
        }
    }
    /**
     * Reads from the shared list, so it returns listeners of whatever type was passed, including
     * the size and undo listeners added above.
     */
    public EventListener[] getListeners(Class listenerType) {
        return listenerList.getListeners(listenerType);
    }

    /**
     * Uses the four-argument event, so an add notification carries the indices but no lengths.
     */
    protected void fireSizeAdded(int id, int command, int[] indices) {
        Object[] listeners = listenerList.getListenerList();
        SizeModelEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SizeModelListener.class) {
                if(evt == null) {
                    evt = new SizeModelEvent(this, id, command, indices);
                }
                ((SizeModelListener)listeners[i + 1]).sizeAdded(evt);
            }
        }
    }

    /**
     * Uses the five-argument event, passing lengths alongside the indices, and delivers it to
     * sizeUpdated.
     */
    protected void fireSizeUpdated(int id, int command, int[] indices
                                   ,int[] lengths) {
        Object[] listeners = listenerList.getListenerList();
        SizeModelEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SizeModelListener.class) {
                if(evt == null) {
                    evt = new SizeModelEvent(this, id, command, indices
                                             ,lengths);
                }
                ((SizeModelListener)listeners[i + 1]).sizeUpdated(evt);
            }
        }
    }

    /**
     * Builds the same shape of event as fireSizeAdded but delivers it to sizeRemoved.
     */
    protected void fireSizeRemoved(int id, int command, int[] indices) {
        Object[] listeners = listenerList.getListenerList();
        SizeModelEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SizeModelListener.class) {
                if(evt == null) {
                    evt = new SizeModelEvent(this, id, command, indices);
                }
                ((SizeModelListener)listeners[i + 1]).sizeRemoved(evt);
            }
        }
    }

    /**
     * Builds the same event shape as fireSizeUpdated, with indices and lengths, but calls
     * visibleChanged on each listener.
     */
    protected void fireVisibleChanged(int id, int command, int[] indices
                                      ,int[] lengths) {
        Object[] listeners = listenerList.getListenerList();
        SizeModelEvent evt = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SizeModelListener.class) {
                if(evt == null) {
                    evt = new SizeModelEvent(this, id, command, indices, lengths);
                }
                ((SizeModelListener)listeners[i + 1]).visibleChanged(evt);
            }
        }
    }
}
