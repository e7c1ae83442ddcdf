package com.syvotia.formula;

/**
 * 公式。
 */
public interface Formula {

	/**
	 * 获取最后计算的值。
	 * 
	 * @return 值（出错时为CellException）
	 */
	public Object getValue();

	/**
	 * 计算公式，保存并返回值。
	 * 
	 * @param context
	 *            公式上下文
	 * @return 值
	 */
	public Object evaluate(FormulaContext context);

	/**
	 * 按上下文的单元格重新定位引用。
	 * 
	 * @param context
	 *            公式上下文
	 * @return 新的公式，或者本身
	 */
	public Formula normalize(FormulaContext context);

	/**
	 * 按上下文的单元格获取公式文本（不带'='）。
	 * 
	 * @param context
	 *            公式上下文
	 * @return 公式文本
	 */
	public String toString(FormulaContext context);
}
