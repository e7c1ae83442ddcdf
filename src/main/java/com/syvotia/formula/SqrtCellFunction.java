/*
 * Implements SQRT: it converts one argument with CellUtils.getNumber and returns Math.sqrt of it
 * as a Double. Count and conversion failures throw ERROR_VALUE, while a negative number throws
 * ERROR_NUM.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回算术平方根 */
class SqrtCellFunction extends CellFunction {

    public SqrtCellFunction() {
        super("SQRT");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                double d = n.doubleValue();
                // A negative value has no real root, so it gets ERROR_NUM rather than ERROR_VALUE;
                // -0.0 passes this test and yields -0.0.
                if (d < 0) {
                    throw ERROR_NUM;
                }
                else {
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
