/*
 * Displays an icon's image stretched to the node's current bounds. The constructor rejects a null
 * icon, installs a rectangle paint shape and sizes the node to the icon's natural size, which
 * getPreferredSize also reports. fillShape draws the image in place of filling the shape.
 */
package com.syvotia.chart;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class ImageNode extends AbstractNode {

    private ImageIcon icon;

    public ImageNode(Image image) {
        this(new ImageIcon(image));
    }
    
    public ImageNode(ImageIcon imageIcon) {
        if (imageIcon == null)
            throw new NullPointerException("imageIcon cannot be null");
        this.icon = imageIcon;
        
        setPaintShape(createPaintShape());
        setSize(icon.getIconWidth(), icon.getIconHeight());
    }
    
    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }
    
    public Image getImage() {
        return icon.getImage();
    }
    
    protected void fillShape(Graphics2D g, Shape s) {
        Container c = null;
        // Uses the chart's container as the image observer when the node belongs to a chart,
        // otherwise null.
        if (getChart() != null) c = getChart().getContainer();
        g.drawImage(getImage(), getX(), getY(), getWidth(), getHeight(), c);
    }
    
    public Dimension getPreferredSize() {
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }
}
