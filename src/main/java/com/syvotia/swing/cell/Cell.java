/*
 * Describes a rectangular block of zero-based rows and columns (a single cell, a range, or whole
 * rows or columns), with an absolute flag on each bound like a spreadsheet '$' marker. valueOf
 * parses text such as "A1", "$B$2:C3" or two ranges separated by a space into a Cell, and toString
 * writes the same A1 form back. The public constructors and fullRow/fullColumn check the bounds,
 * and no field changes after that. Containment and overlap queries compare the four bounds. union
 * and intersection take each resulting flag from whichever input supplied that bound.
 */
package com.syvotia.swing.cell;

import java.io.Serializable;
import java.text.ParseException;

/**
 * Immutable
 * 
 */
public final class Cell implements Serializable
{
    private static final long serialVersionUID = 6612689682964056049L;
    /**
     * Marker written before an absolute column name or row number, as in $A$1.
     */
    private static final char FIXED = '$';
    private int firstRow;
    private int lastRow;
    private int firstColumn;
    private int lastColumn;
    private boolean firstRowAbsolute;
    private boolean lastRowAbsolute;
    private boolean firstColumnAbsolute;
    private boolean lastColumnAbsolute;
    /**
     * Set only by fullRow/fullColumn; results of union and intersection never carry it, and equals
     * and hashCode ignore it.
     */
    private boolean fullRow;
    private boolean fullColumn;

    /**
     * Leaves bounds for fullRow and fullColumn to fill in after their own checks.
     */
    private Cell()
    {
    }

    /**
     * Single cell with every flag relative.
     */
    public Cell(int rowIndex, int columnIndex)
    {
        this(rowIndex, rowIndex, columnIndex, columnIndex);
    }

    public Cell(int rowIndex, int columnIndex, boolean rowAbsolute, boolean columnAbsolute)
    {
        this(rowIndex, rowIndex, columnIndex, columnIndex, rowAbsolute, rowAbsolute, columnAbsolute, columnAbsolute);
    }

    public Cell(int firstRow, int lastRow, int firstColumn, int lastColumn)
    {
        // Negative indexes and a first bound past its last throw IllegalArgumentException, so
        // every Cell is at least one row by one column.
        checkArgument(firstRow, lastRow, firstColumn, lastColumn);
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
    }

    public Cell(int firstRow, int lastRow, int firstColumn, int lastColumn, boolean firstRowAbsolute,
            boolean lastRowAbsolute, boolean firstColumnAbsolute, boolean lastColumnAbsolute)
    {
        checkArgument(firstRow, lastRow, firstColumn, lastColumn);
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstColumn = firstColumn;
        this.lastColumn = lastColumn;
        this.firstRowAbsolute = firstRowAbsolute;
        this.lastRowAbsolute = lastRowAbsolute;
        this.firstColumnAbsolute = firstColumnAbsolute;
        this.lastColumnAbsolute = lastColumnAbsolute;
    }

    public int getFirstRow()
    {
        return firstRow;
    }

    public int getFirstColumn()
    {
        return firstColumn;
    }

    public int getLastRow()
    {
        return lastRow;
    }

    public int getLastColumn()
    {
        return lastColumn;
    }
    
    public static Cell fullColumn(int firstColumn, int lastColumn)
    {
        return fullColumn(firstColumn, lastColumn, false, false);
    }
    
    public static Cell fullColumn(int firstColumn, int lastColumn, boolean firstColumnAbsolute,
            boolean lastColumnAbsolute)
    {
        checkFirstLast(firstColumn, lastColumn);
        Cell c = new Cell();
        c.firstRow = 0;
        // MAX_VALUE - 1 keeps getHeight at Integer.MAX_VALUE (MAX_VALUE - 1 - 0 + 1) and keeps
        // toString's lastRow + 1 within int range.
        c.lastRow = Integer.MAX_VALUE - 1;
        c.firstColumn = firstColumn;
        c.lastColumn = lastColumn;
        c.firstColumnAbsolute = firstColumnAbsolute;
        c.lastColumnAbsolute = lastColumnAbsolute;
        c.fullColumn = true;
        return c;
    }
    
    public static Cell fullRow(int firstRow, int lastRow)
    {
        return fullRow(firstRow, lastRow, false, false);
    }
    
    public static Cell fullRow(int firstRow, int lastRow, boolean firstRowAbsolute, boolean lastRowAbsolute)
    {
        checkFirstLast(firstRow, lastRow);
        Cell c = new Cell();
        c.firstRow = firstRow;
        c.lastRow = lastRow;
        c.firstColumn = 0;
        // Same bound as in fullColumn, here for the column span.
        c.lastColumn = Integer.MAX_VALUE - 1;
        c.firstRowAbsolute = firstRowAbsolute;
        c.lastRowAbsolute = lastRowAbsolute;
        c.fullRow = true;
        return c;
    }
    
    public boolean isFullColumn()
    {
        return fullColumn;
    }
    
    public boolean isFullRow()
    {
        return fullRow;
    }
    
    public int getX()
    {
        return firstColumn;
    }

    public int getY()
    {
        return firstRow;
    }

    /**
     * Bounds are inclusive: columns 2..4 give width 3.
     */
    public int getWidth()
    {
        return lastColumn - firstColumn + 1;
    }

    public int getHeight()
    {
        return lastRow - firstRow + 1;
    }

    /**
     * No index check here; a negative row simply fails the first comparison and returns false.
     */
    public boolean containsRow(int rowIndex)
    {
        if (firstRow <= rowIndex && lastRow >= rowIndex)
        {
            return true;
        }
        return false;
    }

    public boolean containsColumn(int columnIndex)
    {
        if (firstColumn <= columnIndex && lastColumn >= columnIndex)
        {
            return true;
        }
        return false;
    }

    public boolean contains(int rowIndex, int columnIndex)
    {
        // A negative index throws IllegalArgumentException instead of returning false.
        checkArgument(rowIndex, columnIndex);
        return rowIndex >= firstRow && rowIndex <= lastRow && columnIndex >= firstColumn && columnIndex <= lastColumn;
    }

    public boolean contains(int firstRow, int lastRow, int firstColumn, int lastColumn)
    {
        // The argument range must itself be valid; a reversed or negative range throws instead of
        // returning false.
        checkArgument(firstRow, lastRow, firstColumn, lastColumn);
        return this.firstRow <= firstRow && this.lastRow >= lastRow && this.firstColumn <= firstColumn
                && this.lastColumn >= lastColumn;
    }

    public boolean contains(Cell c)
    {
        return contains(c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn());
    }

    public boolean intersects(int firstRow, int lastRow, int firstColumn, int lastColumn)
    {
        checkArgument(firstRow, lastRow, firstColumn, lastColumn);
        // Overlap is the larger first bound against the smaller last bound: A1:C3 against B2:D4
        // gives rows 1..2 and columns 1..2, so they intersect.
        int r1 = Math.max(this.firstRow, firstRow);
        int r2 = Math.min(this.lastRow, lastRow);
        int c1 = Math.max(this.firstColumn, firstColumn);
        int c2 = Math.min(this.lastColumn, lastColumn);
        return r2 >= r1 && c2 >= c1;
    }

    public boolean intersects(Cell c)
    {
        return intersects(c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn());
    }

    public boolean isSingleCell()
    {
        return firstRow == lastRow && firstColumn == lastColumn;
    }

    public boolean isSingleColumn()
    {
        return firstColumn == lastColumn;
    }

    public boolean isSingleRow()
    {
        return firstRow == lastRow;
    }
    
    public boolean isFullRow(int firstColumn, int lastColumn)
    {
        // True when flagged as a full row or when this block's columns cover
        // firstColumn..lastColumn; rows are not checked.
        if (fullRow)
        {
            return true;
        }
        if (this.firstColumn <= firstColumn && this.lastColumn >= lastColumn)
        {
            return true;
        }
        return false;
    }
    
    public boolean isFullRow(int row, int firstColumn, int lastColumn)
    {
        // Same as above, but the row must first lie inside this block.
        if (!containsRow(row))
        {
            return false;
        }
        if (fullRow)
        {
            return true;
        }
        if (this.firstColumn <= firstColumn && this.lastColumn >= lastColumn)
        {
            return true;
        }
        return false;
    }
    
    public boolean isFullColumn(int firstRow, int lastRow)
    {
        // Column counterpart of isFullRow(int, int): the full-column flag, or rows covering
        // firstRow..lastRow.
        if (fullColumn)
        {
            return true;
        }
        if (this.firstRow <= firstRow && this.lastRow >= lastRow)
        {
            return true;
        }
        return false;
    }
    
    public boolean isFullColumn(int column, int firstRow, int lastRow)
    {
        if (!containsColumn(column))
        {
            return false;
        }
        if (fullColumn)
        {
            return true;
        }
        if (this.firstRow <= firstRow && this.lastRow >= lastRow)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the bounding block, which can include cells in neither input: A1:B2 with D4 gives
     * A1:D4. Each absolute flag comes from the cell that supplied that bound; on a tie the first
     * bounds take this cell's flags and the last bounds c's, so $A$1:A3 keeps A3 relative.
     */
    public Cell union(Cell c)
    {
        int r1 = Math.min(firstRow, c.firstRow);
        int r2 = Math.max(lastRow, c.lastRow);
        int c1 = Math.min(firstColumn, c.firstColumn);
        int c2 = Math.max(lastColumn, c.lastColumn);
        boolean br1 = r1 == firstRow ? firstRowAbsolute : c.firstRowAbsolute;
        boolean br2 = r2 == c.lastRow ? c.lastRowAbsolute : lastRowAbsolute;
        boolean bc1 = c1 == firstColumn ? firstColumnAbsolute : c.firstColumnAbsolute;
        boolean bc2 = c2 == c.lastColumn ? c.lastColumnAbsolute : lastColumnAbsolute;
        return new Cell(r1, r2, c1, c2, br1, br2, bc1, bc2);
    }

    public Cell intersection(Cell c)
    {
        // Null when the blocks do not overlap.
        Cell r = intersection(c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn());
        if (r == null)
        {
            return null;
        }
        // Each flag comes from this cell when its bound survived, otherwise from c: A1:C3 with
        // $B$2:D4 gives $B$2:C3, since the first row and column came from c and the last ones from
        // this cell.
        return new Cell(r.firstRow, r.lastRow, r.firstColumn, r.lastColumn,
                r.firstRow == firstRow ? firstRowAbsolute : c.firstRowAbsolute,
                r.lastRow == lastRow ? lastRowAbsolute : c.lastRowAbsolute,
                r.firstColumn == firstColumn ? firstColumnAbsolute : c.firstColumnAbsolute,
                r.lastColumn == lastColumn ? lastColumnAbsolute : c.lastColumnAbsolute);
    }

    /**
     * Returns the overlapping block, or null if it is empty; every flag in the result is copied
     * from this cell.
     */
    public Cell intersection(int firstRow, int lastRow, int firstColumn, int lastColumn)
    {
        int r1 = Math.max(this.firstRow, firstRow);
        int r2 = Math.min(this.lastRow, lastRow);
        int c1 = Math.max(this.firstColumn, firstColumn);
        int c2 = Math.min(this.lastColumn, lastColumn);
        if (r2 < r1 || c2 < c1)
        {
            return null;
        }
        boolean br1 = r1 == this.firstRow ? firstRowAbsolute : firstRowAbsolute;
        boolean br2 = r2 == this.lastRow ? lastRowAbsolute : lastRowAbsolute;
        boolean bc1 = c1 == this.firstColumn ? firstColumnAbsolute : firstColumnAbsolute;
        boolean bc2 = c2 == this.lastColumn ? lastColumnAbsolute : lastColumnAbsolute;
        return new Cell(r1, r2, c1, c2, br1, br2, bc1, bc2);
    }
    
    public boolean isFirstRowAbsolute()
    {
        return firstRowAbsolute;
    }

    public boolean isFirstColumnAbsolute()
    {
        return firstColumnAbsolute;
    }

    public boolean isLastRowAbsolute()
    {
        return lastRowAbsolute;
    }

    public boolean isLastColumnAbsolute()
    {
        return lastColumnAbsolute;
    }

    public int hashCode()
    {
        // Uses only the four bounds, matching equals, so cells that differ only in absolute or
        // full flags hash and compare alike.
        int result = 17;
        result = 37 * result + firstRow;
        result = 37 * result + lastRow;
        result = 37 * result + firstColumn;
        result = 37 * result + lastColumn;
        return result;
    }

    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof Cell))
        {
            return false;
        }
        Cell cell = (Cell) obj;
        return cell.firstRow == firstRow && cell.lastRow == lastRow && cell.firstColumn == firstColumn
                && cell.lastColumn == lastColumn;
    }

    public String toString()
    {
        return toString(this);
    }

    /**
     * Trims the text and splits it at its first space, then parses and intersects both halves:
     * "A1:C3 B2:D4" yields B2:C3, and halves that do not overlap yield null. Index errors from
     * parsing, including a missing row number, become a ParseException at offset 0.
     */
    public static Cell valueOf(String s) throws ParseException
    {
        s = s.trim();
        int index = s.indexOf(' ');
        try
        {
            if (index != -1)
            {
                Cell c1 = parseCell(s.substring(0, index));
                Cell c2 = parseCell(s.substring(index + 1));
                if (c1 != null && c2 != null)
                {
                    return c1.intersection(c2);
                }
                if (c1 != null)
                {
                    return c1;
                }
                if (c2 != null)
                {
                    return c2;
                }
                return null;
            }
            return parseCell(s);
        }
        catch (IndexOutOfBoundsException e)
        {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    private static Cell parseCell(String s) throws ParseException
    {
        // Letters are upper-cased, so "b3" reads as B3.
        String s2 = s.toUpperCase();
        int index = s2.indexOf(":");
        if (index != -1)
        {
            // Each side of the colon goes back through valueOf, and union joins them, which also
            // orders reversed ends: "C3:A1" gives A1:C3.
            Cell c1 = Cell.valueOf(s2.substring(0, index));
            Cell c2 = Cell.valueOf(s2.substring(index + 1));
            return c1.union(c2);
        }
        int r = getRowIndex(s2);
        int c = getColumnIndex(s2);
        boolean br = isRowAbsolute(s2);
        boolean bc = isColumnAbsolute(s2);
        return new Cell(r, c, br, bc);
    }

    private static String toString(Cell c)
    {
        return toString(c.firstRow, c.lastRow, c.firstColumn, c.lastColumn, c.firstRowAbsolute, c.lastRowAbsolute,
                c.firstColumnAbsolute, c.lastColumnAbsolute);
    }

    public static String toString(int rowIndex, int columnIndex)
    {
        return toString(rowIndex, columnIndex, false, false);
    }

    public static String toString(int rowIndex, int columnIndex, boolean rowAbsolute, boolean columnAbsolute)
    {
        return toString(rowIndex, rowIndex, columnIndex, columnIndex, rowAbsolute, rowAbsolute, columnAbsolute,
                columnAbsolute);
    }

    public static String toString(int firstRow, int lastRow, int firstColumn, int lastColumn)
    {
        return toString(firstRow, lastRow, firstColumn, lastColumn, false, false, false, false);
    }

    public static String toString(int firstRow, int lastRow, int firstColumn, int lastColumn, boolean firstRowAbsolute,
            boolean lastRowAbsolute, boolean firstColumnAbsolute, boolean lastColumnAbsolute)
    {
        StringBuffer sb = new StringBuffer();
        if (firstColumnAbsolute)
        {
            sb.append(FIXED);
        }
        // Rows are stored zero-based and printed one-based: row 0, column 0 prints A1.
        sb.append(getColumnName(firstColumn));
        if (firstRowAbsolute)
        {
            sb.append(FIXED);
        }
        sb.append(firstRow + 1);
        // A single cell prints one reference, so the last-bound flags are not written.
        if (firstRow != lastRow || firstColumn != lastColumn)
        {
            sb.append(":");
            if (lastColumnAbsolute)
            {
                sb.append(FIXED);
            }
            sb.append(getColumnName(lastColumn));
            if (lastRowAbsolute)
            {
                sb.append(FIXED);
            }
            sb.append(lastRow + 1);
        }
        return sb.toString();
    }

    public static String getColumnName(int column)
    {
        String result = "";
        // Bijective base 26: each step prepends the low letter, then drops it with /26 - 1. So 27
        // gives 'B', then 27/26 - 1 = 0 gives 'A', making "AB"; the loop stops once the value goes
        // negative.
        for (; column >= 0; column = column / 26 - 1)
        {
            result = (char) ((char) (column % 26) + 'A') + result;
        }
        return result;
    }

    private static int getColumnIndex(String s)
    {
        // Reads the letters between an optional leading '$' and an optional '$' before the first
        // digit; for "AB1", A gives 0, then (0 + 1) * 26 + 1 = 27.
        int column = 0;
        int numberIndex = getNumberIndex(s);
        int index1 = 0;
        if (s.charAt(0) == FIXED)
        {
            index1++;
        }
        int index2 = numberIndex;
        if (s.charAt(numberIndex - 1) == FIXED)
        {
            index2--;
        }
        for (int i = index1; i < index2; i++)
        {
            if (i != index1)
            {
                column = (column + 1) * 26;
            }
            column += s.charAt(i) - 'A';
        }
        return column;
    }

    private static int getRowIndex(String s)
    {
        try
        {
            // Everything from the first digit on is the one-based row, so "A12" gives 11. With no
            // digit the index is -1 and substring throws, and a non-number is rethrown as
            // IndexOutOfBoundsException; valueOf turns both into ParseException.
            return Integer.parseInt(s.substring(getNumberIndex(s))) - 1;
        }
        catch (NumberFormatException e)
        {
            throw new IndexOutOfBoundsException(e.getMessage());
        }
    }

    private static int getNumberIndex(String s)
    {
        int n = s.length();
        for (int i = 0; i < n; i++)
        {
            char c = s.charAt(i);
            if (Character.isDigit(c))
            {
                return i;
            }
        }
        // -1 means no digit was found; callers then fail with an index exception.
        return -1;
    }

    private static boolean isColumnAbsolute(String s)
    {
        return s.charAt(0) == FIXED;
    }

    private static boolean isRowAbsolute(String s)
    {
        // A '$' just before the first digit marks the row absolute, as in A$1.
        return s.charAt(Cell.getNumberIndex(s) - 1) == FIXED;
    }

    private void checkArgument(int rowIndex, int columnIndex)
    {
        if (rowIndex < 0 || columnIndex < 0)
        {
            throw new IllegalArgumentException("index cannot < 0");
        }
    }

    private void checkArgument(int firstRow, int lastRow, int firstColumn, int lastColumn)
    {
        if (firstRow < 0 || lastRow < 0 || firstColumn < 0 || lastColumn < 0)
        {
            throw new IllegalArgumentException("index cannot < 0");
        }
        if (firstRow > lastRow || firstColumn > lastColumn)
        {
            throw new IllegalArgumentException("first index cannot > last index");
        }
    }

    private void checkArgument(Cell c)
    {
        if (c == null)
        {
            throw new NullPointerException();
        }
    }

    private static void checkFirstLast(int firstIndex, int lastIndex)
    {
        // Static form of the bounds check, which fullRow and fullColumn use before any instance
        // exists.
        if (firstIndex < 0 || lastIndex < 0)
        {
            throw new IllegalArgumentException("index cannot < 0");
        }
        if (firstIndex > lastIndex)
        {
            throw new IllegalArgumentException("first index cannot > last index");
        }
    }

}
