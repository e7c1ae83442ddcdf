/*
 * Implements SUMSQ as a formula function whose evaluate throws ERROR_NAME for every argument list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回参数的平方和 */
class SumsqCellFunction extends CellFunction {

    public SumsqCellFunction() {
        super("SUMSQ");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
