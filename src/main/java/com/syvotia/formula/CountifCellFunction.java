package com.syvotia.formula;

import java.util.List;

/**
 * COUNTIF()
 *
 * 计算区域中满足给定条件的单元格的个数。
 *
 * 表达式: COUNTIF (range, criteria)
 *
 * Range    是需要计算其中满足条件的单元格数目的单元格区域。
 * Criteria 是确定哪些单元格将被计算在内的条件，其形式可以为数字、表达式或文本。
 * 例如，条件可以表示为 32、"32"、"＞32"、"apples"等。
 *
 */
class CountifCellFunction extends CellFunction {

    public CountifCellFunction() {
        super("COUNTIF");
    }

    /**
     * Every call fails with ERROR_NAME, whatever the arguments.
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
