/*
 * Implements REPLACE with four arguments, namely text, a 1-based start, a count and new text,
 * splicing the new text over count characters via StringBuffer.replace.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class ReplaceCellFunction extends CellFunction {
    public ReplaceCellFunction() {
        super("REPLACE");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 4) throw ERROR_VALUE;
        Iterator i = args.iterator();
        String s1 = CellUtils.getString(i.next());
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        String s2 = CellUtils.getString(i.next());
        if (s1 == null || s2 == null || n1 == null || n2 == null) throw ERROR_VALUE;

        int start = n1.intValue();
        // Converts to the 0-based index StringBuffer expects: REPLACE("abcdef",2,3,"X") replaces
        // indices 1 to 3 and gives "aXef".
        start--;
        int num = n2.intValue();
        StringBuffer sb = new StringBuffer(s1);
        sb.replace(start, start + num, s2);

        return sb.toString();
    }
}
