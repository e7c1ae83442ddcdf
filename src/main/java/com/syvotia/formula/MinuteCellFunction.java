/*
 * Implements MINUTE for exactly one argument: a Date is used as is, a string goes through
 * CellUtils.parseTime and a number through CellUtils.asTime, and the minute field is returned as
 * an Integer; anything else throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.List;

class MinuteCellFunction extends CellFunction {
    public MinuteCellFunction() {
        super("MINUTE");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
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
        if (date == null) throw ERROR_VALUE;
        return new Integer(date.getMinutes());
    }
}
