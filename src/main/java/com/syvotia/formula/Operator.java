package com.syvotia.formula;

/**
 * 操作符。优先权的数值越小，结合越紧。
 */
interface Operator extends Token {

	/** 优先权 */
	public int getPrecedence();

	/** 是否是一元操作 */
	public boolean isUnary();

	/** 是否从右向左结合 */
	public boolean isRightAssociative();

	/** 一元操作 */
	public Object evaluate(Object arg);

	/** 二元操作 */
	public Object evaluate(Object arg1, Object arg2);
}
