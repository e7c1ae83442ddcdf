/*
 * Keeps a selection of rectangular Cell ranges for a grid, plus separate anchor and lead
 * positions, and reports each change as a CellSelectionEvent of added and removed cells through
 * fireValueChanged. The selection mode (0, 1 or 2) decides whether set and add calls keep only the
 * last cell, fold everything into one union range, or keep every range given. Query methods scan
 * selectionList in order and use -1 as the "none" value for rows and columns. The insert and
 * remove interval methods shift or shrink stored ranges, anchor and lead when grid rows or columns
 * change, but do nothing while valueIsAdjusting is true.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.event.CellSelectionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class DefaultCellSelectionModel extends AbstractCellSelectionModel {

	/**
	 * 空的Cell数组，用来代替null对象
	 */
    private static final Cell[] CELL_EMPTY = new Cell[0];

    /**
	 * 执行选择操作保存选择矩阵集合
	 */
	private List selectionList = new ArrayList();
	/**
	 * Created lazily by getSelectionList as a read-only view over selectionList, so it follows
	 * later changes without being rebuilt.
	 */
	private List unmodifiableSelectionList;
    /**
     * Passed into every event built here; while true, the insert and remove interval methods
     * return without changing anything.
     */
    private boolean valueIsAdjusting;
    /**
     * 产生锚位置，移动选择位置只会废除锚位置生后新生成的锚位置，
     * 而它自身不会变化
     */
    private int anchorRow = -1;
    /**
     * A -1 in either anchor field means there is no anchor, and setAnchorSelectionCell then
     * reports no old cell.
     */
    private int anchorColumn = -1;
    /**
     * 产生头位置，移动选择位置会多次变动，
     * 会被废除前多次改变后的值
     */
    private int leadRow = -1;
    private int leadColumn = -1;

    /**
	 * 选择同一矩阵的时候，不重复选择，移除之前的选择，重新选中，有清除之前的层叠选择
	 */
	private boolean removeSameCell = true;
	/**
	 * 模式状态
	 */
    private int selectionMode = 2;

	/**
	 * 设置选择模式 一下三种模式可选
	 * <ul>
	 * <li> SINGLE_SELECTION
	 * <li> SINGLE_INTERVAL_SELECTION
	 * <li> MULTIPLE_INTERVAL_SELECTION
	 * </ul>
	 * 默认是：MULTIPLE_INTERVAL_SELECTION
	 */
	public void setSelectionMode(int mode) {
        // Only 0, 1 and 2 are accepted; any other value throws before the field changes.
        if ((mode != 0) && (mode != 1)
                && (mode != 2)) {
            throw new IllegalArgumentException("mode must be: " +
                "SINGLE_SELECTION, " +
                "SINGLE_INTERVAL_SELECTION, " +
                "MULTIPLE_INTERVAL_SELECTION");
        }
        int oldMode = selectionMode;
        selectionMode = mode;
        // A property change fires only when the mode really differs; changing the mode does not
        // reshape the cells already selected.
        if (oldMode != mode) {
            firePropertyChange("selectionMode", new Integer(oldMode), new Integer(mode));
        }
	}
	
	public int getSelectionMode() {
		return selectionMode;
	}

	/**
	 * 只选中参数矩阵，并清除之前的选中记录，触发CellSelectionEvent事件
	 */
    public void setSelectionCell(Cell cell) {
        // A null cell clears the selection through setSelectionCells, which still fires an event
        // listing the old cells as removed.
        if (cell == null) {
        	setSelectionCells(null);
        } else {
        	Cell[] cells = new Cell[1];
        	cells[0] = cell;
        	setSelectionCells(cells);
        }
    }

	public void setSelectionCells(Cell[] cells) {
		// The old cells are captured before the list is cleared so the event can report what was
		// dropped.
		Cell[] removedCells = getSelectedCells();
		selectionList.clear();
		
		Cell[] addedCells = null;
		if (cells == null || cells.length < 1) {
			addedCells = CELL_EMPTY; // 空数组
		} else {
			// Mode 0 keeps only the last element of cells, mode 1 replaces them with one union
			// range, and any other mode stores the array as given.
			if (selectionMode == 0) {
				addedCells = new Cell[1];
				addedCells[0] = cells[cells.length - 1];
			} else if (selectionMode == 1) {
				Cell unionCell = union(cells);
				addedCells = new Cell[1];
				addedCells[0] = unionCell;
			} else {
				addedCells = cells;
			}
		}
		selectionList.addAll(Arrays.asList(addedCells));
		
		// 从被删除的矩阵集合中，去掉被添加的矩阵集合
		List removeList = new ArrayList(Arrays.asList(removedCells));
		removeList.removeAll(Arrays.asList(addedCells));
		removedCells = (Cell[]) removeList.toArray(new Cell[removeList.size()]);

		CellSelectionEvent event = new CellSelectionEvent(this, addedCells,
				removedCells, getValueIsAdjusting());
		fireValueChanged(event);
	}

    /**
     * Returns the first selected range, in list order, whose contains test accepts cell, or cell
     * itself when none does; removeSelectionCell uses this to drop the enclosing range instead of
     * the exact one.
     */
    private Cell getParentCell(Cell cell) {
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (c.contains(cell)) {
				return c;
			}
		}
		return cell;
        
    }

    /**
     * 获取多个矩阵元素的最小开始点和最大结束点矩阵 
     * @return Cell 当cells中所有矩阵都不存在，返回null
     */
    private Cell union(Cell[] cells) {
    	// Null elements are skipped; the result stays null only when cells is empty or every
    	// element is null, otherwise Cell.union folds each further range into the running result.
    	Cell unionCell = null; // 可能全部是null
    	for (int i = 0; i < cells.length; i++) {
			Cell c = cells[i];
			if (c != null) {
				if (unionCell == null) {
					unionCell = c;
				} else {
					unionCell = unionCell.union(c);
				}
			}
		}
        return unionCell;
    }
    
	/**
	 * 添加新矩阵
	 */
	public void addSelectionCell(Cell cell) {
		// A null cell reaches addSelectionCells as null and is ignored there, so nothing changes
		// and no event fires.
		if (cell == null) {
            addSelectionCells(null);
		} else {
			Cell[] cells = new Cell[1];
			cells[0] = cell;
            addSelectionCells(cells);
		}
	}

	/**
	 * 添加新矩阵
	 */
    public void addSelectionCells(Cell[] cells) {
    	// Null or empty input returns at once without an event.
    	if (cells == null || cells.length < 1) {
    		return;
    	}
		Cell[] addedCells = null;
		// Mode 0 treats an add as a replace with the last cell; if that last element is null the
		// call does nothing.
		if (selectionMode == 0) {
			Cell lastCell = cells[cells.length - 1];
			if (lastCell != null) {
				setSelectionCell(lastCell);
			}
			return;
		} else if (selectionMode == 1) {
			// Mode 1 folds the new cells and the current selection each into one range, joins
			// those with Cell.union, and replaces the whole selection through setSelectionCell, so
			// the event comes from there; if both folds are null nothing happens.
			Cell[] oldcells = getSelectedCells();
			Cell unionCell1 = union(cells);
			Cell unionCell2 = union(oldcells);
			Cell unionCell = null;
			if (unionCell1 != null && unionCell2 != null) {
				unionCell = unionCell1.union(unionCell2);
			} else if (unionCell1 != null) {
				unionCell = unionCell1;
			} else if (unionCell2 != null) {
				unionCell = unionCell2;
			}
			if (unionCell != null) {
				setSelectionCell(unionCell);
			}
			return;
        } 
		
		List l = null;
		// In the remaining mode, cells already covered by a selected range are dropped first, and
		// if all are covered no event fires; with removeSameCell false every cell is appended as
		// given.
		if (removeSameCell) {
			// 只添加尚未被选中的矩阵
			l = filterSelectedCells(cells);
			if (l.isEmpty()) {
				return;
			}
			addedCells = (Cell[]) l.toArray(new Cell[l.size()]);
		} else {
			l = Arrays.asList(cells);
			addedCells = cells;
		}
		selectionList.addAll(l);

		// This path only appends, so the removed side of the event is always empty.
		CellSelectionEvent event = new CellSelectionEvent(this, addedCells,
				CELL_EMPTY, getValueIsAdjusting());
		fireValueChanged(event);
	}

    /**
     * 过滤没有被选择的矩阵
     * @param cells
     * @return List of Cell
     */
    private List filterSelectedCells(Cell[] cells) {
    	// Each cell is checked only against the current selection, not against the other cells in
    	// the array, so two equal new cells both pass.
    	List l = new ArrayList(cells.length);
    	for (int i = 0; i < cells.length; i++) {
			Cell c = cells[i];
			if (!isCellSelected(c)) {
				l.add(c);
			}
		}
    	return l;
    }

    /**
	 * 为true时，移除矩阵前先查找包含它的已选矩阵，并移除该已选矩阵。
	 * default is true.
	 */
	private boolean removeParentCell = true;

    /**
     * With removeParentCell true the argument is first swapped for the selected range that
     * contains it, so removing one point inside a larger selected range drops that whole range.
     */
    public void removeSelectionCell(Cell cell) {
        if (cell == null) {
        	removeSelectionCells(null);
        } else {
    		// 防止移除调整在最外层的层叠选择
        	if (removeParentCell)
    		cell = getParentCell(cell);

        	Cell[] cells = new Cell[1];
        	cells[0] = cell;
            removeSelectionCells(cells);
        }
    }
    /**
     * 只移除与参数中矩阵相等的已选矩阵
     */
    public void removeSelectionCells(Cell[] cells) {
    	// Removal matches by equals only, so a cell merely contained in a selected range stays;
    	// the event lists the given cells as removed whether or not any were present.
    	if (cells != null && cells.length >= 1) {
    		List l = Arrays.asList(cells);
    		selectionList.removeAll(l);
    		CellSelectionEvent event = new CellSelectionEvent(this, CELL_EMPTY, cells, 
    				getValueIsAdjusting());
    		fireValueChanged(event);
    	}
    }

    /**
     * 返回只读的选择矩阵集合
     */
    public List getSelectionList() {
    	// Built once and cached; every caller gets the same read-only view, which reflects later
    	// changes to the selection.
    	if (unmodifiableSelectionList == null) {
    		unmodifiableSelectionList = Collections
    				.unmodifiableList(selectionList);
    	}
    	return unmodifiableSelectionList;
    }
    
    /**
     * 若选中唯一的一个矩阵，则返回，否则返回null
     * 如果存在选中数>1，则返回null
     */
	public Cell getSelectedCell() {
    	// Returns null both for an empty selection and for more than one stored range.
    	if (selectionList.size() == 1) {
    		return (Cell) selectionList.get(0);
    	}
    	return null;
	}

    public Cell[] getSelectedCells() {
    	// The array is new whenever the selection is non-empty; for an empty selection
    	// List.toArray hands back the shared CELL_EMPTY itself.
    	return (Cell[]) selectionList.toArray(CELL_EMPTY);
    }

    /**
     * 设置锚点，当移动选择时，会废除之前的没有重置的锚点，建新的锚点
     */
    public void setAnchorSelectionCell(int row, int column) {
        // Both coordinates are stored first; the event fires only when either changed, listing the
        // old anchor as removed and the new one as added, each as a one-point Cell, with -1 in
        // either coordinate meaning no cell on that side. Example: moving from (2, 3) to (-1, 3)
        // fires added empty and removed [(2, 3)].
        int oldAnchorRow = anchorRow;
        int oldAnchorColumn = anchorColumn;
        anchorRow = row;
        anchorColumn = column;
        
		if (oldAnchorRow != row || oldAnchorColumn != column) {
			Cell oldCell =  null;
			if (oldAnchorRow != -1 && oldAnchorColumn != -1) {
				oldCell = new Cell(oldAnchorRow, oldAnchorColumn);
			}
			Cell newCell = null;
			if (row != -1 && column != -1) {
				newCell = new Cell(row, column);
			}

			Cell[] addedCells = (newCell != null ? new Cell[1] : CELL_EMPTY);
			if (newCell != null) addedCells[0] = newCell;
			
			Cell[] removedCells = (oldCell != null ? new Cell[1] : CELL_EMPTY);
			if (oldCell != null) removedCells[0] = oldCell;
			
			CellSelectionEvent event = new CellSelectionEvent(this,
					addedCells, removedCells,
					getValueIsAdjusting());
			fireValueChanged(event);
		}
    	
    }

    public int getAnchorSelectionRow() {
        return anchorRow;
    }

    public int getAnchorSelectionColumn() {
        return anchorColumn;
    }
    
    /**
     * 设置头点，调整选择时，会变化，若之前有调整，则废弃之前的头点，触发SelectionEvent处理
     */
    public void setLeadSelectionCell(int row, int column) {
        // Mirrors setAnchorSelectionCell for the lead fields: the same change test, the same -1
        // rule and the same one-point cells in the event.
        int oldLeadRow = leadRow;
        int oldLeadColumn = leadColumn;
		leadRow = row;
		leadColumn = column;
		if (oldLeadRow != row || oldLeadColumn != column) {
			Cell oldCell =  null;
			if (oldLeadRow != -1 && oldLeadColumn != -1) {
				oldCell = new Cell(oldLeadRow, oldLeadColumn);
			}
			Cell newCell = null;
			if (row != -1 && column != -1) {
				newCell = new Cell(row, column);
			}

			Cell[] addedCells = (newCell != null ? new Cell[1] : CELL_EMPTY);
			if (newCell != null) addedCells[0] = newCell;
			
			Cell[] removedCells = (oldCell != null ? new Cell[1] : CELL_EMPTY);
			if (oldCell != null) removedCells[0] = oldCell;
			
			CellSelectionEvent event = new CellSelectionEvent(this,
					addedCells, removedCells,
					getValueIsAdjusting());
			fireValueChanged(event);
		}

    }

    public int getLeadSelectionRow() {
        return leadRow;
    }

    public int getLeadSelectionColumn() {
        return leadColumn;
    }
    
    public int getMinSelectionRow() {
    	// -1 is both the empty-selection result and the "no value yet" marker in the loop; ranges
    	// starting at rows 4 and 2 give 2.
    	int row = -1;
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (row == -1) {
				row = c.getFirstRow();
			} else {
				row = Math.min(row, c.getFirstRow());
			}
		}
        return row;
    }

    /**
     * Same scan as getMinSelectionRow but over last rows with Math.max; returns -1 when nothing is
     * selected.
     */
    public int getMaxSelectionRow() {
    	int row = -1;
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (row == -1) {
				row = c.getLastRow();
			} else {
				row = Math.max(row, c.getLastRow());
			}
		}
        return row;
    }

    /**
     * Column counterparts of the two row scans, over first and last columns; each returns -1 when
     * nothing is selected.
     */
    public int getMinSelectionColumn() {
    	int column = -1;
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (column == -1) {
				column = c.getFirstColumn();
			} else {
				column = Math.min(column, c.getFirstColumn());
			}
		}
        return column;
    }

    public int getMaxSelectionColumn() {
    	int column = -1;
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (column == -1) {
				column = c.getLastColumn();
			} else {
				column = Math.max(column, c.getLastColumn());
			}
		}
        return column;
    }

    /**
     * Counts stored ranges, not grid positions, so one range covering many positions counts once.
     */
    public int getSelectionCount() {
    	return selectionList.size();
    }

    /**
     * if return there is a cell or there are cells
     * contain the row information.
     * otherwise false.
     */
    public boolean isRowSelected(int row) {
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (c.containsRow(row)) {
				return true;
			}
		}
    	return false;
	}

    /**
     * if return there is a cell or there are cells
     * contain the column information.
     * otherwise false.
     */
    public boolean isColumnSelected(int column) {
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (c.containsColumn(column)) {
				return true;
			}
		}
    	return false;
	}

    /**
     * True when any stored range covers the point, so a position inside a larger range counts as
     * selected.
     */
    public boolean isCellSelected(int row, int column) {
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell c = (Cell) selectionList.get(i);
			if (c.contains(row, column)) {
				return true;
			}
		}
    	return false;
	}
    
    /**
     * Uses containment, unlike the equals-based removal: c counts as selected when any stored
     * range contains it, which is how addSelectionCells skips sub-ranges of existing selections.
     */
    public boolean isCellSelected(Cell c) {
    	int n = selectionList.size();
		for (int i = 0; i < n; i++) {
			Cell cc = (Cell) selectionList.get(i);
			if (cc.contains(c)) {
				return true;
			}
		}
    	return false;
    }
    /**
     * 是否存在这个矩阵元素，默认使用contains进行比较判断
     * @see java.util.List#contains(Object)
     */
    private boolean isCellSelected2(Cell c) {
    	return selectionList.contains(c);
    }

	public boolean isSelectionEmpty() {
    	return selectionList.isEmpty();
	}

    public void clearSelection() {
       // Nothing fires when the selection is already empty; otherwise the old ranges are
       // snapshotted before clearing so the event can list them.
       if (!isSelectionEmpty()) {
       		Cell[] removedCells = getSelectedCells();
    		selectionList.clear();
    		
            CellSelectionEvent event = new CellSelectionEvent(this, 
            		CELL_EMPTY, removedCells,
                    getValueIsAdjusting());
            fireValueChanged(event);
        }
    }

    public void setValueIsAdjusting(boolean valueIsAdjusting) {
		boolean oldValue = this.valueIsAdjusting;
		this.valueIsAdjusting = valueIsAdjusting;

		// A flip of the flag fires an event with no added or removed cells, carrying only the new
		// flag value.
		if (oldValue != valueIsAdjusting) {
			CellSelectionEvent event = new CellSelectionEvent(this, 
					CELL_EMPTY, CELL_EMPTY, valueIsAdjusting);
			fireValueChanged(event);
		}
        
    }

    public boolean getValueIsAdjusting() {
        return valueIsAdjusting;
    }
	/**
	 * before表示在插入点的前或后插入
	 */
	public void insertRowInterval(int row, int length, boolean before) {
        // Row shifts are skipped entirely while adjusting, so stored ranges, anchor and lead keep
        // their old indexes.
        if (getValueIsAdjusting()) {
            return;
        }

        // If something before minIndex is being inserted into, offset
        // everything after it.
        int r0 = before ? row : row + 1;

        // r0 is the first row of the inserted block: at row when before is true, just after it
        // otherwise. Anchor and lead at or past r0 move down by length; row 4, length 2, before
        // false gives r0 5, and an anchor at 5 becomes 7.
        if ((r0 <= anchorRow) && (anchorRow != -1)) {
            anchorRow += length;
        }
        if ((r0 <= leadRow) && (leadRow != -1)) {
            leadRow += length;
        }

        List addedCellList = null;
        List removedCellList = null;
		ListIterator i = selectionList.listIterator();
        while (i.hasNext()) {
        	Cell c = (Cell) i.next();
        	Cell newCell = null;
        	Cell oldCell = null;
			// 插入点在矩阵行范围内时，扩展矩阵
			if (r0 >= c.getFirstRow() && r0 <= c.getLastRow()) {
				// A range whose rows include r0 grows at its end: rows 3-6 with r0 5 and length 2
				// become rows 3-8.
				newCell = new Cell(c.getFirstRow(), c.getLastRow() + length,
						c.getFirstColumn(), c.getLastColumn());
			}
			
			// 插入点在矩阵之前时，整体下移
			if (r0 < c.getFirstRow()) {
				// A range starting after r0 shifts as a whole: rows 7-9 become 9-11 in the same
				// example. Ranges ending before r0 stay as they are.
				newCell = new Cell(c.getFirstRow() + length, c.getLastRow()
						+ length, c.getFirstColumn(), c.getLastColumn());
			}
			
			if (newCell != null) {
				// i.set replaces the range in place and keeps list order; the new ranges are
				// reported as added, and the replaced ones are not listed as removed.
				i.set(newCell);
				if (addedCellList == null) {
					addedCellList = new ArrayList();
				}
				addedCellList.add(newCell);
			}
			if (oldCell != null) {
				i.remove();
				if (removedCellList == null) {
					removedCellList = new ArrayList();
				}
				removedCellList.add(oldCell);
			}
        }
        // An event fires only when at least one range changed; a move of anchor or lead alone
        // fires nothing.
        if (addedCellList != null || removedCellList != null) {
        	Cell[] addedCells = null;
        	Cell[] removedCells = null;
        	if (addedCellList == null) {
        		addedCells = CELL_EMPTY;
        	} else {
        		addedCells = (Cell[]) addedCellList.toArray(CELL_EMPTY);
        	}
        	if (removedCellList == null) {
        		removedCells = CELL_EMPTY;
        	} else {
        		removedCells = (Cell[]) removedCellList.toArray(CELL_EMPTY);
        	}
			CellSelectionEvent event = new CellSelectionEvent(this, addedCells, 
					removedCells, getValueIsAdjusting());
			fireValueChanged(event);
        }
    }

	/**
	 * fire event
	 */
    public void removeRowInterval(int row0, int row1) {
        if (getValueIsAdjusting()) {
            return;
        }

        List addedCellList = null;
        List removedCellList = null;
        
		// length counts both ends, so removing rows 2 to 3 gives 2. Anchor and lead at or past
		// row1 move up by it, an anchor at 5 becoming 3, and drop to -1 if they would go negative.
		int length = row1 - row0 + 1;
        if ((row1 <= anchorRow) && (anchorRow != -1)) {
        	anchorRow -= length;
        	if (anchorRow < 0) {
        		anchorRow = -1;
        	}
        }
        if ((row1 <= leadRow) && (leadRow != -1)) {
        	leadRow -= length;
        	if (leadRow < 0) {
        		leadRow = -1;
        	}
        }
		
		ListIterator i = selectionList.listIterator();
        while (i.hasNext()) {
        	Cell c = (Cell) i.next();
        	Cell newCell = null;
        	Cell oldCell = null;
			// Three cases follow, and a later match overwrites newCell from an earlier one. A
			// range starting after the removed block shifts up: removing rows 2-3 turns rows 5-8
			// into 3-6.
			if (row1 < c.getFirstRow()) {
				newCell = new Cell(c.getFirstRow() - length, c.getLastRow()
						- length, c.getFirstColumn(), c.getLastColumn());
			}
			// A range that starts inside the block keeps its surviving tail, renumbered to start
			// at row0: rows 3-6 become 2-4. If the block reaches the range's last row, the range
			// is dropped.
			if (row0 < c.getFirstRow() && row1 >= c.getFirstRow()) {
				if (row1 < c.getLastRow()) {
					newCell = new Cell(row0, c.getLastRow() - length, c
							.getFirstColumn(), c.getLastColumn());
				} else {
					oldCell = c;
				}
			}
			// A range that contains row0 loses the overlapping rows from its end: rows 1-5 lose
			// min(3, 5) - 2 + 1 = 2 rows and become 1-3. It is dropped when that leaves it empty
			// or ending below 0.
			if (row0 >= c.getFirstRow() && row0 <= c.getLastRow()) {
				int firstRow = c.getFirstRow();
				int len = Math.min(row1, c.getLastRow()) - row0 + 1;
				int lastRow = c.getLastRow() - len;
				if (firstRow <= lastRow && lastRow >= 0) {
					newCell = new Cell(firstRow, lastRow, c.getFirstColumn(), c
							.getLastColumn());
				} else {
					oldCell = c;
				}
			}
			

			if (newCell != null) {
				// Same in-place replace as in insertRowInterval; dropped ranges are taken out of
				// the list and listed as removed.
				i.set(newCell);
				if (addedCellList == null) {
					addedCellList = new ArrayList();
				}
				addedCellList.add(newCell);
			}
			if (oldCell != null) {
				i.remove();
				if (removedCellList == null) {
					removedCellList = new ArrayList();
				}
				removedCellList.add(oldCell);
			}
        }
        if (addedCellList != null || removedCellList != null) {
        	Cell[] addedCells = null;
        	Cell[] removedCells = null;
        	if (addedCellList == null) {
        		addedCells = CELL_EMPTY;
        	} else {
        		addedCells = (Cell[]) addedCellList.toArray(CELL_EMPTY);
        	}
        	if (removedCellList == null) {
        		removedCells = CELL_EMPTY;
        	} else {
        		removedCells = (Cell[]) removedCellList.toArray(CELL_EMPTY);
        	}
			CellSelectionEvent event = new CellSelectionEvent(this, addedCells, 
					removedCells, getValueIsAdjusting());
			fireValueChanged(event);
        }
    }

    /**
     * before表示在目标列的左边或右边
     */
    public void insertColumnInterval(int column, int length, boolean before) {
        // Column counterpart of insertRowInterval: c0 is the first inserted column, ranges
        // containing c0 widen, ranges right of it shift right, and anchor and lead columns at or
        // past c0 move by length.
        if (getValueIsAdjusting()) {
            return;
        }

        // If something before minIndex is being inserted into, offset
        // everything after it.
        int c0 = before ? column : column + 1;

        if ((c0 <= anchorColumn) && (anchorColumn != -1)) {
            anchorColumn += length;
        }
        if ((c0 <= leadColumn) && (leadColumn != -1)) {
            leadColumn += length;
        }

        List addedCellList = null;
        List removedCellList = null;
		ListIterator i = selectionList.listIterator();
        while (i.hasNext()) {
        	Cell c = (Cell) i.next();
        	Cell newCell = null;
        	Cell oldCell = null;
			// 插入点在矩阵列范围内时，扩展矩阵
			if (c0 >= c.getFirstColumn() && c0 <= c.getLastColumn()) {
				newCell = new Cell(c.getFirstRow(), c.getLastRow(), c
						.getFirstColumn(), c.getLastColumn() + length);
			}
			
			// 插入点在矩阵之前时，整体右移
			if (c0 < c.getFirstColumn()) {
				newCell = new Cell(c.getFirstRow(), c.getLastRow(), c
						.getFirstColumn()
						+ length, c.getLastColumn() + length);
			}
			
			if (newCell != null) {
				i.set(newCell);
				if (addedCellList == null) {
					addedCellList = new ArrayList();
				}
				addedCellList.add(newCell);
			}
			if (oldCell != null) {
				i.remove();
				if (removedCellList == null) {
					removedCellList = new ArrayList();
				}
				removedCellList.add(oldCell);
			}
        }
        if (addedCellList != null || removedCellList != null) {
        	Cell[] addedCells = null;
        	Cell[] removedCells = null;
        	if (addedCellList == null) {
        		addedCells = CELL_EMPTY;
        	} else {
        		addedCells = (Cell[]) addedCellList.toArray(CELL_EMPTY);
        	}
        	if (removedCellList == null) {
        		removedCells = CELL_EMPTY;
        	} else {
        		removedCells = (Cell[]) removedCellList.toArray(CELL_EMPTY);
        	}
			CellSelectionEvent event = new CellSelectionEvent(this, addedCells, 
					removedCells, getValueIsAdjusting());
			fireValueChanged(event);
        }
    }

	/**
	 * fire event
	 */
    public void removeColumnInterval(int column0, int column1) {
        if (getValueIsAdjusting()) {
            return;
        }

        List addedCellList = null;
        List removedCellList = null;
        
		// Column counterpart of removeRowInterval with the same three cases: removing columns 2-3
		// (length 2) shifts columns 5-8 to 3-6, trims 1-5 to 1-3, and drops a range of columns
		// 3-3.
		int length = column1 - column0 + 1;
        if ((column1 <= anchorColumn) && (anchorColumn != -1)) {
        	anchorColumn -= length;
        	if (anchorColumn < 0) {
        		anchorColumn = -1;
        	}
        }
        if ((column1 <= leadColumn) && (leadColumn != -1)) {
        	leadColumn -= length;
        	if (leadColumn < 0) {
        		leadColumn = -1;
        	}
        }
		
		ListIterator i = selectionList.listIterator();
        while (i.hasNext()) {
        	Cell c = (Cell) i.next();
        	Cell newCell = null;
        	Cell oldCell = null;
			if (column1 < c.getFirstColumn()) {
				newCell = new Cell(c.getFirstRow(), c.getLastRow(), c
						.getFirstColumn()
						- length, c.getLastColumn() - length);
			}
			if (column0 < c.getFirstColumn() && column1 >= c.getFirstColumn()) {
				if (column1 < c.getLastColumn()) {
					newCell = new Cell(c.getFirstRow(), c.getLastRow(),
							column0, c.getLastColumn() - length);
				} else {
					oldCell = c;
				}
			}
			if (column0 >= c.getFirstColumn() && column0 <= c.getLastColumn()) {
				int firstColumn = c.getFirstColumn();
				int len = Math.min(column1, c.getLastColumn()) - column0 + 1;
				int lastColumn = c.getLastColumn() - len;
				if (firstColumn <= lastColumn && lastColumn >= 0) {
					newCell = new Cell(c.getFirstRow(), c.getLastRow(),
							firstColumn, lastColumn);
				} else {
					oldCell = c;
				}
			}
			

			if (newCell != null) {
				i.set(newCell);
				if (addedCellList == null) {
					addedCellList = new ArrayList();
				}
				addedCellList.add(newCell);
			}
			if (oldCell != null) {
				i.remove();
				if (removedCellList == null) {
					removedCellList = new ArrayList();
				}
				removedCellList.add(oldCell);
			}
        }
        if (addedCellList != null || removedCellList != null) {
        	Cell[] addedCells = null;
        	Cell[] removedCells = null;
        	if (addedCellList == null) {
        		addedCells = CELL_EMPTY;
        	} else {
        		addedCells = (Cell[]) addedCellList.toArray(CELL_EMPTY);
        	}
        	if (removedCellList == null) {
        		removedCells = CELL_EMPTY;
        	} else {
        		removedCells = (Cell[]) removedCellList.toArray(CELL_EMPTY);
        	}
			CellSelectionEvent event = new CellSelectionEvent(this, addedCells, 
					removedCells, getValueIsAdjusting());
			fireValueChanged(event);
        }
    }

}
