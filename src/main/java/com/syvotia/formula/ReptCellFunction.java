/*
 * Implements REPT: repeats one text argument a whole number of times and returns the joined
 * string.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class ReptCellFunction extends CellFunction {
    public ReptCellFunction() {
        super("REPT");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) throw ERROR_VALUE;
        Iterator i = args.iterator();
        String s1 = CellUtils.getString(i.next());
        Number n1 = CellUtils.getNumber(i.next());
        if (s1 == null || n1 == null) throw ERROR_VALUE;

        // intValue truncates, so a count of 2.9 repeats twice.
        int times = n1.intValue();
        // Negative counts throw ERROR_VALUE; zero returns an empty string before any buffer is
        // sized.
        if (times < 0) throw ERROR_VALUE;
        if (times == 0) return "";

        // Sized to the final length so appending never grows the buffer.
        StringBuffer sb = new StringBuffer(s1.length() * times);
        for (int j = 0; j < times; j++) {
            sb.append(s1);
        }

        return sb.toString();
    }
}
