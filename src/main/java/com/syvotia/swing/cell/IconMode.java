/*
 * Picks the icon kind asked for through setIconMode or CellProvider2.getIcon.
 */
package com.syvotia.swing.cell;

/**
 * 图标类型
 */
public enum IconMode {
	SMALL, LARGE, THUMBNAIL
}
