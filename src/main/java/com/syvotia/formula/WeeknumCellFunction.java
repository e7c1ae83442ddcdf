/*
 * Implements WEEKNUM: it reads a date and an optional return type, sets the first day of the week
 * of a Calendar from that type, and returns Calendar.WEEK_OF_YEAR as an Integer. A missing or
 * unconvertible date throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** 返回一年中的第几周 */
class WeeknumCellFunction extends CellFunction {

    public WeeknumCellFunction() {
        super("WEEKNUM");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() >= 1) {
            Iterator i = args.iterator();

            Date date = CellUtils.getDate(i.next());
            if (date == null) {
                throw ERROR_VALUE;
            }

            int returnType = 1;
            if (i.hasNext()) {
                Number n = CellUtils.getNumber(i.next());
                if (n != null) {
                    returnType = n.intValue();
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Type 1 starts weeks on Sunday and type 2 on Monday; any other value keeps the first
            // day of the default locale.
            if (returnType == 1) {
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            }
            else if (returnType == 2) {
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
            }

            // The week number also depends on the Calendar's minimal days in the first week, which
            // stays at the locale default.
            return new Integer(calendar.get(Calendar.WEEK_OF_YEAR));
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
