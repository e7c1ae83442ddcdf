/*
 * Implements ISERROR: with exactly one argument it returns TRUE when CellUtils.isException accepts
 * it and FALSE otherwise, singling out no particular error.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISERROR函数，判断对象是否异常对象。
 * 
 */
class IserrorCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IserrorCellFunction() {
        super("ISERROR");
    }

    /**
     * 执行ISERROR函数，判断对象是否异常对象。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Wrong argument counts throw ERROR_VALUE instead of returning a Boolean.
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        if (CellUtils.isException(i.next())) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
