/*
 * Implements MAX by walking every argument and keeping the largest number seen. References are
 * scanned across sheets, rows and columns, arrays are scanned cell by cell and nested arrays
 * recursively, and other values are read with CellUtils.getNumber. Values that yield no number are
 * skipped. The helpers return the running maximum and share one Result flag, so all three paths
 * feed the same total.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * MAX函数。
 * 
 */
class MaxCellFunction extends CellFunction {

    /**
     * 构造MAX函数。
     */
    public MaxCellFunction() {
        super("MAX");
    }

    /**
     * 执行MAX函数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // No arguments at all gives 0 rather than an error.
        if (args == null || args.isEmpty()) {
            return new Double(0);
        }

        // The shared find flag lets the first number found replace the starting 0 instead of being
        // compared with it; MAX(-5,-3) therefore gives -3, not 0.
        Result result = new Result();
        double v = 0.0;
        for (Iterator i = args.iterator(); i.hasNext();) {
            Object o = i.next();
            // References and arrays both take the running value in and hand the updated one back,
            // so their cells compare against numbers from earlier arguments.
            if (CellUtils.isReference(o)) {
                v = maxReference(CellUtils.getReference(o), v, result);
                continue;
            } else if (CellUtils.isArray(o)) {
                v = maxArray(CellUtils.getArray(o), v, result);
                continue;
            }

            Number n = CellUtils.getNumber(o);
            if (n != null) {
                if (!result.find) {
                    v = n.doubleValue();
                    result.find = true;
                } else {
                    v = Math.max(v, n.doubleValue());
                }
            }
        }
        // When no argument yields a number, as with MAX("a"), the result is 0.
        if (!result.find) {
            v = 0.0;
        }

        return new Double(v);
    }

    /**
     * 数组的最大值，递归查找。
     * 
     * @param array
     *            数组对象
     * @param v
     *            当前值
     * @param result
     *            查找结果，是否找到结果
     * @return 数组的最大值，可能是中间结果
     */
    private double maxArray(CellArray array, double v, Result result) {
        // Cells that are themselves arrays are searched recursively with the same running value
        // and flag, so nesting depth does not change the result.
        for (int i = 0, ic = array.getRowCount(); i < ic; i++) {
            for (int j = 0, jc = array.getColumnCount(); j < jc; j++) {
                Object o = array.getValueAt(i, j);
                if (CellUtils.isArray(o)) {
                    v = maxArray(CellUtils.getArray(o), v, result);
                } else {
                    Number n = CellUtils.getNumber(o);
                    if (n != null) {
                        if (!result.find) {
                            v = n.doubleValue();
                            result.find = true;
                        } else {
                            v = Math.max(v, n.doubleValue());
                        }
                    }
                }
            }
        }
        return v;
    }

    /**
     * 引用的最大值。
     * 
     * @param reference
     *            引用对象
     * @param v
     *            当前值
     * @param result
     *            查找结果，是否找到结果
     * @return 引用的最大值，可能是中间结果
     */
    private double maxReference(CellReference reference, double v, Result result) {
        // All bounds are inclusive, so a reference of one sheet, one row and one column still
        // reads its single cell; each value goes only through getNumber.
        for (int i = reference.getFirstSheetIndex(), index1 = reference.getLastSheetIndex(); i <= index1; i++) {
            for (int ri = reference.getFirstRow(), rn = reference.getLastRow(); ri <= rn; ri++) {
                for (int ci = reference.getFirstColumn(), cn = reference.getLastColumn(); ci <= cn; ci++) {
                    Number n = CellUtils.getNumber(reference.getValueAt(i, ri, ci));
                    if (n != null) {
                        if (!result.find) {
                            v = n.doubleValue();
                            result.find = true;
                        } else {
                            v = Math.max(v, n.doubleValue());
                        }
                    }
                }
            }
        }
        return v;
    }

}
