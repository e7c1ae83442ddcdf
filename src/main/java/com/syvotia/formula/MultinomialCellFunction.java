/*
 * MULTINOMIAL always throws ERROR_NAME, whatever arguments it is given.
 */
package com.syvotia.formula;

import java.util.List;

class MultinomialCellFunction extends CellFunction {
    public MultinomialCellFunction() {
        super("MULTINOMIAL");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
