/*
 * Paints a Stroke cell value on one shared StrokeComponent, which getComponent always returns.
 * Each setValue replaces the stroke that the next paint reads.
 */
package com.syvotia.swing.cell;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.JComponent;

/**
 * Draws a Stroke value as a horizontal line in the foreground colour; any other value draws
 * nothing.
 */
public class StrokeCellRenderer extends AbstractCellRenderer {

    private StrokeComponent component = new StrokeComponent();

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    protected void setValue(Object value) {
        component.stroke = value instanceof Stroke ? (Stroke) value : null;
    }

    static class StrokeComponent extends JComponent {
        private Stroke stroke;

        public Dimension getPreferredSize() {
            return new Dimension(40, 12);
        }

        protected void paintComponent(Graphics g) {
            // The background is filled only when the component is opaque.
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            if (stroke != null) {
                Insets insets = getInsets();
                int y = getHeight() / 2;
                // A copy of the graphics keeps this stroke and colour from reaching later
                // painting.
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(getForeground());
                g2.setStroke(stroke);
                // For a width of 40, a height of 12 and no insets, the line runs from x 2 to x 37
                // at y 6.
                g2.drawLine(insets.left + 2, y, getWidth() - insets.right - 3, y);
                g2.dispose();
            }
        }
    }
}
