package com.syvotia.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

/**
 * 拖动选择的控件需要将此类作为中介
 */
class DragSelectionAreaSupport implements MouseListener, MouseMotionListener {
  private Component component;
  private DragSelectionArea dragSelectionArea;

  private DragArea dragArea;

  /**
   * 构造一个新的拖动选择对象控制控件的拖动选择
   * @param component - 使用此管理器的控件
   * @param dragSelectionArea - 与控件关联的拖动选择区域
   */
  public DragSelectionAreaSupport(Component component, DragSelectionArea dragSelectionArea) {
    // Both arguments are required. They are rejected before any listener is registered, so a
    // failed construction leaves the component untouched.
    if (component == null || dragSelectionArea == null) {
      throw new NullPointerException();
    }
    this.component = component;
    this.dragSelectionArea = dragSelectionArea;
    // Construction alone attaches this object to the component's mouse events.
    component.addMouseListener(this);
    component.addMouseMotionListener(this);
  }

  /**
   * 获取与此拖动选择对象相关联的控件
   * @return 与拖动选择对象相关联的控件
   */
  public Component getComponent() {
    return component;
  }

  /**
   * 绘制拖动选择区域
   * @param g - 绘图对象
   */
  public void paintDragSelectionArea(Graphics g) {
    // A copy of the graphics context is used so that disposing it in finally leaves the caller's
    // context unchanged, even if drawing throws.
    g = g.create();
    try {
      DragArea da = getDragArea();
      if (da != null) {
        int x1 = da.getX1();
        int y1 = da.getY1();
        int x2 = da.getX2();
        int y2 = da.getY2();
        // The dotted border uses every second pixel, inset one pixel from the bounds. For example,
        // x1 = 10 and x2 = 16 put dots at 11, 13 and 15. A zero-width area draws nothing.
        for(int x = x1 + 1; x < x2; x += 2) {
          g.drawLine(x, y1 + 1, x, y1 + 1);
          g.drawLine(x, y2 - 1, x, y2 - 1);
        }
        for(int y = y1 + 1; y < y2; y += 2) {
          g.drawLine(x1 + 1, y, x1 + 1, y);
          g.drawLine(x2 - 1, y, x2 - 1, y);
        }
      }
    }
    finally {
      g.dispose();
    }
  }

  public void mouseClicked(MouseEvent e) {
    //不关心鼠标点击事件，因为在mousePressed和mouseReleased中已经做好了处理
  }

  public void mousePressed(MouseEvent e) {
    //用户在特定位置单击了鼠标，如果这个地方满足开启鼠标选择区域的功能，当且仅当所有条件符合并且控件不可使用或者用户不是单击鼠标左键
    //时，我们不不会显示任何的选择区域，直接退出mousePressed的事件处理
    //When the user pressed the mouse button at some point of the
    //component and this point is the start of the drag selection rectangle,
    //the drag selection will be started only when the component is enabled,
    //the user pressed the left mouse button and the implementation says that
    //we should start the drag selection.
    if (!component.isEnabled() || !SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    //询问控制拖动选择区域的对象，问它是否需要为该控件显示拖动选择区域
    //Ask the implementation whether we need to process the point relating to the
    //given event as the start of the drag selection area.
    if (!dragSelectionArea.canStartDragSelection(e)) {
      return;
    }
    //用户在这个位置点击了鼠标，根据所给出来的事件参数可以确定这个点相对于当前控件的坐标
    DragArea da = new DragArea(e.getX(), e.getY());
    //产生了拖动选择事件，将调用setDragArea方法使得后续事件知道当前拖动选择区域是存在的
    setDragArea(da);
  }

  public void mouseReleased(MouseEvent e) {
    DragArea da = getDragArea();
    if (da != null) {
      // The rectangle is taken before the area is cleared, so the last outline can still be
      // repainted away.
      Rectangle dirtyRect = da.createRectangle();

      //由于当前拖动选择已经完成，将拖动选择区域置为null以消除拖动选择区域，
      //使后来的控件的mouseDragged能够知道当前并未存在拖动选择
      //Reset the drag area to null which will eventually make the drag selection
      //area disappear immediately. And at the same time when subsequent
      //mouse events are raised the component will know that there is no
      //drag area, that is, no drag selection start.
      setDragArea(null);

      //重绘原来的拖动选择区域以将其擦除
      component.repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
    }
  }

  public void mouseEntered(MouseEvent e) {
    //拖动选择管理者并不关心当鼠标进入或离开控件时发生的事件
    //we don't care the event is an entered work on component by mouse
  }

  public void mouseExited(MouseEvent e) {
    //拖动选择管理者并不关心当鼠标进入或离开控件时发生的事件
    //we don't care the event is an exit work on component by mouse
  }

  public void mouseDragged(MouseEvent e) {
    DragArea da = getDragArea();
    Rectangle dirtyRect;
    // A drag that did not start with an accepted press has no area and is ignored.
    if (da != null) {
      //We should get the old rectangle of drag selection area
      //and then we should repaint this two area to erase the old
      //area. For simplification, we should get the combined area
      //of these two area and repaint it.
      //To get the new rectangle of drag selection area, we need
      //to set the new end location.
      dirtyRect = da.createRectangle();
      //用户当前拖动鼠标到了一个位置，我们首先是根据此点设置拖动选择的结束点
      da.setEndLocation(e.getX(), e.getY());
      // The new rectangle is computed only after the end point moves.
      Rectangle newRect = da.createRectangle();
      //将新的拖动选择矩形传递给控件，请求其调整选中的单元
      dragSelectionArea.adjustSelection(newRect);
      // Repainting the union erases the old outline when the selection shrinks. For example, old
      // (10,10,30,20) and new (10,10,15,5) repaint (10,10,30,20).
      dirtyRect.add(newRect);
      //将原始的拖动选择区域矩形和新的矩形区域两者之并作为最终的脏矩形区域，用以重绘它们作为刷
      //新矩形区域
      component.repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
    }
  }

  public void mouseMoved(MouseEvent e) {
    //拖动选择管理者并不关心当鼠标移动控件上发生的事件
  }

  /**
   * 获取当前拖动选择区域
   * @return 当前拖动选择区域，若当前并未存在拖动选择区域则返回null
   */
  private DragArea getDragArea() {
    return dragArea;
  }

  /**
   * 设置给定的拖动区域为当前拖动区域
   * @param dragArea - 给定的拖动区域
   */
  private void setDragArea(DragArea dragArea) {
    this.dragArea = dragArea;
  }

  private static class DragArea {

    /**The start point of the selection**/
    //拖动选择区域的起始坐标点
    private int startX;
    private int startY;

    /**The last point when the drag start**/
    //拖动选择开始时的结束坐标点
    private int endX;
    private int endY;

    /**
     * 构造一个拖动区域，区域的起点为坐标为[x,y]的点
     */
    public DragArea(int x, int y) {
      startX = x;
      startY = y;
      endX = x;
      endY = y;
    }

    public int getStartX() { return startX; }
    public int getStartY() { return startY; }

    public int getEndX() { return endX; }
    public int getEndY() { return endY; }

    public void setEndLocation(int x, int y) {
      endX = x;
      endY = y;
    }

    /**
     * The corners are normalized, so dragging in any direction gives positive sizes. For example,
     * start (50,40) and end (20,60) give x1 = 20, y1 = 40, x2 = 50, y2 = 60.
     */
    public int getX1() {
      return Math.min(startX, endX);
    }

    public int getY1() {
      return Math.min(startY, endY);
    }

    public int getX2() {
      return Math.max(startX, endX);
    }

    public int getY2() {
      return Math.max(startY, endY);
    }
    //由于拖动选择矩形始终都希望是第一象限的矩形，但是具体的坐标点是并非如此。比如用户在重要区域左下角点击了鼠标，那么在它拖动到右逆上角
    //时，此时的起点是我们的左下角实际的外接矩形的右上角。
    //现在我们要做的是忽略起点、终点和左上角、右下角差别，将外接矩形主动构造为第一象限却是起点和宽高都为正数的矩形
    public Rectangle createRectangle() {
      int x1 = getX1();
      int y1 = getY1();
      int x2 = getX2();
      int y2 = getY2();
      //以x1,y1为起点的创建了一个外接矩形
      Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
      // Using the earlier example, the rectangle is (20,40,30,20). A press with no drag gives
      // width and height 0.
      return r;
    }
  }
}
