/*
 * Implements ROUNDDOWN: cuts a number toward zero at the given count of decimal digits, using the
 * same shift, setScale and shift-back steps in BigDecimal.
 */
package com.syvotia.formula;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

class RounddownCellFunction extends CellFunction {
    public RounddownCellFunction() {
        super("ROUNDDOWN");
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
        // ROUND_DOWN drops the discarded digits whatever the sign: -3.79 at one digit goes -37.9,
        // -37, -3.7, and ROUNDDOWN(1299,-2) gives 1200.
        bg = bg.setScale(0, BigDecimal.ROUND_DOWN);
        bg = bg.movePointLeft(num);

        double v = bg.doubleValue();
        return new Double(v);
    }
}
