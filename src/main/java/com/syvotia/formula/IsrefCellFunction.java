/*
 * Implements ISREF: with exactly one argument it returns TRUE when CellUtils.isReference accepts
 * it and FALSE otherwise.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISREF函数，判断对象是否引用对象。
 * 
 */
class IsrefCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsrefCellFunction() {
        super("ISREF");
    }

    /**
     * 执行ISREF函数，判断对象是否引用对象。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Any other argument count throws ERROR_VALUE rather than returning FALSE.
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        if (CellUtils.isReference(i.next())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
