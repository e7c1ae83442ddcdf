/*
 * Names itself CELL and holds the info-type keywords, address, col, color and the rest, as
 * lowercase string constants; evaluate returns null whatever the arguments.
 */
package com.syvotia.formula;

import java.util.List;

class CellCellFunction extends CellFunction
{
    public CellCellFunction()
    {
        super("CELL");
    }

    private static final String ADDRESS = "address"; 
    private static final String COL = "col";
    private static final String COLOR = "color";
    private static final String CONTENTS = "contents"; 
    private static final String FILENAME = "filename"; 
    private static final String FORMAT = "format"; 
    private static final String PARENTHESES = "parentheses"; 
    private static final String PREFIX = "prefix";  
    private static final String PROTECT = "protect";  
    private static final String ROW = "row"; 
    private static final String TYPE = "type"; 
    private static final String WIDTH = "width"; 

    /**
     * Returns null even for a null or empty argument list.
     */
    public Object evaluate(List args)
    {
        return null;
    }
}
