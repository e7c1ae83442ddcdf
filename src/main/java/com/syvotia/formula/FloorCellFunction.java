package com.syvotia.formula;

import java.util.List;

/**
 * FLOOR()
 *
 * 将参数Number沿绝对值减小的方向去尾舍入，使其等于最接近的 significance的倍数。
 * <p>
 * 表达式: FLOOR (number, significance)
 * </p>
 * <p>
 * Number 是要进行处理的数值。
 * 应{@link Number}。如果公式输入的是包括文本在内的参数、错误值或无法转换成数字的文本，然后{@link Number}会返回#VALUE！。
 * 如果数字 为正数且有效数字为负数，函数FLOOR返回错误值 #NUM！。
 * </p>
 * <p>
 * Significance       是要对数字进行舍入计算的倍数。无论使用正值或负值，都按远离 0 的方向对数字进行向下舍入计算。如果省略significance，其默认值为 1。
 * 如果significance为零，函数 FLOOR 返回错误值#DIV/0!。
 * </p>
 * 
 */
class FloorCellFunction extends CellFunction {

    public FloorCellFunction() {
        super("FLOOR");
    }

    /**
     * Every call fails with ERROR_NAME; no argument is read or checked.
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
