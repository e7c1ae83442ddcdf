/*
 * Implements SIN: it converts its single argument with CellUtils.getNumber and returns Math.sin of
 * it as a Double, reading the value as radians. A wrong argument count or a value that does not
 * convert throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回角度的正弦值 */
class SinCellFunction extends CellFunction {

    public SinCellFunction() {
        super("SIN");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                return new Double(Math.sin(n.doubleValue()));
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
