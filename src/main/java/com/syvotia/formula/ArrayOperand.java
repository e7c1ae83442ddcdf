package com.syvotia.formula;

/**
 * Wraps an array literal; a scalar read yields only its first value.
 */
class ArrayOperand extends BaseOperand {

    private ArrayLiteral array;

    public ArrayOperand(ArrayLiteral array) {
        this.array = array;
    }

    /**
     * Returns the first value of the array.
     *
     * @see com.syvotia.formula.Operand#getValue()
     */
    public Object getValue() {
        // Used wherever a single value is needed; getArray gives the whole array.
        return array.getFirstValue();
    }

    public ArrayLiteral getArray() {
        return array;
    }

    /**
     * Sets the context on this operand and on its array.
     */
    public void setFormulaContext(FormulaContext formulaContext) {
        super.setFormulaContext(formulaContext);

        // The array receives the same context as the operand; array must be non-null.
        array.setContext(formulaContext);
    }

    /**
     * @see com.syvotia.formula.BaseOperand#format(com.syvotia.formula.FormulaContext)
     */
    public String format(FormulaContext formulaContext) {
        return array.formatArray(formulaContext);
    }

}
