/*
 * Gives the text attributes of a cell, looked up by a key.
 */
package com.syvotia.swing.cell;

import javax.swing.text.AttributeSet;

/**
 * 提供单元格属性
 */
public interface AttributesProvider extends CellProvider {
	AttributeSet getAttributes(Object key);
}
