/*
 * MMULT always throws ERROR_NAME, whatever arguments it is given.
 */
package com.syvotia.formula;

import java.util.List;

class MmultCellFunction extends CellFunction {
    public MmultCellFunction() {
        super("MMULT");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
