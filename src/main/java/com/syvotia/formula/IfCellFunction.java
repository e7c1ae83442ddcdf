/*
 * Implements IF with exactly three arguments: the first is read as a Boolean and selects the
 * second when true, otherwise the third.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * IF表达式函数。
 * 
 */
class IfCellFunction extends CellFunction {

    /**
     * 构造IF表达式。
     */
    public IfCellFunction() {
        super("IF");
    }

    /**
     * 执行IF表达式。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 3) {
            throw ERROR_VALUE;
        }

        Iterator i = args.iterator();
        // All three arguments are fetched before the test, so both branch values are read even
        // though only one is returned.
        Boolean o1 = CellUtils.getBoolean(i.next());
        Object o2 = CellUtils.getObject(i.next());
        Object o3 = CellUtils.getObject(i.next());

        // A condition that cannot be read as a Boolean gives ERROR_VALUE rather than taking the
        // false branch.
        if (o1 == null) {
            throw ERROR_VALUE;
        }
        if (Boolean.TRUE.equals(o1)) {
            return o2;
        }
        return o3;
    }
}
