/*
 * Implements CODE: returns the char value of the first character of its single text argument; a
 * number, other non-text or an empty string raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * 转成数字代码CODE
 * 
 */
class CodeCellFunction extends CellFunction {

	public CodeCellFunction() {
		super("CODE");
	}

	@Override
	public Object evaluate(List args) {
		if (args == null || args.size() != 1) {
			throw ERROR_VALUE;
		}

		Iterator i = args.iterator();
		String n = CellUtils.getString(i.next());
		if (n == null || n.length() < 1) {
			throw ERROR_VALUE;
		}

		char c = n.charAt(0);

		return new Integer(c);
	}

}
