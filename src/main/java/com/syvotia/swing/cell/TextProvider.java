/*
 * Gives a value's cell text, with the mode chosen beforehand through setTextMode.
 */
package com.syvotia.swing.cell;

/**
 * 提供单元格文本
 */
public interface TextProvider extends CellProvider {
	void setTextMode(TextMode mode);

	String getText(Object value);
}
