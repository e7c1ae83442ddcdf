/*
 * Edits a BigInteger as text in a trailing-aligned field. setValue renders the value, commitEdit
 * parses the text into integerValue, and getValue returns whatever was last set or committed.
 */
package com.syvotia.swing.cell;

import java.math.BigInteger;
import java.text.ParseException;

import javax.swing.SwingConstants;

public class BigIntegerCellEditor extends ObjectCellEditor {
    private BigInteger integerValue;

    public BigIntegerCellEditor() {
        defaultHorizontalAlignment = SwingConstants.TRAILING;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);

        // Non-BigInteger values, null included, leave the field empty and the stored value null.
        integerValue = value instanceof BigInteger ? (BigInteger) value : null;

        if (integerValue != null) {
            textField.setText(integerValue.toString());
        } else {
            textField.setText(null);
        }
    }

    @Override
    protected Object getValue() {
        return integerValue;
    }

    @Override
    protected void commitEdit() throws ParseException {
        String s = textField.getText();
        // Only a fully empty field clears the value. Input such as "1.0" or " 12" reaches the
        // BigInteger constructor and fails, surfacing as a ParseException at offset 0.
        if ("".equals(s)) {
            integerValue = null;
            return;
        }

        try {
            integerValue = new BigInteger(s);
        } catch (NumberFormatException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }
}
