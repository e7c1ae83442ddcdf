/*
 * Implements SUMPRODUCT as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回数组元素的乘积之和 */
class SumproductCellFunction extends CellFunction {

    public SumproductCellFunction() {
        super("SUMPRODUCT");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
