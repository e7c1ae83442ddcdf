/*
 * Names itself ASINH; evaluate throws ERROR_NAME for any argument list.
 */
package com.syvotia.formula;

import java.util.List;

class AsinhCellFunction extends CellFunction
{
    public AsinhCellFunction()
    {
        super("ASINH");
    }

    public Object evaluate(List args)
    {
        throw ERROR_NAME;
    }
}
