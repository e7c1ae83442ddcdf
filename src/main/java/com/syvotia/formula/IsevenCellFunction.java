/*
 * Implements ISEVEN: the single argument is read as a number, cut to an int and tested for
 * divisibility by two; non-numeric input gives ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISEVEN函数，判断对象是否偶数。
 * 
 */
class IsevenCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsevenCellFunction() {
        super("ISEVEN");
    }

    /**
     * 执行ISEVEN函数，判断对象是否偶数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null) {
            throw ERROR_VALUE;
        }

        // For a Double, intValue drops the fraction toward zero, so 3.9 counts as 3 and gives
        // FALSE, and -2.5 counts as -2 and gives TRUE.
        int v = n.intValue();
        boolean b = v % 2 == 0;

        return b ? Boolean.TRUE : Boolean.FALSE;
    }
}
