package com.syvotia.swing;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 每个拖动选择的控件都应该实现此接口
 */
interface DragSelectionArea {

  /**
   * 当用户单击特定点上的鼠标左键时，是否需要开始显示拖动选择区域。
   * @return 当需要显示拖动选择区域时返回true，否则返回false
   */

  public boolean canStartDragSelection(MouseEvent event);

  /**
   * 通过传入的拖动选择区域的第一个选择矩形区域，从而进行调整选择。
   * 实现者可以通过在这个矩形区域之内找到单元并将这些单元设置被标记选中，
   * 然后将矩形区域适当调整并在此实现良好的选择
   * @param selectionRect - 拖动选择区域的矩形区域
   */
  public void adjustSelection(Rectangle selectionRect);
}
