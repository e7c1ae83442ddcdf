/*
 * Base function that holds a name fixed at construction and returns it from both getName and
 * toString.
 */
package com.syvotia.formula;

/**
 * 抽象函数类。
 */
public abstract class AbstractFunction implements Function {

	// 函数的名称。
	private String name;

	/**
	 * 创建一个抽象的函数。
	 * 
	 * @param name
	 *            函数的名称。
	 */
	protected AbstractFunction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
