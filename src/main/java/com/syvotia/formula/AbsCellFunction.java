/*
 * Implements the ABS function: exactly one argument is converted to a number and its absolute
 * value is returned as a Double; anything else throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class AbsCellFunction extends CellFunction
{
    public AbsCellFunction()
    {
        super("ABS");
    }

    public Object evaluate(List args)
    {
        if ((args == null) || (args.size() != 1))
            throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null)
            throw ERROR_VALUE;
        return new Double(Math.abs(n.doubleValue()));
    }
}
