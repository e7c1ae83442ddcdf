/*
 * Wraps a parsed function call as an operand that holds the call's name, the resolved Function
 * (possibly null) and the argument list. Evaluating it hands the argument list and this operand's
 * context to the function. Setting a context pushes it down into the nested operands. toString
 * rebuilds the call text in the form name(arg,arg).
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * 函数操作对象。
 * 
 */
class FunctionCellOperand extends CellOperand {

    /**
     * 函数名称。
     */
    private String name;

    /**
     * 函数对象。
     */
    private Function function;

    /**
     * 参数列表。
     */
    private List args;

    /**
     * 构造器。
     * 
     * @param name
     *            函数名称
     * @param function
     *            函数对象
     * @param args
     *            参数对象
     */
    public FunctionCellOperand(String name, Function function, List args) {
        this.name = name;
        this.function = function;
        this.args = args;
    }

    /**
     * 获取函数值。
     * 
     * @see com.syvotia.formula.CellOperand#getValue()
     */
    public Object getValue() {
        if (function != null) {
            // The stored argument list goes to the function as is, together with this operand's
            // context.
            return function.evaluate(getFormulaContext(), args);
        }
        // A name that resolved to no function is reported here, at evaluation time, as ERROR_NAME.
        throw CellException.ERROR_NAME;
    }

    /**
     * 设置公式上下文。
     * 
     * @see com.syvotia.formula.CellOperand#setFormulaContext(com.syvotia.formula.FormulaContext)
     */
    public void setFormulaContext(FormulaContext context) {
        super.setFormulaContext(context);

        // Nested operands get the same context so they can be read against it; arguments that are
        // not Operand are left untouched.
        for (Iterator i = args.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof Operand) {
                ((Operand) o).setFormulaContext(context);
            }
        }
    }

    /**
     * 转换为字符串。
     * 
     * @see com.syvotia.formula.CellOperand#toString(com.syvotia.formula.FormulaContext)
     */
    public String toString(FormulaContext context) {
        // The default factory's own separator wins unless it is '\0', in which case the static
        // default is used.
        char separator = FormulaFactory.getDefaultArgumentSeparatorChar();
        if (FormulaFactory.getDefault().getArgumentSeparatorChar() != '\0') {
            separator = FormulaFactory.getDefault().getArgumentSeparatorChar();
        }

        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append("(");
        for (Iterator i = args.iterator(); i.hasNext();) {
            Object o = i.next();
            sb.append(CellUtils.toString(o, context));
            sb.append(separator);
        }
        // Every argument is followed by a separator, so this drops the last one: SUM with
        // arguments 1 and 2 goes from SUM(1,2, to SUM(1,2 and ends as SUM(1,2). With no arguments
        // the last character is the opening parenthesis, giving SUM().
        if (sb.charAt(sb.length() - 1) == separator) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }

}
