/*
 * PI ignores its arguments and returns the same boxed Math.PI held by each instance.
 */
package com.syvotia.formula;

import java.util.List;

class PiCellFunction extends CellFunction {
    private Double PI = new Double(Math.PI);

    public PiCellFunction() {
        super("PI");
    }

    public Object evaluate(List args) {
        return PI;
    }
}
