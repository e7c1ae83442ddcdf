/*
 * Returns Boolean.FALSE whatever arguments are given, including none.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * FALSE()
 *
 * 返回逻辑值FALSE。
 *
 */
class FalseCellFunction extends CellFunction {

    public FalseCellFunction() {
        super("FALSE");
    }

    public Object evaluate(List args) {
        return Boolean.FALSE;
    }
}
