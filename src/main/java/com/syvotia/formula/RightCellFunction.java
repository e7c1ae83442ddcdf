/*
 * Implements RIGHT: returns the last characters of a text argument, one by default or as many as
 * the optional second number says.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class RightCellFunction extends CellFunction {
    public RightCellFunction() {
        super("RIGHT");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() < 1) throw ERROR_VALUE;
        Iterator i = args.iterator();
        String n1 = CellUtils.getString(i.next());
        if (n1 == null) throw ERROR_VALUE;

        int length = 1;
        if (i.hasNext()) {
            Number n2 = CellUtils.getNumber(i.next());
            // A second argument that is not numeric leaves the default length of 1.
            if (n2 != null) {
                length = n2.intValue();
            }
        }

        if (length < 0) throw ERROR_VALUE;

        // A count longer than the text returns it whole, so RIGHT("ab",5) gives "ab".
        if (length > n1.length()) return n1;

        return n1.substring(n1.length() - length, n1.length());
    }
}
