/*
 * Implements TRIM: it converts its single argument with CellUtils.getString and returns it with
 * String.trim applied. A wrong argument count or a value that does not convert throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 将字符串的首尾空格去掉 */
class TrimCellFunction extends CellFunction {

    public TrimCellFunction() {
        super("TRIM");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            String n = CellUtils.getString(i.next());
            if (n != null) {
                return n.trim();
            }
            else {
                throw ERROR_VALUE;
            }
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
