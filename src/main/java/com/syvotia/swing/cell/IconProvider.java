/*
 * Gives a value's cell icon, with the mode set beforehand through setIconMode.
 */
package com.syvotia.swing.cell;

import javax.swing.Icon;

/**
 * 提供单元格图标
 */
public interface IconProvider extends CellProvider {
	void setIconMode(IconMode mode);

	Icon getIcon(Object value);
}
