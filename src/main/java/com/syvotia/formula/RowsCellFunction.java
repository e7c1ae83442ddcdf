/*
 * Implements ROWS: takes exactly one argument that CellUtils.getArray turns into a CellArray and
 * returns its row count as an Integer; otherwise it throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.List;

class RowsCellFunction extends CellFunction {
    public RowsCellFunction() {
        super("ROWS");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        CellArray array = CellUtils.getArray(args.iterator().next());
        if (array == null) throw ERROR_VALUE;

        return new Integer(array.getRowCount());
    }
}
