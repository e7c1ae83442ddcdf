/*
 * Holds an array constant as one list per row, resolves single elements through CellUtils with a
 * formula context set beforehand, and renders the whole array back as brace text with ',' between
 * items and ';' between rows.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * An array constant of a formula, held as rows of values.
 */
class ArrayLiteral {
    private FormulaContext context;

    private int rowCount;

    /**
     * Taken from the first row only and left at zero when there are no rows; later rows may hold a
     * different number of items.
     */
    private int columnCount;

    private List[] rows;

    public ArrayLiteral(List[] items) {
        rows = items;
        rowCount = items.length;
        if (items.length > 0) {
            columnCount = items[0].size();
        }
    }

    public void setContext(FormulaContext context) {
        this.context = context;
    }

    public Object getFirstValue() {
        return getValueAt(0, 0);
    }

    public Object getValueAt(int row, int col) {
        // Reads the context given to setContext, which stays null until that is called.
        return CellUtils.getObject(rows[row].get(col), context);
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    private Object getRawValue(int row, int col) {
        return rows[row].get(col);
    }

    public String toString() {
        return formatArray(null);
    }

    public String formatArray(FormulaContext context) {
        StringBuffer buffer = new StringBuffer();

        buffer.append("{");
        int rcount = getRowCount();
        for (int ir = 0; ir < rcount; ir++) {
            int ccount = rows[ir].size();
            for (int ic = 0; ic < ccount; ic++) {
                buffer.append(CellUtils.toString(getRawValue(ir, ic), context));
                buffer.append(",");
            }
            // Dropping the last comma leaves an empty row as just ';'. With no rows at all the
            // last character is '{', so the result is "{}".
            if (buffer.charAt(buffer.length() - 1) == ',') {
                buffer.deleteCharAt(buffer.length() - 1);
            }
            buffer.append(";");
        }
        if (buffer.charAt(buffer.length() - 1) == ';') {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        buffer.append("}");

        return buffer.toString();
    }
}
