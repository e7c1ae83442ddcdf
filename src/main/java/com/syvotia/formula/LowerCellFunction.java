/*
 * Implements LOWER: returns its single string argument in lower case, or ERROR_VALUE for a wrong
 * count or when no string can be read.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * LOWER函数，把字符串转换为小写。如果不是字符串等返回#VALUE!。
 * 
 */
class LowerCellFunction extends CellFunction {

    /**
     * 构造LOWER函数。
     */
    public LowerCellFunction() {
        super("LOWER");
    }

    /**
     * 执行LOWER函数，如果不是字符串返回#VALUE!，否则返回转换过的字符串。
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

        // toLowerCase without arguments follows the rules of the default locale.
        return n.toLowerCase();
    }

}
