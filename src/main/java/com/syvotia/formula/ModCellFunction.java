/*
 * Implements MOD for exactly two numeric arguments, returning n minus d times the floor of n/d as
 * a Double.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class ModCellFunction extends CellFunction {
    public ModCellFunction() {
        super("MOD");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null) throw ERROR_VALUE;

        double n = n1.doubleValue();
        double d = n2.doubleValue();
        // A zero divisor throws ERROR_DIVIDE_BY_ZERO before the division, so NaN is never returned
        // for it.
        if (d == 0) throw ERROR_DIVIDE_BY_ZERO;

        // The quotient is rounded down, so the sign follows d. MOD(-7,3) = -7 - 3*(-3) = 2.
        return new Double(n - d * Math.floor(n / d));
    }
}
