/*
 * Holds an array literal as an array of row lists and takes the column count from the first row.
 * getValueAt resolves a stored element through CellUtils.getObject with the context given to
 * setFormulaContext, so that context must be set before values are read. toString prints the raw
 * elements instead, in {a,b;c,d} form.
 */
package com.syvotia.formula;

import java.util.List;

class CellArray
{
    private FormulaContext context;
    private int rowCount;
    private int columnCount;
    private List[] l;

    public CellArray(List[] l)
    {
        this.l = l;
        rowCount = l.length;
        // With no rows, columnCount stays 0; otherwise every row is reported with the first row's
        // length.
        if (l.length > 0)
            columnCount = l[0].size();
    }

    public void setFormulaContext(FormulaContext context)
    {
        this.context = context;
    }

    public Object getValue()
    {
        return getValueAt(0, 0);
    }

    public Object getValueAt(int row, int column)
    {
        return CellUtils.getObject(l[row].get(column), context);
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    /**
     * Returns the stored element unresolved, so toString shows the literal as written.
     */
    private Object getValueAt2(int row, int column)
    {
        return l[row].get(column);
    }

    public String toString()
    {
        return toString(null);
    }

    public String toString(FormulaContext context)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        int ic = getRowCount();
        for (int i=0; i<ic; i++)
        {
            List list = l[i];
            int jc = list.size();
            for (int j=0; j<jc; j++)
            {
                Object value = getValueAt2(i, j);
                sb.append(CellUtils.toString(value, context));
                sb.append(",");
            }
            // Trims the comma after each row's last element and the semicolon after the last row,
            // so rows 1,2 and 3,4 print as {1,2;3,4}.
            if (sb.charAt(sb.length() - 1) == ',')
                sb.deleteCharAt(sb.length() - 1);
            sb.append(";");
        }
        // With no rows the buffer ends in "{", nothing is trimmed, and the result is {}.
        if (sb.charAt(sb.length() - 1) == ';')
            sb.deleteCharAt(sb.length() - 1);
        sb.append("}");
        return sb.toString();
    }
}
