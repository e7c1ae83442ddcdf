/*
 * Edits a Boolean cell through a text field, a check box or a combo box, choosing by the component
 * type inherited from ObjectCellEditor. A change to the check box type builds that box once here,
 * and other types go to the superclass. setValue pushes the value into the current component
 * through the converter and also keeps it for getValue. commitEdit reads the component back,
 * converts it and replaces that kept value.
 */
package com.syvotia.swing.cell;

import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.cell.converter.BooleanConverter;
import com.syvotia.swing.cell.converter.Converter;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanCellEditor extends ObjectCellEditor {

	public static final int TEXT_FIELD = 0;
	public static final int CHECK_BOX = 1;
	public static final int COMBO_BOX = 2;
	
	/**
	 * Combo items in this order: TRUE first, then FALSE.
	 */
	private static final Object[] VALUES = { Boolean.TRUE, Boolean.FALSE };
	
	private JCheckBox checkBox;
	/**
	 * Last value set or committed; getValue returns this instead of reading the component.
	 */
	private Object value;
	
	private Converter converter = new BooleanConverter();
	
	private ComboBoxModel comboBoxModel;

	public BooleanCellEditor() {
		super();
		defaultHorizontalAlignment = SwingConstants.CENTER;
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	void cellEditorComponentTypeChanged(CellEditorComponentType type) {
		if (type == CellEditorComponentType.CHECK_BOX) {
			if (checkBox == null) {
				checkBox = new JCheckBox();
				// The editor listens to its own check box, so a toggle reaches its action
				// handling.
				checkBox.addActionListener(this);
			}
			// One click starts editing, so the box toggles without a double click.
			setClickCountToStart(1);
		}
		else {
			super.cellEditorComponentTypeChanged(type);
		}
	}

	
	protected ComboBoxModel createComboBoxModel() {
		if (comboBoxModel == null) comboBoxModel = ModelFactory.createComboBoxModel(VALUES);
		return comboBoxModel;
	}
	
	public Component getComponent() {
		CellEditorComponentType type = getCellEditorComponentType();
		if (type == CellEditorComponentType.CHECK_BOX) return checkBox;
		return super.getComponent();
	}

	protected void setValue(Object value) {
		super.setValue(value);
		this.value = value;
		CellEditorComponentType type = getCellEditorComponentType();
		if (type == CellEditorComponentType.CHECK_BOX) {
			Boolean b = (Boolean) converter.valueOf(value, Boolean.class, null);
			// A value the converter maps to null shows as unchecked.
			checkBox.setSelected(b != null ? b.booleanValue() : false);
			checkBox.setHorizontalAlignment(defaultHorizontalAlignment);
		}
		else if (type == CellEditorComponentType.COMBO_BOX) {
			Boolean b = (Boolean) converter.valueOf(value, Boolean.class, null);
			comboBox.setSelectedItem(b);
		}
		else {
			String text = converter.toString(value);
			textField.setText(text);
		}
	}
	
	protected Object getValue() {
		return value;
	}
	
	protected void commitEdit() throws ParseException {
		Boolean bool = null;
		CellEditorComponentType type = getCellEditorComponentType();
		if (type == CellEditorComponentType.CHECK_BOX) {
			bool = checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
		}
		else if (type == CellEditorComponentType.COMBO_BOX) {
			bool = (Boolean) comboBox.getSelectedItem();
		}
		else {
			String text = textField.getText();
			try {
				// Any converter failure leaves value unchanged and surfaces as a ParseException at
				// offset 0.
				value = converter.valueOf(text, null, value);
			}
			catch (Exception e) {
				throw new ParseException(text, 0);
			}
		}
		if (bool != null) {
			try {
				value = converter.valueOf(bool, null, value);
			}
			catch (Exception e) {
				throw new ParseException(null, 0);
			}
		}
	}

	public void updateUI() {
		super.updateUI();
		// The superclass does not manage the check box, so look-and-feel and opacity changes are
		// passed on here once it exists.
		if (checkBox != null) checkBox.updateUI();
	}

	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
		if (checkBox != null) checkBox.setOpaque(opaque);
	}

}
