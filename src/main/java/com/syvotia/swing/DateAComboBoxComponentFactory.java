/*
 * Supplies an AComboBox with a date renderer, a date editor, a calendar icon and a JCalendar
 * popup. install registers this object as popup, property and calendar action listener, shows the
 * combo box's date in the calendar and applies the JCalendar.adjustTimeStyle client property. The
 * popup is reset to the current value whenever it opens, and a calendar action writes the chosen
 * date back and closes it. uninstall removes the three listeners and clears the combo box
 * reference.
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

class DateAComboBoxComponentFactory extends AComboBox.AbstractComponentFactory 
implements ActionListener, PopupMenuListener, PropertyChangeListener
{
    private Renderer renderer;
    private ComboBoxEditor editor;
    private Icon popupIcon;
    private JCalendar popupComponent;
    /**
     * Set by install and cleared by uninstall; the listener methods dereference it, so they rely
     * on install having run.
     */
    private AComboBox comboBox;
    
    public DateAComboBoxComponentFactory()
    {
        renderer = new DateCellRenderer();
        editor = new DateCellEditor();
        popupIcon = UIManager.getIcon("AComboBox.calendarIcon");
        popupComponent = new JCalendar();
        // A single click on a date fires the action, which commits the date and closes the popup.
        popupComponent.setActionClickCount(1);
        // Lets the today button fire the same action, so picking today also sets the combo box
        // value.
        popupComponent.putClientProperty(
                "JCalendar.todayButtonFireActionEventEnabled", 
                Boolean.TRUE);
    }
    
    public Icon getPopupIcon()
    {
        return popupIcon;
    }
    
    public Component getPopupComponent()
    {
        return popupComponent;
    }

    public ComboBoxEditor getEditor()
    {
        return editor;
    }

    public Renderer getRenderer()
    {
        return renderer;
    }

    public void install(AComboBox comboBox)
    {
        this.comboBox = comboBox;
        comboBox.addPopupMenuListener(this);
        comboBox.addPropertyChangeListener(this);
        // The value must be a Date or null, otherwise the cast throws.
        Date time = (Date) comboBox.getValue();
        popupComponent.setTime(time);
        
        Object value = comboBox.getClientProperty("JCalendar.adjustTimeStyle");
        configureAdjustTimeStyle(value);
        
        popupComponent.addActionListener(this);
    }
    
    public void uninstall(AComboBox comboBox)
    {
        popupComponent.removeActionListener(this);
        comboBox.removePopupMenuListener(this);
        comboBox.removePropertyChangeListener(this);
        this.comboBox = null;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Commits the calendar's adjusted time rather than leaving the combo box value untouched
        // until the next popup.
        Date date = popupComponent.getAdjustTime();
        comboBox.setValue(date);
        comboBox.setPopupVisible(false);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Resynchronizes every time the popup opens, since the combo box value may have changed
        // since the last opening.
        Date date = (Date) comboBox.getValue();
        popupComponent.setTime(date);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {}

    public void popupMenuCanceled(PopupMenuEvent e)
    {}

    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();
        // Only the adjust time style property is followed; every other property change is ignored.
        if (name.equals("JCalendar.adjustTimeStyle")) {
            Object value = evt.getNewValue();
            configureAdjustTimeStyle(value);
        }
    }
    
    /**
     * Accepts a style name or a style object; any other value, including null, passes null to the
     * calendar. A String goes through valueOf, so it must match a style name exactly.
     */
    private void configureAdjustTimeStyle(Object value)
    {
        JCalendar.AdjustTimeStyle style = null;
        if (value instanceof String) {
            String valueName = (String) value;
            style = JCalendar.AdjustTimeStyle.valueOf(valueName);
        }
        else if (value instanceof JCalendar.AdjustTimeStyle) {
            style = (JCalendar.AdjustTimeStyle) value;
        }
        popupComponent.setAdjustTimeStyle(style);
    }
}
