/*
 * Implements ISNA: returns TRUE only when the single argument's CellException is ERROR_NO_VALUE,
 * and FALSE otherwise.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISNA函数，判断对象是否无值对象。
 * 
 */
class IsnaCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsnaCellFunction() {
        super("ISNA");
    }

    /**
     * 执行ISNA函数，判断对象是否无值对象。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        CellException e = CellUtils.getException(i.next());
        // Compared by identity, so only that shared instance counts; any other error or a
        // non-error value gives FALSE.
        if (e == ERROR_NO_VALUE) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
