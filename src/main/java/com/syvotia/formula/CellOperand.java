/*
 * Holds one value of any type, such as a number, string, boolean, date or null, and answers type
 * checks and conversions about it; each conversion returns a fixed default (false, 0 or an empty
 * string) when the value is of another type.
 */
package com.syvotia.formula;

import java.util.Date;

class CellOperand extends AbstractOperand {

    /**
     * Creates an operand whose value is null.
     */
    public CellOperand() {
        this(null);
    }

    public CellOperand(Object o) {
        super(o);
    }

    public boolean isString() {
        return (getValue() instanceof String) ? true : false;
    }

    public boolean isBoolean() {
        return (getValue() instanceof Boolean) ? true : false;
    }

    public boolean isNumber() {
        return (getValue() instanceof Number) ? true : false;
    }

    public boolean isDate() {
        return (getValue() instanceof Date) ? true : false;
    }

    /**
     * Only a Boolean converts, so a String "TRUE" or a number 1 gives false.
     */
    public boolean booleanValue() {

        Object o = getValue();
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        return false;
    }

    /**
     * Any Number widens to double, so Integer 42 gives 42.0; anything else, a numeric string
     * included, gives 0.
     */
    public double doubleValue() {
        Object o = getValue();
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        return 0;
    }

    /**
     * null gives an empty string and any other value gives its toString, so Boolean true gives
     * "true".
     */
    public String stringValue() {
        Object o = getValue();
        return (o == null) ? "" : o.toString();
    }

    /**
     * A Date gives its milliseconds since the epoch; any other value gives 0.
     */
    public long dateValue() {
        Object o = getValue();
        if (o instanceof Date) {
            return ((Date) o).getTime();
        }
        return 0;
    }

    public String toString() {
        return toString(null);
    }

    /**
     * Formatting is left to CellUtils; toString() passes a null context.
     */
    public String toString(FormulaContext ctx) {
        return CellUtils.toString(getValue(), ctx);
    }

}
