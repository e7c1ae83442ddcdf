/*
 * Implements CHAR: one numeric argument, cast to a 16-bit char, is returned as a Character; any
 * other argument count or a non-number raises ERROR_VALUE.
 */
package com.syvotia.formula;

import java.util.Iterator;
import java.util.List;

/**
 * 转换成字符CHAR
 * 
 */
class CharCellFunction extends CellFunction {

	public CharCellFunction() {
		super("CHAR");
	}

	@Override
	public Object evaluate(List args) {
		if (args == null || args.size() != 1) {
			throw ERROR_VALUE;
		}

		Iterator i = args.iterator();
		Number n = CellUtils.getNumber(i.next());
		if (n == null) {
			throw ERROR_VALUE;
		}

		int value = n.intValue();

		return new Character((char) value);
	}

}
