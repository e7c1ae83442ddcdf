/*
 * Builds the look of a property grid: a toolbar with two toggle buttons for the categorized and
 * alphabetical view modes, a two-column table of keys and values, and a read-only wrapping text
 * area below it. installUI stores the grid first, because building the table reads the grid's
 * model and view mode, and then it creates the parts and listens to the grid. A "viewMode"
 * property change updates the buttons and re-sorts the table adapter. A "model" change swaps in a
 * new adapter after detaching the old one from its model. The inner adapter turns model entries
 * and category names into table rows and rebuilds them on every list event.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.CellManager;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JPropertyGrid;
import com.syvotia.swing.PropertyGridModel;
import com.syvotia.swing.plaf.PropertyGridUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;

public class BasicPropertyGridUI extends PropertyGridUI {
	private JPropertyGrid propertyGrid;
	private JToggleButton categoryButton;
	private JToggleButton alphaButton;
	private JTable table;
	private JTextArea textArea;
	private PropertyChangeListener propertyChangeListener;
	private Icon categorizedIcon;
	private Icon alphabeticalIcon;
	private String categorizedToolTipText;
	private String alphabeticalToolTipText;
	
	public static ComponentUI createUI(JComponent x){
		// The returned value is discarded; only the call itself matters here.
		XBasicLookAndFeel.getInstance();
		return new BasicPropertyGridUI();
	}
	
	public void installUI(JComponent c) {
		// The field must be set before installComponents, because createTable and createTableModel
		// read the grid's model and view mode through it.
		propertyGrid = (JPropertyGrid)c;
		installDefaults(propertyGrid);
		installComponents(propertyGrid);
		installListeners(propertyGrid);
	}
	public void uninstallUI(JComponent c) {
		// Listeners go first so that no property change reaches the handler while the parts and
		// fields below are being cleared.
		uninstallListeners(propertyGrid);
		uninstallComponents(propertyGrid);
		uninstallDefaults(propertyGrid);
		propertyGrid = null;
	}
	private void installDefaults(JPropertyGrid propertyGrid){
		// Read once at install; the buttons built in installComponents take these icons and tool
		// tips, so installDefaults has to run first.
		categorizedIcon = UIManager.getIcon("PropertyGrid.categorizedIcon");
		alphabeticalIcon = UIManager.getIcon("PropertyGrid.alphabeticalIcon");
		categorizedToolTipText = UIManager.getString("PropertyGrid.categorizedToolTipText");
		alphabeticalToolTipText = UIManager.getString("PropertyGrid.alphabeticalToolTipText");
	}
	private void uninstallDefaults(JPropertyGrid propertyGrid){
		categorizedIcon = null;
		alphabeticalIcon = null;
		categorizedToolTipText = null;
		alphabeticalToolTipText = null;
	}
	private void installComponents(JPropertyGrid propertyGrid){
		propertyGrid.setLayout(new BorderLayout());
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.putClientProperty("JToolBar.isRollover",Boolean.TRUE);
		
		// The group keeps at most one of the two view buttons selected.
		ButtonGroup group = new ButtonGroup();
		categoryButton = new JToggleButton(categorizedIcon);
		categoryButton.setToolTipText(categorizedToolTipText);
		alphaButton = new JToggleButton(alphabeticalIcon);
		alphaButton.setToolTipText(alphabeticalToolTipText);
		group.add(categoryButton);
		group.add(alphaButton);
		// Needs both buttons to exist; it marks the one matching the grid's current mode and
		// leaves both unselected for any other mode value.
		selectedButton(propertyGrid);
		// Maps the button's action command to a view mode, "Categorized" to 0 and "Alphabetical"
		// to 1; when the grid reports this as a "viewMode" property change, doViewModeChanged
		// updates the table.
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				if(command.equals("Categorized")){
					BasicPropertyGridUI.this.propertyGrid.setViewMode(0);
				}else if(command.equals("Alphabetical")){
					BasicPropertyGridUI.this.propertyGrid.setViewMode(1); 
				}
			}
		};
		categoryButton.setActionCommand("Categorized");
		categoryButton.addActionListener(l);
		alphaButton.setActionCommand("Alphabetical");
		alphaButton.addActionListener(l);
		toolBar.add(categoryButton);
		toolBar.add(alphaButton);
		propertyGrid.add(toolBar,BorderLayout.NORTH);
		
		// The adapter starts in the grid's current view mode, so the first rows match the button
		// selected above.
		table = createTable();
		propertyGrid.add(new JScrollPane(table), BorderLayout.CENTER);
		
		textArea = createTextArea();
		propertyGrid.add(new JScrollPane(textArea),BorderLayout.SOUTH);
	}
	private void uninstallComponents(JPropertyGrid propertyGrid){
		// Must run while table is still set, since it reads the table's current model to detach it
		// from the grid model.
		releaseTableModel();
		propertyGrid.removeAll();
		// Removing the BorderLayout set at install leaves the grid with no layout for the next UI.
		propertyGrid.setLayout(null);
		categoryButton = null;
		alphaButton = null;
		table = null;
		textArea = null;
	}
	/**
    *
    * Returns the table
    *
    * @return the value of table
    */
	private JTable getTable() {
		return table;
	}
	
	private JTable createTable(){
		JDataGrid table = new JDataGrid(createTableModel(propertyGrid.getModel())){
			public Component prepareRenderer(TableCellRenderer renderer,int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                // Renderer components are shared between cells, so each call sets the enabled
                // state: value cells follow isCellEditable, so read-only values and category rows
                // draw disabled, and name cells are always reset to enabled.
                if (column == 1){
                	 boolean b = isCellEditable(row, column);
                     c.setEnabled(b);
                }else{
                	c.setEnabled(true);
                }
                return c;
            }
		};
		table.setCursor(null);
		table.setRowHeader(null);
		// No header is shown; the adapter's column names are null anyway.
		table.setTableHeader(null);
		table.setPreferredScrollableViewportSize(new Dimension(50, 200));
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// A single handler receives selection, mouse and motion events from the table.
		TableHandler tableHandler = new TableHandler();
		table.getSelectionModel().addListSelectionListener(tableHandler);
		table.addMouseListener(tableHandler);
		table.addMouseMotionListener(tableHandler);
		return table;
	}
	private JTextArea createTextArea(){
		JTextArea textArea = new JTextArea(4,10);
		// The zero preferred size keeps long text from widening the layout; the enclosing scroll
		// pane still sizes its view from the four rows and ten columns given above.
		textArea.setPreferredSize(new Dimension(0,0));
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		// Colored like a label rather than an editable text field.
		replaceUIResource(textArea,"Label.background",
	                "Label.foreground", "Label.font");
		return textArea;
	}
	 /**
    *
    * Sets plain (non-UIResource) copies of the given UIManager colors
    * and font on the component.
    *
    * @param c   the component to update
    * @param bg  the background color key
    * @param fg  the foreground color key
    * @param f   the font key
    */
	private void replaceUIResource(Component c,String bg,String fg,String f){
		// Each key must map to a value in UIManager, since the copies below dereference it; a
		// missing key fails with an exception.
		Color bgColor = UIManager.getColor(bg);
		Color fgColor = UIManager.getColor(fg);
		Font font = UIManager.getFont(f);
		// Rebuilding from the RGB value and from family, style and size gives objects that are not
		// UIResource, so a later UI update of the text area, which replaces only UIResource
		// values, keeps them; new Color(int) sets alpha to 255, so any transparency is dropped.
		bgColor = new Color(bgColor.getRGB());
		fgColor = new Color(fgColor.getRGB());
		font = new Font(font.getFamily(),
				font.getStyle(),
				font.getSize());
		c.setBackground(bgColor);
		c.setForeground(fgColor);
		c.setFont(font);
	}
	
	private void selectedButton(JPropertyGrid propertyGrid)
	{
		// 0 selects the categorized button and 1 the alphabetical one; other values leave the
		// group as it is.
		int mode = propertyGrid.getViewMode();
		if(mode == 0)
			categoryButton.setSelected(true);
		else if(mode == 1)
			alphaButton.setSelected(true);
	}
	
	private void installListeners(JPropertyGrid propertyGrid){
		propertyChangeListener = createPropertyChangeListener();
		propertyGrid.addPropertyChangeListener(propertyChangeListener);
	}
	private void uninstallListeners(JPropertyGrid propertyGrid){
		// Removes the same instance that was added at install, then drops it.
		propertyGrid.removePropertyChangeListener(propertyChangeListener);
		propertyChangeListener = null;
	}

	private PropertyChangeListener createPropertyChangeListener(){
		return new PropertyChangeHander();
	}
	private class PropertyChangeHander implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e) {
			// Only "viewMode" and "model" are handled; other property names are ignored.
			String property = e.getPropertyName();
			if(property.equals("viewMode")){
				doViewModeChanged(e);
			}else if(property.equals("model")){
				doModelChanged(e);
			}
		}
	}
	private void doModelChanged(PropertyChangeEvent e){
		// The new model is handed to the adapter constructor, which does not accept null.
		PropertyGridModel model = (PropertyGridModel)e.getNewValue();
		// The old adapter is detached first, or the previous model would keep notifying it and
		// keep it reachable.
		releaseTableModel();
		table.setModel(createTableModel(model));
		// The description belonged to the old model, so it is cleared.
		textArea.setText(null);
	}
	private void doViewModeChanged(PropertyChangeEvent e){
		// Unboxing assumes the event carries an Integer.
		int mode = (Integer)e.getNewValue();
		if(mode == 0)
			categoryButton.setSelected(true);
		else if(mode == 1)
			alphaButton.setSelected(true);
		((PropertyGridModelTableModel)table.getModel()).setViewMode(mode);
	}
	private TableModel createTableModel(PropertyGridModel model){
		return new PropertyGridModelTableModel(model, propertyGrid.getViewMode());
	}
	private void releaseTableModel(){
		// A model not made here is left untouched; only an adapter from createTableModel
		// registered itself as a list listener on the grid model.
		if(table.getModel() instanceof PropertyGridModelTableModel){
			PropertyGridModelTableModel m = (PropertyGridModelTableModel)table.getModel();
			m.model.removeListDataListener(m);
		}
	}
	class TableHandler 
	implements ListSelectionListener,MouseListener,MouseMotionListener{
		public void valueChanged(ListSelectionEvent e){
			// Skips intermediate events while a selection change is still in progress.
			if(e.getValueIsAdjusting()){
				return;
			}
			int index =e.getFirstIndex();
		}
		public void mouseClicked(MouseEvent e) {
			if(!SwingUtilities.isLeftMouseButton(e)){
				return;
			}
			if(e.getClickCount() >=2){
				
			}
		}
		public void mousePressed(MouseEvent e) {
			if(!SwingUtilities.isLeftMouseButton(e)){
				return;
			}
		}
		public void mouseReleased(MouseEvent e){
			if(!SwingUtilities.isLeftMouseButton(e)){
				return;
			}
		}

		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}
		public void mouseDragged(MouseEvent e) {
		}
		public void mouseMoved(MouseEvent e) {
		}
	}
	/**
	 * Adapts a PropertyGridModel to a two-column table: key in column 0 (NAME) and value in column
	 * 1 (VALUE). A row is a model entry (Integer index) or, in the categorized view, a category
	 * name (String) heading the entries of that category. The structure setters below do nothing,
	 * because the shape always comes from the model.
	 */
	static class PropertyGridModelTableModel extends AbstractDataGridModel
		implements ListDataListener{
		private static final int NAME = 0;
		private static final int VALUE = 1;
		private PropertyGridModel model;
		private int viewMode;
		/**
		 * Rows in display order: Integer entries point at model indexes, and String entries are
		 * category headings.
		 */
		private List rows;
		/**
		 * The model must not be null. The adapter listens to it so that list events rebuild the
		 * rows.
		 */
		public PropertyGridModelTableModel(PropertyGridModel model, int viewMode){
			this.model = model;
			// Registered before the first build; releaseTableModel removes this registration when
			// the adapter is replaced.
			model.addListDataListener(this);
			setViewMode(viewMode);
		}
		/**
		 * Alphabetical: every entry sorted by key, ignoring case. Categorized: the entries of no
		 * category first, then each category's name followed by its entries, in model order.
		 */
		public void setViewMode(int viewMode){
			this.viewMode = viewMode;
			// Starts from the identity mapping, index i at slot i, which both modes then reorder
			// or filter.
			Integer[] indexes = new Integer[model.getCount()];
			for(int i = 0; i < indexes.length; i++){
				indexes[i] = Integer.valueOf(i);
			}
			rows = new ArrayList();
			if(viewMode == JPropertyGrid.ALPHABETICAL_VIEW_MODE){
				// Keys go through String.valueOf, so a null key sorts as the text "null". Example:
				// keys "beta", "Alpha", "gamma" at 0, 1, 2 give rows 1, 0, 2.
				Arrays.sort(indexes, new Comparator(){
					public int compare(Object o1, Object o2){
						String key1 = String.valueOf(model.getKey(((Integer)o1).intValue()));
						String key2 = String.valueOf(model.getKey(((Integer)o2).intValue()));
						return key1.compareToIgnoreCase(key2);
					}
				});
				rows.addAll(Arrays.asList(indexes));
			}else{
				// The pass with c = -1 collects uncategorized entries with no heading; each real
				// category then adds its name even if no entry refers to it. Example: categories
				// "A" and "B" with entry categories 1, -1, 0 give rows 1, "A", 2, "B", 0. An entry
				// whose category index is below -1, or at least getCategoryCount, appears in no
				// row.
				for(int c = -1; c < model.getCategoryCount(); c++){
					if(c >= 0){
						rows.add(model.getCategoryName(c));
					}
					for(int i = 0; i < indexes.length; i++){
						if(model.getCategoryIndex(i) == c){
							rows.add(indexes[i]);
						}
					}
				}
			}
			// Tells the table the whole row set changed, since both the count and the order may
			// differ.
			fireTableDataChanged();
		}
		/**
		 * @return the model index shown in the row, or -1 for a category name row
		 */
		private int getIndex(int row){
			Object o = rows.get(row);
			return o instanceof Integer ? ((Integer)o).intValue() : -1;
		}
		public int getRowCount() {
			return rows.size();
		}
		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			return null;
		}
		/**
		 * Names are strings; values report Object, because each value cell's own type comes from
		 * getCellClass.
		 */
		public Class getColumnClass(int column) {
	        switch (column) {
	        case NAME:
	        	return String.class;
	        case VALUE:
	        	return Object.class;
	        }

	        return Object.class;
	    }

		public boolean isCellEditable(int row, int column) {
			switch(column){
			case NAME:
				return false;
			case VALUE:
				int index = getIndex(row);
				// Category rows, where the index is -1, are never editable; entry rows defer to
				// the model.
				return index >= 0 && model.isEditable(index);
			}
			return false;
		}
		public Object getValueAt(int row, int column) {
			int index = getIndex(row);
			switch(column){
			case NAME:
				// On a heading row the row entry itself is the category name, shown in the name
				// column with an empty value.
				return index >= 0 ? model.getKey(index) : rows.get(row);
			case VALUE:
				return index >= 0 ? model.getValue(index) : null;
			}
			return null;
		}
		
		public void setValueAt(Object value, int row, int column) {
			switch(column){
			case VALUE:
				// When the call comes from a table edit, isCellEditable has already excluded
				// heading rows, so getIndex gives a real model index.
				model.setValue(getIndex(row), value);
				break;
			}
		}
		/**
		 * Entries are sorted or grouped, so any change rebuilds all rows.
		 */
		public void intervalAdded(ListDataEvent e) {
			setViewMode(viewMode);
		}
		public void intervalRemoved(ListDataEvent e) {
			setViewMode(viewMode);
		}
		public void contentsChanged(ListDataEvent e) {
			setViewMode(viewMode);
		}
		public void setRowCount(int rowCount) {
		}
		public void setColumnCount(int columnCount) {
		}
		public void setColumnName(String name, int columnIndex) {
		}
		public void setColumnClass(Class c, int columnIndex) {
		}
		public void setCellEditable(boolean editable, int rowIndex, int columnIndex) {
		}
		public AttributeSet getCellAttributes(int rowIndex, int columnIndex) {
			return null;
		}
		public void setCellAttributes(AttributeSet attributes,int rowIndex, int columnIndex) {
		}
		/**
		 * Per-cell types exist only for value cells, taken from the model entry. Name cells and
		 * category rows report null.
		 */
		public Class getCellClass(int rowIndex, int columnIndex){
			Class c = null; 
			int index = getIndex(rowIndex);
			if(columnIndex == VALUE && index >= 0)
			{
				c = model.getClass(index);
			}
			return c;
		}
		public void setCellClass(Class c, int rowIndex, int columnIndex) {
		}
	   }
	@Override
	public CellManager getCellManager(JPropertyGrid propertyGrid) {
		// Before install and after uninstall table is null, so the instanceof test fails and null
		// is returned.
		if(table instanceof JDataGrid)
		{
			JDataGrid dataGrid = (JDataGrid)table;
			return dataGrid.getCellManager();
		}
		return null;
	}
	
	/**
	 * A JTable whose default renderers and editors come from a CellManager unless one is
	 * registered for the exact column class.
	 */
	static class XTable extends JTable{
		private CellManager cellManager;
		public XTable(TableModel m){
			super(m);
		}
		/**
		 * JTable's constructor calls this, so cellManager exists before any lookup; the field has
		 * no initializer, so the value set here during the superclass constructor is kept.
		 */
		protected void initializeLocalVars() {
	        super.initializeLocalVars();
	        cellManager = new CellManager();
	    }
		 protected void createDefaultRenderers() { 
		        // An empty map replaces JTable's built-in defaults, so lookups fall through to
		        // cellManager unless setDefaultRenderer adds an entry.
		        defaultRenderersByColumnClass = new UIDefaults(); 
		}
        protected void createDefaultEditors() { 
		    defaultEditorsByColumnClass = new UIDefaults(); 
		}
        public TableCellRenderer getDefaultRenderer(Class columnClass) { 
            TableCellRenderer renderer = null; 
            // Looks up the exact class only; superclasses are not tried before asking cellManager.
            renderer = (TableCellRenderer)defaultRenderersByColumnClass.get(columnClass); 
            if (renderer == null){
            	 renderer = cellManager.getCellRenderer(columnClass);
            }
            return renderer;
        }
		public TableCellEditor getDefaultEditor(Class columnClass){
			TableCellEditor editor = null; 
            // Same order as for renderers: a registered editor first, then cellManager.
            editor = (TableCellEditor)defaultEditorsByColumnClass.get(columnClass); 
            if (editor == null){
                editor = cellManager.getCellEditor(columnClass);
            }
            return editor;
		}
	}
}
