/*
 * MINVERSE always throws ERROR_NAME, whatever arguments it is given.
 */
package com.syvotia.formula;

import java.util.List;

class MinverseCellFunction extends CellFunction {
    public MinverseCellFunction() {
        super("MINVERSE");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
