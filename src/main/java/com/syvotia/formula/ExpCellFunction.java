/*
 * Raises e to the power of one numeric argument and returns a Double, so 1 gives about 2.71828 and
 * 0 gives 1.0. Other argument counts and non-numbers raise ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * EXP()
 *
 * 返回e的n次乘幂。底数e是一个数学常数即2.71828182845904。
 *
 */
class ExpCellFunction extends CellFunction {

    public ExpCellFunction() {
        super("EXP");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Number n = CellUtils.getNumber(i.next());
            if (n == null) {
                throw ERROR_VALUE;
            }
            return new Double(Math.exp(n.doubleValue()));
        }
        throw ERROR_VALUE;
    }
}
