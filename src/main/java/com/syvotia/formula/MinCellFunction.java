/*
 * Computes MIN, the smallest number among the arguments, walking reference ranges across sheets,
 * rows and columns and into nested arrays. evaluate, minArray and minReference all pass along the
 * running minimum v and a shared Result whose find flag records whether any number has been seen
 * yet. The first number overwrites v and later ones go through Math.min; values for which
 * CellUtils.getNumber gives null are skipped.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class MinCellFunction extends CellFunction {
    public MinCellFunction() {
        super("MIN");
    }

    public Object evaluate(List args) {
        // A null or empty argument list yields 0 rather than an error.
        if (args == null || args.isEmpty()) {
            return new Double(0);
        }

        // The 0 is only a placeholder: the find flag makes the first number replace it, so
        // MIN(5,7) gives 5, not 0.
        double v = 0;
        Result result = new Result();
        Iterator i = args.iterator();
        while (i.hasNext()) {
            Object o = i.next();

            if (CellUtils.isReference(o)) {
                v = minReference(CellUtils.getReference(o), v, result);
                continue;
            }

            if (CellUtils.isArray(o)) {
                v = minArray(CellUtils.getArray(o), v, result);
                continue;
            }

            Number n = CellUtils.getNumber(o);
            if (n != null) {
                if (!result.find) {
                    v = n.doubleValue();
                    result.find = true;
                } else {
                    v = Math.min(v, n.doubleValue());
                }
            }
        }

        // Covers arguments holding no numbers at all, so MIN over a text-only range gives 0.
        if (!result.find) v = 0;
        return new Double(v);
    }

    private double minArray(CellArray array, double v, Result result) {
        int ic = array.getRowCount();
        for (int i = 0; i < ic; i++) {
            int jc = array.getColumnCount();
            for (int j = 0; j < jc; j++) {
                Object o = array.getValueAt(i, j);
                // Nested arrays recurse with the same v and result, so one minimum spans every
                // level.
                if (CellUtils.isArray(o)) {
                    v = minArray(CellUtils.getArray(o), v, result);
                } else {
                    Number n = CellUtils.getNumber(o);
                    if (n != null) {
                        if (!result.find) {
                            v = n.doubleValue();
                            result.find = true;
                        } else {
                            v = Math.min(v, n.doubleValue());
                        }
                    }
                }
            }
        }
        return v;
    }

    private double minReference(CellReference reference, double v, Result result) {
        // Sheet, row and column bounds are all inclusive; a single cell has first equal to last on
        // each axis.
        for (int i = reference.getFirstSheetIndex(), index1 = reference.getLastSheetIndex(); i <= index1; i++) {
            for (int ri = reference.getFirstRow(), rn = reference.getLastRow(); ri <= rn; ri++) {
                for (int ci = reference.getFirstColumn(), cn = reference.getLastColumn(); ci <= cn; ci++) {
                    Number n = CellUtils.getNumber(reference.getValueAt(i, ri, ci));
                    if (n != null) {
                        if (!result.find) {
                            v = n.doubleValue();
                            result.find = true;
                        } else {
                            v = Math.min(v, n.doubleValue());
                        }
                    }
                }
            }
        }
        return v;
    }
}
