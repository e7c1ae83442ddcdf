/*
 * Implements SUM by adding every numeric value it can reach from its arguments into one running
 * double total, which it returns as a Double. evaluate dispatches each argument by kind. A
 * reference goes to sumReference, which walks every sheet, row and column in its bounds. An array
 * goes to sumArray, which recurses into nested arrays. Anything else is added if
 * CellUtils.getNumber converts it. Both helpers take the running total and return it enlarged, so
 * the order of arguments does not matter.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/** 求参数的和 */
class SumCellFunction extends CellFunction {

    public SumCellFunction() {
        super("SUM");
    }

    public Object evaluate(List args) {
        // A null or empty argument list returns 0.0 rather than an error.
        if (args != null && !args.isEmpty()) {
            double v = 0.0;
            Iterator i = args.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                if (CellUtils.isReference(o)) {
                    v = sumReference(CellUtils.getReference(o), v);
                }
                else if (CellUtils.isArray(o)) {
                    v = sumArray(CellUtils.getArray(o), v);
                }
                else {
                    // A scalar that does not convert to a number adds nothing and raises no error.
                    Number n = CellUtils.getNumber(o);
                    if (n != null) {
                        v += n.doubleValue();
                    }
                }
            }
            return new Double(v);
        }
        else {
            return new Double(0.0);
        }
    }

    /** 累加数组值 */
    private double sumArray(CellArray array, double v) {

        int ic = array.getRowCount();
        for (int i = 0; i < ic; i++) {
            int jc = array.getColumnCount();
            for (int j = 0; j < jc; j++) {
                Object o = array.getValueAt(i, j);
                if (CellUtils.isArray(o)) {
                    // A nested array is summed by recursion, with the running total passed down
                    // and the grown total taken back.
                    v = sumArray(CellUtils.getArray(o), v);
                }
                else {
                    Number n = CellUtils.getNumber(o);
                    if (n != null) {
                        v += n.doubleValue();
                    }
                }
            }
        }
        return v;
    }

    /** 累加引用范围值 */
    private double sumReference(CellReference reference, double v) {

        int index0 = reference.getFirstSheetIndex();
        int index1 = reference.getLastSheetIndex();
        // Sheet, row and column bounds are all inclusive; a reference on one sheet covering two
        // rows by two columns visits 1 * 2 * 2 = 4 cells.
        for (int i = index0; i <= index1; i++) {

            int ri = reference.getFirstRow();
            int rn = reference.getLastRow();
            for (; ri <= rn; ri++) {

                int ci = reference.getFirstColumn();
                int cn = reference.getLastColumn();
                for (; ci <= cn; ci++) {

                    // Cell values reached through a reference go straight to getNumber, without
                    // the nested-array check that sumArray makes.
                    Object c = reference.getValueAt(i, ri, ci);
                    Number n = CellUtils.getNumber(c);
                    if (n != null) {
                        v += n.doubleValue();
                    }
                }
            }
        }

        return v;
    }
}
