/*
 * A node that shows text. It uses a private JLabel both to measure itself and to paint. Changing
 * the text sets the label's text and resizes the node to the label's preferred size. Painting
 * hands the graphics context to the label, translated to the node's origin.
 */
package com.syvotia.chart;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

/**
 * Label Node.
 */
public class TextNode extends AbstractNode {
    private String text;
    private JLabel label;

    public TextNode() {
        this("");
    }

    public TextNode(String text) {
        if (text == null)
            throw new NullPointerException("text cannot be null");
        this.text = text;
        setLabel(createLabel());
    }

    private void setLabel(JLabel label) {
        this.label = label;
        configureBounds(text);
    }

    private JLabel createLabel() {
        JLabel label = new JLabel();
        Font f = label.getFont();
        if (f.isBold()) {
            label.setFont(f.deriveFont(Font.PLAIN));
        }
        return label;
    }

    /**
     * Sets the node's size to the label's preferred size, so the text always decides the node's
     * size and the label must exist first.
     */
    private void configureBounds(String text) {
        label.setText(text);
        Dimension d = label.getPreferredSize();
        setSize(d.width, d.height);
    }

    public Dimension getPreferredSize() {
        Dimension d = label.getPreferredSize();
        // An empty text can give a preferred height of 0, so the font's line height is used and
        // the node keeps a usable height.
        if (d.height == 0)
            d.height = label.getFontMetrics(label.getFont()).getHeight();
        return d;
    }

    public void doLayout() {
        label.setSize(getWidth(), getHeight());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        configureBounds(text);
    }

    protected void drawShape(Graphics2D g, Shape s) {
        AffineTransform oldTrans = g.getTransform();
        Font oldFont = g.getFont();
        Shape oldClip = g.getClip();
        // Moves to the node's origin and clips to its size, because the label paints at (0,0). The
        // transform, font and clip are restored afterwards.
        g.translate(getX(), getY());
        g.clipRect(0, 0, getWidth(), getHeight());
        Font font = getFont();
        if (font != null) {
            g.setFont(font);
        }
        label.setForeground(g.getColor());
        label.paint(g);
        g.setFont(oldFont);
        g.setTransform(oldTrans);
        g.setClip(oldClip);
    }

    public Object clone() {
        TextNode node = (TextNode) super.clone();
        // Gives the copy its own label, so the two nodes do not share one, and sizes the copy to
        // its text.
        node.setLabel(node.createLabel());
        return node;
    }
}
