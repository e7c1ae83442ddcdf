/*
 * Counts the cells in the first argument's reference whose value is null or the empty string,
 * across every sheet, row and column it spans. Further arguments are ignored, and no arguments
 * gives 0.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * COUNTBLANK()
 *
 * 此函数计算某个区域中空单元格的数目。
 *
 * 表达式: COUNTBLANK (range)
 *
 * Range   需要计算其中空白单元格个数的区域。
 *
 */
class CountblankCellFunction extends CellFunction {

    public CountblankCellFunction() {
        super("COUNTBLANK");
    }

    public Object evaluate(List args) {
        if (args != null && !args.isEmpty()) {
            CellReference reference = CellUtils.getReference(args.iterator()
                    .next());
            int n = 0;
            for (int i = reference.getFirstSheetIndex(), index1 = reference
                    .getLastSheetIndex(); i <= index1; i++) {
                for (int ri = reference.getFirstRow(), rn = reference.getLastRow(); ri <= rn; ri++) {
                    for (int ci = reference.getFirstColumn(), cn = reference.getLastColumn(); ci <= cn; ci++) {
                        Object o = reference.getValueAt(i, ri, ci);
                        // Missing cells and cells holding "" both count as blank, so three cells
                        // holding null, "" and 5 give 2.
                        if ("".equals(o) || o == null) {
                            n++;
                        }
                    }
                }
            }
            return new Integer(n);
        }
        return new Integer(0);
    }
}
