package com.syvotia.chart;

import java.awt.Dimension;

/**
 * Lays out a node and gives its preferred size.
 *
 * @see AbstractNode#setLayout(Layout)
 */
public interface Layout
{
    Dimension getPreferredSize(Node node);

    void doLayout(Node node);
}
