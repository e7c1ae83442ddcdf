package com.syvotia.formula;

import java.util.List;

/** 返回指定日期之前或之后相隔若干工作日的某一天日期 */
class WorkdayCellFunction extends CellFunction {

    public WorkdayCellFunction() {
        super("WORKDAY");
    }

    /**
     * Every call fails with ERROR_NAME, whatever arguments are passed.
     */
    public Object evaluate(List args) {
        throw ERROR_NAME;
    }
}
