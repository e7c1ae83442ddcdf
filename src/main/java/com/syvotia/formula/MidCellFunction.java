/*
 * Implements MID: from the text in the first argument it returns a substring starting at the
 * 1-based position in the second argument and at most as long as the count in the third.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * MID函数，执行MID函数。
 * 
 */
class MidCellFunction extends CellFunction {

    /**
     * 构造MID函数。
     */
    public MidCellFunction() {
        super("MID");
    }

    /**
     * 执行MID函数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 3) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        String text = CellUtils.getString(i.next());
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (text == null || n1 == null || n2 == null) {
            throw ERROR_VALUE;
        }

        int start = n1.intValue();
        int num = n2.intValue();
        // start must be at least 1 and the count not negative; a count of 0 is allowed and gives
        // an empty string.
        if (start < 1 || num < 0) {
            throw ERROR_VALUE;
        }
        // A start past the end gives an empty string rather than an error.
        if (start > text.length()) {
            return "";
        }

        // Moves to a 0-based index and clamps the end: ("hello",2,3) gives indices 1 to 4, "ell";
        // ("hello",4,10) clamps 13 to 5, giving "lo".
        start --;
        int end = start + num;
        if (end > text.length()) {
            end = text.length();
        }
        return text.substring(start, end);
    }
}
