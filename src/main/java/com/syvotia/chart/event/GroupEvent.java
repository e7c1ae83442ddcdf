package com.syvotia.chart.event;

import com.syvotia.chart.GroupNode;

import java.util.EventObject;
import java.util.List;

/**
 * 组合事件, 当一组node合并成一个gnode或者gnode解散成多个node.
 * 
 */
public class GroupEvent extends EventObject {
    /**
     * For a merge this is the new group node; for a split it is the group being dissolved.
     */
    private GroupNode node; // 合并node 或者 被失散的node

    /**
     * The member nodes. The reference is kept as passed, and the getter returns that same list.
     */
    private List nodeList; // 组合node列表

    /**
     * Constructs a <code>GroupEvent</code>.
     * 
     * @param source the source of the event.
     * @param node the group node.
     * @param nodeList the node list.
     */
    public GroupEvent(Object source, GroupNode node, List nodeList) {
        super(source);
        this.node = node;
        this.nodeList = nodeList;
    }

    /**
     * Gets the group node.
     *
     * @return the group node.
     */
    public GroupNode getGroupNode() {
        return node;
    }

    /**
     * Gets the node list.
     *
     * @return the node list.
     */
    public List getNodeList() {
        return nodeList;
    }
}
