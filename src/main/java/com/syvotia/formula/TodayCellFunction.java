/*
 * Implements TODAY: evaluate ignores its arguments and returns a new Date holding the current
 * instant, time of day included.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.List;

/** 返回当前日期 */
class TodayCellFunction extends CellFunction {

    public TodayCellFunction() {
        super("TODAY");
    }

    public Object evaluate(List args) {
        return new Date();
    }
}
