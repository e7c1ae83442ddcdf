/*
 * Implements AREAS for a single reference argument: it returns 1 when the reference resolves to a
 * cell and 0 when getCell gives null. A missing or non-reference argument throws ERROR_VALUE.
 */
package com.syvotia.formula;

import com.syvotia.swing.cell.Cell;

import java.util.Iterator;
import java.util.List;

class AreasCellFunction extends CellFunction
{
    public AreasCellFunction()
    {
        super("AREAS");
    }
    
    public Object evaluate(List args)
    {
        if ((args == null) || (args.size() != 1))
            throw ERROR_VALUE;
        
        Iterator i = args.iterator();
        CellReference ref = CellUtils.getReference(i.next());
        if (ref == null)
            throw ERROR_VALUE;
        Cell c = ref.getCell();
        if (c == null)        
            return new Integer(0);        
        return new Integer(1);
    }
}
