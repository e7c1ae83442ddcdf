/*
 * Implements RADIANS: converts exactly one numeric argument from degrees with Math.toRadians, so
 * 180 gives Math.PI; otherwise it throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class RadiansCellFunction extends CellFunction {
    public RadiansCellFunction() {
        super("RADIANS");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null) throw ERROR_VALUE;

        return new Double(Math.toRadians(n.doubleValue()));
    }
}
