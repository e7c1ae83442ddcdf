package com.syvotia.swing.cell;

/**
 * 文本类型: 主文本或提示文本
 */
public enum TextMode {
	DEFAULT, TOOLTIP
}
