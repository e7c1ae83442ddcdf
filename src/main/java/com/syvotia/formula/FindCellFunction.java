package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * FIND()
 *
 * 函数 FIND 用于查找其它文本串（within_text）内的文本串（find_text），并从 within_text 的首字符开始返回 find_text 的起始位置编号。
 * 该函数区分大小写，并且不允许使用通配符。
 *<p>
 * 表达式: FIND (find_text, within_text, start_num)</p>
 *<p>
 * find_text         是想要查找的文本。
 * within_text       是包含要查找文本的文本。
 * start_num         指定从其开始进行查找的字符。 within_text中的首字符是编号为 1 的字符。如果省略start_num，则假设其为 1。
 *</p>
 *<p>
 * 说明：如果find_text在within_text中没有找到，函数 FIND 返回错误值#VALUE！。
 *</p>
 *
 */
class FindCellFunction extends CellFunction {

    public FindCellFunction() {
        super("FIND");
    }

    public Object evaluate(List args) {
        if (args == null || args.size() < 2) {
            throw ERROR_VALUE;
        }
        Iterator i = args.iterator();
        String n1 = CellUtils.getString(i.next());
        String n2 = CellUtils.getString(i.next());
        if (n1 == null || n2 == null) {
            throw ERROR_VALUE;
        }
        int start = 0;
        if (i.hasNext()) {
            Number n = CellUtils.getNumber(i.next());
            if (n != null) {
                start = n.intValue();
                // Converted to a zero-based index. A missing or non-numeric start leaves it at 0.
                start--;
            }
        }
        // An empty within_text always fails here, since its last index is -1.
        if (start < 0 || start > n2.length() - 1) {
            throw ERROR_VALUE;
        }
        // An empty find_text matches at the start position itself.
        if ("".equals(n1)) {
            return new Integer(start + 1);
        }
        int index = n2.indexOf(n1, start);
        if (index == -1) {
            throw ERROR_VALUE;
        }
        // Positions are one-based: finding "b" in "abc" gives 2.
        return new Integer(index + 1);
    }
}
