/*
 * Implements ASIN: one numeric argument goes to Math.asin and the result comes back as a Double; a
 * wrong argument count or a non-number throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class AsinCellFunction extends CellFunction
{
    public AsinCellFunction()
    {
        super("ASIN");
    }

    public Object evaluate(List args)
    {
        if ((args == null) || (args.size() != 1))
            throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n = CellUtils.getNumber(i.next());
        if (n == null)
            throw ERROR_VALUE;
        // Inputs outside -1..1 give NaN, not an error.
        return new Double(Math.asin(n.doubleValue()));
    }
}
