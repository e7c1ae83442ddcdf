/*
 * Implements ODD: rounds one number away from zero to the next odd integer and returns it as an
 * Integer.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class OddCellFunction extends CellFunction {
    public OddCellFunction() {
        super("ODD");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null) throw ERROR_VALUE;
        double d = n.doubleValue();

        // Works on the magnitude and restores the sign afterwards, so ODD(-2.5) takes ceil 3,
        // already odd, and returns -3.
        int ret = (int) Math.ceil(Math.abs(d));
        if (ret % 2 == 0)
            ret++;
        if (d < 0)
            ret = -ret;

        return new Integer(ret);
    }
}
