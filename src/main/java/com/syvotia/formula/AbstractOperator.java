/*
 * Base operator holding a symbol, a precedence, a unary flag and an associativity flag, all set
 * once by the constructor and only read afterwards; toString returns the symbol.
 */
package com.syvotia.formula;

/**
 * 这个类的目的就是封装所需要的操作符号。
 */
public abstract class AbstractOperator implements Operator {

	// 记号的字符串。
	private String symbol;

	// 定义的优先权。
	private int precedence;

	// 是否是一元操作。
	private boolean unary;

	// 结合的方式。true就是从右向左方式。false就是从左向右的方式。
	private boolean rightAssociative;

	/**
	 * 建造一个操作符号。
	 * 
	 * @param symbol
	 *            记号的字符串 。
	 * @param precedence
	 *            定义的优先权。
	 * @param unary
	 *            是否是一元操作。
	 * @param rightAssociative
	 *            结合的方式。
	 */
	protected AbstractOperator(String symbol, int precedence, boolean unary,
			boolean rightAssociative) {
		this.symbol = symbol;
		this.precedence = precedence;
		this.unary = unary;
		this.rightAssociative = rightAssociative;
	}

	public String getSymbol() {
		return symbol;
	}

	public int getPrecedence() {
		return precedence;
	}

	public boolean isUnary() {
		return unary;
	}

	/**
	 * True means a chain of operators with equal precedence groups from the right, so a op b op c
	 * becomes a op (b op c); false groups from the left.
	 */
	public boolean isRightAssociative() {
		return rightAssociative;
	}

	public String toString() {
		return symbol;
	}
}
