/*
 * Implements POWER for exactly two numeric arguments, base and exponent, passed to Math.pow and
 * returned as a Double; a wrong count or non-numeric argument throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class PowerCellFunction extends CellFunction {
    public PowerCellFunction() {
        super("POWER");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;

        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null) throw ERROR_VALUE;

        return new Double(Math.pow(n1.doubleValue(), n2.doubleValue()));
    }
}
