/*
 * Defines the function named LOG, whose evaluate throws ERROR_NAME for every argument list, so any
 * LOG call ends in that error.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 对数函数。
 * 
 */
class LogCellFunction extends CellFunction {
    
    /**
     * 构造器。
     */
    public LogCellFunction() {
        super("LOG");
    }

    /**
     * 执行对数函数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }

}
