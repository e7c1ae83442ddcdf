package com.syvotia.formula;

import java.util.List;

/**
 * DOLLAR()
 *
 * 用货币格式将一个数字转换为文本。
 *
 * 表达式: DOLLAR (number, decimals)
 * 
 * Number      数字、包含数字的单元格的引用或计算结果为数字的公式。
 * Decimals    小数部分的位数。如果此参数为负数，则 number 四舍五入到小数点左边相应的位数。
 *
 */
class DollarCellFunction extends CellFunction {

    public DollarCellFunction() {
        super("DOLLAR");
    }

    /**
     * Always fails with ERROR_NAME, regardless of the arguments given.
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
