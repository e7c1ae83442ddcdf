/*
 * Converts one numeric argument from radians to degrees and returns a Double. A wrong argument
 * count or a non-numeric value raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * DEGREES()
 *
 * 可将弧度转化为角度 (1 弧度 = 180/PI 角度)。
 *
 * 表达式: DEGREES (angle)
 *
 * angle   用以转换为角度的弧度。
 *         例如用 PI()/2 将的正弦值转换为 1: SIN(DEGREES(PI()/2))。
 *
 */
class DegreesCellFunction extends CellFunction {

    public DegreesCellFunction() {
        super("DEGREES");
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
            // Math.toDegrees scales by 180/π, so PI()/2 gives 90.0 and 1 gives about 57.2958.
            return new Double(Math.toDegrees(n.doubleValue()));
        }
        throw ERROR_VALUE;
    }
}
