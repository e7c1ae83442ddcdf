/*
 * Implements YEAR: it takes exactly one argument and reduces it to a Date, using a Date as it is,
 * passing a String to CellUtils.parseDate and a Number to CellUtils.asDate. It then returns the
 * calendar year. A different argument count, another value type or a null conversion throws
 * ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.List;

/** 返回日期的年份值 */
class YearCellFunction extends CellFunction {

    public YearCellFunction() {
        super("YEAR");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Date date = null;
            Object o = CellUtils.getObject(args.iterator().next());
            if (o instanceof Date) {
                date = (Date)o;
            }
            else if (o instanceof String) {
                date = CellUtils.parseDate((String)o);
            }
            else if (o instanceof Number) {
                double d = ((Number)o).doubleValue();
                date = CellUtils.asDate(d);
            }

            if (date != null) {
                // getYear returns the year minus 1900, so adding 1900 restores it; for example, 85
                // gives 1985.
                return new Integer(date.getYear() + 1900);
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
