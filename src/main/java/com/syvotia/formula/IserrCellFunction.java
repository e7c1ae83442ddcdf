/*
 * Implements ISERR: returns TRUE when the single argument holds a CellException other than
 * ERROR_NO_VALUE, and FALSE otherwise.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISERR函数，判断对象是否非有效错误对象。
 * 
 */
class IserrCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IserrCellFunction() {
        super("ISERR");
    }

    /**
     * 执行ISERR函数，判断对象是否非有效错误对象。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        CellException e = CellUtils.getException(i.next());
        // ERROR_NO_VALUE is excluded by identity, so ISERR of that error is FALSE while any other
        // error is TRUE; ISNA tests that one case instead.
        if (e != null && e != ERROR_NO_VALUE) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
