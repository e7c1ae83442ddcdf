/*
 * NOW ignores its arguments and returns a new Date for the current instant.
 */
package com.syvotia.formula;

import java.util.Date;
import java.util.List;

class NowCellFunction extends CellFunction {
    public NowCellFunction() {
        super("NOW");
    }

    public Object evaluate(List args) {
        return new Date();
    }
}
