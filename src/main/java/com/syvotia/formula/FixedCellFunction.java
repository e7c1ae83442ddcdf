package com.syvotia.formula;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

/**
 * FIXED()
 *
 * 以小数点后给定的位数，格式化数字。
 *
 * 表达式: FIXED (number,decimals,no_commas)
 *
 * number         需要四舍五入并格式化的一个或多个数字。
 * decimals       智能四舍五入并显示的尾数位数。Microsoft Excel 从右到左四舍五入数据。
 * no_commas      逻辑值。如果为 TRUE，则不使用千位分隔符。
 *
 */
class FixedCellFunction extends CellFunction {

    public FixedCellFunction() {
        super("FIXED");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() < 1) {
            throw ERROR_VALUE;
        }
        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        // decimals defaults to 2, and negative values are clamped to 0.
        int decimal = 2;
        if (i.hasNext()) {
            Number n2 = CellUtils.getNumber(i.next());
            if (n2 != null) {
                decimal = n2.intValue();
                if (decimal < 0) {
                    decimal = 0;
                }
            }
        }
        if (n1 == null) {
            throw ERROR_VALUE;
        }
        boolean nocomma = false;
        if (i.hasNext()) {
            Boolean b = CellUtils.getBoolean(i.next());
            if (b != null) {
                nocomma = b.booleanValue();
            }
        }
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(decimal);
        format.setMinimumFractionDigits(decimal);
        // With no_commas true, thousands grouping is turned off; the decimal separator is
        // shown only when decimals is greater than 0.
        format.setGroupingUsed(!nocomma);
        // DecimalFormat rounds half-even by default and groups digits by the default locale.
        return format.format(n1);
    }
}
