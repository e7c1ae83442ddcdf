/*
 * Models spreadsheet errors as an unchecked exception. Type pairs each displayed code, such as
 * #VALUE!, with an integer from 1 to 7, and the constructors use that code as the message. There
 * is one shared static instance per Type; a Throwable records its stack trace when it is created,
 * so throwing a shared instance shows the trace of its creation.
 */
package com.syvotia.formula;

public class CellException extends RuntimeException
{
    public static class Type
    {
        public static final Type ERROR_NULL = new Type("#NULL!", 1);
        public static final Type ERROR_DIVIDE_BY_ZERO = new Type("#DIV/0!", 2);
        public static final Type ERROR_VALUE = new Type("#VALUE!", 3);
        public static final Type ERROR_REF = new Type("#REF!", 4);
        public static final Type ERROR_NAME = new Type("#NAME?", 5);
        public static final Type ERROR_NUM = new Type("#NUM!", 6);
        public static final Type ERROR_NO_VALUE = new Type("#N/A", 7);

        private String message;
        private int value;

        /**
         * Private, so the seven constants are the only Type instances.
         */
        private Type(String message, int value)
        {
            this.message = message;
            this.value = value;
        }

        public String getMessage()
        {
            return message;
        }

        public int getValue()
        {
            return value;
        }
    }

    static final CellException ERROR_NULL = new CellException(Type.ERROR_NULL);
    static final CellException ERROR_DIVIDE_BY_ZERO = new CellException(Type.ERROR_DIVIDE_BY_ZERO);
    static final CellException ERROR_VALUE = new CellException(Type.ERROR_VALUE);
    static final CellException ERROR_REF = new CellException(Type.ERROR_REF);
    static final CellException ERROR_NAME = new CellException(Type.ERROR_NAME);
    static final CellException ERROR_NUM = new CellException(Type.ERROR_NUM);
    static final CellException ERROR_NO_VALUE = new CellException(Type.ERROR_NO_VALUE);

    private Type type;

    public CellException(Type type)
    {
        super(type.getMessage());
        this.type = type;
    }

    /**
     * Keeps the error code as the message and records the underlying failure; CellFormula uses
     * this to wrap unexpected exceptions as #NAME?.
     */
    public CellException(Type type, Throwable cause)
    {
        super(type.getMessage(), cause);
        this.type = type;
    }
    
    public int getTypeValue()
    {
        return type.getValue();
    }

    /**
     * Prints only the code, such as #DIV/0!, without the class name that Throwable.toString adds.
     */
    public String toString()
    {
        return getMessage(); 
    }
}
