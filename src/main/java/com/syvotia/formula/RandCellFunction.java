/*
 * RAND ignores its arguments and returns Math.random(), a Double in [0, 1).
 */
package com.syvotia.formula;

import java.util.List;

class RandCellFunction extends CellFunction {
    public RandCellFunction() {
        super("RAND");
    }

    public Object evaluate(List args) {
        return new Double(Math.random());
    }
}
