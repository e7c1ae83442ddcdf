/*
 * Single callback fired with a DataGridModelEvent when a range of cells changes.
 */
package com.syvotia.swing.event;

import java.util.EventListener;

public interface DataGridModelListener extends EventListener
{
    void cellChanged(DataGridModelEvent e);
}
