/*
 * Implements TYPE: it maps the Java class of its single argument, as returned by
 * CellUtils.getObject, to a numeric type code. A wrong argument count throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 返回数值的类型 */
class TypeCellFunction extends CellFunction {

    public TypeCellFunction() {
        super("TYPE");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            // The codes are 1 for Number, 2 for String, 4 for Boolean, 16 for an Exception and 64
            // for a CellArray, tested in that order.
            Object n = CellUtils.getObject(i.next());
            if (n instanceof Number) {
                return new Integer(1);
            }
            else if (n instanceof String) {
                return new Integer(2);
            }
            else if (n instanceof Boolean) {
                return new Integer(4);
            }
            else if (n instanceof Exception) {
                return new Integer(16);
            }
            else if (n instanceof CellArray) {
                return new Integer(64);
            }
            // Any other value, including a Date or null, returns null instead of a code.
            return null;
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
