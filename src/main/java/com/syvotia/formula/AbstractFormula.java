/*
 * Base formula that keeps its source text and a transient result value, so the value is not
 * serialized; printing, hashing and equality all rest on the text alone.
 */
package com.syvotia.formula;

import java.io.Serializable;

/**
 * 抽象的公式类。这个是实现的一个接口。
 */
public abstract class AbstractFormula implements Formula, Serializable {

	// 公式的文本
	private String text;

	// 值。
	protected transient Object value;

	/**
	 * 创建一个抽象的公式。
	 * 
	 * @param text
	 *            输入可以计算的文本。
	 */
	protected AbstractFormula(String text) {
		this.text = text;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {

		return text;
	}

	public int hashCode() {
		int hashCode = 17;
		// A null text adds nothing, so the hash is then just 17.
		hashCode += (text != null ? text.hashCode() : 0);

		return hashCode;
	}

	/**
	 * 是否相同。（内容必须相同。）
	 * 
	 * @param o
	 *            另一个对象。
	 * @return 是否相同。
	 */
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Formula))
			return false;

		Formula that = (Formula) o;
		// Any Formula counts as equal when its toString matches this text, even one of another
		// class.
		return (objectsEqual(text, that.toString()));
	}

	private boolean objectsEqual(Object o1, Object o2) {
		return (o1 == null ? o2 == null : o1.equals(o2));
	}

	public void setException(Exception value) {
		this.value = value;
	}
}
