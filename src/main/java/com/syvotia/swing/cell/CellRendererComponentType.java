package com.syvotia.swing.cell;

/**
 * 渲染器组件类型. The order matches BooleanCellRenderer's int constants.
 */
public enum CellRendererComponentType {
	LABEL, CHECK_BOX
}
