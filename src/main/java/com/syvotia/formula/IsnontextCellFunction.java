/*
 * Implements ISNONTEXT: returns FALSE only when its single argument resolves to a String, and TRUE
 * for everything else, null included.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ISNONTEXT函数，判断对象是否非字符串。包含空对象。
 * 
 */
class IsnontextCellFunction extends CellFunction {

    /**
     * 构造器。
     */
    public IsnontextCellFunction() {
        super("ISNONTEXT");
    }

    /**
     * 执行ISNONTEXT函数，判断对象是否非字符串。包含空对象。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        Object n = CellUtils.getObject(i.next());
        // instanceof is false for null, so an empty value falls through to TRUE.
        if (n instanceof String && n != null) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
