/*
 * Joins the text, icon and attribute lookups in one interface, passing each mode as an argument
 * instead of through setters.
 */
package com.syvotia.swing.cell;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;

/**
 * 带有绘制参数的CellProvider
 */
public interface CellProvider2 extends CellProvider {
	String getText(Object value, TextMode mode, CellArgs cellArgs);

	Icon getIcon(Object value, IconMode mode, CellArgs cellArgs);

	AttributeSet getAttributes(Object value, CellArgs cellArgs);
}
