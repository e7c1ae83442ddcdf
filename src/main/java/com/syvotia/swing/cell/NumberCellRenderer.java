/*
 * Renders a Number as text, using a NumberFormat from the cell's style attributes when there is
 * one and otherwise a default format. For values that are not numbers, the label keeps whatever
 * text the superclass set.
 */
package com.syvotia.swing.cell;

import java.text.Format;
import java.text.NumberFormat;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;

public class NumberCellRenderer extends ObjectCellRenderer {
    private NumberFormat format;

    public NumberCellRenderer() {
        this(null);
    }

    public NumberCellRenderer(NumberFormat format) {
        this.format = format;
        defaultHorizontalAlignment = SwingConstants.TRAILING;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);
        if (value instanceof Number) {
            Number number = (Number) value;
            label.setText(getFormat(value).format(number));
        }
    }

    private NumberFormat getFormat(Object value) {
        CellProvider2 provider = getCellProvider2();
        AttributeSet attributes = provider.getAttributes(value, getCellArgs());
        if (attributes != null) {
            Format styleFormat = CellStyle.getFormat(attributes);
            if (styleFormat instanceof NumberFormat) {
                return (NumberFormat) styleFormat;
            }
        }
        // Created on first need, so a renderer built without a format uses the default locale's
        // number format; in an English locale, 1234.5678 shows as 1,234.568.
        if (format == null)
            format = NumberFormat.getInstance();
        return format;
    }

    public void setDefaultFormat(NumberFormat format) {
        this.format = format;
    }

    public NumberFormat getDefaultFormat() {
        return format;
    }
}
