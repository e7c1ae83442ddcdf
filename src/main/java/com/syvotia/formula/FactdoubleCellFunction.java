package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * FACTDOUBLE()
 *
 * 返回数字的双倍阶乘。
 *
 * 计算公式：f(n) = n!! ( 即：n·(n-2)·(n-4)...)
 *
 * 表达式: FACTDOUBLE (number)
 *
 */
class FactdoubleCellFunction extends CellFunction {

    public FactdoubleCellFunction() {
        super("FACTDOUBLE");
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
            int c;
            double ret;
            // The argument is truncated to an int, and negative input fails with ERROR_NUM.
            int v = n.intValue();
            if (v < 0) {
                throw ERROR_NUM;
            } else if (v % 2 == 0) {
                ret = v == 0 ? 1 : v;
                c = (int) ret - 2;
                // Even n multiplies down to 2: 6 gives 6*4*2 = 48.
                while (c > 0) {
                    ret *= c;
                    c -= 2;
                }
                return toNumber(ret);
            } else {
                ret = v;
                c = (int) ret - 2;
                // Odd n stops before 1, which would not change the product: 7 gives 7*5*3 = 105.
                while (c > 1) {
                    ret *= c;
                    c -= 2;
                }
                return toNumber(ret);
            }
        }
        throw ERROR_VALUE;
    }

    // The product is kept in a double, as it soon no longer fits an int; past the double range it fails.
    private static Object toNumber(double ret) {
        if (Double.isInfinite(ret)) {
            throw ERROR_NUM;
        }
        return CellUtils.asWholeNumber(ret);
    }
}
