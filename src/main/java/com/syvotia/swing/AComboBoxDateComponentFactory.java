/*
 * Supplies an AComboBox with a date renderer and editor and a JCalendar popup, and keeps the
 * calendar and the combo value in step. install registers this object as popup-menu and
 * property-change listener on the combo and as action listener on the calendar; uninstall removes
 * all three and clears the combo reference, so the callbacks rely on install having run. Opening
 * the popup copies the current Date into the calendar, and a calendar action writes the calendar's
 * adjusted time back to the combo. The combo's "JCalendar.adjustTimeStyle" client property is
 * applied at install and again whenever it changes.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.DateCellEditor;
import com.syvotia.swing.cell.DateCellRenderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.Renderer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Component factory that edits date values with a JCalendar popup.
 */
class AComboBoxDateComponentFactory extends AComboBox.AbstractComponentFactory implements ActionListener,
		PopupMenuListener, PropertyChangeListener {

	private Renderer renderer;

	private ComboBoxEditor editor;

	private Icon popupIcon;

	private JCalendar popupComponent;

	private AComboBox comboBox;

	public AComboBoxDateComponentFactory() {
		renderer = new DateCellRenderer();
		editor = new DateCellEditor();
		// UIManager returns null when the look and feel defines no such key, in which case the
		// popup has no icon.
		popupIcon = UIManager.getIcon("AComboBox.calendarIcon");
		popupComponent = new JCalendar();
		popupComponent.setActionClickCount(1);
		popupComponent.putClientProperty("JCalendar.todayButtonFireActionEventEnabled", Boolean.TRUE);
	}

	public Icon getPopupIcon() {
		return popupIcon;
	}

	public Component getPopupComponent() {
		return popupComponent;
	}

	public ComboBoxEditor getEditor() {
		return editor;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public void install(AComboBox comboBox) {
		super.install(comboBox);
		this.comboBox = comboBox;
		comboBox.addPopupMenuListener(this);
		comboBox.addPropertyChangeListener(this);
		// The cast assumes the combo holds Dates, matching getValueClass; a null value leaves the
		// calendar at its existing time.
		Date time = (Date) comboBox.getValue();
		if (time != null) {
			popupComponent.setTime(time);
		}
		// Reading the property here means a style set before install still takes effect; later
		// changes arrive through propertyChange.
		configureAdjustTimeStyle(comboBox.getClientProperty("JCalendar.adjustTimeStyle"));
		popupComponent.addActionListener(this);
	}

	public void uninstall(AComboBox comboBox) {
		super.uninstall(comboBox);
		// Detaching from the calendar first stops a late action from reaching comboBox after it is
		// set to null below.
		popupComponent.removeActionListener(this);
		comboBox.removePopupMenuListener(this);
		comboBox.removePropertyChangeListener(this);
		this.comboBox = null;
	}

	public void actionPerformed(ActionEvent e) {
		Date date = popupComponent.getAdjustTime();
		comboBox.setValue(date);
		comboBox.setPopupVisible(false);
		// Re-fired on the combo so the combo's own action listeners learn of the pick after the
		// value is set and the popup is hidden.
		comboBox.fireActionPerformed(e);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		Date date = (Date) comboBox.getValue();
		if (date != null) {
			popupComponent.setTime(date);
		}
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	public void popupMenuCanceled(PopupMenuEvent e) {}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (name.equals("JCalendar.adjustTimeStyle")) {
			Object value = evt.getNewValue();
			configureAdjustTimeStyle(value);
		}
	}

	/**
	 * A String is looked up by enum constant name, so an unknown name throws
	 * IllegalArgumentException; any other type, null included, clears the style to null.
	 */
	private void configureAdjustTimeStyle(Object value) {
		JCalendar.AdjustTimeStyle style = null;
		if (value instanceof String) {
			String valueName = (String) value;
			style = JCalendar.AdjustTimeStyle.valueOf(valueName);
		} else if (value instanceof JCalendar.AdjustTimeStyle) {
			style = (JCalendar.AdjustTimeStyle) value;
		}
		popupComponent.setAdjustTimeStyle(style);
	}

	public Class getValueClass() {
		return Date.class;
	}
}
