/*
 * Wraps a CellReference as a formula operand, handing value lookup and text rendering to the
 * reference.
 */
package com.syvotia.formula;

class ReferenceCellOperand extends CellOperand {
    private CellReference ref;

    public ReferenceCellOperand(CellReference ref) {
        this.ref = ref;
    }

    public void setFormulaContext(FormulaContext context) {
        // Passes the context on to the wrapped reference too, so both resolve against the same
        // context.
        super.setFormulaContext(context);
        ref.setFormulaContext(context);
    }

    public Object getValue() {
        return ref.getValue();
    }

    public CellReference getReference() {
        return ref;
    }

    public String toString(FormulaContext context) {
        return CellUtils.toString(ref, context);
    }
}
