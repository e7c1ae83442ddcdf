package com.syvotia.chart.event;

import com.syvotia.chart.Link;
import com.syvotia.chart.Node;

import java.util.EventObject;

/**
 * Link事件.
 * 
 */
public class LinkEvent extends EventObject {
    /**
     * Unlike the start and end nodes, the link can be replaced after construction through setLink.
     */
    private Link link; // the link

    private Node startNode; // start node

    private Node endNode; // end node

    /**
     * Constructs a <code>LinkEvent</code>.
     * 
     * @param source the source of the event.
     * @param link the source link.
     * @param startNode the start node.
     * @param endNode the end node.
     */
    public LinkEvent(Object source, Link link, Node startNode, Node endNode) {
        super(source);
        this.link = link;
        this.startNode = startNode;
        this.endNode = endNode;
    }

    /**
     * 得到event所代表的link
     *
     * @return the link.
     */
    public Link getLink() {
        return link;
    }

    /**
     * Sets the specified link to this event.
     * 
     * @param link the link.
     */
    public void setLink(Link link) {
        this.link = link;
    }

    /**
     * Gets the start node.
     * 
     * @return the start node.
     */
    public Node getStartNode() {
        return startNode;
    }

    /**
     * Gets the end node.
     * 
     * @return the end node.
     */
    public Node getEndNode() {
        return endNode;
    }
}
