package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class NCellFunction extends CellFunction {
    public NCellFunction() {
        super("N");
    }

    /**
     * Returns the resolved argument unchanged, whatever its type. Exactly one argument is allowed.
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) throw ERROR_VALUE;
        Iterator i = args.iterator();
        Object n = CellUtils.getObject(i.next());
        return n;
    }
}
