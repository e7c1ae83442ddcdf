/*
 * Implements RANDBETWEEN on two numeric bounds, scaling Math.random() into the span between them
 * and returning a Double.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class RandbetweenCellFunction extends CellFunction {
    public RandbetweenCellFunction() {
        super("RANDBETWEEN");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;

        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null) throw ERROR_VALUE;

        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();
        double rand = Math.random();
        // Maps [0,1) linearly onto the span from d1 toward d2: with bounds 1 and 5 and rand 0.5
        // the result is 3.0, keeping any fraction.
        double ret = rand * (d2 - d1) + d1;

        return new Double(ret);
    }
}
