/*
 * Implements SUMIF as a formula function whose evaluate throws ERROR_NAME for every argument list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回范围内满足指定条件的值之和 */
class SumifCellFunction extends CellFunction {

    public SumifCellFunction() {
        super("SUMIF");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
