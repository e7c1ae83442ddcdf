/*
 * Implements T: it returns CellUtils.getString of its single argument, or an empty string when
 * that call yields null. Only a wrong argument count throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 将参数转化为文本 */
class TCellFunction extends CellFunction {

    public TCellFunction() {
        super("T");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            String n = CellUtils.getString(i.next());
            if (n != null) {
                return n;
            }
            else {
                return "";
            }
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
