/*
 * MROUND always throws ERROR_NAME, whatever arguments it is given.
 */
package com.syvotia.formula;

import java.util.List;

class MroundCellFunction extends CellFunction {
    public MroundCellFunction() {
        super("MROUND");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
