/*
 * Implements SUBTOTAL as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回列表或数据库中的分类汇总 */
class SubtotalCellFunction extends CellFunction {

    public SubtotalCellFunction() {
        super("SUBTOTAL");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
