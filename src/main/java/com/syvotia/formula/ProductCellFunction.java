/*
 * Computes PRODUCT, multiplying every number among the arguments, walking reference ranges across
 * sheets and into nested arrays. evaluate, productArray and productReference pass along the
 * running product v and a shared Result whose find flag records whether any number was seen, so
 * that input with no numbers yields 0 instead of the starting 1.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class ProductCellFunction extends CellFunction {
    public ProductCellFunction() {
        super("PRODUCT");
    }

    public Object evaluate(List args) {
        // A null or empty list gives 0, matching the no-number case at the end.
        if (args == null || args.isEmpty()) {
            return new Double(0);
        }

        // Starts at the multiplicative identity: PRODUCT(2,3) goes 1, 2, 6.
        double v = 1;
        Result result = new Result();
        Iterator i = args.iterator();
        while (i.hasNext()) {
            Object o = i.next();

            if (CellUtils.isReference(o)) {
                v = productReference(CellUtils.getReference(o), v, result);
            } else if (CellUtils.isArray(o)) {
                v = productArray(CellUtils.getArray(o), v, result);
            } else {
                Number n = CellUtils.getNumber(o);
                if (n != null) {
                    result.find = true;
                    v *= n.doubleValue();
                }
            }

            // Once the product is zero, no later argument is scanned.
            if (v == 0) break;
        }

        // Without this, arguments holding no numbers would return the starting 1.
        if (!result.find) v = 0;
        return new Double(v);
    }

    private double productArray(CellArray array, double v, Result result) {
        int ic = array.getRowCount();
        for (int i = 0; i < ic; i++) {
            int jc = array.getColumnCount();
            for (int j = 0; j < jc; j++) {
                Object o = array.getValueAt(i, j);
                if (CellUtils.isArray(o)) {
                    v = productArray(CellUtils.getArray(o), v, result);
                } else {
                    Number n = CellUtils.getNumber(o);
                    if (n != null) {
                        result.find = true;
                        v *= n.doubleValue();
                        // This break leaves only the column loop; the remaining rows are still
                        // visited.
                        if (v == 0) break;
                    }
                }
            }
        }
        return v;
    }

    private double productReference(CellReference reference, double v, Result result) {
        for (int i = reference.getFirstSheetIndex(), index1 = reference.getLastSheetIndex(); i <= index1; i++) {
            for (int ri = reference.getFirstRow(), rn = reference.getLastRow(); ri <= rn; ri++) {
                for (int ci = reference.getFirstColumn(), cn = reference.getLastColumn(); ci <= cn; ci++) {
                    Number n = CellUtils.getNumber(reference.getValueAt(i, ri, ci));
                    if (n != null) {
                        result.find = true;
                        v *= n.doubleValue();
                        // This break leaves only the column loop; the remaining rows and sheets
                        // are still visited.
                        if (v == 0) break;
                    }
                }
            }
        }
        return v;
    }
}
