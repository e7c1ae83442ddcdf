/*
 * Counts the values in the argument list that resolve to numbers, walking cell references and
 * arrays cell by cell. evaluate dispatches each argument by kind. The helpers take the running
 * total, add to it and hand it back, so one counter is threaded through every argument in order. A
 * value counts exactly when CellUtils.getNumber yields non-null.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * COUNT()
 *
 * 返回包含数字以及包含参数列表中的数字的单元格的个数。
 *
 * 表达式： COUNT (value1, value2, ...)
 *
 * Value1,     value2, ... 是包含或引用各种类型数据的参数（1到255个），但只有数字类型的数据才被计数。
 * 函数 COUNT 在计数时，将把数字、空值、逻辑值、日期或以文字代表的数当作数字而被计 入，但是不能将错误值或其它无法转换成数字的文字计入内。
 *
 */
class CountCellFunction extends CellFunction {

    public CountCellFunction() {
        super("COUNT");
    }

    public Object evaluate(List args) {
        // No arguments gives a count of zero rather than an error.
        if (args == null || args.isEmpty()) {
            return new Integer(0);
        }
        int v = 0;
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (CellUtils.isReference(o)) {
                v = countReference(CellUtils.getReference(o), v);
            } else if (CellUtils.isArray(o)) {
                v = countArray(CellUtils.getArray(o), v);
            } else {
                Number n = CellUtils.getNumber(o);
                if (n != null) {
                    v++;
                }
            }
        }
        return new Integer(v);
    }

    /**
     * Visits every row and column of the array. A cell that is itself an array is counted by
     * recursing, so nested arrays add their numbers to the same total.
     */
    private int countArray(CellArray array, int v) {
        for (int i = 0, ic = array.getRowCount(); i < ic; i++) {
            for (int j = 0, jc = array.getColumnCount(); j < jc; j++) {
                Object o = array.getValueAt(i, j);
                if (CellUtils.isArray(o)) {
                    v = countArray(CellUtils.getArray(o), v);
                } else {
                    Number n = CellUtils.getNumber(o);
                    if (n != null) {
                        v++;
                    }
                }
            }
        }
        return v;
    }

    /**
     * All three bounds are inclusive, so a reference spanning two sheets, rows 0 to 1 and columns
     * 0 to 2 inspects 2 × 2 × 3 = 12 cells.
     */
    private int countReference(CellReference reference, int v) {
        for (int i = reference.getFirstSheetIndex(), index1 = reference.getLastSheetIndex(); i <= index1; i++) {
            for (int ri = reference.getFirstRow(), rn = reference.getLastRow(); ri <= rn; ri++) {
                for (int ci = reference.getFirstColumn(), cn = reference.getLastColumn(); ci <= cn; ci++) {
                    Number n = CellUtils.getNumber(reference.getValueAt(i, ri, ci));
                    if (n != null) {
                        v++;
                    }
                }
            }
        }
        return v;
    }
}
