/*
 * Defines the function named GCD, whose evaluate throws ERROR_NAME for every argument list, so any
 * GCD call ends in that error.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * GCD函数，返回最大公因数。
 * 
 */
class GcdCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public GcdCellFunction() {
        super("GCD");
    }

    /**
     * 执行函数，返回最大公因数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
