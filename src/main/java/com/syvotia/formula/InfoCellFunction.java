/*
 * Defines the function named INFO along with ten string constants. The constants hold the
 * lowercase keyword texts directory, memavail, memused, numfile, origin, osversion, recalc,
 * release, system and totmem. evaluate returns null for every argument list.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * INFO函数，返回当前操作系统的信息。
 * 
 */
class InfoCellFunction extends CellFunction {

    /**
     * INFO参数，directory。
     */
    static final private String DIRECTORY = "directory";

    /**
     * INFO参数，memavail。
     */
    static final private String MEMAVAIL = "memavail";

    /**
     * INFO参数，memused。
     */
    static final private String MEMUSED = "memused";

    /**
     * INFO参数，numfile。
     */
    static final private String NUMFILE = "numfile";

    /**
     * INFO参数，origin。
     */
    static final private String ORIGIN = "origin";

    /**
     * INFO参数，osversion。
     */
    static final private String OSVERSION = "osversion";

    /**
     * INFO参数，recalc。
     */
    static final private String RECALC = "recalc";

    /**
     * INFO参数，release。
     */
    static final private String RELEASE = "release";

    /**
     * INFO参数，system。
     */
    static final private String SYSTEM = "system";

    /**
     * INFO参数，totmem。
     */
    static final private String TOTMEM = "totmem";

    /**
     * 构造器。
     */
    public InfoCellFunction() {
        super("INFO");
    }

    /**
     * 执行函数，返回当前操作系统的信息。
     * 
     * @see com.syvotia.formula.Function#evaluate(java.util.List)
     */
    public Object evaluate(List args) {
        // No argument check is made, so even a null or empty list gives null.
        return null;
    }
}
