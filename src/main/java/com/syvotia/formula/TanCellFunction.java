/*
 * Implements TAN: it converts one argument with CellUtils.getNumber and returns Math.tan of it as
 * a Double, reading the value as radians. A wrong argument count or a value that does not convert
 * throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回角度的正切值 */
class TanCellFunction extends CellFunction {

    public TanCellFunction() {
        super("TAN");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                double d = n.doubleValue();
                // Near odd multiples of pi/2 the result becomes very large instead of raising an
                // error.
                return new Double(Math.tan(d));
            }
            else {
                throw ERROR_VALUE;
            }
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
