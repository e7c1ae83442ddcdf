/*
 * Provides the shared state and behaviour of a spreadsheet-like table model: merged cell spans,
 * per-row, per-column and per-header styles kept in maps keyed by index, a set of cells holding
 * formulas, and one listener list serving table, grid, span and undoable-edit listeners.
 * Subclasses supply cell storage through getValueAt, setValueAt, getCellClass, setCellClass and
 * the per-cell attribute methods, and the code here builds on them. Changes are reported as
 * undoable edits; between a startUndoableEdit call and its matching endUndoableEdit they are
 * gathered into one compound edit, which is sent when the outermost pair closes. Typed text can be
 * turned into a Boolean, number, date or formula, with the cell class set to match. Formula
 * evaluation goes to a handler loaded by class name on first use. Row or column inserts and
 * deletes must go through adjustRowIndex or adjustColumnIndex so that keyed styles and tracked
 * formula cells follow their rows and columns.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaContext;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellEdit;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.CompoundCellEdit;
import com.syvotia.swing.cell.converter.DateConverter;
import com.syvotia.swing.event.CellSpanEvent;
import com.syvotia.swing.event.CellSpanListener;
import com.syvotia.swing.event.DataGridModelEvent;
import com.syvotia.swing.event.DataGridModelListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public abstract class AbstractDataGridModel implements DataGridModel, Serializable {
    
	/**
	 * Conversion and handler-loading failures are logged here at FINER only, so by default they
	 * pass without any visible trace.
	 */
	private static final Logger log = Logger.getLogger(AbstractDataGridModel.class.getName());

	private static final long serialVersionUID = -4866336580778021391L;

	/**
	 * Shared zero-length array, used both as the toArray type token and as the empty result of the
	 * span queries.
	 */
	static final Cell[] CELL_EMPTY = new Cell[0];

	/**
	 * Transient because listeners are not serialized; readObject gives a deserialized model a new,
	 * empty list.
	 */
	protected transient EventListenerList listenerList = new EventListenerList();

	private boolean setsClass;

	private boolean setsValue;

	/**
	 * In setConvertValueAt, text longer than one character that starts with this character is kept
	 * as a String instead of being parsed.
	 */
	private char stringEscapeChar = '\'';
	
	/**
	 * When true, changeFormulaCells evaluates each formula it finds; calculateFormula evaluates
	 * all formulas regardless of this flag.
	 */
	private boolean autoCalculateFormula = true;
	
	/**
	 * Merged ranges as Cell objects; merge refuses any range that intersects one already here, so
	 * the entries never overlap.
	 */
	List spans = new ArrayList();

	/**
	 * One single-position Cell for each grid position known to hold a Formula; adjustFormulaCells
	 * rebuilds it when rows or columns shift.
	 */
	Set formulaCells = new HashSet();

	/**
	 * Nesting depth of startUndoableEdit calls; edits are buffered only while it is above zero.
	 */
	private int editCount;

	/**
	 * Exists only while editCount is above zero, and collects every edit fired in that time.
	 */
	private CompoundCellEdit compoundEdit;

    public void setAutoSetsCellClass(boolean setsClass) {
		this.setsClass = setsClass;
	}

	public boolean getAutoSetsCellClass() {
		return setsClass;
	}

	public void setAutoSetsCellValue(boolean setsValue) {
		this.setsValue = setsValue;
	}

	public boolean getAutoSetsCellValue() {
		return setsValue;
	}
	
	public void setStringEscapeChar(char c) {
		this.stringEscapeChar = c;
	}
	
	public char getStringEscapeChar() {
		return this.stringEscapeChar;
	}
	
	public void setAutoCalculateFormula(boolean b) {
		autoCalculateFormula = b;
	}
	
	public boolean getAutoCalculateFormula() {
		return autoCalculateFormula;
	}
	
	/**
	 * Does nothing on a grid with no rows or no columns, or when no formula handler could be
	 * loaded; otherwise every formula is evaluated.
	 */
	public void calculateFormula() {
		if (getRowCount() > 0 && getColumnCount() > 0 && getFormulaHandler() != null) {
			getFormulaHandler().evaluateAllFormula();
		}
	}
	
	final void startUndoableEdit() {
		startUndoableEdit(null, null);
	}

	/**
	 * Only the outermost call creates the compound edit, so the cells passed to nested calls are
	 * ignored. Each call must be paired with endUndoableEdit.
	 */
	public final void startUndoableEdit(Cell undoCell, Cell redoCell) {
		if (editCount++ == 0) {
			compoundEdit = new CompoundCellEdit(undoCell, redoCell);
		}
	}

	/**
	 * When the depth returns to zero, the compound edit is closed and passed to
	 * fireUndoableEditHappened while editCount is already zero, so it goes to listeners instead of
	 * into itself. It is then dropped.
	 */
	public final void endUndoableEdit() {
		if (--editCount == 0) {
			compoundEdit.end();
			fireUndoableEditHappened(compoundEdit);
			compoundEdit = null;
		}
	}

	/**
	 * Linear scan over all spans. checkCell throws IndexOutOfBoundsException for a position
	 * outside the grid, so callers get an exception, not false.
	 */
	public boolean hasCellSpans(int rowIndex, int columnIndex) {
		checkCell(rowIndex, columnIndex);
		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) spans.get(i);
			if (c.contains(rowIndex, columnIndex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first span that contains the position, or null when the cell is not merged;
	 * spans never overlap, so at most one can match.
	 */
	public Cell getCellSpans(int rowIndex, int columnIndex) {
		checkCell(rowIndex, columnIndex);
		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) spans.get(i);
			if (c.contains(rowIndex, columnIndex)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * True if any span shares at least one cell with the inclusive rectangle; invalid bounds throw
	 * from checkCell.
	 */
	public boolean hasCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		checkCell(firstRow, lastRow, firstColumn, lastColumn);
		int n = spans.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) spans.get(i);
			if (c.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike the boolean form, an invalid range here yields an empty array instead of an
	 * exception.
	 */
	public Cell[] getCellSpans(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		try {
			checkCell(firstRow, lastRow, firstColumn, lastColumn);
		} catch (Exception e) {
			return CELL_EMPTY;
		}
		// The list is created on the first loop pass, so with no spans at all the shared empty
		// array is returned directly.
		List l = null;
		int n = spans.size();
		for (int i = 0; i < n; i++) {
			if (l == null) {
				l = new ArrayList();
			}
			Cell c = (Cell) spans.get(i);
			if (c.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
				l.add(c);
			}
		}
		return l == null ? CELL_EMPTY : (Cell[]) l.toArray(CELL_EMPTY);
	}

	/**
	 * Matches only a span equal to c, not one that merely contains it.
	 */
	public boolean isSpannedCell(Cell c) {
		checkCell(c);
		return spans.contains(c);
	}

	public Cell[] getSpannedCells() {
		return (Cell[]) spans.toArray(CELL_EMPTY);
	}

	/**
	 * A single cell cannot be merged, and neither can a range touching an existing span. On
	 * success, span listeners are told first, then grid listeners get a span event, and last an
	 * undoable edit is fired, which joins the open compound edit if there is one.
	 */
	public boolean merge(Cell spans) {
		checkCell(spans);
		if (spans.isSingleCell()) {
			return false;
		}
		if (hasCellSpans(spans.getFirstRow(), spans.getLastRow(), spans.getFirstColumn(), spans.getLastColumn())) {
			return false;
		}
		if (this.spans.contains(spans)) {
			return true;
		}
		this.spans.add(spans);
		fireCellMerged(spans);
		fireCellSpanChanged(spans);
		fireUndoableEditHappened(new SpanEdit(MERGE_SPAN, spans));
		return true;
	}

	/**
	 * Removes only a span equal to the argument; a range that is inside a span, or only partly
	 * overlaps one, returns false and fires nothing.
	 */
	public boolean split(Cell spans) {
		checkCell(spans);
		if (spans.isSingleCell()) {
			return false;
		}
		boolean split = this.spans.remove(spans);
		if (split) {
			fireCellSplitted(spans);
			fireCellSpanChanged(spans);
			fireUndoableEditHappened(new SpanEdit(SPLIT_SPAN, spans));
		}
		return split;
	}

	/**
	 * Applies the per-cell setter to every position in the inclusive rectangle, so any events come
	 * from those per-cell calls, one for each cell.
	 */
	public void setCellAttributes(AttributeSet attributes, Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				setCellAttributes(attributes, i, j);
			}
		}
	}

	/**
	 * Same loop as setCellAttributes, giving every cell in the rectangle the class cc.
	 */
	public void setCellClass(Class cc, Cell c) {
		int r1 = c.getFirstRow();
		int r2 = c.getLastRow();
		int c1 = c.getFirstColumn();
		int c2 = c.getLastColumn();
		for (int i = r1; i <= r2; i++) {
			for (int j = c1; j <= c2; j++) {
				setCellClass(cc, i, j);
			}
		}
	}
	
	/**
	 * src is indexed by row offset and then column offset from dest's top-left corner. It must
	 * hold at least getHeight lists, each with at least getWidth AttributeSets, or an
	 * IndexOutOfBoundsException ends the copy part way. Returns true whenever it completes.
	 */
	public boolean fillCellAttributes(Cell dest, java.util.List[] src) {
		int firstRow = dest.getFirstRow();
		int firstColumn = dest.getFirstColumn();
		int width = dest.getWidth();
		int height = dest.getHeight(); 
		for (int i = 0; i < height; i++) {
			List row = src[i];
			for (int j = 0; j < width; j++) {
				AttributeSet a = (AttributeSet)row.get(j);
				setCellAttributes(a, firstRow + i, firstColumn + j);
			}
		}
		return true;
	}

	/**
	 * Unless overridden, clearing reports that nothing was done.
	 */
	public boolean clear(Cell c) {
		return false;
	}

	public boolean fill(Cell c, TableModel model) {
		return false;
	}

	/**
	 * Unless overridden, no sub-model is produced.
	 */
	public DataGridModel toModel(Cell c) {
		return null;
	}
	
	/**
	 * Returns a snapshot array; changing it does not change the tracked set.
	 */
	public Cell[] getFormulaCells() {
		return (Cell[])formulaCells.toArray(CELL_EMPTY);
	}
	
	/**
	 * One StyleObject per styled row, column or header index. editable starts as TRUE, so a style
	 * created only for attributes still reports the row or column as editable.
	 */
	static class StyleObject implements Serializable {

		private AttributeSet attributes;

		private Boolean editable = Boolean.TRUE;

		public AttributeSet getAttributes() {
			return attributes;
		}

		public void setAttributes(AttributeSet attributes) {
			this.attributes = attributes;
		}

		public Boolean getEditable() {
			return editable;
		}

		public void setEditable(Boolean editable) {
			this.editable = editable;
		}
	}

	/**
	 * Shifts map keys after an insert or delete of the inclusive index range from..to, with n = to
	 * - from + 1. Insert 2..4 (n = 3): key 5 becomes 8 and key 1 stays. Delete 2..4: key 3 is
	 * dropped and key 7 becomes 4.
	 */
	private static void adjustIndex(Map map, int from, int to, boolean add) {
		if (map.isEmpty()) {
			return;
		}
		if (add) {
			// Changes are collected first, because changing the map while iterating its entry set
			// would fail.
			Set removeSet = new HashSet();
			Map addMap = new HashMap();
			int n = to - from + 1;
			for (java.util.Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				int row = ((Integer) e.getKey()).intValue();
				if (row >= from) {
					removeSet.add(e.getKey());
					addMap.put(new Integer(row + n), e.getValue()); 
				}
			}
			// Old keys are removed before the shifted ones are added. In the reverse order,
			// inserting at 2 with keys 2 and 5 would move 2 to 5 and then lose that entry when 5
			// is removed.
			map.keySet().removeAll(removeSet);
			map.putAll(addMap);
		} else {
			Set removeSet = new HashSet();
			Map addMap = new HashMap();
			int n = to - from + 1;
			for (java.util.Iterator i = map.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				int row = ((Integer) e.getKey()).intValue();
				if (row >= from && row <= to) {
					removeSet.add(e.getKey());
				} else if (row > to) {
					addMap.put(new Integer(row - n), e.getValue());
				}
			}
			map.keySet().removeAll(removeSet);
			map.putAll(addMap);
		}
	}

	/**
	 * Row index (Integer) to StyleObject; only rows that have been styled have entries.
	 */
	private Map rowStyleMap = new HashMap();

	private StyleObject getRowStyleObject(int row) {
		StyleObject so = (StyleObject) rowStyleMap.get(new Integer(row));
		return so;
	}

	private void setRowStyleObject(int row, StyleObject so) {
		rowStyleMap.put(new Integer(row), so);
	}
	
	/**
	 * Must run when rows are inserted or removed so row and row-header styles, and the tracked
	 * formula cells, stay on their rows; from..to is inclusive.
	 */
	void adjustRowIndex(int from, int to, boolean add) {
		adjustIndex(rowStyleMap, from, to, add);
		adjustIndex(rowHeaderStyleMap, from, to, add);
		adjustFormulaCells(from, to, add, true);
	}

	/**
	 * Moves the tracked formula cells the way adjustIndex moves the style keys, by row or by
	 * column: on insert, cells at or past from move up by n; on delete, cells inside from..to are
	 * dropped and cells past to move down by n.
	 */
	private void adjustFormulaCells(int from, int to, boolean add, boolean row) {
		if (formulaCells.isEmpty()) {
			return;
		}
		Set cells = new HashSet();
		// Delete rows 2..4 (n = 3): a formula at row 3 is dropped, one at row 6 moves to row 3,
		// and one at row 1 is unchanged.
		int n = to - from + 1;
		for (Iterator i = formulaCells.iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			int index = row ? c.getFirstRow() : c.getFirstColumn();
			if (add) {
				if (index >= from) {
					index += n;
				}
			} else if (index > to) {
				index -= n;
			} else if (index >= from) {
				continue;
			}
			// A new Cell is built instead of changing the old one, and only its first row and
			// column are kept, so every tracked entry stays a single position.
			cells.add(row ? new Cell(index, c.getFirstColumn()) : new Cell(c.getFirstRow(), index));
		}
		// The set is replaced in one step, after the loop, so the iteration above never sees its
		// own changes.
		formulaCells.clear();
		formulaCells.addAll(cells);
	}

	/**
	 * Nothing changes and no event fires when the new attributes equal the old by
	 * AttributeSet.isEqual. A copy is stored, so later changes to the caller's set have no effect.
	 * Passing null clears the attributes but keeps the StyleObject and its editable flag.
	 */
	public void setRowAttributes(AttributeSet attributes, int row) {
		AttributeSet old = null;
		StyleObject so = getRowStyleObject(row);
		old = so != null ? so.getAttributes() : null;
		if (!eq(old, attributes)) {
			if (so == null) {
				so = new StyleObject();
				setRowStyleObject(row, so);
			}
			AttributeSet newAs = attributes != null ? attributes.copyAttributes() : null;
			so.setAttributes(newAs);
			fireTableRowUpdated(row);
		}
	}

	/**
	 * Returns a copy, so callers cannot alter the stored style without going through the setter
	 * and its event.
	 */
	public AttributeSet getRowAttributes(int row) {
		StyleObject so = getRowStyleObject(row);
		AttributeSet a = so != null ? so.getAttributes() : null;
		return a != null ? a.copyAttributes() : null;
	}

	/**
	 * Compares against the effective value, which defaults to true, so making an unstyled row
	 * editable creates no StyleObject and fires nothing.
	 */
	public void setRowEditable(boolean editable, int row) {
		boolean old = isRowEditable(row);
		if (old != editable) {
			StyleObject so = getRowStyleObject(row);
			if (so == null) {
				so = new StyleObject();
				setRowStyleObject(row, so);
			}
			so.setEditable(editable);
			fireTableRowUpdated(row);
		}
	}

	/**
	 * A row with no StyleObject, or a null flag, counts as editable.
	 */
	public boolean isRowEditable(int row) {
		StyleObject so = getRowStyleObject(row);
		Boolean editable = so != null ? so.getEditable() : null;
		return editable != null ? editable.booleanValue() : true;
	}

	/**
	 * Unlike isRowEditable, returns null when the row has never been styled, so callers can tell
	 * an explicit setting from the default.
	 */
	public Boolean getRowEditable(int row) {
		StyleObject so = getRowStyleObject(row);
		Boolean editable = so != null ? so.getEditable() : null;
		return editable;
	}

	/**
	 * Row index to StyleObject for the row header, shifted together with rowStyleMap in
	 * adjustRowIndex.
	 */
	private Map rowHeaderStyleMap = new HashMap();

	private StyleObject getRowHeaderStyleObject(int row) {
		StyleObject so = (StyleObject) rowHeaderStyleMap.get(new Integer(row));
		return so;
	}

	private void setRowHeaderStyleObject(int row, StyleObject so) {
		rowHeaderStyleMap.put(new Integer(row), so);
	}

	/**
	 * Same rules as setRowAttributes, but stored under the header map and announced as a
	 * row-header update.
	 */
	public void setRowHeaderAttributes(AttributeSet attributes, int row) {
		AttributeSet old = null;
		StyleObject so = getRowHeaderStyleObject(row);
		old = so != null ? so.getAttributes() : null;
		if (!eq(old, attributes)) {
			if (so == null) {
				so = new StyleObject();
				setRowHeaderStyleObject(row, so);
			}
			AttributeSet newAs = attributes != null ? attributes.copyAttributes() : null;
			so.setAttributes(newAs);
			fireTableRowHeaderUpdated(row);
		}
	}

	public AttributeSet getRowHeaderAttributes(int row) {
		StyleObject so = getRowHeaderStyleObject(row);
		AttributeSet a = so != null ? so.getAttributes() : null;
		return a != null ? a.copyAttributes() : null;
	}
	
	/**
	 * Column index to StyleObject for whole-column styles and editability.
	 */
	private Map columnStyleMap = new HashMap();

	private StyleObject getColumnStyleObject(int column) {
		StyleObject so = (StyleObject) columnStyleMap.get(new Integer(column));
		return so;
	}

	private void setColumnStyleObject(int column, StyleObject so) {
		columnStyleMap.put(new Integer(column), so);
	}

	/**
	 * Column counterpart of adjustRowIndex: shifts column and column-header styles and moves
	 * tracked formula cells by column.
	 */
	void adjustColumnIndex(int from, int to, boolean add) {
		adjustIndex(columnStyleMap, from, to, add);
		adjustIndex(columnHeaderStyleMap, from, to, add);
		adjustFormulaCells(from, to, add, false);
	}

	/**
	 * Equal attributes fire nothing; otherwise a copy is stored and a single-column update event
	 * is fired.
	 */
	public void setColumnAttributes(AttributeSet attributes, int column) {
		AttributeSet old = null;
		StyleObject so = getColumnStyleObject(column);
		old = so != null ? so.getAttributes() : null;
		if (!eq(old, attributes)) {
			if (so == null) {
				so = new StyleObject();
				setColumnStyleObject(column, so);
			}
			AttributeSet newAs = attributes != null ? attributes.copyAttributes() : null;
			so.setAttributes(newAs);
			fireTableColumnUpdated(column);
		}
	}

	public AttributeSet getColumnAttributes(int column) {
		StyleObject so = getColumnStyleObject(column);
		AttributeSet a = so != null ? so.getAttributes() : null;
		return a != null ? a.copyAttributes() : null;
	}
	
	/**
	 * Same default-true comparison as setRowEditable, applied to the column map.
	 */
	public void setColumnEditable(boolean editable, int column) {
		boolean old = isColumnEditable(column);
		if (old != editable) {
			StyleObject so = getColumnStyleObject(column);
			if (so == null) {
				so = new StyleObject();
				setColumnStyleObject(column, so);
			}
			so.setEditable(editable);
			fireTableColumnUpdated(column);
		}
	}

	public boolean isColumnEditable(int column) {
		StyleObject so = getColumnStyleObject(column);
		Boolean editable = so != null ? so.getEditable() : null;
		return editable != null ? editable.booleanValue() : true;
	}

	/**
	 * Null when the column has no StyleObject, distinguishing "never set" from an explicit TRUE or
	 * FALSE.
	 */
	public Boolean getColumnEditable(int column) {
		StyleObject so = getColumnStyleObject(column);
		Boolean editable = so != null ? so.getEditable() : null;
		return editable;
	}

	/**
	 * Unless overridden, no per-cell editable value is reported.
	 */
	public Boolean getCellEditable(int rowIndex, int columnIndex) {
		return null;
	}
	
	private Map columnHeaderStyleMap = new HashMap();


	/**
	 * Supplied by package code through setFormulaContextFactory; transient, so it is null again
	 * after deserialization until set anew.
	 */
	private transient FormulaContextFactory formulaContextFactory;

	/**
	 * Loaded by reflection in getFormulaHandler; the handler is transient and is loaded again
	 * lazily after deserialization.
	 */
	private static final String CELL_FORMULA_HANDLER = "com.syvotia.swing.CellFormulaHandler";
	private transient FormulaHandler formulaHandler;
	
	private StyleObject getColumnHeaderStyleObject(int column) {
		StyleObject so = (StyleObject) columnHeaderStyleMap.get(new Integer(column));
		return so;
	}

	private void setColumnHeaderStyleObject(int column, StyleObject so) {
		columnHeaderStyleMap.put(new Integer(column), so);
	}

	/**
	 * Same rules as the row-header setter, announced through an event whose first row is the
	 * header row.
	 */
	public void setColumnHeaderAttributes(AttributeSet attributes, int column) {
		AttributeSet old = null;
		StyleObject so = getColumnHeaderStyleObject(column);
		old = so != null ? so.getAttributes() : null;
		if (!eq(old, attributes)) {
			if (so == null) {
				so = new StyleObject();
				setColumnHeaderStyleObject(column, so);
			}
			AttributeSet newAs = attributes != null ? attributes.copyAttributes() : null;
			so.setAttributes(newAs);
			fireTableColumnHeaderUpdated(column);
		}
	}

	public AttributeSet getColumnHeaderAttributes(int column) {
		StyleObject so = getColumnHeaderStyleObject(column);
		AttributeSet a = so != null ? so.getAttributes() : null;
		return a != null ? a.copyAttributes() : null;
	}

	/**
	 * Same reference, or both null, counts as equal; otherwise AttributeSet.isEqual compares
	 * contents. One null and one non-null are unequal.
	 */
	private static boolean eq(AttributeSet o1, AttributeSet o2) {
		if (o1 == o2) {
			return true;
		}
		if (o1 != null && o2 != null) {
			return o1.isEqual(o2);
		}
		return false;
	}

	/**
	 * Null-safe equals for general objects.
	 */
	private static boolean eq(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Bijective base-26 letters. For 27: 27 % 26 = 1 gives 'B', then 27 / 26 - 1 = 0; 0 % 26 gives
	 * 'A', then 0 / 26 - 1 = -1 ends the loop, so the name is "AB". 0 is "A", 25 is "Z", 26 is
	 * "AA", and a negative index gives "".
	 */
	public String getColumnName(int column) {
	    String result = "";
	    for(; column >= 0; column = column / 26 - 1)
	        result = (char)((char)(column % 26) + 'A') + result;
	    return result;
	}

	/**
	 * Unless overridden, every column reports Object, so getCellClass2 falls back to a class that
	 * the conversion code skips.
	 */
	public Class getColumnClass(int columnIndex) {
        return Object.class;
	}

    public boolean isColumnClassSet(int columnIndex) {
        return false;
    }
    
    public void addTableModelListener(TableModelListener l) {
        listenerList.add(TableModelListener.class, l); 
	}

	public void removeTableModelListener(TableModelListener l) {
        listenerList.remove(TableModelListener.class, l);
	}
    
    public TableModelListener[] getTableModelListeners() {
        return listenerList.getListeners(TableModelListener.class);
    }

	/**
	 * An event built from the source alone covers all rows and all columns.
	 */
	protected void fireTableDataChanged() {
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * A HEADER_ROW event is the standard TableModelEvent signal that the table structure changed.
	 */
	protected void fireTableStructureChanged() {
		fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	/**
	 * XTableModelEvent records whether the range is rows, columns or a header, plus the inclusive
	 * first and last index, and also fills the inherited TableModelEvent fields for plain
	 * listeners.
	 */
	protected void fireTableRowsInserted(int firstRow, int lastRow) {
		fireTableChanged(new XTableModelEvent(this, firstRow, lastRow, XTableModelEvent.ROW, TableModelEvent.INSERT));
	}

	protected void fireTableRowsUpdated(int firstRow, int lastRow) {
		fireTableChanged(new XTableModelEvent(this, firstRow, lastRow, XTableModelEvent.ROW, TableModelEvent.UPDATE));
	}

	protected void fireTableRowsDeleted(int firstRow, int lastRow) {
		fireTableChanged(new XTableModelEvent(this, firstRow, lastRow, XTableModelEvent.ROW, TableModelEvent.DELETE));
	}

	protected void fireTableColumnsInserted(int firstColumn, int lastColumn) {
		fireTableChanged(new XTableModelEvent(this, firstColumn, lastColumn, XTableModelEvent.COLUMN, TableModelEvent.INSERT));
	}

	protected void fireTableColumnsUpdated(int firstColumn, int lastColumn) {
		fireTableChanged(new XTableModelEvent(this, firstColumn, lastColumn, XTableModelEvent.COLUMN, TableModelEvent.UPDATE));
	}

	protected void fireTableColumnsDeleted(int firstColumn, int lastColumn) {
		fireTableChanged(new XTableModelEvent(this, firstColumn, lastColumn, XTableModelEvent.COLUMN, TableModelEvent.DELETE));
	}

	void fireTableColumnHeaderUpdated(int column) {
		fireTableColumnHeaderUpdated(column, column);
	}

	void fireTableColumnHeaderUpdated(int firstColumn, int lastColumn) {
		fireTableChanged(new XTableModelEvent(this, firstColumn, lastColumn, XTableModelEvent.COLUMN_HEADER, TableModelEvent.UPDATE));
	}

	void fireTableRowHeaderUpdated(int row) {
		fireTableRowHeaderUpdated(row, row);
	}

	void fireTableRowHeaderUpdated(int firstRow, int lastRow) {
		fireTableChanged(new XTableModelEvent(this, firstRow, lastRow, XTableModelEvent.ROW_HEADER, TableModelEvent.UPDATE));
	}

	/**
	 * These package-level forms attach a CompoundEdit to the event, where listeners can read it
	 * through getEdit.
	 */
	void fireTableColumnsInserted(int firstColumn, int lastColumn, CompoundEdit edit) {
		fireTableChanged(new XTableModelEvent(this, firstColumn, lastColumn, XTableModelEvent.COLUMN, TableModelEvent.INSERT, edit));
	}

	void fireTableColumnsDeleted(int firstColumn, int lastColumn, CompoundEdit edit) {
		fireTableChanged(new XTableModelEvent(this, firstColumn, lastColumn, XTableModelEvent.COLUMN, TableModelEvent.DELETE, edit));
	}

	void fireTableRowsInserted(int firstRow, int lastRow, CompoundEdit edit) {
		fireTableChanged(new XTableModelEvent(this, firstRow, lastRow, XTableModelEvent.ROW, TableModelEvent.INSERT, edit));
	}

	void fireTableRowsDeleted(int firstRow, int lastRow, CompoundEdit edit) {
		fireTableChanged(new XTableModelEvent(this, firstRow, lastRow, XTableModelEvent.ROW, TableModelEvent.DELETE, edit));
	}

	protected void fireTableColumnUpdated(int column) {
		fireTableColumnsUpdated(column, column);
	}
	
	protected void fireTableRowUpdated(int row) {
		fireTableRowsUpdated(row, row);
	}
	
	protected void fireTableCellUpdated(int row, int column) {
		 fireTableChanged(new TableModelEvent(this, row, row, column));
	}
	
	/**
	 * The listener array holds class and listener pairs. Walking it from the end visits only
	 * TableModelListener entries, the most recently added first.
	 */
	protected void fireTableChanged(TableModelEvent  e) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TableModelListener.class) {
				((TableModelListener) listeners[i + 1]).tableChanged(e);
			}
		}
	}

    public void addDataGridModelListener(DataGridModelListener l) {
        listenerList.add(DataGridModelListener.class, l); 
    }

    public void removeDataGridModelListener(DataGridModelListener l) {
        listenerList.remove(DataGridModelListener.class, l); 
    }	
	
    public DataGridModelListener[] getDataGridModelListeners() {
        return listenerList.getListeners(DataGridModelListener.class); 
    }

    /**
     * The number given to DataGridModelEvent names the kind of change: 0 here for attributes, then
     * 1 class, 2 editable, 3 span, 4 value and 5 a general change, as used by the methods below.
     */
    protected void fireCellAttributesChanged(int rowIndex, int columnIndex) {
    	fireCellChanged(new DataGridModelEvent(this, 0, rowIndex, columnIndex));
    }

    protected void fireCellAttributesChanged(Cell c) {
    	fireCellChanged(new DataGridModelEvent(this, 0, 
    			c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn()));
    }

    protected void fireCellClassChanged(int rowIndex, int columnIndex) {
    	fireCellChanged(new DataGridModelEvent(this, 1, rowIndex, columnIndex));
    }

    protected void fireCellClassChanged(Cell c) {
    	fireCellChanged(new DataGridModelEvent(this, 1, 
    			c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn()));
    }

    protected void fireCellEditableChanged(int rowIndex, int columnIndex) {
    	fireCellChanged(new DataGridModelEvent(this, 2, rowIndex, columnIndex));
    }

    protected void fireCellEditableChanged(Cell c) {
    	fireCellChanged(new DataGridModelEvent(this, 2, 
    			c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn()));
    }

    protected void fireCellSpanChanged(Cell c) {
    	fireCellChanged(new DataGridModelEvent(this, 3,
    			c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn()));
    }
    
    protected void fireCellSpanChanged(int firstRow, int lastRow, int firstColumn, int lastColumn) {
    	fireCellChanged(new DataGridModelEvent(this, 3,
    			firstRow, lastRow, firstColumn, lastColumn));
    }

    protected void fireCellValueChanged(Cell c) {
    	fireCellChanged(new DataGridModelEvent(this, 4,
    			c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn()));
    }
    
    protected void fireCellValueChanged(int rowIndex, int columnIndex) {
    	fireCellChanged(new DataGridModelEvent(this, 4,
    			rowIndex, columnIndex));
    }
    
    protected void fireCellChanged(int rowIndex, int columnIndex) {
		fireCellChanged(new DataGridModelEvent(this, 5, rowIndex, columnIndex));
	}

    protected void fireCellChanged(Cell c) {
		fireCellChanged(new DataGridModelEvent(this, 5, 
				c.getFirstRow(), c.getLastRow(), c.getFirstColumn(), c.getLastColumn()));
	}

    /**
     * Same reverse walk as fireTableChanged, delivering only to DataGridModelListener entries.
     */
    protected void fireCellChanged(DataGridModelEvent e) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == DataGridModelListener.class) {
				((DataGridModelListener) listeners[i + 1]).cellChanged(e);
			}
		}
	}

    public void addUndoableEditListener(UndoableEditListener l) {
        listenerList.add(UndoableEditListener.class, l); 
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        listenerList.remove(UndoableEditListener.class, l); 
    }	
	
    public UndoableEditListener[] getUndoableEditListeners() {
        return listenerList.getListeners(UndoableEditListener.class); 
    }

    /**
     * While a compound edit is open the edit is buffered and no listener is called. Otherwise the
     * event object is created only once a listener is found and is shared by all of them.
     */
    protected void fireUndoableEditHappened(UndoableEdit edit) {
    	if (editCount > 0 && compoundEdit != null) {
    		compoundEdit.addEdit(edit);
    		return;
    	}
		Object[] listeners = listenerList.getListenerList();
		UndoableEditEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == UndoableEditListener.class) {
				if (e == null) {
					e = new UndoableEditEvent(this, edit);
				}
				((UndoableEditListener) listeners[i + 1]).undoableEditHappened(e);
			}
		}
	}

	public void addCellSpanListener(CellSpanListener l) {
		listenerList.add(CellSpanListener.class, l); 
	}

	public void removeCellSpanListener(CellSpanListener l) {
		listenerList.remove(CellSpanListener.class, l); 
	}
    
	public CellSpanListener[] getCellSpanListeners() {
		return listenerList.getListeners(CellSpanListener.class);
	}
	
	/**
	 * One CellSpanEvent is built and sent to each CellSpanListener, the latest added first.
	 */
	protected void fireCellMerged(Cell c) {
		CellSpanEvent e = new CellSpanEvent(this, c);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellSpanListener.class) {
				((CellSpanListener) listeners[i + 1]).cellMerged(e);
			}
		}
	}

	protected void fireCellSplitted(Cell c) {
		CellSpanEvent e = new CellSpanEvent(this, c);
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellSpanListener.class) {
				((CellSpanListener) listeners[i + 1]).cellSplitted(e);
			}
		}
	}

	/**
	 * Any listener type can be read here, since all four kinds share one EventListenerList.
	 */
	public EventListener[] getListeners(Class listenerType) {
		return listenerList.getListeners(listenerType);
	}


    private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
	}

	/**
	 * Listeners are not restored: the transient list comes back empty. The formula handler and
	 * context factory stay null until they are loaded again or set.
	 */
	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		listenerList = new EventListenerList();
	}
	
	/**
	 * A TableModelEvent that also records whether the index range refers to rows, columns, the row
	 * header or the column header, and whether it is an insert, update or delete.
	 */
	static class XTableModelEvent extends TableModelEvent {

		static final int ROW = 0;
		
		static final int COLUMN = 1;
		
		static final int ROW_HEADER = 2;
		
		static final int COLUMN_HEADER = 3;
		
		/**
		 * Inclusive range in the units named by changeType, rows or columns.
		 */
		private int firstIndex;
		
		private int lastIndex;
		
	    /**
	     * One of ROW, COLUMN, ROW_HEADER or COLUMN_HEADER below.
	     */
	    private int changeType;
	    
	    /**
	     * Insert, update or delete, as given to the constructor; getType returns this field and
	     * not the inherited one.
	     */
	    private int type;
	    
	    /**
	     * Optional compound edit carried with row and column inserts and deletes; null for the
	     * other events.
	     */
	    private CompoundEdit edit;

		public XTableModelEvent(DataGridModel source, int firstIndex, int lastIndex, int changeType, int type) {
			this(source, firstIndex, lastIndex, changeType, type, null);
		}
		
		public XTableModelEvent(DataGridModel source, int firstIndex, int lastIndex, int changeType, int type, CompoundEdit edit) {
			// TableModelEvent(source) starts as an update covering all rows and all columns; the
			// branches below narrow those inherited fields for plain table listeners.
			super(source);
			this.firstIndex = firstIndex;
			this.lastIndex = lastIndex;
			this.changeType = changeType;
			this.type = type;
			this.edit = edit;
			
			// Column-header changes show up as a header-row event for one column, or for all
			// columns when the range has more than one.
			if (changeType == XTableModelEvent.COLUMN_HEADER) {
				this.firstRow = TableModelEvent.HEADER_ROW;
				if (firstIndex == lastIndex) {
					this.column = firstIndex;
				} else {
					this.column = ALL_COLUMNS;
				}
			} else if (changeType == XTableModelEvent.ROW_HEADER) {
				// row header changes keep the default event range
			} else  {
				// Row events copy the range into the inherited row fields, leaving the column as
				// all columns.
				if (changeType == XTableModelEvent.ROW) {
					this.firstRow = firstIndex;
					this.lastRow = lastIndex;
				} else if (changeType == XTableModelEvent.COLUMN) {
					// Column updates narrow the inherited column to a single index when possible;
					// column inserts and deletes are shown as a header-row event across all
					// columns.
					if (type == TableModelEvent.UPDATE) {
						if (firstIndex == lastIndex) {
							this.column = firstIndex;
						} else {
							this.column = ALL_COLUMNS;
						}
					} else {
						type = TableModelEvent.UPDATE;
						this.firstRow = TableModelEvent.HEADER_ROW;
						this.column = ALL_COLUMNS;
					}
				}
			}
		}

		public int getFirstIndex() {
			return firstIndex;
		}

		public int getLastIndex() {
			return lastIndex;
		}

		public int getChangeType() {
			return changeType;
		}

		public int getType() {
			return type;
		}
		
		public CompoundEdit getEdit() {
			return edit;
		}
	}

	/**
	 * With no handler available, no cell depends on the range and an empty list is returned.
	 */
	List getFormulaCellsDepend(int r0, int r1, int c0, int c1) {
		if (getFormulaHandler() != null) {
			return getFormulaHandler().getFormulaCellsDepend(r0, r1, c0, c1);
		}
		return Collections.EMPTY_LIST;
	}
	
	FormulaContextFactory getFormulaContextFactory() {
		return formulaContextFactory;
	}
	
	void setFormulaContextFactory(FormulaContextFactory formulaContextFactory) {
		this.formulaContextFactory = formulaContextFactory;
	}
	
	/**
	 * Null when no context factory has been set, for example right after deserialization.
	 */
	FormulaContext getFormulaContext() {
		if (formulaContextFactory != null) {
			return formulaContextFactory.getFormulaContext();
		}
		return null;
	}
	
	public FormulaContext getFormulaContext(int row, int column) {
		if (formulaContextFactory != null) {
			return formulaContextFactory.getFormulaContext(row, column);
		}
		return null;
	}
	
	/**
	 * Loaded once by class name, which needs a public no-argument constructor, and then told about
	 * this model. If loading fails the error is logged at FINER only, the field stays null, and
	 * every later call tries again; callers must handle null.
	 */
	FormulaHandler getFormulaHandler() {
		if (formulaHandler == null) {
			try {
				Class c = Class.forName(CELL_FORMULA_HANDLER);
				formulaHandler = (FormulaHandler)c.newInstance();
				formulaHandler.setModel(this);
			} catch (IllegalAccessException ex) {
				if (log.isLoggable(Level.FINER)){log.log(Level.FINER, "getFormulaHandler failed", ex);}
			} catch (ClassNotFoundException ex) {
				if (log.isLoggable(Level.FINER)){log.log(Level.FINER, "getFormulaHandler failed", ex);}
			} catch (InstantiationException ex) {
				if (log.isLoggable(Level.FINER)){log.log(Level.FINER, "getFormulaHandler failed", ex);}
			}
		}
		return formulaHandler;
	}
	
	/**
	 * Undo record for merge and split; its private helpers change spans directly and fire only the
	 * grid span event, with no span listener calls and no new undoable edit.
	 */
	class SpanEdit extends CellEdit implements Serializable {
		
		private int type;

		private Cell span;
		
		public SpanEdit(int type, Cell span) {
			this.type = type;
			this.span = span;
			setCell(span);
		}

		private void merge(Cell c) {
			spans.add(c);
			fireCellSpanChanged(c);
		}
		
		private void split(Cell c) {
			spans.remove(c);
			fireCellSpanChanged(c);
		}
		
		/**
		 * Undoing a merge removes the span, and undoing a split puts it back; any other type code
		 * is rejected.
		 */
		public void undo() throws CannotUndoException {
			super.undo();
			switch (type) {
			case MERGE_SPAN:
				split(span);
				break;
			case SPLIT_SPAN:
				merge(span);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}
		
		/**
		 * Redo repeats the original action: a merge adds the span again and a split removes it.
		 */
		public void redo() throws CannotRedoException {
			super.redo();
			switch (type) {
			case MERGE_SPAN:
				merge(span);
				break;
			case SPLIT_SPAN:
				split(span);
				break;
			default:
				throw new RuntimeException("Illegal type value");
			}
		}

		public String toString() {
			return super.toString() + "[type=" + getTypeName(type) + ",span=" + span + "]"; 
		}
	}

	/**
	 * Edit type codes shared with the edit classes; getTypeName turns them into text for toString.
	 */
	static final int SET_ATTRIBUTES = 0;

	static final int SET_CLASS = 1;

	static final int SET_EDITABLE = 2;

	static final int SET_VALUE = 4;

	static final int SET_COLUMN_NAME = 5;

	static final int SET_COLUMN_CLASS = 6;

	static final int SET_CELL_OBJECT = 7;

	static final int SET_COLUMN_OBJECT = 8;

	static final int MERGE_SPAN = 10;

	static final int SPLIT_SPAN = 11;

	static final int ADD_ROW = 20;

	static final int REMOVE_ROW = 21;

	static final int ADD_COLUMN = 22;

	static final int REMOVE_COLUMN = 23;


	/**
	 * Codes without a case, including SET_CELL_OBJECT and SET_COLUMN_OBJECT, give "Illegal type
	 * value".
	 */
	static String getTypeName(int type) {
		String s = null;
		switch (type) {
		case SET_ATTRIBUTES:
			s = "SET_ATTRIBUTES";
			break;
		case SET_CLASS:
			s = "SET_CLASS";
			break;
		case SET_EDITABLE:
			s = "SET_EDITABLE";
			break;
		case SET_VALUE:
			s = "SET_VALUE";
			break;
		case SET_COLUMN_NAME:
			s = "SET_COLUMN_NAME";
			break;
		case SET_COLUMN_CLASS:
			s = "SET_COLUMN_CLASS";
			break;
		case MERGE_SPAN:
			s = "MERGE_SPAN";
			break;
		case SPLIT_SPAN:
			s = "SPLIT_SPAN";
			break;
		case ADD_ROW:
			s = "ADD_ROW";
			break;
		case REMOVE_ROW:
			s = "REMOVE_ROW";
			break;
		case ADD_COLUMN:
			s = "ADD_COLUMN";
			break;
		case REMOVE_COLUMN:
			s = "REMOVE_COLUMN";
			break;
		default:
			s = "Illegal type value";
			break;
		}
		return s;
	}

	void checkIndex(int firstIndex, int lastIndex) {
		if (firstIndex > lastIndex) {
			throw new IllegalArgumentException("first index cannot > last index");
		}
	}

	/**
	 * Valid positions are 0 to getRowCount() - 1 and 0 to getColumnCount() - 1.
	 */
	void checkCell(int rowIndex, int columnIndex) {
		if (rowIndex < 0 || columnIndex < 0 || rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Order is checked first, so a reversed range gives IllegalArgumentException before any bounds
	 * check. Only the last indices are compared to the grid size, which is enough once first <=
	 * last is known.
	 */
	void checkCell(int firstRow, int lastRow, int firstColumn, int lastColumn) {
		checkIndex(firstRow, lastRow);
		checkIndex(firstColumn, lastColumn);
		if (firstRow < 0 || lastRow < 0 || firstColumn < 0 || lastColumn < 0
			|| lastRow >= getRowCount() || lastColumn >= getColumnCount()) {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Null gives NullPointerException; only the upper bounds are checked against the grid size.
	 */
	void checkCell(Cell c) {
		if (c == null) {
			throw new NullPointerException();
		}
		if (c.getLastRow() >= getRowCount() || c.getLastColumn() >= getColumnCount()) {
			throw new IndexOutOfBoundsException();
		}
	}
	
	/**
	 * Returns a value only when normalizing in the cell's context produced a new Formula instance.
	 * Null means the value is not a formula or needs no replacing.
	 */
	Formula normalizeFormula(Object v, int row, int column) {
		if (v instanceof Formula) {
			Formula formula = (Formula)v;
			Formula newFormula = formula.normalize(getFormulaContext(row, column));
			if (newFormula != formula) {
				return newFormula;
			}
		}
		return null;
	}
	
	/**
	 * First, if setsValue is true and the value does not fit the cell's effective class, it is
	 * converted, using a formula's computed value as the source. For example, with class Integer
	 * and the value "12", convertNumber gives Integer 12, which is written back. A value is
	 * written only if conversion succeeds.
	 */
	void autoSetsCellValueAndClass(int i, int j, boolean setsValue, boolean setsClass) {
		Object v = getValueAt(i, j);
		if (setsValue && v != null) {
			Class c = getCellClass2(i, j);
			if (c != null && c != Object.class && !c.isAssignableFrom(v.getClass())) {
				Object vv = v;
				if (v instanceof Formula) {
					vv = ((Formula)v).getValue();
				}
				v = convert(vv, c, i, j);
				if (v != null) {
					setValueAt(v, i, j);
				}
			}
		}
		// Second, strings that have no class, whose class does not match, or that start with "="
		// are parsed again by setConvertValueAt. An empty cell with a declared class has its class
		// cleared. The class is read again because the first step may have written the cell.
		if (setsClass) {
			Class c = getCellClass2(i, j);
			if (v != null) {
				if (((c == null || c == Object.class) && v instanceof String) 
						|| (c != null && c != Object.class && !c.isAssignableFrom(v.getClass()) && v instanceof String)
						|| (v instanceof String && ((String)v).startsWith("="))) {
					String value = (String)v;
					setConvertValueAt(value, i, j);
				}
			} else {
				if (c != null && c != Object.class) {
					setCellClass(null, i, j);
				}
			}
		}
	}
	
	/**
	 * The cell's own class wins; otherwise the column class is used.
	 */
	private Class getCellClass2(int row, int column) {
		Class c = getCellClass(row, column);
		return c != null ? c : getColumnClass(column);
	}
	
	/**
	 * The branches are tried in order. A class outside Boolean, String, Number, Date and Formula
	 * gives null, which the caller treats as "leave the value as it is".
	 */
	private Object convert(Object o, Class c, int row, int column) {
		if (Boolean.class == c) {
			return convertBoolean(o, c, row, column);
		} else if (String.class == c) {
			return convertString(o, c, row, column);
		} else if (Number.class.isAssignableFrom(c)) {
			return convertNumber(o, c, row, column);
		} else if(Date.class.isAssignableFrom(c)) {
			return convertDate(o, c, row, column);		
		} else if (Formula.class.isAssignableFrom(c)) {
			return convertFormula(o, c, row, column);
		}
		return null;
	}

	/**
	 * Only "true" or "false", in any letter case, convert; anything else, null included, gives
	 * null.
	 */
	private Boolean convertBoolean(Object o, Class c, int row, int column) {
		String value = o == null ? "" : o.toString();
		if ("true".equalsIgnoreCase(value)) {
			return Boolean.TRUE;
		} else if ("false".equalsIgnoreCase(value)) {
			return Boolean.FALSE;
		}
		return null;
	}
	
	private String convertString(Object o, Class c, int row, int column) {
		String value = o == null ? "" : o.toString();
		return value;
	}
	
	/**
	 * A cell's format comes from the CellStyle data in its attributes; a cell with no attributes
	 * has none.
	 */
	private Format getFormat(int row, int column) {
		AttributeSet a = getCellAttributes(row, column);
		if (a != null) {
			return CellStyle.getFormat(a);
		}
		return null;
	}
	
	private boolean isEmpty(String s) {
		if (s == null || s.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * A Number input is turned into the exact wrapper requested; for example, Double 3.7 to
	 * Integer gives 3, since intValue drops the fraction. A requested Number subclass not listed
	 * below gets the input back unchanged.
	 */
	private Number convertNumber(Object o, Class c, int row, int column) {
		if (o instanceof Number) {
			Number n = (Number)o;
			if (c == Byte.class) {
				return new Byte(n.byteValue());
			} else if (c == Short.class) {
				return new Short(n.shortValue());
			} else if (c == Integer.class) {
				return new Integer(n.intValue());
			} else if (c == Long.class) {
				return new Long(n.longValue());
			} else if (c == Float.class) {
				return new Float(n.floatValue());
			} else if (c == Double.class) {
				return new Double(n.doubleValue());
			}
			return n;
		}
		// Text is parsed with the cell's NumberFormat when it has one, and a parse failure gives
		// null. Empty text gives null before any parsing.
		String value = o == null ? "" : o.toString();
		if (isEmpty(value)) {
			return null;
		}
		Format format = getFormat(row, column);
		if (format instanceof NumberFormat) {
			NumberFormat numberFormat = (NumberFormat)format;
			try {
	            return numberFormat.parse(value);
            } catch (ParseException ex) {
	            error(ex);
            }
            return null;
		}
		// Without a format, text must first be a valid Double. It becomes an Integer when it also
		// parses as one: "42" gives Integer 42, "4.2" gives Double 4.2, and "abc" gives null.
		Number n = null;
		try {
			Double d = Double.valueOf(value);
			try {
				Integer i = Integer.valueOf(value);
				n = i;
			} catch (NumberFormatException e) {
				n = d;
				error(e);
			}
		} catch (NumberFormatException e) {
			error(e);
		}
		return n;
	}

	/**
	 * A DateFormat from the cell style takes priority. Otherwise the date-and-time converter is
	 * tried, then date only, then time only, and null is returned if none accepts the text.
	 */
	private Date convertDate(Object o, Class c, int row, int column) {
		String value = o == null ? "" : o.toString();
		if (isEmpty(value)) {
			return null;
		}
		Format format = getFormat(row, column);
		if (format instanceof DateFormat) {
			DateFormat dateFormat = (DateFormat)format;
			try {
	            return dateFormat.parse(value);
            } catch (ParseException ex) {
	            error(ex);
            }
            return null;
		}
		Date d = parseDateTime(value);
		if (d == null) {
			d = parseDate(value);
		}
		if (d == null) {
			d = parseTime(value);
		}
		return d;
	}
	
	/**
	 * Only text starting with "=" becomes a formula, parsed without the "=" in the cell's context;
	 * a parse error gives null.
	 */
	private Formula convertFormula(Object o, Class c, int row, int column) {
		String value = o == null ? "" : o.toString();
		Formula formula = null;
		if (value.startsWith("=")) {
			FormulaFactory factory = FormulaFactory.getDefault();
			try {
	            formula = factory.createFormula(value.substring(1), getFormulaContext(row, column));
            } catch (ParseException e) {
	            error(e);
            }
		}
		return formula;
	}
	
	/**
	 * Checks run in order and the first match wins: formula, escaped string, Boolean, number,
	 * date. "=A1+1" becomes a Formula even if parsing then fails, "TRUE" becomes Boolean, "7"
	 * Integer, "1.5" Double, and numeric text never reaches the date parsers.
	 */
	private void setConvertValueAt(String value, int row, int column) {
		if (value.startsWith("=")) {
			FormulaFactory factory = FormulaFactory.getDefault();
			try {
				Formula formula = factory.createFormula(value.substring(1), getFormulaContext(row, column));
				setValueAt(formula, row, column);
				setCellClass(Formula.class, row, column);
			} catch (ParseException e) {
				error(e);
			}
		  return;
		}
		// Only the class is set here, so the stored text keeps its leading escape character. A
		// single escape character alone is not treated as an escape.
		if (value.length() > 1 && value.charAt(0) == getStringEscapeChar()) {
			setCellClass(String.class, row, column);
			return;
		}
		Boolean b = null;
		if (value.equalsIgnoreCase("true")) {
			b = Boolean.TRUE;
		} else if (value.equalsIgnoreCase("false")) {
			b = Boolean.FALSE;
		}
		if (b != null) {
			setValueAt(b, row, column);
			setCellClass(Boolean.class, row, column);
			return;
		}
		Number n = null;
		try {
			// Same Double-then-Integer test as convertNumber, but with no cell format, so "3"
			// becomes Integer and "3.0" becomes Double.
			Double d = Double.valueOf(value);
			try {
				Integer i = Integer.valueOf(value);
				n = i;
			} catch (NumberFormatException e) {
				n = d;
				error(e);
			}
		} catch (NumberFormatException e) {
			error(e);
		}
		if (n != null) {
			setValueAt(n, row, column);
			if (n instanceof Integer) {
				setCellClass(Integer.class, row, column);
			} else if (n instanceof Double) {
				setCellClass(Double.class, row, column);
			} else {
				setCellClass(Number.class, row, column);
			}
			return;
		}
		Date d = null;
		d = parseDateTime(value);
		if (d == null) {
			d = parseDate(value);
		}
		if (d == null) {
			d = parseTime(value);
		}
		// Text that matches no rule is left exactly as it was, with its class unchanged.
		if (d != null) {
			setValueAt(d, row, column);
			setCellClass(Date.class, row, column);
			return;
		}
	}
	
	/**
	 * One shared converter for each type, created on first request and reused by every model; an
	 * unknown type gives null.
	 */
	private static DateConverter getConverter(DateConverter.Type type) {
		if (type == DateConverter.Type.DATE) {
			if (dateConverter == null) {
				dateConverter = new DateConverter();
				dateConverter.setType(type);
			}
			return dateConverter;
		} else if (type == DateConverter.Type.TIME){
			if (timeConverter == null) {
				timeConverter = new DateConverter();
				timeConverter.setType(type);
			}
			return timeConverter;
		} else if (type == DateConverter.Type.BOTH){
			if (dateTimeConverter == null) {
				dateTimeConverter = new DateConverter();
				dateTimeConverter.setType(type);
			}
			return dateTimeConverter;
		}
		return null;
	}
	
	private static DateConverter dateConverter;
	
	private static DateConverter timeConverter;
	
	private static DateConverter dateTimeConverter;
	
	/**
	 * A converter rejection becomes null, so the callers can try the next pattern in turn.
	 */
	private static Date parseDate(String s) {
		try {
			return (Date)getConverter(DateConverter.Type.DATE).valueOf(s);
		} catch (com.syvotia.swing.cell.converter.ConvertException e) {
			return null;
		}
	}
	
	private static Date parseTime(String s) {
		try {
			return (Date)getConverter(DateConverter.Type.TIME)
					.valueOf(s);
		} catch (com.syvotia.swing.cell.converter.ConvertException e) {
			return null;
		}
	}
	
	private static Date parseDateTime(String s) {
		try {
			return (Date)getConverter(DateConverter.Type.BOTH)
					.valueOf(s);
		} catch (com.syvotia.swing.cell.converter.ConvertException e) {
			return null;
		}
	}
	
	/**
	 * Conversion failures are expected for ordinary text and are only logged at FINER, with no
	 * other effect.
	 */
	static void error(Throwable t) {
		if (log.isLoggable(Level.FINER)){log.log(Level.FINER, t.getMessage(), t);}
	}
	
	/**
	 * Three modes within range c. remove alone drops tracked cells inside c. add, with or without
	 * remove, records every formula found in c. With neither flag, tracked cells whose value is no
	 * longer a Formula are dropped, formulas in c are recorded, and all formulas are evaluated
	 * when auto-calculation is on. The returned edit lists what was added and removed so that undo
	 * can restore the set.
	 */
	FormulaCellEdit changeFormulaCells(Cell c, boolean add, boolean remove) {
		List removeList = new LinkedList();
		List addList = new LinkedList();
		if (remove) {
			for (Iterator i=formulaCells.iterator(); i.hasNext();) {
				Cell ci = (Cell)i.next();
				// Removal goes through the iterator so the set can change during the loop.
				if (c.contains(ci)) {
					i.remove();
					removeList.add(ci);
				}
			}
		}
		if (!add && !remove) {
			for (Iterator i=formulaCells.iterator(); i.hasNext();) {
				Cell ci = (Cell)i.next();
				if (c.contains(ci)) {
					Object v = getValueAt(ci.getFirstRow(), ci.getFirstColumn());
					if (!(v instanceof Formula)) {
						i.remove();
						removeList.add(ci);
					}
				}
			}
		}
		boolean b = getAutoCalculateFormula();
		int r0 = c.getFirstRow();
		int r1 = c.getLastRow();
		int c0 = c.getFirstColumn();
		int c1 = c.getLastColumn();
		for (int i=r0; i<=r1; i++) {
			for (int j=c0; j<=c1; j++) {
				Object v = getValueAt(i, j);
				if (v instanceof Formula) {
					// True for add mode and for the neither-flag refresh; false only when remove
					// is given without add.
					if (add || !remove) {
						Cell cell = new Cell(i, j);
						formulaCells.add(cell);
						// Each formula found is evaluated at its own position as soon as it is
						// recorded.
						if (b) {
							evaluateFormula((Formula)v, i, j);
						}
						addList.add(cell);
					}
				}
			}
		}
		// After the per-cell pass, the refresh mode also asks the handler to evaluate every
		// formula in the model.
		if (!add && !remove) {
			if (b) {
				evaluateFormulaForCell(c);
			}
			
		}
		FormulaCellEdit edit = new FormulaCellEdit(c, add, remove, addList, removeList);
		return edit;
	}

	/**
	 * The Cell argument is not used: every formula in the model is evaluated, and nothing happens
	 * without a handler.
	 */
	private void evaluateFormulaForCell(Cell c) {
		if (getFormulaHandler() != null) {
			getFormulaHandler().evaluateAllFormula();
		}
	}
	
	/**
	 * Same as evaluateFormulaForCell: the argument is ignored and all formulas are evaluated.
	 */
	private void evaluateFormulaInCell(Cell c) {
		if (getFormulaHandler() != null) {
			getFormulaHandler().evaluateAllFormula();
		}
	}
	
	private void evaluateFormula(Formula formula, int row, int column) {
		if (getFormulaHandler() != null) {
			getFormulaHandler().evaluateFormula(formula, row, column);
		}
	}
	
	/**
	 * Undo record for one changeFormulaCells call, holding the cells that call added to and
	 * removed from formulaCells.
	 */
	class FormulaCellEdit extends AbstractUndoableEdit implements Serializable {
		
		private Cell c;
		
		private boolean add;
		
		private boolean remove;
		
		private List addList;
		
		private List removeList;
		
		public FormulaCellEdit(Cell c, boolean add, boolean remove, List addList, List removeList) {
			this.c = c;			
			this.add = add;
			this.remove = remove;
			this.addList = addList;
			this.removeList = removeList;
		}

		/**
		 * Undo takes the added cells out and puts the removed ones back; a refresh-mode edit then
		 * evaluates all formulas again.
		 */
		public void undo() throws CannotUndoException {
			super.undo();
			formulaCells.removeAll(addList);
			formulaCells.addAll(removeList);
			if (!add && !remove) {
				evaluateFormulaForCell(c);
			}
		}
		
		/**
		 * Redo applies the lists again in their original direction, with the same evaluation for
		 * the refresh mode.
		 */
		public void redo() throws CannotRedoException {
			super.redo();
			formulaCells.removeAll(removeList);
			formulaCells.addAll(addList);
			if (!add && !remove) {
				evaluateFormulaForCell(c);
			}
		}

		public String toString() {
			return super.toString() + "[c=" + c + ",add=" + add + ",remove=" + remove 
				+ ",addList=" + addList + ",removeList=" + removeList + "]"; 
		}
	}

	/**
	 * Implemented by the class named in CELL_FORMULA_HANDLER; setModel is called straight after
	 * reflective construction, before any other method.
	 */
	interface FormulaHandler {

		void setModel(AbstractDataGridModel model);
				
		void evaluateFormula(Formula formula, int row, int column);
		
		void evaluateAllFormula();
		
		/**
		 * Returns the formula cells that depend on the inclusive range; the model passes the call
		 * through, or returns an empty list when there is no handler.
		 */
		List getFormulaCellsDepend(int firstRow, int lastRow, int firstColumn, int lastColumn);
	}

	/**
	 * Supplies formula contexts: one for the whole model, and one for a given cell, used when
	 * parsing and normalizing formulas at that position.
	 */
	interface FormulaContextFactory {
		FormulaContext getFormulaContext();
		FormulaContext getFormulaContext(int row, int column);
	}


}
