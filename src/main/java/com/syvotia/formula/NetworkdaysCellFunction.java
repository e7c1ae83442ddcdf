/*
 * NETWORKDAYS always throws ERROR_NAME, whatever arguments it is given.
 */
package com.syvotia.formula;

import java.util.List;

class NetworkdaysCellFunction extends CellFunction {
    public NetworkdaysCellFunction() {
        super("NETWORKDAYS");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
