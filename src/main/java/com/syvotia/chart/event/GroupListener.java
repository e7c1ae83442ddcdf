package com.syvotia.chart.event;

import java.util.EventListener;

/**
 * Listens for nodes grouped or ungrouped in a chart.
 */
public interface GroupListener extends EventListener {
    void nodeGrouped(GroupEvent e);

    void nodeUngrouped(GroupEvent e);
}
