/*
 * A parsed cell formula: it keeps its source text through AbstractFormula, along with the parsed
 * operand tree and the cell references it contains. initFormulaContext records the home cell and
 * passes it to every reference. normalize compares a new context's cell with the home cell and,
 * when they differ, reparses the text rendered with that context. evaluate computes the value and
 * returns any failure as a CellException instead of throwing it. The operand and references are
 * transient and are rebuilt after deserialization by reparsing the stored text.
 */
package com.syvotia.formula;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CellFormula extends AbstractFormula implements Serializable
{
    /**
     * Transient; rebuilt by readObject from the formula text.
     */
    private transient Operand operand;
    private transient List referenceList;
    private transient List referenceListView;

    CellFormula(String formula, Operand operand, CellReference[] referenceArray)
    {
        super(formula);
        init(operand, referenceArray);     
    }

    private void init(Operand operand, CellReference[] referenceArray)
    {
        this.operand = operand;
        // Arrays.asList wraps referenceArray without copying, and getCellReferenceList hands out
        // only the unmodifiable view.
        referenceList = Arrays.asList(referenceArray);
        referenceListView = Collections.unmodifiableList(referenceList);
    }

  	public Formula normalize(FormulaContext context)
    {
        // Without a CellFormulaContext, or while the home cell is still -1 because
        // initFormulaContext has not run, the same formula is returned.
        if (!(context instanceof CellFormulaContext) || (formulaRow == -1) || (formulaColumn == -1))
    	    return this;
        CellFormulaContext context0 = (CellFormulaContext)context;
        int row = context0.getRow();
        int column = context0.getColumn();
        // The target cell is the home cell, so nothing needs rebuilding.
        if (row == formulaRow && column == formulaColumn)
       	    return this;
     	try
        {
            // Renders the formula with the new context and parses that text into a new formula; on
            // a parse error the trace is printed and this formula is returned unchanged.
            return FormulaFactory.getDefault().createFormula(toString(context), context);
       	}
        catch (ParseException ex)
        {
            ex.printStackTrace();
      	}
        return this;
  	}

    void initFormulaContext(FormulaContext initContext)
    {
        if (!(initContext instanceof CellFormulaContext))
            return;
        CellFormulaContext context = (CellFormulaContext)initContext;
        setFormulaCell(context.getRow(), context.getColumn());
        if (context != null)
        {
            // Every reference gets the same home cell as the formula.
            List l = getCellReferenceList();
            Iterator i = l.iterator();
            while (i.hasNext())
            {
                CellReference ref = (CellReference)i.next();
                ref.setFormulaCell(context.getRow(), context.getColumn());
            }
        }
    }

    /**
     * Home cell; -1 until initFormulaContext sets it, and normalize treats -1 as not yet placed.
     */
    private int formulaRow = -1;
    private int formulaColumn = -1;

    private void setFormulaCell(int row, int column)
    {
        formulaRow = row;
        formulaColumn = column;
    }

    /**
     * The result is also kept in the inherited value field; errors come back as CellException
     * objects and are never thrown.
     */
    public Object evaluate(FormulaContext context)
    { 
        try
        {
            operand.setFormulaContext(context);
            value = CellUtils.getObject(operand.getValue());   
        }
        catch (CellException e)
        {
            value = e;
        }
        catch (Exception e)
        {
            // Any other exception becomes #NAME?, with the original exception kept as the cause.
            value = new CellException(CellException.Type.ERROR_NAME, e);
        }
        return value;
    }

    public List getCellReferenceList()
    {
        return referenceListView;
    }

    Operand getOperand()
    {
        return operand;
    }

    /**
     * With no operand, the stored source text is returned.
     */
    public String toString(FormulaContext context)
    {
        if (operand != null)
            return CellUtils.toString(operand, context);
        return super.toString();
    }

    public String toString()
    {
        return toString(null);
    }

    /**
     * Writes only the default non-transient fields; readObject rebuilds the operand and
     * references.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    /**
     * After defaultReadObject the operand is still null, so toString() falls back to the stored
     * text. The factory then reparses that text to rebuild the operand and references; text that
     * no longer parses is kept as a text-only formula, as the readers keep it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        try
        {
            CellFormula formula = (CellFormula)FormulaFactory.getDefault().createFormula(toString(), null, true);
            // Copies the reparsed references into a new array, which init then wraps as this
            // formula's own list.
            CellReference[] referenceArray = (CellReference[])formula.referenceList.toArray(new CellReference[formula.referenceList.size()]);
            init(formula.operand, referenceArray);
        }
        catch (ParseException e)
        {
            // Parse and cast failures are reported as ClassNotFoundException, which readObject may
            // throw besides IOException.
            throw new ClassNotFoundException(e.getMessage());
        }
        catch (ClassCastException e)
        {
            throw new ClassNotFoundException(e.getMessage());
        }
    }
}
