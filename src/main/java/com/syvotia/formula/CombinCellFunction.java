/*
 * Registers the name COMBIN, but every call throws ERROR_NAME whatever the arguments are.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 组合，不重复方式的个数COMBIN
 * 
 */
class CombinCellFunction extends CellFunction {

	public CombinCellFunction() {
		super("COMBIN");
	}

	@Override
	public Object evaluate(List args) {
		throw ERROR_NAME;
	}

}
