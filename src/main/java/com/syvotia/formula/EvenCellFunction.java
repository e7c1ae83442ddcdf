/*
 * Rounds one number away from zero to the nearest even integer and returns it as an Integer.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * EVEN()
 *
 * 返回沿绝对值增大方向取整后最接近的偶数。
 *
 * 表达式: EVEN (number)
 *
 * Number    需要进行四舍五入的数值。
 *
 */
class EvenCellFunction extends CellFunction {

    public EvenCellFunction() {
        super("EVEN");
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
            double d = n.doubleValue();
            // Rounds the magnitude up, raises an odd result by one, then restores the sign: 1.5
            // gives 2, 3 gives 4, -1.5 gives -2, and 0 and 2 stay as they are.
            int ret = (int) Math.ceil(Math.abs(d));
            if (ret % 2 != 0) {
                ret++;
            }
            if (d < 0) {
                ret = -ret;
            }
            return new Integer(ret);
        }
        throw ERROR_VALUE;
    }
}
