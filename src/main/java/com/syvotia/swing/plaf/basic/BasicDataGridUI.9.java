package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.plaf.DataGridUI;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicTableUI;

public class BasicDataGridUI extends BasicTableUI implements DataGridUI {
    private static final Logger logger = Logger.getLogger(BasicDataGridUI.class.getName());

    private JDataGrid grid;

    private Rectangle cellRect = new Rectangle(0, 0, 0, 0);

    private Point startPoint = new Point();

    /**
     * Per-call state (lead, anchor and the table) lives in fields and is overwritten at the start
     * of each actionPerformed.
     */
    private static class Actions extends AbstractAction {
        private static final String SELECT_NEXT_COLUMN = "selectNextColumn";
        private static final String SELECT_NEXT_COLUMN_CELL = "selectNextColumnCell";

        private static final String SELECT_FIRST_COLUMN_EXTEND_SELECTION = "selectFirstColumnExtendSelection";
        private static final String SELECT_LAST_COLUMN = "selectLastColumn";
        private static final String SELECT_LAST_COLUMN_EXTEND_SELECTION = "selectLastColumnExtendSelection";

        private static final String SELECT_FIRST_ROW = "selectFirstRow";
        private static final String SELECT_FIRST_ROW_EXTEND_SELECTION = "selectFirstRowExtendSelection";
        private static final String SELECT_LAST_ROW = "selectLastRow";
        private static final String SELECT_LAST_ROW_EXTEND_SELECTION = "selectLastRowExtendSelection";

        private static final String ADD_TO_SELECTION = "addToSelection";
        private static final String TOGGLE_AND_ANCHOR = "toggleAndAnchor";
        private static final String EXTEND_TO = "extendTo";
        private static final String MOVE_SELECTION_TO = "moveSelectionTo";

        /**
         * rowStep is passed as the dx (column) argument and columnStep as the dy (row) argument
         * everywhere below. So rowStep moves the column index and columnStep moves the row index.
         */
        protected int rowStep;
        protected int columnStep;
        protected boolean extendSelection;
        protected boolean wrapAround;
        protected boolean forward;
        protected boolean vertical;
        protected boolean useCellCount;
        protected int leadRow;
        protected int leadColumn;
        protected int anchorRow;
        protected int anchorColumn;


        private JTable table;

        public Actions(String name) {
            super(name);
        }

        public Actions(String name, int rowStep, int columnStep,
                       boolean extendSelection,
                       boolean wrapAround) {
            super(name);
            this.rowStep = rowStep;
            this.columnStep = columnStep;
            this.extendSelection = extendSelection;
            this.wrapAround = wrapAround;
        }

        public Actions(String name, boolean extendSelection,
                       boolean forward, boolean vertical, boolean useCellCount) {
            this(name, 0, 0, extendSelection, false);
            this.forward = forward;
            this.vertical = vertical;
            this.useCellCount = useCellCount;
        }

        public Actions(String name, int rowStep, int columnStep, boolean extendSelection,
                       boolean forward, boolean vertical, boolean useCellCount) {
            super(name);
            this.rowStep = rowStep;
            this.columnStep = columnStep;
            this.extendSelection = extendSelection;
            this.forward = forward;
            this.vertical = vertical;
            this.useCellCount = useCellCount;
        }

        public Actions(String name, int rowStep, int columnStep, boolean extendSelection,
                       boolean forward, boolean vertical, boolean useCellCount, boolean wrapAround) {
            super(name);
            this.rowStep = rowStep;
            this.columnStep = columnStep;
            this.extendSelection = extendSelection;
            this.forward = forward;
            this.vertical = vertical;
            this.useCellCount = useCellCount;
            this.wrapAround = wrapAround;
        }


        /**
         * max is exclusive, so the result lies in [min, max - 1]. For example, clampIndex(7, 0, 5)
         * is 4 and clampIndex(-2, 0, 5) is 0. With max 0 (an empty table) the result is -1.
         */
        private int clampIndex(int value, int min, int max) {
            return Math.min(Math.max(value, min), max - 1);
        }

        private void adjustLead(JTable table, int dx, int dy) {
            // While extending, the anchor fields are the moving end. The code below also treats
            // anchorRow and anchorColumn as the point that follows the key.
            if (extendSelection) {
                anchorRow = clampIndex(anchorRow + dy, 0, table.getRowCount());
                anchorColumn = clampIndex(anchorColumn + dx, 0, table.getColumnCount());
            } else {
                leadRow = clampIndex(leadRow + dy, 0, table.getRowCount());
                leadColumn = clampIndex(leadColumn + dx, 0, table.getColumnCount());
            }
        }

        /**
         * Rows 2..5 selected gives 4. An empty model reports -1 for both ends, so this gives 1 and
         * is treated like a single cell.
         */
        private int selectedSpan(ListSelectionModel model) {
            return model.getMaxSelectionIndex() - model.getMinSelectionIndex() + 1;
        }

        private int compareToSelection(int rowOrColumn, ListSelectionModel model) {
            return compareToRange(rowOrColumn, model.getMinSelectionIndex(), model.getMaxSelectionIndex() + 1);
        }

        /**
         * The third argument is an exclusive upper bound, not a length. The result is -1 below
         * start, 1 at or past that bound, and 0 inside.
         */
        private int compareToRange(int rowOrColumn, int start, int length) {
            return rowOrColumn < start ? -1 :
                    rowOrColumn >= length ? 1 :
                            0;
        }

        // Moves the lead inside the selected range, or inside the whole table when at most one cell is selected,
        // wrapping around at its edges.
        private boolean moveWithin(JTable table, int dx, int dy, boolean changeLeadOnly,
                                   ListSelectionModel rows, ListSelectionModel columns) {
            int newRow = leadRow + dy;
            int newColumn = leadColumn + dx;

            int rowCount = selectedSpan(rows);
            int columnCount = selectedSpan(columns);

            // More than one selected cell keeps the lead inside the selection rectangle. Otherwise
            // the whole table is the range.
            boolean checkRowAdjustment = rowCount * columnCount > 1;
            int deltaRows;
            int deltaColumns;
            if (checkRowAdjustment) {
                deltaRows = compareToSelection(newRow, rows);
                deltaColumns = compareToSelection(newColumn, columns);
            } else {
                rowCount = table.getRowCount();
                columnCount = table.getColumnCount();
                deltaRows = compareToRange(newRow, 0, rowCount);
                deltaColumns = compareToRange(newColumn, 0, columnCount);
            }


            // Wraps by at most one span. With rows 2..5 selected (span 4), a lead on row 5
            // stepping down gives newRow 6, which compares as 1, so the lead becomes 6 - 4 = 2. A
            // step longer than the span still lands outside the range.
            leadRow = newRow - rowCount * deltaRows;
            leadColumn = newColumn - columnCount * deltaColumns;

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("moveWithin: leadRow=" + leadRow + ",leadColumn=" + leadColumn);
            }

            if (!changeLeadOnly) {
                // Carry step: a row overflow of +1 or -1 moves the column by one, and a column
                // overflow moves the row. The lead therefore walks the range in order and moves to
                // the next column after the last row. The recursive call passes changeLeadOnly
                // true, so the carry happens only once.
                return moveWithin(table, deltaRows, deltaColumns, true, rows, columns);
            }
            return checkRowAdjustment;
        }


        public String getName() {
            return (String) getValue(Action.NAME);
        }

        public void actionPerformed(ActionEvent e) {
            // Names are compared with ==, so actions must be built from string literals or these
            // constants. An equal string built another way matches none of the branches below.
            String name = getName();
            table = (JTable) e.getSource();
            JDataGrid grid = (JDataGrid) table;

            boolean ltr = table.getComponentOrientation().isLeftToRight();

            ListSelectionModel sm = table.getSelectionModel();
            ListSelectionModel cs = table.getColumnModel().getSelectionModel();

            leadRow = sm.getLeadSelectionIndex();
            leadColumn = cs.getLeadSelectionIndex();

            anchorRow = sm.getAnchorSelectionIndex();
            anchorColumn = cs.getAnchorSelectionIndex();

            // forward is stored on the shared action instance, so this flip for right-to-left
            // remains in place for later invocations.
            if (!table.getComponentOrientation().isLeftToRight()) {
                if (name == "scrollLeftChangeSelection" ||
                        name == "scrollLeftExtendSelection") {
                    forward = true;
                } else if (name == "scrollRightChangeSelection" ||
                        name == "scrollRightExtendSelection") {
                    forward = false;
                }
            }

            DataGridModel dataGridModel = grid.getDataGridModel();
            List l = grid.getSelectionList();

            Cell cell = null;

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("leadRow=" + leadRow + ",leadColumn=" + leadColumn);
                logger.fine("anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                logger.fine("---------------");
            }


            // The lead is -1 when a model has no lead, and then no selected cell is looked up.
            if (leadRow != -1 && leadColumn != -1) {
                // Scans from the end and does not break, so the cell left in cell is the
                // lowest-index list entry that contains the lead.
                for (int i = l.size() - 1; i >= 0; i--) {
                    Cell c = (Cell) l.get(i);
                    if (c.contains(leadRow, leadColumn)) {
                        cell = c;
                    }
                }
            }

            if (cell != null) {
                if (dataGridModel != null) {
                    if (extendSelection) {
                        if (vertical) {
                            if (forward) {
                                anchorRow = rowAfterSpan(leadRow, cell, dataGridModel);
                            } else {
                                anchorRow = rowBeforeSpan(leadRow, cell, dataGridModel);
                            }
                        } else {
                            // Horizontal direction also depends on orientation. Forward in
                            // left-to-right moves toward higher columns, while forward in
                            // right-to-left moves toward lower ones.
                            if (forward ^ ltr) {
                                anchorColumn = previousColumn(leadColumn, cell, dataGridModel);
                            } else {
                                anchorColumn = nextColumn(leadColumn, cell, dataGridModel);
                            }
                        }
                    } else {
                        // Sets the lead at the far edge of a spanned cell before stepping, so one
                        // key press moves past the whole span.
                        if (dataGridModel.isSpannedCell(cell)) {
                            if (vertical) {
                                if (forward) {
                                    leadRow = cell.getLastRow();
                                } else {
                                    leadRow = cell.getFirstRow();
                                }
                            } else {
                                if (forward ^ ltr) {
                                    leadColumn = cell.getFirstColumn();
                                } else {
                                    leadColumn = cell.getLastColumn();
                                }
                            }
                        }
                    }
                }
            }

            // For these names, rowStep and columnStep are recomputed on every call. The
            // constructor step values only apply to the other names.
            if (name == "scrollLeftChangeSelection" ||
                    name == "scrollLeftExtendSelection" ||
                    name == "scrollRightChangeSelection" ||
                    name == "scrollRightExtendSelection" ||
                    name == "scrollUpChangeSelection" ||
                    name == "scrollUpExtendSelection" ||
                    name == "scrollDownChangeSelection" ||
                    name == "scrollDownExtendSelection" ||
                    name == "selectFirstColumn" ||
                    name == "selectFirstColumnExtendSelection" ||
                    name == "selectFirstRow" ||
                    name == "selectFirstRowExtendSelection" ||
                    name == "selectLastColumn" ||
                    name == "selectLastColumnExtendSelection" ||
                    name == "selectLastRow" ||
                    name == "selectLastRowExtendSelection") {
                // A step the size of the whole table always overshoots, so the clamping in
                // adjustLead turns it into a jump to the first or last row or column.
                if (useCellCount) {
                    if (vertical) {
                        // Scroll the viewport by the number of rows in the table
                        int rowCount = table.getRowCount();
                        rowStep = 0;
                        columnStep = forward ? rowCount : -rowCount;
                    } else {
                        // Scroll the viewport by the number of columns in the table
                        int columnCount = table.getColumnCount();
                        columnStep = 0;
                        rowStep = forward ? columnCount : -columnCount;
                    }
                } else {
                    // Scroll the viewport by one page
                    if (!(table.getParent().getParent() instanceof JScrollPane)) {
                        return;
                    }

                    // Viewport size; the step is one visible page. For example, with 16-pixel
                    // rows, a 160-pixel viewport and the lead on row 10, the point lands at y =
                    // 320, which is row 20, so the step is 10.
                    Dimension delta = table.getParent().getSize();
                    int start = vertical ? leadRow : leadColumn;
                    Rectangle visibleRect;
                    if (vertical) {
                        visibleRect = table.getCellRect(start, 0, true);
                        visibleRect.y += forward ? delta.height : -delta.height;

                        rowStep = 0;
                        int newRow = table.rowAtPoint(visibleRect.getLocation());
                        // Past the last row, rowAtPoint gives -1. Using the row count instead lets
                        // adjustLead clamp to the last row. Going backward, -1 is kept, and the
                        // resulting step clamps to row 0.
                        if (newRow == -1 && forward) {
                            newRow = table.getRowCount();
                        }
                        columnStep = newRow - start;
                    } else {
                        visibleRect = table.getCellRect(0, start, true);
                        visibleRect.x += forward ? delta.width : -delta.width;

                        // Holds a column index despite its name.
                        int newRow = table.columnAtPoint(visibleRect.getLocation());
                        if (newRow == -1 && forward) {
                            newRow = table.getColumnCount();
                        }
                        rowStep = newRow - start;
                        columnStep = 0;
                    }
                }
            }

            if (name == "selectNextRow" ||
                    name == "selectNextRowCell" ||
                    name == "selectNextRowExtendSelection" ||
                    name == "selectNextRowChangeLead" ||
                    name == "selectNextColumn" ||
                    name == "selectNextColumnCell" ||
                    name == "selectNextColumnExtendSelection" ||
                    name == "selectNextColumnChangeLead" ||
                    name == "selectPreviousRow" ||
                    name == "selectPreviousRowCell" ||
                    name == "selectPreviousRowExtendSelection" ||
                    name == "selectPreviousRowChangeLead" ||
                    name == "selectPreviousColumn" ||
                    name == "selectPreviousColumnCell" ||
                    name == "selectPreviousColumnExtendSelection" ||
                    name == "selectPreviousColumnChangeLead" ||
                    name == "scrollLeftChangeSelection" ||
                    name == "scrollLeftExtendSelection" ||
                    name == "scrollRightChangeSelection" ||
                    name == "scrollRightExtendSelection" ||
                    name == "scrollUpChangeSelection" ||
                    name == "scrollUpExtendSelection" ||
                    name == "scrollDownChangeSelection" ||
                    name == "scrollDownExtendSelection" ||
                    name == "selectFirstColumn" ||
                    name == "selectFirstColumnExtendSelection" ||
                    name == "selectFirstRow" ||
                    name == "selectFirstRowExtendSelection" ||
                    name == "selectLastColumn" ||
                    name == "selectLastColumnExtendSelection" ||
                    name == "selectLastRow" ||
                    name == "selectLastRowExtendSelection") {
                // A running edit must commit first. If the editor refuses to stop, the key is
                // ignored and editing continues.
                if (table.isEditing() &&
                        !table.getCellEditor().stopCellEditing()) {
                    return;
                }
                boolean changeLeadOnly = false;
                // The ChangeLead names only differ from a plain move when the relevant model
                // allows multiple intervals.
                if (name == "selectNextRowChangeLead" ||
                        name == "selectPreviousRowChangeLead") {
                    changeLeadOnly = sm.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
                } else if (name == "selectNextColumnChangeLead" ||
                        name == "selectPreviousColumnChangeLead") {
                    changeLeadOnly = cs.getSelectionMode() == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
                }

                if (changeLeadOnly) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("invoked in changeLead");
                    }
                    adjustLead(table, rowStep, columnStep);
                    grid.changeSelection(leadRow, leadColumn, false, false);
                    grid.repaintCell(leadRow, leadColumn);
                } else if (!wrapAround) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("invoked in not selection");
                    }
                    adjustLead(table, rowStep, columnStep);
                    if (extendSelection) {
                        if (cell != null && !cell.isSingleCell()) {
                            int oldLeadRow = leadRow;
                            int oldLeadColumn = leadColumn;
                            int oldAnchorRow = anchorRow;
                            int oldAnchorColumn = anchorColumn;

                            int aFirstRow = cell.getFirstRow();
                            int aLastRow = cell.getLastRow();

                            int aFirstColumn = cell.getFirstColumn();
                            int aLastColumn = cell.getLastColumn();

                            // When extending from a merged cell, the cross axis covers the cell's
                            // full width or height. The lead snaps to whichever edge lies on the
                            // far side of the moving anchor.
                            if (vertical) {
                                anchorColumn = aFirstColumn;
                                leadColumn = aLastColumn;

                                if (forward) {
                                    if (anchorRow > aLastRow) {
                                        leadRow = aFirstRow;
                                    } else if (anchorRow <= leadRow) {
                                        leadRow = aLastRow;
                                    }
                                } else {
                                    if (anchorRow < aFirstRow) {
                                        leadRow = aLastRow;
                                    } else if (anchorRow >= leadRow) {
                                        leadRow = aFirstRow;
                                    }
                                }
                            } else {
                                anchorRow = aFirstRow;
                                leadRow = aLastRow;

                                if (forward) {
                                    if (anchorColumn > aLastColumn) {
                                        leadColumn = aFirstColumn;
                                    } else if (anchorColumn <= leadColumn) {
                                        leadColumn = aLastColumn;
                                    }
                                } else {
                                    if (anchorColumn < aFirstColumn) {
                                        leadColumn = aLastColumn;
                                    } else if (anchorColumn >= leadColumn) {
                                        leadColumn = aFirstColumn;
                                    }
                                }
                            }

                            // Old and new anchor/lead values are passed together.
                            grid.changeSelection(anchorRow, leadRow,
                                    anchorColumn, leadColumn,
                                    oldAnchorRow, oldLeadRow,
                                    oldAnchorColumn, oldLeadColumn,
                                    false,
                                    extendSelection,
                                    true);
                        } else {
                            selectCellWithLead(grid, anchorRow, anchorColumn, false, extendSelection);
                        }
                    } else {
                        // In a plain move, landing inside a span puts the lead on its far edge in
                        // the direction of travel, so the next step leaves that span.
                        if (dataGridModel != null) {
                            Cell nextCell = dataGridModel.getCellSpans(leadRow, leadColumn);
                            if (nextCell != null) {
                                if (vertical) {
                                    if (forward) {
                                        leadRow = nextCell.getLastRow();
                                    } else {
                                        leadRow = nextCell.getFirstRow();
                                    }
                                } else {
                                    if (forward ^ ltr) {
                                        leadColumn = nextCell.getFirstColumn();
                                    } else {
                                        leadColumn = nextCell.getLastColumn();
                                    }
                                }
                            }
                        }
                        selectCell(grid, leadRow, leadColumn, false, extendSelection);
                    }
                } else {
                    // Cycling stays inside the selection only if it holds more than one entry, or
                    // one entry that is neither a single cell nor a spanned cell and that contains
                    // the anchor.
                    boolean otherSelected = true;
                    if (l.isEmpty()) {
                        otherSelected = false;
                    } else if (l.size() == 1) {
                        if (cell.isSingleCell()) {
                            otherSelected = false;
                        } else if (dataGridModel != null &&
                                dataGridModel.isSpannedCell(cell)) {
                            otherSelected = false;
                        } else if (cell != null &&
                                anchorRow >= 0 &&
                                anchorColumn >= 0 &&
                                !cell.contains(anchorRow, anchorColumn)) {
                            otherSelected = false;
                        }
                    }
                    if (otherSelected) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("invoked in other selected");
                        }


                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("before other selected: leadRow=" + leadRow + ",leadColumn=" + leadColumn);
                        }
                        int startRow = leadRow;
                        int startColumn = leadColumn;

                        // Row-major walk inside the current selected cell. A multi-column span is
                        // skipped by jumping to its last column first.
                        if (forward) {
                            while (true) {
                                Cell nextCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (nextCell != null && !nextCell.isSingleColumn()) {
                                    leadColumn = nextCell.getLastColumn();
                                }

                                leadColumn++;
                                if (leadColumn > cell.getLastColumn()) {
                                    leadColumn = cell.getFirstColumn();
                                    leadRow++;
                                }
                                // Past the end of the block, a single selection wraps to its first
                                // row. With several entries, the walk moves to the first cell of
                                // the next entry, cycling back to entry 0.
                                if (leadRow > cell.getLastRow()) {
                                    if (l.size() == 1) {
                                        leadRow = cell.getFirstRow();
                                    } else {
                                        int index = l.indexOf(cell);
                                        index++;
                                        if (index == l.size()) {
                                            index = 0;
                                        }
                                        Cell rotatedCell = (Cell) l.get(index);
                                        leadRow = rotatedCell.getFirstRow();
                                        leadColumn = rotatedCell.getFirstColumn();

                                        break;
                                    }
                                }

                                Cell startCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                // Stops only on the top row of a span, so the lead never rests on
                                // a lower row of a merged cell. The backward walk mirrors this
                                // with the last row.
                                if (startCell == null ||
                                        startCell.isSingleRow() ||
                                        leadRow == startCell.getFirstRow()) {//we found next cell
                                    break;
                                }
                            }
                        } else {
                            while (true) {
                                Cell nextCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (nextCell != null && !nextCell.isSingleColumn()) {
                                    leadColumn = nextCell.getFirstColumn();
                                }

                                leadColumn--;
                                if (leadColumn < cell.getFirstColumn()) {
                                    leadColumn = cell.getLastColumn();
                                    leadRow--;
                                }
                                if (leadRow < cell.getFirstRow()) {
                                    if (l.size() == 1) {
                                        leadRow = cell.getLastRow();
                                    } else {
                                        int index = l.indexOf(cell);
                                        index--;
                                        if (index == -1) {
                                            index = l.size() - 1;
                                        }
                                        Cell rotatedCell = (Cell) l.get(index);
                                        leadRow = rotatedCell.getLastRow();
                                        leadColumn = rotatedCell.getLastColumn();

                                        break;
                                    }
                                }

                                Cell startCell = dataGridModel == null ? null : dataGridModel.getCellSpans(leadRow, leadColumn);
                                if (startCell == null ||
                                        startCell.isSingleRow() ||
                                        leadRow == startCell.getLastRow()) {//we found next cell
                                    break;
                                }
                            }
                        }
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("after other selected: leadRow=" + leadRow + ",leadColumn=" + leadColumn);
                        }

                        // Only lead and anchor are set here, both to the same cell. No selectCell
                        // call is made on this path.
                        grid.getCellSelectionModel().setLeadSelectionCell(leadRow, leadColumn);
                        grid.getCellSelectionModel().setAnchorSelectionCell(leadRow, leadColumn);
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("invoked in other NOT selected");
                            logger.fine("dx=" + rowStep + ",dy=" + columnStep +
                                    ",leadRow=" + leadRow + ",leadColumn=" + leadColumn +
                                    ",anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                        }

                        // The true result means more than one cell was selected and the move
                        // stayed inside that range.
                        if (moveWithin(table, rowStep, columnStep, false, sm, cs)) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("move with selected range");
                                logger.fine("dx=" + rowStep + ",dy=" + columnStep +
                                        ",leadRow=" + leadRow + ",leadColumn=" + leadColumn +
                                        ",anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                            }

                            selectCell(grid, leadRow, leadColumn, false, false);
                        } else {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("NOT move with selected range");
                                logger.fine("dx=" + rowStep + ",dy=" + columnStep +
                                        ",leadRow=" + leadRow + ",leadColumn=" + leadColumn +
                                        ",anchorRow=" + anchorRow + ",anchorColumn=" + anchorColumn);
                            }
                            selectCell(grid, leadRow, leadColumn, false, false);
                        }
                    }
                }
            } else if (name == "cancel") {
                table.removeEditor();
            } else if (name == "selectAll") {
                table.selectAll();
            } else if (name == "clearSelection") {
                table.clearSelection();
            } else if (name == "startEditing") {
                // Without focus, the first invocation only finishes any editor and takes focus.
                // Editing starts on the next invocation.
                if (!table.hasFocus()) {
                    CellEditor cellEditor = table.getCellEditor();
                    if (cellEditor != null && !cellEditor.stopCellEditing()) {
                        return;
                    }
                    table.requestFocus();
                    return;
                }
                table.editCellAt(leadRow, leadColumn);
                Component editorComp = table.getEditorComponent();
                if (editorComp != null) {
                    editorComp.requestFocus();
                }
            } else if (name == "addToSelection") {
                selectCell(grid, leadRow, leadColumn, true, false);
            } else if (name == "toggleAndAnchor") {
                selectCell(grid, leadRow, leadColumn, true, false);
            } else if (name == "extendTo") {
                selectCell(grid, leadRow, leadColumn, false, true);
            } else if (name == "moveSelectionTo") {
                selectCell(grid, leadRow, leadColumn, false, false);
            }
        }


        /**
         * Anchor row for extending downward from a lead inside a multi-row cell. From the first
         * row, the result is the cell's last row. Otherwise the walk starts from the bottom of the
         * spans crossing the first row. If those reach the lead or the cell's bottom, the result
         * is the cell's last row.
         */
        private int rowAfterSpan(int leadRow, Cell cell, DataGridModel dataGridModel) {
            if (leadRow == cell.getFirstRow()) {
                return cell.getLastRow();
            }

            int rowMin = cell.getFirstRow();
            if (rowMin < leadRow) {
                Cell[] cellSpans = dataGridModel.getCellSpans(rowMin, rowMin, cell.getFirstColumn(), cell.getLastColumn());
                for (int i = 0; i < cellSpans.length; i++) {
                    rowMin = Math.max(rowMin, cellSpans[i].getLastRow());
                }

                if (rowMin < leadRow && rowMin < cell.getLastRow()) {
                    int nextRow = rowMin + 1;

                    Cell[] cellSpans2 = dataGridModel.getCellSpans(nextRow, cell.getLastRow(), cell.getFirstColumn(), cell.getLastColumn());
                    for (int i = 0; i < cellSpans2.length; i++) {
                        if (cellSpans2[i].getFirstRow() < nextRow) {
                            rowMin++;
                        }
                    }
                } else {
                    rowMin = cell.getLastRow();
                }
            }
            return rowMin;
        }

        /**
         * Mirror of rowAfterSpan for extending upward. From the last row, the result is the cell's
         * first row. If the spans crossing the last row reach the lead or the cell's top, the
         * result is the cell's first row.
         */
        private int rowBeforeSpan(int leadRow, Cell cell, DataGridModel dataGridModel) {
            if (leadRow == cell.getLastRow()) {
                return cell.getFirstRow();
            }

            int rowMax = cell.getLastRow();
            if (rowMax > leadRow) {
                Cell[] cellSpans = dataGridModel.getCellSpans(rowMax, rowMax, cell.getFirstColumn(), cell.getLastColumn());
                for (int i = 0; i < cellSpans.length; i++) {
                    rowMax = Math.min(rowMax, cellSpans[i].getFirstRow());
                }

                if (rowMax > leadRow && rowMax > cell.getFirstRow()) {
                    int previousRow = rowMax - 1;

                    Cell[] cellSpans2 = dataGridModel.getCellSpans(cell.getFirstRow(), previousRow, cell.getFirstColumn(), cell.getLastColumn());
                    for (int i = 0; i < cellSpans2.length; i++) {
                        if (cellSpans2[i].getLastRow() > previousRow) {
                            rowMax++;
                        }
                    }
                } else {
                    rowMax = cell.getFirstRow();
                }
            }
            return rowMax;
        }
    }

}
