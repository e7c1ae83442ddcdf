/*
 * Implements STDEV as a formula function whose evaluate throws ERROR_NAME for every argument list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回样本标准偏差 */
class StdevCellFunction extends CellFunction {

    public StdevCellFunction() {
        super("STDEV");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
