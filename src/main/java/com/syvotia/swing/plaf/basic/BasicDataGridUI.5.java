package com.syvotia.swing.plaf.basic;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.plaf.DataGridUI;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

/**
 * A table UI for JDataGrid that adds range filling through FillHandler.
 */
public class BasicDataGridUI extends BasicTableUI implements DataGridUI {

  private HeaderCellRenderer headerRenderer;

  /**
   * A strategy for filling a target range of cells from a source range.
   */
  interface FillHandler {
    public void fill(TableModel model, Cell sourceCell, Cell targetCell);

    public void attachGrid(JDataGrid grid);

    public void setActive(boolean active);
  }

  /**
   * Fills a target range either by repeating the source values (LOOP) or by continuing a number,
   * text or date series (SAME_DIFFERENCE).
   */
  static class DefaultFillHandler
    implements FillHandler {
    private JDataGrid grid;
    /**
     * When false, fillModel also copies cell attributes from the source.
     */
    private boolean active;

    /*
     * Builds a temporary model holding the filled values for the target cell
     * and copies it into the given model. Every entry of the list describes how
     * one source row (horizontal fill) or one source column (vertical fill) is
     * continued.
     */
    private void fillModel(TableModel model, Cell sourceCell,
      Cell targetCell, List list, boolean transpose, boolean forward) {
      DataGridModel sourceModel = null;
      if (model instanceof DataGridModel) {
        sourceModel = (DataGridModel) model;
      }
      // The scratch model comes from the grid and is sized to the target, so indexes into it start
      // at 0 rather than at the target's first row or column.
      DataGridModel newModel = grid.createDataGridModel();
      newModel.setRowCount(targetCell.getHeight());
      newModel.setColumnCount(targetCell.getWidth());
      if (newModel instanceof AbstractDataGridModel) {
        ( (AbstractDataGridModel) newModel).setAutoCalculateFormula(false); //avoid to calculate default value
      }
      // transpose walks source rows and fills across columns. Otherwise it walks source columns
      // and fills down rows.
      if (transpose) {
        if (forward) {
          for (int srcRow = sourceCell.getFirstRow(), newRow = 0;
                 srcRow <= sourceCell.getLastRow(); srcRow++, newRow++) {
            // The list holds one Type per source row. newRow also indexes rows of newModel, so the
            // target must be at least as tall as the source.
            Type type = (Type) list.get(newRow);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            // Only LOOP and SAME_DIFFERENCE write values. Any other fill type leaves this row of
            // newModel without values, though attributes may still be copied below.
            if (fillType == FillType.getLoop()) {
              for (int col = sourceCell.getFirstColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getFirstColumn();
                     c <= targetCell.getLastColumn(); c++, i++) {
                int r = srcRow;
                // Cycles through the source columns. With source columns 2..3 (width 2), a
                // five-column target reads columns 2, 3, 2, 3, 2.
                int newCol = i % width + col;
                // cls stays null when the model is not a DataGridModel.
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(r, newCol);
                }
                Object val = model.getValueAt(r, newCol);
                newModel.setCellClass(cls, newRow, i);
                newModel.setValueAt(val, newRow, i);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow2 = srcRow;
                // The series continues from the last source column. With value 10 and a diff
                // factor of 3, a three-column target gets 13, 16, 19.
                int srcCol = sourceCell.getLastColumn();
                // The boundary cell must hold a Number. A null or any other value type throws
                // here.
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  // This is int arithmetic, so a series that runs past Integer.MAX_VALUE wraps to
                  // negative values.
                  newVal += diff;
                  newModel.setCellClass(Integer.class, newRow, j);
                  newModel.setValueAt(new Integer(newVal), newRow, j);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                // The Double results keep the source cell's class when the model is a
                // DataGridModel, otherwise Number.class.
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  // Each step adds to the running total, so rounding error from a fractional diff
                  // builds up over a long fill.
                  newVal += diff;
                  newModel.setCellClass(cls, newRow, j);
                  newModel.setValueAt(new Double(newVal), newRow, j);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Type newType = new Type();
                // Only the numeric start is taken from the parsed text. The prefix and suffix come
                // from the row's type, so prefix "Q", start 2 and diff 1 give "Q3", "Q4".
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  start += diff;
                  String newText = Type.getPrefix(type) + start;
                  // A null suffix is skipped, so it is not appended as text.
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, newRow, j);
                  newModel.setValueAt(newText, newRow, j);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getLastColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                // The filled dates keep the source cell's class when the model is a DataGridModel,
                // otherwise Date.class.
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                // In forward fills the roll direction comes from the row's type. The same
                // expression appears in the backward branches, where forward is false, so those
                // always roll down.
                boolean isUp = Type.isUp(type) && forward;
                for (int j = 0, c = targetCell.getFirstColumn(); c <= targetCell.getLastColumn(); c++, j++) {
                  // One Calendar is created lazily and shared by every handler. setTime on each
                  // step replaces the time it holds, but the time zone and locale stay those in
                  // force when it was first created.
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  // Calendar.roll changes one field by a single unit without carrying into larger
                  // fields, so rolling DATE up from January 31 gives January 1 of the same month.
                  // Each step rolls from the previous result, so the dates move one unit per
                  // target cell.
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  // Calendar.getTime returns a plain Date. Rewrapping keeps java.sql.Date, Time
                  // and Timestamp values in their own class, so the filled cell holds the same
                  // kind of value as the source.
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, newRow, j);
                  newModel.setValueAt(newDate, newRow, j);
                }
              }
              else {
                // An unrecognised value type is only logged, and the row's cells in newModel get
                // no values.
                if (getLogger().isLoggable(Level.FINE)) {
                  getLogger().fine("type error, fill type  should be loop");
                }
              }
            }
            // Attributes are copied only when the handler is inactive and the source is a
            // DataGridModel. They use the same cyclic mapping as the loop fill, whatever the fill
            // type.
            if (!active) {
              if (sourceModel != null) {
                for (int col = sourceCell.getFirstColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getFirstColumn();
                       c <= targetCell.getLastColumn(); c++, i++) {
                  int r = srcRow;
                  int newCol = i % width + col;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(r, newCol), newRow, i);
                }
              }
            }
          }
        }
        else {
          for (int srcRow = sourceCell.getFirstRow(), newRow = 0;
                 srcRow <= sourceCell.getLastRow(); srcRow++, newRow++) {
            Type type = (Type) list.get(newRow);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              // Backward fill writes from the target's last index toward 0 and reads from the
              // source's last column downward. With source columns 4..5 and a three-column target,
              // j=2 takes column 5, j=1 takes 4 and j=0 takes 5.
              for (int col = sourceCell.getLastColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getLastColumn(), j = targetCell.getWidth() - 1;
                     c >= targetCell.getFirstColumn(); c--, i++, j--) {
                int r = srcRow;
                int newCol = col - i % width;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(r, newCol);
                }
                Object val = model.getValueAt(r, newCol);
                newModel.setCellClass(cls, newRow, j);
                newModel.setValueAt(val, newRow, j);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow2 = srcRow;
                // Backward series start from the first source column and subtract while writing
                // from the last target index down. With value 10 and diff 3, three target columns
                // get 7 at index 2, 4 at index 1 and 1 at index 0.
                int srcCol = sourceCell.getFirstColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(Integer.class, newRow, i);
                  newModel.setValueAt(new Integer(newVal), newRow, i);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Number val = (Number) model.getValueAt(srcRow2, srcCol);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(cls, newRow, i);
                  newModel.setValueAt(new Double(newVal), newRow, i);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  start -= diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, newRow, i);
                  newModel.setValueAt(newText, newRow, i);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow2 = srcRow;
                int srcCol = sourceCell.getFirstColumn();
                Object text = model.getValueAt(srcRow2, srcCol);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow2, srcCol);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                // forward is false here, so isUp is always false and each cell is one unit earlier
                // than the cell written before it.
                boolean isUp = Type.isUp(type) && forward;
                for (int j = 0, c = targetCell.getLastColumn(), i = targetCell.getWidth() - 1; c >= targetCell.getFirstColumn(); c--, j++, i--) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, newRow, i);
                  newModel.setValueAt(newDate, newRow, i);
                }
              }
              else {
                if (getLogger().isLoggable(Level.FINE)) {
                  getLogger().fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int col = sourceCell.getLastColumn(), width = sourceCell.getWidth(), i = 0, c = targetCell.getLastColumn(), j = targetCell.getWidth() - 1;
                       c >= targetCell.getFirstColumn(); c--, i++, j--) {
                  int r = srcRow;
                  int newCol = col - i % width;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(r, newCol), newRow, j);
                }
              }
            }
          }
        }
      }
      else {
        if (forward) {
          for (int srcCol = sourceCell.getFirstColumn(), newCol = 0;
                 srcCol <= sourceCell.getLastColumn(); srcCol++, newCol++) {
            // The list holds one Type per source column. newCol also indexes columns of newModel,
            // so the target must be at least as wide as the source.
            Type type = (Type) list.get(newCol);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              for (int row = sourceCell.getFirstRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getFirstRow();
                     c <= targetCell.getLastRow(); c++, i++) {
                int c2 = srcCol;
                int newRow = i % height + row;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(newRow, c2);
                }
                Object val = model.getValueAt(newRow, c2);
                newModel.setCellClass(cls, i, newCol);
                newModel.setValueAt(val, i, newCol);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  newVal += diff;
                  newModel.setCellClass(Integer.class, j, newCol);
                  newModel.setValueAt(new Integer(newVal), j, newCol);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  newVal += diff;
                  newModel.setCellClass(cls, j, newCol);
                  newModel.setValueAt(new Double(newVal), j, newCol);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  start += diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, j, newCol);
                  newModel.setValueAt(newText, j, newCol);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow = sourceCell.getLastRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                boolean isUp = Type.isUp(type) && forward;
                for (int j = 0, c = targetCell.getFirstRow(); c <= targetCell.getLastRow(); c++, j++) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, j, newCol);
                  newModel.setValueAt(newDate, j, newCol);
                }
              }
              else {
                if (getLogger().isLoggable(Level.FINE)) {
                  getLogger().fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int row = sourceCell.getFirstRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getFirstRow();
                       c <= targetCell.getLastRow(); c++, i++) {
                  int c2 = srcCol;
                  int newRow = i % height + row;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(newRow, c2), i, newCol);
                }
              }
            }
          }
        }
        else {
          for (int srcCol = sourceCell.getFirstColumn(), newCol = 0;
                 srcCol <= sourceCell.getLastColumn(); srcCol++, newCol++) {
            Type type = (Type) list.get(newCol);
            FillType fillType = Type.getFillType(type);
            ValueType valueType = Type.getValueType(type);
            if (fillType == FillType.getLoop()) {
              for (int row = sourceCell.getLastRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getLastRow(), j = targetCell.getHeight() - 1;
                     c >= targetCell.getFirstRow(); c--, i++, j--) {
                int c2 = srcCol;
                int newRow = row - i % height;
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(newRow, c2);
                }
                Object val = model.getValueAt(newRow, c2);
                newModel.setCellClass(cls, j, newCol);
                newModel.setValueAt(val, j, newCol);
              }
            }
            else if (fillType == FillType.getSameDifference()) {
              if (valueType == ValueType.getInteger()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                int val2 = val.intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int newVal = val2;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(Integer.class, i, newCol);
                  newModel.setValueAt(new Integer(newVal), i, newCol);
                }
              }
              else if (valueType == ValueType.getDouble()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Number val = (Number) model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Number.class;
                }
                double val2 = val.doubleValue();
                double diff = Type.getDiffFactor(type).doubleValue();
                double newVal = val2;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  newVal -= diff;
                  newModel.setCellClass(cls, i, newCol);
                  newModel.setValueAt(new Double(newVal), i, newCol);
                }
              }
              else if (valueType == ValueType.getString()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Type newType = new Type();
                parseText(newType, text);
                int srcValue = Type.getInit(newType).intValue();
                int diff = Type.getDiffFactor(type).intValue();
                int start = srcValue;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  start -= diff;
                  String newText = Type.getPrefix(type) + start;
                  if (Type.getSuffix(type) != null) {
                    newText += Type.getSuffix(type);
                  }
                  newModel.setCellClass(String.class, i, newCol);
                  newModel.setValueAt(newText, i, newCol);
                }
              }
              else if (valueType == ValueType.getDate()) {
                int srcRow = sourceCell.getFirstRow();
                int c2 = srcCol;
                Object text = model.getValueAt(srcRow, c2);
                Class cls = null;
                if (sourceModel != null) {
                  cls = sourceModel.getCellClass(srcRow, c2);
                }
                else {
                  cls = Date.class;
                }
                Date srcValue = (Date) text;
                boolean isUp = Type.isUp(type) && forward;
                for (int j = 0, c = targetCell.getLastRow(), i = targetCell.getHeight() - 1; c >= targetCell.getFirstRow(); c--, j++, i--) {
                  if (calendar2 == null) {
                    calendar2 = Calendar.getInstance();
                  }
                  calendar2.setTime(srcValue);
                  calendar2.roll(Type.getField(type), isUp);
                  Date newDate = calendar2.getTime();
                  if (text instanceof java.sql.Date) {
                    newDate = new java.sql.Date(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Time) {
                    newDate = new java.sql.Time(newDate.getTime());
                  }
                  else if (text instanceof java.sql.Timestamp) {
                    newDate = new java.sql.Timestamp(newDate.getTime());
                  }
                  srcValue = newDate;
                  newModel.setCellClass(cls, i, newCol);
                  newModel.setValueAt(newDate, i, newCol);
                }
              }
              else {
                if (getLogger().isLoggable(Level.FINE)) {
                  getLogger().fine("type error, fill type  should be loop");
                }
              }
            }
            if (!active) {
              if (sourceModel != null) {
                for (int row = sourceCell.getLastRow(), height = sourceCell.getHeight(), i = 0, c = targetCell.getLastRow(), j = targetCell.getHeight() - 1;
                       c >= targetCell.getFirstRow(); c--, i++, j--) {
                  int c2 = srcCol;
                  int newRow = row - i % height;
                  newModel.setCellAttributes(sourceModel.getCellAttributes(newRow, c2), j, newCol);
                }
              }
            }
          }
        }
      }

      // This is guarded so newModel's string form is built only when FINE logging is on.
      if (getLogger().isLoggable(Level.FINE)) {
        getLogger().fine("newModel:" + newModel);
      }

      // Automatic class and value setting is turned off so that fill copies newModel's classes and
      // values as built. The finally block restores the previous flags even if fill throws.
      if (model instanceof AbstractDataGridModel) {
        AbstractDataGridModel adModel = (AbstractDataGridModel) model;
        boolean b1 = adModel.getAutoSetsCellClass();
        boolean b2 = adModel.getAutoSetsCellValue();
        adModel.setAutoSetsCellClass(false);
        adModel.setAutoSetsCellValue(false);
        try {
          adModel.fill(targetCell, newModel);
        }
        finally {
          adModel.setAutoSetsCellClass(b1);
          adModel.setAutoSetsCellValue(b2);
        }
      }
      else {
        // A plain TableModel gets no flag handling; its values are copied through the factory.
        ModelFactory.fillTableModel(model, targetCell, newModel);
      }
    }

    private static final int[] ROLL_FIELDS = new int[] {
      Calendar.DATE,
      Calendar.MONTH,
      Calendar.YEAR,
      Calendar.HOUR_OF_DAY,
      Calendar.MINUTE,
      Calendar.SECOND
    };

    private static Calendar calendar2 = null;

    private static Calendar calendar;

    /**
     * These are type-safe constants compared with ==. The private constructor keeps the set closed
     * to these three instances.
     */
    static class FillType {
      private static final FillType SAME_DIFFERENCE = new FillType(
        "SAME_DIFFERENCE");
      private static final FillType SAME_TIMES = new FillType(
        "SAME_TIMES");
      private static final FillType LOOP = new FillType(
        "LOOP");

      private String name;

      private FillType(String name) {
        this.name = name;
      }

      public String toString() {
        return this.name;
      }

      static FillType getLoop() {
        return LOOP;
      }

      static FillType getSameDifference() {
        return SAME_DIFFERENCE;
      }

    }
  }

}
