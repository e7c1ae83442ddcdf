/*
 * Implements SUMX2MY2 as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 计算对应值的平方差之和 */
class Sumx2my2CellFunction extends CellFunction {

    public Sumx2my2CellFunction() {
        super("SUMX2MY2");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
