/*
 * Edits a Number as text in the inherited text field, formatting it in setValue and parsing it in
 * commitEdit. Both directions go through getFormat. That method prefers a NumberFormat from the
 * cell's style attributes and caches it in tempFormat until the next setValue. Failing that it
 * uses the default format, and with no default format it falls back to toString and
 * Double.valueOf.
 */
package com.syvotia.swing.cell;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;

public class NumberCellEditor extends ObjectCellEditor {
    private NumberFormat format;
    /**
     * The value returned by getValue; replaced on every setValue and commitEdit.
     */
    private Number number;
    /**
     * Per-value format taken from the cell style, cleared by setValue so each new value looks up
     * its own.
     */
    private NumberFormat tempFormat;
    // double primitive type has fraction digits of 340
    private static final int DOUBLE_FRACTION_DIGITS = 340;

    public NumberCellEditor() {
        this(null);
    }

    public NumberCellEditor(NumberFormat format) {
        this.format = format;
        defaultHorizontalAlignment = SwingConstants.TRAILING;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);
        tempFormat = null;
        number = value instanceof Number ? (Number) value : null;
        if (number != null) {
            String s = format(number);
            textField.setText(s);
        } else {
            textField.setText(null);
        }
    }

    @Override
    protected Object getValue() {
        return number;
    }

    @Override
    protected void commitEdit() throws ParseException {
        String text = textField.getText();
        // An empty field commits as null rather than raising a parse error.
        if ("".equals(text)) {
            this.number = null;
            return;
        }
        Number number = parse(text);
        this.number = number;
    }

    private String format(Number n) {
        NumberFormat format = getFormat(false, n);
        if (format != null)
            return format.format(n);
        else {
            return n.toString();
        }
    }

    private Number parse(String s) throws ParseException {
        // Usually returns the tempFormat cached when setValue formatted the value, so the text is
        // parsed with the format it was shown in.
        NumberFormat format = getFormat(false, null);
        if (format != null) {
            return (Number) parseAll(format, s, "number");
        } else {
            try {
                // DOUBLE is default
                Double result = Double.valueOf(s);
                return result;
            } catch (NumberFormatException ex) {
                // Errors surface as a ParseException with offset -1.
                throw new ParseException(ex.getMessage(), -1);
            }
        }
    }

    private NumberFormat getFormat(boolean create, Number value) {
        if (tempFormat != null)
            return tempFormat;

        CellProvider2 provider = getCellProvider2();
        AttributeSet attributes = provider.getAttributes(value, getCellArgs());
        if (attributes != null) {
            Format o = CellStyle.getFormat(attributes);
            if (o instanceof NumberFormat) {
                tempFormat = (NumberFormat) o;
                return tempFormat;
            }
        } else {
            // When there are no attributes the cache is cleared and the default format is used.
            tempFormat = null;
        }
        // Callers in this class pass false, so a null default format stays null here.
        if (create && format == null) {
            format = createDefaultFormat();
        }
        return format;
    }

    public void setDefaultFormat(NumberFormat format) {
        this.format = format;
    }

    public NumberFormat getDefaultFormat() {
        return format;
    }

    protected NumberFormat createDefaultFormat() {
        NumberFormat format = NumberFormat.getInstance();
        // Raises the fraction-digit limit above NumberFormat's default of three, so that 0.123456,
        // for example, is not shown as 0.123.
        format.setMaximumFractionDigits(DOUBLE_FRACTION_DIGITS);
        return format;
    }
}
