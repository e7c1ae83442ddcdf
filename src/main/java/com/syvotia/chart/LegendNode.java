/*
 * Lays out a vertical list of legend entries, each held as two consecutive child nodes: an icon at
 * index 2k and its text at 2k+1. Adding, removing and looking up entries all turn a legend index
 * into this pair of positions, and getPreferredSize and doLayout walk the children two at a time,
 * so the pairing must stay intact. Structural changes call revalidate and repaint so that doLayout
 * recomputes positions.
 */
package com.syvotia.chart;

import com.syvotia.chart.geom.RectangleNode;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 说明
 * <p>nodes: legend icon, legend text
 * <p>iconWidth, iconHeight is the legend icon node size, it is 8 default
 * <p>hgap is the distance between legend icon and legend text
 * <p>vgap is the distance between legends
 * <p>margin is the border distance
 * <p>and the color of legend icon is same as the corresponding content color,
 * such as the corresponding series color in chart, it is the series link color.
 */
public class LegendNode extends AbstractNode {
    
    /**
     * Static and non-final, so every legend shares these values; they are used only as the
     * preferred size of new icons.
     */
    private static int ICON_WIDTH = 8;
    private static int ICON_HEIGHT = 8;
    /**
     * hgap separates icon from text within a row, and vgap separates rows; both feed
     * getPreferredSize and doLayout.
     */
    private int hgap = 6;
    private int vgap = 6;
    
    public LegendNode() {
        // A 6-pixel margin on each side, added around the content in getPreferredSize and
        // subtracted in doLayout.
        setMargin(new Insets(6, 6, 6, 6));
        setPaintShape(createPaintShape());
    }
    
    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }
    
    public void addLegend(String name) {
        // Appends, since the legend count equals the number of pairs.
        addLegend(name, getLegendCount());
    }
    
    public void addLegend(String name, int index) {
        Node icon = createIconNode();
        TextNode text = createTextNode();
        text.setText(name);
        
        // Icon first, then text directly after it; for index 1 they land at children 2 and 3, and
        // later pairs shift by two.
        addNode(icon, index * 2);
        addNode(text, index * 2 + 1);
        revalidate();
        repaint();
    }
    
    protected TextNode createTextNode() {
        TextNode text = new TextNode();
        text.setMovable(false);
        text.setResizable(false);
        return text;
    }
    
    protected Node createIconNode() {
        RectangleNode icon = new RectangleNode();
        icon.setPreferredSize(new Dimension(ICON_WIDTH, ICON_HEIGHT));
        icon.setMovable(false);
        icon.setResizable(false);
        return icon;
    }
    
    public void removeLegend(int index) {
        // 先删除图标
        removeNode(index * 2);
        // 再删除文本，它已移到图标原来的位置
        removeNode(index * 2);
        revalidate();
        repaint();
    }
    
    /**
     * Only TextNodes are tested, and they sit at odd positions, so i / 2 is the legend index
     * (child 5 gives legend 2). The first match wins, and a null name matches a null text through
     * eq.
     */
    public int indexOfLegend(String name) {
        int c = getNodeCount();
        for (int i = 0; i < c; i++) {
            Node n = getNode(i);
            if (n instanceof TextNode) {
                TextNode text = (TextNode)n;
                if (eq(name, text.getText())) return i / 2;
            }
        }
        return -1;
    }
    
    public int getLegendCount() {
        // An odd child count rounds down.
        return getNodeCount() / 2;
    }
    
    public TextNode getTextNode(int index) {
        // The cast holds as long as entries are added through addLegend.
        return (TextNode)getNode((index * 2) + 1);
    }
    
    public Node getIconNode(int index) {
        return getNode(index * 2);
    }
    
    private boolean eq(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public Dimension getPreferredSize() {
        Dimension d = new Dimension();
        // Width is the widest icon-plus-text row, and height sums each row's taller part. Example:
        // an 8x8 icon with texts 40x12 and 60x14 gives 68 x 26, then +6 hgap = 74, +6 vgap once =
        // 32, and +12 margins gives 86 x 44.
        for (int i = 0, n = getNodeCount(); i < n; i += 2) {
            Node icon = getNode(i);
            Node text = getNode(i + 1);
            Dimension textSize = text.getPreferredSize();
            Dimension iconSize = icon.getPreferredSize();
            d.width = Math.max(d.width, textSize.width + iconSize.width);
            d.height += Math.max(textSize.height, iconSize.height);
        }
        d.width += hgap;
        if (getLegendCount() > 1) d.height += vgap * (getLegendCount() - 1);
        Insets margin = getMargin();
        d.width += margin.left + margin.right;
        d.height += margin.top + margin.bottom;
        return d;
    }

    /**
     * Each row is placed from the top, with icon and text centred vertically in the row height
     * (row 14, icon 8 gives an offset of 3). The text takes the rest of the actual width.
     */
    public void doLayout() {
        Insets margin = getMargin();
        int x = getX();
        int y = getY();
        int width = getWidth();
        x += margin.left;
        y += margin.top;
        width -= (margin.left + margin.right);
        for (int i = 0, n = getNodeCount(); i < n; i += 2) {
            Node icon = getNode(i);
            Node text = getNode(i + 1);
            Dimension textSize = text.getPreferredSize();
            Dimension iconSize = icon.getPreferredSize();
            
            int h = Math.max(textSize.height, iconSize.height);
            icon.setBounds(x, y + (h - iconSize.height) / 2, iconSize.width, iconSize.height);
            text.setBounds(x + iconSize.width + hgap, y + (h - textSize.height) / 2,
                    width - iconSize.width - hgap, textSize.height);
            y += h + vgap;
        }
    }
}
