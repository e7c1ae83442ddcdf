/*
 * Evaluates a token list already in postfix order with a stack: each operand gets this formula's
 * context and is pushed, and each operator pops one or two entries and pushes its result. The
 * display list is kept in the order it was given and is read only by format.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/** A formula represented in postfix order
 * @see Formula
 */
class PostfixFormula extends BaseOperand {
    private List tokens;
    /**
     * could be null if only the postfix tokens were given
     */
    private List displayTokens;

    public PostfixFormula(List rawTokens) {
        // Leaves displayTokens null, and format iterates that list.
        this(rawTokens, null);
    }

    public PostfixFormula(List rawTokens, List displayTokens) {
        this.tokens = rawTokens;
        this.displayTokens = displayTokens;
    }

    public Object getValue() {
        Object result = null;
        Stack stack = new Stack();

        Iterator iter = tokens.iterator();
        while (iter.hasNext()) {
            Object token = iter.next();
            if (token instanceof Operator) {
                Operator oper = (Operator) token;
                Object result2 = null;
                if (oper.isUnary()) {
                    Object a1 = stack.pop();
                    result2 = oper.evaluate(a1);
                    stack.push(result2);
                } else {
                    // The top entry is the right operand: for postfix 5 2 - a1 is 2 and a2 is 5,
                    // so evaluate(5, 2) runs.
                    Object a1 = stack.pop();
                    Object a2 = stack.pop();
                    result2 = oper.evaluate(a2, a1);
                    stack.push(result2);
                }
            } else if (token instanceof Operand) {
                ((Operand) token).setFormulaContext(getFormulaContext());
                stack.push(token);
            }
        }
        // should only be one element left
        if (!stack.empty()) {
            // An empty token list leaves the stack empty and yields null.
            return stack.pop();
        }
        return result;
    }

    public String format(FormulaContext context) {
        StringBuffer format = new StringBuffer();
        Iterator iter = displayTokens.iterator();
        while (iter.hasNext()) {
            Object token = iter.next();
            format.append(CellUtils.toString(token, context));
        }
        return format.toString();
    }
}
