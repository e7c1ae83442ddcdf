/*
 * Computes the cosine of one numeric argument, taken as radians, and returns it as a Double. A
 * wrong argument count or a non-numeric value raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * COS()
 *
 * 返回给定角度的余弦值。
 *
 * 表达式: COS (number)
 *
 * Number    表示需要求余弦的角度。
 *           以弧度表示的角度。
 *           如果参数的单位是度，可以乘以 PI()/180以将其转换成弧度。
 *
 */
class CosCellFunction extends CellFunction {

    public CosCellFunction() {
        super("COS");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }
        // The loop body runs at most once and returns; the size check ensures there is an element
        // to read.
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Number n = CellUtils.getNumber(i.next());
            if (n == null) {
                throw ERROR_VALUE;
            }
            return new Double(Math.cos(n.doubleValue()));
        }
        throw ERROR_VALUE;
    }
}
