/*
 * Implements VARP as a formula function whose evaluate throws ERROR_NAME for any arguments.
 */
package com.syvotia.formula;

import java.util.List;

/** 计算样本总体的方差 */
class VarpCellFunction extends CellFunction {

    public VarpCellFunction() {
        super("VARP");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
