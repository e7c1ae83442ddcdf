/*
 * Computes the factorial of one numeric argument truncated to an int. Results up to 12! are
 * returned as an Integer, and 13! to 170! as a Double.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * FACT()
 *
 * 返回参数的阶乘。
 *
 */
class FactCellFunction extends CellFunction {

    public FactCellFunction() {
        super("FACT");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Number n = CellUtils.getNumber(i.next());
            if (n == null) {
                throw ERROR_VALUE;
            }
            // intValue truncates, so 5.9 becomes 5 and gives 120; a negative value raises
            // ERROR_NUM.
            int v = n.intValue();
            if (v < 0) {
                throw ERROR_NUM;
            } else if (v > 170) {
                // 171! is beyond the double range.
                throw ERROR_NUM;
            } else if (v > 12) {
                // 13! no longer fits an int, so the product is kept in a double.
                double d = 1;
                for (int c = 2; c <= v; c++) {
                    d *= c;
                }
                return new Double(d);
            } else if (v == 0) {
                return new Integer(1);
            } else {
                // For 1 to 12 the product fits an int, the largest being 12! = 479001600.
                int c = 1;
                int ret = 1;
                while (c <= v) {
                    ret *= c;
                    c++;
                }
                return new Integer(ret);
            }
        }
        throw ERROR_VALUE;
    }
}
