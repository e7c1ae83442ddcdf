/*
 * Implements WEEKDAY: it reads a date from the first argument and an optional numeric return type
 * from the second, then returns the day of the week numbered by that type. A missing or
 * unconvertible date throws ERROR_VALUE. Any arguments after the second are ignored.
 */
package com.syvotia.formula;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** 返回指定日期的星期数 */
class WeekdayCellFunction extends CellFunction {

    public WeekdayCellFunction() {
        super("WEEKDAY");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() >= 1) {
            Iterator i = args.iterator();

            Date date = CellUtils.getDate(i.next());
            if (date == null) {
                throw ERROR_VALUE;
            }

            // When the second argument is missing or does not convert, type 1 is used; values
            // other than 2 and 3 also behave as type 1.
            int returnType = 1;
            if (i.hasNext()) {
                Number n = CellUtils.getNumber(i.next());
                if (n != null) {
                    returnType = n.intValue();
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // Calendar.DAY_OF_WEEK counts from Sunday = 1 to Saturday = 7, which is type 1
            // unchanged.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            if (returnType == 2) {
                // Type 2 numbers Monday = 1 through Sunday = 7: Sunday's 1 drops to 0 and then
                // wraps to 7.
                if (--dayOfWeek == 0) {
                    dayOfWeek = 7;
                }
            }
            else if (returnType == 3) {
                // Type 3 numbers Monday = 0 through Sunday = 6: Monday gives 2 - 2 = 0, and Sunday
                // gives 1 - 2 = -1, which wraps to 6.
                dayOfWeek -= 2;
                if (dayOfWeek < 0) {
                    dayOfWeek = 6;
                }
            }

            return new Integer(dayOfWeek);
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
