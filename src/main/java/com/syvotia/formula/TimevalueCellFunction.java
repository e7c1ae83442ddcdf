/*
 * Implements TIMEVALUE: it converts its single argument to a String and passes it to
 * CellUtils.parseTime, returning the resulting Date. A wrong argument count, a non-string argument
 * or a null parse result throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** 将字符串中的时间转换成为日期值 */
class TimevalueCellFunction extends CellFunction {

    public TimevalueCellFunction() {
        super("TIMEVALUE");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            // Unlike SECOND, a Date or Number argument is not used directly; it has to come
            // through getString.
            String s = CellUtils.getString(i.next());
            if (s != null) {
                Date date = CellUtils.parseTime(s);
                if (date != null) {
                    return date;
                }
                else {
                    throw ERROR_VALUE;
                }
            }
            else {
                throw ERROR_VALUE;
            }
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
