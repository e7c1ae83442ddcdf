package com.syvotia.swing.plaf.basic;
import com.syvotia.swing.DataGridModel;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.plaf.DataGridUI;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AttributeSet;

/**
 * A Basic implementation of the Grid UI.
 */
public class BasicDataGridUI extends BasicTableUI implements DataGridUI {
	private JDataGrid grid;
	private Rectangle cellRect = new Rectangle(0, 0, 0, 0);
	private Point startPoint = new Point();
	private Point endPoint = new Point();
	private Stroke dashStrokePhase0; // these are lazily constructed
	private Stroke dashStrokePhase2; // and should be treated as read only
	/**
	 * Selects the phase-0 or phase-2 dash. With a dash array of {2} (2 on, 2 off), phase 2 shifts
	 * the pattern by one whole dash, so flipping this between paints swaps dashes and gaps.
	 */
	private boolean alternateDash;
	/**
	 * Half alpha, so the content of selected cells stays visible under the selection color.
	 */
	private Composite selectionComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F);

	private boolean active;
	private boolean fillActive;

	/**
	 * Paint order matters: grid lines, cells, spans, selection fill, lead cell, selection border,
	 * then editor bounds. Each step draws over the previous one.
	 */
	private void paintCells(java.awt.Graphics graphics,
			javax.swing.JComponent component) {
		cellRect = graphics.getClipBounds(cellRect);
		setCorners(cellRect, startPoint, endPoint);
		// rowAtPoint returns -1 for a point outside every row. A missing start is clamped to row 0
		// and a missing end to the last row, so a partly covered clip still paints the rows it
		// touches.
		int first0 = table.rowAtPoint(startPoint);
		int last0 = table.rowAtPoint(endPoint);
		if (first0 == -1)
			first0 = 0;
		if (last0 == -1)
			last0 = table.getRowCount() - 1;
		boolean leftToRight = table.getComponentOrientation().isLeftToRight();
		// In right-to-left orientation column 0 is at the right. The clip's end point therefore
		// yields the first column and the start point yields the last.
		int first1 = table.columnAtPoint(leftToRight ? startPoint : endPoint);
		int last1 = table.columnAtPoint(leftToRight ? endPoint : startPoint);
		if (first1 == -1)
			first1 = 0;
		if (last1 == -1)
			last1 = table.getColumnCount() - 1;
		// Paint the grid lines before the cells
		paintGridLines(graphics, first0, last0, first1, last1);

		paintCellRange(graphics, first0, last0, first1, last1);

		// An empty table gives lastRow = -1, which is below the first row, so spans, selection and
		// editing are skipped.
		if (first0 > last0 || first1 > last1) {
			return;
		}
		DataGridModel gridModel = grid.getDataGridModel();
		if (gridModel != null) {
			paintCellSpans(graphics, gridModel.getCellSpans(first0, last0,
					first1, last1));
		}

		if (!grid.isPrinting() && fillActive) { // Not printing
			List selectionList = grid.getSelectionList();
			List<Cell> cellList = null;
			int count = selectionList.size();
			for (int i = 0; i < count; i++) {
				Cell cell = (Cell) selectionList.get(i);
				if (cell.intersects(first0, last0, first1, last1)) {
					if (cellList == null) {
						// Allocated only when a selection cell intersects the range. Its capacity
						// is the selection size, which is an upper bound.
						cellList = new ArrayList<Cell>(count);
					}
					cellList.add(cell);
				}
			}
			if (cellList != null) {
				paintSelectedCells(graphics, cellList);
			}
			// The lead cell is repainted after the translucent fill so it shows without the
			// selection tint. When the lead lies inside a span, the span's first cell is painted
			// instead, because span content is rendered from that cell.
			int row = grid.getSelectionModel().getLeadSelectionIndex();
			int column = grid.getColumnModel().getSelectionModel()
					.getLeadSelectionIndex();
			if (row >= first0 && row <= last0) // first0 <= leadIndex <=
												// last0
			{
				if (column >= first1 && column <= last1) // first1 <= leadIndex
															// <= last1
				{
					// Paint the selected cell
					int firstRow = row;
					int firstColumn = column;
					if (gridModel != null) {
						Cell selectionSpan = gridModel.getCellSpans(row,
								column);
						if (selectionSpan != null) {
							firstRow = selectionSpan.getFirstRow();
							firstColumn = selectionSpan.getFirstColumn();
						}
					}
					paintCell(graphics, grid.getCellRect(firstRow, firstColumn,
							false, true), firstRow, firstColumn);
					rendererPane.removeAll();
					paintCellBorders(graphics, grid.getCellRect(firstRow,
							firstColumn, true, true), firstRow, firstColumn);
				}
			}
		}

		Cell selection = grid.getSelectedCell();
		boolean showSelection = grid.isSelectionBorderPainted();
		if (!grid.isPrinting() && showSelection && selection != null) {
			paintCellSelection(graphics, selection);
		}

		if (grid.isEditing()) {
			int row = grid.getEditingRow();
			int column = grid.getEditingColumn();
			// The editor is laid out only when the editing cell falls inside the painted range.
			if (row >= first0 && row <= last0) // first0 <= leadIndex <= last0
			{
				if (column >= first1 && column <= last1) // first1 <= leadIndex
															// <= last1
				{
					paintEditingCell(graphics, row, column);
				}
			}
		}
	}

	/**
	 * With the selection border shown, the editor grows by one pixel on each side. For example,
	 * 10,20,50,16 becomes 9,19,52,18 before zoom scaling.
	 */
	private void paintEditingCell(java.awt.Graphics graphics, int row, int column) {
		boolean showSelection = grid.isSelectionBorderPainted();
		java.awt.Rectangle cellRectangle = grid.getCellRect(row, column, false, true);
		if (showSelection) {
			cellRectangle.x--;
			cellRectangle.y--;
			cellRectangle.width += 2;
			cellRectangle.height += 2;
		}
		scaleRectangle(cellRectangle);
		layoutEditor(graphics, cellRectangle);
	}

	/**
	 * Compound assignment casts each product back to int, truncating it. For example, x=15 at
	 * factor 1.5 becomes 22. A factor of zero, a negative factor or exactly 1.0 leaves the
	 * rectangle unchanged.
	 */
	private void scaleRectangle(java.awt.Rectangle rectangle) {
		double factor = grid.getZoomFactor();
		if (factor > 0 && factor != 1.0) {
			rectangle.x *= factor;
			rectangle.y *= factor;
			rectangle.width *= factor;
			rectangle.height *= factor;
		}
	}

	/**
	 * Each horizontal line sits on the last pixel row of its row. For example, rows of height 16
	 * and 20 starting at y=0 give lines at y=15 and y=35. Vertical lines always start at y=0.
	 */
	private void paintGridLines(java.awt.Graphics graphics, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		graphics.setColor(table.getGridColor());
		Rectangle cellRectangle = table.getCellRect(firstRow, firstColumn, true).union(table.getCellRect(lastRow, lastColumn, true));
		grid.getFreezeRow();
		grid.getFreezeColumn();
		if (table.getShowHorizontalLines()) {
			int tableWidth = cellRectangle.x + cellRectangle.width;

			int currentY = cellRectangle.y;
			for (int i = firstRow; i <= lastRow; i++) {
				currentY += table.getRowHeight(i);
				graphics.drawLine(cellRectangle.x, currentY - 1, tableWidth - 1, currentY - 1);
			}
		}

		if (table.getShowVerticalLines()) {
			TableColumnModel tcm = table.getColumnModel();
			int tableHeight = cellRectangle.y + cellRectangle.height;
			int currentX;

			if (table.getComponentOrientation().isLeftToRight()) {
				currentX = cellRectangle.x;
				for (int i = firstColumn; i <= lastColumn; i++) {
					currentX += tcm.getColumn(i).getWidth();
					graphics.drawLine(currentX - 1, 0, currentX - 1, tableHeight - 1);
				}
			} else {
				// Right-to-left starts from the right edge and walks leftward. The last column's
				// line is drawn at its own left edge rather than one pixel left of it.
				currentX = cellRectangle.x + cellRectangle.width;
				for (int i = firstColumn; i < lastColumn; i++) {
					currentX -= tcm.getColumn(i).getWidth();
					graphics.drawLine(currentX - 1, 0, currentX - 1, tableHeight - 1);
				}
				currentX -= tcm.getColumn(lastColumn).getWidth();
				graphics.drawLine(currentX - 0, 0, currentX - 0, tableHeight - 1);
				
			}
		}
	}
	
    /**
     * Matches by identity and returns -1 when the column is not in the model.
     */
    private int findColumnIndex(TableColumn column) {
        TableColumnModel colModel = table.getColumnModel();
        for(int i = 0; i < colModel.getColumnCount(); i++) {
            if (colModel.getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }
	/**
	 * Rectangles are passed back into getCellRect so each row and column reuses one object. The
	 * width excludes the column margin, but x advances by the full width, which leaves the margin
	 * as a gap.
	 */
	private void paintCellRange(java.awt.Graphics graphics, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		JTableHeader header = table.getTableHeader();
		TableColumn draggedColumn = (header == null) ? null : header.getDraggedColumn(); // Paint the cells.
		TableColumnModel tcm = table.getColumnModel();
		int columnMargin = tcm.getColumnMargin();
		Rectangle cellRectangle = null;
        Rectangle borderRectangle = null;
		if (table.getComponentOrientation().isLeftToRight()) {
			for (int row = firstRow; row <= lastRow; row++) {
				cellRectangle = grid.getCellRect(row, firstColumn, false, cellRectangle);
				for (int column = firstColumn; column <= lastColumn; column++) {
					TableColumn aColumn = tcm.getColumn(column);
					int columnWidth = aColumn.getWidth();
					cellRectangle.width = columnWidth - columnMargin;
					borderRectangle = grid.getCellRect(row, column, true, borderRectangle);
					// The dragged column is skipped here and painted afterwards at its offset, so
					// the copy being dragged is not hidden.
					if (aColumn != draggedColumn) {
                        paintCell(graphics, cellRectangle, row, column);
                        paintCellBorders(graphics, borderRectangle, row, column);
					}
					cellRectangle.x += columnWidth;
				}
			}
	



	} else {
		for (int row = firstRow; row <= lastRow; row++) {
			cellRectangle = grid.getCellRect(row, firstColumn, false, cellRectangle);
			TableColumn aColumn = tcm.getColumn(firstColumn);
			if (aColumn != draggedColumn) {
				cellRectangle.width = aColumn.getWidth() - columnMargin;
				borderRectangle = grid.getCellRect(row, firstColumn, true, borderRectangle);
				paintCell(graphics, cellRectangle, row, firstColumn);
	            paintCellBorders(graphics, borderRectangle, row, firstColumn);
			}
			for (int column = firstColumn + 1; column <= lastColumn; column++) {
				aColumn = tcm.getColumn(column);
				int columnWidth = aColumn.getWidth();
				cellRectangle.width = columnWidth - columnMargin;
				// In right-to-left, x moves left by the width of the column being painted. For
				// example, a first column at x=200 followed by a 60-wide column puts that column
				// at x=140.
				cellRectangle.x -= columnWidth;
				borderRectangle = grid.getCellRect(row, column, true, borderRectangle);
				if (aColumn != draggedColumn) {
					paintCell(graphics, cellRectangle, row, column);
		            paintCellBorders(graphics, borderRectangle, row, column);
				}
			}
		}
	}
	// Paint the dragged column
	if (draggedColumn != null) {
		paintDraggedColumn(graphics, firstRow, lastRow, draggedColumn, header
				.getDraggedDistance());
	}
	// Remove any renderers that may be left in the rendererPane.
	rendererPane.removeAll();

	}

	
	
	/**
	 * The column's original slot is filled with the parent's background first. The column is then
	 * repainted shifted by the drag distance, with its own vertical and horizontal grid lines.
	 */
	private void paintDraggedColumn(java.awt.Graphics graphics,
			int firstRow, int lastRow, TableColumn draggedColumn,
			int distance) {
		int columnIndex = findColumnIndex(draggedColumn);
		Rectangle draggedRect = table.getCellRect(firstRow, columnIndex, true);
		draggedRect = draggedRect.union(table.getCellRect(lastRow,
				columnIndex, true));

		// Draw a gray well in place of the moving column.
		graphics.setColor(table.getParent().getBackground());
		graphics.fillRect(draggedRect.x, draggedRect.y, draggedRect.width,
				draggedRect.height);

		draggedRect.x += distance;
		graphics.setColor(table.getBackground());
		graphics.fillRect(draggedRect.x, draggedRect.y, draggedRect.width,
				draggedRect.height);

		if (table.getShowVerticalLines()) {
			graphics.setColor(table.getGridColor());
			int x1 = draggedRect.x;
			int y1 = draggedRect.y;
			int x2 = x1 + draggedRect.width - 1;
			int y2 = y1 + draggedRect.height - 1;
			// Left
			graphics.drawLine(x1-1, y1, x1-1, y2);
			// Right
			graphics.drawLine(x2, y1, x2, y2);
		}

		Rectangle cellRectangle = null;
		Rectangle borderRectangle = null;
		Rectangle lineRectangle = null;
		for (int row = firstRow; row <= lastRow; row++) {
			cellRectangle = grid.getCellRect(row, columnIndex, false, cellRectangle);
			cellRectangle.x += distance;
            borderRectangle = grid.getCellRect(row, columnIndex, true, borderRectangle);
            borderRectangle.x += distance;
            paintCell(graphics, cellRectangle, row, columnIndex);
            paintCellBorders(graphics, borderRectangle, row, columnIndex);
			if (table.getShowHorizontalLines()) {
				graphics.setColor(table.getGridColor());
				lineRectangle = grid.getCellRect(row, columnIndex, true,
						lineRectangle);
				lineRectangle.x += distance;
				int x1 = lineRectangle.x;
				int y1 = lineRectangle.y;
				int x2 = x1 + lineRectangle.width - 1;
				int y2 = y1 + lineRectangle.height - 1;
				graphics.drawLine(x1, y2, x2, y2);
			}
		}
	}
	
    /**
     * When the transform scales below 1, each cell redraws lines one pixel outside its left,
     * right, top and bottom edges. These use whatever color the graphics currently holds.
     */
    private void paintCell(Graphics graphics, Rectangle cellRect, int row,
           int column) {
       TableCellRenderer renderer = table.getCellRenderer(row, column);
       Component component = table.prepareRenderer(renderer, row, column);
       rendererPane.paintComponent(graphics, component, table, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
       if (table.getShowVerticalLines() && ((Graphics2D)graphics).getTransform().getScaleX()<1) {
    	   graphics.drawLine(cellRect.x - 1, cellRect.y, cellRect.x - 1, cellRect.y
                   + cellRect.height - 1); // Force dots to vertical.
    	   graphics.drawLine(cellRect.x + cellRect.width, cellRect.y, cellRect.x + cellRect.width, cellRect.y
                   + cellRect.height - 1); // Force dots to vertical.
	    }
       if (table.getShowHorizontalLines() && ((Graphics2D)graphics).getTransform().getScaleY()<1) {
    	   graphics.drawLine(cellRect.x, cellRect.y - 1, cellRect.x + cellRect.width - 1, cellRect.y - 1); // Force dots to horizontal.
    	   graphics.drawLine(cellRect.x, cellRect.y + cellRect.height, cellRect.x + cellRect.width - 1, cellRect.y + cellRect.height); // Force dots to horizontal.
       }
    }

    /**
     * The cell's own top border wins. Otherwise the bottom border of the cell above is used. Row 0
     * has no neighbour, and null means no line is drawn.
     */
    private CellStyle.Border resolveTopBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getTopBorder(attributes);
        }
        if (border == null) {
            if (row > 0) {
                AttributeSet topAttributes = grid.getCellAttributes(row - 1, column);
                if (topAttributes != null) {
                    border = CellStyle.getBottomBorder(topAttributes);
                }                
            }
        }
        return border;        
    }
    
    /**
     * Same rule downward: the next row's top border is used only when the cell has none of its own
     * and is not in the last row.
     */
    private CellStyle.Border resolveBottomBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getBottomBorder(attributes);
        }
        if (border == null) {
            if (row < grid.getRowCount() - 1) {
                AttributeSet bottomAttributes = grid.getCellAttributes(row + 1, column);
                if (bottomAttributes != null) {
                    border = CellStyle.getTopBorder(bottomAttributes);
                }                
            }
        }
        return border;
    }    
    
    /**
     * Falls back to the left neighbour's right border; column 0 has no neighbour.
     */
    private CellStyle.Border resolveLeftBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getLeftBorder(attributes);
        }
        if (border == null) {
            if (column > 0) {
                AttributeSet leftAttributes = grid.getCellAttributes(row, column - 1);
                if (leftAttributes != null) {
                    border = CellStyle.getRightBorder(leftAttributes);
                }                
            }
        }
        return border;        
    }
    
    /**
     * Falls back to the right neighbour's left border, except in the last column.
     */
    private CellStyle.Border resolveRightBorder(int row, int column, AttributeSet attributes) {
        CellStyle.Border border = null;
        if(attributes != null) {
            border = CellStyle.getRightBorder(attributes);
        }
        if (border == null) {
            if (column < grid.getColumnCount() - 1) {
                AttributeSet rightAttributes = grid.getCellAttributes(row, column + 1);
                if (rightAttributes != null) {
                    border = CellStyle.getLeftBorder(rightAttributes);
                }                
            }
        }
        return border;        
    }    
    
    /**
     * The passed rectangle is shifted up and left by one pixel in place, so callers must not reuse
     * it unchanged. Each side sets paint and stroke only when its border defines them, and
     * restores them right after drawing.
     */
    private void paintCellBorders(Graphics graphics, Rectangle cellRectangle, int row, int column) {
        // Paint the borders around a cell
        AttributeSet attributes = grid.getCellAttributes(row, column);
        Rectangle rect = cellRectangle;
        rect.x--;
        rect.y--;
        Graphics2D g2d = (Graphics2D)graphics;
        Stroke oldStroke = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        CellStyle.Border border = null;
        border = resolveTopBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }
            g2d.drawLine(rect.x, rect.y, rect.x + rect.width,
                    rect.y);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
        border = resolveLeftBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }            
            g2d.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
        border = resolveBottomBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }            
            g2d.drawLine(rect.x, rect.y + rect.height,
                    rect.x + rect.width, rect.y + rect.height);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
        border = resolveRightBorder(row, column, attributes);
        if (border != null) {
            if (border.getPaint() != null) {
                g2d.setPaint(border.getPaint());
            }
            if (border.getStroke() != null) {
                g2d.setStroke(border.getStroke());
            }            
            g2d.drawLine(rect.x + rect.width, rect.y,
                        rect.x + rect.width,
                        rect.y + rect.height);
            if (border.getPaint() != null) {
                g2d.setPaint(oldPaint);
            }
            if (border.getStroke() != null) {
                g2d.setStroke(oldStroke);
            }
        }
    }

	

	/**
	 * The editor is a child component. It is only positioned and validated here; the graphics
	 * argument is not used.
	 */
	private void layoutEditor(java.awt.Graphics graphics,
			java.awt.Rectangle cellRectangle) {
		Component editorComponent = grid.getEditorComponent();
		editorComponent.setBounds(cellRectangle);
		editorComponent.validate();
	}

	/**
	 * The background fill runs first. It paints over the per-cell content and interior borders
	 * that paintCellRange drew inside the span. The span's first cell is then rendered across the
	 * whole merged rectangle.
	 */
	private void paintCellSpans(Graphics graphics, Cell[] cellSpans) {
		Rectangle rect = null;
		Rectangle paintRect = null;
		for (int i = 0; i < cellSpans.length; i++) {
			Cell cell = cellSpans[i];
			rect = grid.getCellRect(cell, false, rect);
			paintRect = grid.getCellRect(cell, true, paintRect);
			fillCellBackground(graphics, paintRect);
			paintCell(graphics, rect, cell.getFirstRow(), cell.getFirstColumn());
            paintCellBorders(graphics, paintRect, cell.getFirstRow(), cell.getFirstColumn());
		}
		rendererPane.removeAll();
	}

	private void fillCellBackground(Graphics graphics, Rectangle rect) {
		// Fill the cell with the default background color
		Color save = graphics.getColor();
		graphics.setColor(grid.getBackground());
		// Width and height are reduced by one so the right and bottom grid-line pixels survive the
		// fill.
		graphics.fillRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
		graphics.setColor(save);
	}

	/**
	 * Color and composite are saved and restored so later painting is not tinted.
	 */
	private void paintSelectedCells(java.awt.Graphics graphics,
			java.util.List cellList) {
		java.awt.Graphics2D g2d = (java.awt.Graphics2D) graphics;
		java.awt.Color save = g2d.getColor();
		java.awt.Composite comp = g2d.getComposite();

		g2d.setColor(grid.getSelectionBackground());
		g2d.setComposite(selectionComposite);
		int count = cellList.size();
		Rectangle rect = null;
		for (int i = 0; i < count; i++) {
			Cell cell = (Cell) cellList.get(i);
			rect = grid.getCellRect(cell, false, rect);
			g2d.fillRect(rect.x, rect.y, rect.width, rect.height);
		}

		g2d.setColor(save);
		g2d.setComposite(comp);
	}

	private void paintCellSelection(Graphics graphics, Cell cell) {
		paintSelectionBorder(graphics, cell, isActive(), grid
				.isFillHandlePainted());
	}

	/**
	 * Chooses one of three frames. Active: a 1px dashed outline shrunk by 2 in width and height.
	 * Fill handle shown: a three-line frame with a 5x5 handle at the bottom-right corner.
	 * Otherwise: a 3px solid stroke moved up and left by one pixel. Color and stroke are restored
	 * before returning.
	 */
	private void paintSelectionBorder(Graphics graphics, Cell cell, boolean gridActive, boolean fillHandlePainted) {
		Color saveColor = graphics.getColor();
		Graphics2D g2d = (Graphics2D) graphics;

		Stroke saveStroke = g2d.getStroke();
		
		Rectangle rect = grid.getCellRect(cell, true);
		Color borderColor = grid.getSelectionBorderColor();
		if (borderColor == null)
		    borderColor = Color.black;
		graphics.setColor(borderColor);
		if (gridActive) {
			if (dashStrokePhase0 == null) {
				// Both strokes are created together, so a non-null dashStrokePhase0 means
				// dashStrokePhase2 is set as well.
				dashStrokePhase0 = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{2}, 0);
				dashStrokePhase2 = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float[]{2}, 2);
			}
			rect.width -= 2;
			rect.height -= 2;
			if (alternateDash)
				g2d.setStroke(dashStrokePhase0);
			else
				g2d.setStroke(dashStrokePhase2);
			g2d.draw(rect);
			g2d.setStroke(saveStroke);
		} else  if (fillHandlePainted) {
			// draw corner rectangle
			// top
			graphics.drawLine(rect.x - 2, rect.y - 2, rect.x + rect.width,
					rect.y - 2);
			graphics.drawLine(rect.x - 1, rect.y - 1, rect.x + rect.width - 1,
					rect.y - 1);
			graphics
					.drawLine(rect.x, rect.y, rect.x + rect.width - 2, rect.y);
			// left
			graphics.drawLine(rect.x - 2, rect.y - 2, rect.x - 2, rect.y
					+ rect.height);
			graphics.drawLine(rect.x - 1, rect.y - 1, rect.x - 1, rect.y
					+ rect.height - 1);
			graphics.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height - 2);
			// bottom
			graphics.drawLine(rect.x - 2, rect.y + rect.height, rect.x
					+ rect.width - 5, rect.y + rect.height);
			// All three bottom lines end at x + width - 5, and the right lines end at y + height -
			// 5. This leaves a one-pixel gap before the handle. For example, with rect 10,10,50,20
			// the lines stop at x=55 and the handle covers x 57..61, y 27..31.
			graphics.drawLine(rect.x - 1, rect.y + rect.height - 1, rect.x + rect.width - 1 - 4,
					rect.y + rect.height - 1);
			graphics.drawLine(rect.x, rect.y + rect.height - 2, rect.x + rect.width - 2 - 3,
					rect.y + rect.height - 2);
			// right
			graphics.drawLine(rect.x + rect.width, rect.y - 2, rect.x
					+ rect.width, rect.y + rect.height - 5);
			graphics.drawLine(rect.x + rect.width - 1, rect.y - 1, rect.x + rect.width - 1,
					rect.y + rect.height - 1 - 4);
			graphics.drawLine(rect.x + rect.width - 2, rect.y, rect.x + rect.width - 2,
					rect.y + rect.height - 2 - 3);			
			Color fillHandleColor = grid.getFillHandleColor();
			Color tmp = g2d.getColor();
			if(fillHandleColor != null) {
				g2d.setColor(fillHandleColor);
			}			
			// The handle uses fillHandleColor when set, and otherwise the border color.
			g2d.fillRect(rect.x + rect.width - 3, rect.y + rect.height - 3, 5, 5);			
			if(fillHandleColor != null) {
				g2d.setColor(tmp);
			}			
		} else {
			rect.x--;
			rect.y--;
			g2d.setStroke(new BasicStroke(3));
			g2d.draw(rect);
			g2d.setStroke(saveStroke);
		}
		graphics.setColor(saveColor);
	}

	private boolean isActive() {
		return active;
	}

	static Class basicDataGridUIClass;

	static Class stringClass;

	static Class cachedClassC;

	static Class cachedClassD;

	static Class cachedClassI;

}
