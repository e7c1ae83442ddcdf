/*
 * Implements ROUNDUP: rounds a number away from zero at the given count of decimal digits, using
 * the same shift, setScale and shift-back steps in BigDecimal.
 */
package com.syvotia.formula;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

class RoundupCellFunction extends CellFunction {
    public RoundupCellFunction() {
        super("ROUNDUP");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;

        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null) throw ERROR_VALUE;

        double d = n1.doubleValue();
        int num = n2.intValue();

        BigDecimal bg = new BigDecimal(d);
        bg = bg.movePointRight(num);
        // ROUND_UP pushes any nonzero discarded part away from zero: 3.21 at one digit goes 32.1,
        // 33, 3.3, and -3.21 gives -3.3.
        bg = bg.setScale(0, BigDecimal.ROUND_UP);
        bg = bg.movePointLeft(num);
        double v = bg.doubleValue();

        return new Double(v);
    }
}
