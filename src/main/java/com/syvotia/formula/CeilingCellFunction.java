/*
 * Names itself CEILING; evaluate throws ERROR_NAME for any argument list.
 */
package com.syvotia.formula;

import java.util.List;

class CeilingCellFunction extends CellFunction
{
    public CeilingCellFunction()
    {
        super("CEILING");
    }

    public Object evaluate(List args)
    {
        throw ERROR_NAME;
    }
}
