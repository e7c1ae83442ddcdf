package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class NCellFunction extends CellFunction {
    public NCellFunction() {
        super("N");
    }

    /**
     * Returns 0 for text, 1 or 0 for a boolean, and any other resolved argument unchanged.
     * Exactly one argument is allowed.
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        Iterator i = args.iterator();
        Object n = CellUtils.getObject(i.next());
        if (n instanceof String) return new Integer(0);
        if (n instanceof Boolean) return new Integer(((Boolean) n).booleanValue() ? 1 : 0);
        return n;
    }
}
