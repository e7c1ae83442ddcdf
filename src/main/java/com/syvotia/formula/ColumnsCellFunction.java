/*
 * Implements COLUMNS: exactly one argument that unwraps to a CellArray returns its column count,
 * and anything else raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 获取列的数目COLUMNS
 * 
 */
class ColumnsCellFunction extends CellFunction {

	public ColumnsCellFunction() {
		super("COLUMNS");
	}

	@Override
	public Object evaluate(List args) {
		if (args == null || args.size() != 1) {
			throw ERROR_VALUE;
		}

		CellArray array = CellUtils.getArray(args.iterator().next());
		if (array == null) {
			throw ERROR_VALUE;
		}

		return new Integer(array.getColumnCount());
	}

}
