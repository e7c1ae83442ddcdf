/*
 * Callbacks fired with a CellSpanEvent when cells are merged or split.
 */
package com.syvotia.swing.event;

import java.util.EventListener;

public interface CellSpanListener extends EventListener
{
    void cellMerged(CellSpanEvent e);

    void cellSplitted(CellSpanEvent e);
}
