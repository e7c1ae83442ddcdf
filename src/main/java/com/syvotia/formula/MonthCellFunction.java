/*
 * Implements MONTH for exactly one argument: a Date is used as is, a string goes through
 * CellUtils.parseDate and a number through CellUtils.asDate, and the month is returned as an
 * Integer from 1 to 12.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.List;

class MonthCellFunction extends CellFunction {
    public MonthCellFunction() {
        super("MONTH");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        Date date = null;
        Object o = CellUtils.getObject(args.iterator().next());
        if (o instanceof Date) {
            date = (Date) o;
        } else if (o instanceof String) {
            date = CellUtils.parseDate((String) o);
        } else if (o instanceof Number) {
            double d = ((Number) o).doubleValue();
            date = CellUtils.asDate(d);
        }
        // Any other type, or a string or number that converts to null, ends in ERROR_VALUE.
        if (date == null) throw ERROR_VALUE;
        // Date.getMonth() is zero-based
        return new Integer(date.getMonth() + 1);
    }
}
