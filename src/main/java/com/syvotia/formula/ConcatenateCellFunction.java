package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * CONCATENATE()
 *
 * 返回拼接在一起的各个文本项中返回文本项链接起来的文本。
 *<p>
 * 表达式: CONCATENATE (text1, [text2], ...)</p>
 * <p>
 * text1, text2, ... 表示 2 到 30 个将被合并成单个字符串的文本项。这些文本项（即 text1, text2 ...）可以是文本字符串、数字或对单个单元格的引用。</p>
 * <p>
 * 说明： 可以利用连接符(&)来代替 CONCATENATE 函数。例如，= $A1&$B1 与 = CONCATENATE($A1, $B1)
 * 所返回的值相同。</p>
 *
 */
class ConcatenateCellFunction extends CellFunction {

    public ConcatenateCellFunction() {
        super("CONCATENATE");
    }

    /**
     * A null argument list yields the empty string rather than an error.
     */
    public Object evaluate(List args) {
        if (args == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator i = args.iterator(); i.hasNext(); ) {
            Object o = CellUtils.getObject(i.next());
            // Arguments that resolve to null are skipped, so they add nothing to the joined text.
            if (o != null) {
                sb.append(o.toString());
            }
        }
        return sb.toString();
    }
}
