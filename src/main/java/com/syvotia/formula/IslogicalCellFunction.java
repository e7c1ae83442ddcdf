/*
 * Implements ISLOGICAL: with exactly one argument it returns TRUE when CellUtils.isBoolean accepts
 * it and FALSE otherwise.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISLOGICAL函数，判断对象是否逻辑对象。
 * 
 */
class IslogicalCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IslogicalCellFunction() {
        super("ISLOGICAL");
    }

    /**
     * 执行ISLOGICAL函数，判断对象是否逻辑对象。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Any other argument count throws ERROR_VALUE rather than returning FALSE.
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        if (CellUtils.isBoolean(i.next())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
