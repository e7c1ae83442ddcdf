/*
 * Holds the shared punctuation tokens of formula text: the argument separator, parentheses and
 * array braces. Each is a single NamedToken instance reused by the rest of the formula code.
 */
package com.syvotia.formula;

/**
 * 单元符号
 * 
 */
class CellToken extends NamedToken {

	/**
	 * 构造器
	 * 
	 * @param symbol
	 *            符号
	 */
	public CellToken(String symbol) {
		super(symbol);
	}

	/** 逗号 */
	public static final CellToken COMMA = new CellToken(",");

	/** 左括号 */
	public static final CellToken LEFT_PARENTHESES = new CellToken("(");

	/** 右括号 */
	public static final CellToken RIGHT_PARENTHESES = new CellToken(")");

	/** 左大括号 */
	public static final CellToken LEFT_ARRAY = new CellToken("{");

	/** 右大括号 */
	public static final CellToken RIGHT_ARRAY = new CellToken("}");

}
