/*
 * Implements ROW: returns the 1-based row of the formula's own cell when called without arguments,
 * otherwise the first row of the referenced range.
 */
package com.syvotia.formula;

import java.util.List;

class RowCellFunction extends CellFunction {
    public RowCellFunction() {
        super("ROW");
    }

    public Object evaluate(FormulaContext context, List args) {
        int i;
        if (args == null || args.size() < 1) {
            // The cast requires the context to be a CellFormulaContext.
            i = ((CellFormulaContext) context).getRow();
        } else {
            CellReference n = CellUtils.getReference(args.iterator().next());
            if (n == null || n.getCell() == null) throw ERROR_VALUE;
            i = n.getCell().getFirstRow();
        }

        // Rows are held 0-based here; adding 1 gives the sheet row number.
        return new Integer(i + 1);
    }
}
