/*
 * Implements SUBSTITUTE as a formula function whose evaluate throws ERROR_NAME for every argument
 * list, null included.
 */
package com.syvotia.formula;

import java.util.List;

/** 将字符串中的部分字符串以新的字符串替换 */
class SubstituteCellFunction extends CellFunction {

    public SubstituteCellFunction() {
        super("SUBSTITUTE");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
