package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * DATEVALUE()
 *
 * 返回由文本字符串所代表的日期的序列号。
 *
 * 表达式：DATEVALUE (date_text)
 *
 * date_text    代表 Microsoft Excel 日期格式的日期的文本字符串。例如，"1998/1/30" 代表 1998 年 1 月 30 日；
 *              或者 "30-Jan-1998" 代表同一个日期。
 *              如果省略了 date_text 中的年份部分，date_text则使用内置计算机时钟中的当前年份。
 *              date_text 中的时间信息将被忽略。
 *
 */
class DatevalueCellFunction extends CellFunction {

    public DatevalueCellFunction() {
        super("DATEVALUE");
    }

    /**
     * Returns the parsed Date itself, not a serial number.
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            String s = CellUtils.getString(i.next());
            if (s == null) {
                throw ERROR_VALUE;
            }
            // Both a non-text argument and text that cannot be parsed fail with ERROR_VALUE.
            Date date = CellUtils.parseDate(s);
            if (date == null) {
                throw ERROR_VALUE;
            }
            return date;
        }
        throw ERROR_VALUE;
    }
}
