/*
 * Implements SQRTPI: it converts one argument with CellUtils.getNumber, multiplies it by pi and
 * returns the square root as a Double. A negative input throws ERROR_NUM, and other failures throw
 * ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回正数乘以PI的平方根 */
class SqrtpiCellFunction extends CellFunction {

    public SqrtpiCellFunction() {
        super("SQRTPI");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                double d = n.doubleValue();
                if (d < 0) {
                    throw ERROR_NUM;
                }
                else {
                    // The multiplication by pi comes after the sign check; for an input of 2 the
                    // result is sqrt(2 * 3.1416), about 2.507.
                    d = d * Math.PI;
                    return new Double(Math.sqrt(d));
                }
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
