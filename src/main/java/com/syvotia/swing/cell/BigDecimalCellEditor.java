/*
 * Edits a BigDecimal as text in a trailing-aligned field. setValue shows the value's toString
 * form, commitEdit parses the field back into decimalValue, and getValue returns whatever was last
 * set or committed.
 */
package com.syvotia.swing.cell;

import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.SwingConstants;

public class BigDecimalCellEditor extends ObjectCellEditor {
    private BigDecimal decimalValue;

    public BigDecimalCellEditor() {
        defaultHorizontalAlignment = SwingConstants.TRAILING;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);

        // Any value that is not a BigDecimal, null included, clears the field and the stored
        // value.
        decimalValue = value instanceof BigDecimal ? (BigDecimal) value : null;

        if (decimalValue != null) {
            textField.setText(decimalValue.toString());
        } else {
            textField.setText(null);
        }
    }

    @Override
    protected Object getValue() {
        return decimalValue;
    }

    @Override
    protected void commitEdit() throws ParseException {
        String s = textField.getText();
        // Only an exactly empty field clears the value. Whitespace is not trimmed, so " 1.5"
        // reaches the constructor and fails.
        if ("".equals(s)) {
            decimalValue = null;
            return;
        }

        try {
            decimalValue = new BigDecimal(s);
        } catch (NumberFormatException e) {
            // The offset is always 0 because the constructor gives no failure position.
            throw new ParseException(e.getMessage(), 0);
        }
    }
}
