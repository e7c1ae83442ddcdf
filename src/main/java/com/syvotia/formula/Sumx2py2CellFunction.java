/*
 * Implements SUMX2PY2 as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回对应值平方和之和 */
class Sumx2py2CellFunction extends CellFunction {

    public Sumx2py2CellFunction() {
        super("SUMX2PY2");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
