/*
 * Implements TANH: it converts one argument with CellUtils.getNumber and returns the hyperbolic
 * tangent as a Double. A wrong argument count or a value that does not convert throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回双曲正切值 */
class TanhCellFunction extends CellFunction {

    public TanhCellFunction() {
        super("TANH");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                double d = n.doubleValue();
                double sin = (Math.pow(Math.E, d) - Math.pow(Math.E, -d)) / 2;
                double cos = (Math.pow(Math.E, d) + Math.pow(Math.E, -d)) / 2;
                // Divides the hyperbolic sine by the hyperbolic cosine; for d = 1 this is 1.175 /
                // 1.543, about 0.762.
                return new Double(sin / cos);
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
