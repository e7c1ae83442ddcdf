/*
 * Receives cell selection changes, much as ListSelectionListener does for lists.
 */
package com.syvotia.swing.event;

import java.util.EventListener;

/**
 * 
 * @see javax.swing.event.ListSelectionListener
 */
public interface CellSelectionListener extends EventListener
{
    void valueChanged(CellSelectionEvent e);
}
