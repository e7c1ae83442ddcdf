/*
 * Implements YEARFRAC as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回开始日期和结束日期之间的天数占全年天数的比例 */
class YearfracCellFunction extends CellFunction {

    public YearfracCellFunction() {
        super("YEARFRAC");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
