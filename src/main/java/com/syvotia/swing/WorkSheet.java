package com.syvotia.swing;

import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.table.TableModel;

/**
 * One sheet of a {@link WorkBook}: a named table model with its row and column sizes, its cell
 * selection and its freeze cell. When the sheet joins a workbook, a data grid model gets the
 * book's formula context, so its formulas can reach the other sheets.
 */
public class WorkSheet {

  private String name;

  private TableModel model;

  private SizeModel rowSizeModel;

  private SizeModel columnSizeModel;

  private CellSelectionModel cellSelectionModel;

  private int freezeRow;

  private int freezeColumn;

  private Map printProperties;

  private WorkBook workBook;

  /**
   * Stays null until the first property listener is added.
   */
  protected SwingPropertyChangeSupport changeSupport;

  public WorkSheet(String name, TableModel model) {
    this.name = name;
    this.model = model;
  }

  public String getName() {
    return name;
  }

  /**
   * Fires the property "name".
   */
  public void setName(String name) {
    String oldValue = this.name;
    this.name = name;
    firePropertyChange("name", oldValue, name);
  }

  public TableModel getModel() {
    return model;
  }

  public SizeModel getRowSizeModel() {
    return rowSizeModel;
  }

  public void setRowSizeModel(SizeModel rowSizeModel) {
    this.rowSizeModel = rowSizeModel;
  }

  public SizeModel getColumnSizeModel() {
    return columnSizeModel;
  }

  public void setColumnSizeModel(SizeModel columnSizeModel) {
    this.columnSizeModel = columnSizeModel;
  }

  public CellSelectionModel getCellSelectionModel() {
    return cellSelectionModel;
  }

  public void setCellSelectionModel(CellSelectionModel cellSelectionModel) {
    this.cellSelectionModel = cellSelectionModel;
  }

  public int getFreezeRow() {
    return freezeRow;
  }

  public int getFreezeColumn() {
    return freezeColumn;
  }

  public void setFreezeCell(int row, int column) {
    this.freezeRow = row;
    this.freezeColumn = column;
  }

  /**
   * Null unless the sheet carries its own print settings.
   */
  public Map getPrintProperties() {
    return printProperties;
  }

  public WorkBook getWorkBook() {
    return workBook;
  }

  /**
   * Called by the workbook when the sheet joins it (or leaves it, with null). A data grid model
   * gets the book's formula context factory, or none.
   */
  void setWorkBook(WorkBook workBook) {
    this.workBook = workBook;
    if (model instanceof AbstractDataGridModel) {
      ((AbstractDataGridModel)model).setFormulaContextFactory(
          workBook == null ? null : workBook.createFormulaContextFactory(this));
    }
  }

  public synchronized void addPropertyChangeListener(
      PropertyChangeListener listener) {
    if (changeSupport == null) {
      changeSupport = new SwingPropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(listener);
  }

  public synchronized void removePropertyChangeListener(
      PropertyChangeListener listener) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.removePropertyChangeListener(listener);
  }

  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    if (changeSupport == null) {
      return;
    }
    changeSupport.firePropertyChange(propertyName, oldValue, newValue);
  }
}
