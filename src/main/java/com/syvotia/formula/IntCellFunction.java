/*
 * Implements INT. The single numeric argument is rounded down and returned through
 * CellUtils.asWholeNumber. A missing, extra or non-numeric argument gives ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * 取整函数。
 * 
 */
class IntCellFunction extends CellFunction {
    
    /**
     * 构造器。
     */
    public IntCellFunction() {
        super("INT");
    }

    /**
     * 执行取整函数。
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
        // Math.floor rounds down, so 2.7 gives 2 and -2.7 gives -3.
        return CellUtils.asWholeNumber(Math.floor(n.doubleValue()));
    }

}
