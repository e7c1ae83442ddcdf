/*
 * Implements SERIESSUM as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 计算幂级数之和 */
class SeriessumCellFunction extends CellFunction {

    public SeriessumCellFunction() {
        super("SERIESSUM");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
