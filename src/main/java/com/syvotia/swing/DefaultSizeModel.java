/*
 * Keeps the sizes of n consecutive entries along one dimension. It stores a single default size
 * until some subrange is given its own sizes; at that point a SizeSequence is created and used for
 * all index and position lookups. Public mutators snapshot the old sizes, apply the change through
 * the private methods ending in 0, fire an event and then post an undoable edit. The nested edit
 * classes replay those same private methods, so undo and redo post no further edits. Two maps
 * keyed by index hold sizes saved while an entry is adjusting or hidden, and inserts and removals
 * shift their keys.
 */
package com.syvotia.swing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.SizeSequence;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * 默认的尺寸模型。它只用于指定某一维上的尺寸信息及该维大小。<br>
 * 端点索引：端点索引从0开始计算，若当前正在使用的尺寸模型中包含了N个尺寸，那么这些尺寸的端点索引的范围为[0, N - 1]<br>
 * 有效端点索引：有效的端点索引指的是端点索引在尺寸模型中存在，如当前尺寸模型包含了N个尺寸，那么有效的端点索引的范围为[0, N - 1]
 * <br>
 * 节点：节点是端点的简称
 * @see AbstractSizeModel
 */
public class DefaultSizeModel extends AbstractSizeModel {
  //尺寸模型的名称
  private String name;
  //该模型中总的尺寸数目
  private int n;
  //默认尺寸大小
  private int size;
  //存储尺寸大小
  private SizeSequence sizes;

  /**
   *构造函数
   *@param name - 该尺寸模型的名称
   *@param n - 尺寸数目
   *@param size - 默认尺寸大小
   */
  public DefaultSizeModel(String name, int n, int size) {
    // No SizeSequence is built here, so every entry reads as the default size until a subrange is
    // changed.
    this.name = name;
    this.n = n;
    this.size = size;
  }

  /**
   * 获取尺寸模型的名称
   * @return 该尺寸模型的名称
   */
  public String getName() {
    return name;
  }

  /**
   * 获取当前正在使用的尺寸模型中尺寸个数
   * @return 该尺寸模型中尺寸个数
   */
  public int getCount() {
    return n;
  }

  /**
   * 给定一个沿该维的一个真实尺寸，求该尺寸在该维上的端点索引。<br>
   * 该真实尺寸通常经由鼠标事件传导过来，传递了鼠标左键在某一维上的位置信息，故可以使用该方法获取鼠标左键在该方向上对应的端点
   * @param position - 真实的尺寸，用来定位相应的端点索引
   * @return 这个尺寸对应的端点索引
   */
  public int getIndex(int position) {
    // Without a sequence the lookup divides by the default size, so a zero size is answered with n
    // instead of dividing by zero.
    if (sizes == null && getSize() == 0) {
      return n;
    }
    // With a uniform size the index is a plain quotient: position 45 with size 20 gives index 2.
    // Otherwise the sequence finds the entry that contains the position.
    return sizes == null ? position / getSize() : sizes.getIndex(position);
  }

  /**
   * 给定一个端点索引，求该端点索引处的真实尺寸。
   * 该索引为落在[0，正在使用的尺寸模型中的尺寸个数]范围内的索引值
   * @param index - 给定的端点索引
   * @return 在端点索引原点到索引处的区域长度
   */
  public int getPosition(int index) {
    // With a uniform size this is index times size: index 3 with size 20 gives 60. Otherwise the
    // sequence sums the sizes of the entries before index.
    return sizes == null ? index * getSize() : sizes.getPosition(index);
  }

  /**
   * 设置默认尺寸大小
   * @param size - 默认尺寸大小
   */
  public void setSize(int size) {
    // Covering the whole range [0, n - 1] makes setSizes0 drop the sequence and store the value as
    // the new default, while still going through the normal event and undo path.
    setSizes(0, n - 1, size);
  }

  /**
   * 获取默认尺寸
   * @return size - 默认尺寸
   */
  public int getSize() {
    return size;
  }

  /**
   * 设置指定单元端点的尺寸大小
   * @param index - 要设置尺寸的单元端点索引
   * @param size - 给定的尺寸
   */
  public void setSize(int index, int size) {
    setSizes(index, index, size);
  }

  /**
   * 获取指定端点索引的单元尺寸
   * @param index - 指定的端点索引
   */
  public int getSize(int index) {
    // While no sequence exists, any index reports the default size.
    return sizes == null ? size : sizes.getSize(index);
  }

  /**
   * 设置指定端点范围内的尺寸大小
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param size - 需要设置的大小
   */
  public void setSizes(int from, int to, int size) {
    // Wraps the value in a one-element array, which the array overload applies to the whole range.
    int [] sizes = new int[1];
    sizes[0] = size;
    setSizes(from, to, sizes);
  }

  /**
   * 设置指定端点范围内的尺寸大小
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param sizes - 需要设置的大小。如果该sizes的长度只有1，表示[from, to]之间的端点尺寸大小都被设置为sizes[0]。否则sizes中的尺寸
   * 组件和[from, to]之间的尺寸组件一一对应起来，即[from, to]中的第一个组件被指定为sizes[0], [from, to]中的第二个组件被指定为
   * sizes[1], etc.
   */
  private void setSizes0(int from, int to, int[] sizes) {
    // Counts the entries in the inclusive range; from 2 to 4 gives 3.
    int len = to - from + 1;

    if (sizes.length == 1) {
      int size = sizes[0];
      //如果要修改的区域正好是我们所有尺寸，我们直接修改默认尺寸，节省内存空间和空间
      if (from == 0 && to == n - 1) {
        // Dropping the sequence returns the model to fixed-size mode, so getIndex and getPosition
        // fall back to arithmetic on the new default.
        this.sizes = null;
        this.size = size;
      }
      else {
        // A partial range forces the sequence into existence through getSizes(), and then each
        // entry in [from, to] is written in turn.
        for(int i = from; i <= to; i++) {
          getSizes().setSize(i, size);
        }
      }
    }
    else{
      //修改sequence中的值
      for(int i = 0, j = from; i < len; i++, j++) {
        // Writes sizes[i] to entry from + i, so the array is expected to hold exactly to - from +
        // 1 values.
        getSizes().setSize(j, sizes[i]);
      } 
    }
  }

  /**
   * 设置指定端点范围内的尺寸大小
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param sizes - 需要设置的大小。如果该sizes的长度只有1，表示[from, to]之间的端点尺寸大小都被设置为sizes[0]。否则sizes中的尺寸
   * 组件和[from, to]之间的尺寸组件一一对应起来，即[from, to]中的第一个组件被指定为sizes[0], [from, to]中的第二个组件被指定为
   * sizes[1], etc.
   */
  public void setSizes(int from, int to, int[] sizes) {
    int len = to - from + 1;

    //参数是sizes是否合法的检查
    if (sizes.length != 1 && sizes.length != len) {
      throw new IllegalArgumentException("sizes cannot match the [" + "from" + "," + "to" + "]");
    }

    // Old sizes are read before the write so that the event and a later undo can restore them;
    // reading after setSizes0 would capture the new values.
    int[] oldSizes = getSizes(from, to);
    setSizes0(from, to, sizes);
    fireSizeUpdated(from, to, oldSizes, sizes);

    //如果仅仅修改了指定的单元组件区域其中之一，可能是有意图的修改，即先对单元组件设置正在调整大小，接着设置正在调整大小指定为false以
    //表示真正完成对这一区域单元组件的调整大小，最后调用fireSizeUpdated方法用以通知
    if (from == to && getSizeIsAdjusting(from)) {
      // While a single entry is adjusting, intermediate changes still fire update events but are
      // not recorded for undo. setSizeIsAdjusting(index, false) later records one edit from the
      // saved starting size to the final size.
      return;
    }
    SizeEdit edit = new SizeEdit(UPDATE, from, to, oldSizes, sizes);
    fireUndoableEditHappened(edit);
  }

  /**
   * 获取指定区域内的尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   */
  public int[] getSizes(int from, int to) {
    // Builds the result through getSize, so it works the same with or without a sequence; to equal
    // to from - 1 yields an empty array, as when setSize runs on a model with no entries.
    int len = to - from + 1;
    int[] a = new int[len];

    for (int i = 0, j = from; i < len; i++, j++) {
      a[i] = getSize(j);
    }
    return a;
  }

  /**
   * 在指定的区域添加尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param size - 新添加的尺寸
   */
  private void addSizes0(int from, int to, int size) {
    int len = to - from + 1;
    // getSizes() runs before n grows, so a freshly created sequence starts with the old n entries
    // and the insertion brings it to the new count.
    getSizes().insertEntries(from, len, size);
    // n must grow by the same len as the sequence, because getCount and the whole-range test in
    // setSizes0 depend on it.
    n += len;
    // Adjusting and hidden markers at or after from move up by len so they stay with their
    // entries.
    shiftIndices(adjustingMap, from, to, len);
    shiftIndices(visibleMap, from, to, len);
  }

  /**
   * 在指定的区域添加尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param sizes - 新添加的尺寸大小。数组元素个数要么是指定区域的端点个数，要么只有一个元素
   */
  private void addSizes0(int from, int to, int[] sizes) {
    //如果sizes数组的长度只有1，我们知道这个唯一的元素是指定区域内新添加的尺寸大小
    if (sizes.length == 1) {
      int size = sizes[0];
      addSizes0(from, to, size);
    }
    //如果sizes数组的长度是指定区域的端点个数，我们知道这
    //些元素一一对应与指定的区域
    else {
      //首先我们需要给指定的区域添加一个默认的尺寸
      addSizes0(from, to, this.size);
      //接着我们调用setSizes方法将该区域的这些端点的尺寸设置为sizes中的尺寸
      setSizes0(from, to, sizes);
    }
  }

  /**
   * 在指定的区域添加尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param size - 新添加的尺寸
   */
  public void addSizes(int from, int to, int size) {
    int[] sizes = new int[1];
    sizes[0] = size;
    addSizes(from, to, sizes);
  }

  /**
   * 在指定的区域添加尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   * @param sizes- 新添加的尺寸大小。数组元素个数要么是指定区域的端点个数，要么只有一个元素
   */
  public void addSizes(int from, int to, int[] sizes) {
    addSizes0(from, to, sizes);
    fireSizeAdded(from, to, sizes);
    // The four-argument form stores one array as both old and new sizes: undoing an ADD needs only
    // the range, and redo reinserts these sizes.
    SizeEdit edit = new SizeEdit(ADD, from, to, sizes);
    fireUndoableEditHappened(edit);
  }

  /**
   * 移除指定区域内的尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   */
  private void removeSizes0(int from, int to) {
    int len = to - from + 1;
    getSizes().removeEntries(from, len);
    n -= len;
    // Markers inside the removed range are discarded, and those after it move down by len.
    shiftIndices(adjustingMap, from, to, -len);
    shiftIndices(visibleMap, from, to, -len);
  }

  /**
   * Re-keys a map of Integer entry indices after the range [from, to] is inserted (positive delta)
   * or removed (negative delta). Keys below from stay. On insert, keys at or above from move up;
   * on removal, keys inside the range are dropped and keys above to move down. For example,
   * removing 2..4 with delta -3 keeps key 1, drops key 3 and turns key 6 into 3.
   */
  private void shiftIndices(Map map, int from, int to, int delta) {
    // Results go into a separate map so that shifted keys never collide with keys not yet visited.
    Map shifted = new HashMap();
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      int i = ((Integer) e.getKey()).intValue();
      if (i < from) {
        shifted.put(e.getKey(), e.getValue());
      }
      else if (delta > 0 || i > to) {
        shifted.put(new Integer(i + delta), e.getValue());
      }
    }
    map.clear();
    map.putAll(shifted);
  }

  /**
   * 移除指定区域内的尺寸
   * @param from - 开始的端点索引
   * @param to - 结束的端点索引
   */
  public void removeSizes(int from, int to) {
    // Sizes are captured before removal so the event and the undo edit can reinsert them.
    int[] sizes = getSizes(from, to);
    removeSizes0(from, to);
    fireSizeRemoved(from, to, sizes);
    SizeEdit edit = new SizeEdit(REMOVE, from, to, sizes);
    fireUndoableEditHappened(edit);
  }

  /**
   * Maps an entry index to its size when adjusting began; the key's presence is what marks the
   * entry as adjusting.
   */
  private Map adjustingMap = new HashMap();
  /**
   * Maps a hidden entry's index to its size before hiding. Hidden entries hold size 0, and absence
   * from this map means the entry is visible.
   */
  private Map visibleMap = new HashMap();

  /**
   * Type codes shared by the two edit classes and named by getTypeName.
   */
  private static final int SHOW = 0;

  private static final int HIDE = 1;

  private static final int ADD = 3;

  private static final int REMOVE = 4;

  private static final int UPDATE = 5;

  /**
   * 标记指定端点尺寸的指定调整状态，若正在调整则需要将这个尺寸记录下来，以避免在真正调整后使用这个尺寸来进行通知调整
   * @param index - 特定单元索引
   * @param isAdjusting - 指定特定单元的状态：正在调整或已经调整完毕
   */
  public void setSizeIsAdjusting(int index, boolean isAdjusting) {
    //获取老的指定单元的状态
    boolean oldIsAdjusting = getSizeIsAdjusting(index);
    //通过比较老的指定单元的状态以及参数中给定的状态会有三种可能：
    //       oldIsAdjusting         isAdjusting             action
    //          false                  false               不采取任何行动，始终就是停止调整
    //          true                    true               不采取任何行动，始终就是正在调整
    //          false                  true                说明当前指定单元正在进行调整，需要记录当前的尺寸
    //          true                  false                说明当前指定单元尺寸调整完毕，需要以记录下的尺寸进行通知调整后的尺寸
    //故我们只需要关注第三和第四种情况，前两种都是没有意义的
    if (oldIsAdjusting != isAdjusting) {
      Integer k = new Integer(index);
      //如果当前不是正在调整，将不再需要保存指定单元的尺寸，此时所需要的是移除此前保存的尺寸
      if (!isAdjusting) {
        //保存起来的老的尺寸
        Integer oldSize = (Integer)adjustingMap.remove(k);
        // The final size is read from the model, so the event and the single undo edit span from
        // the saved starting size to the current one, covering every intermediate setSizes call.
        Integer newSize = new Integer(getSize(index));
        int oldSizes[] = new int[1];
        oldSizes[0] = oldSize.intValue();

        int newSizes[] = new int[1];
        newSizes[0] = newSize.intValue();

        fireSizeUpdated(index, index, oldSizes, newSizes);
        fireUndoableEditHappened(new SizeEdit(UPDATE, index, index, oldSizes, newSizes));

      }
      //如果当前正在调整，则之前一定是没有正在调整，我们还未保存指定的尺寸大小
      //故此时我们需要保存其尺寸
      else{
        // Adding the key both saves the starting size and makes getSizeIsAdjusting return true.
        Integer size = new Integer(getSize(index));
        adjustingMap.put(k, size);
      }
    }
  }

  /**
   * 获取指定端点索引的正在调整状态
   * @param index - 特定的端点索引
   * @return 如果当前此特定端点正在调整则返回true，否则返回false
   */
  public boolean getSizeIsAdjusting(int index) {
    Integer k = new Integer(index);
    return adjustingMap.containsKey(k);
  }

  /**
   * Sets one entry through setSizes0 only, with no events or edits. In a one-entry model, index 0
   * is the whole range, so the value becomes the default.
   */
  private void setSizes0(int index, int size) {
    int[] sizes = new int[1];
    sizes[0] = size;
    setSizes0(index, index, sizes);
  }

  private void setVisible0(int index, boolean visible) {
    Integer k = new Integer(index);
    if (visible) {
      // Showing restores the size saved when the entry was hidden and removes its hidden marker.
      Integer size = (Integer) visibleMap.remove(k);
      setSizes0(index, size.intValue());
    }
    else {
      // Hiding saves the current size first, then zeroes the entry so it takes no room in
      // positions.
      Integer size = new Integer(getSize(index));
      visibleMap.put(k, size);
      setSizes0(index, 0);
    }
  }

  /**
   * Sets the visibility of the entry at the given index.
   *
   * @param index the index of the entry to change
   * @param visible whether the entry should be visible
   */
  public void setVisible(int index, boolean visible) {
    //具备三种基本信息：是否可得当前端点的尺寸，变化的范围，端点尺寸
    boolean oldVisible = isVisible(index);
    // Skipping unchanged states keeps a second hide from overwriting the saved size with 0.
    if (oldVisible != visible) {
      // Reading the sizes around the change gives, for example, [20] and [0] when hiding an entry
      // of size 20.
      int[] oldSizes = getSizes(index, index);
      setVisible0(index, visible);
      int[] newSizes = getSizes(index, index);
      fireVisibleChanged(index, index, oldSizes, newSizes);
      fireUndoableEditHappened(new VisibleEdit(index, oldVisible, oldSizes, newSizes));
    }
  }

  /**
   * Returns true if the specified entry is visible.
   *
   * @param index the entry to be queried
   */
  public boolean isVisible(int index) {
    Integer k = new Integer(index);
    return !visibleMap.containsKey(k);
  }

  /**
   * 若尺寸模型所包含的所以尺寸长度一样，或者说我们没有为一些尺寸指定不同于默认大小的尺寸，那么此时称尺寸模型具有固定的尺寸长度
   * @return - 如果尺寸模型具有固定的尺寸长度
   */
  public boolean isFixedSize() {
    // Stays false after any partial update, even if the sizes become equal again, until a
    // whole-range set drops the sequence.
    return this.sizes == null;
  }

  private SizeSequence getSizes() {
    // Created on first need with n entries of the default size, so the earlier uniform sizes carry
    // over.
    if (sizes == null) {
      sizes = new SizeSequence(n, size);
    }
    return sizes;
  }

  /**
   * 单元可见性改变的可撤销编辑
   */
  class VisibleEdit extends AbstractUndoableEdit implements Serializable{
    private int type;
    private int index;
    private boolean oldVisible;
    private int[] oldSizes;
    private int[] newSizes;

    public VisibleEdit(int index, boolean oldVisible, int[] oldSizes, int[] newSizes) {
      // An entry that was visible is now being hidden, so the type is HIDE; otherwise it is SHOW.
      this(oldVisible ? HIDE : SHOW, index, oldVisible, oldSizes, newSizes);
    }

    public VisibleEdit(int type, int index, boolean oldVisible, int[] oldSizes, int[] newSizes) {
      this.type = type;
      this.index = index;
      this.oldVisible = oldVisible;
      this.oldSizes = oldSizes;
      this.newSizes = newSizes;
    }

    /**
     * Uses the private setVisible0 so that replaying the change posts no new undoable edit.
     */
    private void setValue(boolean visible) {
      setVisible0(index, visible);
    }

    public void undo() throws CannotUndoException {
      super.undo();
      // The event arguments are swapped so that listeners see the new sizes going back to the old
      // ones.
      setValue(oldVisible);
      fireVisibleChanged(index, index, newSizes, oldSizes);
    }

    public void redo() throws CannotRedoException {
      super.redo();
      setValue(!oldVisible);
      fireVisibleChanged(index, index, oldSizes, newSizes);
    }

    public String toString() {
      return super.toString() +
        "[" +
        "type=" + getTypeName(type) +
        ',' +
        "index="  + index +
        ',' +
        "oldValue=" + oldVisible +
        ',' +
        "newValue=" + !oldVisible +
        "]";
    }
  }

  /**
   * 单元大小改变事件
   */
  class SizeEdit extends AbstractUndoableEdit implements Serializable {
    //可以包含的操作包括：添加，删除，更新
    private int type;
    private int from;
    private int to;
    private int[] oldSizes;
    private int[] newSizes;

    public SizeEdit(int type, int from, int to, int[] sizes) {
      // Used for ADD and REMOVE, where one array serves as both the old and the new sizes.
      this(type, from, to, sizes, sizes);
    }

    public SizeEdit(int type, int from, int to, int[] oldSizes, int[] newSizes) {
      this.type = type;
      this.from = from;
      this.to = to;
      this.oldSizes = oldSizes;
      this.newSizes = newSizes;
    }

    public void undo() throws CannotUndoException {
      super.undo();

      // Each case applies the inverse of the recorded change, then fires the matching event.
      switch (type) {
        case ADD:
          removeSizes0(from, to);
          fireSizeRemoved(from, to, newSizes);
          break;
        case REMOVE:
          // Reinserting with the saved sizes also shifts the adjusting and hidden markers back up.
          addSizes0(from, to, oldSizes);
          fireSizeAdded(from, to, oldSizes);
          break;
        case UPDATE:
          setSizes0(from, to, oldSizes);
          fireSizeUpdated(from, to, newSizes, oldSizes);
          break;
        default:
          throw new RuntimeException("Illegal type value");
      }
    }

    public void redo() throws CannotRedoException {
      super.redo();

      switch (type) {
        case ADD:
          addSizes0(from, to, newSizes);
          fireSizeAdded(from, to, newSizes);
          break;
        case REMOVE:
          removeSizes0(from, to);
          fireSizeRemoved(from, to, oldSizes);
          break;
        case UPDATE:
          setSizes0(from, to, newSizes);
          fireSizeUpdated(from, to, oldSizes, newSizes);
          break;
        default:
          throw new RuntimeException("Illegal type value");
      }
    }

    public String toString() {
      return super.toString() +
        "[" +
        "type=" + getTypeName(type) +
        ',' +
        "firstIndex=" + from +
        ',' +
        "lastIndex=" + to +
        ',' +
        "oldValue=" + oldSizes +
        ',' +
        "newValue=" + newSizes +
        "]";
    }
  }

  /**
   * Turns a type code into its name for toString; an unknown code gives a fixed text instead of an
   * exception.
   */
  private String getTypeName(int type) {
    switch (type) {
      case SHOW:
        return "SHOW";
      case HIDE:
        return "HIDE";
      case ADD:
        return "ADD";
      case REMOVE:
        return "REMOVE";
      case UPDATE:
        return "UPDATE";
      default:
        return "Illegal type value";
    }
  }

}
