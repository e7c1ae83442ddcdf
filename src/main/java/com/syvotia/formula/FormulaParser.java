/*
 * Turns formula text into a Formula and reports bad text as ParseException. Only this package can
 * see or subclass it.
 */
package com.syvotia.formula;

import java.text.ParseException;

/**
 * 公式解析器。
 */
abstract class FormulaParser {

	public abstract Formula parse(String formula) throws ParseException;

	/**
	 * @param allowErrorFormula
	 *            解析失败时返回只有文本的公式
	 */
	public abstract Formula parse(String formula, boolean allowErrorFormula) throws ParseException;
}
