/*
 * Supplies formula contexts bound to one workbook and sheet: the first request creates a single
 * CellFormulaContext from the default FormulaFactory, and every later request returns that same
 * object. The per-cell variant moves that shared context to the given cell before returning it, so
 * a later call for another cell changes what an earlier caller sees.
 */
package com.syvotia.swing;

import com.syvotia.formula.CellFormulaContext;
import com.syvotia.formula.FormulaContext;
import com.syvotia.formula.FormulaFactory;

class CellFormulaContextFactory implements AbstractDataGridModel.FormulaContextFactory {
	
	private WorkBook workBook;
	private WorkSheet workSheet;
	private CellFormulaContext formulaContext;		//Excel公式处理上下文

	public CellFormulaContextFactory(WorkBook workBook, WorkSheet workSheet) {
	    // This check runs only when assertions are enabled.
	    assert (workBook != null && workSheet != null) : "workBook and workSheet cannot be null";
		this.workBook = workBook;
		this.workSheet = workSheet;
	}

	public synchronized FormulaContext getFormulaContext() {
		if (formulaContext == null) {
			formulaContext = createFormulaContext(workBook, workSheet);
		}
		return formulaContext;
	}

	public FormulaContext getFormulaContext(int row, int column) {
		FormulaContext conext = getFormulaContext();
		((CellFormulaContext)conext).setCell(row, column);
		return conext;
	}

	private CellFormulaContext createFormulaContext(WorkBook workBook, WorkSheet workSheet) {
		CellFormulaContext context = (CellFormulaContext)FormulaFactory.getDefault().createFormulaContext();
		context.setWorkBook(workBook);
		context.setWorkSheet(workSheet);
		return context;
	}
}
