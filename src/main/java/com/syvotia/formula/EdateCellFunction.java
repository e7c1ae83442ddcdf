package com.syvotia.formula;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * EDATE()
 *
 * 表达式: EDATE (start_date, months)
 *
 * start_date  代表开始日期的一个日期。用函数 DATE (year, month, day) 输入日期，或将日期作为某一公式或函数的结果输入。
 * months      start_date之前或之后的月份数。months为正值将生成未来日期；months为负值将生成过去日期。
 *
 */
class EdateCellFunction extends CellFunction {

    public EdateCellFunction() {
        super("EDATE");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Date date = CellUtils.getDate(i.next());
            Number number = CellUtils.getNumber(i.next());
            if (date == null || number == null) {
                throw ERROR_VALUE;
            }
            // Fractional months are truncated toward zero by intValue.
            int months = number.intValue();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // add carries the month change into the year, so adding 3 to
            // November gives February of the next year.
            calendar.add(Calendar.MONTH, months);
            return calendar.getTime();
        }
        throw ERROR_VALUE;
    }
}
