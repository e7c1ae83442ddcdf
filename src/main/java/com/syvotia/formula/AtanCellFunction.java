/*
 * Implements ATAN: one numeric argument goes to Math.atan and the angle in radians comes back as a
 * Double; anything else throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class AtanCellFunction extends CellFunction
{
    public AtanCellFunction()
    {
        super("ATAN");
    }

    public Object evaluate(List args)
    {
        if ((args == null) || (args.size() != 1))
            throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null)
            throw ERROR_VALUE;
        return new Double(Math.atan(n.doubleValue()));
    }
}
