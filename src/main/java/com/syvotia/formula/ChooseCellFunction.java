/*
 * Implements CHOOSE: the first argument, truncated to int, picks a later argument by 1-based
 * position, returned as passed, so CHOOSE(2, a, b) gives b.
 */
package com.syvotia.formula;

import java.util.List;

/**
 * 选择函数CHOOSE
 * 
 */
class ChooseCellFunction extends CellFunction {

	public ChooseCellFunction() {
		super("CHOOSE");
	}

	@Override
	public Object evaluate(List args) {
		if (args == null || args.size() < 2) {
			throw ERROR_VALUE;
		}
		
		Number n = CellUtils.getNumber(args.iterator().next());
		if (n == null) {
			throw ERROR_VALUE;
		}
		int index = n.intValue();
		// An index outside 1 to args.size()-1, or a non-numeric one, raises ERROR_VALUE.
		if (index < 1 || index > args.size()-1) {
			throw ERROR_VALUE;
		}
		
		return args.get(index);
	}

}
