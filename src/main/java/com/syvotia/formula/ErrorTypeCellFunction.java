package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * ERROR.TYPE()
 *
 * 返回对应于某一错误类型的数字。如果没有错误，则返回 #N/A。
 *
 * 表达式: ERROR.TYPE (error_val)
 *
 * error_val    是需要得到其数字代码的一个错误值。尽管 error_val 可以实际为错误值，但通常它作为对包含需要检查的错误值的单元格引用。
 *<p>
 * error_val返回   1           空        #NULL!<br />
 * error_val返回   2           起    #DIV/0!<br />
 * error_val返回   3            #VALUE!<br />
 * error_val返回   4            #REF!<br />
 * error_val返回   5           NAME<br />
 * error_val返回   6          NUM<br />
 * error_val返回   7         #N/A<br />
 *</p>
 */
class ErrorTypeCellFunction extends CellFunction {

    public ErrorTypeCellFunction() {
        super("Error.Type");
    }

    /**
     * Returns 7, the code for #N/A, when there is not exactly one argument or the argument is not
     * an error.
     */
    public Object evaluate(List args) {
        if (args == null || args.size() != 1) {
            return new Integer(7);
        }
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            CellException e = CellUtils.getException(i.next());
            if (e != null) {
                // The numeric code comes from the exception itself.
                return new Integer(e.getTypeValue());
            }
            return new Integer(7);
        }
        return new Integer(7);
    }
}
