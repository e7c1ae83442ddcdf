package com.syvotia.chart.event;

import com.syvotia.chart.Node;

import java.util.EventObject;

/**
 * Selection event, fired when a node is selected or unselected.
 */
public class SelectionEvent extends EventObject {
    private Node node; // the node

    /**
     * Constructs a <code>SelectionEvent</code>.
     * 
     * @param source the source of the event.
     * @param node the node.
     */
    public SelectionEvent(Object source, Node node) {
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
