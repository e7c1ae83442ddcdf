/*
 * Computes the hyperbolic cosine of one numeric argument from exponentials and returns it as a
 * Double. A wrong argument count or a non-numeric value raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * COSH()
 *
 * 返回给定角度的双曲余弦值。
 *
 * 表达式: COSH (number)
 *
 * Number  任意实数。
 *
 */
class CoshCellFunction extends CellFunction {

    public CoshCellFunction() {
        super("COSH");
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
            // Uses (e^d + e^-d) / 2, so d = 0 gives (1 + 1) / 2 = 1, and d and -d give the same
            // result.
            double d = n.doubleValue();
            return new Double(
                    (Math.pow(Math.E, d) + Math.pow(Math.E, -d)) / 2);
        }
        throw ERROR_VALUE;
    }
}
