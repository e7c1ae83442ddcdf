/*
 * Operand that wraps a CellArray: its value is the element at row 0, column 0, and setting the
 * context also passes it to the array so element lookups use it; toString(context) renders the
 * array.
 */
package com.syvotia.formula;

class ArrayCellOperand extends CellOperand
{
    private CellArray array;

    public ArrayCellOperand(CellArray array)
    {
        this.array = array;
    }

    public Object getValue()
    {
        return array.getValue();
    }

    public CellArray getArray()
    {
        return array;
    }

    public void setFormulaContext(FormulaContext context)
    {
        super.setFormulaContext(context);
        array.setFormulaContext(context);
    }

    public String toString(FormulaContext context)
    {
        return array.toString(context);
    }
}
