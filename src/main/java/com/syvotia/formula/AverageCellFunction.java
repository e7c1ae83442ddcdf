/*
 * Implements AVERAGE. evaluate walks its arguments: references go to averageReference, arrays go
 * to averageArray, and anything else is converted to a number. All three paths add into one shared
 * TheResult, which keeps a running sum, a count and a found flag, so a number counts the same
 * wherever it came from. Values that convert to no number are skipped and are not counted. When
 * there are no arguments or no numbers at all, the result is 0.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

class AverageCellFunction extends CellFunction
{
    public AverageCellFunction()
    {
        super("AVERAGE");
    }

    public Object evaluate(List args)
    {
        // A null or empty list returns 0.0 without reaching the division.
        if ((args == null) || args.isEmpty())
            return new Double(0d);
        TheResult result = new TheResult();
        Iterator i = args.iterator();
        while (i.hasNext())
        {
            Object o = i.next();
            if (CellUtils.isReference(o))
            {
                averageReference(CellUtils.getReference(o), result);
            }
            else if (CellUtils.isArray(o))
            {
                averageArray(CellUtils.getArray(o), result);
            }
            else
            {
                Number n = CellUtils.getNumber(o);
                if (n != null)
                {
                    // The first number sets v and raises find; find later decides between 0 and
                    // sum/count.
                    if (!result.find)
                    {
                        result.v = n.doubleValue();
                        result.find = true;
                    }
                    else
                    {
                        result.v += n.doubleValue();
                    }
                    result.n++;
                }
            }
        }
        double avg = 0d;
        if (!result.find)
            avg = 0d;
        else
            avg = result.v / (double)result.n;
        return new Double(avg);
    }

    /**
     * Visits every row and column of the array and recurses into nested arrays, so their numbers
     * join the same sum and count.
     */
    private void averageArray(CellArray array, TheResult result)
    {
        int ic = array.getRowCount();
        for (int i=0; i<ic; i++)
        {
            int jc = array.getColumnCount();
            for (int j=0; j<jc; j++)
            {
                Object o = array.getValueAt(i, j);
                if (CellUtils.isArray(o))
                {
                    averageArray(CellUtils.getArray(o), result);
                }
                else
                {
                    Number n = CellUtils.getNumber(o);
                    if (n != null)
                    {
                        if (!result.find)
                        {
                            result.v = n.doubleValue();
                            result.find = true;
                        }
                        else
                        {
                            result.v += n.doubleValue();
                        }
                        result.n++;
                    }
                }
            }
        }
    }

    /**
     * Scans the inclusive ranges of sheets, rows and columns. For example, rows 1 to 2 and columns
     * 0 to 1 on one sheet read four cells, and only those that convert to numbers are added.
     */
    private void averageReference(CellReference reference, TheResult result)
    {
        int index0 = reference.getFirstSheetIndex();
        int index1 = reference.getLastSheetIndex();
        for (int i=index0; i<=index1; i++)
        {
            for (int ri=reference.getFirstRow(),rn=reference.getLastRow(); ri<=rn; ri++)
            {
                for (int ci=reference.getFirstColumn(),cn=reference.getLastColumn(); ci<=cn; ci++)
                {
                    Number n = CellUtils.getNumber(reference.getValueAt(i, ri, ci));
                    if (n != null)
                    {
                        if (!result.find)
                        {
                            result.v = n.doubleValue();
                            result.find = true;
                        }
                        else
                        {
                            result.v += n.doubleValue();
                        }
                        result.n++;
                    }
                }
            }
        }
    }

    /**
     * Accumulator shared by all three averaging paths: n counts the numbers seen and v holds their
     * sum, while the found flag comes from Result.
     */
    static class TheResult extends Result
    {
        int n;
        double v;
    }
}
