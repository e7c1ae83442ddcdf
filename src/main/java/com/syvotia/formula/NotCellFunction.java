/*
 * Implements NOT on the first argument only, returning the opposite Boolean, or null when the list
 * is empty or the first argument gives no Boolean.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class NotCellFunction extends CellFunction {
    public NotCellFunction() {
        super("NOT");
    }

    public Object evaluate(List args) {
        Iterator i = args.iterator();
        if (i.hasNext()) {
            Boolean o = CellUtils.getBoolean(i.next());
            if (o != null) {
                boolean v = o.booleanValue();
                return v ? Boolean.FALSE : Boolean.TRUE;
            }
        }
        return null;
    }
}
