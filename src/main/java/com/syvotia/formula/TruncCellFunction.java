/*
 * Implements TRUNC: it converts one argument with CellUtils.getNumber, removes the fraction by
 * rounding toward zero, and passes the result to CellUtils.asWholeNumber. Only one argument is
 * accepted, so there is no digits parameter. Count and conversion failures throw ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 将数字的小数部分截去，返回整数 */
class TruncCellFunction extends CellFunction {

    public TruncCellFunction() {
        super("TRUNC");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                // The fraction is dropped toward zero, so -2.7 gives -2 and 2.7 gives 2.
                double d = n.doubleValue();
                return CellUtils.asWholeNumber(d < 0 ? Math.ceil(d) : Math.floor(d));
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
