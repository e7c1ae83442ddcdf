package com.syvotia.formula;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

/** 将代表数字的文本转换成数字 */
class ValueCellFunction extends CellFunction {

    private NumberFormat format;

    public ValueCellFunction() {
        super("VALUE");

        // One format per instance, built with the default locale at construction.
        format = NumberFormat.getInstance();
    }

    public Object evaluate(List args) {
        if (args != null && args.size() == 1) {
            Iterator i = args.iterator();

            String n = CellUtils.getString(i.next());
            if (n != null) {
                try {
                    // parse reads only a leading number, so "12abc" gives 12. The result is a Long
                    // when the value is whole, else a Double.
                    return format.parse(n);
                }
                catch (ParseException ex) {
                    throw ERROR_VALUE;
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
