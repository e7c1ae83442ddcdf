/*
 * Implements INDEX. It reads the first argument as an array and the next two as 1-based row and
 * column numbers, then returns the cell at that position. At least three arguments are required,
 * and any after the third are not read.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * INDEX表达式函数。
 * 
 */
class IndexCellFunction extends CellFunction {

    /**
     * 构造INDEX表达式。
     */
    public IndexCellFunction() {
        super("INDEX");
    }

    /**
     * 执行INDEX表达式。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() < 3) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        Object o = i.next();
        CellArray array = CellUtils.getArray(o);
        CellUtils.getReference(o);
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
       
        if (n1 == null || n2 == null) {
            throw ERROR_VALUE;
        }

        int row = n1.intValue();
        int column = n2.intValue();
        // Converts the 1-based positions to the 0-based ones getValueAt takes, so INDEX(a,2,3)
        // reads row 1, column 2; fractions are truncated first.
        row --;
        column --;
        // When the first argument is not an array the result is null rather than an error.
        if (array != null) {
            return array.getValueAt(row, column);
        }
        return null;
    }
}
