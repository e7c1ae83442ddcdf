/*
 * Implements SECOND: it takes exactly one argument and reduces it to a Date, using a Date as it
 * is, passing a String to CellUtils.parseTime and a Number to CellUtils.asTime. It then returns
 * that Date's seconds field as an Integer. A different argument count, another value type, or a
 * conversion that yields null throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** 获取日期值中的秒数 */
class SecondCellFunction extends CellFunction {

    public SecondCellFunction() {
        super("SECOND");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();
            Date date = null;

            Object o = CellUtils.getObject(i.next());
            if (o instanceof Date) {
                date = (Date)o;
            }
            else if (o instanceof String) {
                date = CellUtils.parseTime((String)o);
            }
            else if (o instanceof Number) {
                double d = ((Number)o).doubleValue();
                date = CellUtils.asTime(d);
            }

            if (date != null) {
                // Date.getSeconds reads the seconds in the default time zone.
                return new Integer(date.getSeconds());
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
