/*
 * Implements COLUMN with results counted from 1. With an argument it uses the first column of the
 * referenced cell, otherwise the context's column, plus one, so stored index 2 gives 3; extra
 * arguments are ignored.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 列函数COLUMN
 * 
 */
class ColumnCellFunction extends CellFunction {

	public ColumnCellFunction() {
		super("COLUMN");
	}

	@Override
	public Object evaluate(FormulaContext context, List args) {
		int column = 0;
		if (args != null && args.size() >= 1) {
			// 有参
			CellReference n = CellUtils
					.getReference(args.iterator().next());
			if (n == null || n.getCell() == null) {
				throw ERROR_VALUE;
			}
			column = n.getCell().getFirstColumn();
		} else {
			// 无参
			column = ((CellFormulaContext) context).getColumn();
		}

		return new Integer(column + 1);

	}


}
