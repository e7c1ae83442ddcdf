package com.syvotia.formula;

import java.util.Date;

/**
 * Performs conversions between different types of values.
 */
class BaseOperand extends AbstractOperand {

    /**
     * Starts with a null value.
     */
    public BaseOperand() {
        this(null);
    }

    public BaseOperand(Object value) {
        super(value);
    }

    public boolean isString() {
        return getValue() instanceof String;
    }

    public boolean isBoolean() {
        return getValue() instanceof Boolean;
    }

    public boolean isNumber() {
        return getValue() instanceof Number;
    }

    public boolean isDate() {
        return getValue() instanceof Date;
    }

    /**
     * To a logical value (true or false).
     */
    public boolean getBoolean() {
        // Only a Boolean counts. A number or text such as 1 or "TRUE" still gives false.
        Object value = getValue();
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }

        return false;
    }

    /**
     * To a number.
     */
    public double getDouble() {
        // Null, text, booleans and dates all give 0.
        Object value = getValue();
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }

        return 0;
    }

    /**
     * To a string.
     */
    public String getString() {
        Object value = getValue();
        // Null becomes the empty string; other values use their own toString.
        return value == null ? "" : value.toString();
    }

    /**
     * To a date, in milliseconds.
     */
    public long getTimeMillis() {
        Object value = getValue();
        // Anything but a Date gives 0, the same as the epoch instant.
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return 0;
    }

    public String toString() {
        // Formats with a null context.
        return format(null);
    }

    /**
     * Formats the value of this operand as text.
     */
    public String format(FormulaContext formulaContext) {
        return CellUtils.toString(getValue(), formulaContext);
    }

}
