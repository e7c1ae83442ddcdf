package com.syvotia.formula;

/**
 * 操作数。
 */
interface Operand {

	/** 值（可能是另一个操作数） */
	public Object getValue();

	/** 设置公式上下文 */
	public void setFormulaContext(FormulaContext context);

	/** 获取公式上下文 */
	public FormulaContext getFormulaContext();
}
