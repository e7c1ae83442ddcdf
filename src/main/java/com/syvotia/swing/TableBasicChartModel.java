/*
 * Exposes a rectangular block of a TableModel, bounded by the cell c, as chart data. Values come
 * from the cells inside c, and names come from the row just above c and the column just left of
 * it. The seriesOnColumn flag picks the orientation: when true, rows are categories and columns
 * are series; when false, the two are swapped. Table events become whole-chart refreshes in
 * tableChanged. The finer range events of a DataGridModel become value and name updates in
 * cellChanged, given as offsets relative to c.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.DataGridModelEvent;
import com.syvotia.swing.event.DataGridModelListener;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A <code>BasicChartModel</code> implementation based on
 * a {@link TableModel}.
 **/
public class TableBasicChartModel extends AbstractBasicChartModel
implements TableModelListener, DataGridModelListener {
  /**
   * The model.
   **/
  private TableModel model;

  /**
   * The cell
   **/
  private Cell c;
  /**
   * Built on first use in cellChanged from c's bounds and then reused. rc is the single row above
   * c across its columns, and cc is the single column left of c across its rows. Each stays null
   * when c starts at row 0 or column 0, because no header slot exists there.
   */
  private Cell rc, cc;// header row, header column

  /**
   * Whether series are in columns and categories in rows.
   **/
  private boolean seriesOnColumn;

  /**
   * Creates <code>TableBasicChartModel</code> with the specified
   * table model and cell of the chart.
   * @param model the table model object
   * @param c the cell of the chart
   * @exception NullPointerException if model or cell is <code>null</code>
   **/
  public TableBasicChartModel(TableModel model, Cell c) {
    // Both arguments are checked before any listener is registered, so a failed construction
    // leaves nothing attached to the model.
    if(model == null) {
      throw new NullPointerException("model cannot be null");
    }
    if(c == null) {
      throw new NullPointerException("cell cannot be null");
    }
    this.model = model;
    this.c = c;

    model.addTableModelListener(this);
    // Only a DataGridModel reports column ranges, which cellChanged needs for per-cell updates; a
    // plain TableModel gets only the coarse tableChanged refreshes.
    if(model instanceof DataGridModel) {
      ((DataGridModel)model).addDataGridModelListener(this);
    }
  }



  // BasicChartModel Interface implementation
  /**{@inheritDoc}**/
  public int getCategoryCount() {
    // With series on columns, each row of c is one category, so the count follows c's height;
    // otherwise it follows c's width.
    if(seriesOnColumn) { return c.getHeight(); }
    else { return c.getWidth(); }
  }

  /**{@inheritDoc}**/
  public int getSeriesCount() {
    if(seriesOnColumn) { return c.getWidth(); }
    else { return c.getHeight(); }
  }

  /**{@inheritDoc}**/
  public String getCategoryName(int category) {
    if(seriesOnColumn) {
      // A header column exists only when c starts after column 0; otherwise there is nowhere to
      // read a name, and null is returned.
      if(c.getFirstColumn() > 0) {
        Object o =
          model.getValueAt(
              c.getFirstRow() + category,
              c.getFirstColumn() - 1);
        // An empty header cell yields null rather than the text "null".
        return o == null ? null : o.toString();
      } else { return null; }
    } else {
      if(c.getFirstRow() > 0) {
        Object o =
          model.getValueAt(
              c.getFirstRow() - 1,
              c.getFirstColumn() + category);
        return o == null ? null : o.toString();
      } else { return null; }
    }
  }

  /**{@inheritDoc}**/
  public void setCategoryName(String name, int category) {
    // When there is no header slot, the name is dropped without any error.
    if(seriesOnColumn) {
      if(c.getFirstColumn() > 0) {
        model.setValueAt(
            name,
            c.getFirstRow() + category,
            c.getFirstColumn() - 1);
      }
    } else {
      if(c.getFirstRow() > 0) {
        model.setValueAt(
            name,
            c.getFirstRow() - 1,
            c.getFirstColumn() + category);
      }
    }
  }

  /**{@inheritDoc}**/
  public String getSeriesName(int series) {
    // Series names come from the header row when series are columns, which is the opposite source
    // to getCategoryName.
    if(seriesOnColumn) {
      if(c.getFirstRow() > 0) {
        Object o = 
          model.getValueAt(
              c.getFirstRow() - 1,
              c.getFirstColumn() + series);
        return o == null ? null : o.toString();
      } else { return null; }
    } else {
      if(c.getFirstColumn() > 0) {
        Object o =
          model.getValueAt(
              c.getFirstRow() + series,
              c.getFirstColumn() - 1);
        return o == null ? null : o.toString();
      } else { return null; }
    }
  }

  /**{@inheritDoc}**/
  public void setSeriesName(String name, int series) {
    if(seriesOnColumn) {
      if(c.getFirstRow() > 0) {
        model.setValueAt(
            name,
            c.getFirstRow() - 1,
            c.getFirstColumn() + series);
      }
    } else {
      if(c.getFirstColumn() > 0) {
        model.setValueAt(
            name,
            c.getFirstRow() + series,
            c.getFirstColumn() - 1);
      }
    }
  }

  /**{@inheritDoc}**/
  public Number getValue(int category, int series) {
    // Example: c starts at row 4, column 2, and seriesOnColumn is false; category 1 of series 0
    // reads cell (4, 3).
    if(seriesOnColumn) {
      Object o = model.getValueAt(
          c.getFirstRow() + category,
          c.getFirstColumn() + series);
      // Anything that is not a Number, including text or an empty cell, reads as null.
      if(o instanceof Number) { return ((Number)o); }
      else { return null; }
    } else {
      Object o = model.getValueAt(
          c.getFirstRow() + series,
          c.getFirstColumn() + category);
      if(o instanceof Number) { return ((Number)o); }
      else { return null; }
    }
  }

  /**{@inheritDoc}**/
  public void setValue(Number value, int category, int series) {
    // Indexes are not checked against c's size, so offsets past c write to cells outside it.
    if(seriesOnColumn) {
      model.setValueAt(
          value,
          c.getFirstRow() + category,
          c.getFirstColumn() + series);
    } else {
      model.setValueAt(
          value,
          c.getFirstRow() + series,
          c.getFirstColumn() + category);
    }
  }



  // TableModelListener Interface implementation
  /**
   * This fires appropriate BasicChartModelEvent
   * when it receives a {@link TableModelEvent} event.
   * @param e a TableModelEvent from the model
   **/
  public void tableChanged(TableModelEvent e) {
    // A null event or a header-row event is treated as a structural change, so the whole chart is
    // refreshed.
    if(e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      fireChartChanged(null);
      return;
    }

    int firstRow = e.getFirstRow();
    int lastRow = e.getLastRow();

    if(e.getType() == TableModelEvent.INSERT) {
      // Inserts and deletes refresh the chart only when the first affected row is at or above
      // c.getLastRow(). Changes that start below that point are ignored.
      if(firstRow <= c.getLastRow()) {
        fireChartChanged(null);
      }
    } else if(e.getType() == TableModelEvent.DELETE) {
      if(firstRow <= c.getLastRow()) {
        fireChartChanged(null);
      }
    } else if(e.getType() == TableModelEvent.UPDATE) {
      // An update refreshes in two cases. It either starts at or above the header row and reaches
      // it, or it starts inside c.
      if(firstRow <= c.getFirstRow() - 1) {
        // Example: c starts at row 5, so its header row is 4. Updates to rows 2–3 are ignored,
        // while an update to rows 2–4 refreshes. An update starting at row 6 refreshes only if 6
        // is not past c's last row.
        if(lastRow >= c.getFirstRow() - 1) {
          fireChartChanged(null);
        }
      } else if(firstRow <= c.getLastRow()) {
        fireChartChanged(null);
      }
    }
  }



  // DataGridModelListener Interface implementation
  /**{@inheritDoc}**/
  public void cellChanged(DataGridModelEvent e) {
    int type = e.getType();
    int firstRow = e.getFirstRow();
    int lastRow = e.getLastRow();
    int firstColumn = e.getFirstColumn();
    int lastColumn = e.getLastColumn();

    // only these event types are mapped onto the chart
    if(type == 4 || type == 5) {
      // Each piece is the part of the event range that overlaps c, the header row or the header
      // column; a null piece is skipped below.
      Cell event = null, row = null, column = null;

      event = c.intersection(
          firstRow,
          lastRow,
          firstColumn,
          lastColumn);
      if(c.getFirstRow() > 0 && rc == null) {
        rc = new Cell(
            c.getFirstRow() - 1,
            c.getFirstRow() - 1,
            c.getFirstColumn(),
            c.getLastColumn());
      }
      if(c.getFirstColumn() > 0 && cc == null) {
        cc = new Cell(
            c.getFirstRow(),
            c.getLastRow(),
            c.getFirstColumn() - 1,
            c.getFirstColumn() - 1);
      }
      if(rc != null) {
        row = rc.intersection(
            firstRow,
            lastRow,
            firstColumn,
            lastColumn);
      }
      if(cc != null) {
        column = cc.intersection(
            firstRow,
            lastRow,
            firstColumn,
            lastColumn);
      }

      // Offsets are taken relative to c's top-left corner. Example: c spans rows 2–6 and columns
      // 1–3, and the overlap is rows 3–4, column 2. Then the row offsets are 1–2 and the column
      // offset is 1. The two pairs are passed in swapped order when series are rows.
      if(event != null) {
        if(seriesOnColumn) {
          fireValueUpdated(
              event.getFirstRow() - c.getFirstRow(),
              event.getLastRow() - c.getFirstRow(),
              event.getFirstColumn() - c.getFirstColumn(),
              event.getLastColumn() - c.getFirstColumn());
        } else {
          fireValueUpdated(
              event.getFirstColumn() - c.getFirstColumn(),
              event.getLastColumn() - c.getFirstColumn(),
              event.getFirstRow() - c.getFirstRow(),
              event.getLastRow() - c.getFirstRow());
        }
      }

      // Header-row cells are indexed by column offset and name series or categories depending on
      // the orientation.
      if(row != null) {
        if(seriesOnColumn) {
          fireSeriesNameUpdated(
              row.getFirstColumn() - c.getFirstColumn(),
              row.getLastColumn() - c.getFirstColumn());
        } else {
          fireCategoryNameUpdated(
              row.getFirstColumn() - c.getFirstColumn(),
              row.getLastColumn() - c.getFirstColumn());
        }
      }

      // Header-column cells are indexed by row offset, mirroring the header-row case.
      if(column != null) {
        if(seriesOnColumn) {
          fireCategoryNameUpdated(
              column.getFirstRow() - c.getFirstRow(),
              column.getLastRow() - c.getFirstRow());
        } else {
          fireSeriesNameUpdated(
              column.getFirstRow() - c.getFirstRow(),
              column.getLastRow() - c.getFirstRow());
        }
      }
    }
  }
}
