/*
 * Implements SEARCH as a formula function whose evaluate throws ERROR_NAME for every argument
 * list.
 */
package com.syvotia.formula;

import java.util.List;

/** 搜索字符串 */
class SearchCellFunction extends CellFunction {

    public SearchCellFunction() {
        super("SEARCH");
    }

    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
