/*
 * Implements ATAN2 over exactly two numeric arguments and returns the angle as a Double; any other
 * count, or a value that is not a number, throws ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class Atan2CellFunction extends CellFunction
{
    public Atan2CellFunction()
    {
        super("ATAN2");
    }

    public Object evaluate(List args)
    {
        if ((args == null) || (args.size() != 2))
            throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());
        Number n2 = CellUtils.getNumber(i.next());
        if (n1 == null || n2 == null)
            throw ERROR_VALUE;
        double d1 = n1.doubleValue();
        double d2 = n2.doubleValue();        
        // Math.atan2 takes y first, so the first argument is used as y and the second as x.
        return new Double(Math.atan2(d1, d2));
    }
}
