package com.syvotia.swing.cell;

/**
 * 单元格渲染器和编辑器的文本、图标和属性来源的标记接口
 * 
 * @see TextProvider
 * @see IconProvider
 * @see AttributesProvider
 * @see CellProvider2
 */
public interface CellProvider {
}
