/*
 * Implements LEN: returns the length of its single string argument as an Integer, and ERROR_VALUE
 * when the argument count is wrong or no string can be read.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * LEN函数，统计字符串的长度。如果不是统计字符串等返回#VALUE!。
 * 
 */
class LenCellFunction extends CellFunction {

    /**
     * 构造LEN函数。
     */
    public LenCellFunction() {
        super("LEN");
    }

    /**
     * 执行LEN函数，如果不是字符串返回#VALUE!，否则返回实际值。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        String n = CellUtils.getString(i.next());
        if (n == null) {
            throw ERROR_VALUE;
        }

        // String.length counts UTF-16 units, so a character outside the Basic Multilingual Plane
        // counts as two.
        return new Integer(n.length());
    }
}
