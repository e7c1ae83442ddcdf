/*
 * Implements LEFT: returns the first characters of a string, one by default or as many as the
 * optional second argument gives.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * LEFT函数，返回字符串左边的字符。如果不是字符串等返回#VALUE!。
 * 
 */
class LeftCellFunction extends CellFunction {

    /**
     * 构造LEFT函数。
     */
    public LeftCellFunction() {
        super("LEFT");
    }

    /**
     * 执行LEFT函数，如果不是字符串或长度为负返回#VALUE!，否则返回左边的字符串。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // Only a minimum count is checked; arguments after the second are not read.
        if (args == null || args.size() < 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        String n1 = CellUtils.getString(i.next());
        if (n1 == null) {
            throw ERROR_VALUE;
        }

        int length = 1;
        if (i.hasNext()) {
            Number n2 = CellUtils.getNumber(i.next());
            // A second argument that is not a number leaves the length at 1.
            if (n2 != null) {
                length = n2.intValue();
            }
        }
        if (length < 0) {
            throw ERROR_VALUE;
        }

        // A length past the end returns the whole string: "abc" with 5 gives "abc", with 2 gives
        // "ab", with 0 gives "".
        if (length > n1.length()) {
            return n1;
        }

        return n1.substring(0, length);
    }

}
