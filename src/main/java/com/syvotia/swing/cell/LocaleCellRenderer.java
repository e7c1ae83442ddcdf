package com.syvotia.swing.cell;

import java.util.Locale;

/**
 * Renders a Locale by its display name, or by its code when the display name is not used.
 */
public class LocaleCellRenderer extends ObjectCellRenderer {

    private boolean displayNameUsed;

    public void setDisplayNameUsed(boolean displayNameUsed) {
        this.displayNameUsed = displayNameUsed;
    }

    @Override
    protected void setValue(Object value) {
        super.setValue(value);
        if (value instanceof Locale) {
            Locale locale = (Locale) value;
            label.setText(displayNameUsed ? locale.getDisplayName() : locale.toString());
        }
    }
}
