package com.syvotia.formula;

import java.util.List;

class RomanCellFunction extends CellFunction {
    public RomanCellFunction() {
        super("ROMAN");
    }

    /**
     * Always throws ERROR_NAME for any arguments, including null.
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
