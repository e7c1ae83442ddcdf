package com.syvotia.chart.event;

import java.util.EventListener;

/**
 * Listens for nodes linked or unlinked in a chart.
 */
public interface LinkListener extends EventListener {
    void nodeLinked(LinkEvent e);

    void nodeUnlinked(LinkEvent e);
}
