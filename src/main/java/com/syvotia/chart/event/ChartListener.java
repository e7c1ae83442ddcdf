package com.syvotia.chart.event;

import java.util.EventListener;

/**
 * Listens for nodes added to, removed from, resized, moved or rotated in a chart.
 */
public interface ChartListener extends EventListener {
    void nodeAdded(ChartEvent e);

    void nodeRemoved(ChartEvent e);

    void nodeResized(ChartEvent e);

    void nodeMoved(ChartEvent e);

    void nodeRotated(ChartEvent e);
}
