package com.syvotia.formula;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * DAYS360()
 *
 * 按每年 360 天计算，返回两日期间相差的天数。如果会计系统是基于一年 12 个月，每月 30 天，可用此函数帮助计算支付款项。
 *
 * 表达式: DAYS360 (start_date, end_date, method)
 *
 * start_date    用于计算期间天数的起始日期。
 * end_date      用于计算期间天数的终止日期。
 * method        逻辑值，指定了在计算中是采用欧洲方法还是美国方法。
 *               FALSE或省略      美国方法（NASD）。如果起始日期是一个月的最后一天，则等于同月的 30 号。如果终止日期是一个月的最后一天，并且起始日期早于 30 号，则终止
 *                                日期等于下个月的 1 号；否则，终止日期等于本月的 30 号。
 * TRUE       欧洲方法。起始日期或终止日期为一个月的 31 号会等于本月的 30 号。
 *<p>
 * 说明： Microsoft Excel 会将日期存储为可用于计算的序列数。默认情况下，1900 年 1 月 1 日的序列号是
 *              1，而 1998 年 1 月 1 日的序列号是 35，826，因为它距 1900 年 1 月 1 日为 35，826 天。
 *</p>
 *
 */
class Days360CellFunction extends CellFunction {

    public Days360CellFunction() {
        super("DAYS360");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() < 2) {
            throw ERROR_VALUE;
        }
        Iterator i = args.iterator();
        Date d = CellUtils.getDate(i.next());
        Date e = CellUtils.getDate(i.next());
        if (d == null || e == null) {
            throw ERROR_VALUE;
        }
        // method defaults to false, the US method. A third argument that is not a boolean also
        // counts as false.
        boolean method = false;
        if (i.hasNext()) {
            Boolean b = CellUtils.getBoolean(i.next());
            if (b == null) {
                b = Boolean.FALSE;
            }
            method = b.booleanValue();
        }
        // Months are zero-based, as Date.getMonth returns them.
        int date1 = d.getMonth();
        int date2 = e.getMonth();
        int day1 = d.getDate();
        int day2 = e.getDate();
        if (method) {
            if (day1 == 31) {
                day1 = 30;
            }
            if (day2 == 31) {
                day2 = 30;
            }
        } else {
            if (day1 == 31) {
                day1 = 30;
            }
            if (day2 == 31) {
                if (day1 < 30) {
                    // US rule: an end day of 31 after a start day before 30 becomes day 1 of the
                    // following month.
                    day2 = 1;
                    date2++;
                } else {
                    day2 = 30;
                }
            }
        }
        // Every month counts as 30 days and every year as 360, so a day count is year*360 +
        // month*30 + day.
        int days1 = (d.getYear() * 12 * 30) + (date1 * 30) + day1;
        int days2 = (e.getYear() * 12 * 30) + (date2 * 30) + day2;
        int days = Math.abs(days2 - days1);
        // The result is negative when the start date is after the end date.
        if (days1 > days2) {
            days = -days;
        }
        return new Integer(days);
    }

}
