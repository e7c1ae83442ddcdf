package com.syvotia.swing;

import com.syvotia.swing.event.WorkBookDataEvent;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ListModel;
import javax.swing.SingleSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Holds the sheet list and the sheet selection in one object. As a ListModel it reports sheet
 * insertions, removals and replacements, and each event carries the old and new sheets. As a
 * SingleSelectionModel it delegates to an internal DefaultSingleSelectionModel, whose changes are
 * re-fired with this workbook as the source. Every mutator keeps sheet names unique.
 */
public class WorkBook
implements ListModel, SingleSelectionModel {
  /**
   * Holds both ListDataListener and ChangeListener entries. Each fire method picks out its own
   * listeners by their class tag.
   */
  protected EventListenerList listenerList = new EventListenerList();

  /**
   * The sheets of this <code>WorkBook</code>.
   * @see WorkSheet
   * @see List
   */
  private List sheets;

  /**
   * The document properties.
   */
  private Map documentProperties;

  /**
   * The selection model.
   * @see SingleSelectionModel
   */
  private SingleSelectionModel selectionModel;

  /**
   * Stays null until the first property listener is added. While it is null, firePropertyChange
   * does nothing.
   */
  protected SwingPropertyChangeSupport changeSupport;
  
  private ChangeListener changeListener;
  /**
   * Created on the first notification and reused for every later one. Its source is always this
   * workbook.
   */
  private ChangeEvent changeEvent;

  private static final String FORMULA_CONTEXT_FACTORY =
    "com.syvotia.swing.CellFormulaContextFactory";

  /**
   * The named range list of this <code>WorkBook</code>.
   */
  private List namedRangeList;

  /**
   * Creates a workbook with no sheet.
   *
   */
  public WorkBook() {
    this(new WorkSheet[0]);
  }

  /**
   * Creates a workbook with the specified sheets.
   *
   * @param sheets the sheets of this work book
   */
  public WorkBook(WorkSheet[] sheets) {
    // 检验sheets元素的命名唯一性
    Set s = new HashSet();
    // A null element throws NullPointerException here. Names go into a HashSet, so duplicates
    // collapse and the size check catches them: three sheets, two of them named alike, give a set
    // size of 2.
    for(int i = 0; i < sheets.length; i++) {
      WorkSheet sheet = sheets[i];
      s.add(sheet.getName());
    }
    if(s.size() != sheets.length) {
      throw new IllegalArgumentException(
          "the sheet name should not be same");
    }


    // The copy keeps later changes to the caller's array out of this workbook. It also gives a
    // list that can grow and shrink, which Arrays.asList alone cannot.
    this.sheets = new ArrayList(Arrays.asList(sheets));
    // No property listener can exist yet, so the property event inside setSelectionModel fires
    // nothing here.
    setSelectionModel(createSelectionModel());

    // Runs last, once the list is in place, so every initial sheet is bound to this workbook.
    configureAllSheet();
  }

  /**
   * Configures all of the sheets.
   *
   */
  private void configureAllSheet() {
    int n = sheets.size();
    for(int i = 0; i < n; i++) {
      WorkSheet sheet = (WorkSheet)sheets.get(i);
      configureSheet(sheet);
    }
  }

  /**
   * Returns the count of all of the sheets.
   *
   * @return the count of all of the sheets
   */
  public int getSheetCount() {
    return sheets.size();
  }

  /**
   * Returns the sheet specified by the given index.
   *
   * @param index the index
   * @return the sheet specified by the given index.
   */
  public WorkSheet getSheet(int index) {
    return (WorkSheet)sheets.get(index);
  }

  /**
   * Returns the index of the first occurrence of the given sheet;
   * -1 if not found.
   *
   * @param sheet the sheet to search for
   * @return the index of the first occurrence of the given sheet
   */
  public int indexOfSheet(WorkSheet sheet) {
    return sheets.indexOf(sheet);
  }

  /**
   * Return the index of the first occurrence of a sheet whose name
   * is the same as the name argument.
   * If no such occurrence is found, or if name is null,
   * then return -1.
   *
   * @param name the sheet name to search for
   * @return the index of the first occurrence of a sheet whose name
   *         is the same as the name argument
   */
  public int indexOfSheet(String name) {
    int n = sheets.size();
    for(int i = 0; i < n; i++) {
      WorkSheet sheet = (WorkSheet)sheets.get(i);
      // A null name never matches here, so it yields -1.
      if(sheet.getName().equals(name)) { return i; }
    }
    return -1;
  }

  /**
   * Set the given sheet to the specified index.
   * If index is out of bound, IndexOutOfBoundsException will
   * be thrown. If another sheet already has the same name,
   * IllegalArgumentException will be thrown.
   *
   * @param index the index to set
   * @param sheet the sheet to set
   */
  public void setSheet(int index, WorkSheet sheet) {
    // The name check runs before anything changes, so a rejected call leaves the workbook
    // untouched. A sheet may reuse the name already held at its own slot, because a match at the
    // same index is allowed.
    int i = indexOfSheet(sheet.getName());
    if(i != -1 && i != index) {
      throw new IllegalArgumentException(
          "the sheet name should not be same");
    }

    // An invalid index throws here, still before any change.
    WorkSheet oldSheet = (WorkSheet)sheets.get(index);
    // The old sheet is unbound before the new one is bound. If the same sheet is set back at its
    // own index, the reverse order would leave it with a null workbook.
    unconfigureSheet(oldSheet);

    sheets.set(index, sheet);
    configureSheet(sheet);

    WorkSheet[] oldSheets = new WorkSheet[1];
    oldSheets[0] = oldSheet;
    WorkSheet[] newSheets = new WorkSheet[1];
    newSheets[0] = sheet;
    fireContentsChanged(this, index, index, oldSheets, newSheets);
  }

  /**
   * Adds the specified sheet to the end of this work book.
   * If sheet is null, NullPointerException will be thrown.
   * If a sheet with the same name exists, IllegalArgumentException
   * will be thrown.
   *
   * @param sheet the sheet to add
   */
  public void addSheet(WorkSheet sheet) {
    // 检验新加元素的命名唯一性
    checkName(sheet.getName());

    // ArrayList.add always returns true, so the sheet is always bound and announced.
    boolean b = sheets.add(sheet);
    if(b) {
      configureSheet(sheet);

      // The new sheet is last, so the reported interval is the single index size - 1.
      int index = sheets.size() - 1;
      WorkSheet[] newSheets = new WorkSheet[1];
      newSheets[0] = sheet;
      fireIntervalAdded(this, index, index, new WorkSheet[0], newSheets);
    }
  }

  /**
   * Adds the specified sheet at the specified position in this
   * work book.
   * If the index is out of range (index is less than zero or greater
   * than sheets count), IndexOutOfBoundsException will be thrown.
   * If sheet is null, NullPointerException will be thrown.
   * If a sheet with the same name exists, IllegalArgumentException
   * will be thrown.
   *
   * @param index the index at which the sheet is to be inserted
   * @param sheet the sheet to insert
   */
  public void addSheet(int index, WorkSheet sheet) {
    // 检验新加元素的命名唯一性
    checkName(sheet.getName());

    // An index outside 0..size throws here, before the sheet is bound or any event fires.
    sheets.add(index, sheet);
    configureSheet(sheet);

    WorkSheet[] newSheets = new WorkSheet[1];
    newSheets[0] = sheet;
    fireIntervalAdded(this, index, index, new WorkSheet[0], newSheets);
  }

  /**
   * Removes the specified sheet specified by the given index.
   * If the index is out of range (index is less than zero or equal to
   * or greater than sheets count), IndexOutOfBoundsException will be thrown.
   *
   * @param index the index of the sheet to remove
   */
  public void removeSheet(int index) {
    // An invalid index throws before any sheet is unbound.
    WorkSheet sheet = (WorkSheet)sheets.remove(index);
    unconfigureSheet(sheet);

    WorkSheet[] oldSheets = new WorkSheet[1];
    oldSheets[0] = sheet;
    // Removal events carry the removed sheet as the old sheets and an empty array as the new ones.
    // Additions do the opposite.
    fireIntervalRemoved(this, index, index, oldSheets, new WorkSheet[0]);
  }

  /**
   * Adds a listener to the list that is notified each time a change
   * to the data model occurs.
   *
   * @param l the ListDataListener
   */
  public void addListDataListener(ListDataListener l) {
    listenerList.add(ListDataListener.class, l);
  }

  /**
   * Removes a listener from the list that is notified each time a
   * change to the data model occurs.
   *
   * @param l the ListDataListener
   */
  public void removeListDataListener(ListDataListener l) {
    listenerList.remove(ListDataListener.class, l);
  }

  /**
   * Returns an array of all the list data listeners
   * registered on this model.
   *
   * @return all of this model's ListDataListeners, or an empty
   *         array if no list data listeners are currently registered
   * @see #addListDataListener
   * @see #removeListDataListener
   */
  public ListDataListener[] getListDataListeners() {
    return listenerList.getListeners(ListDataListener.class);
  }

  /**
   * Notifies all listeners that have registered interest for
   * notification on this event type.
   * The event instance is lazily created using the parameters passed into
   * the fire method.
   *
   * @param source the source object
   * @param index0 one end of the new interval
   * @param index1 the other end of the new interval
   * @param oldSheets the old sheets
   * @param newSheets the new sheets
   * @see EventListenerList
   * @see WorkBookDataEvent
   */
  private void fireContentsChanged(Object source, int index0, int index1,
      WorkSheet[] oldSheets, WorkSheet[] newSheets) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    ListDataEvent e = null;

    // Process the listeners last to first, notifying those
    // that are interested in this event
    // 将第一个元素视作事件类型，后面结偶的元素视为listener即可
    for(int i = listeners.length - 2; i >= 0; i -= 2) {
      // EventListenerList stores pairs of class and listener: even slots hold the type, odd slots
      // the listener. Walking from the end notifies the most recently added listener first.
      if(listeners[i] == ListDataListener.class) {
        // The event is built only if a matching listener exists, and that one event is shared by
        // all of them.
        if(e == null) {
          e = new WorkBookDataEvent(
              source,
              ListDataEvent.CONTENTS_CHANGED,
              index0,
              index1,
              oldSheets,
              newSheets
              );
        }
        ((ListDataListener)listeners[i + 1]).contentsChanged(e);
      }
    }
  }

  /**
   * Notifies all listeners that have registered interest for
   * notification on this event type.
   * The event instance is lazily created using the parameters passed into
   * the fire method.
   *
   * @param source the source object
   * @param index0 one end of the new interval
   * @param index1 the other end of the new interval
   * @param oldSheets the old sheets
   * @param newSheets the new sheets
   * @see EventListenerList
   * @see WorkBookDataEvent
   */
  private void fireIntervalAdded(Object source, int index0, int index1,
      WorkSheet[] oldSheets, WorkSheet[] newSheets) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    ListDataEvent e = null;

    // Process the listeners last to first, notifying those
    // that are interested in this event
    for(int i = listeners.length - 2; i >= 0; i -= 2) {
      if(listeners[i] == ListDataListener.class) {
        if(e == null) {
          e = new WorkBookDataEvent(
              source,
              ListDataEvent.INTERVAL_ADDED, 
              index0,
              index1,
              oldSheets,
              newSheets
              );
        }
        ((ListDataListener)listeners[i + 1]).intervalAdded(e);
      }
    }
  }

  /**
   * Notifies all listeners that have registered interest for
   * notification on this event type.
   * The event instance is lazily created using the parameters passed into
   * the fire method.
   *
   * @param source the source object
   * @param index0 one end of the new interval
   * @param index1 the other end of the new interval
   * @param oldSheets the old sheets
   * @param newSheets the new sheets
   * @see EventListenerList
   * @see WorkBookDataEvent
   */
  private void fireIntervalRemoved(Object source, int index0, int index1,
      WorkSheet[] oldSheets, WorkSheet[] newSheets) {
    // Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    ListDataEvent e = null;

    // Process the listeners last to first, notifying those
    // that are interested in this event
    for(int i = listeners.length - 2; i >= 0; i -= 2) {
      if(listeners[i] == ListDataListener.class) {
        if(e == null) {
          e = new WorkBookDataEvent(
              source,
              ListDataEvent.INTERVAL_REMOVED,
              index0,
              index1,
              oldSheets,
              newSheets
              );
        }
        ((ListDataListener)listeners[i + 1]).intervalRemoved(e);
      }
    }
  }

  /**
   * Returns an array of all the listeners of the given type
   * currently registered upon this WorkBook instance.
   *
   * @param listenerType the type of listeners requested
   * @return all listeners of the given type, or an empty array
   *         if none are currently registered
   */
  public EventListener[] getListeners(Class listenerType) {
    return listenerList.getListeners(listenerType);
  }

  /**
   * Returns an unmodifiable document properties map of that of this work book.
   *
   * @return a document properties map
   */
  public Map getDocumentProperties() {
    // Null until setDocumentProperties is called. The view wraps the map that is current at call
    // time. A later set replaces that map, so earlier views keep showing the old contents.
    return documentProperties == null ?
      (Map)null : Collections.unmodifiableMap(documentProperties);
  }

  /**
   * Sets the document properties map of this work book.
   *
   * @param map new document properties map
   */
  public void setDocumentProperties(Map map) {
    Map oldValue = documentProperties;
    // The copy keeps later changes to the caller's map out of this workbook. A null map throws
    // NullPointerException. The event reports the caller's map, not the copy.
    documentProperties = new HashMap(map);
    firePropertyChange("documentProperties", oldValue, map);
  }

  // implements javax.swing.ListModel

  /**
   * Returns the count of all of the sheets.
   *
   * @return the count of all of the sheets
   */
  public int getSize() {
    return sheets.size();
  }

  /**
   * Returns the sheet specified by the given index.
   *
   * @param index the index
   * @return the sheet specified by the given index.
   */
  public Object getElementAt(int index) {
    return sheets.get(index);
  }

  /**
   * Support for reporting changes to a properties.
   * The named property has, by convention, been changed from
   * <code>oldValue</code> to <code>newValue</code>.
   *
   * When <code>oldValue</code> and <code>newValue</code> are non-null,
   * this method checks if they are equal using the <code>equals</code>
   * method before firing the change event.
   *
   * @param propertyName the name of the bound property that changed.
   * @param oldValue the original value.
   * @param newValue the current value.
   * @see SwingPropertyChangeSupport
   * @see PropertyChangeSupport#firePropertyChange(java.lang.String, java.lang.Object, java.lang.Object)
   */
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

    // might as well check for this up front
    if ((changeSupport == null)) {
      return;
    }

    // Equal non-null values fire nothing. If either side is null the event always goes out, even
    // from null to null.
    if (oldValue == null ||
        newValue == null ||
          !oldValue.equals(newValue)) {
      changeSupport.firePropertyChange(
          propertyName,
          oldValue,
          newValue
          );
    }
  }

  /**
   * Adds a <code>PropertyChangeListener</code> to the listener list.
   * The listener is registered for all bound properties.
   *
   * <p>
   * If listener is <code>null</code>, no exception is thrown and
   * no action is performed.
   *
   * @param listener the PropertChangeListener to be added
   */
  public synchronized void addPropertyChangeListener(
      PropertyChangeListener listener) {

    // Synchronized, so two concurrent first adds end up sharing one support object instead of each
    // creating its own.
    if (changeSupport == null) {
      changeSupport = new SwingPropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a <code>PropertyChangeListener</code> from the listener list.
   * This method should be used to remove
   * <code>PropertyChangeListener</code>s
   * that were registered for all bound properties.
   *
   * <p>
   * If listener is <code>null</code>, no exception is thrown and
   * no action is performed.
   *
   * @param listener the PropertyChangeListener to be removed
   */
  public synchronized void removePropertyChangeListener(
      PropertyChangeListener listener) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Returns an array of all the property change listeners 
   * registered on this workbook.
   *
   * @return all of this workbook's <code>PropertyChangeListener</code>s
   *         or an empty array if no property change
   *         listeners are currently registered
   *
   * @see #addPropertyChangeListener
   * @see #removePropertyChangeListener
   */
  public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
    if (changeSupport == null) {
      // A fresh empty array, never null.
      return new PropertyChangeListener[0];
    }
    return changeSupport.getPropertyChangeListeners();
  }
    
    /**
     * 返回一个{@link DefaultSingleSelectionModel}实例
     * @return 一个{@link SingleSelectionModel}
     */
    private SingleSelectionModel createSelectionModel() {
        return new DefaultSingleSelectionModel();
    }


    /**
     * 设置此WorkBook的selectionModel属性
     * @param selectionModel 此WorkBook的selectionModel属性的新值
     * @throws NullPointerException if selectionModel is null
     */
    private void setSelectionModel(SingleSelectionModel selectionModel) {

        if (selectionModel == null) {
            throw new NullPointerException("selectionModel cannot be null");
        }

        SingleSelectionModel oldValue = this.selectionModel;
        this.selectionModel = selectionModel;
        // Listeners move only when the model object actually changes. Setting the same model twice
        // keeps a single registration.
        if (oldValue != this.selectionModel) {
            if (oldValue != null) {
                oldValue.removeChangeListener(changeListener);
                changeListener = null;
            }
            if (selectionModel != null) {
                // This relay lets the workbook's ChangeListeners hear every selection change, with
                // this workbook as the event source.
                changeListener = createChangeListener();
                selectionModel.addChangeListener(changeListener);
            }
        }

        firePropertyChange("selectionModel", oldValue, selectionModel);
    }


    /**
     * 为{@link SingleSelectionModel}构建并返回一个{@link ChangeListener}实例.
     * 数据选择模型中任意一个属性发生改变,都将导致此{@link ChangeListener#stateChanged(javax.swing.event.ChangeEvent)}方法被调用.
     * 
     * @return 一个与此workbook的数据选择模型相关联的{@link ChangeListener}实例
     */
    private ChangeListener createChangeListener() {
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fireStateChanged();
            }
        };
    }


    /**
     * Returns the currently selected sheet.
     *
     * @return the current selected sheet, null if there is no current selection
     */
    public WorkSheet getSelectedSheet() {
        // Returns null when nothing is selected. Otherwise the selected index is looked up in the
        // current sheet list.
        if(selectionModel.isSelected()) {
            int index = getSelectedIndex();
            return getSheet(index);
        }
        return null;
    }


    
    /**
     * 将此workbook的选中的工作表设置为指定名称的工作表
     * 当且仅当workbook包含了此名称的工作表
     *
     * @param name 要选择的工作表的名称
     */
    public void setSelectedSheet(String name) {
      int index = findSheetIndexByName(name);
      // An unknown or null name leaves the selection as it is and throws nothing.
      if(index != -1) {
        setSelectedIndex(index);
      }
    }

    /**
     * 由指定名称寻找工作表索引
     * 
     * @param name 工作表名称
     * @return index 工作表索引
     */
    private int findSheetIndexByName(String name) {
      int index = -1;
      if(sheets != null) {
        int n = sheets.size();
        for(int i = 0; i < n; i++) {
          WorkSheet sheet = (WorkSheet) sheets.get(i);
          if(sheet.getName().equals(name)) { 
            index = i;
            break;
          }
        }
      }
      return index;
    }

    /**
     * Returns the model's selection.
     *
     * @return the model's selection, -1 if there is no current selection
     */
    public int getSelectedIndex() {
        return selectionModel.getSelectedIndex();
    }


    /**
     * 将此workbook的选中的工作表设置为指定索引的工作表
     *
     * @param index 要选择的工作表的索引
     */
    public void setSelectedIndex(int index) {
        // The index is not checked against getSheetCount here. DefaultSingleSelectionModel fires
        // only when the index actually changes, and that change reaches this workbook's
        // ChangeListeners through the relay listener.
        selectionModel.setSelectedIndex(index);
    }


    /**
     * Clears the selection.
     */
    public void clearSelection() {
        selectionModel.clearSelection();
    }


    /**
     * Returns <code>true</code> if a workbook sheet is selected,
     * otherwise <code>false</code> is returned.
     *
     * @return boolean flag, true if a sheet is selected,
     *                  false if no sheet is selected
     */
    public boolean isSelected() {
        return selectionModel.isSelected();
    }


    /**
     * 对此对象添加一个{@link ChangeListener}.
     * 每当该工作表数据选中模型发生变化,都会触发监听器.
     *
     * @param listener 要添加的监听器
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    /**
     * 从此对象中移除一个{@link ChangeListener}
     *
     * @param listener 要移除的监听器
     */
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Returns an array of all the change listeners
     * registered on this <code>WorkBook</code> object.
     *
     * @return all of this workbook's <code>ChangeListener</code>s
     *         or an empty array if no change listeners are currently registered
     *
     * @see #addChangeListener
     * @see #removeChangeListener
     */
    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * 通过这些注册对此对象感兴趣的{@link ChangeListener}
     * 通知工作表选中状态被更改.
     * 第一次通知监听器时,将创建一个{@link ChangeEvent}实例,之后一直复用此实例,
     * 因此只有在有监听器监听此事件时才会创建.
     * @see EventListenerList
     */
    private void fireStateChanged() {
        // Walks the class and listener pairs from the end, the same way the list-data fire methods
        // do.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // 将第一个元素视作监听器类型,后面紧偶的元素视为监听器即可
            if (listeners[i]==ChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }
  /**
   * 重写<code>toString</code>方法.
   * 
   * @return this workbook's <code>toString</code> value
   */
  public String toString() {
    String s = getClass().getName() + "sheets=" + sheets;
    return s;
  }

  /**
   * Checks the name of the work sheet, throw IllegalArgumentException if
   * one existed sheet name is the same as this name.
   *
   * @param name the name to check
   */
  private void checkName(String name) {
    // Any existing sheet with an equal name is rejected, including a sheet being replaced.
    // setSheet therefore uses indexOfSheet instead, which allows that case.
    int n = getSheetCount();
    for(int i = 0; i < n; i++) {
      WorkSheet sheet = getSheet(i);
      if(sheet.getName().equals(name)) {
        throw new IllegalArgumentException(
            "the sheet name should not be same");
      }
    }
  }

  /**
   * Configures a new sheet.
   * Namely sets the workbook of the sheet to this workbook.
   *
   * @param sheet the sheet to configure
   */
  private void configureSheet(WorkSheet sheet) {
    sheet.setWorkBook(this);
  }

  /**
   * Unconfigures the specified sheet.
   * Namely sets the workbook of the sheet to null.
   *
   * @param sheet a sheet that is to be unconfigured
   */
  private void unconfigureSheet(WorkSheet sheet) {
    sheet.setWorkBook(null);
  }

  /**
   * Creates and returns {@link AbstractDataGridModel.FormulaContextFactory}
   * implementation.
   *
   * @param workSheet the work sheet
   * @return a {@link AbstractDataGridModel.FormulaContextFactory}
   *         implementation, or null if it cannot be created
   */
  AbstractDataGridModel.FormulaContextFactory
    createFormulaContextFactory(WorkSheet workSheet) {
    try {
      // The factory class is found by name at run time and must have a constructor taking
      // (WorkBook, WorkSheet). Any failure to find or construct it is printed and ends in null, so
      // callers must handle a null factory.
      Class c = Class.forName(FORMULA_CONTEXT_FACTORY);
      Class[] parameterTypes = {WorkBook.class, WorkSheet.class};
      Constructor constructor = c.getDeclaredConstructor(parameterTypes);
      Object[] args = {this, workSheet};
      AbstractDataGridModel.FormulaContextFactory factory =
        (AbstractDataGridModel.FormulaContextFactory)
        constructor.newInstance(args);
      return factory;
    } catch(IllegalArgumentException ex) {
      ex.printStackTrace();
    } catch(SecurityException ex) {
      ex.printStackTrace();
    } catch(NoSuchMethodException ex) {
      ex.printStackTrace();
    } catch(ClassNotFoundException ex) {
      ex.printStackTrace();
    } catch(InstantiationException ex) {
      ex.printStackTrace();
    } catch(InvocationTargetException ex) {
      ex.printStackTrace();
    } catch(IllegalAccessException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Returns list of named range of this work book.
   *
   * @return named range list
   */
  public List getNamedRangeList() {
    return namedRangeList;
  }

  /**
   * Sets list of named range of this work book.
   *
   * @param namedRangeList the named range list
   */
  public void setNamedRangeList(List namedRangeList) {
    Object oldValue = this.namedRangeList;
    // The list is stored as given, not copied, and getNamedRangeList returns that same list.
    // Changes made through either reference are therefore shared.
    this.namedRangeList = namedRangeList;
    firePropertyChange("namedRangeList", oldValue, namedRangeList);
  }
}
