/*
 * Returns the day of the month, 1 to 31, for a single argument. The argument may be a Date, date
 * text parsed by CellUtils.parseDate, or a serial number turned into a date by CellUtils.asDate.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * DAY()
 *
 * 返回以序列号表示的某日期的天数。用整数 1 到 31 表示。
 *
 * 表达式: DAY (serial_number)
 *
 * Serial_number    要查找的那一天的日期。应使用 DATE 函数输入日期，或者将 DATE 函数作为其它公式或函数的结果输入。
 *                  例如，使用 DATE(1998,5,23) 输入1998年5月23日。如果日期以文本输入，则会出现问题。
 *
 */
class DayCellFunction extends CellFunction {

    public DayCellFunction() {
        super("DAY");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Object o = CellUtils.getObject(i.next());
            // Any other type, or text or a number that cannot become a date, leaves date null and
            // raises ERROR_VALUE.
            Date date = null;
            if (o instanceof Date) {
                date = (Date) o;
            } else if (o instanceof String) {
                date = CellUtils.parseDate((String) o);
            } else if (o instanceof Number) {
                double d = ((Number) o).doubleValue();
                date = CellUtils.asDate(d);
            }
            if (date == null) {
                throw ERROR_VALUE;
            }
            // getDate gives the day within the month, not the weekday.
            return new Integer(date.getDate());
        }
        throw ERROR_VALUE;
    }
}
