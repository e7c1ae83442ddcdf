/*
 * Four callbacks, each given a SizeModelEvent: a size is added, removed or updated, or its
 * visibility changes.
 */
package com.syvotia.swing.event;

import java.util.EventListener;

public interface SizeModelListener extends EventListener
{
    void sizeAdded(SizeModelEvent e);

    void sizeRemoved(SizeModelEvent e);

    void sizeUpdated(SizeModelEvent e);

    void visibleChanged(SizeModelEvent e);
}
