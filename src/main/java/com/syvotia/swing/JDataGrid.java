package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.swing.cell.AbstractCellEditor;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.AttributesProvider;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellEditorComponentType;
import com.syvotia.swing.cell.CellRendererComponentType;
import com.syvotia.swing.event.CellSelectionEvent;
import com.syvotia.swing.event.CellSelectionListener;
import com.syvotia.swing.event.DataGridModelEvent;
import com.syvotia.swing.event.DataGridModelListener;
import com.syvotia.swing.event.SizeModelEvent;
import com.syvotia.swing.event.SizeModelListener;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.plaf.DataGridUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/***
 * Provides extended features of JTable.
 */
public class JDataGrid extends JTable implements DataGridModelListener, UndoableEditListener, CellSelectionListener {
	/**
	 * The UI class ID.
	 */
	private static final String UI_CLASS_ID="DataGridUI";

	/** Editing stop behavior: commit the value. */
	public static final int COMMIT = 0;

	/** Editing stop behavior: commit the value or revert it. */
	public static final int COMMIT_OR_REVERT = 1;

	/** Editing stop behavior: commit the value or keep editing. */
	public static final int COMMIT_OR_EDITING = 2;

	/**
	 * The logger.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.syvotia.swing.JDataGrid");
	
	private AbstractButton corner;

	/** The line bar used as the row header. */
	private JLineBar rowHeader;
	
	/**
	 * Supplies renderers and editors for classes that have none registered. Created in
	 * initializeLocalVars.
	 */
	private CellManager cellManager;
	
	/**
	 * Non-null only while the model is, or wraps, a DataGridModel. prepareRenderer casts it to
	 * DefaultAttributesProvider.
	 */
	private AttributesProvider attributesProvider;
	
	/**
	 * Stays 0 during JTable's constructor until initializeLocalVars sets 75. After that it is
	 * always at least 1.
	 */
	private int columnWidth;
	
	/** The property change listener for TableColumn. */
	private PropertyChangeListener columnPropertyListener;
	
	/** The editing stop behavior. */
	private int editingStopBehavior;
	
	/** The editor component types set by model column index. */
	private Map cellEditorComponentTypes = new HashMap();
	
	/** The renderer component types set by model column index. */
	private Map cellRendererComponentTypes = new HashMap();
	
	/** <code>true</code> if is printing, <code>false</code> otherwise. */
	private boolean printing;
	
	/** The selection border color. */
	private Color selectionBorderColor;
	
	/** <code>true</code> if selection border is painted, <code>false</code> otherwise. */
	private boolean selectionBorderPainted;
	
	/** The fill handle color. */
	private Color fillHandleColor;
	
	/** <code>true</code> if fill handle is painted, <code>false</code> otherwise. */
	private boolean fillHandlePainted;

	/** Indicates if the grid is editable. */
	private boolean editable = true;
	
	/** The alternating row background. */
	private Color alternatingRowBackground;
	
	/** The alternating row foreground. */
	private Color alternatingRowForeground;

	/** The column header view. */
	private Component columnHeaderView;

	/** The row header view. */
	private Component rowHeaderView;
	
	/**
	 * Set to -1 after JTable's constructor returns. Any value of 0 or below, and exactly 1.0,
	 * means no scaling.
	 */
	private double zoomFactor = -1;

	/**
	 * -1 means no explicit height. The setter stores every value of 0 or below as -1.
	 */
	private int columnHeaderHeight = -1;
	
	/**
	 * -1 means no explicit width, the same as columnHeaderHeight.
	 */
	private int rowHeaderWidth = -1;

	/**
	 * Has no initializer, so the true written during JTable's constructor is kept.
	 */
	private boolean defaultsRegistered;
	
	/**
	 * True while the grid pushes widths into TableColumns. The preferredWidth listener then leaves
	 * the size model alone.
	 */
	private boolean updatingSizes;
	
	/** The row size model. */
	private SizeModel rowSizeModel;
	
	/** The column size model. */
	private SizeModel columnSizeModel;

	/** The row size model handler. */
	private SizeModelHandler rowSizeHandler;

	/** The column size model handler. */
	private SizeModelHandler columnSizeHandler;
	
	/** The flag for if editing the size model. */
	private boolean sizeEditInProgress;

	/** The pending edit for compound edit. */
	private UndoableEdit pendingEdit;

	/** The flag for if the editor is starting editing. */
	private boolean startingEdit;
	
	/** The flag to indicate that the grid data is being changing. */
	private boolean dataChanging;

	/** The row header view handler. */
	private HeaderViewCellSelection rowHeaderSelection;

	/** The column header view handler. */
	private HeaderViewCellSelection columnHeaderSelection;

	/** The frozen row index. */
	private int freezeRow;

	/** The frozen column index. */
	private int freezeColumn;

	/** The color of the freeze line. */
	private Color freezeLineColor;
	
	/**
	 * Lazily loaded key for EventListenerList entries, shared by all grids.
	 */
	static Class undoableEditListenerClass;

	static Class hyperlinkListenerClass;
	
	/** The cell selection model. */
	private CellSelectionModel cellSelectionModel;
	
	/**
	 * Instantiates a new data grid.
	 * 
	 */
	public JDataGrid() {
		// Headers are created after JTable's constructor, when the row size model already exists
		// for the row header to share.
		initHeaders();
	}

	/**
	 * Constructor of JDataGrid with data model.
	 * @param dm TableModel
	 */
	public JDataGrid(TableModel dm) {
		super(dm);
		initHeaders();
	}
	
	/**
	 * Constructor of JDataGrid with data model and column model.
	 * @param dm TableModel
	 * @param cm TableColumnModel
	 */
	public JDataGrid(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		initHeaders();
	}

	/**
	 * Constructor of JDataGrid with data model, column model and selection model.
	 * @param dm TableModel
	 * @param cm TableColumnModel
	 * @param sm ListSelectionModel
	 */
	public JDataGrid(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		initHeaders();
	}

	/**
	 * Constructor of JDataGrid with row count and column count.
	 * @param numRows int
	 * @param numColumns int
	 */
	public JDataGrid(int numRows, int numColumns) {
		super(numRows, numColumns);
		initHeaders();
	}

	/**
	 * Constructor of JDataGrid with row data vector and column names.
	 * @param rowData Vector
	 * @param columnNames Vector
	 */
	public JDataGrid(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		initHeaders();
	}

	/**
	 * Constructor of JDataGrid with row data object and column names.
	 * @param rowData Object[][]
	 * @param columnNames Object[]
	 */
	public JDataGrid(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		initHeaders();
	}

	/**
	 * Use UIManager to set new look and feel for UI.
	 */
	public void updateUI() {
		// The UI class must be registered before JTable looks it up in super.updateUI.
		registerUI();
		super.updateUI();
    	// cellManager exists here even when called from JTable's constructor, because
    	// initializeLocalVars runs before that constructor calls updateUI.
    	cellManager.updateUI();
		
		if (getCornerButton() != null) {
			getCornerButton().updateUI();
		}
	}

	/**
	 * The entry goes into the global UIDefaults under UI_CLASS_ID. It is written once per grid
	 * instance, on the first updateUI.
	 */
	private void registerUI() {
		if (!defaultsRegistered) {
			UIDefaults defaults = UIManager.getDefaults();
			defaults.put("DataGridUI", "com.syvotia.swing.plaf.basic.BasicDataGridUI");
			defaultsRegistered = true;
		}
	}

	public String getUIClassID() {
		return UI_CLASS_ID;
	}

	/**
	 * Called from JTable's constructor after setModel has already built the size models. The
	 * default width then replaces the 0 they were created with.
	 */
	protected void initializeLocalVars() {
		super.initializeLocalVars();
		
		// set the default column width
        setColumnWidth(75);

        // initialize for cell manager.
        cellManager = new CellManager();

        // create the cell selection model.
        setCellSelectionModel(createCellSelectionModel());
    }

    /**
     * Runs after the field initializers, so the row header receives the zoom factor of -1.
     */
    private void initHeaders() {
    	// initial the row header
    	setRowHeader(createRowHeader());
    	setCornerButton(createCornerButton());
    }

    protected void configureEnclosingScrollPane() {
    	Container p = getParent();
    	if (p instanceof JViewport) {
    		Container gp = p.getParent();
    		if (gp instanceof JScrollPane) {
    			final JScrollPane scrollPane = (JScrollPane)gp;
    			// Make certain we are the viewPort's view and not, for
    			// example, the rowHeaderView of the scrollPane -
    			// an implementor of fixed columns might do this.
    			JViewport viewport = scrollPane.getViewport();
    			if (viewport == null || viewport.getView() != this) {
    				return;
    			}
    			Border border = scrollPane.getBorder();
    			if (border == null || border instanceof UIResource) {
    				scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
    			}
    			// The JTableHeader takes priority over a column header view, and the JLineBar row
    			// header over a row header view. A view is shown only when the matching header is
    			// null.
    			Component columnHeader = getTableHeader() != null ?
        				getTableHeader() : getColumnHeaderView();
    			Component rowHeader = getRowHeader() != null ?
        				getRowHeader() : getRowHeaderView();
        		if (columnHeader != null) {
        			scrollPane.setColumnHeaderView(columnHeader);
        		}
        		if (rowHeader != null) {
        			scrollPane.setRowHeaderView(rowHeader);
        		}

    			// The upper-left corner is set in a later event-queue task, and a
    			// NullPointerException from it is only logged at FINEST.
    			SwingUtilities.invokeLater(new Runnable() {
    				public void run() {
    					try {
    						scrollPane.setCorner("UPPER_LEFT_CORNER", getCornerButton());
    					} catch (NullPointerException e) {
    						if (LOGGER.isLoggable(Level.FINEST)) {
    							LOGGER.log(Level.FINEST, "add corner button", e);
    						}
    					}
    				}
    			});
    			
    			updateScrollMode(viewport);
    		}
    	}
	}
	
	protected void unconfigureEnclosingScrollPane() {
    	Container p = getParent();
    	if (p instanceof JViewport) {
    		Container gp = p.getParent();
    		if (gp instanceof JScrollPane) {
    			final JScrollPane scrollPane = (JScrollPane)gp;
    			// Make certain we are the viewPort's view and not, for
    			// example, the rowHeaderView of the scrollPane -
    			// an implementor of fixed columns might do this.
    			JViewport viewport = scrollPane.getViewport();
    			if (viewport == null || viewport.getView() != this) {
    				return;
    			}
    			scrollPane.setColumnHeaderView(null);
    			scrollPane.setRowHeaderView(null);
    			
    			SwingUtilities.invokeLater(new Runnable() {
    				public void run() {
    					try {
    						scrollPane.setCorner("UPPER_LEFT_CORNER", null);
    					} catch (NullPointerException e) {
    						if (LOGGER.isLoggable(Level.FINEST)) {
    							LOGGER.log(Level.FINEST, "add corner button", e);
    						}
    					}
    				}
    			});

    			resetScrollMode(viewport);
    		}
    	}
	}
	
	/**
	 * Blit scrolling copies pixels, which would move frozen areas along with the rest. Any frozen
	 * row or column therefore switches the viewport to simple scrolling.
	 */
	private void updateScrollMode(JViewport viewport) {
		if (freezeRow != 0 || freezeColumn != 0) {
			viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		}
	}

	private void resetScrollMode(JViewport viewport) {
		viewport.setScrollMode(JViewport.BLIT_SCROLL_MODE);
	}
	
	/**
	 * Returns the column header height.
	 * @return the column header height
	 */
	public int getColumnHeaderHeight() {
		return columnHeaderHeight;
	}

	/**
	 * Sets the column header height. A value not greater than 0 is stored as -1.
	 * @param columnHeaderHeight the new column header height
	 */
	public void setColumnHeaderHeight(int columnHeaderHeight) {
		// Zero and negative heights are stored and reported as -1, which means no explicit height.
		if (columnHeaderHeight <= 0) {
			columnHeaderHeight = -1;
		}
		int oldColumnHeaderHeight = this.columnHeaderHeight;
		this.columnHeaderHeight = columnHeaderHeight;
		firePropertyChange("columnHeaderHeight", oldColumnHeaderHeight, columnHeaderHeight);
		if (getTableHeader() != null) {
			getTableHeader().revalidate();
			getTableHeader().repaint();
		}
	}
	
	/**
	 * Returns the row header width.
	 * @return the row header width
	 */
	public int getRowHeaderWidth() {
		return rowHeaderWidth;
	}

	/**
	 * Sets the row header width.
	 * @param rowHeaderWidth the new row header width
	 */
	public void setRowHeaderWidth(int rowHeaderWidth) {
		if (rowHeaderWidth <= 0) {
			rowHeaderWidth = -1;
		}
		int oldRowHeaderWidth = this.rowHeaderWidth;
		this.rowHeaderWidth = rowHeaderWidth;
		firePropertyChange("rowHeaderWidth", oldRowHeaderWidth, rowHeaderWidth);
		if (getRowHeader() != null) {
			getRowHeader().setLineWidth(rowHeaderWidth);
		}
	}

	/**
	 * Sets the row height.
	 * @param rowHeight the row height
	 */
	public void setRowHeight(int rowHeight) {
		// The height is kept in both JTable and the row size model, but getRowHeight(int) reads
		// only the size model.
		super.setRowHeight(rowHeight);
		getRowSizeModel().setSize(rowHeight);
	}
	
	/**
	 * Sets the row height at specified row.
	 * @param row the row index
	 * @param rowHeight the row height
	 */
	public void setRowHeight(int row, int rowHeight) {
		super.setRowHeight(row, rowHeight);
		getRowSizeModel().setSize(row, rowHeight);
	}

	/**
	 * Retrieves the row height at specified row.
	 * @param row the row index
	 * @return the row height
	 */
	public int getRowHeight(int row) {
		// Variable heights and hidden rows live in the size model, so JTable's own per-row heights
		// are not consulted here.
		return getRowSizeModel().getSize(row);
	}

	/**
	 * Size column width to fit the column contents.
	 * @param vColIndex the column index of view
	 */
	public void sizeColumnWidthToFit(int vColIndex) {
		// The width is the widest of the header and every cell's preferred width, plus the column
		// margin. For example, a widest cell of 80 and a margin of 1 give 81. Every row is
		// rendered once, so the cost grows with the row count.
		TableColumn column = getColumnModel().getColumn(vColIndex);
        int width = 0;

	    // Get width of column header
        Component comp;
	    TableCellRenderer r = column.getHeaderRenderer();
	    if (r == null && getTableHeader() != null) {
	        r = getTableHeader().getDefaultRenderer();
	    }
	    
	    if (r != null) {
	    	comp = r.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, 0);
	    	width = Math.max(width, comp.getPreferredSize().width);
	    }

        // Get maximum width of column cell
	    int rowCount = getRowCount();
	    for (int row = 0; row < rowCount; row++) {
	    	TableCellRenderer cellRenderer = getCellRenderer(row, vColIndex);
	    	comp = prepareRenderer(cellRenderer, row, vColIndex);
	    	width = Math.max(width, comp.getPreferredSize().width);
	    }

	    // Add margin
	    width += getColumnModel().getColumnMargin();
	    
	    // Set the width
	    setColumnWidth(vColIndex, width);
	}

	/**
	 * Sets default column width.
	 * @param columnWidth the new column width
	 */
	public void setColumnWidth(int columnWidth) {
		// The width must be at least 1. It also becomes the size model's default for columns
		// without their own width.
		if (columnWidth <= 0) {
			throw new IllegalArgumentException("New column width less than 1");
		}
		int oldColumnWidth = this.columnWidth;
		this.columnWidth = columnWidth;
		getColumnSizeModel().setSize(columnWidth);
		firePropertyChange("columnWidth", oldColumnWidth, columnWidth);
	}

	/**
	 * Returns default column width.
	 * @return the default column width
	 */
	public int getColumnWidth() {
		return columnWidth;
	}

	/**
	 * Sets the column width at specified view index.
	 * @param vColIndex the view index
	 * @param width the width
	 */
	public void setColumnWidth(int vColIndex, int width) {
		if (width <= 0) {
			throw new IllegalArgumentException("New column width less than 1");
		}
		getColumnSizeModel().setSize(convertColumnIndexToModel(vColIndex), width);
	}

	/**
	 * Returns the width of column at specified view index.
	 * @param vColIndex the view index
	 * @return the column width
	 */
	public int getColumnWidth(int vColIndex) {
		return getColumnSizeModel().getSize(convertColumnIndexToModel(vColIndex));
	}
	
	/**
	 * Rows are located through the size model, so variable heights and hidden rows are taken into
	 * account. A y above the first row or below the last gives -1.
	 */
	public int rowAtPoint(Point point) {
		int y = point.y;
		int row = getRowSizeModel().getIndex(y);
		if(row < 0 ) {
			row = -1;
		} else if(row >= getRowCount()) {
			row = -1;
		}
		return row;
	}

	/**
	 * Sets the column visible.
	 * @param vColIndex the column index of view
	 * @param visible <code>true</code> if the column is visible.
	 * <code>false</code> if the column is invisible.
	 */
	public void setColumnVisible(int vColIndex, boolean visible) {
		getColumnSizeModel().setVisible(convertColumnIndexToModel(vColIndex), visible);
	}

	/**
	 * Indicates if a column is visible.
	 * @param vColIndex the column index of view
	 * @return <code>true</code> if the column is visible.
	 * <code>false</code> if the column is invisible.
	 */
	public boolean isColumnVisible(int vColIndex) {
		return getColumnSizeModel().isVisible(convertColumnIndexToModel(vColIndex));
	}

	/**
	 * Sets the row is visible.
	 * @param row the row index
	 * @param visible <code>true</code> if the row is visible.
	 * <code>false</code> if the row is invisible.
	 */
	public void setRowVisible(int row, boolean visible) {
		getRowSizeModel().setVisible(row, visible);
	}

	/**
	 * Indicates if the row is visible.
	 * @param row the row index
	 * @return <code>true</code> if the row is visible.
	 * <code>false</code> if the row is invisible.
	 */
	public boolean isRowVisible(int row) {
		return getRowSizeModel().isVisible(row);
	}

	/**
	 * Sets if the column width is adjusting.
	 * @param vColIndex the column index of view
	 * @param adjusting <code>true</code> if the column width is adjusting, 
	 * otherwise <code>false</code>.
	 */
	public void setColumnWidthIsAdjusting(int vColIndex, boolean adjusting) {
		getColumnSizeModel().setSizeIsAdjusting(convertColumnIndexToModel(vColIndex), adjusting);
	}

	/**
	 * Indicates if a column width is adjusting.
	 * @param vColIndex the column index of view
	 * @return <code>true</code> if the column width is adjusting.
	 * <code>false</code> if no adjust.
	 */
	public boolean getColumnWidthIsAdjusting(int vColIndex) {
		return getColumnSizeModel().getSizeIsAdjusting(convertColumnIndexToModel(vColIndex));
	}

	/**
	 * Sets if the row height is adjusting.
	 * @param row the row index
	 * @param adjusting <code>true</code> if the row height is adjusting, 
	 * otherwise <code>false</code>.
	 */
	public void setRowHeightIsAdjusting(int row, boolean adjusting) {
		getRowSizeModel().setSizeIsAdjusting(row, adjusting);
	}

	/**
	 * Indicates if a row height is adjusting.
	 * @param row the row index
	 * @return <code>true</code> if the row height is adjusting.
	 * <code>false</code> if no adjust.
	 */
	public boolean getRowHeightIsAdjusting(int row) {
		return getRowSizeModel().getSizeIsAdjusting(row);
	}

	/**
	 * Sets the updating sizes.
	 * @param updatingSizes boolean
	 */
	private void setUpdatingSizes(boolean updatingSizes) {
		this.updatingSizes = updatingSizes;
	}

	private boolean isUpdatingSizes() {
		return updatingSizes;
	}

	/**
	 * Sets the <code>SizeModel</code> for row.
	 * @param sizeModel SizeModel
	 */
	public void setRowSizeModel(SizeModel sizeModel) {
		if (sizeModel == null) {
			throw new NullPointerException("rowSizeModel cannot " + "be null");
		}
		SizeModel oldValue = this.rowSizeModel;
		rowSizeModel = sizeModel;
		// Listeners move only when the instance changes. Setting the same model again only fires
		// the property event.
		if (oldValue != sizeModel) {
			if (oldValue != null) {
				oldValue.removeSizeModelListener(rowSizeHandler);
				oldValue.removeUndoableEditListener(rowSizeHandler);
			}
			if (sizeModel != null) {
				sizeModel.addSizeModelListener(getRowSizeHandler());
				sizeModel.addUndoableEditListener(getRowSizeHandler());
			}
		}
		firePropertyChange("rowSizeModel", oldValue, sizeModel);
		if (rowHeader != null) {
			rowHeader.setSizeModel(sizeModel);
		}
	}

	/**
	 * Returns the <code>SizeModel</code> for row.
	 * @return SizeModel
	 */
	public SizeModel getRowSizeModel() {
		return rowSizeModel;
	}

	/**
	 * Creates a row size model with the default row height.
	 * @return SizeModel
	 */
	protected SizeModel createRowSizeModel() {
		return new DefaultSizeModel("Row Height", getModel().getRowCount(), getRowHeight());
	}

	/**
	 * Sets the <code>SizeModel</code> for column.
	 * @param sizeModel SizeModel
	 */
	public void setColumnSizeModel(SizeModel sizeModel) {
		if (sizeModel == null) {
			throw new NullPointerException("columnSizeModel cannot "
					+ "be null");
		}
		SizeModel oldValue = this.columnSizeModel;
		columnSizeModel = sizeModel;
		if (oldValue != sizeModel) {
			if (oldValue != null) {
				oldValue.removeSizeModelListener(columnSizeHandler);
				oldValue.removeUndoableEditListener(columnSizeHandler);
			}
			if (sizeModel != null) {
				sizeModel.addSizeModelListener(getColumnSizeHandler());
				sizeModel.addUndoableEditListener(getColumnSizeHandler());
				syncColumnWidths(sizeModel);
			}
		}
		firePropertyChange("columnSizeModel", oldValue, sizeModel);
		revalidate();
		repaint();
	}
	
	/**
	 * Pushes every width in the model into the matching TableColumn. The updating flag stops the
	 * preferredWidth listener from writing each width back into the size model.
	 */
	private void syncColumnWidths(SizeModel sizeModel) {
		if (getColumnModel().getColumnCount() <= 0) {
			return;
		}
		try {
			setUpdatingSizes(true);
			for (int modelColIndex=0, count=sizeModel.getCount(); 
				modelColIndex<count; modelColIndex++) {
				int colIndex = convertColumnIndexToView(modelColIndex);
				applyColumnPreferredWidth(colIndex, sizeModel.getSize(modelColIndex));
			}
		} finally {
			setUpdatingSizes(false);
		}
	}

	/**
	 * Returns the SizeModel of column.
	 * @return SizeModel
	 */
	public SizeModel getColumnSizeModel() {
		return columnSizeModel;
	}

	/**
	 * Creates a column size model with the default column width.
	 * @return SizeModel
	 */
	protected SizeModel createColumnSizeModel() {
		return new DefaultSizeModel("Column Width", getModel().getColumnCount(), 
				getColumnWidth());
	}

	/**
	 * Returns the row SizeModel handler.
	 * @return SizeModelHandler
	 */
	SizeModelHandler getRowSizeHandler() {
		if (rowSizeHandler == null) {
			rowSizeHandler = new SizeModelHandler();
		}
		return rowSizeHandler;
	}

	/**
	 * Returns the column SizeModel handler.
	 * @return SizeModelHandler
	 */
	SizeModelHandler getColumnSizeHandler() {
		if (columnSizeHandler == null) {
			columnSizeHandler = new SizeModelHandler(true);
		}
		return columnSizeHandler;
	}

	/**
	 * TableColumn clamps the preferred width to its minimum, so the minimum is lowered to 0 first.
	 * For example, a minimum of 15 and a size of 10 give a minimum of 0 and a preferred width of
	 * 10.
	 */
	private void applyColumnPreferredWidth(int vColIndex, int size) {
		if(size < getColumnModel().getColumn(vColIndex).getMinWidth()) {
			getColumnModel().getColumn(vColIndex).setMinWidth(0);
		}
		getColumnModel().getColumn(vColIndex).setPreferredWidth(size);
	}

	/**
     * Returns the rectangle of the specified cell.
     *
     * @param row            the row index
     * @param vColIndex      the column index of view
     * @param includeSpacing if false, return the true cell bounds - computed by
     *                       subtracting the intercell spacing from the height and widths.
     *                       Otherwise, return the full area allotted for the cell.
     * @return	 the rectangle of the cell
     */
    public Rectangle getCellRect(
    		int row, int vColIndex, boolean includeSpacing) {
    	return getCellRect(row, vColIndex, includeSpacing, null);
    }
    
    /**
     * Returns the rectangle of the specified cell.
     *
     * @param row            the row index
     * @param vColIndex      the column index of view
     * @param includeSpacing if false, return the true cell bounds - computed by
     *                       subtracting the intercell spacing from the height and widths.
     *                       Otherwise, return the full area allotted for the cell.
     * @param r              the rectangle to reuse, may be <code>null</code>
     * @return	 the rectangle of the cell
     */
    public Rectangle getCellRect(int row, int vColIndex,
    		boolean includeSpacing, Rectangle r) {
    	Rectangle cellRect = null;
    	boolean valid = true;
    	if (r != null) {
    		cellRect = r;
    		cellRect.setBounds(0, 0, 0, 0);
    	} else {
    		cellRect = new Rectangle();
    	}

        // Rows are positioned through the size model, and columns by summing the widths of the
        // columns before them. For example, left-to-right widths 75, 50 and 60 give column 2 an x
        // of 125 and a width of 60. Right-to-left, the columns after it are summed instead.
        if (row < 0) {
            // y = height = 0;
            valid = false;
        } else if (row >= getRowCount()) {
            cellRect.y = getHeight();
            valid = false;
        } else {
            cellRect.height = getRowHeight(row);
            cellRect.y = getRowSizeModel().getPosition(row);
        }
        
        if (vColIndex < 0) {
            if (!getComponentOrientation().isLeftToRight()) {
                cellRect.x = getWidth();
            }
            // otherwise, x = width = 0;
            valid = false;
        } else if (vColIndex >= getColumnCount()) {
            if (getComponentOrientation().isLeftToRight()) {
                cellRect.x = getWidth();
            }
            // otherwise, x = width = 0;
            valid = false;
        } else {
            TableColumnModel cm = getColumnModel();
            if (getComponentOrientation().isLeftToRight()) {
                for (int i = 0; i < vColIndex; i++) {
                    cellRect.x += cm.getColumn(i).getWidth();
                }
            } else {
                for (int i = cm.getColumnCount() - 1; i > vColIndex; i--) {
                    cellRect.x += cm.getColumn(i).getWidth();
                }
            }
            cellRect.width = cm.getColumn(vColIndex).getWidth();
        }

        // Without spacing, the rectangle shrinks by the margins, with half of each margin taken
        // off the start (integer division). With both margins at 1, (125, 40, 60, 16) becomes
        // (125, 40, 59, 15).
        if (valid && !includeSpacing) {
            // Bound the margins by their cellRect.
        	int rm = getRowMargin();
        	int cm = getColumnModel().getColumnMargin();
            cellRect.setBounds(cellRect.x + cm / 2, cellRect.y + rm / 2,
                               cellRect.width - cm, cellRect.height - rm);
        }
        return cellRect;
    }

	/**
	 * Get the cell rectangle.
	 * @param row int row
	 * @param vColIndex int vColIndex
	 * @param includeSpacing boolean
	 * @param composite boolean
	 * @return Rectangle
	 */
	public Rectangle getCellRect(
    		int row, int vColIndex, boolean includeSpacing, boolean composite) {
        if (composite) {
        	DataGridModel model = getDataGridModel();
        	if (model != null) {
        		Cell span = model.getCellSpans(row, vColIndex);
        		if (span != null) {
        			return getCellRect(span, includeSpacing);
        		}
        	}
        }
        return getCellRect(row, vColIndex, includeSpacing);
    }
	
	/**
	 * Get the cell rectangle.
	 * @param cell Cell
	 * @param includeSpacing boolean
	 * @return Rectangle
	 */
    public Rectangle getCellRect(Cell cell, boolean includeSpacing) {
    	return getCellRect(cell, includeSpacing, null);
    }
	
	/**
	 * Get the cell rectangle.
	 * @param cell Cell
	 * @param includeSpacing boolean
	 * @param rt Rectangle
	 * @return Rectangle
	 */
    public Rectangle getCellRect(Cell cell, boolean includeSpacing, Rectangle rt) {
    	// A merged cell's rectangle joins the rectangles of its first and last cells. Only the
    	// first rectangle reuses rt.
    	int firstRow = cell.getFirstRow();
    	int firstColumn = cell.getFirstColumn();
    	int lastRow = cell.getLastRow();
    	int lastColumn = cell.getLastColumn();
    	Rectangle rect = getCellRect(firstRow, firstColumn, includeSpacing, rt);
		if (!cell.isSingleCell()) {
			Rectangle another = getCellRect(lastRow, lastColumn, includeSpacing);
			rect.add(another);
		}
    	return rect;
    }

    /**
	 * Appends <code>aColumn</code> to the end of the array of columns held by this
	 * <code>JTable</code>'s column model, applies the width from the column size
	 * model and listens to its preferred width.
     * @param aColumn		the <code>TableColumn</code> to be added
	 * @see #removeColumn(TableColumn)
     */
    public void addColumn(TableColumn aColumn) {
    	super.addColumn(aColumn);
    	// During JTable construction columns are built before initializeLocalVars sets the default
    	// width, so columnWidth is still 0. The size model is not read at that point.
    	if (columnWidth > 0) {
    		aColumn.setPreferredWidth(getColumnSizeModel().getSize(aColumn.getModelIndex()));
    	}
    	if (columnPropertyListener == null) {
    		columnPropertyListener = new TableColumnPropertyChangeListener();
    	}
    	aColumn.addPropertyChangeListener(columnPropertyListener);
    }

    /**
     * Removes <code>aColumn</code> from this <code>JTable</code>'s array
	 * of columns.  Note: this method does not remove the column of data from the 
     * model; it just removes the <code>TableColumn</code> that was displaying it.
	 * 
     * @param aColumn 	the <code>TableColumn</code> to be removed
	 * @see #addColumn
     */
    public void removeColumn(TableColumn aColumn) {
    	super.removeColumn(aColumn);
    	aColumn.removePropertyChangeListener(columnPropertyListener);
    }
    
    public CellManager getCellManager() {
    	return cellManager;
    }

    /**
     * Sets if this grid is editable or not. 
     */
    public void setEditable(boolean editable) {
        boolean oldValue = this.editable;
        this.editable = editable;
        firePropertyChange("editable", oldValue, editable);

        // Stop the editing if the grid become uneditable.
        if (isEditing() && !editable) {
            removeEditor();
        }

        if (oldValue != editable) {
            repaint();
        }
    }

    /**
     * Indicates if this grid is editable or not. 
     */
    public boolean isEditable() {
        return editable;
    }

	/**
	 * Indicates if the specified cell is editable.
     */
    public boolean isCellEditable(int row, int vColIndex) {
    	if (!isEditable()) {
    		return false;
    	}
        
    	DataGridModel model = getDataGridModel();
    	// The order of checks is: the model may refuse outright, then a flag on the cell, then one
    	// on the row, then one on the column. If none of the three flags is set, the cell is
    	// editable.
    	if (model instanceof AbstractDataGridModel) {
    		int mRow = convertRowToModel(row);
            int mColumn = convertColumnIndexToModel(vColIndex);
            AbstractDataGridModel adm = (AbstractDataGridModel) model;
            if (!adm.isCellEditable(mRow, mColumn)) {
            	return false;
            }
            // A null Boolean means "not set" and passes the decision on to the next level.
            Boolean cellEditable = adm.getCellEditable(mRow, mColumn);
            if (cellEditable == null) {
            	cellEditable = adm.getRowEditable(mRow);
            	if (cellEditable == null) {
            		cellEditable = adm.getColumnEditable(mColumn);
            	}
            }
            return cellEditable != null ? cellEditable.booleanValue() : true;
    	} else {
    		return super.isCellEditable(row, vColIndex);
    	}
    }
    
    /**
     * Sets the alternating row background color.
     * @param alternatingRowBackground Color
     */
    public void setAlternatingRowBackground(Color alternatingRowBackground) {
    	Color oldValue = this.alternatingRowBackground;
		this.alternatingRowBackground = alternatingRowBackground;
		firePropertyChange("alternatingRowBackground", oldValue, alternatingRowBackground);
		repaint();
    }
    
    /**
     * Retrieves the alternating row background color.
     * @return Color
     */
    public Color getAlternatingRowBackground() {
    	return alternatingRowBackground;
    }

    /**
     * Sets the alternating row foreground color.
     * @param alternatingRowForeground Color
     */
    public void setAlternatingRowForeground(Color alternatingRowForeground) {
    	Color oldValue = this.alternatingRowForeground;
		this.alternatingRowForeground = alternatingRowForeground;
		firePropertyChange("alternatingRowForeground", oldValue, alternatingRowForeground);
		repaint();
    }
    
    /**
     * Retrieves the alternating row foreground color.
     * @return Color
     */
    public Color getAlternatingRowForeground() {
    	return alternatingRowForeground;
    }
    
    /**
     * Creates an empty table of default renderers; the cell manager supplies the rest.
     */
    protected void createDefaultRenderers() {
        // The table is left empty, so every class without an explicitly registered renderer falls
        // back to the cell manager.
        defaultRenderersByColumnClass = new UIDefaults();
	}

    /**
     * Creates an empty table of default editors; the cell manager supplies the rest.
     */
    protected void createDefaultEditors() {
        defaultEditorsByColumnClass = new UIDefaults();
	}
	
	/**
	 * Returns the renderer registered for the class, or the one from the cell manager.
	 * 
	 * @param c the value class
	 * 
	 * @return the renderer
	 */
	public TableCellRenderer getDefaultRenderer(Class c) {
		// Only the exact class is looked up here, with no search of superclasses. Anything not
		// registered goes to the cell manager.
		TableCellRenderer renderer = (TableCellRenderer)defaultRenderersByColumnClass
			.get(c);
        
		if (renderer == null) {
			renderer = getCellRendererFor(c);
		}

		return renderer;
	}

	/**
	 * Returns the editor registered for the class, or the one from the cell manager.
	 * 
	 * @param c the value class
	 * 
	 * @return the editor
	 */
	public TableCellEditor getDefaultEditor(Class c) {
		TableCellEditor editor = (TableCellEditor)defaultEditorsByColumnClass.get(c);
        
		if (editor == null) {
			editor = getCellEditorFor(c);
		}

		return editor;
	}

    /**
     * Returns the renderer to use when a cell at the given location is being rendered.
     * @param row                 the specified row
     * @param vColIndex             the specified column
     * @return the cell renderer used to draw the specified cell in this table
     */
    public TableCellRenderer getCellRenderer(int row, int vColIndex) {
        TableCellRenderer renderer;
    	// The class comes from the DataGridModel for this cell. A null class leaves the choice to
    	// JTable's column-class lookup.
    	Class columnClass = getCellClass(row, vColIndex);
        if (columnClass != null) {
            renderer = getDefaultRenderer(columnClass);
        } else {
        	renderer = super.getCellRenderer(row, vColIndex);
        }
        // The renderers are shared, so the column's type (or the default) is set each time.
        if (renderer instanceof AbstractCellRenderer) {
        	((AbstractCellRenderer) renderer).setCellRendererComponentType((CellRendererComponentType)
        			cellRendererComponentTypes.get(Integer.valueOf(convertColumnIndexToModel(vColIndex))));
        }
        return renderer;
    }

    /**
     * Prepares the renderer by querying the data model for the cell value and properties of the cell.
     *
     * @param renderer                   the cell renderer
     * @param row                        the row of the cell to render, where 0 is the first row
     * @param vColIndex                  the column of the cell to render, where 0 is the first column
     * @return the cell renderer component
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int vColIndex) {
    	// The provider is shared and holds only the attributes of the cell being prepared now. It
    	// must be set before the renderer reads it, and is overwritten by the next call.
    	AttributeSet attributes = getCellAttributes(row, vColIndex);
    	if (attributesProvider != null) {
    		((DefaultAttributesProvider) attributesProvider).setAttributes(attributes);
    	}
    	
    	if (renderer instanceof AbstractCellRenderer) {
    		((AbstractCellRenderer) renderer).setCellProvider(attributesProvider);
    	}
    	
    	Object value = getValueAt(row, vColIndex);
        boolean isSelected = false;
        boolean hasFocused = false;
        if (!printing) {
        	// is in the selected cell(s)
        	boolean inSelection = isInSelectedSpan(row, vColIndex);

        	// is in the lead cell
        	boolean inLead = isInLeadSpan(row, vColIndex);
        	
        	String selectionStyle = (String) getClientProperty("JDataGrid.selectionStyle");
        	
        	// In the "Modern" style the renderer never gets isSelected. Focus depends only on the
        	// lead cell, so the selection is presumably drawn elsewhere. Any other value, or no
        	// value, uses the classic rule below.
        	if (!"Modern".equals(selectionStyle)) {
	        	// set if the cell is selected
	            isSelected = inSelection
	            	&& isCellSelected(row, vColIndex);
	
	            hasFocused = inSelection
	            	&& inLead
	            	&& hasFocus();
        	} else {
        		hasFocused = inLead
        			&& hasFocus();
        	}
        }
        
        Component c = renderer.getTableCellRendererComponent(this, value, isSelected, hasFocused, row, vColIndex);
        // Alternating colours apply to odd view rows (1, 3, 5, ...) that are neither selected nor
        // focused. They apply only where the renderer left the grid's own colour object in place,
        // compared by identity, so a colour set for a cell wins.
        if (!hasFocused && !isSelected && row % 2 != 0) {
        	if (getAlternatingRowBackground() != null && c.getBackground() == getBackground()) {
        		c.setBackground(getAlternatingRowBackground());
        	}
        	if (getAlternatingRowForeground() != null && c.getForeground() == getForeground()) {
        		c.setForeground(getAlternatingRowForeground());
        	}
        }

        return c;
    }

	/**
	 * A cell that is not part of a span returns true, so isCellSelected alone decides. A spanned
	 * cell counts only if some selected cell covers the whole span.
	 */
	private boolean isInSelectedSpan(int row, int vColIndex) {
		DataGridModel model = getDataGridModel();
		if (model != null) {
        	Cell cell = model.getCellSpans(row, vColIndex);
        	if (cell != null) {
        		List selectionList = getSelectionList();
        		for (int i=0, size=selectionList.size(); i<size; i++) {
        			Cell selectedCell = (Cell) selectionList.get(i);
        			if (selectedCell.contains(cell)) {
        				return true;
        			}
        		}
        		return false;
        	}
		}
        return true;
	}

	/**
     * Returns an appropriate editor for the cell specified by <code>row</code>
	 * and <code>vColIndex</code>. If the cell has a cell class, returns the
	 * default editor for that class, otherwise the editor chosen by <code>JTable</code>.
     *
	 * @param row			the row of the cell to edit, where 0 is the first row
	 * @param vColIndex		the column of the cell to edit, where 0 is the first column
     * @return 				the editor for this cell
	 * @see #getDefaultEditor(Class)
     */
    public TableCellEditor getCellEditor(int row, int vColIndex) {
        TableCellEditor editor;
        Class columnClass = getCellClass(row, vColIndex);
    	if (columnClass != null) {
            editor = getDefaultEditor(columnClass);
        } else {
        	editor = super.getCellEditor(row, vColIndex);
        }
        if (editor instanceof AbstractCellEditor) {
        	((AbstractCellEditor) editor).setCellEditorComponentType((CellEditorComponentType)
        			cellEditorComponentTypes.get(Integer.valueOf(convertColumnIndexToModel(vColIndex))));
        }
        return editor;
    }

    /**
     * Sets the editor component type of a model column; <code>null</code> restores the default.
     *
     * @param column the model column index
     * @param type   the editor component type
     */
    public void setCellEditorComponentTypeByColumn(int column, CellEditorComponentType type) {
    	cellEditorComponentTypes.put(Integer.valueOf(column), type);
    }

    /**
     * Sets the renderer component type of a model column; <code>null</code> restores the default.
     *
     * @param column the model column index
     * @param type   the renderer component type
     */
    public void setCellRendererComponentTypeByColumn(int column, CellRendererComponentType type) {
    	cellRendererComponentTypes.put(Integer.valueOf(column), type);
    	repaint();
    }

    /**
     * Prepares the editor by querying the data model for the cell value and properties of the cell.
     *
     * @param editor                     the cell editor
     * @param row                        the row of the cell to render, where 0 is the first row
     * @param vColIndex                  the column of the cell to render, where 0 is the first column
     * @return the cell editor component
     */
    public Component prepareEditor(TableCellEditor editor, int row, int vColIndex) {
    	AttributeSet attributes = getCellAttributes(row, vColIndex);
    	if (attributesProvider != null) {
    		((DefaultAttributesProvider) attributesProvider).setAttributes(attributes);
    	}
    	
    	// Editors get the same shared provider and the current stop behaviour each time they are
    	// prepared, so a change to either takes effect at the next edit.
    	if (editor instanceof AbstractCellEditor) {
    		((AbstractCellEditor) editor).setCellProvider(attributesProvider);
    		((AbstractCellEditor) editor).setEditingStopBehavior(editingStopBehavior);
    	}
    	return super.prepareEditor(editor, row, vColIndex);
    }
    
    /**
     * Prints the table, marking the grid as printing meanwhile.
     * @param g the graphics context to use for printing
     */
    public void printAll(Graphics g) {
    	// While printing, prepareRenderer draws no selection or focus.
    	this.printing = true;
    	try {
    		super.printAll(g);
    	} finally {
    		this.printing = false;
    	}
    }
    
    /**
     * Prints the table, marking the grid as printing meanwhile.
     * @param g the graphics context to use for printing
     */
	public void print(Graphics g) {
		this.printing = true;
		try {
			super.print(g);
		} finally {
			this.printing = false;
		}
	}
	
	/**
	 * @param selectionBorderColor the selectionBorderColor to set
	 */
	public void setSelectionBorderColor(Color selectionBorderColor) {
		Color oldValue = this.selectionBorderColor;
		this.selectionBorderColor = selectionBorderColor;
		firePropertyChange("selectionBorderColor", oldValue, selectionBorderColor);
		Cell cell = getSelectedCell();
		if (cell != null) {
			repaintCells(cell, false);
		}
	}
	
	/**
	 * @return the selectionBorderColor
	 */
	public Color getSelectionBorderColor() {
		return selectionBorderColor;
	}
	
	/**
	 * @param selectionBorderPainted the selectionBorderPainted to set
	 */
	public void setSelectionBorderPainted(boolean selectionBorderPainted) {
		boolean oldValue = this.selectionBorderPainted;
		this.selectionBorderPainted = selectionBorderPainted;
		firePropertyChange("selectionBorderPainted", oldValue, selectionBorderPainted);
		Cell cell = getSelectedCell();
		if (cell != null) {
			repaintCells(cell, false);
		}
	}
	
	/**
	 * @return the selectionBorderPainted
	 */
	public boolean isSelectionBorderPainted() {
		return selectionBorderPainted;
	}
	
	/**
	 * @param fillHandleColor the fillHandleColor to set
	 */
	public void setFillHandleColor(Color fillHandleColor) {
		Color oldValue = this.fillHandleColor;
		this.fillHandleColor = fillHandleColor;
		firePropertyChange("fillHandleColor", oldValue, fillHandleColor);
		Cell cell = getSelectedCell();
		if (cell != null) {
			repaintCells(cell, false);
		}
	}
	
	/**
	 * @return the fillHandleColor
	 */
	public Color getFillHandleColor() {
		return fillHandleColor;
	}
	
	/**
	 * @param fillHandlePainted the fillHandlePainted to set
	 */
	public void setFillHandlePainted(boolean fillHandlePainted) {
		boolean oldValue = this.fillHandlePainted;
		this.fillHandlePainted = fillHandlePainted;
		firePropertyChange("fillHandlePainted", oldValue, fillHandlePainted);
		Cell cell = getSelectedCell();
		if (cell != null) {
			repaintCells(cell, false);
		}
	}
	
	/**
	 * @return the fillHandlePainted
	 */
	public boolean isFillHandlePainted() {
		return fillHandlePainted;
	}
	
    /**
     * Return true if the grid is currently executing a print method.
     * Selection and focus are then not rendered.
     * @return boolean
     */
    public boolean isPrinting() {
    	return printing;
    }
    
    /**
     * Takes effect when the next editor is prepared. No property event is fired.
     */
    public void setEditingStopBehavior(int editingStopBehavior) {
    	if (editingStopBehavior != COMMIT 
    			&& editingStopBehavior != COMMIT_OR_REVERT 
    			&& editingStopBehavior != COMMIT_OR_EDITING) {
    		throw new IllegalArgumentException("editingStopBehavior must be one of: " +
    				"COMMIT, COMMIT_OR_REVERT, COMMIT_OR_EDITING");
    	}
    	this.editingStopBehavior = editingStopBehavior;
    }
    
    public int getEditingStopBehavior() {
    	return editingStopBehavior;
    }
    
	/**
	 * @param row int
	 * @param vColIndex int
	 * @param e EventObject
	 * @return boolean
	 */
    public boolean editCellAt(int row, int vColIndex, EventObject e) {
    	boolean result;
    	boolean isEditing = isEditing();
    	DataGridModel model = getDataGridModel();
    	if (model != null) {
    		Cell cell = model.getCellSpans(row, vColIndex);
    		if (cell != null) {
    			// A merged cell is always edited at its top-left cell, wherever inside it the edit
    			// was started.
    			result = super.editCellAt(cell.getFirstRow(), cell.getFirstColumn(), e);
    		} else {
    			result = super.editCellAt(row, vColIndex, e);
    		}
    	} else {
    		result = super.editCellAt(row, vColIndex, e);
    	}
		
		// The text is cleared only when this call started a new edit and the edit was triggered by
		// typing an unbound key.
		if (!isEditing && result) {
			if (startingEdit) {
				clearCellOnEdit();
			}
		}
    	
    	// Places the editor over the whole merged cell, scaled by the zoom, because the editor
    	// component is not painted through the zoomed Graphics.
    	if (result && editorComp != null) {
    		Rectangle rect = getCellRect(row, vColIndex, false, true);
    		applyZoomToRectangle(rect);
    		
    		// set the bounds
    		editorComp.setBounds(rect);
    		editorComp.validate();
		}
    	return result;
    }

	/**
	 * Clears the text editor when editing is started by typing and the
	 * client property asks for it.
	 */
	private void clearCellOnEdit() {
		Component cellEditor = getEditorComponent();
		if (cellEditor instanceof JTextComponent 
			&& Boolean.TRUE.equals(getClientProperty("JDataGrid.clearCellOnStartsEdit"))) {
			((JTextComponent)cellEditor).setText(null);
		}
	}
	
    /**
     * Returns true if the binding is processed, otherwise false.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                        int condition, boolean pressed) {
		// Before editing starts, the method checks whether the keystroke is bound in either input
		// map. An unbound key that goes on to start editing through JTable is treated as typing,
		// which clearCellOnEdit depends on.
		if (!isEditing()) {
        	boolean mnemonic = false;
        	boolean startsEditing = false;
        	InputMap map = getInputMap(WHEN_FOCUSED);
            if (map != null && map.get(ks) != null) {
            	mnemonic = true;
            	Object obj = map.get(ks);
            	// "startEditing" is recognized
            	if ("startEditing".equals(obj)) {
                	startsEditing = true;
            	}
            }
        	map = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            if (map != null && map.get(ks) != null) {
            	mnemonic = true;
            	Object obj = map.get(ks);
            	// "startEditing" is recognized
            	if ("startEditing".equals(obj)) {
                	startsEditing = true;
            	}
            }
            
            if (!mnemonic) {
                // An unbound keystroke with Ctrl or Alt, or an action key such as an arrow or
                // function key, is not consumed and does not start an edit.
                int modifiers = ks.getModifiers();
                if ((modifiers & KeyEvent.CTRL_MASK) != 0 ||
                        (modifiers & KeyEvent.ALT_MASK) != 0) {
                    return false;
                }
                if (e.isActionKey()) {
                    return false;
                }
            }
            // an unbound key starts editing by typing
            if (!mnemonic && !startsEditing) {
            	// The flag is set only for the duration of the JTable call and is always reset in
            	// finally, so editCellAt sees it only for this keystroke.
            	startingEdit = true;
            }
            boolean result;
            try {
	            result = super.processKeyBinding(ks, e, condition, pressed);
            } finally {
            	startingEdit = false;
            }
            return result;
        }
		return super.processKeyBinding(ks, e, condition, pressed);
    }
    
	////////////////////////////////////
	/// DataGridModel manipulations  ///
	////////////////////////////////////

	/**
	 * Gets the cell class.
	 * @param row the row index
	 * @param vColIndex the column index of view
	 * @return Class
	 */
	public Class getCellClass(int row, int vColIndex) {
		DataGridModel model = getDataGridModel();
		if (model != null) {
			return model.getCellClass(convertRowToModel(row), convertColumnIndexToModel(vColIndex));
		}
		return null;
	}
	
	/**
	 * Sets the cell class at specified cell.
	 * @param cellClass Class of the specified cell
	 * @param row int
	 * @param vColIndex int
	 */
	public void setCellClass(Class cellClass, int row, int vColIndex) {
		DataGridModel model = getDataGridModel();
		if (model != null) {
			model.setCellClass(cellClass, convertRowToModel(row), convertColumnIndexToModel(vColIndex));
		}
	}

	/**
	 * Returns the <code>AttributeSet</code> of the cell.
	 * 
	 * @param row the specified row.
	 * @param vColIndex the specified column.
	 * @return the <code>AttributeSet</code> of the cell
	 */
	public AttributeSet getCellAttributes(int row, int vColIndex) {
		DataGridModel model = getDataGridModel();
		if (model != null) {
			int mRow = convertRowToModel(row);
			int mColumn = convertColumnIndexToModel(vColIndex);
			// Attributes come from the cell, then its row, then its column. Row and column
			// attributes exist only on an AbstractDataGridModel.
			AttributeSet attributes = model.getCellAttributes(mRow, mColumn);
			
			// support row attributes and column attributes
			if (attributes == null && model instanceof AbstractDataGridModel) {
				AbstractDataGridModel adm = (AbstractDataGridModel) model;
				attributes = adm.getRowAttributes(mRow);
				
				if (attributes == null) {
					attributes = adm.getColumnAttributes(mColumn);
				}
			}
			
			return attributes;
		}
		return null;
	}

	/**
	 * Sets the <code>AttributeSet</code> of the cell.
	 * 
	 * @param attributes the <code>AttributeSet</code> to set on.
	 * @param row int	the specified row.
	 * @param vColIndex int the specified column.
	 */
	public void setCellAttributes(AttributeSet attributes, int row, int vColIndex) {
		DataGridModel model = getDataGridModel();
		if (model != null) {
			int mRow = convertRowToModel(row);
			int mColumn = convertColumnIndexToModel(vColIndex);
			model.setCellAttributes(attributes, mRow, mColumn);
		}
	}

	/**
	 * Retrieves the attributes shared by all the selected cells.
	 * @return AttributeSet
	 */
	public AttributeSet getCellAttributes() {
		DataGridModel model = getDataGridModel();
		if (model != null) {
			MutableAttributeSet result = null;
			List attributesList = null;
			List selectionList = getSelectionList();
			// Collects the attribute sets of every selected cell that has one. Cells without
			// attributes are skipped and do not narrow the result.
			for (int s=0, len=selectionList.size(); s<len; s++) {
				Cell cell = (Cell)selectionList.get(s);

				if (cell.isSingleCell() || model.isSpannedCell(cell)) {
					AttributeSet attributes = model.getCellAttributes(
							convertRowToModel(cell.getFirstRow()), 
							convertColumnIndexToModel(cell.getFirstColumn()));
					if (attributes != null && result == null) {
						result = new SimpleAttributeSet();
						attributesList = new ArrayList();
					}
					if (result != null && attributes != null) {
						result.addAttributes(attributes);
						attributesList.add(attributes);
					}
				} else {
					for (int row=cell.getFirstRow(), lastRow=cell.getLastRow();
						row<=lastRow; row++) {
						for (int column=cell.getFirstColumn(), lastColumn=cell.getLastColumn();
							column<=lastColumn; column++) {
							AttributeSet attributes = model.getCellAttributes(
									convertRowToModel(row),
									convertColumnIndexToModel(column));
							if (attributes != null && result == null) {
								result = new SimpleAttributeSet();
								attributesList = new ArrayList();
							}
							if (result != null && attributes != null) {
								result.addAttributes(attributes);
								attributesList.add(attributes);
							}
						}
					}
				}
			}
			if (result != null) {
				return intersectAttributes(result, attributesList);
			}
			return result;
		}
		return null;
	}
	
	/**
	 * Keeps only the name and value pairs found in every set. For example, {bold, red} and {bold,
	 * blue} give {bold}. The result is null when no pair is shared.
	 */
	private AttributeSet intersectAttributes(AttributeSet result, List subList) {
		MutableAttributeSet rest = null;
		for (Enumeration names=result.getAttributeNames(); names.hasMoreElements(); ) {
			Object name = names.nextElement();
			Object value = result.getAttribute(name);
			boolean included = true;
			for (int j=0, count=subList.size(); j<count; j++) {
				AttributeSet another = (AttributeSet) subList.get(j);
				if (!another.containsAttribute(name, value)) {
					included = false;
					break;
				}
			}
			if (included) {
				if (rest == null) {
					rest = new SimpleAttributeSet();
				}
				rest.addAttribute(name, value);
			}
		}
		return rest;
	}

	/**
	 * Adds the <code>AttributeSet</code> to the selected cells.
	 * @param attributes AttributeSet
	 */
	public void setCellAttributes(AttributeSet attributes) {
		if (attributes == null) {
			throw new NullPointerException("attributes cannot be null");
		}
		DataGridModel model = getDataGridModel();
		if (model != null) {
			List selectionList = getSelectionList();
			AttributeSet sharedCopy = null;
			for (int s=0, len=selectionList.size(); s<len; s++) {
				Cell cell = (Cell)selectionList.get(s);
				
				// A single or merged cell gets a new set made of its old attributes plus the new
				// ones. Its effective attributes are used here, so inherited row or column
				// attributes are copied into the cell.
				if (cell.isSingleCell() || model.isSpannedCell(cell)) {
					AttributeSet oldAttributes = getCellAttributes(
						cell.getFirstRow(), cell.getFirstColumn());
					MutableAttributeSet as = new SimpleAttributeSet();
					// if the old attributes exists, then copy them out
					if (oldAttributes != null) {
						as.addAttributes(oldAttributes);
					}
					as.addAttributes(attributes);
					setCellAttributes(as, cell.getFirstRow(), cell.getFirstColumn());
				} else {
					for (int row=cell.getFirstRow(), lastRow=cell.getLastRow(); 
						row<=lastRow; row++) {
						for (int column=cell.getFirstColumn(), lastColumn=cell.getLastColumn();
							column<=lastColumn; column++) {
							int mRow = convertRowToModel(row);
							int mColumn = convertColumnIndexToModel(column);
							AttributeSet oldAttribues = model.getCellAttributes(mRow, mColumn);
							AttributeSet newAttributes;
							// An existing mutable set is changed in place, so anyone else holding
							// the same instance sees the change.
							if (oldAttribues instanceof MutableAttributeSet) {
								((MutableAttributeSet)oldAttribues).addAttributes(attributes);
								newAttributes = oldAttribues;
							} else if (oldAttribues != null){
								// not mutable, copy to a new one
								MutableAttributeSet as = new SimpleAttributeSet(oldAttribues);
								as.addAttributes(attributes);
								newAttributes = as;
							} else {
								// cells without attributes share one copy of the new attributes
								if (sharedCopy == null) {
									// All cells in this call that had no attributes receive the
									// same copied instance.
									sharedCopy = attributes.copyAttributes();
								}
								newAttributes = sharedCopy;
							}
							model.setCellAttributes(newAttributes, mRow, mColumn);
						}
					}
				}
			}
		}
	}
	
    /**
     * Removes the editor and repaints the edited cell if the selection border is painted.
     */
    public void removeEditor() {
    	// The editing position is read before JTable's removeEditor resets it to -1.
    	int editingRow = this.editingRow;
    	int editingColumn = this.editingColumn;
        super.removeEditor();

		if (editingRow != -1 && editingColumn != -1) {
			if (selectionBorderPainted) {
				repaintCell(editingRow, editingColumn);
			}
		}
    }

	/**
	 * Clears the all selection.
	 */
    public void clearSelection() {
    	// During a data change, the selection survives only if the client property is set to
    	// Boolean.FALSE. A missing property clears the selection as usual.
    	if (dataChanging && Boolean.FALSE.equals(getClientProperty("JDataGrid.clearSelectionOnDataChanged"))) {
    		return;
    	}
    	CellSelectionModel selectionModel = getCellSelectionModel();
    	if (selectionModel != null) {
    		selectionModel.clearSelection();
    	}
    }

	/**
	 * Selects all.
	 */
    public void selectAll() {
        // Remove editor
        if (isEditing()) {
            removeEditor();
        }

        if (getRowCount() > 0 && getColumnCount() > 0) {
            selectCell(0, getRowCount() - 1, 0, getColumnCount() - 1);
        }
    }

	/**
	 * Indicates if the full row is selected.
	 * 
	 * @param row the row index
	 * @return <code>true</code> if the row is selected, otherwise 
	 * <code>false</code>.
	 */
    public boolean isFullRowSelected(int row) {
    	List selectionList = getSelectionList();
    	int minColumn = 0;
    	int maxColumn = getColumnCount() - 1;
    	for (int i=0, size=selectionList.size(); i<size; i++) {
    		Cell cell = (Cell) selectionList.get(i);
			if (cell.isFullRow(row, minColumn, maxColumn)) {
				return true;
			}
    	}
    	return false;
    }

	/**
	 * Indicates if the full column is selected.
	 * 
	 * @param column the column index
	 * @return <code>true</code> if the column is selected, otherwise 
	 * <code>false</code>.
	 */
    public boolean isFullColumnSelected(int column) {
    	List selectionList = getSelectionList();
    	int minRow = 0;
    	int maxRow = getRowCount() - 1;
    	for (int i=0, size=selectionList.size(); i<size; i++) {
    		Cell cell = (Cell) selectionList.get(i);
			if (cell.isFullColumn(column, minRow, maxRow)) {
				return true;
			}
    	}
    	return false;
    }

	/**
	 * Indicates if the row is selected.
	 * @param row the specified row index
	 * @return <code>true</code> if the row is selected, otherwise 
	 * <code>false</code>.
	 */
	public boolean isRowSelected(int row) {
		return getCellSelectionModel().isRowSelected(row);
	}

	/**
	 * Indicates if the column is selected.
	 * @param column the specified column index
	 * @return <code>true</code> if the column is selected, otherwise 
	 * <code>false</code>.
	 */
	public boolean isColumnSelected(int column) {
		return getCellSelectionModel().isColumnSelected(column);
	}

	/**
	 * Indicates if a cell is selected.
	 * 
	 * @param row the row index
	 * @param vColIndex the column index
	 * @return <code>true</code> if the cell is selected, otherwise <code>false
	 * </code>.
	 */
	public boolean isCellSelected(int row, int vColIndex) {
		return getCellSelectionModel().isCellSelected(row, vColIndex);
	}

    /**
     * Indicates if a cell is selected.
     */
	public boolean isCellSelected(Cell cell) {
		return getCellSelectionModel().isCellSelected(cell);
    }

    /**
     * Does nothing; the selection is tracked by the cell selection model.
     */
	public void valueChanged(ListSelectionEvent e) {
	}

    /**
     * Does nothing; the selection is tracked by the cell selection model.
     * @param e ListSelectionEvent
     */
    public void columnSelectionChanged(ListSelectionEvent e) {
	}

    /**
     * Sets table model.
	 * @param dataModel the new data model
	 */
	public void setModel(final TableModel dataModel) {
		if (dataModel == null) {
			throw new IllegalArgumentException("Cannot set a null TableModel");
		}
		if (dataModel != this.dataModel) {
			TableModel oldModel = this.dataModel;
			
			// The old data grid model must be read before the field is replaced, because
			// getDataGridModel reads the current model.
			DataGridModel oldDataGridModel = getDataGridModel();
			this.dataModel = dataModel;
			DataGridModel newDataGridModel = getDataGridModel();
			
			if (oldModel != null) {
				oldModel.removeTableModelListener(this);
				if (oldDataGridModel != null) {
					oldDataGridModel.removeUndoableEditListener(this);
					oldDataGridModel.removeDataGridModelListener(this);
					attributesProvider = null;
				}
			}
			dataModel.addTableModelListener(this);

			if (newDataGridModel != null) {
				newDataGridModel.addDataGridModelListener(this);
				newDataGridModel.addUndoableEditListener(this);
				
				attributesProvider = createAttributesProvider();
				
				// The client properties are read only here, so changing them affects only models
				// set later.
				if (newDataGridModel instanceof AbstractDataGridModel) {
					((AbstractDataGridModel) newDataGridModel).setAutoSetsCellClass(
							Boolean.TRUE.equals(getClientProperty("JDataGrid.autoSetsCellClass")));
					((AbstractDataGridModel) newDataGridModel).setAutoSetsCellValue(
							Boolean.TRUE.equals(getClientProperty("JDataGrid.autoSetsCellValue")));
				}
			}

			// With a column model present, the HEADER_ROW event makes tableChanged rebuild the
			// size models and clear the selection.
			if (getColumnModel() != null) {
				// No need to do more work - dataStructureChanged
				// will set everything in motion
				tableChanged(new TableModelEvent(dataModel, TableModelEvent.HEADER_ROW));
			} else {
				// just sets to default sizemodel for row and column
				setRowSizeModel(createRowSizeModel());
				setColumnSizeModel(createColumnSizeModel());
				clearSelection();
			}
			firePropertyChange("model", oldModel, dataModel);
		}
	}

	/**
	 * Handles the model events of an <code>AbstractDataGridModel</code>.
	 * @param evt AbstractDataGridModel.XTableModelEvent
	 */
	private void handleModelEvent(AbstractDataGridModel.XTableModelEvent evt) {
		int modelFirstIndex = evt.getFirstIndex();
        int modelLastIndex = evt.getLastIndex();
        int axis = evt.getChangeType();
        int type = evt.getType();
        CompoundEdit edit = evt.getEdit();
        
        switch (axis) {
		case 0: // rows
        	switch (type) {
			case TableModelEvent.UPDATE:
	            repaintRegion(modelFirstIndex, modelLastIndex, 0, getColumnCount() - 1, true);
	            break;
			case TableModelEvent.INSERT:
	        	// Row sizes are added here only when the event carries a compound edit. The flag
	        	// makes the size model's undoable edit land in pendingEdit rather than in the
	        	// grid's listeners.
	        	if (edit != null) {
	        		sizeEditInProgress = true;
	        		try {
	        			int rowHeight = getRowHeight();
	        			SizeModel rowSizeModel = getRowSizeModel();
	        			rowSizeModel.addSizes(modelFirstIndex, modelLastIndex, rowHeight);
	        			if (pendingEdit != null) {
	        				edit.addEdit(pendingEdit);
	        				pendingEdit = null;
	        			}
	        		} finally {
	        			sizeEditInProgress = false;
	        		}
	        	}
	            // The selection is shifted after the size model so that both agree on the new row
	            // count. For example, rows 3..5 are inserted as an interval of 3.
	            getCellSelectionModel().insertRowInterval(modelFirstIndex, 
	            		modelLastIndex - modelFirstIndex + 1, true);
	        	revalidate();
	            repaintRegion(modelFirstIndex, getRowCount() - 1, 0, getColumnCount() - 1, true);
	            break;
			case TableModelEvent.DELETE:
				if (edit != null) {
					sizeEditInProgress = true;
					try {
						getRowSizeModel().removeSizes(modelFirstIndex, modelLastIndex);
						if (pendingEdit != null) {
							edit.addEdit(pendingEdit);
							pendingEdit = null;
						}
					} finally {
						sizeEditInProgress = false;
					}
				}
				getCellSelectionModel().removeRowInterval(modelFirstIndex, modelLastIndex);
	        	revalidate();
	            repaint();
	            break;
			default:
	        	break;
		}

        	break;
	            
	    case 1: // columns
	    	switch (type) {
			case TableModelEvent.UPDATE:
	            repaintRegion(0, getRowCount() - 1, 
	            		convertColumnIndexToView(modelFirstIndex), 
	            		convertColumnIndexToView(modelLastIndex), true);
	            break;
			case TableModelEvent.INSERT:
	        	// Sizes are added before the columns are rebuilt, because addColumn reads each new
	        	// column's width from the column size model.
	        	if (edit != null) {
	        		sizeEditInProgress = true;
	        		try {
	        			int columnWidth = getColumnWidth();
	        			SizeModel columnSizeModel = getColumnSizeModel();
	        			columnSizeModel.addSizes(modelFirstIndex, modelLastIndex, columnWidth);
	        			if (pendingEdit != null) {
	        				edit.addEdit(pendingEdit);
	        				pendingEdit = null;
	        			}
	        		} finally {
	        			sizeEditInProgress = false;
	        		}
	        	}
	            if (getAutoCreateColumnsFromModel()) {
	            	createDefaultColumnsFromModel();
	            }
	            getCellSelectionModel().insertColumnInterval(modelFirstIndex, 
	            		modelLastIndex - modelFirstIndex + 1, true);
	            revalidate();
	            repaintRegion(0, getRowCount() - 1, 
	            		convertColumnIndexToView(modelFirstIndex),
	            		getColumnCount() - 1, true);
	            break;
			case TableModelEvent.DELETE:
	        	// The selection is marked as adjusting while columns are removed and rebuilt, so
	        	// listeners see one settled change when the flag is cleared in the finally block.
	        	try {
	        		getCellSelectionModel().removeColumnInterval(modelFirstIndex, modelLastIndex);
	        		getCellSelectionModel().setValueIsAdjusting(true);
	        		
		            if (getAutoCreateColumnsFromModel()) {
		            	createDefaultColumnsFromModel();
		            }
		            
	        		if (edit != null) {
	        			sizeEditInProgress = true;
	        			try {
	        				getColumnSizeModel().removeSizes(modelFirstIndex, modelLastIndex);
	        				if (pendingEdit != null) {
	        					edit.addEdit(pendingEdit);
	        					pendingEdit = null;
	        				}
	        			} finally {
	        				sizeEditInProgress = false;
	        			}
	        		}
	        	} finally {
	        		getCellSelectionModel().setValueIsAdjusting(false);
	        	}
	        	revalidate();
	            repaint();
	            break;
	        default:
	        	break;
            }
	        break;
	        
	    case 2: // row header
	    	repaintRowHeader(modelFirstIndex, modelLastIndex);
            break;
	        
	    case 3: // column header
	    	// Update the column names
	    	for (int column = modelFirstIndex; column <= modelLastIndex; column++) {
	    		String headerValue = getModel().getColumnName(column);
	    		int vColIndex = convertColumnIndexToView(column);
	    		// A model column with no view column, such as a removed TableColumn, maps to -1
	    		// and gets no header value.
	    		if (vColIndex != -1) {
	    			getColumnModel().getColumn(vColIndex).setHeaderValue(headerValue);
	    		}
	    	}

	    	repaintColumnHeader(convertColumnIndexToView(modelFirstIndex), convertColumnIndexToView(modelLastIndex));
            break;
            
	    default:
	    	break;
        }
	}

	/**
	 * Handles when the table model is changed.
	 * 
	 * @param evt TableModelEvent
	 */
    public void tableChanged(TableModelEvent evt) {
    	// Cleared on every event and set only for a change that covers all rows, so clearSelection
    	// can tell a data reload from a direct call.
    	dataChanging = false;
        if (evt instanceof AbstractDataGridModel.XTableModelEvent) {
        	handleModelEvent((AbstractDataGridModel.XTableModelEvent) evt);
        } else {
        	super.tableChanged(evt);

            int firstRow = evt.getFirstRow();
            int lastRow = evt.getLastRow();
            
            // -1 bounds from a plain TableModelEvent mean "from the first row" and "to the last
            // row".
            if (firstRow < 0) {
                firstRow = 0;
            }
            
            if (lastRow < 0) {
                lastRow = getRowCount() - 1;
            }
            
            // A first row of -1 is a structure change (HEADER_ROW). Both size models are rebuilt
            // from the new counts, columns first so that syncColumnWidths can apply widths to the
            // new TableColumns.
            if (evt == null || evt.getFirstRow() == -1) {
            	setColumnSizeModel(createColumnSizeModel());
            	setRowSizeModel(createRowSizeModel());
            	clearSelection();
            } else {
	            if (evt.getType() == TableModelEvent.INSERT) {
	            	getRowSizeModel().addSizes(firstRow, lastRow, getRowHeight());
	            } else if (evt.getType() == TableModelEvent.DELETE) {
	            	getRowSizeModel().removeSizes(firstRow, lastRow);
	            } else if (evt.getLastRow() == Integer.MAX_VALUE) {
	            	dataChanging = true;
	            	setRowSizeModel(createRowSizeModel());
	            	clearSelection();
	            }
            }
        }
    }
    
    /**
     * Gets the selected cell.
     * @return Cell
     */
    public Cell getSelectedCell() {
    	CellSelectionModel selectionModel = getCellSelectionModel();
    	return selectionModel.getSelectedCell();
    }

	/**
     * Gets the selected cells.
	 * @return Cell[]
     */
    public Cell[] getSelectedCells() {
    	CellSelectionModel selectionModel = getCellSelectionModel();
    	return selectionModel.getSelectedCells();
    }

	/**
     * Indicates if there is no selection.
	 * @return boolean
     */
    public boolean isSelectionEmpty() {
    	CellSelectionModel selectionModel = getCellSelectionModel();
    	return selectionModel.isSelectionEmpty();
    }

    /**
     * Returns the preferred viewport size, or the preferred size if
     * the former is <code>null</code>.
     *
     * @return The preferred size of the viewport
     */
    public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        // The header grids set their preferred viewport size to null, so they report their plain
        // preferred size instead.
        return (size != null) ? size : getPreferredSize();
    }

	/**
	 * Sets the row header.
	 * 
	 * @param rowHeader
	 *            the new row header
	 */
	public void setRowHeader(JLineBar rowHeader) {
		if (this.rowHeader == rowHeader) {
			return;
		}
		JLineBar oldHeader = this.rowHeader;
		if (oldHeader != null) {
			// clear the parameter
			oldHeader.setForComponent(null);
			// A detached row header gets its own size model back, so it no longer follows this
			// grid's rows.
			oldHeader.setSizeModel(oldHeader.createSizeModel());

			oldHeader.setCursor(null);
		}
		this.rowHeader = rowHeader;
		if (rowHeader != null) {
			rowHeader.setForComponent(this);
			rowHeader.setSizeModel(getRowSizeModel());
			rowHeader.setZoomFactor(getZoomFactor());

			rowHeader.setCursor(getCursor());
		}
		firePropertyChange("rowHeader", oldHeader, rowHeader);
	}

	/**
	 * Gets the row header.
	 * 
	 * @return the row header
	 */
	public JLineBar getRowHeader() {
		return rowHeader;
	}

	/**
	 * Finds the enclosing scroll pane.
	 * 
	 * @return the scroll pane ancestor, or <code>null</code>
	 */
	private JScrollPane getScrollPaneAncestor() {
		Container container = getParent();
		if (container instanceof JViewport) {
			container = container.getParent();
			if (container instanceof JScrollPane) {
				return (JScrollPane) container;
			}
		}
		return null;
	}
	
	/**
	 * Sets the column header view. It is shown in the scroll pane only
	 * when the grid has no table header.
	 * 
	 * @param newColumnHeaderView
	 *            the new view of data grid for column header
	 */
	public void setColumnHeaderView(Component newColumnHeaderView) {
		Component oldColumnHeaderView = columnHeaderView;
		columnHeaderView = newColumnHeaderView;

		if (oldColumnHeaderView != newColumnHeaderView) {
			JScrollPane scrollPane = getScrollPaneAncestor();

			// Remove the old view of column header
			if (scrollPane != null && oldColumnHeaderView != null) {
				if (scrollPane.getColumnHeader().getView() == oldColumnHeaderView) {
					scrollPane.setColumnHeaderView(null);
				}
			}
			// The header grid being removed gets its own size model back, and its selection
			// mirroring is stopped.
			if (oldColumnHeaderView instanceof JDataGrid) {
				JDataGrid grid = (JDataGrid) oldColumnHeaderView;
				grid.setColumnSizeModel(grid.createColumnSizeModel());

				if (columnHeaderSelection != null) {
					columnHeaderSelection.detach();
					columnHeaderSelection = null;
				}
			}

			// A header grid shares this grid's column size model, so widths stay aligned. It never
			// resizes columns itself, never autoscrolls and never takes focus. Its selection is
			// mirrored with this grid.
			if (newColumnHeaderView instanceof JDataGrid) {
				JDataGrid grid = (JDataGrid) newColumnHeaderView;

				grid.setColumnSizeModel(getColumnSizeModel());
				grid.setPreferredScrollableViewportSize(null);

				grid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

				grid.setAutoscrolls(false);

				grid.setFocusable(false);

				columnHeaderSelection = new HeaderViewCellSelection(this, grid,
						true);
			}

			if (scrollPane != null && newColumnHeaderView != null) {
				// The view goes into the scroll pane only when there is no JTableHeader, matching
				// configureEnclosingScrollPane.
				if (getTableHeader() == null) {
					scrollPane.setColumnHeaderView(newColumnHeaderView);
				}
			}
		}

		firePropertyChange("columnHeaderView", oldColumnHeaderView,
				newColumnHeaderView);
	}
	
	/**
	 * Gets the view of column header.
	 * @return the view of column header
	 */
	public Component getColumnHeaderView() {
		return columnHeaderView;
	}
	
	/**
	 * Sets the row header view. It is shown in the scroll pane only
	 * when the grid has no row header.
	 * 
	 * @param newRowHeaderView
	 *            the new view of data grid for row header
	 */
	public void setRowHeaderView(Component newRowHeaderView) {
		Component oldRowHeaderView = rowHeaderView;
		rowHeaderView = newRowHeaderView;

		if (oldRowHeaderView != newRowHeaderView) {
			JScrollPane scrollPane = getScrollPaneAncestor();

			// Remove the old view of row header
			if (scrollPane != null && oldRowHeaderView != null) {
				if (scrollPane.getRowHeader().getView() == oldRowHeaderView) {
					scrollPane.setRowHeaderView(null);
				}
			}

			if (oldRowHeaderView instanceof JDataGrid) {
				JDataGrid grid = (JDataGrid) oldRowHeaderView;
				grid.setRowSizeModel(grid.createRowSizeModel());

				if (rowHeaderSelection != null) {
					rowHeaderSelection.detach();
					rowHeaderSelection = null;
				}
			}

			if (newRowHeaderView instanceof JDataGrid) {
				JDataGrid grid = (JDataGrid) newRowHeaderView;

				grid.setRowSizeModel(getRowSizeModel());
				grid.setPreferredScrollableViewportSize(null);

				grid.setAutoscrolls(false);

				grid.setFocusable(false);

				rowHeaderSelection = new HeaderViewCellSelection(this, grid,
						false);
			}

			if (scrollPane != null && newRowHeaderView != null) {
				// Set row header at here
				if (getRowHeader() == null) {
					scrollPane.setRowHeaderView(newRowHeaderView);
				}
			}
		}

		firePropertyChange("rowHeaderView", oldRowHeaderView,
				newRowHeaderView);
	}
	
	/**
	 * Retrieves the view of row header.
	 * 
	 * @return the view of row header
	 */
	public Component getRowHeaderView() {
		return rowHeaderView;
	}

	/**
	 * Creates the default row header.
	 * 
	 * @return the default row header
	 */
	protected JLineBar createRowHeader() {
		return new JLineBar();
	}

	/**
     * Sets the corner button.
     */
    public void setCornerButton(AbstractButton newCornerButton) {
    	AbstractButton oldCornerButton = corner;
    	corner = newCornerButton;
    	if (oldCornerButton != newCornerButton) {
    		if (oldCornerButton != null) {
    			if (oldCornerButton instanceof CornerButton) {
		    		CornerButton oldButton = (CornerButton) oldCornerButton;
		    		oldButton.setGrid(null);
    			}
		    	oldCornerButton.setCursor(null);
    		}
	        if (newCornerButton != null) {
	        	if (newCornerButton instanceof CornerButton) {
	        		CornerButton newButton = (CornerButton) newCornerButton;
	        		newButton.setGrid(this);
	        	}
    			
    			newCornerButton.setCursor(getCursor());
    		}
        }

        firePropertyChange("cornerButton", oldCornerButton, newCornerButton);
	}

	/**
	 * Gets the corner button.
	 * @return the corner button
	 */
	public AbstractButton getCornerButton() {
		return corner;
	}
	
    /**
     * Creates a new corner button which indicates if all cells are selected.
     */
    protected AbstractButton createCornerButton() {
    	return new CornerButton();
    }
    
    public double getZoomFactor() {
    	return zoomFactor;
    }

	/**
	 * The zoom is passed on to the row header and to header grids. Values of 0 or below, and
	 * exactly 1.0, mean no scaling.
	 */
	public void setZoomFactor(double zoomFactor) {
		double oldValue = this.zoomFactor;
		this.zoomFactor = zoomFactor;
		if (oldValue != zoomFactor) {
			if (getRowHeader() != null) {
				getRowHeader().setZoomFactor(zoomFactor);
			}
			if (getRowHeaderView() instanceof JDataGrid) {
				((JDataGrid) getRowHeaderView()).setZoomFactor(zoomFactor);
			}
			if (getColumnHeaderView() instanceof JDataGrid) {
				((JDataGrid) getColumnHeaderView()).setZoomFactor(zoomFactor);
			}
		}
		firePropertyChange("zoomFactor", oldValue, zoomFactor);
		
		// Force to update the size of JTable, then will call doLayout()
		revalidate();
		repaint();
	}
	
	private void applyZoomToGraphics(Graphics g) {
		double zoom = getZoomFactor();
		if (zoom > 0.0 && zoom != 1.0) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.scale(zoom, zoom);
		}
	}
	
	/**
	 * The transform is restored in finally, so whatever paints after the table is not scaled.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform transform = g2d.getTransform();
		try {
			applyZoomToGraphics(g);
			super.paintComponent(g);
		} finally {
			g2d.setTransform(transform);
		}
	}
	
	/**
	 * Sizes are scaled and truncated. For example, 100 by 40 becomes 125 by 50 at zoom 1.25, and
	 * 30 by 12 at zoom 0.3.
	 */
	private void applyZoomToDimension(Dimension dim) {
		double zoom = getZoomFactor();
		if (zoom > 0.0 && zoom != 1.0) {
			dim.width = (int) (dim.width * zoom);
			dim.height = (int) (dim.height * zoom);
		}
	}
	
	/**
	 * Applies the preferred column widths when the grid is zoomed and auto resize is off.
	 */
	public void doLayout() {
		// When zoomed with auto resize off, each column's width is forced back to its preferred
		// width after JTable's layout.
		super.doLayout();
		if (getAutoResizeMode() == AUTO_RESIZE_OFF) {
			double zoom = zoomFactor;
			if (zoom > 0.0 && zoom != 1.0) {
				for (int i=0, count=getColumnCount(); i<count; i++) {
					TableColumn column = getColumnModel().getColumn(i);
					column.setWidth(column.getPreferredWidth());
				}
			}
		}
	}
	
	public Dimension getMinimumSize() {
		Dimension size = super.getMinimumSize();
		applyZoomToDimension(size);
		return size;
	}
	
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		applyZoomToDimension(size);
		return size;
	}
	
	public Dimension getMaximumSize() {
		Dimension size = super.getMaximumSize();
		applyZoomToDimension(size);
		return size;
	}
	
	/**
	 * Frozen-area translation is applied first, then the zoom is removed. At zoom 2.0 a click at
	 * (100, 60) in the main grid becomes (50, 30). When this grid is a scroll pane's row header
	 * view only y is divided and x becomes 0. As a column header view only x is divided and y
	 * becomes 0.
	 */
	private void translateMouseEvent(MouseEvent event) {
		translateFrozenMouseEvent(event);
		JScrollPane scrollPane = null;
		if (getParent() instanceof JViewport) {
			Container ap = ((JViewport)getParent()).getParent();
			if (ap instanceof JScrollPane) {
				scrollPane = (JScrollPane)ap; 
			}
		}

		boolean normal = true;
		boolean rowHeader = false;
		boolean columnHeader = false;
		if (scrollPane != null) {
			if (scrollPane.getRowHeader() != null 
				&& scrollPane.getRowHeader().getView() == this) {
				rowHeader = true;
				normal = false;
			} else {
				if (scrollPane.getColumnHeader() != null 
					&& scrollPane.getColumnHeader().getView() == this) {
					columnHeader = true;
					normal = false;
				}
			}
		}
		
		double zoom = zoomFactor;
		if (zoom > 0.0 && zoom != 1.0) {
			int newX = 0, newY = 0;
			if (normal || columnHeader) {
				newX = (int) (event.getX() / zoom);
			}
			if (normal || rowHeader) {
				newY = (int) (event.getY() / zoom);
			}
			event.translatePoint(newX - event.getX(), 
				newY - event.getY());
		}
	}
	
	/**
	 * Does nothing when nothing is frozen, or when a freeze index lies outside the current row or
	 * column count, for example after rows were removed.
	 */
	private void translateFrozenMouseEvent(MouseEvent event) {
		if ((freezeRow == 0 && freezeColumn == 0)
			|| freezeRow < 0 
			|| freezeRow > getRowCount() - 1
			|| freezeColumn < 0
			|| freezeColumn > getColumnCount() - 1) {
			return;
		}

		// How data splits:
		// (0,row-1,0,column-1) | (0,row-1,column,end)
		// =================================================
		// (row,end,0,column-1) | (row,end,column,end)
		Cell topLeftCell = null;
		Cell topRightCell = null;
		Cell bottomLeftCell = null;
		if (freezeRow > 0 && freezeColumn > 0) {
			topLeftCell = new Cell(0, freezeRow - 1, 0, freezeColumn - 1);
			topRightCell = new Cell(0, freezeRow - 1, freezeColumn, getColumnCount() - 1);
			bottomLeftCell = new Cell(freezeRow, getRowCount() - 1, 0, freezeColumn - 1);
		} else if (freezeRow > 0) {
			topRightCell = new Cell(0, freezeRow - 1, freezeColumn, getColumnCount() - 1);
		} else if (freezeColumn > 0) {
			bottomLeftCell = new Cell(freezeRow, getRowCount() - 1, 0, freezeColumn - 1);
		}
		
		Rectangle topLeftRect = null;
		if (topLeftCell != null) {
			topLeftRect = getCellRect(topLeftCell, false);
		} else if (freezeRow > 0) {
			// With only rows frozen, the top-left block is a zero-width strip whose height reaches
			// the bottom of the last frozen row (its y plus its height).
			topLeftRect = getCellRect(freezeRow - 1, 0, false);
			topLeftRect.width = 0;
			topLeftRect.height = topLeftRect.y + topLeftRect.height;
		} else {
			// With only columns frozen, it is a zero-height strip whose width reaches the right
			// edge of the last frozen column.
			topLeftRect = getCellRect(0, freezeColumn - 1, false);
			topLeftRect.height = 0;
			topLeftRect.width = topLeftRect.x + topLeftRect.width;
		}
		Rectangle topRightRect = new Rectangle();
		if (topRightCell != null) {
			topRightRect = getCellRect(topRightCell, false);
		}
		Rectangle bottomLeftRect = new Rectangle();
		if (bottomLeftCell != null) {
			bottomLeftRect = getCellRect(bottomLeftCell, false);
		}

		Rectangle visibleRect = getVisibleRect();
		topLeftRect.x = visibleRect.x;
		topLeftRect.y = visibleRect.y;
		bottomLeftRect.x = visibleRect.x;
		bottomLeftRect.y = visibleRect.y + topLeftRect.height;
		
		topRightRect.x = visibleRect.x + topLeftRect.width;
		topRightRect.y = visibleRect.y;
		
		// A point over a frozen block is shifted by the scroll offset on each frozen axis. The
		// top-left block is shifted on both axes, the left block only in x, and the top block only
		// in y.
		if (topLeftRect.contains(event.getX(), event.getY())) {
			event.translatePoint(-visibleRect.x, -visibleRect.y);
		} else if (bottomLeftRect.contains(event.getX(), event.getY())) {
			event.translatePoint(-visibleRect.x, 0);
		} else if (topRightRect.contains(event.getX(), event.getY())) {
			event.translatePoint(0, -visibleRect.y);
		}
	}
	
	/**
	 * Processes mouse events after translating them for frozen areas and zoom.
	 */
	protected void processMouseEvent(MouseEvent e) {
		translateMouseEvent(e);
		super.processMouseEvent(e);
	}

	/**
	 * Processes mouse motion events after translating them for frozen areas and zoom.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		translateMouseEvent(e);
		super.processMouseMotionEvent(e);
	}
	
	/**
	 * Processes mouse wheel events without translation.
	*/
	protected void processMouseWheelEvent(MouseWheelEvent e) {
		super.processMouseWheelEvent(e);
	}
	
	/**
	 * Sets the cell to freeze.
	 * 
	 * @param row the row to freeze. The available value is from 0 to the row 
	 * count minus 1.
	 * @param vColIndex the column to freeze. The available value is from 0 to
	 * the column count minus 1.
	 */
	public void setFreezeCell(int row, int vColIndex) {
		setFreezeRow(row);
		setFreezeColumn(vColIndex);
	}
	
	/**
	 * Sets the row to freeze.
	 * @param freezeRow int
	 */
	public void setFreezeRow(int freezeRow) {
		// 0 means no frozen rows, and the allowed range is 0 to rowCount-1. On a grid with no rows
		// every value is rejected, including 0.
		if (freezeRow < 0 || freezeRow > getRowCount() - 1) {
			throw new IllegalArgumentException("row=" + freezeRow + ", row must >= 0 and <= " + (getRowCount() - 1));
		}
		int oldValue = this.freezeRow;
		this.freezeRow = freezeRow;
		updateFreezeState();
		firePropertyChange("freezeRow", oldValue, freezeRow);
		repaint();
	}

	public int getFreezeRow() {
		return freezeRow;
	}
	
	/**
	 * Sets the column to freeze.
	 * @param freezeColumn int
	 */
	public void setFreezeColumn(int freezeColumn) {
		if (freezeColumn < 0 || freezeColumn > getColumnCount() - 1) {
			throw new IllegalArgumentException("column=" + freezeColumn + ", column must >= 0 and <= " + (getColumnCount() - 1));
		}
		int oldValue = this.freezeColumn;
		this.freezeColumn = freezeColumn;
		updateFreezeState();
		firePropertyChange("freezeColumn", oldValue, freezeColumn);
		repaint();
		// the header paints its frozen columns too
		if (getTableHeader() != null) {
			getTableHeader().repaint();
		}
	}

	public int getFreezeColumn() {
		return freezeColumn;
	}
	
	private void updateFreezeState() {
		// blit scrolling cannot be used while an area is frozen
		if (getParent() instanceof JViewport) {
			JViewport viewport = (JViewport) getParent();
			if (freezeRow == 0 && freezeColumn == 0) {
				viewport.setScrollMode(JViewport.BLIT_SCROLL_MODE);
			} else {
				viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			}
		}
		
		// Header freeze lines follow only when the grid has at least one row and one column.
		if (getRowCount() > 0 && getColumnCount() > 0) {
			if (getRowHeader() != null) {
				getRowHeader().setFreezeLine(freezeRow);
			}
			if (getRowHeaderView() instanceof JDataGrid) {
				((JDataGrid) getRowHeaderView()).setFreezeRow(freezeRow);
			}
			if (getColumnHeaderView() instanceof JDataGrid) {
				((JDataGrid) getColumnHeaderView()).setFreezeColumn(freezeColumn);
			}
		}
	}
	
	/**
	 * Retrieves the freeze line color.
	 * 
	 * @return Color
	 */
	public Color getFreezeLineColor() {
		return freezeLineColor;
	}

	/**
	 * Sets the freeze line color.
	 * @param freezeLineColor Color
	 */
	public void setFreezeLineColor(Color freezeLineColor) {
		Color oldValue = this.freezeLineColor;
		this.freezeLineColor = freezeLineColor;
		firePropertyChange("freezeLineColor", oldValue, freezeLineColor);
		// Only a grid frozen on both axes repaints for a new colour.
		if (freezeRow > 0 && freezeColumn > 0) {
			repaint();
		}
	}
	
	/**
	 * Selects the specified row.
     */
    public void selectRow(int row) {
        selectRow(row, false);
    }

    /**
     * Selects the specified row, extending it to the spanned cells
     * if <code>includeSpans</code> is <code>true</code>.
     */
    public void selectRow(int row, boolean includeSpans) {
        int column1 = 0;
        int column2 = getColumnCount() - 1;
        
        if (column2 >= column1) {
            selectCell(row, row, column1, column2, includeSpans);
        }
    }

    /**
     * Selects the specified column.
     */
    public void selectColumn(int column) {
        selectColumn(column, false);
    }

    /**
     * Selects the specified column, extending it to the spanned cells
     * if <code>includeSpans</code> is <code>true</code>.
     */
    public void selectColumn(int column, boolean includeSpans) {
        int row1 = 0;
        int row2 = getRowCount() - 1;
        
        if (row2 >= row1) {
            selectCell(row1, row2, column, column, includeSpans);
        }
    }

	/**
	 * Selects the specified cell.
	 * 
	 * @param row the specified row
	 * @param vColIndex the specified column
	 */
	public void selectCell(int row, int vColIndex) {
		selectCell(row, vColIndex, false);
	}
	
	/**
	 * Selects the specified cell.
	 * 
	 * @param row the specified row
	 * @param vColIndex the specified column
	 * @param includeSpans if the selection is extended to the spanned cells
	 */
	public void selectCell(int row, int vColIndex, boolean includeSpans) {
		selectCell(row, row, vColIndex, vColIndex, includeSpans);
	}
	
	/**
	 * Selects the specified cell.
	 * 
	 * @param cell the specified cell
	 */
	public void selectCell(Cell cell) {
		selectCell(cell, false);
	}
	
	/**
	 * Selects the specified cell.
	 * 
	 * @param cell the specified cell
	 * @param includeSpans if the selection is extended to the spanned cells
	 */
	public void selectCell(Cell cell, boolean includeSpans) {
        int firstRow = cell.getFirstRow();
        int lastRow = cell.getLastRow();
        int firstColumn = cell.getFirstColumn();
        int lastColumn = cell.getLastColumn();
		
		selectCell(firstRow, lastRow, firstColumn, lastColumn, includeSpans);
	}
	
	/**
	 * Selects the specified range. The lead cell is kept if it is in the range.
	 * 
	 * @param firstRow the first row index
	 * @param lastRow the last row index
	 * @param firstColumn the first column index
	 * @param lastColumn the last column index
	 */
	public void selectCell(
		int firstRow, int lastRow, 
		int firstColumn, int lastColumn) {
		selectCell(firstRow, lastRow, firstColumn, lastColumn, false);
	}

	public void selectCell(
		int firstRow, int lastRow, 
		int firstColumn, int lastColumn, boolean includeSpans) {
        int rowLeadIndex = getSelectionModel().getLeadSelectionIndex();
        int rowAnchorIndex = getSelectionModel().getAnchorSelectionIndex();
        int columnLeadIndex = getColumnModel().getSelectionModel().
                getLeadSelectionIndex();
        int columnAnchorIndex = getColumnModel().getSelectionModel().
                getAnchorSelectionIndex();

        int rowCount = getRowCount();
        int columnCount = getColumnCount();

        // Out-of-range bounds are clamped and reversed bounds are sorted, so callers may pass the
        // corners in any order.
        firstRow = clampIndex(firstRow, 0, rowCount);
        lastRow = clampIndex(lastRow, 0, rowCount);
        firstColumn = clampIndex(firstColumn, 0, columnCount);
        lastColumn = clampIndex(lastColumn, 0, columnCount);
        
        int minRow = Math.min(firstRow, lastRow);
        int maxRow = Math.max(firstRow, lastRow);
        int minColumn = Math.min(firstColumn, lastColumn);
        int maxColumn = Math.max(firstColumn, lastColumn);

        // The current lead and anchor are kept if the lead already lies inside the new range.
        // Otherwise both move to the range's first row and column. For a full-height or full-width
        // range they move to the row or column at the viewport's top-left. For example, selecting
        // all 100 rows while scrolled to row 40 makes row 40 the lead.
        if ((rowLeadIndex < minRow || rowLeadIndex > maxRow)
        		|| (columnLeadIndex < minColumn || columnLeadIndex > maxColumn)) {
        	// For a full row or column range the lead is taken from the view position.
        	if (minRow == 0 && maxRow == rowCount - 1) {
        		if (getParent() instanceof JViewport) {
        			JViewport viewport = (JViewport) getParent();
        			Point point = viewport.getViewPosition();
        			rowLeadIndex = rowAtPoint(point);
        		}
        	} else {
        		rowLeadIndex = minRow;
        	}
        	if (minColumn == 0 && maxColumn == columnCount - 1) {
        		if (getParent() instanceof JViewport) {
        			JViewport viewport = (JViewport) getParent();
        			Point point = viewport.getViewPosition();
        			columnLeadIndex = columnAtPoint(point);
        		}
        	} else {
        		columnLeadIndex = minColumn;
        	}
        	
        	rowAnchorIndex = rowLeadIndex;
        	columnAnchorIndex = columnLeadIndex;
        }
        
		changeSelection(minRow, maxRow, minColumn, maxColumn, 
 				rowAnchorIndex, rowLeadIndex, 
 				columnAnchorIndex, columnLeadIndex,
 				false, false, includeSpans);
	}

	/**
	 * Changes the selection at the specified cell, including the spanned cells.
	 *
	 * @param row		the row index
	 * @param column	the column index
	 * @param toggle	flag to contents in selection model
	 * @param extend	flag to effect selection model
	 */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		// This JTable entry point always widens the selection to spanned cells, and uses the cell
		// as both anchor and lead.
		changeSelection(row, row, column, column, toggle, extend, true);
	}

	/**
	 * Changes the selection at specified location.
	 * If the 'toggle' is true, add a new selection object to the selection model;
	 * else, remove the old selection interval, then set a new selection model.
	 *
	 * @param row1			the first row 
	 * @param row2			the last row
	 * @param column1		the first column
	 * @param column2		the last column
	 * @param toggle		flag to contents in selection model
	 * @param extend		flag to effect selection model
	 * @param selectCompositeCell boolean
	 */
	public void changeSelection(
			int row1, int row2, int column1, int column2,
			boolean toggle, boolean extend, boolean selectCompositeCell) {
		changeSelection(row1, row2, column1, column2, 
						row1, row2, column1, column2, toggle, extend,
						selectCompositeCell);
	}
	
	/**
	 * Changes the selection at specified location.
	 * If the 'toggle' is true, add a new selection object to the selection model;
	 * else, remove the old selection interval, then set a new selection model.
	 *
	 * @param row1			the first row 
	 * @param row2			the last row
	 * @param column1		the first column
	 * @param column2		the last column
	 * @param anchorRow		the new anchor row
	 * @param leadRow		the new lead row
	 * @param anchorColumn	the new anchor column
	 * @param leadColumn	the new lead column
	 * @param toggle		flag to contents in selection model
	 * @param extend		flag to effect selection model
	 * @param selectCompositeCell boolean
	 */
	public void changeSelection(
			int row1, int row2, int column1, int column2,
			int anchorRow, int leadRow, 
			int anchorColumn, int leadColumn, 
			boolean toggle, boolean extend, boolean selectCompositeCell) {
		
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("r0=" + row1 + ",r1=" + row2 + ",c0=" + column1 + ",c1=" + column2
					+ ",anchorRow=" + anchorRow + ",leadRow=" + leadRow + ",anchorColumn=" + anchorColumn + ",leadColumn=" + leadColumn
					+ ",toggle=" + toggle + ",extend=" + extend + ",includeSpan=" + selectCompositeCell);
		}
		// An empty grid has nothing to select, so the call does nothing.
		if (getRowCount() <= 0 || getColumnCount() <= 0) {
			return;
		}
		// When cell selection is off, the range is widened to whole rows or whole columns. If
		// neither is allowed, nothing is selected.
		if (!getCellSelectionEnabled()) {
			// only select the row or column.
			if (getRowSelectionAllowed()) {
				column1 = 0;
				column2 = getColumnCount() - 1;
			} else if (getColumnSelectionAllowed()) {
				row1 = 0;
				row2 = getRowCount() - 1;
			} else {
				return;
			}
		}
		
		// just one cell is allowed to select.
		if (getCellSelectionModel().getSelectionMode() 
				== ListSelectionModel.SINGLE_SELECTION) {
			// In single selection mode the range collapses to one cell. Extending keeps it at the
			// anchor; otherwise it goes to the lead.
			if (getCellSelectionEnabled()) {
				if (extend) {
					// keep anchor cell and lead cell have the same view location.
					leadRow = anchorRow;
					int row = anchorRow;
					row1 = row;
					row2 = row;
					leadColumn = anchorColumn;
					int column = anchorColumn;
					column1 = column;
					column2 = column;
				} else {
					// set the same view location to anchor cell and lead cell.
					anchorRow = leadRow;
					row1 = leadRow;
					row2 = leadRow;
					anchorColumn = leadColumn;
					column1 = leadColumn;
					column2 = leadColumn;
				}
			} else if (getRowSelectionAllowed()) {
				if (extend) {
					// keep anchor row and lead row have the same view location.
					leadRow = anchorRow;
					int row = anchorRow;
					row1 = row;
					row2 = row;
					// keep anchor column and lead column have the same view location.
					leadColumn = anchorColumn;
				} else {
					anchorRow = leadRow;
					row1 = leadRow;
					row2 = leadRow;
					// set the same view location to anchor cell and lead cell.
					anchorColumn = leadColumn;
				}
			} else if (getColumnSelectionAllowed()) {
				if (extend) {
					// keep anchor column and lead column have the same view location.
					leadColumn = anchorColumn;
					int column = anchorColumn;
					column1 = column;
					column2 = column;
					// keep anchor row and lead row have the same view location.
					leadRow = anchorRow;
				} else {
					// set the same view location to anchor cell and lead cell.
					anchorColumn = leadColumn;
					column1 = leadColumn;
					column2 = leadColumn;
					anchorRow = leadRow;
				}
			}
		}
        int firstRow = clampIndex(row1, 0, getRowCount());
        int lastRow = clampIndex(row2, 0, getRowCount());
        int firstColumn = clampIndex(column1, 0, getColumnCount());
        int lastColumn = clampIndex(column2, 0, getColumnCount());

        int minRow = Math.min(firstRow, lastRow);
        int maxRow = Math.max(firstRow, lastRow);
        int minColumn = Math.min(firstColumn, lastColumn);
        int maxColumn = Math.max(firstColumn, lastColumn);
        
        // The range is widened in a single pass over the spans that the original range touches.
        // Merged cells are therefore selected whole.
        if (selectCompositeCell) {
			DataGridModel model = getDataGridModel();
			if (model != null) {
				Cell[] divideCells = model.getCellSpans(
						minRow, maxRow, minColumn, maxColumn);
				for (int i=0; i<divideCells.length; i++) {
					// update the most min row, column.
					minRow = Math.min(minRow, divideCells[i].getFirstRow());
					maxRow = Math.max(maxRow, divideCells[i].getLastRow());
					minColumn = Math.min(minColumn, divideCells[i].getFirstColumn());
					maxColumn = Math.max(maxColumn, divideCells[i].getLastColumn());
				}
			}
		}
		
		List selectionList = getSelectionList();
		int currentLeadRow = getSelectionModel().getLeadSelectionIndex();
		int currentLeadColumn = getColumnModel().getSelectionModel().getLeadSelectionIndex();
		
		// find out the selected cell containing the current lead cell
		Cell selectedCell = null;
		if (currentLeadRow != -1 && currentLeadColumn != -1) {
			// The loop runs from the end and does not break, so the match with the lowest index
			// wins: the earliest selected cell that contains the lead.
			for (int i=selectionList.size()-1; i>=0; i--) {
				Cell cell = (Cell) selectionList.get(i);
				if (cell.contains(currentLeadRow, currentLeadColumn)) {
					selectedCell = cell;
				}
			}
		}
		Cell cell = new Cell(minRow, maxRow, minColumn, maxColumn);
		// Toggle without extend adds a cell. Toggle with extend leaves the cells unchanged and
		// only moves the lead and anchor. Extend alone replaces the cell that holds the lead.
		// Neither flag replaces the whole selection.
		if (toggle) {
			if (!extend) {
				getCellSelectionModel().addSelectionCell(cell);
			}
		} else {
			if (extend) {
				if (selectedCell != null) {
					// replace the cell containing the lead cell
					getCellSelectionModel().removeSelectionCell(selectedCell);
				}
				
				getCellSelectionModel().addSelectionCell(cell);
			} else {
				getCellSelectionModel().setSelectionCell(cell);
			}
		}

    	// Without extend the anchor follows the lead. With extend the anchor passed in is kept.
    	if (!extend) {
    		getCellSelectionModel().setLeadSelectionCell(leadRow, leadColumn);

            getCellSelectionModel().setAnchorSelectionCell(leadRow, leadColumn);
    	} else {
    		getCellSelectionModel().setLeadSelectionCell(leadRow, leadColumn);

            getCellSelectionModel().setAnchorSelectionCell(anchorRow, anchorColumn);
    	}
        
		if (getAutoscrolls()) {
			int autoScrollRow;
			int autoScrollColumn;
			// While extending, scrolling targets the anchor cell; otherwise it targets the lead.
			if (extend) {
	    		autoScrollRow = anchorRow;
	    		autoScrollColumn = anchorColumn;
	    	} else {
	    		autoScrollRow = leadRow;
	    		autoScrollColumn = leadColumn;
	    	}

		    if (autoScrollRow != -1 && autoScrollColumn != -1) {
		    	Rectangle rect = getCellRect(autoScrollRow, autoScrollColumn, true, selectCompositeCell);
				Rectangle scrollRect = new Rectangle(rect);
				if (freezeRow > 0 || freezeColumn > 0) {
					// The top-left frozen block. With only rows frozen its columns are 0..0, and
					// with only columns frozen its rows are 0..0.
					Cell c = new Cell(0, freezeRow > 0 ? freezeRow - 1 : 0, 0, freezeColumn > 0 ? freezeColumn - 1 : 0);
					Rectangle frozenRect = getCellRect(c, true);
					if (freezeColumn > 0) {
						// A cell inside the frozen columns is always on screen. The rectangle is
						// therefore moved to the current view x (the table's x in a viewport is
						// the negative scroll offset), so no horizontal scrolling happens. A cell
						// that would sit under the frozen columns is instead placed just to their
						// right.
						if (rect.x < frozenRect.x + frozenRect.width) {
							scrollRect.x = -getX();
						} else if (rect.x + getX() < frozenRect.x + frozenRect.width) {
							scrollRect.x = rect.x - frozenRect.width;
						}
					}
					if (freezeRow > 0) {
						// The same rule applies vertically: a cell in the frozen rows causes no
						// vertical scroll, and a cell hidden under them is brought just below
						// them.
						if (rect.y < frozenRect.y + frozenRect.height) {
							scrollRect.y = -getY();
						} else if (rect.y + getY() < frozenRect.y + frozenRect.height) {
							scrollRect.y = rect.y - frozenRect.height;
						}
					}
				}
				if (scrollRect != null) {
					scrollRectToVisible(scrollRect);
				}
		    }
		}
	}
	
	/**
	 * The rectangle is changed in place to zoomed coordinates before JComponent scrolls, so
	 * callers pass unzoomed cell rectangles and must not reuse them afterwards.
	 */
	public void scrollRectToVisible(Rectangle aRect) {
		applyZoomToRectangle(aRect);
		super.scrollRectToVisible(aRect);
	}
    
    /**
     * Clamps into the range first..last-1, so last is exclusive. With last 10, an index of 12
     * gives 9 and -3 gives 0. With last 0 the result is first.
     */
    private int clampIndex(int index, int first, int last) {
    	return Math.max(first, Math.min(index, last - 1));
    }
    
	/**
	 * Retrieves the span model of the grid, which is its <code>DataGridModel</code>.
	 * 
	 * @return CellSpanModel
	 */
	public CellSpanModel getCellSpanModel() {
		return getDataGridModel();
	}
	
	/**
	 * Retrieves the <code>DataGridModel</code> of the grid.
	 * 
	 * @return DataGridModel
	 */
	public DataGridModel getDataGridModel() {
		// Looks through a single DefaultColumnSorter to the model it wraps. Any other TableModel
		// that is not a DataGridModel gives null, which turns off spans, attributes and cell
		// classes.
		TableModel model = getModel();
		if (model instanceof DefaultColumnSorter) {
			model = ((DefaultColumnSorter) model).getTableModel();
		}
		return (model instanceof DataGridModel) ? (DataGridModel) model : null;
	}
	
	/**
	 * Both model classes are loaded by name. If the first cannot be created, the second is tried.
	 * If that fails too, the failure is logged at FINEST and null is returned.
	 */
	public DataGridModel createDataGridModel() {
		try {
			return (DataGridModel) Class.forName("com.syvotia.swing.DefaultDataGridModel").newInstance();
		} catch (Exception e) {
			try {
				return (DataGridModel) Class.forName("com.syvotia.swing.LargeDataGridModel").newInstance();
			} catch (Exception e1) {
				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST, "LargeDataGridModel not found", e1);
				}
			}
		}
		return null;
	}
	
	private DefaultColumnSorter getSorter() {
		TableModel model = getModel();
		if (model instanceof DefaultColumnSorter) {
			return (DefaultColumnSorter) model;
		}
		return null;
	}
	
	private int convertRowToModel(int row) {
		// To convert to model row index
  		DefaultColumnSorter sorter = getSorter();
  		if (sorter != null) {
  			return sorter.sorterToModelRow(row);
  		}
  		return row;
	}
	
	private int convertRowToSorter(int row) {
		// To convert to sorter row index
  		DefaultColumnSorter sorter = getSorter();
  		if (sorter != null) {
  			return sorter.modelToSorterRow(row);
  		}
  		return row;
	}

	/**
	 * Retrieves the selection cells.
	 * @return List
	 */
	public List getSelectionList() {
		CellSelectionModel selectionModel = getCellSelectionModel();
		return selectionModel.getSelectionList();
	}

	/** 
	 * Sets the new cell selection model.
	 */
    public void setCellSelectionModel(CellSelectionModel model) {
        if (model == null) {
            throw new NullPointerException("model cannot be null");
        }
		
    	CellSelectionModel oldValue = cellSelectionModel;
        cellSelectionModel = model;
        if (oldValue != null) {
        	oldValue.removeCellSelectionListener(this);
        }
        if (model != null) {
        	model.addCellSelectionListener(this);
        	// New row and column list selection models are built over the cell selection model, so
        	// JTable's list-based selection calls go through it.
        	setSelectionModel(createRowListSelectionModel());
        	getColumnModel().setSelectionModel(createColumnListSelectionModel());
        }
        
        firePropertyChange("cellSelectionModel", oldValue, cellSelectionModel);
        repaint();
    }

	/**
	 * Retrieves the cell selection model.
	 * @return CellSelectionModel
	 */
	public CellSelectionModel getCellSelectionModel() {
		return cellSelectionModel;
	}
	
	/**
	 * Creates the default cell selection model. 
	 */
	protected CellSelectionModel createCellSelectionModel() {
		return new DefaultCellSelectionModel();
	}
	
	/**
	 * Creates a row selection model backed by the cell selection model.
	 *
	 * @return A list model fit for changing row selection.
	 */
	private ListSelectionModel createRowListSelectionModel() {
		CellSelectionModel csm = getCellSelectionModel();
		return new DataGridListSelectionModel(csm, false);
	}

	/**
	 * Creates a column selection model backed by the cell selection model.
	 *
	 * @return A list model fit for changing column selection.
	 */
	private ListSelectionModel createColumnListSelectionModel() {
		CellSelectionModel csm = getCellSelectionModel();
		return new DataGridListSelectionModel(csm, true);
	}
	
	/**
	 * Repaints the cell at view location <code>(row, vColIndex)</code>,
	 * including the spanned cells.
	 *
	 * @param row          row index
	 * @param vColIndex    column index of view
	 */
	public void repaintCell(int row, int vColIndex) {
		repaintRegion(row, row, vColIndex, vColIndex, true);
	}

	public void cellChanged(DataGridModelEvent event) {
		switch (event.getType()) {
		// For event types 3 and 5, an open editor is laid out again over its cell.
		case 3:
		case 5:
			if (isEditing()) {
				updateEditorBounds();
			}
			break;
		default:
			break;
		}
		int firstRow = event.getFirstRow();
		int lastRow = event.getLastRow();
		int firstColumn = event.getFirstColumn();
		int lastColumn = event.getLastColumn();
		// extend the range to the related cells
		if (event.getSource() instanceof AbstractDataGridModel) {
			AbstractDataGridModel model = (AbstractDataGridModel) event.getSource();
			Iterator iterator = model.getFormulaCellsDepend(
					firstRow, lastRow, firstColumn, lastColumn).iterator();
			while (iterator.hasNext()) {
				Cell cell = (Cell) iterator.next();
				firstRow = Math.min(firstRow, cell.getFirstRow());
				lastRow = Math.max(lastRow, cell.getLastRow());
				firstColumn = Math.min(firstColumn, cell.getFirstColumn());
				lastColumn = Math.max(lastColumn, cell.getLastColumn());
			}
		}
		// The model columns are mapped to view columns, and the rows are mapped through the sorter
		// when one is present, before repainting.
		Point viewRange = convertColumnRangeToView(firstColumn, lastColumn);
		firstColumn = viewRange.x;
		lastColumn = viewRange.y;
		if (isModelWrapped()) {
			Point range = convertRowRangeToModel(firstRow, lastRow);
			firstRow = range.x;
			lastRow = range.y;
		}
		repaintRegion(firstRow, lastRow, firstColumn, lastColumn, true);
	}

	/**
	 * True when a sorter sits between the grid and its DataGridModel.
	 */
	private boolean isModelWrapped() {
		// the sorter, filter, etc.
		return getModel() != getDataGridModel();
	}

	/**
	 * Each row is mapped through the sorter, and the span of the results is returned. It always
	 * includes the original bounds as well. For example, 2..3 mapping to 7 and 1 gives (1, 7).
	 */
	private Point convertRowRangeToModel(int first, int last) {
		Point range = new Point(first, last);
		for (int i=first; i<=last; i++) {
			int modelRow = convertRowToSorter(i);
			range.x = Math.min(range.x, modelRow);
			range.y = Math.max(range.y, modelRow);
		}
		return range;
	}

	/**
	 * Same rule for columns, mapped to view indices. A hidden column maps to -1 and can pull the
	 * lower bound to -1.
	 */
	private Point convertColumnRangeToView(int first, int last) {
		Point range = new Point(first, last);
		for (int i=first; i<=last; i++) {
			int viewRow = convertColumnIndexToView(i);
			range.x = Math.min(range.x, viewRow);
			range.y = Math.max(range.y, viewRow);
		}
		return range;
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		fireUndoableEditHappened(e.getEdit());
	}

	protected void fireUndoableEditHappened(UndoableEdit edit) {
		Object[] listeners = listenerList.getListenerList();
		UndoableEditEvent e = null;
		// Process the listeners last to first, notifying those
		// that are interested in this event.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The listener class is looked up once and cached in a static field. EventListenerList
			// matches entries by Class identity, so adding, removing and firing must all use the
			// same key.
			if (listeners[i] == (undoableEditListenerClass == null 
					? (undoableEditListenerClass = loadClass("javax.swing.event.UndoableEditListener")) : undoableEditListenerClass)) {
				if (e == null) {
					e = new UndoableEditEvent(this, edit);
				}
				((UndoableEditListener) listeners[i+1]).undoableEditHappened(e);
			}
		}
	}
	
    /**
     * Adds an undoable edit listener to this data grid.
     *
     * @param l the listener
     */
    public void addUndoableEditListener(UndoableEditListener l) {
        listenerList.add(undoableEditListenerClass == null 
				? (undoableEditListenerClass = loadClass("javax.swing.event.UndoableEditListener")) : undoableEditListenerClass, l);
    }

    /**
     * Removes an  undoable edit listener from this data grid.
     *
     * @param l the listener
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
        listenerList.remove(undoableEditListenerClass == null 
				? (undoableEditListenerClass = loadClass("javax.swing.event.UndoableEditListener")) : undoableEditListenerClass, l);
    }

    /**
     * Returns an array of all the <code>UndoableEditListener</code>s added
     * to this data grid with addUndoableEditListener().
     *
     * @return all of the <code>UndoableEditListener</code>s added or an empty
     *         array if no listeners have been added
     */
    public UndoableEditListener[] getUndoableEditListeners() {
        return (UndoableEditListener[]) listenerList.getListeners(
        	undoableEditListenerClass == null 
			? (undoableEditListenerClass = loadClass("javax.swing.event.UndoableEditListener")) : undoableEditListenerClass);
    }

    /**
     * Adds a hyperlink listener.
     *
     * @param listener the listener to be added
     */
    public void addHyperlinkListener(HyperlinkListener listener) {
		listenerList.add(hyperlinkListenerClass == null 
				? (hyperlinkListenerClass = loadClass("javax.swing.event.HyperlinkListener")) : hyperlinkListenerClass, listener);
    }

    /**
     * Removes a hyperlink listener.
     *
     * @param listener the listener to be removed
     */
    public void removeHyperlinkListener(HyperlinkListener listener) {
    	listenerList.remove(hyperlinkListenerClass == null 
				? (hyperlinkListenerClass = loadClass("javax.swing.event.HyperlinkListener")) : hyperlinkListenerClass, listener);
    }

    /**
     * Returns an array of all the <code>HyperlinkListener</code> added
     * to this data grid with addHyperlinkListener().
     *
     * @return all of the <code>HyperlinkListener</code>s added or an empty
     *         array if no listeners have been added
     */
    public HyperlinkListener[] getHyperlinkListeners() {
        return (HyperlinkListener[]) listenerList.getListeners(
        	hyperlinkListenerClass == null 
			? (hyperlinkListenerClass = loadClass("javax.swing.event.HyperlinkListener")) : hyperlinkListenerClass);
    }

    /**
     * Notifies the hyperlink listeners, then handles the event.
     * @param e the event
     */
    public void fireHyperlinkUpdate(HyperlinkEvent e) {
        Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == (hyperlinkListenerClass == null 
					? (hyperlinkListenerClass = loadClass("javax.swing.event.HyperlinkListener")) : hyperlinkListenerClass)) {
				((HyperlinkListener) listeners[i+1]).hyperlinkUpdate(e);
			}
		}
		// Listeners are told first, most recently added first. The grid's own handling runs
		// afterwards, even if a listener has already acted on the link.
		doHyperlinkUpdate(e);
    }
    
    protected void doHyperlinkUpdate(HyperlinkEvent e) {
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.fine("hyperlink " + " type=" + e.getEventType() + ", url=" + e.getURL() + ", desc=" + e.getDescription());
		}

		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			URL url = e.getURL();
			String target = null;
			if (e instanceof HTMLFrameHyperlinkEvent) {
				target = ((HTMLFrameHyperlinkEvent) e).getTarget();
			}
			if (url == null) {
				return;
			}
			// Each way of opening the link is tried in order: applet context, then JNLP, then the
			// system browser. The first one that reports success stops the chain.
			boolean visited = BrowserLauncher.showInAppletContext(url, target, this);

			if (visited == false) {
				visited = BrowserLauncher.showInJnlp(url);
			}

			if (visited == false) {
				visited = BrowserLauncher.showInBrowser(url);
			}
			
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.fine("url=" + url + ", visited=" + visited);
			}
		}
    }
    
    /**
     * Overrides {@link JComponent#getToolTipText(java.awt.event.MouseEvent)} 
     * to support cell tool tips.
     */
    public String getToolTipText(MouseEvent event) {
    	// A tip from the DataGridUI takes priority. The renderer's own tip is asked for only when
    	// the UI gave none, using a mouse event translated into the cell's coordinates.
    	String tip = null;
    	Point p = event.getPoint();
    	
    	// Locate the renderer under the event location
    	int hitColumnIndex = columnAtPoint(p);
    	int hitRowIndex = rowAtPoint(p);
    	
    	if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {
    		if (getUI() instanceof DataGridUI) {
    			tip = ((DataGridUI)getUI()).getToolTipText(this, event);
    		}

    		TableCellRenderer renderer = getCellRenderer(hitRowIndex, hitColumnIndex);
    		Component component = prepareRenderer(renderer, hitRowIndex, hitColumnIndex);
    		
    		// Now have to see if the component is a JComponent before
    		// getting the tip
    		if (component instanceof JComponent) {
    			Rectangle cellRect = getCellRect(hitRowIndex, hitColumnIndex, false, true);

    			if (tip == null) {
    				p.translate(-cellRect.x, -cellRect.y);
    				MouseEvent newEvent = new MouseEvent(component, event.getID(), event.getWhen(), event.getModifiers(), p.x, p.y, event.getClickCount(), event.isPopupTrigger());

    				tip = ((JComponent)component).getToolTipText(newEvent);
    			}

    			// No tip is needed if it only repeats text that fits in the cell
    			if (component instanceof JLabel) {
    				JLabel label = (JLabel)component;
    				String text = label.getText();
    				if (tip != null && tip.equals(text)) {
    					Dimension preferredSize = component.getPreferredSize();
    					// A tip that repeats the cell text is dropped when the text fits. For
    					// example, text 40 wide in a cell 60 wide shows no tip, while in a cell 30
    					// wide it does.
    					if (cellRect.width >= preferredSize.width) {
    						tip = null;
    					}
    				}
    			} else if (component instanceof JTextComponent) {
    				JTextComponent textComp = (JTextComponent)component;
    				String text = textComp.getText();
    				if (tip != null && tip.equals(text)) {
    					Dimension preferredSize = component.getPreferredSize();
    					if (cellRect.width >= preferredSize.width) {
    						tip = null;
    					}
    				}
    			}
    		}
    	}
    	if (tip == null) {
    		tip = getToolTipText();
    	}

    	return tip;
    }

	/**
	 * Repaints the headers and cells affected by a cell selection change.
	 */
	public void valueChanged(CellSelectionEvent e) {
		// Repaints the bounding box of all added and removed cells, plus the matching header
		// strips. Every bound stays -1 until the first cell is seen.
		int minRow = -1;
		int maxRow = -1;
		int minColumn = -1;
		int maxColumn = -1;
		Cell[] addCells = e.getAddedCells();
		for (int i=0; i<addCells.length; i++) {
			Cell cell = addCells[i];
			if (minRow == -1) {
				minRow = cell.getFirstRow();
			} else {
				minRow = Math.min(minRow, cell.getFirstRow());
			}
			if (maxRow == -1) {
				maxRow = cell.getLastRow();
			} else {
				maxRow = Math.max(maxRow, cell.getLastRow());
			}
			if (minColumn == -1) {
				minColumn = cell.getFirstColumn();
			} else {
				minColumn = Math.min(minColumn, cell.getFirstColumn());
			}
			if (maxColumn == -1) {
				maxColumn = cell.getLastColumn();
			} else {
				maxColumn = Math.max(maxColumn, cell.getLastColumn());
			}
		}
		Cell[] removeCells = e.getRemovedCells();
		for (int i=0; i<removeCells.length; i++) {
			Cell cell = removeCells[i];
			if (minRow == -1) {
				minRow = cell.getFirstRow();
			} else {
				minRow = Math.min(minRow, cell.getFirstRow());
			}
			if (maxRow == -1) {
				maxRow = cell.getLastRow();
			} else {
				maxRow = Math.max(maxRow, cell.getLastRow());
			}
			if (minColumn == -1) {
				minColumn = cell.getFirstColumn();
			} else {
				minColumn = Math.min(minColumn, cell.getFirstColumn());
			}
			if (maxColumn == -1) {
				maxColumn = cell.getLastColumn();
			} else {
				maxColumn = Math.max(maxColumn, cell.getLastColumn());
			}
		}
		repaintColumnHeader(minColumn, maxColumn);
		repaintRowHeader(minRow, maxRow);
		repaintRegion(minRow, maxRow, minColumn, maxColumn, true);
	}

	/**
	 * Gets the cell renderer by the specified value class.
	 * 
	 * @param cls
	 *            Class
	 * @return AbstractCellRenderer
	 */
	private AbstractCellRenderer getCellRendererFor(Class cls) {
		return cellManager.getCellRenderer(cls);
	}

	/**
	 * Gets the cell editor by the specified value class.
	 * 
	 * @param cls
	 *            Class
	 * @return AbstractCellEditor
	 */
	private AbstractCellEditor getCellEditorFor(Class cls) {
		return cellManager.getCellEditor(cls);
	}
	
	/**
	 * Indicates if the specified cell is located in the lead cell.
	 * 
	 * @param viewRow
	 *            the specified row index
	 * @param vColIndex
	 *            the specified column index
	 * @return <code>true</code> if the cell is in the lead cell, otherwise 
	 * <code>false</code>;
	 */
	private boolean isInLeadSpan(int viewRow, int vColIndex) {
		int modelRow = getSelectionModel().getLeadSelectionIndex();
		int modelColumn = getColumnModel().getSelectionModel().getLeadSelectionIndex();
		if (modelRow == viewRow && modelColumn == vColIndex) {
			return true;
		} else {
			// checks if the cell is in the span of the lead cell
			if (modelRow >= 0 && modelColumn >= 0
					&& modelRow < getRowCount()
					&& modelColumn < getColumnCount()) {
				DataGridModel model = getDataGridModel();
				if (model != null) {
					Cell lead = model.getCellSpans(
							modelRow, modelColumn);
					if (lead != null) {
						if (lead.contains(viewRow, vColIndex)) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}
	
	private void repaintCells(Cell cell, boolean includeSpans) {
		repaintRegion(cell.getFirstRow(), cell.getLastRow(), 
				cell.getFirstColumn(), cell.getLastColumn(), includeSpans);
	}

	private void repaintRegion(
			int firstRow, int lastRow, 
			int firstColumn, int lastColumn,
			boolean includeSpans) {
		repaintRange(
				firstRow, lastRow, firstColumn, lastColumn, 
				includeSpans, true, true);
	}

	private void repaintRange(
			int firstRow, int lastRow, 
			int firstColumn, int lastColumn,
			boolean includeSpans,
			boolean includeInsets,
			boolean includeMargins) {
		// The limits use the smaller of the view and model counts, since the two can differ while
		// the model is changing. Any bound outside them falls back to a full repaint.
		int rowCount = Math.min(getRowCount(), getModel().getRowCount());
		int columnCount = Math.min(getColumnCount(), getModel().getColumnCount());
		if (getRowCount() <= 0 || getColumnCount() <= 0
				|| getModel().getRowCount() <= 0 || getModel().getColumnCount() <= 0
				|| firstRow >= rowCount || lastRow >= rowCount
				|| firstColumn >= columnCount || lastColumn >= columnCount) {
			repaint();
			return;
		}
        int firstRowIndex = clampIndex(firstRow, 0, rowCount);
        int lastRowIndex = clampIndex(lastRow, 0, rowCount);
        int firstColumnIndex = clampIndex(firstColumn, 0, columnCount);
        int lastColumnIndex = clampIndex(lastColumn, 0, columnCount);
        
        int minRow = Math.min(firstRowIndex, lastRowIndex);
        int maxRow = Math.max(firstRowIndex, lastRowIndex);
        int minColumn = Math.min(firstColumnIndex, lastColumnIndex);
        int maxColumn = Math.max(firstColumnIndex, lastColumnIndex);

		// data model may change for updating
		if (minRow >= getModel().getRowCount() 
				|| maxRow >= getModel().getRowCount()
				|| minColumn >= getModel().getColumnCount()
				|| maxColumn >= getModel().getColumnCount()) {
			repaint();
			return;
		}
		
		if (includeSpans) {
			DataGridModel model = getDataGridModel();
			if (model != null) {
				Cell[] divideCells = model.getCellSpans(
						minRow, maxRow, minColumn, maxColumn);
				for (int i=0; i<divideCells.length; i++) {
					minRow = Math.min(minRow, divideCells[i].getFirstRow());
					maxRow = Math.max(maxRow, divideCells[i].getLastRow());
					minColumn = Math.min(minColumn, divideCells[i].getFirstColumn());
					maxColumn = Math.max(maxColumn, divideCells[i].getLastColumn());
				}
			}
		}
		
		// grow the region by one cell on each side
		if (includeMargins) {
			// For example, rows 3..5 and columns 0..2 of a 10 by 10 grid grow to rows 2..6 and
			// columns 0..3. Nothing grows past the first or last index.
			if (minRow > 0) {
				minRow = minRow - 1;
			}
			if (maxRow < getRowCount() - 1) {
				maxRow = maxRow + 1;
			}
			if (minColumn > 0) {
				minColumn = minColumn - 1;
			}
			if (maxColumn < getColumnCount() - 1) {
				maxColumn = maxColumn + 1;
			}
		}

		Rectangle dirty = getCellRect(minRow, minColumn, includeInsets);
        if (!(minRow == maxRow && minColumn == maxColumn)) {
            Rectangle r = getCellRect(maxRow, maxColumn, includeInsets);
            dirty.add(r);
        }
        
        clipToVisible(dirty, minRow, maxRow, minColumn, maxColumn);
        scaleRectangle(dirty, false, false);
        repaint(dirty);
	}
	
	private void repaintRowHeader(int row1, int row2) {
		JLineBar header = getRowHeader();
		if (header != null) {
			Rectangle rect = header.getHeaderRect(row1);
            if (row1 != row2) {
                rect.add(header.getHeaderRect(row2));
            }
            scaleRectangle(rect, true, false);
            header.repaint(rect);
		}
	}

	private void repaintColumnHeader(int column1, int column2) {
		JTableHeader tableHeader = getTableHeader();
		if (tableHeader != null) {
			Rectangle rect = tableHeader.getHeaderRect(column1);
            if (column1 != column2) {
                rect.add(tableHeader.getHeaderRect(column2));
            }
            scaleRectangle(rect, false, true);
            tableHeader.repaint(rect);
		}
	}

	/**
	 * adjustHeight alone scales only y and height, which is used by the row header. adjustWidth
	 * alone scales only x and width, used by the table header. Neither flag scales both axes. Each
	 * int is multiplied by the zoom and truncated: at zoom 1.5, x 10 and width 25 become 15 and
	 * 37.
	 */
	private void scaleRectangle(Rectangle rect, boolean adjustHeight, boolean adjustWidth) {
		boolean adjustBoth = (!adjustHeight && !adjustWidth);
		double zoom = getZoomFactor();
		if (zoom > 0.0 && zoom != 1.0) {
			if (adjustBoth || adjustWidth) {
				rect.x *= zoom;
				rect.width *= zoom;
			}
			if (adjustBoth || adjustHeight) {
				rect.y *= zoom;
				rect.height *= zoom;
			}
		}
	}
	
	/**
	 * Grows the dirty rectangle by any frozen block that the cell range touches, then limits it to
	 * the visible area. This is needed because frozen blocks are painted at the viewport origin
	 * rather than at their cell positions. Nothing changes when no area is frozen or a freeze
	 * index is out of range.
	 */
	private void clipToVisible(Rectangle repaint, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		if ((freezeRow == 0 && freezeColumn == 0)
			|| freezeRow < 0 
			|| freezeRow > getRowCount() - 1
			|| freezeColumn < 0
			|| freezeColumn > getColumnCount() - 1) {
			return;
		}

		// How data splits:
		// (0,row-1,0,column-1) | (0,row-1,column,end)
		// =================================================
		// (row,end,0,column-1) | (row,end,column,end)
		Cell topLeftCell = null;
		Cell topRightCell = null;
		Cell bottomLeftCell = null;
		if (freezeRow > 0 && freezeColumn > 0) {
			topLeftCell = new Cell(0, freezeRow - 1, 0, freezeColumn - 1);
		}
		// These two blocks reach one row or column past the frozen edge, so a range at that edge
		// also counts as touching the frozen area.
		topRightCell = new Cell(0, freezeRow, freezeColumn, getColumnCount() - 1);
		bottomLeftCell = new Cell(freezeRow, getRowCount() - 1, 0, freezeColumn);
		
		Rectangle topLeftRect = null;
		if (topLeftCell != null) {
			topLeftRect = getCellRect(topLeftCell, false);
		} else if (freezeRow > 0) {
			topLeftRect = getCellRect(freezeRow - 1, 0, false);
			topLeftRect.width = 0;
			topLeftRect.height = topLeftRect.y + topLeftRect.height;
		} else {
			topLeftRect = getCellRect(0, freezeColumn - 1, false);
			topLeftRect.height = 0;
			topLeftRect.width = topLeftRect.x + topLeftRect.width;
		}
		Rectangle topRightRect = getCellRect(topRightCell, false);
		Rectangle bottomLeftRect = getCellRect(bottomLeftCell, false);
		
		Rectangle visibleRect = getVisibleRect();
		topLeftRect.x = visibleRect.x;
		topLeftRect.y = visibleRect.y;
		bottomLeftRect.x = visibleRect.x;
		bottomLeftRect.y = visibleRect.y + topLeftRect.height;
		
		topRightRect.x = visibleRect.x + topLeftRect.width;
		topRightRect.y = visibleRect.y;
		
	    Rectangle dirty = repaint;
	    // add the frozen areas the range touches
        if (topLeftCell != null && topLeftCell.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
        	dirty = dirty.union(topLeftRect);
        }
        if (topRightCell.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
        	dirty = dirty.union(topRightRect);
        }
        if (bottomLeftCell.intersects(firstRow, lastRow, firstColumn, lastColumn)) {
        	dirty = dirty.union(bottomLeftRect);
        }
        // The result is the visible part of the union. If the two do not overlap, the rectangle
        // gets no area and nothing is repainted.
        repaint.setBounds(visibleRect.intersection(dirty));
	}

	/**
	 * Scales both axes, truncating to int. At zoom 2.0, (10, 20, 75, 16) becomes (20, 40, 150,
	 * 32). A zoom of 0 or below, or exactly 1.0, leaves the rectangle as is.
	 */
	private void applyZoomToRectangle(Rectangle rect) {
		if (zoomFactor > 0 && zoomFactor != 1.0) {
			rect.x *= zoomFactor;
			rect.y *= zoomFactor;
			rect.width *= zoomFactor;
			rect.height *= zoomFactor;
		}
	}
	
	private void updateEditorBounds() {
		int row = editingRow;
		int column = editingColumn;
		if (row != -1 && column != -1) {
			Rectangle rect = getCellRect(row, column, false, true);
			applyZoomToRectangle(rect);
			if (editorComp != null) {
				editorComp.setBounds(rect);
				editorComp.validate();
			}
		}
	}
	
	/**
	 * Creates the default <code>AttributesProvider</code>.
	 * @return AttributesProvider
	 */
	private AttributesProvider createAttributesProvider() {
		return new DefaultAttributesProvider();
	}

    /**
     * Returns a string representation of this <code>JDataGrid</code>.
     * 
     * @return  a string representation of this <code>JDataGrid</code>.
     */
    protected String paramString() {
		String sbuf;
        sbuf = super.paramString();
		return sbuf;
    }
	
    /**
     * Returns the AccessibleContext associated with this grid.
     * A new AccessibleJDataGrid instance is created if necessary.
     *
     * @return an AccessibleJDataGrid that serves as the 
     *         AccessibleContext of this grid
     */
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJDataGrid();
        }
        return accessibleContext;
    }
	
    /**
     * This class implements accessibility for the
     * <code>JDataGrid</code> class.
     */
    protected class AccessibleJDataGrid extends AccessibleJComponent {

        protected AccessibleJDataGrid() {
			super();
		}

    	public AccessibleRole getAccessibleRole() {
    		return XAccessibleRole.DATA_GRID;
    	}
    	
    }
    
    /**
     * The handler for the size model
     * 
     */
    class SizeModelHandler implements SizeModelListener, UndoableEditListener {
    	
    	/**
    	 * The flag to indicate if this is for column size model handling. <code>true</code>
    	 * means that it handles column size model event.
    	 */
    	private boolean columnMode;
    	
    	public SizeModelHandler() {
			super();
		}

    	public SizeModelHandler(boolean columnMode) {
			super();
			this.columnMode = columnMode;
		}
    	
    	/**
    	 * Column events come in model indices. They are mapped to the view, sorted and clamped,
    	 * and do nothing if no view column is left. Repainting runs to the last column or row
    	 * because later ones shift. Row indices are used as they are.
    	 */
    	private void applyAddedOrRemoved(SizeModelEvent evt) {
            int vFirst = evt.getFromIndex();
            int vLast = evt.getToIndex();

            if (columnMode) {
            	vFirst = convertColumnIndexToView(vFirst);
            	vLast = convertColumnIndexToView(vLast);
				if (vFirst > vLast) {
					int temp = vFirst;
					vFirst = vLast;
					vLast = temp;
				}
				if (vFirst < 0) {
					vFirst = 0;
				}
				if (vLast > getColumnCount() - 1) {
					vLast = getColumnCount() - 1;
				}
				if (vFirst > vLast) {
					return;
				}
           		revalidate();
           		repaintColumnHeader(vFirst, getColumnCount() - 1);
           		repaintRegion(0, getRowCount() - 1, 
				vFirst, getColumnCount() - 1, true);
            } else {
            	revalidate();
            	repaintRegion(vFirst, getRowCount() - 1, 
            	0, getColumnCount() - 1, true);
            }
        }

    	private void applyNewSizes(SizeModelEvent evt) {
    		int vFirst = evt.getFromIndex();
            int vLast = evt.getToIndex();
            
			vFirst = convertColumnIndexToView(vFirst);
			vLast = convertColumnIndexToView(vLast);
			if (vFirst > vLast) {
				int temp = vFirst;
				vFirst = vLast;
				vLast = temp;
			}
			if (vFirst < 0) {
				vFirst = 0;
			}
			if (vLast > getColumnCount() - 1) {
				vLast = getColumnCount() - 1;
			}
			if (vFirst > vLast) {
				return;
			}
			try {
				setUpdatingSizes(true);
				
				int[] newSizes = evt.getNewSizes();
				// A single size applies to the whole range. Otherwise sizes are taken one per view
				// column in order. For example, columns 2..4 with [30] all become 30.
				if (newSizes.length == 1) {
					// one size applies to the whole interval
					int size = newSizes[0];
					for (int col=vFirst; col<=vLast; col++) {
						applyColumnPreferredWidth(col, size);
					}
				} else {
					// one size for each column
					for (int col=vFirst, index=0; col<=vLast; col++, index++) {
						applyColumnPreferredWidth(col, newSizes[index]);
					}
				}
			} finally {
				setUpdatingSizes(false);
			}
		}

		private void applyVisibility(SizeModelEvent evt) {
			int vFirst = evt.getFromIndex();
            int vLast = evt.getToIndex();

            vFirst = convertColumnIndexToView(vFirst);
			vLast = convertColumnIndexToView(vLast);
			if (vFirst > vLast) {
				int temp = vFirst;
				vFirst = vLast;
				vLast = temp;
			}
			if (vFirst < 0) {
				vFirst = 0;
			}
			if (vLast > getColumnCount() - 1) {
				vLast = getColumnCount() - 1;
			}
			if (vFirst > vLast) {
				return;
			}
			try {
				setUpdatingSizes(true);
				int[] newSizes = evt.getNewSizes();
				for (int col = vFirst, index = 0; col <= vLast; col++, index++) {
					applyColumnPreferredWidth(col, newSizes[index]);
				}
			} finally {
				setUpdatingSizes(false);
			}
		}

		public void sizeAdded(SizeModelEvent evt) {
			applyAddedOrRemoved(evt);
		}

		public void sizeRemoved(SizeModelEvent evt) {
			applyAddedOrRemoved(evt);
		}

		/**
		 * In column mode the TableColumns take the new widths before the repaint.
		 */
		public void sizeUpdated(SizeModelEvent evt) {
			if (columnMode) {
				applyNewSizes(evt);
			}
			applyAddedOrRemoved(evt);
		}

		public void visibleChanged(SizeModelEvent evt) {
			if (columnMode) {
				applyVisibility(evt);
			}
			applyAddedOrRemoved(evt);
		}
		
		/**
		 * Keeps the edit for the compound edit while the grid edits the size model,
		 * otherwise forwards it.
		 */
		public void undoableEditHappened(UndoableEditEvent evt) {
			// While the grid itself edits a size model, the size edit is held back.
			// handleModelEvent then adds it to the model's compound edit, so one undo reverts both
			// the data and the sizes. At any other time the edit goes straight to the grid's
			// listeners.
			if (sizeEditInProgress) {
				pendingEdit = evt.getEdit();
			} else {
				JDataGrid.this.undoableEditHappened(evt);
			}
		}
    }
    
    class TableColumnPropertyChangeListener implements PropertyChangeListener {
    	TableColumnPropertyChangeListener() {
			super();
		}
    	
    	/**
    	 * Widths changed directly on a TableColumn, for example by dragging in the header, are
    	 * copied into the size model. Changes the grid made itself are ignored while updatingSizes
    	 * is set.
    	 */
    	public void propertyChange(PropertyChangeEvent evt) {
    		if ("preferredWidth".equals(evt.getPropertyName())) {
    			if (isUpdatingSizes()) {
    				return;
    			}
    			TableColumn column = (TableColumn) evt.getSource();
    			int newWidth = ((Integer) evt.getNewValue()).intValue();
    			int viewIndex = convertColumnIndexToView(column.getModelIndex());
    			// A width of 0 or less hides the column instead, since setColumnWidth rejects it.
    			if (newWidth > 0) {
    				setColumnWidth(viewIndex, newWidth);
    			} else {
    				setColumnVisible(viewIndex, false);
    			}
    		}
    	}
    }
    
    /**
     * The corner button of the data grid, which selects all cells.
     */
    static class CornerButton extends JToggleButton implements ChangeListener, 
    		ListSelectionListener, 
    		ActionListener {
    	
    	/**
    	 * The data grid component for the corner button representing.
    	 */
    	private JDataGrid grid;
    	
    	/** the default background */
    	private Color defaultBackground;
    	
    	/** the default foreground */
    	private Color defaultForeground;
    	
    	/** The background color when the button is pressed. */
    	private Color pressedBackground;
    	
    	/** The foreground color when the button is pressed. */
    	private Color pressedForeground;
    	
    	/**
    	 * Constructs the corner button.
    	 */
		public CornerButton() {
			super();
			
			// setup behavior
			setContentAreaFilled(false);
			// Clicking the button does not take focus away from the grid.
			setRequestFocusEnabled(false);
			setOpaque(true);
			
			getModel().addChangeListener(this);
			
			addActionListener(this);
		}
		
		/**
		 * Updates the UI delegate of this component. 
		 */
		public void updateUI() {
			super.updateUI();
 
			applyUIDefaults(this, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");

			// The header colours become the unpressed defaults that updateColors restores.
			defaultBackground = getBackground();
			defaultForeground = getForeground();
			
			updateColors();
		}
		
		/**
		 * Paints the button component.
		 */
		protected void paintComponent(Graphics g) {
			// Only paints the background.
			Graphics tmp = g.create();
			try {
				tmp.setColor(getBackground());
	            tmp.fillRect(0, 0, getWidth(), getHeight());
			} finally {
				tmp.dispose();
			}
		}
		
		/**
		 * The colours and font are copied into plain Color and Font objects, which are not
		 * UIResource, so the look and feel treats them as set by the application. A missing key
		 * gives null and the copy would throw.
		 */
		private void applyUIDefaults(Component component, String backgroundKey, String foregroundKey, String fontKey) {
			Color background1 = UIManager.getColor(backgroundKey);
			Color foreground1 = UIManager.getColor(foregroundKey);
			Font font1 = UIManager.getFont(fontKey);

			// new instances
			Color background2 = new Color(background1.getRGB());
			Color foreground2 = new Color(foreground1.getRGB());
			Font font2 = new Font(font1.getFamily(), font1.getStyle(), font1.getSize());
			
			component.setBackground(background2);
			component.setForeground(foreground2);
			component.setFont(font2);
		}

		/**
		 * Updates the selected state, border and colors.
		 */
		private void updateColors() {
			if (grid == null) {
				setBorder(null);
				// just set the default header colors as foreground and background 
				setBackground(defaultBackground);
				setForeground(defaultForeground);
			} else {
				boolean selected = isAllSelected();
				setSelected(selected);
				if (selected) {
					setBorder(
						(Border) grid.getClientProperty("DataGrid.cornerButtonPressedBorder"));
				} else {
					setBorder(
						(Border) grid.getClientProperty("DataGrid.cornerButtonDefaultBorder"));
				}
				
				if (selected) {
					// The pressed colours are the inverse of the defaults. The previous instance
					// is reused when it already matches.
					pressedBackground = invertColor(defaultBackground, pressedBackground);
					pressedForeground = invertColor(defaultForeground, pressedForeground);

					setBackground(pressedBackground);
					setForeground(pressedForeground);
				} else {
					// just set the default header colors as foreground and background 
					setBackground(defaultBackground);
					setForeground(defaultForeground);
				}
			}
		}

		/**
		 * The button counts as selected only when the primary selected cell covers every row and
		 * column of a non-empty grid.
		 */
		private boolean isAllSelected() {
			boolean allSelected = false;
			if (!grid.isSelectionEmpty()
					&& grid.getRowCount() > 0 && grid.getColumnCount() > 0) {
				Cell cell = grid.getSelectedCell();
				if (cell != null && cell.getFirstRow() == 0 && cell.getLastRow() == grid.getRowCount() - 1
						&& cell.getFirstColumn() == 0 && cell.getLastColumn() == grid.getColumnCount() - 1) {
					allSelected = true;
				}
			}
			return allSelected;
		}
		
		/**
		 * Selects all cells, or only the lead cell when deselected.
		 */
		public void actionPerformed(ActionEvent e) {
			// Pressing the button selects everything. Releasing it shrinks the selection to the
			// lead cell with its span, or clears it if there is no lead.
			if (getModel().isSelected()) {
				grid.selectAll();
			} else {
		    	int row = grid.getSelectionModel().getLeadSelectionIndex();
		    	int column  = grid.getColumnModel().getSelectionModel().getLeadSelectionIndex();
				
		    	if(row != -1 && column != -1) {
		    		grid.selectCell(row, column, true);
		    	} else {
					grid.clearSelection();
		    	}
			}

			// update UI
			updateColors();
		}
		
		public void stateChanged(ChangeEvent e) {
		}
	
		/** 
		 * Refresh corner button appearance while selection changes.
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Settled selection changes are the only ones that recolour the button.
			if (!e.getValueIsAdjusting()) {
				updateColors();
			}
		}

		/**
		 * Sets the data grid this corner button belongs to and updates the button.
		 * @param dataGrid JDataGrid
		 */
		public void setGrid(JDataGrid dataGrid) {
			JDataGrid oldValue = this.grid;
			this.grid = dataGrid;
			if (oldValue != dataGrid) {
				if (oldValue != null) {
					oldValue.getSelectionModel().removeListSelectionListener(this);
					oldValue.getColumnModel().getSelectionModel().removeListSelectionListener(this);
				}
				if (dataGrid != null) {
					dataGrid.getSelectionModel().addListSelectionListener(this);
					dataGrid.getColumnModel().getSelectionModel().addListSelectionListener(this);
				}
				// A new grid always starts with the button released.
				getModel().setSelected(false);
				getModel().setPressed(false);
			}
			updateColors();
		}
		
		/**
		 * Returns the <code>JDataGrid</code> component associated with the button.
		 * @return the <code>JDataGrid</code> component associated with the button
		 */
		public JDataGrid getGrid() {
			return grid;
		}
		
		/**
		 * Each channel becomes 255 minus its value, so (240, 240, 240) turns into (15, 15, 15).
		 * Alpha is not carried over.
		 */
		private Color invertColor(Color color1, Color color2) {
			// reuse color2 if it already is the inverted color of color1
			int red = 255 - color1.getRed();
			int green = 255 - color1.getGreen();
			int blue = 255 - color1.getBlue();
			if (color2 == null) {
				color2 = new Color(red, green, blue);
			} else {
				if (color2.getRed() != red || color2.getGreen() != green || color2.getBlue() != blue) {
					color2 = new Color(red, green, blue);
				}
			}
			return color2;
		}
	}

    /**
     * Keeps the selection of a header grid in step with its owner grid. A change on either side is
     * copied to the other, with rows or columns widened to the header's full extent. The two
     * updating flags stop a copied change from being copied back.
     */
    private static class HeaderViewCellSelection {
    	private JDataGrid owner;
    	private JDataGrid header;
    	private boolean columnHeader;
    	private CellSelectionListener ownerHandler;
    	private CellSelectionListener headerHandler;
    	
    	private boolean ownerUpdating;
    	private boolean headerUpdating;
    	
		public HeaderViewCellSelection(JDataGrid owner, JDataGrid header, boolean columnHeader) {
			super();
			this.owner = owner;
			this.header = header;
			this.columnHeader = columnHeader;
			
			ownerHandler = new DataGridCellSelectionHandler();
			headerHandler = new HeaderViewCellSelectionListener();
			
			owner.getCellSelectionModel().addCellSelectionListener(ownerHandler);
			header.getCellSelectionModel().addCellSelectionListener(headerHandler);
		}
		
		private void detach() {
			owner.getCellSelectionModel().removeCellSelectionListener(ownerHandler);
    		header.getCellSelectionModel().removeCellSelectionListener(headerHandler);
		}

		class DataGridCellSelectionHandler implements CellSelectionListener {
			/**
			 * Ignores changes that this object itself caused from the header side, so the two
			 * selection models do not bounce events back and forth.
			 */
			public void valueChanged(CellSelectionEvent e) {
				if (headerUpdating) {
					return;
				}
				try {
					ownerUpdating = true;
					// Only settled changes are mirrored. Events that are still adjusting are
					// dropped, so dragging does not rebuild the header selection on every step.
					if (!e.getValueIsAdjusting()) {
						int rowCount = header.getRowCount();
						int columnCount = header.getColumnCount();
						
						Cell[] addCells = e.getAddedCells();
						Cell[] removeCells = e.getRemovedCells();
						// If the event only adds or only removes cells, the whole selection is
						// mapped and replaced. When it does both, the additions and removals are
						// applied one by one.
						if (addCells.length == 0 || removeCells.length == 0) {
							Cell[] selectionCells = ((CellSelectionModel) e.getSource()).getSelectedCells();
							Cell[] mappedCells = mapCells(selectionCells, columnHeader, rowCount, columnCount);
							
							header.getCellSelectionModel().setSelectionCells(mappedCells);
						} else {
							Cell[] mappedAddCells = mapCells(addCells, columnHeader, rowCount, columnCount);
							Cell[] mappedRemoveCells = mapCells(removeCells, columnHeader, rowCount, columnCount);

							header.getCellSelectionModel().addSelectionCells(mappedAddCells);
							header.getCellSelectionModel().removeSelectionCells(mappedRemoveCells);
						}
					}
				} finally {
					ownerUpdating = false;
				}
			}
		}
		
		class HeaderViewCellSelectionListener implements CellSelectionListener {
			public void valueChanged(CellSelectionEvent e) {
				// Same guard as the owner handler, in the other direction: changes that arrive
				// while the owner side is being updated are not sent back.
				if (ownerUpdating) {
					return;
				}
				try {
					headerUpdating = true;
					if (!e.getValueIsAdjusting()) {
						int rowCount = owner.getRowCount();
						int columnCount = owner.getColumnCount();
						
						Cell[] addCells = e.getAddedCells();
						Cell[] removeCells = e.getRemovedCells();
						if (addCells.length == 0 || removeCells.length == 0) {
							Cell[] selectionCells = ((CellSelectionModel) e.getSource()).getSelectedCells();
							Cell[] mappedCells = mapCells(selectionCells, columnHeader, rowCount, columnCount);
							
							owner.getCellSelectionModel().setSelectionCells(mappedCells);
						} else {
							Cell[] mappedAddCells = mapCells(addCells, columnHeader, rowCount, columnCount);
							Cell[] mappedRemoveCells = mapCells(removeCells, columnHeader, rowCount, columnCount);

							owner.getCellSelectionModel().addSelectionCells(mappedAddCells);
							owner.getCellSelectionModel().removeSelectionCells(mappedRemoveCells);
						}
					}
				} finally {
					headerUpdating = false;
				}
			}
		}

		/**
		 * A column header keeps each cell's columns and spans every header row. A row header keeps
		 * the rows and spans every header column. For example, a cell over columns 2..4 mapped
		 * into a 3-row column header becomes rows 0..2, columns 2..4.
		 */
		private static Cell[] mapCells(Cell[] cells, boolean columnHeader, int rowCount, int columnCount) {
			Cell[] mappedCells = new Cell[cells.length];
			if (columnHeader) {
				for (int i=0, len=cells.length; i<len; i++) {
					Cell cell = cells[i];
					mappedCells[i] = 
						new Cell(0, rowCount - 1, 
								cell.getFirstColumn(), cell.getLastColumn());
				}
			} else {
				for (int i=0, len=cells.length; i<len; i++) {
					Cell cell = cells[i];
					mappedCells[i] = 
						new Cell(cell.getFirstRow(), cell.getLastRow(), 
								0, columnCount - 1);
				}
			}
			return mappedCells;
		}
	}
    
    /**
     * {@code DefaultAttributesProvider} provides the attributes of the cell being prepared.
     * @see AttributesProvider
     */
    static class DefaultAttributesProvider implements AttributesProvider {
    	/**
    	 * Holds only the attributes of the cell being prepared and ignores the key. The value is
    	 * valid only during one prepareRenderer or prepareEditor call.
    	 */
    	private AttributeSet attributes;
    	
    	public DefaultAttributesProvider() {
			super();
		}
    	
    	public void setAttributes(AttributeSet attributes) {
			this.attributes = attributes;
		}
		
		public AttributeSet getAttributes(Object key) {
    		return attributes;
		}
    }
	
	/**
	 * Loads the class of the given name.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A ClassNotFoundException becomes a NoClassDefFoundError with the cause kept, so
			// callers need no checked exception for these platform classes.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
