/*
 * Compares exactly two arguments as strings and returns TRUE only when they match character for
 * character. A value that CellUtils.getString cannot give as text raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * EXACT()
 *
 * 表达式: EXACT (text1, text2)
 *
 * Text1    为第一个文本字符串。
 * Text2    为第二个文本字符串。
 *
 */
class ExactCellFunction extends CellFunction {

    public ExactCellFunction() {
        super("EXACT");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() != 2) {
            throw ERROR_VALUE;
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            String n1 = CellUtils.getString(i.next());
            String n2 = CellUtils.getString(i.next());
            if (n1 == null || n2 == null) {
                throw ERROR_VALUE;
            }
            // String.equals is case-sensitive, so "Apple" and "apple" give FALSE.
            boolean b = n1.equals(n2);
            return (b ? Boolean.TRUE : Boolean.FALSE);
        }
        throw ERROR_VALUE;
    }
}
