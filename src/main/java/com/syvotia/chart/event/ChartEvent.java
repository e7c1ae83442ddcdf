package com.syvotia.chart.event;

import com.syvotia.chart.Node;

import java.util.EventObject;

/**
 * Chart event, fired when a node is added, removed, resized, moved or rotated.
 */
public class ChartEvent extends EventObject {
    private Node node; // the node

    /**
     * Constructs a <code>ChartEvent</code>.
     * 
     * @param source the source of the event.
     * @param node the node.
     */
    public ChartEvent(Object source, Node node) {
        super(source);
        this.node = node;
    }

    /**
     * Gets the node.
     *
     * @return the node.
     */
    public Node getNode() {
        return node;
    }
}
