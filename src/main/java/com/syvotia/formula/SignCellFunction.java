/*
 * Implements SIGN: it converts its single argument with CellUtils.getNumber and returns an Integer
 * of 1, 0 or -1 by comparing the value with zero. A wrong argument count or a value that does not
 * convert throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 确定数字的符号 */
class SignCellFunction extends CellFunction {

    public SignCellFunction() {
        super("SIGN");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                double d = n.doubleValue();
                if (d > 0.0) {
                    return new Integer(1);
                }
                else if (d == 0) {
                    return new Integer(0);
                }
                else {
                    return new Integer(-1);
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
