package com.syvotia.formula;

import java.util.List;

/**
 * 表达式函数。
 */
public interface Function {

	/** 函数的名称 */
	public String getName();

	/**
	 * 计算函数。
	 * 
	 * @param context
	 *            公式上下文
	 * @param args
	 *            参数（每个参数一个操作数）
	 * @return 值
	 */
	public Object evaluate(FormulaContext context, List args);
}
