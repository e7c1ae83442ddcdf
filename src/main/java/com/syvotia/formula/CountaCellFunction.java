/*
 * Counts the arguments and cells whose value is non-null after CellUtils.getObject, so text and
 * other non-numeric values are included, unlike COUNT. evaluate sends references and arrays to the
 * helpers and counts plain values directly. Each helper adds to the running total it is given and
 * returns it, which threads one counter through every argument in order.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * COUNTA()
 *
 * 返回参数列表中非空的单元格个数。利用函数 COUNTA 可以计算单元格区域或数组中包含数据的单元格个数。
 *
 * 表达式: COUNTA (value1, value2, ...)
 *
 * Value1, value2, ..., 所要计数的值，参数个数从 1 到 30 个。在这种情况下，值是指所包含或引用的各种类型的数据，包括空文本 ("")，但不包括空白单元格。如果参数是数组或引用，则只统计数组或引用中的非空
 * 单元格。 数组或引用中的空白单元格和错误值均被忽略。
 *
 * 说明： 如果不需要对逻辑值、文字或错误值进行计数，请使用 COUNT 函数。
 *
 */
class CountaCellFunction extends CellFunction {

    public CountaCellFunction() {
        super("COUNTA");
    }

    public Object evaluate(List args) {
        // A null or empty argument list yields 0.
        if (args == null || args.isEmpty()) {
            return new Integer(0);
        }
        int v = 0;
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (CellUtils.isReference(o)) {
                v = countaReference(CellUtils.getReference(o), v);
            } else if (CellUtils.isArray(o)) {
                v = countaArray(CellUtils.getArray(o), v);
            } else {
                Object n = CellUtils.getObject(o);
                if (n != null) {
                    v++;
                }
            }
        }
        return new Integer(v);
    }

    /**
     * Nested arrays are counted by recursing into the same total. A 1 × 2 array whose first cell
     * is a 2 × 2 array can therefore contribute up to 4 + 1 = 5.
     */
    private int countaArray(CellArray array, int v) {
        for (int i = 0, ic = array.getRowCount(); i < ic; i++) {
            for (int j = 0, jc = array.getColumnCount(); j < jc; j++) {
                Object o = array.getValueAt(i, j);
                if (CellUtils.isArray(o)) {
                    v = countaArray(CellUtils.getArray(o), v);
                } else {
                    Object n = CellUtils.getObject(o);
                    if (n != null) {
                        v++;
                    }
                }
            }
        }
        return v;
    }

    /**
     * Walks sheets, rows and columns with inclusive bounds, so a reference whose first and last
     * indices are equal visits exactly one cell.
     */
    private int countaReference(CellReference reference, int v) {
        for (int i = reference.getFirstSheetIndex(), index1 = reference.getLastSheetIndex(); i <= index1; i++) {
            for (int ri = reference.getFirstRow(), rn = reference.getLastRow(); ri <= rn; ri++) {
                for (int ci = reference.getFirstColumn(), cn = reference.getLastColumn(); ci <= cn; ci++) {
                    Object n = CellUtils.getObject(reference.getValueAt(i, ri, ci));
                    if (n != null) {
                        v++;
                    }
                }
            }
        }
        return v;
    }
}
