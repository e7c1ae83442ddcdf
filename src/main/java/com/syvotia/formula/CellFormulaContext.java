/*
 * Mutable context naming the workbook, worksheet and cell that a formula is evaluated for; callers
 * fill it before use. getTableModel reads the model of the current worksheet, so a worksheet must
 * be set first. Row and column stay 0 until setCell is called.
 */
package com.syvotia.formula;

import com.syvotia.swing.WorkBook;
import com.syvotia.swing.WorkSheet;

import javax.swing.table.TableModel;

public class CellFormulaContext implements FormulaContext
{
	private WorkBook workBook;
	private WorkSheet workSheet; 
	private int row;
	private int column;

    public void setWorkBook(WorkBook workBook)
    {
        this.workBook = workBook;
    }

    public WorkBook getWorkBook()
    {
        return workBook;
    }

    public void setWorkSheet(WorkSheet workSheet)
    {
        this.workSheet = workSheet;
    }

    public WorkSheet getWorkSheet()
    {
        return workSheet;
    }

    public TableModel getTableModel()
    {
        return getWorkSheet().getModel();
    }

    public void setCell(int row, int column)
    {
        this.row = row;
        this.column = column;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }
}
