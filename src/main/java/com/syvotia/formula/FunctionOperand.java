/*
 * Represents a call to a function inside a formula. Its value is not stored: each getValue call
 * asks the function to evaluate the argument list against this operand's formula context. Setting
 * the context also passes it on to every argument that is an Operand, so nested operands evaluate
 * against the same context. format rebuilds the call text from the name and the arguments.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class FunctionOperand extends BaseOperand {

    private String functionName;
    private Function function;
    private List arguments;

    public FunctionOperand(String functionName, Function function, List arguments) {
        this.functionName = functionName;
        this.function = function;
        this.arguments = arguments;
    }

    /**
     * @see com.syvotia.formula.Operand#getValue()
     */
    public Object getValue() {
        // With a null function, evaluation throws ERROR_NAME instead of returning a value.
        if (function != null) {
            return function.evaluate(getFormulaContext(), arguments);
        }

        throw CellException.ERROR_NAME;
    }

    /**
     * Sets the context on this operand and on every operand argument.
     */
    public void setFormulaContext(FormulaContext formulaContext) {
        super.setFormulaContext(formulaContext);

        // Only arguments that are Operand instances take a context, and the other arguments are
        // skipped.
        for (Iterator iter = arguments.iterator(); iter.hasNext();) {
            Object argument = iter.next();
            if (argument instanceof Operand) {
                ((Operand) argument).setFormulaContext(formulaContext);
            }
        }
    }

    /**
     * @see com.syvotia.formula.BaseOperand#format(com.syvotia.formula.FormulaContext)
     */
    public String format(FormulaContext formulaContext) {
        StringBuffer buf = new StringBuffer();
        buf.append(functionName).append("(");

        for (Iterator iter = arguments.iterator(); iter.hasNext();) {
            Object argument = iter.next();
            buf.append(CellUtils.toString(argument, formulaContext)).append(",");
        }
        // This drops the comma left after the last argument, so arguments 1 and 2 give "F(1,2,"
        // and then "F(1,2)". With no arguments the last character is "(", so nothing is removed.
        if (buf.charAt(buf.length() - 1) == ',') {
            buf.deleteCharAt(buf.length() - 1);
        }

        buf.append(")");

        return buf.toString();
    }

}
