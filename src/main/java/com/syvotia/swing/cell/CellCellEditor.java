/*
 * Edits a Cell as text in a field centred by default. setValue shows a Cell or a NamedRange's
 * name, commitEdit parses the text with Cell.valueOf, and getValue returns the stored cell. A
 * focus listener switches to leading alignment with all text selected while focused, then restores
 * the default alignment and clears the selection when focus leaves.
 */
package com.syvotia.swing.cell;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.SwingConstants;

public class CellCellEditor extends ObjectCellEditor {

    private Cell cell;

    public CellCellEditor() {
        defaultHorizontalAlignment = SwingConstants.CENTER;
        textField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent evt) {
                textField.setHorizontalAlignment(SwingConstants.LEADING);
                // Selecting everything lets typed text replace the old reference at once.
                selectAll();
            }

            @Override
            public void focusLost(FocusEvent evt) {
                textField.setHorizontalAlignment(getDefaultHorizontalAlignment());
                // select(0, 0) collapses the selection so no highlight remains once the field is
                // inactive.
                textField.select(0, 0);
            }
        });
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);

        cell = value instanceof Cell ? (Cell) value : null;

        if (cell != null) {
            String s = cell.toString();
            textField.setText(s);
        } else if (value instanceof NamedRange) {
            NamedRange namedRange = (NamedRange) value;
            textField.setText(namedRange.getName());
        } else {
            textField.setText(null);
        }
    }

    @Override
    protected Object getValue() {
        return cell;
    }

    @Override
    protected void commitEdit() throws ParseException {
        String s = textField.getText();

        if ("".equals(s)) {
            cell = null;
            return;
        }

        cell = Cell.valueOf(s);
    }

}
