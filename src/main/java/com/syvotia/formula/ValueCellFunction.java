package com.syvotia.formula;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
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
                    // parse reads only a leading number, so text left unread (as in "12abc") is
                    // rejected; trailing blanks are not. The result is a Long when the value is
                    // whole, else a Double.
                    ParsePosition pos = new ParsePosition(0);
                    Number v = format.parse(n, pos);
                    if (v == null || n.substring(pos.getIndex()).trim().length() > 0) {
                        throw new ParseException(n, pos.getIndex());
                    }
                    return v;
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
