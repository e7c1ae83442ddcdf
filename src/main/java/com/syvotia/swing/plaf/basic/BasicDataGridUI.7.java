package com.syvotia.swing.plaf.basic;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.ModelIO;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.plaf.DataGridUI;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;

public class BasicDataGridUI extends BasicTableUI implements DataGridUI {
	private HeaderCellRenderer headerRenderer;
	private Rectangle cellRect = new Rectangle(0, 0, 0, 0);
	private java.awt.Point startPoint = new java.awt.Point();

	static interface FillHandler {
		void attachGrid(JDataGrid grid);

		void fill(TableModel model, Cell from, Cell to);

		void setActive(boolean active);
	}

	/**
	 * Handles drag and drop events.
	 */
	static class DragDropHandler implements DragGestureListener, DragSourceListener, DropTargetListener {
		private JDataGrid sourceGrid;
		private Cell draggedCell;
		private Point dragOrigin;
		private Point cellOrigin;
		private AbstractDataGridModel undoableModel;
		private boolean dropAccepted;
		private Cell rememberedSelection;
		private GlassPane glassPane;

		/**
		 * It transform the dragLocation in the appropriate location so that the
		 * drop of a cell that was dragged at a corner doesn't require to select a
		 * cell at a corner.
		 */
		private Point computeDragLocation(JDataGrid grid, Point dragLocation) {
			if ((sourceGrid != grid) || (draggedCell == null) || (dragOrigin == null) || (cellOrigin == null)) {
				return dragLocation;
			} else {
				Point result = new Point();
				// Shifts the pointer by the offset between the grab point and the dragged cell's
				// top left corner, so the result is where that corner would land. With cellOrigin
				// (100,40), dragOrigin (160,60) and the pointer at (300,200), the result is
				// (240,180). Other grids and drags that did not start in this handler use the raw
				// location.
				result.x = cellOrigin.x + dragLocation.x - dragOrigin.x;
				result.y = cellOrigin.y + dragLocation.y - dragOrigin.y;

				return result;
			}
		}

		/**
		 * Gets the point of the origin of the draggedCell (top left corner of the
		 * cell).
		 */
		private Point getCellOriginPoint() {
			if ((sourceGrid == null) || (draggedCell == null)) {
				return null;
			} else {
				Rectangle r = sourceGrid.getCellRect(draggedCell.getFirstRow(), draggedCell.getFirstColumn(), false);

				return new Point(r.x, r.y);
			}
		}

		/**
		 * Finds the cell at the point, limited to the rows and columns of the
		 * dragged cell, and returns the top left corner of that cell.
		 */
		private Point snapPointToCell(Point dragOrigin) {
			if ((dragOrigin == null) || (sourceGrid == null) || (draggedCell == null)) {
				return null;
			} else {
				int row = sourceGrid.rowAtPoint(dragOrigin);
				int col = sourceGrid.columnAtPoint(dragOrigin);
				// Clamps the grabbed row and column into the dragged cell's range. rowAtPoint
				// gives -1 off the grid, so with rows 2..4 a result of -1 becomes 2 and 7 becomes
				// 4.
				row = Math.max(row, draggedCell.getFirstRow());
				row = Math.min(row, draggedCell.getLastRow());
				col = Math.max(col, draggedCell.getFirstColumn());
				col = Math.min(col, draggedCell.getLastColumn());

				Rectangle r = sourceGrid.getCellRect(row, col, false);

				return new Point(r.x, r.y);
			}
		}

		/**
		 * Only starts the drag if a cell has been selected.
		 */
		public void dragGestureRecognized(DragGestureEvent e) {
			JDataGrid grid = (JDataGrid) e.getComponent();
			Cell selection = grid.getSelectedCell();

			/* Simple cell drag. */
			if (selection != null) {
				Transferable t = BasicDataGridUI.copyCells(grid.getModel(), selection);

				try {
					e.startDrag(null, t, this);
					this.sourceGrid = grid;
					this.draggedCell = selection;
					// Set only after startDrag returns. Both helpers read sourceGrid and
					// draggedCell, so they must come after those two assignments.
					this.cellOrigin = getCellOriginPoint();
					this.dragOrigin = snapPointToCell(e.getDragOrigin());
				} catch (RuntimeException ee) {
					ee.printStackTrace();
				}
			}
		}

		/**
		 * No need to implement.
		 */
		public void dragEnter(DragSourceDragEvent dsde) {
			// no need
		}

		/**
		 * No need to implement.
		 */
		public void dragOver(DragSourceDragEvent dsde) {
			// no need
		}

		/**
		 * No need to implement.
		 */
		public void dropActionChanged(DragSourceDragEvent dsde) {
			// no need to implement, DropTargetDragEvent manages the new action.
		}

		/**
		 * No need to implement.
		 */
		public void dragExit(DragSourceEvent dse) {
		}

		/**
		 * If it has been moved (Move action required) it clears the source cells.
		 * And tells the undoableModel to end the undoable edit.
		 */
		public void dragDropEnd(DragSourceDropEvent dsde) {
			boolean ok = dsde.getDropSuccess();
			int action = dsde.getDropAction();

			/*
			 * If it has been moved, it removes the source cells.
			 */
			if (ok && (action == DnDConstants.ACTION_MOVE)) {
				TableModel model = sourceGrid.getModel();
				// Source cells are cleared only for a successful move; a copy leaves them in
				// place.
				clearCellsIn(model, draggedCell);
			}

			/* end undoable operation */
			if (undoableModel != null) {
				// dragDropEnd runs after drop, so clearing the moved source cells above still
				// falls inside the edit that drop started.
				undoableModel.endUndoableEdit();
			}

			// Clears the drag state so the next gesture starts from null fields.
			// rememberedSelection is handled by drop instead.
			reset();
		}

		private void reset() {
			if (glassPane != null) {
				glassPane.uninstall();
			}

			glassPane = null;
			sourceGrid = null;
			draggedCell = null;
			dragOrigin = null;
			cellOrigin = null;
			undoableModel = null;
		}

		/**
		 * Remember selection.
		 */
		private void rememberSelection(JDataGrid grid) {
			rememberedSelection = grid.getSelectedCell();
		}

		/**
		 * Restore selection.
		 */
		private void restoreSelection(JDataGrid grid) {
			if (rememberedSelection != null) {
				grid.selectCell(rememberedSelection);
				rememberedSelection = null;
			}
		}

		/**
		 * Updates the glass pane highlight to show a drop location.
		 */
		private void updateHighlight(JDataGrid grid, Cell selection) {
			if ((selection != null) && (glassPane == null)) {
				glassPane = createGlassPaneFor(grid);
				glassPane.install();
			}

			if (glassPane != null) {
				GlassPane.setPaneHighlight(glassPane, selection);
			}
		}

		/**
		 * Clear remembered selection.
		 */
		private void clearRememberedSelection() {
			rememberedSelection = null;
		}

		/**
		 * Accepts the drag if a supported flavor is offered and remembers the
		 * selection.
		 */
		public void dragEnter(DropTargetDragEvent dtde) {
			// Decided once on entry; dragOver, dropActionChanged and drop reuse the flag.
			if (supportsFlavorIn(dtde.getCurrentDataFlavors())) {
				dropAccepted = true;
			} else {
				dropAccepted = false;
			}

			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrag(action);
				// Remembered so dragExit can restore the selection if the pointer leaves without
				// dropping.
				rememberSelection((JDataGrid) dtde.getDropTargetContext().getComponent());
			} else {
				dtde.rejectDrag();
			}
		}

		/**
		 * Shows the drop location under the pointer.
		 */
		public void dragOver(DropTargetDragEvent dtde) {
			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrag(action);

				try {
					JDataGrid grid = (JDataGrid) dtde.getDropTargetContext().getComponent();
					Point p = computeDragLocation(grid, dtde.getLocation());
					int col = grid.columnAtPoint(p);
					int row = grid.rowAtPoint(p);

					// -1 means the point is outside the rows or columns, so the highlight is left
					// as it was.
					if ((col != -1) && (row != -1)) {
						if (draggedCell != null) {
							// The drop area has the dragged cell's size. A 3-row, 2-column cell
							// dropped at row 5, column 1 covers rows 5..7 and columns 1..2.
							Cell selection = new Cell(row, row + draggedCell.getHeight() - 1, col, col + draggedCell.getWidth() - 1);

							// the drop location is highlighted on the glass pane instead of being selected
							if (false) {
								grid.selectCell(selection, true);
							} else {
								updateHighlight(grid, selection);
							}
						} else {
							grid.selectCell(row, col, true);
						}
					}
				} catch (RuntimeException rex) {
				}
			} else {
				dtde.rejectDrag();
			}
		}

		/**
		 * Update the DnD cursor when the action changes.
		 */
		public void dropActionChanged(DropTargetDragEvent dtde) {
			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrag(action);
			} else {
				dtde.rejectDrag();
			}
		}

		/**
		 * Restores the remembered selection.
		 */
		public void dragExit(DropTargetEvent dte) {
			restoreSelection((JDataGrid) dte.getDropTargetContext().getComponent());
		}

		/**
		 * Imports the data as a TableModel into the DataGrid and starts an
		 * undoable edit when it is dropped on the source grid.
		 */
		public void drop(DropTargetDropEvent dtde) {
			int action = dtde.getDropAction();

			if (dropAccepted && isAcceptableAction(action)) {
				dtde.acceptDrop(action);

				try {
					JDataGrid grid = (JDataGrid) dtde.getDropTargetContext().getComponent();

					TableModel dropSource = extractModelIn(dtde.getTransferable());
					Cell rectangle = null;

					// the drop location follows the mouse position rather than the selection
					if (true) {
						Point p = computeDragLocation(grid, dtde.getLocation());
						int col = grid.columnAtPoint(p);
						int row = grid.rowAtPoint(p);

						if ((col != -1) && (row != -1) && (draggedCell != null)) {
							rectangle = new Cell(row, row + draggedCell.getHeight() - 1, col, col + draggedCell.getWidth() - 1);
						}
					} else {
						rectangle = grid.getSelectedCell();
					}

					// The rectangle is only built when draggedCell is set, so a drop whose drag
					// did not start in this handler ends here as unsuccessful.
					if ((dropSource == null) || (rectangle == null)) {
						dtde.dropComplete(false);
						restoreSelection(grid);

						return;
					}

					TableModel targetModel = grid.getModel();

					/*
					 * check if it has been dropped on the grid from which it was
					 * dragged
					 */
					if ((sourceGrid == grid) && (targetModel instanceof AbstractDataGridModel)) {
						/* start of undoable operation */
						AbstractDataGridModel model = (AbstractDataGridModel) targetModel;
						model.startUndoableEdit(draggedCell, rectangle);
						this.undoableModel = model;
					}

					Cell newSelection = pasteCellsSimple(targetModel, rectangle, dropSource, false);

					if (newSelection != null) {
						updateHighlight(grid, null);
						grid.selectCell(newSelection, true);
					}

					dtde.dropComplete(true);
				} catch (RuntimeException rex) {
					rex.printStackTrace();
					dtde.dropComplete(false);
					restoreSelection(sourceGrid);
				}
			} else {
				dtde.rejectDrop();
				restoreSelection(sourceGrid);
			}

			// Runs on every path, so a later dragExit cannot restore a stale selection.
			clearRememberedSelection();
		}

		private boolean isAcceptableAction(int action) {
			// Any one of the move, copy or link bits is enough.
			if ((action & (DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK)) != 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Recognizes drags from the selection border and from the fill handle.
	 */
	class DataGridDragGestureRecognizer extends java.awt.dnd.MouseDragGestureRecognizer {

		/**
		 * The press event that may start a drag from the selection border.
		 */
		private java.awt.event.MouseEvent pressEvent;
		private boolean dragging;
		private Cell startCell;
		private static final int NO_TARGET = -1;
		private static final int SELECTION_BORDER = 0;
		private static final int FILL_HANDLE = 1;
		private Cursor defaultCursor;
		private GlassPane glassPane;

		/**
		 * Constructs an instance of the recognizer.
		 */
		public DataGridDragGestureRecognizer() {
			super(DragSource.getDefaultDragSource(), getGrid(BasicDataGridUI.this));

			try {
				addDragGestureListener(getDragDropHandlerOf(BasicDataGridUI.this));
			} catch (TooManyListenersException ex) {
				// impossible
			}
		}

		/**
		 * Does nothing.
		 */
		public void mouseClicked(java.awt.event.MouseEvent event) {
		}

		/**
		 * Takes care of beginning a drag from the selection border if it press it.
		 * It also takes care for the fill dragging.
		 */
		public void mousePressed(java.awt.event.MouseEvent event) {
			// Cleared on every press so an older press cannot start a drag.
			this.pressEvent = null;

			if (!SwingUtilities.isLeftMouseButton(event)) {
				return;
			}

			int hit = getHandleHit(event);

			if (hit == SELECTION_BORDER) {
				this.pressEvent = event;
			} else if (hit == FILL_HANDLE) {
				dragging = true;
				this.startCell = getGrid(BasicDataGridUI.this).getSelectedCell();
			}

			// Consumed so the table's own mouse handling does not change the selection.
			if ((hit == SELECTION_BORDER) || (hit == FILL_HANDLE)) {
				event.consume();
			}
		}

		/**
		 * Fills the cells.
		 */
		public void mouseReleased(java.awt.event.MouseEvent event) {
			if (dragging) {
				event.consume();
				dragging = false;

				if (glassPane != null) {
					glassPane.uninstall();
				}

				glassPane = null;

				Cell fillCell = computeFillTarget(event);

				if (fillCell != null) {
					applyFill(startCell, fillCell);
					getGrid(BasicDataGridUI.this).selectCell(fillCell);
				}
			}

			// Runs on every release, so the cursor goes back to its default after a fill or a
			// border press.
			updateCursor(NO_TARGET);
			this.pressEvent = null;
			this.startCell = null;
		}

		/**
		 * Does nothing.
		 */
		public void mouseEntered(java.awt.event.MouseEvent event) {
		}

		/**
		 * Does nothing.
		 */
		public void mouseExited(java.awt.event.MouseEvent event) {
		}

		/**
		 * Starts a drag or extends the fill.
		 */
		public void mouseDragged(java.awt.event.MouseEvent event) {
			if (pressEvent != null) {
				event.consume();

				int action = DnDConstants.ACTION_MOVE;

				if (event.isControlDown()) {
					action = DnDConstants.ACTION_COPY;
				}

				int xp = Math.abs(event.getX() - pressEvent.getX());
				int yp = Math.abs(event.getY() - pressEvent.getY());

				// A drag starts only after more than 3 pixels of movement on either axis; 4 pixels
				// sideways starts it. Control chooses copy, otherwise move, and the source allows
				// both.
				if ((xp > 3) || (yp > 3)) {
					startDrag((Component) event.getSource(), pressEvent, DnDConstants.ACTION_COPY_OR_MOVE, action);
					// Cleared so one press fires at most one drag gesture.
					pressEvent = null;
				}
			} else if (dragging) {
				event.consume();

				Cell fillCell = computeFillTarget(event);
				updateHighlight(getGrid(BasicDataGridUI.this), fillCell);

				if (glassPane != null) {
					Cursor c = cursorFor(FILL_HANDLE);

					if (glassPane.getCursor() != c) {
						glassPane.setCursor(c);
					}
				}
			}
		}

		/**
		 * The point lies over the selection or the fill handle?
		 */
		public void mouseMoved(java.awt.event.MouseEvent event) {
			updateCursor(getHandleHit(event));
		}

		/**
		 * Obtains the fill handler and fills.
		 */
		private void applyFill(Cell start, Cell end) {
			if ((start == null) || (end == null)) {
				return;
			}

			// A target equal to the start cell would fill nothing.
			if (start.equals(end)) {
				return;
			}

			FillHandler fh = getFillHandlerOf(BasicDataGridUI.this);
			// Only Boolean.TRUE turns this on; null or any other value means false.
			boolean valuesOnly = Boolean.TRUE.equals(getGrid(BasicDataGridUI.this).getClientProperty("JDataGrid.fillCellValueOnly"));
			fh.setActive(valuesOnly);
			fh.fill(getGrid(BasicDataGridUI.this).getModel(), start, end);
		}

		/**
		 * Computes the Cell the fill must extend to. This is where the cursor is.
		 * Following the rectangle the cursor defines on the start cell.
		 */
		private Cell computeFillTarget(java.awt.event.MouseEvent event) {
			Point pt = event.getPoint();
			int col = getGrid(BasicDataGridUI.this).columnAtPoint(pt);
			int row = getGrid(BasicDataGridUI.this).rowAtPoint(pt);

			if ((col == -1) || (row == -1)) {
				return null;
			}

			if (startCell == null) {
				return null;
			}

			Rectangle src = getGrid(BasicDataGridUI.this).getCellRect(startCell, false);
			int cxc = (int) src.getCenterX();
			int cyc = (int) src.getCenterY();
			int xdiff = pt.x - cxc;
			int ydiff = pt.y - cyc;
			// 1 / -1: extend to the right / left, 2 / -2: extend down / up
			int heading = 0;

			if ((xdiff == 0) && (ydiff == 0)) {
				return null;
			}

			// Pointing inside the start cell gives no fill target.
			if (src.contains(pt)) {
				return null;
			}

			// Zero offsets and zero-sized cells are settled here, so the ratio division below
			// never divides by zero.
			if ((xdiff == 0) || (src.height == 0)) {
				heading = pt.y > cyc ? 2 : -2;
			} else if ((ydiff == 0) || (src.width == 0)) {
				heading = pt.x > cxc ? 1 : -1;
			} else {
				double srcAngle = (1.0 * src.height) / src.width;
				double fillAngle = (1.0 * Math.abs(ydiff)) / Math.abs(xdiff);

				// Compares the pointer's slope from the cell centre with the cell's own
				// height/width diagonal. A steeper slope fills vertically, otherwise horizontally.
				// For a 100x20 cell (ratio 0.2) and an offset of (50,30), the slope is 0.6, and
				// 0.6/0.2 = 3 > 1, so it fills down.
				if ((fillAngle / srcAngle) > 1.0) {
					heading = pt.y > cyc ? 2 : -2;
				} else {
					heading = pt.x > cxc ? 1 : -1;
				}
			}

			if (heading == 0) {
				return null;
			}

			Cell res = null;

			// The target keeps the start cell's span on the other axis and moves one edge to the
			// pointer. Start rows 2..3, column 1, heading 2 at row 6 gives rows 2..6, column 1.
			if (heading == 1) {
				res = new Cell(startCell.getFirstRow(), startCell.getLastRow(), startCell.getFirstColumn(), col);
			} else if (heading == -1) {
				res = new Cell(startCell.getFirstRow(), startCell.getLastRow(), col, startCell.getLastColumn());
			} else if (heading == 2) {
				res = new Cell(startCell.getFirstRow(), row, startCell.getFirstColumn(), startCell.getLastColumn());
			} else if (heading == -2) {
				res = new Cell(row, startCell.getLastRow(), startCell.getFirstColumn(), startCell.getLastColumn());
			}

			return res;
		}

		/**
		 * Fires a drag gesture for the specified press event.
		 */
		void startDrag(Component comp, java.awt.event.MouseEvent dragEvent, int actions, int action) {
			setComponent(comp);
			setSourceActions(actions);
			appendEvent(dragEvent);
			// Fired with the press point, so the drag origin is where the button went down, not
			// the current position.
			fireDragGestureRecognized(action, dragEvent.getPoint());
		}

		/**
		 * Updates the cursor.
		 */
		private void updateCursor(int target) {
			Cursor newCursor = cursorFor(target);

			if (getGrid(BasicDataGridUI.this).getCursor() != newCursor) {
				getGrid(BasicDataGridUI.this).setCursor(newCursor);
			}
		}

		/**
		 * Obtains the cursor for the specified target.
		 */
		private Cursor cursorFor(int target) {
			// Captured on first use, before any handle cursor is set, so NO_TARGET restores the
			// grid's original cursor.
			if (defaultCursor == null) {
				defaultCursor = getGrid(BasicDataGridUI.this).getCursor();
			}

			Cursor newCursor = null;

			if (target == SELECTION_BORDER) {
				newCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
			} else if (target == FILL_HANDLE) {
				// Null when the client property is not set.
				newCursor = (Cursor) getGrid(BasicDataGridUI.this).getClientProperty("DataGrid.fillDragCursor");
			} else {
				newCursor = defaultCursor;
			}

			return newCursor;
		}

		private int getHandleHit(java.awt.event.MouseEvent event) {
			// No handle is reported while a drag is in progress.
			if (hasDragOf(BasicDataGridUI.this)) {
				return NO_TARGET;
			}

			int target = findHandleRegion(event);

			// A region counts only while its decoration is painted.
			if ((target == SELECTION_BORDER) && !getGrid(BasicDataGridUI.this).isSelectionBorderPainted()) {
				return NO_TARGET;
			} else if ((target == FILL_HANDLE) && !getGrid(BasicDataGridUI.this).isFillHandlePainted()) {
				return NO_TARGET;
			}

			return target;
		}

		/**
		 * Determines whether the point is over the selection border or is over the
		 * filler handle.
		 *
		 * @return {@link #SELECTION_BORDER}, {@link #FILL_HANDLE} or
		 *         {@link #NO_TARGET}
		 */
		private int findHandleRegion(java.awt.event.MouseEvent event) {
			if (hasDragOf(BasicDataGridUI.this)) {
				return NO_TARGET;
			}

			int res = NO_TARGET;

			Cell focus = getGrid(BasicDataGridUI.this).getSelectedCell();

			if (focus != null) {
				int col = event.getX();
				int row = event.getY();
				Rectangle fr = getGrid(BasicDataGridUI.this).getCellRect(focus, true);
				// The fill handle is a 5x5 square beginning 3 pixels inside the bottom right
				// corner. With fr (10,20,50,16) it covers x 57..61 and y 33..37. It is tested
				// before the border, so that corner counts as the fill handle.
				Rectangle filler = new Rectangle((fr.x + fr.width) - 3, (fr.y + fr.height) - 3, 5, 5);

				if (filler.contains(col, row)) {
					return FILL_HANDLE;
				}

				Rectangle r = new Rectangle(fr);
				// A 3 pixel strip starting 1 pixel above the top edge; moved down by the height it
				// tests the bottom edge. With y 20 and height 16, that is y 19..21, then 35..37.
				r.y--;
				r.height = 3;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}

				r.y += fr.height;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}

				r.setBounds(fr);
				r.x--;
				r.width = 3;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}

				r.x += fr.width;

				if (r.contains(col, row)) {
					return SELECTION_BORDER;
				}
			}

			return res;
		}

		/**
		 * Updates the glass pane highlight to show a fill location.
		 */
		private void updateHighlight(JDataGrid grid, Cell selection) {
			if ((selection != null) && (glassPane == null)) {
				glassPane = createGlassPaneFor(grid);
				glassPane.install();
			}

			if (glassPane != null) {
				GlassPane.setPaneHighlight(glassPane, selection);
			}
		}
	}

	/**
	 * Transfers table data as a table model, HTML or plain text.
	 */
	static class DefaultTransferable implements Transferable {

		private static List flavors;
		private String plainText;
		private String htmlText;
		private TableModel tableModel;

		/**
		 * Cached list of flavors
		 */
		public static synchronized List getFlavors() {
			if (flavors == null) {
				try {
					flavors = new ArrayList(10);
					// The order is fixed. getModelFrom and getTransferData pick flavors by index
					// 0..8, so inserting or reordering entries changes what each index returns.
					flavors.add(new DataFlavor("application/x-java-jvm-local-objectref;class=javax.swing.table.TableModel"));
					flavors.add(new DataFlavor("text/html;class=java.lang.String"));
					flavors.add(new DataFlavor("text/html;class=java.io.Reader"));
					flavors.add(new DataFlavor("text/html;charset=unicode;class=java.io.InputStream"));
					flavors.add(new DataFlavor("text/plain;class=java.lang.String"));
					flavors.add(new DataFlavor("text/plain;class=java.io.Reader"));
					flavors.add(new DataFlavor("text/plain;charset=unicode;class=java.io.InputStream"));
					flavors.add(new DataFlavor("application/x-java-jvm-local-objectref;class=java.lang.String"));
					flavors.add(DataFlavor.stringFlavor);
				} catch (ClassNotFoundException ex) {
					if (getLogger().isLoggable(Level.FINER)) {
						getLogger().log(Level.FINER, "Init DataFlavor error:" + ex.getMessage(), ex);
					}
				}
			}

			return flavors;
		}

		/**
		 * Extracts the table from the specified Transferable.
		 *
		 * @return The tableModel extracted or null if it had failed.
		 */
		public static TableModel getModelFrom(final Transferable tr) {
			try {
				// A transferable made by this class hands back its model directly, without parsing
				// text.
				if (tr instanceof DefaultTransferable) {
					return ((DefaultTransferable) tr).getTableModel();
				} else {
					List flavors = getFlavors();

					if (tr.isDataFlavorSupported((DataFlavor) flavors.get(0))) {
						return (TableModel) tr.getTransferData((DataFlavor) flavors.get(0));
					} else {
						String str = null;

						Reader mReader = null;
						InputStream mInputS = null;
						String format = "txt";

						// Preference order: HTML string, reader, stream, then plain text string,
						// reader, stream, then the two string-only flavors.
						if (tr.isDataFlavorSupported((DataFlavor) flavors.get(1))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(1));
							format = "html";
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(2))) {
							mReader = (Reader) tr.getTransferData((DataFlavor) flavors.get(2));
							format = "html";
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(3))) {
							mInputS = (InputStream) tr.getTransferData((DataFlavor) flavors.get(3));
							format = "html";
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(4))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(4));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(5))) {
							mReader = (Reader) tr.getTransferData((DataFlavor) flavors.get(5));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(6))) {
							mInputS = (InputStream) tr.getTransferData((DataFlavor) flavors.get(6));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(7))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(7));
						} else if (tr.isDataFlavorSupported((DataFlavor) flavors.get(8))) {
							str = (String) tr.getTransferData((DataFlavor) flavors.get(8));
						}

						// Strings are wrapped so they are read through the same Reader path.
						if (str != null) {
							mReader = new StringReader(str);
						}

						TableModel fromModel = null;

						Map hints = new HashMap(1);

						// Loose format is requested for pasted text and HTML.
						hints.put("enable-loose-format", Boolean.TRUE);

						if (mReader != null) {
							fromModel = ModelIO.readTableModel(mReader, format, hints);
						} else if (mInputS != null) {
							fromModel = ModelIO.readTableModel(mInputS, format, hints);
						}

						return fromModel;
					}
				}
			} catch (UnsupportedFlavorException ex) {
				if (getLogger().isLoggable(Level.FINEST)) {
					getLogger().log(Level.FINEST, ex.getMessage(), ex);
				}
			} catch (IOException ex) {
				if (getLogger().isLoggable(Level.FINEST)) {
					getLogger().log(Level.FINEST, ex.getMessage(), ex);
				}
			}

			// Null means no supported flavor or a failed read.
			return null;
		}

		/**
		 * Creates a transferable from a table model.
		 */
		public static Transferable createTransferable(TableModel model) {
			String txt = null;
			String html = null;

			try {
				StringWriter writer = new StringWriter();
				Map hints = new HashMap(1);
				hints.put("enable-loose-format", Boolean.TRUE);
				// Each format is written on its own. One that fails stays null and is later served
				// as an empty string.
				ModelIO.writeTableModel(model, "txt", hints, writer);
				txt = writer.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				StringWriter writer = new StringWriter();
				ModelIO.writeTableModel(model, "html", null, writer);
				html = writer.toString();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return new DefaultTransferable(txt, html, model);
		}

		private DefaultTransferable(String txt, String html, TableModel model) {
			this.plainText = txt;
			this.htmlText = html;
			this.tableModel = model;
		}

		public TableModel getTableModel() {
			return tableModel;
		}

		public DataFlavor[] getTransferDataFlavors() {
			java.util.List flavors = getFlavors();

			// convert ArrayList of flavors to array of flavors
			return (DataFlavor[]) flavors.toArray(new DataFlavor[flavors.size()]);
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// return whether or not given flavor is supported
			return getFlavors().contains(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			java.util.List flavors = getFlavors();

			if (flavors.get(0).equals(flavor)) {
				return tableModel;
			} else if (flavors.get(7).equals(flavor) || flavors.get(8).equals(flavor)) {
				return (this.plainText == null) ? "" : this.plainText;
			} else {
				String res = null;

				if (flavors.get(1).equals(flavor) || flavors.get(2).equals(flavor) || flavors.get(3).equals(flavor)) {
					res = this.htmlText;
				} else if (flavors.get(4).equals(flavor) || flavors.get(5).equals(flavor) || flavors.get(6).equals(flavor)) {
					res = this.plainText;
				}

				// A missing text form is served as an empty string, never null.
				res = (res == null) ? "" : res;

				if (String.class.equals(flavor.getRepresentationClass())) {
					return res;
				} else if (Reader.class.equals(flavor.getRepresentationClass())) {
					return new StringReader(res);
				} else if (InputStream.class.equals(flavor.getRepresentationClass())) {
					return new StringBufferInputStream(res);
				} else {
					// Reached for a listed MIME type whose representation class is not String,
					// Reader or InputStream, and for any flavor not in the list.
					throw new UnsupportedFlavorException(flavor);
				}
			}
		}
	}

}
