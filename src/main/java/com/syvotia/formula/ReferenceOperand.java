/*
 * An operand backed by a cell reference. Its value and its formatted text both come from that
 * reference, and setting a context passes it to the reference as well.
 */
package com.syvotia.formula;

class ReferenceOperand extends BaseOperand {

    private CellReference reference;

    public ReferenceOperand(CellReference reference) {
        this.reference = reference;
    }

    /**
     * Sets the context on this operand and on its reference.
     */
    public void setFormulaContext(FormulaContext formulaContext) {
        super.setFormulaContext(formulaContext);

        reference.setFormulaContext(formulaContext);
    }

    /**
     * The value is read through the reference on every call and is never cached.
     */
    public Object getValue() {
        return reference.getValue();
    }

    public CellReference getReference() {
        return reference;
    }

    /**
     * @see com.syvotia.formula.BaseOperand#format(com.syvotia.formula.FormulaContext)
     */
    public String format(FormulaContext formulaContext) {
        return CellUtils.toString(reference, formulaContext);
    }

}
