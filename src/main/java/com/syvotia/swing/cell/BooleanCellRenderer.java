/*
 * Renders a Boolean cell either as text in the inherited label or as a check box, with the
 * converter turning the value into a Boolean or a string. setComponentType maps its int to the
 * renderer component type by position, the type-change hook creates the check box on first need,
 * and setValue fills whichever component is current.
 */
package com.syvotia.swing.cell;

import com.syvotia.swing.cell.converter.BooleanConverter;
import com.syvotia.swing.cell.converter.Converter;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanCellRenderer extends ObjectCellRenderer {
	
	public static final int LABEL = 0;
	public static final int CHECK_BOX = 1;

	private JCheckBox checkBox;
	
	private Converter converter = new BooleanConverter();
	
	public BooleanCellRenderer() {
		super();
		defaultHorizontalAlignment = SwingConstants.CENTER;
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	/**
	 * Only 0 and 1 pass; each is used as an index into CellRendererComponentType.values(), so
	 * LABEL and CHECK_BOX rely on that enum's declaration order.
	 */
	public void setComponentType(int componentType) {
		if (componentType != LABEL && componentType != CHECK_BOX) {
			throw new IllegalArgumentException("componentType must be one of: LABEL or CHECK_BOX");
		}
		CellRendererComponentType type = CellRendererComponentType.values()[componentType];
		setCellRendererComponentType(type);
	}
	
	public int getComponentType() {
		CellRendererComponentType type = getCellRendererComponentType();
		// Returns -1 while no component type has been set.
		return type == null ? -1 : type.ordinal();
	}

	void cellRendererComponentTypeChanged(CellRendererComponentType type) {
		if (type == CellRendererComponentType.CHECK_BOX) {
			if (checkBox == null) {
				// No action listener is attached: this box only displays the value.
				checkBox = new JCheckBox();
			}
		}
	}

	public Component getComponent() {
		CellRendererComponentType type = getCellRendererComponentType();
		if (type == CellRendererComponentType.CHECK_BOX) return checkBox;
		return super.getComponent();
	}

	protected void setValue(Object value) {
		super.setValue(value);
		CellRendererComponentType type = getCellRendererComponentType();
		if (type == CellRendererComponentType.CHECK_BOX) {
			if (checkBox != null) {
				Boolean b = (Boolean) converter.valueOf(value, Boolean.class, null);
				// Anything the converter maps to null is drawn unchecked.
				checkBox.setSelected(b != null ? b.booleanValue() : false);
				checkBox.setHorizontalAlignment(defaultHorizontalAlignment);
			}
		}
		else {
			String text = converter.toString(value);
			label.setText(text);
		}
	}

	public void updateUI() {
		super.updateUI();
		if (checkBox != null) checkBox.updateUI();
	}

	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
		if (checkBox != null) checkBox.setOpaque(opaque);
	}

}
