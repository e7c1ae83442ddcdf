/*
 * Builds the panel of a dialog that helps insert a cell function into the grid's formula editor.
 * On construction it takes the default formula factory, stopping with a message when that factory
 * cannot list cell functions. It then lays out a category combo box, a function list and a
 * read-only text area, and starts editing the lead cell with "=" as its text. A single Handler
 * routes combo, list and button events: a category change swaps in a cached per-category list
 * model, OK appends the chosen name with parentheses to the editor text, and Cancel abandons the
 * edit; both buttons then close the hosting dialog.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.formula.CellFormulaFactory;
import com.syvotia.formula.CellFunctionType;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.ResourceManager;
import com.syvotia.swing.cell.ObjectCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class CellFunctionPanel extends JPanel {
	
	private static final int DEFAULT_GAP = 5;
	
	/**
	 * Null until init finds that the default FormulaFactory is a CellFormulaFactory; the
	 * constructor refuses to continue without it.
	 */
	private CellFormulaFactory cellFactory;

	private JButton defaultButton;
	
	private ResourceManager manager;
	
	private JDataGridBean bean;
	
	private String getString(String key) { 
		return manager.getString(key); 
	}
	
	private JDialog getDialog() {
		return JCommonPane.getDialog(this);
	}
	
	/**
	 * Private, so instances come only from showDialog, which catches the exception thrown here and
	 * then shows nothing.
	 */
	private CellFunctionPanel(JDataGridBean bean) {
		super(new BorderLayout());		
		this.bean = bean;
		this.manager = bean.getResourceManager();
		
		init();
		// Checked before any layout, because createCenterPanel and getListModel call methods on
		// cellFactory.
		if(cellFactory == null) {
			JOptionPane.showMessageDialog(null, getString("noSupportedFunctionsError"));
			throw new IllegalStateException();
		}
				
		setBorder(new EmptyBorder(12, 12, 12, 12));		
		JPanel panel;
		panel = createCenterPanel();
		add(panel, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);	
		
		configure();
	}
	
	private void init() {
		FormulaFactory factory = FormulaFactory.getDefault();
		if(factory instanceof CellFormulaFactory)
			cellFactory = (CellFormulaFactory)factory;
	}
	
	/**
	 * Starts editing the cell at the lead row and lead column of the two selection models and,
	 * when its editor is a text field, sets its text to "=" so doOk can append a function call to
	 * it.
	 */
	private void configure() {
		JDataGrid dataGrid = bean.getDataGrid();
		int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
		int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();
		dataGrid.editCellAt(leadRow, leadColumn, null);
		Component editorComp = dataGrid.getEditorComponent();
		if(editorComp instanceof JTextField) {
			JTextField tf = (JTextField)editorComp;
			tf.setText("=");
		}
	}
	
	/**
	 * Shown in this order for the general category; getListModel sorts every other list.
	 */
	private static final String[] GENERAL_FUNCTION_NAMES = 
		new String[] { "SUM", "ABS", "COLUMN", "COUNT", "IF", "AVERAGE" };
	
	/**
	 * GENERAL and ALL are pseudo-categories placed in the combo box next to the CellFunctionType
	 * values; they are compared by identity (==), which matches because the combo box holds these
	 * very constants.
	 */
	private static final String GENERAL = "general";
	
	private static final String ALL = "all";
	
	private JComboBox categoryComboBox;
	
	private JList functionNamesList;
	
	private JTextArea descArea;
	
	private JPanel createCenterPanel() {
		JPanel panel = new JPanel();
		JLabel label = null;
		
		// upper
		label = new JLabel(getString("functionCategoryText"));
		ComboBoxModel model = ModelFactory.createComboBoxModel(
				cellFactory.getSupportedCellFunctionTypes());
		// The model is used as a List so the pseudo-categories can be inserted; both go to index
		// 0, so GENERAL ends up first and ALL second, ahead of the factory's types.
		List l = (List)model;
		l.add(0, ALL);
		l.add(0, GENERAL);
		categoryComboBox = new JComboBox(model);
		// Selected before the listener is added, so no category change fires while
		// functionNamesList does not exist yet.
		categoryComboBox.setSelectedIndex(0);
		categoryComboBox.addActionListener(getHandler());
		categoryComboBox.setMaximumSize(categoryComboBox.getPreferredSize());
		categoryComboBox.setRenderer(new CellFunctionTypeCellRenderer());
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(label);
		p.add(Box.createHorizontalStrut(DEFAULT_GAP));
		p.add(categoryComboBox);
		p.setAlignmentX(Box.LEFT_ALIGNMENT);
		
		// middle
		JLabel namesLabel = new JLabel(getString("functionNameLabelText"));
		// Starts with the general list, matching the combo box's first entry.
		ListModel listModel = getListModel(GENERAL);
		functionNamesList = new JList(listModel);
		functionNamesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		functionNamesList.addListSelectionListener(getHandler());
		JScrollPane scrollPane = new JScrollPane(functionNamesList);
		scrollPane.setAlignmentX(Box.LEFT_ALIGNMENT);
		
		// bottom
		descArea = new JTextArea(4, 20);
		descArea.setEditable(false);
		descArea.setBackground(UIManager.getColor("Panel.background"));
		JScrollPane scrollPane2 = new JScrollPane(descArea);
		scrollPane2.setAlignmentX(Box.LEFT_ALIGNMENT);
		// This selection must come after descArea exists, because the selection listener writes
		// the chosen name into descArea.
		if(functionNamesList.getModel().getSize() > 0)
			functionNamesList.setSelectedIndex(0);
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(p);
		panel.add(Box.createVerticalStrut(DEFAULT_GAP));
		panel.add(namesLabel);
		panel.add(scrollPane);
		panel.add(Box.createVerticalStrut(DEFAULT_GAP));
		panel.add(scrollPane2);
		
		return panel;
	}
	
	/**
	 * Caches one list model per category key, so each list is built and sorted once and reused
	 * whenever that category is chosen again.
	 */
	private Map modelMap = new HashMap(0);
	
	private ListModel getListModel(Object key) {
		ListModel model = null;
		if(modelMap.containsKey(key)) {
			model = (ListModel)modelMap.get(key);
		} else {
			String[] names = null;
			if(key instanceof String){
				if(key == GENERAL)
					names = GENERAL_FUNCTION_NAMES;
				else if(key == ALL)
					names = cellFactory.getAllFunctionNames();
			} else if(key instanceof CellFunctionType) {
				CellFunctionType type = (CellFunctionType)key;
				names = cellFactory.getCellFunctionNamesByType(type);
			}
			// Copied into a new ArrayList so sorting leaves the source array untouched; a type
			// returning {"MAX", "ABS"} is listed as ABS, MAX.
			List l = new ArrayList(Arrays.asList(names));
			// the general list keeps its own order
			if(names != GENERAL_FUNCTION_NAMES)
				Collections.sort(l);
			model = ModelFactory.createListModelByReference(l);
			modelMap.put(key, model);
		}
		
		return model;
	}
	
	/**
	 * Switches the list to the cached model for the new category and selects its first name, which
	 * in turn updates descArea; an empty category leaves nothing selected.
	 */
	private void doCategoryChanged() {
		Object key = categoryComboBox.getSelectedItem();
		ListModel model = getListModel(key);
		functionNamesList.setModel(model);
		if(model.getSize() > 0)
			functionNamesList.setSelectedIndex(0);
	}
	
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		// The top padding of 11 separates the buttons from the centre panel, and the glue pushes
		// OK and Cancel to the right.
		buttonPanel.setLayout(new BoxLayout2(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(11, 0, 0, 0));

		JButton okButton = new JButton(getString("CellAttributesDialog.okText"));
		JButton cancelButton = new JButton(getString("CellAttributesDialog.cancelText"));

		buttonPanel.add(Box.createHorizontalGlue());
		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);

		okButton.addActionListener(getHandler());
		okButton.setActionCommand("Ok");
		cancelButton.addActionListener(getHandler());
		cancelButton.setActionCommand("Cancel");

		// Kept so showDialog can pass OK to the dialog as its default button.
		defaultButton = okButton;
		return buttonPanel;
	}
	
	private JButton getDefaultButton() {
		return defaultButton;
	}

	public static void showDialog(JDataGridBean bean) {
		Component parent = bean;
		ResourceManager manager = bean.getResourceManager();
		Map map = new HashMap(5);
		String title = manager.getString("functionChooseDialogTitle");
		String header = manager.getString("functionChooseDialogHeader");
		Dimension size = JCommonPane.getDefaultSmallSize();
		// Adds 100 pixels of height to make room for the list and the description area.
		size.height += 100;
		map.put("dialog-title", title);
		map.put("minimum-size", size);
		map.put("header", header);
		
		CellFunctionPanel panel = null;
		// Any constructor failure, including the IllegalStateException raised when no cell
		// functions are supported, ends here without a dialog; in that case the user has already
		// seen a message.
		try {
			panel = new CellFunctionPanel(bean);			
		} catch(Exception e) {
			return;
		}		
		map.put("center-panel", panel);
		JButton defaultButton = panel.getDefaultButton();
		map.put("default-button", defaultButton);
				
		// JCommonPane builds and shows the dialog from these keyed entries.
		JCommonPane.showDialog(parent, map);
	}	
	
	private Handler handler;
	
	/**
	 * Lazily creates one Handler that the combo box, the list and both buttons share.
	 */
	private Handler getHandler() {
		if(handler == null)
			handler = new Handler();
		
		return handler;
	}
	
	class Handler implements ActionListener, ListSelectionListener {
		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();
			
			// The combo box is matched by event source, the buttons by the action commands set in
			// createButtonPanel.
			if(categoryComboBox == e.getSource()) {
				doCategoryChanged();
			} else if("Ok".equals(command)) {
				doOk();
			} else if("Cancel".equals(command)) {
				doCancel();
			}
		}
		
		public void valueChanged(ListSelectionEvent e) {
			// The description area shows only the selected name; a null value clears it when the
			// list has no selection.
			String name = (String)functionNamesList.getSelectedValue();
			descArea.setText(name);
		}
	}
	
	class CellFunctionTypeCellRenderer extends ObjectCellRenderer {

		@Override
		protected void setValue(Object value) {
			super.setValue(value);
			if(value instanceof String) {
				String text = null;
				if(value == GENERAL)
					text = getString("generalFunctionText");
				else if(value == ALL)
					text = getString("allFunctionText");
				
				if(text != null)
					label.setText(text);
			} else if(value instanceof CellFunctionType) {
				String text = null;
				CellFunctionType type = (CellFunctionType)value;
				if(type == CellFunctionType.LOGICAL)
					text = getString("logicalFunctionText");
				else if(type == CellFunctionType.DATE_TIME)
					text = getString("dateTimeFunctionText");
				else if(type == CellFunctionType.MATH)
					text = getString("mathFunctionText");
				else if(type == CellFunctionType.STRING)
					text = getString("stringFunctionText");
				else if(type == CellFunctionType.DATABASE)
					text = getString("databaseFunctionText");
				else if(type == CellFunctionType.INFO)
					text = getString("infoFunctionText");
				else if(type == CellFunctionType.ENGINEER)
					text = getString("engineerFunctionText");
				else if(type == CellFunctionType.FINANCE)
					text = getString("financeFunctionText");
				else if(type == CellFunctionType.STAT)
					text = getString("statFunctionText");
				else if(type == CellFunctionType.CELL)
					text = getString("cellFunctionText");
				else if(type == CellFunctionType.CUSTOM)
					text = getString("customFunctionText");
				
				if(text != null)
					label.setText(text);
			}
		}
	}
	
	/**
	 * Appends the name plus "()" to the editor text; with "=" from configure and SUM chosen, the
	 * text becomes "=SUM()", length 6, so the caret goes to 5. With no selection or no text-field
	 * editor the dialog simply closes.
	 */
	private void doOk() {
		String functionName = (String)functionNamesList.getSelectedValue();
		JDataGrid dataGrid = bean.getDataGrid();
		Component editorComp = dataGrid.getEditorComponent();
		if(functionName != null && editorComp instanceof JTextField) {
			JTextField tf = (JTextField)editorComp;
			String text = tf.getText();
			text += functionName + "()";
			tf.setText(text);
			// place the caret between the parentheses
			tf.setCaretPosition(text.length() - 1);
		}
		
		closeDialog();
	}
	
	/**
	 * Drops the edit that configure started, so the "=" is not committed to the cell.
	 */
	private void doCancel() {
		JDataGrid dataGrid = bean.getDataGrid();
		if(dataGrid.isEditing())
			dataGrid.getCellEditor().cancelCellEditing();
		closeDialog();
	}
	
	/**
	 * Hides, then disposes, the dialog that JCommonPane finds for this panel.
	 */
	private void closeDialog() {
		JDialog dialog = getDialog();
		dialog.setVisible(false);
		dialog.dispose();
	}
}
