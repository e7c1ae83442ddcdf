/*
 * Defines the function named LOG10, whose evaluate throws ERROR_NAME for every argument list, so
 * any LOG10 call ends in that error.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 以10为基数的对数函数。
 * 
 */
class Log10CellFunction extends CellFunction {
    
    /**
     * 构造器。
     */
    public Log10CellFunction() {
        super("LOG10");
    }

    /**
     * 执行以10为基数的对数函数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }

}
