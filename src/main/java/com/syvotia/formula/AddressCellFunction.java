/*
 * Implements ADDRESS: builds an address string from a 1-based row and column, then an optional
 * mode number, an optional boolean and an optional sheet name. The first two arguments must
 * convert to numbers. Each optional argument is read only when the ones before it were given, so a
 * sheet name needs the mode and the boolean as well.
 */
package com.syvotia.formula;

import com.syvotia.swing.cell.Cell;

import java.util.Iterator;
import java.util.List;

class AddressCellFunction extends CellFunction
{
    public AddressCellFunction()
    {
        super("ADDRESS");
    }
  
    public Object evaluate(List args)
    {
        if ((args == null) || (args.size() < 2))
            throw ERROR_VALUE;
        Iterator i = args.iterator();
        Number n1 = CellUtils.getNumber(i.next());  
        Number n2 = CellUtils.getNumber(i.next());    
        if (n1 == null || n2 == null)
            throw ERROR_VALUE;
        int row = n1.intValue(); 
        int column = n2.intValue();
        // The arguments are shifted to 0-based, so ADDRESS(1,1) passes 0, 0 to Cell.toString.
        row--;
        column--;
        int abs = 1; 
        boolean a1 = true;
        String sheet = null;
        if (i.hasNext())
        {
            Number n = CellUtils.getNumber(i.next());
            if (n == null)
                throw ERROR_VALUE;
            abs = n.intValue();
            if (i.hasNext())
            {
                Boolean b = CellUtils.getBoolean(i.next());
                if (b == null)
                    throw ERROR_VALUE;
                a1 = b.booleanValue();
                if (i.hasNext())
                    sheet = CellUtils.getString(i.next());
            }
        }
        String address = null;
        // Modes 2, 3 and 4 pick the other flag pairs; 1 or any other number falls to (true, true).
        if (abs == 2)
            address = Cell.toString(row, column, true, false);
        else if (abs == 3)
            address = Cell.toString(row, column, false, true);
        else if (abs == 4)
            address = Cell.toString(row, column, false, false);
        else
            address = Cell.toString(row, column, true, true);
        // With sheet Data, the result reads Data! followed by the address.
        if (sheet != null)
            address = sheet + "!" + address;
        return address;
    }
}
