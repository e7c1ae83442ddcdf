/*
 * Names itself ACOSH; evaluate throws ERROR_NAME for any argument list.
 */
package com.syvotia.formula;

import java.util.List;

class AcoshCellFunction extends CellFunction
{
    public AcoshCellFunction()
    {
        super("ACOSH");
    }

    public Object evaluate(List args)
    {
        throw ERROR_NAME;
    }
}
