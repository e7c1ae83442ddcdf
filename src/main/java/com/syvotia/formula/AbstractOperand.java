/*
 * Base operand that holds a fixed value given at construction and a formula context that callers
 * set before evaluation; toString prints the value, or "null" when it is null.
 */
package com.syvotia.formula;

public abstract class AbstractOperand implements Operand
{
    private FormulaContext context;
    private Object value;

    protected AbstractOperand(Object value)
    {
        this.value = value;
    }

    public void setFormulaContext(FormulaContext context)
    {
        this.context = context;
    }

    public FormulaContext getFormulaContext()
    {
        return context;
    }

    public Object getValue()
    {
        return value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
