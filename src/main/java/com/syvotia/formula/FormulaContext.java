package com.syvotia.formula;

/**
 * 公式上下文。
 */
public interface FormulaContext {
}
