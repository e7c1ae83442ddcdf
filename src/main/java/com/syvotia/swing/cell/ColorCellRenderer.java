package com.syvotia.swing.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Renders a Color as a swatch in place of text.
 */
public class ColorCellRenderer extends ObjectCellRenderer {

    @Override
    protected void setValue(Object value) {
        super.setValue(value);
        if (value instanceof Color) {
            label.setText(null);
            label.setIcon(new ColorIcon((Color) value));
        }
    }

    /**
     * A rectangle filled with the colour and outlined in the label's foreground.
     */
    static class ColorIcon implements Icon {
        private Color color;

        ColorIcon(Color color) {
            this.color = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
            g.setColor(c.getForeground());
            g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 40;
        }

        public int getIconHeight() {
            return 12;
        }
    }
}
