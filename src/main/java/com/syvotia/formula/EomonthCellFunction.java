package com.syvotia.formula;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * EOMONTH()
 *
 * 返回某个月份最后一天的序列号，该月份是在start_date之前或之后的指定月份数。用函数 EOMONTH 来计算到期日正好是一个月中最后一天的到期日。
 *
 * 表达式: EOMONTH (start_date, months)
 *
 * start_date  代表开始日期的一个日期。应使用 DATE 函数输入日期，或者将日期作为其它公式的结果或函数的结果输入。 例如，用函数 DATE (1998,5,23) 输入 1998 年 5 月 23 日。如果日期以文本形式输
 *             入，则会出现问题。
 * months      start_date 之前或之后的月份数。months 为正值时，将生成未来日期；months 为负值时，将生成过去的日期。
 *<p>
 * 如果months不为整数，将截尾取整。如果start_date 不是有效日期，函数EOMONTH将返回错误值 #NUM!。
 * 如果start_date 加上months 不是有效日期，则函数 EOMONTH 会返回错误值 #NUM!。如果start_date为文本值，Microsoft Excel 会提出一个错误 #NAME?。
 * </p>
 *
 */
class EomonthCellFunction extends CellFunction {

    public EomonthCellFunction() {
        super("EOMONTH");
    }

    /**
     * Every failure here, including a wrong argument count, is reported as ERROR_NUM.
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 2) {
            throw ERROR_NUM;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Date date = CellUtils.getDate(i.next());
            Number number = CellUtils.getNumber(i.next());
            if (date == null || number == null) {
                throw ERROR_NUM;
            }
            int months = number.intValue();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // add carries into the year when needed, and clamps the day to the new
            // month's length.
            calendar.add(Calendar.MONTH, months);
            // The actual maximum is used for the last day, so February gives 28 or 29 depending on
            // the year.
            int max = calendar.getActualMaximum(Calendar.DATE);
            calendar.set(Calendar.DATE, max);
            return calendar.getTime();
        }
        throw ERROR_NUM;
    }
}
