/*
 * A fixed set of two tick modes, INNER and OUTER, which the private constructor keeps from
 * growing.
 */
package com.syvotia.chart;

public class TickMode {
    public static final TickMode INNER = new TickMode("inner");
    public static final TickMode OUTER = new TickMode("outer");
    private String name;

    private TickMode(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
