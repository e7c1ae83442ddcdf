/*
 * Implements ISODD: the single argument is read as a number, cut to an int and checked for a
 * nonzero remainder; non-numeric input gives ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISODD函数，判断对象是否奇数。
 * 
 */
class IsoddCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsoddCellFunction() {
        super("ISODD");
    }

    /**
     * 执行ISODD函数，判断对象是否奇数。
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

        // The fraction is dropped first, so 3.7 counts as 3 and gives TRUE; testing for remainder
        // zero and inverting also handles negatives, since -3 % 2 is -1.
        int v = n.intValue();
        boolean b = v % 2 == 0;

        return b ? Boolean.FALSE : Boolean.TRUE;
    }
}
