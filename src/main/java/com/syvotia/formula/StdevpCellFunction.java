/*
 * Implements STDEVP as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** Function: STDEVP */
class StdevpCellFunction extends CellFunction {

    public StdevpCellFunction() {
        super("STDEVP");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
