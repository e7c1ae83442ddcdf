/*
 * Defines the function named LCM, whose evaluate throws ERROR_NAME for every argument list, so any
 * LCM call ends in that error.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * LCM函数，返回最小公倍数。
 * 
 */
class LcmCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public LcmCellFunction() {
        super("LCM");
    }

    /**
     * 执行函数，返回最小公倍数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
