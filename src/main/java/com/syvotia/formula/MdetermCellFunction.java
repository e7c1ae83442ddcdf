/*
 * Defines the function named MDETERM, whose evaluate throws ERROR_NAME for every argument list, so
 * any MDETERM call ends in that error.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * MDETERM函数，返回已知矩阵的行列式。
 * 
 */
class MdetermCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public MdetermCellFunction() {
        super("MDETERM");
    }

    /**
     * 执行函数，返回已知矩阵的行列式。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
