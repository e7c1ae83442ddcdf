/*
 * Implements AND: arguments that convert to no Boolean are skipped, and the first FALSE returns
 * FALSE at once. Otherwise the result is TRUE if any TRUE was seen, or null when no argument
 * converted.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class AndCellFunction extends CellFunction
{
    public AndCellFunction()
    {
        super("AND");
    }
  
    public Object evaluate(List args)
    {        
        Boolean b = null;
        Iterator i = args.iterator();
        while (i.hasNext())
        {
            Boolean o = CellUtils.getBoolean(i.next());
            if (o != null)
            {                
                if (Boolean.FALSE.equals(o))
                    return Boolean.FALSE;                
                if (Boolean.TRUE.equals(o) && (b == null))
                    b = Boolean.TRUE;
            }
        }
        return b;
    }
}
