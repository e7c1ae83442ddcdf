/*
 * Implements ISTEXT: with exactly one argument it returns TRUE when CellUtils.isString accepts it
 * and FALSE otherwise.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISTEXT函数，判断对象是否字符串。
 * 
 */
class IstextCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IstextCellFunction() {
        super("ISTEXT");
    }

    /**
     * 执行ISTEXT函数，判断对象是否字符串。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Any other argument count throws ERROR_VALUE instead of a Boolean.
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        boolean b = CellUtils.isString(i.next());
        return b ? Boolean.TRUE : Boolean.FALSE;
    }
}
