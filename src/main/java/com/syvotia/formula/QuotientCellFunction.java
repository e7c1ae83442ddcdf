/*
 * Implements QUOTIENT for exactly two numeric arguments, returning the whole part of their
 * division as a Double; a zero divisor throws ERROR_DIVIDE_BY_ZERO.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class QuotientCellFunction extends CellFunction {
    public QuotientCellFunction() {
        super("QUOTIENT");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;

        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null) throw ERROR_VALUE;

        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();
        if (d2 == 0) throw ERROR_DIVIDE_BY_ZERO;

        // Truncates toward zero, so QUOTIENT(-7,2) gives -3.0, boxed as a Double.
        double q = d1 / d2;
        // Ceil for negatives and floor otherwise both drop the fraction toward zero: 7/2 = 3.5
        // floors to 3.0.
        return new Double(q < 0 ? Math.ceil(q) : Math.floor(q));
    }
}
