/*
 * Implements OR over any number of arguments, returning TRUE at the first TRUE, FALSE if only
 * FALSE values were seen, and null if no argument gives a Boolean.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class OrCellFunction extends CellFunction {
    public OrCellFunction() {
        super("OR");
    }

    public Object evaluate(List args) {
        Boolean b = null;
        Iterator i = args.iterator();
        while (i.hasNext()) {
            Boolean o = CellUtils.getBoolean(i.next());
            if (o != null) {
                // Returns at once, so arguments after the first TRUE are never converted.
                if (Boolean.TRUE.equals(o)) return Boolean.TRUE;
                if (Boolean.FALSE.equals(o))
                    if (b == null) b = Boolean.FALSE;
            }
        }
        return b;
    }
}
