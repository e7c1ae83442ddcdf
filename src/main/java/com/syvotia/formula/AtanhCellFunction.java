/*
 * Names itself ATANH; evaluate throws ERROR_NAME for any argument list.
 */
package com.syvotia.formula;

import java.util.List;

class AtanhCellFunction extends CellFunction
{
    public AtanhCellFunction()
    {
        super("ATANH");
    }

    public Object evaluate(List args)
    {
        throw ERROR_NAME;
    }
}
