/*
 * Evaluates an expression held as a postfix list of operands and operators using a stack. A
 * separate token list in written order is used to rebuild the expression's text.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * 对语义分析的结果的语义进行实际运算
 *
 */
class ExpressionCellOperand extends CellOperand {

    /**
     * Postfix sequence that getValue evaluates.
     */
    private List l;

    /**
     * Tokens in written order, read only by toString; the one-argument constructor leaves this
     * null.
     */
    private List tokens;

    public ExpressionCellOperand(List l) {
        this(l, null);
    }

    public ExpressionCellOperand(List l, List tokens) {
        this.l = l;
        this.tokens = tokens;
    }

    /**
     * Each operand receives this operand's formula context and is pushed; each operator pops its
     * inputs and pushes its result. A binary operator pops the right side first, so [a, b, minus]
     * evaluates a minus b. An empty list yields null.
     */
    public Object getValue() {
        Stack stack = new Stack();
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            Object o = i.next();
            if (o instanceof Operator) {
                Operator op = (Operator) o;
                if (op.isUnary()) {
                    stack.push(op.evaluate(stack.pop()));
                } else {
                    Object arg2 = stack.pop();
                    Object arg1 = stack.pop();
                    stack.push(op.evaluate(arg1, arg2));
                }
            } else if (o instanceof Operand) {
                ( (Operand) o).setFormulaContext(getFormulaContext());
                stack.push(o);
            }
        }
        // Whatever is left on top of the stack is the result.
        if (!stack.empty()) {
            return stack.pop();
        } else {
            return null;
        }
    }

    /**
     * Renders each token with CellUtils.toString against the given context and joins them with no
     * separator.
     */
    public String toString(FormulaContext context) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = tokens.iterator(); i.hasNext(); ) {
            Object o = i.next();
            sb.append(CellUtils.toString(o, context));
        }
        return sb.toString();
    }
}
