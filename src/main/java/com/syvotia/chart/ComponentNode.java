/*
 * Wraps an AWT component as a chart node: layout copies the node's bounds onto the component, and
 * painting delegates to the component's own paint with the chart's graphics.
 */
package com.syvotia.chart;

import java.awt.Component;
import java.awt.Graphics2D;

public class ComponentNode extends AbstractNode {
    private Component c;
    
    public ComponentNode(Component c) {
        if(c == null)
            throw new NullPointerException("component cannot be null");
        this.c = c;
    }
    
    public Component getComponent() {
        return c;
    }
    
    public void doLayout() {
        c.setBounds(getX(), getY(), getWidth(), getHeight());
    }
    
    public void paint(Graphics2D g) {
        c.paint(g);
    }
}
