package com.syvotia.swing.plaf.basic;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.EmptyIcon;
import com.syvotia.swing.GroupIcon;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.cell.AttributesProvider;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.ObjectCellRenderer;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.plaf.DataGridUI;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;

/**
 * 提供表单控件UI应用统一默认界面的类
 */
public class BasicDataGridUI extends BasicTableUI implements DataGridUI {
	private int currentIndex = -1;
	private HeaderCellRenderer firstHeaderRenderer;
	private HeaderCellRenderer secondHeaderRenderer;
	private boolean active;
	private Point scratchPoint = new Point();

    static class Actions2 extends AbstractAction {
		private static final String CUT = "cut";
		private static final String COPY = "copy";
		private static final String PASTE = "paste";
		private static final String PASTE_INTO = "pasteInto";
		private static final String CLEAR = "clear";
		private String actionName;

		public Actions2(String actionName) {
			super(actionName);
			this.actionName = actionName;
		}

		public void actionPerformed(ActionEvent e) {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			JDataGrid dataGrid = (JDataGrid) e.getSource();
			TableModel model = dataGrid.getModel();
			Cell cell = dataGrid.getSelectedCell();
			
			// Clear needs no selected cell because it walks the whole selection list. The other
			// four actions stop here when nothing is selected.
			if (cell == null && (actionName == CUT || actionName == COPY || actionName == PASTE || actionName == PASTE_INTO)) {
				return;
			}
			
			if (actionName == CUT || actionName == COPY) {
				// A single cell is rebuilt with its column converted from view to model order. Its
				// row is kept as given. Multi-cell ranges are passed on unchanged.
				if (cell.isSingleCell()) {
					int modelColumn = dataGrid.convertColumnIndexToModel(cell.getFirstColumn());
					int modelRow = cell.getFirstRow();
					cell = new Cell(modelRow, modelColumn);
				}
				
				// A cut is refused with a beep before anything reaches the clipboard, so a failed
				// cut leaves the clipboard untouched as well as the model.
				if (actionName == CUT && !BasicDataGridUI.canFillIn(model, cell)) {
					BasicDataGridUI.beepOn((Component)null);
					return;
				}
				
				Transferable transferable = BasicDataGridUI.copyCells(model, cell);
				
				if (transferable != null) {
					try {
						// The clipboard is filled before a cut clears anything. If the clipboard
						// is unavailable, setContents throws IllegalStateException, which skips
						// the clear, so the cut data is never lost.
						clipboard.setContents(transferable, null);
						if (actionName == CUT) {
							BasicDataGridUI.clearCellsIn(model, cell);
						}
					} catch (IllegalStateException exception) {
						exception.printStackTrace();
					}
				}
			} else if (actionName == PASTE || actionName == PASTE_INTO) {
				// Nothing is pasted when the clipboard contents yield no model.
				TableModel copiedModel = BasicDataGridUI.extractModelIn(clipboard.getContents(null));
				if (copiedModel != null) {
					Cell pastedCell = BasicDataGridUI.pasteCellsIn(model, cell, copiedModel, actionName == PASTE_INTO, true);
					if (pastedCell != null) {
						// After a paste, the pasted region becomes the selection, if there is one.
						dataGrid.selectCell(pastedCell, true);
					}
				}
			} else if (actionName == CLEAR) {
				// Clear works only while the grid has focus, and it clears every selected range in
				// turn.
				if (dataGrid.hasFocus()) {
					List selectionList = dataGrid.getSelectionList();
					int selectionCount = selectionList.size();
					for (int i = 0; i < selectionCount; i++) {
						Cell clearedCell = (Cell) selectionList.get(i);
						BasicDataGridUI.clearCellsIn(model, clearedCell);
					}
				}
			}

		}

	}
	
    /**
     * The icon is 6 pixels square. An unknown direction paints nothing.
     */
    static class ArrowIcon implements Icon, UIResource, Serializable {
    	
		public static final int DIRECTION_UP		= 0;
		public static final int DIRECTION_DOWN		= 1;

		private int direction;
		private int size = 6;
		
		public ArrowIcon(int direction) {
			this.direction = direction;
		}
    	
		public void paintIcon(Component c, Graphics g, int x, int y) {
			int half = size / 2;
			int width = size;
			int height = size;
			
			switch (direction) {
			// Pointing up, the left edge is black, while the right edge and the base use the light
			// highlight.
			case DIRECTION_UP:
				g.setColor(Color.BLACK);
				g.drawLine(x + half, y, x, y + height);
				
				g.setColor(UIManager.getColor("controlLtHighlight"));
				g.drawLine(x + half, y, x + width, y + height);
				g.drawLine(x, y + height, x + width, y + height);
				break;
				
			// Pointing down, the left edge and the top are black, while the right edge uses the
			// light highlight.
			case DIRECTION_DOWN:
				g.setColor(Color.BLACK);
				g.drawLine(x, y, x + half, y + height);
				g.drawLine(x, y, x + width, y);
				
				g.setColor(UIManager.getColor("controlLtHighlight"));
				g.drawLine(x + width, y, x + half, y + height);
				break;
			}
		}
		
		public int getIconWidth() {
			return size;
		}
		
		public int getIconHeight() {
			return size;
		}
    }
	
	static class HeaderCellBorder extends AbstractBorder {
		private static final int STYLE_RAISED = 0;
		private static final int STYLE_RECESSED = 1;
		private static final int STYLE_ETCHED = 2;
		
		private static final int POSITION_FIRST = 0;
		private static final int POSITION_MIDDLE = 1;
		private static final int POSITION_LAST = 2;

		/**
		 * These Insets objects are shared by every border of the same position and returned as
		 * they are, so changing one changes all of those borders.
		 */
		private static final Insets ROW_INSETS = new Insets(0, 2, 2, 2);
		private static final Insets COLUMN_INSETS = new Insets(2, 0, 2, 2);
		private static final Insets CORNER_INSETS = new Insets(2, 2, 2, 2);

		/**
		 * FIRST borders have no top inset, MIDDLE borders no left inset, and LAST borders 2 pixels
		 * on every side.
		 */
		private static final Border raisedFirstBorder = new HeaderCellBorder(STYLE_RAISED, POSITION_FIRST, ROW_INSETS);
		private static final Border recessedFirstBorder = new HeaderCellBorder(STYLE_RECESSED, POSITION_FIRST, ROW_INSETS);
		private static final Border etchedFirstBorder = new HeaderCellBorder(STYLE_ETCHED, POSITION_FIRST, ROW_INSETS);
		
		private static final Border raisedMiddleBorder = new HeaderCellBorder(STYLE_RAISED, POSITION_MIDDLE, COLUMN_INSETS);
		private static final Border recessedMiddleBorder = new HeaderCellBorder(STYLE_RECESSED, POSITION_MIDDLE, COLUMN_INSETS);
		private static final Border etchedMiddleBorder = new HeaderCellBorder(STYLE_ETCHED, POSITION_MIDDLE, COLUMN_INSETS);
		
		private static final Border raisedLastBorder = new HeaderCellBorder(STYLE_RAISED, POSITION_LAST, CORNER_INSETS);
		private static final Border recessedLastBorder = new HeaderCellBorder(STYLE_RECESSED, POSITION_LAST, CORNER_INSETS);
		private static final Border etchedLastBorder = new HeaderCellBorder(STYLE_ETCHED, POSITION_LAST, CORNER_INSETS);
		
	    private int style;
		private int position;
		private Insets insets;
		  
		public HeaderCellBorder(int style, int position, Insets insets) {
			this.style = style;
			this.position = position;
			this.insets = insets;
		}
		
		/**
		 * Drawing happens in translated coordinates. Both the translation and the colour are
		 * undone at the end so later painting is unaffected. An unknown style or position draws
		 * nothing.
		 */
		public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
			g.translate(x, y);
			
			Color oldColor = g.getColor();
			Color bg = component.getBackground();
			
			// Raised uses white on the top or left edge and the darkened background on the bottom
			// and right.
			if (style == STYLE_RAISED) {
				if (position == POSITION_FIRST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 2);
					
					g.setColor(bg.darker());
					g.drawLine(width - 1, 0, width - 1, height - 1);
					g.drawLine(0, height - 1, width - 1, height - 1);
					
				} else if (position == POSITION_MIDDLE) {
					g.setColor(Color.white);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_LAST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 2);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				}
			} else if (style == STYLE_RECESSED) {
				if (position == POSITION_FIRST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.black);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_MIDDLE) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 2);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.black);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_LAST) {
					g.setColor(Color.white);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.black);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				}
			} else if (style == STYLE_ETCHED) {
				if (position == POSITION_FIRST) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 2, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.white);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_MIDDLE) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, height - 2);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.white);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				} else if (position == POSITION_LAST) {
					g.setColor(Color.black);
					g.drawLine(0, 0, 0, height - 3);
					g.drawLine(0, 0, width - 3, 0);
					
					g.setColor(bg.darker());
					g.drawLine(1, height - 2, width - 2, height - 2);
					g.drawLine(width - 2, 1, width - 2, height - 2);
					
					g.setColor(Color.white);
					g.drawLine(0, height - 1, width - 1, height - 1);
					g.drawLine(width - 1, 0, width - 1, height - 1);
					
				}
			}
			
			g.setColor(oldColor);
			g.translate(-x, -y);
		}

	    public Insets getBorderInsets(Component c) {
	    	return insets;
	    }
	    
	    static Border getRaisedFirstBorder() {
	    	return raisedFirstBorder;
	    }

	    static Border getRecessedFirstBorder() {
	    	return recessedFirstBorder;
	    }

	    static Border getEtchedFirstBorder() {
	    	return etchedFirstBorder;
	    }
	    
	    static Border getRaisedMiddleBorder() {
	    	return raisedMiddleBorder;
	    }

	    static Border getRecessedMiddleBorder() {
	    	return recessedMiddleBorder;
	    }

	    static Border getEtchedMiddleBorder() {
	    	return etchedMiddleBorder;
	    }
	    
	    static Border getRaisedLastBorder() {
	    	return raisedLastBorder;
	    }

	    static Border getRecessedLastBorder() {
	    	return recessedLastBorder;
	    }

	    static Border getEtchedLastBorder() {
	    	return etchedLastBorder;
	    }
	}

	static class HeaderCellRenderer extends ObjectCellRenderer implements AttributesProvider {
		private Font headerFont;
		private Color headerBackground;
		private Color headerForeground;
		private boolean isColumnHeader;
		
		private GroupIcon iconGroup = new GroupIcon();
		private AttributeSet headerAttributes;
		
	    /**
	     * The value is ignored. This answers with the attributes stored by the latest render call,
	     * so the shared renderer must refresh them before each cell is rendered.
	     */
	    public AttributeSet getAttributes (Object value) {
	    	return headerAttributes;
	    }

		/**
		 * Both kinds centre their content. A column header places text before its icon. A row
		 * header centres text until setValue sees an icon.
		 */
		public HeaderCellRenderer(boolean isColumnHeader) {
			this.isColumnHeader = isColumnHeader;
			if (isColumnHeader) {
				defaultHorizontalAlignment = SwingConstants.CENTER;
				label.setHorizontalTextPosition(SwingConstants.LEADING);
			} else {
				defaultHorizontalAlignment = SwingConstants.CENTER;
				label.setHorizontalTextPosition(SwingConstants.CENTER);
			}
			
			setCellProvider(this);
		}
		
		/**
		 * The grid's data model is preferred over getModel(). The result is null unless one of
		 * them is an AbstractDataGridModel.
		 */
		private AbstractDataGridModel findDataGridModel(JTable table) {
			if (table == null) {
				return null;
			}
			
            TableModel model = table.getModel();
            if (table instanceof JDataGrid) {
            	JDataGrid dataGrid = (JDataGrid) table;
            	if (dataGrid.getDataGridModel() != null) {
            		model = dataGrid.getDataGridModel();
            	}
            }
            
            if (model instanceof AbstractDataGridModel) {
            	return (AbstractDataGridModel) model;
            }
            
			return null;
		}
		
		private void updateRowHeaderAttributes(JTable table, int row) {
			AbstractDataGridModel dataGridModel = findDataGridModel(table);
			if (dataGridModel != null) {
				headerAttributes = dataGridModel.getRowHeaderAttributes(row);
			} else {
				headerAttributes = null;
			}
		}
		
		private void updateColumnHeaderAttributes(JTable table, int column) {
			AbstractDataGridModel dataGridModel = findDataGridModel(table);
			if (dataGridModel != null) {
				headerAttributes = dataGridModel.getColumnHeaderAttributes(column);
			} else {
				headerAttributes = null;
			}
		}

	    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    	JTable dataGrid = table;
	    	// For a row header the incoming table is the line bar itself. The grid it belongs to
	    	// comes from the "JLineBar.forComponent" client property and may be null.
	    	if (!isColumnHeader) {
	    		if (dataGrid != null) {
		    		table = (JTable) dataGrid.getClientProperty("JLineBar.forComponent");
	    		} else {
	    			table = null;
	    		}
	    	}
	    	
	    	// Attributes are refreshed before the superclass call, so getAttributes answers for
	    	// this row or column while the label is configured.
	    	if (isColumnHeader) {
				updateColumnHeaderAttributes(table, column);
	    	} else {
				updateRowHeaderAttributes(table, row);
	    	}

        	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        	if (table != null) {
	    		// A row header styles against the line bar component, while a column header styles
	    		// against the grid's table header.
	    		JComponent header = dataGrid;
	    		if (isColumnHeader) {
	    			header = table.getTableHeader();
	    		}
	    		
	    		if (header != null) {
	    			boolean printing;
	    			if (isColumnHeader) {
	    				printing = Boolean.TRUE.equals(header.getClientProperty("JTableHeader.isPrinting"));
	    			} else {
	    				printing = Boolean.TRUE.equals(header.getClientProperty("JLineBar.isPrinting"));
	    			}
	    			
	    			boolean selected = false;
	    			boolean pressed = false;
	    			// While printing, no header is drawn as selected or pressed.
	    			if (!printing) {
	    				if (isColumnHeader) {
		    				selected = table.isColumnSelected(column);
			    			pressed = isColumnFullySelected(column, table);
	    				} else {
		    				selected = table.isRowSelected(row);
			    			pressed = isRowFullySelected(row, table);
	    				}
	    			}
	    			
		    		// Lead is always compared against the row selection model. It only affects row
		    		// headers, where it decides the arrow icon.
		    		updateLabelStyle(table, header, selected, pressed, row == table.getSelectionModel().getLeadSelectionIndex());
		    		
		    		if (isColumnHeader) {
		    			updateColumnHeaderIcon(table, header, column);
		    		}
	    		}
        	}

        	return label;
        }
        
        public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    	JTable table = (JTable) list.getClientProperty("JLineBar.forComponent");
			updateRowHeaderAttributes(table, index);

        	boolean printing = Boolean.TRUE.equals(list.getClientProperty("JLineBar.isPrinting"));
        	boolean pressed = false;
        	boolean lead = false;
        	
        	// Without a linked grid, the list's own selection flag is kept and nothing is
        	// restyled.
        	if (table != null) {
				isSelected = !printing && table.isRowSelected(index);
        		pressed = !printing && isRowFullySelected(index, table);
        		lead = index == table.getSelectionModel().getLeadSelectionIndex();
        	}
        	
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        	
			if (table != null) {
	    		updateLabelStyle(table, list, isSelected, pressed, lead);
        	}
			
        	return label;
        }
		
        public Component getTreeCellRendererComponent (JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    	JTable table = (JTable) tree.getClientProperty("JLineBar.forComponent");
			updateRowHeaderAttributes(table, row);
			
        	boolean printing = Boolean.TRUE.equals(tree.getClientProperty("JLineBar.isPrinting"));
        	boolean pressed = false;
        	boolean lead = false;

        	if (table != null) {
				sel = !printing && table.isRowSelected(row);
        		pressed = !printing && isRowFullySelected(row, table);
        		// The lead comes from the tree's own selection, not from the grid's.
        		lead = row == tree.getLeadSelectionRow();
        	}
        	
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
        	if (table != null) {
	    		updateLabelStyle(table, tree, sel, pressed, lead);
        	}
        	
        	return label;
        }

		/**
		 * Whatever icon the superclass set moves into slot 0 of the group icon. The group is
		 * always installed as the label icon, so slot 1 can hold the arrow or sort icon beside it.
		 */
		protected void setValue(Object value) {
			super.setValue(value);
			
			Icon icon = label.getIcon();

			if (icon != null) {
				iconGroup.putIcon(0, icon);
			} else {
				iconGroup.removeIcon(0);
			}
			
			label.setIcon(iconGroup);
			
			// A row header puts its text after an icon when there is one, and centres it
			// otherwise.
			if (!isColumnHeader) {
				if (icon != null) {
					label.setHorizontalTextPosition(SwingConstants.TRAILING);
				} else {
					label.setHorizontalTextPosition(SwingConstants.CENTER);
				}
			}
		}
		
        /**
         * Borders come from grid client properties. Pressed takes precedence over selected, and a
         * missing property leaves the label with a null border.
         */
        private void updateLabelStyle(JTable table, JComponent header, boolean selected, boolean pressed, boolean lead) {
        	if (isColumnHeader) {
        		if (pressed) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.columnHeaderCellPressedBorder"));
        		} else if (selected) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.columnHeaderCellSelectionBorder"));
        		} else {
        			label.setBorder((Border) table.getClientProperty("DataGrid.columnHeaderCellDefaultBorder"));
        		}
        	} else {
        		if (pressed) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.rowHeaderCellPressedBorder"));
        		} else if (selected) {
        			label.setBorder((Border) table.getClientProperty("DataGrid.rowHeaderCellSelectionBorder"));
        		} else {
        			label.setBorder((Border) table.getClientProperty("DataGrid.rowHeaderCellDefaultBorder"));
        		}
        	}

        	if (pressed) {
        		// Colours and fonts are replaced only when the current one is null or a
        		// UIResource, so values set explicitly on the label survive.
        		if (label.getBackground() == null || label.getBackground() instanceof UIResource) {
        			// A pressed header shows the header colours inverted. For example, a
        			// background of (238, 238, 238) becomes (17, 17, 17).
        			headerBackground = invertColor(header.getBackground(), headerBackground);
        			label.setBackground(headerBackground);
        		}
        		if (label.getForeground() == null || label.getForeground() instanceof UIResource) {
        			headerForeground = invertColor(header.getForeground(), headerForeground);
        			label.setForeground(headerForeground);
        		}
        	} else {
        		if (label.getBackground() == null || label.getBackground() instanceof UIResource) {
        			label.setBackground(header.getBackground());
        		}
        		if (label.getForeground() == null || label.getForeground() instanceof UIResource) {
        			label.setForeground(header.getForeground());
        		}
        	}
        	
        	Font f = header.getFont();
        	// Selected or pressed headers swap the font weight, so an already bold header font
        	// turns plain.
        	if (selected || pressed) {
        		if (label.getFont() == null || label.getFont() instanceof UIResource) {
        			headerFont = deriveBoldFont(f, headerFont);
            		label.setFont(headerFont);
        		}
        	} else {
        		if (label.getFont() == null || label.getFont() instanceof UIResource) {
            		label.setFont(f);
        		}
        	}
        	
        	if (!isColumnHeader) {
        		updateRowHeaderIcon(table, header, selected && lead);
        		
        		// Only an explicit FALSE hides the line number. A null property keeps the text.
        		if (Boolean.FALSE.equals(header.getClientProperty("JLineBar.showLineNumber"))) {
        			label.setText("");
        		}
        	}
        }
        
        /**
         * Each RGB channel is inverted. Alpha is not carried over, so the result is opaque. The
         * cached colour is returned when it already matches, which avoids a new Color on every
         * paint.
         */
        private Color invertColor(Color origin, Color modifiable) {
        	int r = 255 - origin.getRed();
        	int g = 255 - origin.getGreen();
        	int b = 255 - origin.getBlue();
        	
        	if (modifiable == null || modifiable.getRed() != r || modifiable.getGreen() != g || modifiable.getBlue() != b) {
        		return new Color(r, g, b);
        	}
        	
        	return modifiable;
        }
        
        // Returns a font with the opposite weight of the origin font, reusing the cached one when it still fits
        private Font deriveBoldFont(Font origin, Font modifiable) {
        	if (origin.isBold()) {
            	if (modifiable == null || modifiable.isBold()) {
        			return origin.deriveFont(Font.PLAIN);
            	}
        	} else {
            	if (modifiable == null || !modifiable.isBold()) {
        			return origin.deriveFont(Font.BOLD);
            	}
        	}
        	
        	return modifiable;
        }
		
        private boolean isColumnFullySelected(int column, JTable table) {
        	if (table instanceof JDataGrid) {
        		JDataGrid dataGrid = (JDataGrid) table;
        		return dataGrid.isFullColumnSelected(column);
        	}

        	return false;
        }

        private boolean isRowFullySelected(int row, JTable table) {
        	if (table instanceof JDataGrid) {
        		JDataGrid dataGrid = (JDataGrid) table;
        		return dataGrid.isFullRowSelected(row);
        	}
        	
        	return false;
        }
        
        private Icon emptyIcon = new EmptyIcon(16, 16);

		/**
		 * With arrow icons on, rows other than the selected lead get a 16x16 empty icon. This
		 * keeps their text at the same offset as the arrow row. With arrows off, slot 1 gets null.
		 */
		private void updateRowHeaderIcon(JTable table, JComponent header, boolean insertArrow) {
        	Icon newIcon = null;
        	if (Boolean.TRUE.equals(header.getClientProperty("JLineBar.showArrowIcon"))) {
        		label.setHorizontalAlignment(SwingConstants.LEADING);
        		label.setHorizontalTextPosition(SwingConstants.TRAILING);
        		
        		if (insertArrow) {
        			newIcon = (Icon) table.getClientProperty("DataGrid.rowHeaderArrowIcon");
        		} else {
        			newIcon = emptyIcon;
        		}
        	} else {
        		label.setHorizontalAlignment(SwingConstants.CENTER);
        		label.setHorizontalTextPosition(SwingConstants.CENTER);
        	}
        	
        	iconGroup.putIcon(1, newIcon);
        }
        
        /**
         * A sort icon appears only when the grid's model is a DefaultColumnSorter. TRUE means
         * ascending, FALSE means descending, and null clears slot 1.
         */
        private void updateColumnHeaderIcon(JTable table, JComponent header, int columnIndex) {
        	Icon newIcon = null;
        	// Sort order is looked up by model index, so sorting follows the column after it is
        	// moved in the view.
        	int modelIndex = table.convertColumnIndexToModel(columnIndex);
			Boolean sortOrder = null;
			
			if (table.getModel() instanceof DefaultColumnSorter) {
				sortOrder = ((DefaultColumnSorter)table.getModel()).getSortOrderObject(modelIndex);
			}
			
        	if (sortOrder != null) {
        		if (Boolean.TRUE.equals(sortOrder)) {
        			newIcon = (Icon) table.getClientProperty("DataGrid.columnHeaderSortAscendingIcon");
        		} else {
        			newIcon = (Icon) table.getClientProperty("DataGrid.columnHeaderSortDescendingIcon");
        		}
        	}
        	
        	iconGroup.putIcon(1, newIcon);
        }
	}
	
	private static class Actions extends AbstractAction {
		private static final String CANCEL = "cancel";
		private static final String SELECT_ALL = "selectAll";
		private static final String CLEAR_SELECTION = "clearSelection";
		private static final String START_EDITING = "startEditing";

		private static final String SELECT_NEXT_ROW = "selectNextRow";
		private static final String SELECT_NEXT_ROW_CELL = "selectNextRowCell";
		private static final String SELECT_NEXT_ROW_EXTEND_SELECTION = "selectNextRowExtendSelection";
		private static final String SELECT_NEXT_ROW_CHANGE_LEAD = "selectNextRowChangeLead";
		private static final String SELECT_PREVIOUS_ROW = "selectPreviousRow";
		private static final String SELECT_PREVIOUS_ROW_CELL = "selectPreviousRowCell";
		private static final String SELECT_PREVIOUS_ROW_EXTEND_SELECTION = "selectPreviousRowExtendSelection";
		private static final String SELECT_PREVIOUS_ROW_CHANGE_LEAD = "selectPreviousRowChangeLead";

		private static final String SELECT_NEXT_COLUMN = "selectNextColumn";
		private static final String SELECT_NEXT_COLUMN_CELL = "selectNextColumnCell";
		private static final String SELECT_NEXT_COLUMN_EXTEND_SELECTION = "selectNextColumnExtendSelection";
		private static final String SELECT_NEXT_COLUMN_CHANGE_LEAD = "selectNextColumnChangeLead";
		private static final String SELECT_PREVIOUS_COLUMN = "selectPreviousColumn";
		private static final String SELECT_PREVIOUS_COLUMN_CELL = "selectPreviousColumnCell";
		private static final String SELECT_PREVIOUS_COLUMN_EXTEND_SELECTION = "selectPreviousColumnExtendSelection";
		private static final String SELECT_PREVIOUS_COLUMN_CHANGE_LEAD = "selectPreviousColumnChangeLead";

		private static final String SCROLL_LEFT_CHANGE_SELECTION = "scrollLeftChangeSelection";
		private static final String SCROLL_LEFT_EXTEND_SELECTION = "scrollLeftExtendSelection";
		private static final String SCROLL_RIGHT_CHANGE_SELECTION = "scrollRightChangeSelection";
		private static final String SCROLL_RIGHT_EXTEND_SELECTION = "scrollRightExtendSelection";
		private static final String SCROLL_UP_CHANGE_SELECTION = "scrollUpChangeSelection";
		private static final String SCROLL_UP_EXTEND_SELECTION = "scrollUpExtendSelection";
		private static final String SCROLL_DOWN_CHANGE_SELECTION = "scrollDownChangeSelection";
		private static final String SCROLL_DOWN_EXTEND_SELECTION = "scrollDownExtendSelection";

		private static final String SELECT_FIRST_COLUMN = "selectFirstColumn";

	}
}
