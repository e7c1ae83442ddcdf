/*
 * Implements HOUR. It turns its single argument into a Date and returns that date's hour as an
 * Integer. It accepts Date values, time strings and numbers. Anything else, or a value that cannot
 * be converted, gives ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.List;

/**
 * HOUR函数，返回时间的小时数。
 * 
 */
class HourCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public HourCellFunction() {
        super("HOUR");
    }

    /**
     * 执行函数，返回时间的小时数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Date date = null;
        Object o = CellUtils.getObject(args.iterator().next());
        if (o instanceof Date) {
            date = (Date) o;
        } else if (o instanceof String) {
            date = CellUtils.parseTime((String) o);
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            date = CellUtils.asTime(d);
        }

        if (date == null) {
            throw ERROR_VALUE;
        }

        // Date.getHours reads the hour in the default time zone, giving a value from 0 to 23.
        return new Integer(date.getHours());
    }
}
