/*
 * NA ignores its arguments and always throws ERROR_NO_VALUE.
 */
package com.syvotia.formula;

import java.util.List;

class NaCellFunction extends CellFunction {
    public NaCellFunction() {
        super("NA");
    }

    public Object evaluate(List args) {
        throw ERROR_NO_VALUE;
    }
}
