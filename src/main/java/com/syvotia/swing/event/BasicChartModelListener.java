package com.syvotia.swing.event;

import java.util.EventListener;

/**
 * Listens for changes of a basic chart model. A null event means the whole model changed.
 */
public interface BasicChartModelListener extends EventListener
{
    void chartChanged(BasicChartModelEvent e);
}
