/*
 * Implements VAR as a formula function whose evaluate throws ERROR_NAME for any arguments.
 */
package com.syvotia.formula;

import java.util.List;

/** 估算样本方差 */
class VarCellFunction extends CellFunction {

    public VarCellFunction() {
        super("VAR");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
