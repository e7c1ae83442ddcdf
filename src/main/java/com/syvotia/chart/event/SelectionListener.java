package com.syvotia.chart.event;

import java.util.EventListener;

/**
 * Listens for nodes selected or unselected in a chart.
 */
public interface SelectionListener extends EventListener {
    void nodeSelected(SelectionEvent e);

    void nodeUnselected(SelectionEvent e);
}
