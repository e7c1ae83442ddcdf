package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * DATE()
 *
 * 返回表示特定日期的序列号。在输入公式之前，单元格格式必须为日期格式或常规格式，否则结果可能会显示为一个数字。
 *
 * 表达式: DATE (year,month,day)
 *
 * year    参数 year 可以为一到四位数字。 Microsoft Excel 将根据所使用的日期系统来解释 year 参数。
 *         默认情况下，Microsoft Excel for Windows 使用 1900 日期系统，而 Microsoft Excel for the Macintosh 使用 1904 日期系统。
 * month   表示每年中月份的数字。如果所输入的月份大于 12，将从指定年份的一月份开始往上累加。
 * day     表示在该月份中第几天的数字。如果 day 大于该月份的最大天数，则将从指定月份的第一天开始往上累加。
 *
 */
class DateCellFunction extends CellFunction {

    public DateCellFunction() {
        super("DATE");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 3) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Number yearValue = CellUtils.getNumber(i.next());
            Number monthValue = CellUtils.getNumber(i.next());
            Number dayValue = CellUtils.getNumber(i.next());
            if (yearValue == null || monthValue == null || dayValue == null) {
                // A non-numeric year, month or day fails with ERROR_NUM rather than ERROR_VALUE.
                throw ERROR_NUM;
            }
            // java.util.Date takes the year minus 1900. Years below 1900 are passed unchanged and
            // so act as offsets from 1900.
            int year = yearValue.intValue();
            if (year >= 1900) {
                year -= 1900;
            }
            int month = monthValue.intValue();
            // The Date constructor expects a zero-based month.
            month--;
            // The Date constructor is lenient, so month 13 or an oversized day rolls forward into
            // the following period.
            return new Date(year, month, dayValue.intValue());
        }
        throw ERROR_VALUE;
    }
}
