package com.syvotia.swing.cell;

/**
 * 编辑器组件类型. The order matches ObjectCellEditor's int constants.
 */
public enum CellEditorComponentType {
	TEXT_FIELD, CHECK_BOX, COMBO_BOX, A_COMBO_BOX
}
