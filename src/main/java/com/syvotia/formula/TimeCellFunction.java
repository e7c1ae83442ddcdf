/*
 * Implements TIME: it builds a Date from three numbers taken as hours, minutes and seconds. A
 * wrong argument count throws ERROR_VALUE, and an argument that does not convert to a number
 * throws ERROR_NUM.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** 返回某一特定时间的日期值 */
class TimeCellFunction extends CellFunction {

    public TimeCellFunction() {
        super("TIME");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 3) {
            Iterator i = args.iterator();

            Number o1 = CellUtils.getNumber(i.next());
            Number o2 = CellUtils.getNumber(i.next());
            Number o3 = CellUtils.getNumber(i.next());
            if (o1 != null && o2 != null && o3 != null) {
                // The Date starts at the current instant, so its day and milliseconds come from
                // now and only the time fields are replaced. Date setters are lenient, so an hours
                // value of 25 rolls over into the next day.
                Date date = new Date();
                date.setHours(o1.intValue());
                date.setMinutes(o2.intValue());
                date.setSeconds(o3.intValue());
                return date;
            }
            else {
                throw ERROR_NUM;
            }
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
