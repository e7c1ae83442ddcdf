/*
 * Implements PROPER on one text argument: the first letter of each run of letters is upper-cased
 * and the rest lower-cased, and any non-letter starts a new word.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class ProperCellFunction extends CellFunction {
    public ProperCellFunction() {
        super("PROPER");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        Iterator i = args.iterator();
        String n = CellUtils.getString(i.next());
        if (n == null) throw ERROR_VALUE;

        boolean first = true;
        StringBuffer sb = new StringBuffer(n.length());
        for (int j = 0, c = n.length(); j < c; j++) {
            char ch = n.charAt(j);

            // Digits and apostrophes count as separators, so "o'neil 2nd" becomes "O'Neil 2Nd".
            if (Character.isLetter(ch)) {
                if (first) {
                    sb.append(Character.toUpperCase(ch));
                    first = false;
                } else {
                    sb.append(Character.toLowerCase(ch));
                }
            } else {
                sb.append(ch);
                first = true;
            }
        }

        return sb.toString();
    }
}
