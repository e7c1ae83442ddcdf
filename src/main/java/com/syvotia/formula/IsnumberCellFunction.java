/*
 * Implements ISNUMBER: with exactly one argument it returns TRUE when CellUtils.isNumber accepts
 * it and FALSE otherwise.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISNUMBER函数，判断对象是否为数字。
 * 
 */
class IsnumberCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsnumberCellFunction() {
        super("ISNUMBER");
    }

    /**
     * 执行ISNUMBER函数，判断对象是否为数字。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Any other argument count throws ERROR_VALUE rather than returning FALSE.
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        boolean b = CellUtils.isNumber(i.next());
        return b ? Boolean.TRUE : Boolean.FALSE;
    }
}
