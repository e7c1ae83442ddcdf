/*
 * Implements SUMXMY2 as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 求两个数组中对应数值之差的平方和 */
class Sumxmy2CellFunction extends CellFunction {

    public Sumxmy2CellFunction() {
        super("SUMXMY2");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
