/*
 * Registers the name CLEAN, but every call throws ERROR_NAME whatever the arguments are.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 去掉非打印字符CLEAN
 * 
 */
class CleanCellFunction extends CellFunction {

	public CleanCellFunction() {
		super("CLEAN");
	}

	@Override
	public Object evaluate(List args) {
		throw ERROR_NAME;
	}

}
