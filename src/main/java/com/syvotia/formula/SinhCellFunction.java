/*
 * Implements SINH: it converts one argument with CellUtils.getNumber and returns the hyperbolic
 * sine as a Double. A wrong argument count or a value that does not convert throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回双曲正弦值 */
class SinhCellFunction extends CellFunction {

    public SinhCellFunction() {
        super("SINH");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                double d = n.doubleValue();
                // Computes (e^d - e^-d) / 2; for d = 1 this is (2.718 - 0.368) / 2, about 1.175.
                return new Double((Math.pow(Math.E, d) - Math.pow(Math.E, -d)) / 2);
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
