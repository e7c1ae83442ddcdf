/*
 * Implements LN: returns the natural logarithm of its single numeric argument as a Double, or
 * ERROR_VALUE for a wrong count or non-numeric input.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * 自然对数函数。
 * 
 */
class LnCellFunction extends CellFunction {
    
    /**
     * 构造器。
     */
    public LnCellFunction() {
        super("LN");
    }

    /**
     * 执行自然对数函数。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null) {
            throw ERROR_VALUE;
        }
        // Math.log gives NaN for negative input and negative infinity for zero; these come back as
        // Double values, not errors.
        return new Double(Math.log(n.doubleValue()));
    }

}
