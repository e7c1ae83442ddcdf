/*
 * Implements ROUND for a number and a digit count, rounding half away from zero in BigDecimal by
 * shifting the decimal point right, rounding to a whole number and shifting back.
 */
package com.syvotia.formula;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

class RoundCellFunction extends CellFunction {
    public RoundCellFunction() {
        super("ROUND");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;

        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null) throw ERROR_VALUE;

        double d = n1.doubleValue();
        int num = n2.intValue();

        // new BigDecimal(double) keeps the exact binary value, so 2.675, stored slightly below,
        // rounds to 2.67 at two digits.
        BigDecimal bg = new BigDecimal(d);
        // A negative count moves the point left instead, so ROUND(1234,-2) goes 12.34, 12, 1200.
        bg = bg.movePointRight(num);
        bg = bg.setScale(0, BigDecimal.ROUND_HALF_UP);
        bg = bg.movePointLeft(num);
        double v = bg.doubleValue();

        return new Double(v);
    }
}
