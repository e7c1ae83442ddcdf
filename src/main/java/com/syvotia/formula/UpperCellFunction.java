/*
 * Implements UPPER: it converts its single argument with CellUtils.getString and returns
 * String.toUpperCase of it. Case mapping follows the default locale. Count and conversion failures
 * throw ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 将文本转换为大写形式 */
class UpperCellFunction extends CellFunction {

    public UpperCellFunction() {
        super("UPPER");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            String n = CellUtils.getString(i.next());
            if (n != null) {
                return n.toUpperCase();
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
