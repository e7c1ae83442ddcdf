package com.syvotia.swing.cell;

/**
 * Renders a Cell by its reference text and a NamedRange by its name.
 */
public class CellCellRenderer extends ObjectCellRenderer {

    @Override
    protected void setValue(Object value) {
        super.setValue(value);
        if (value instanceof NamedRange) {
            label.setText(((NamedRange) value).getName());
        }
    }
}
