/*
 * Implements TRUE: evaluate ignores its arguments and returns Boolean.TRUE.
 */
package com.syvotia.formula;

import java.util.List;

/** 返回逻辑值 TRUE */
class TrueCellFunction extends CellFunction {

    public TrueCellFunction() {
        super("TRUE");
    }

    public Object evaluate(List args) {
        return Boolean.TRUE;
    }
}
