/*
 * Implements ISBLANK: returns TRUE when its single argument resolves through CellUtils.getObject
 * to null, and FALSE for any other value.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISBLANK函数，判断对象是否空对象。
 * 
 */
class IsblankCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsblankCellFunction() {
        super("ISBLANK");
    }

    /**
     * 执行ISBLANK函数，判断对象是否空。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Any argument count other than one throws ERROR_VALUE instead of answering FALSE.
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        Object n = CellUtils.getObject(i.next());
        if (n == null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
