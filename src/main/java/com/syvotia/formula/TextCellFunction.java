/*
 * Implements TEXT: it formats a number (first argument) with a DecimalFormat pattern (second
 * argument) and returns the resulting string. It needs exactly two arguments that CellUtils
 * converts to a Number and a String; otherwise it throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

/** 将值转换为指定数字格式的文本 */
class TextCellFunction extends CellFunction {

    public TextCellFunction() {
        super("TEXT");
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 2) {
            Iterator i = args.iterator();

            Number n = CellUtils.getNumber(i.next());
            String s = CellUtils.getString(i.next());
            if (n != null && s != null) {
                // getInstance uses the default locale, so the grouping and decimal symbols in the
                // output follow that locale.
                NumberFormat format = NumberFormat.getInstance();
                // The pattern is applied only to a DecimalFormat; for example, "0.00" turns
                // 3.14159 into "3.14". A malformed pattern makes applyPattern throw
                // IllegalArgumentException, which is not caught here.
                if (format instanceof DecimalFormat) {
                    ((DecimalFormat)format).applyPattern(s);
                    return format.format(n);
                }
                else {
                    return n.toString();
                }
            }
            else {
                throw ERROR_VALUE;
            }
        }
        else {
            throw ERROR_VALUE;
        }
    }
}
