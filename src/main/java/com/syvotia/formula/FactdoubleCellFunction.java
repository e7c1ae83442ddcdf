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
            int ret;
            // The argument is truncated to an int, and negative input fails with ERROR_NUM.
            int v = n.intValue();
            if (v < 0) {
                throw ERROR_NUM;
            } else if (v % 2 == 0) {
                ret = v;
                c = ret - 2;
                // Even n multiplies down to 2: 6 gives 6*4*2 = 48.
                while (c > 0) {
                    ret *= c;
                    c -= 2;
                }
                return new Integer(ret);
            } else {
                ret = v;
                c = ret - 2;
                // Odd n stops before 1, which would not change the product: 7 gives 7*5*3 = 105.
                while (c > 1) {
                    ret *= c;
                    c -= 2;
                }
                return new Integer(ret);
            }
        }
        throw ERROR_VALUE;
    }
}
