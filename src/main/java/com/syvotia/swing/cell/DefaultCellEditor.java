/*
 * Edits a cell value in a panel that pairs an icon label with a text field, both taken from the
 * panel at construction. setValue(Object, boolean) asks the cell provider for the display text and
 * for an icon sized by the panel's "viewMode" client property, fills both components, then calls
 * the one-argument setValue hook that subclasses override to keep the edited object. Here getValue
 * returns the field's raw text and commitEdit does nothing, so subclasses supply any parsing.
 * Focus reaching the panel is passed on to the text field, whose own listener then selects all of
 * its text.
 */
package com.syvotia.swing.cell;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class DefaultCellEditor extends AbstractCellEditor {

  private IconPanel panel;
  protected JLabel iconLabel;
  protected JTextField textField;

  public DefaultCellEditor() {
    this.useSelectionColor = true;

    panel = new IconPanel.EditorComponent();
    // Focus landing on the container is forwarded so that keystrokes go straight to the text
    // field.
    panel.addFocusListener(new FocusListener() {

		@Override
		public void focusGained(FocusEvent e) {
			textField.requestFocus();
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
    });

    iconLabel = (JLabel) panel.getIconComponent();
    textField = (JTextField) panel.getTextComponent();

    textField.addFocusListener(createFocusListener());
  }

  public Component getComponent() {
    return panel;
  }

  protected void setValue(Object value, boolean isSelected) {
    boolean rollover = Boolean.TRUE.equals(panel.getClientProperty("Icon.rollover"));

    panel.setSelected(isSelected);

    CellProvider2 provider = getCellProvider2();
    String text = provider.getText(value, TextMode.DEFAULT, getCellArgs());
    textField.setText(text);

    // A viewMode other than the listed strings leaves iconMode null, and that null is passed to
    // the provider unchanged.
    IconMode iconMode = null;
    Object o = panel.getClientProperty("viewMode");
    if ((o == null) || "SmallIcon".equals(o) || "List".equals(o) || "Details".equals(o)) {
      iconMode = IconMode.SMALL;
    }
    else if ("LargeIcon".equals(o)) {
      iconMode = IconMode.LARGE;
    }
    else if ("Thumbnails".equals(o)) {
      iconMode = IconMode.THUMBNAIL;
    }

    Icon icon = provider.getIcon(value, iconMode, getCellArgs());
    if (icon != null) {
      if (rollover) {
        // With rollover on, the icon comes from the panel's border icon for the current selection
        // state, and the panel's own selected state, set just above, is then cleared.
        iconLabel.setIcon(panel.getBorderIcon(isSelected).setIcon(icon));
        panel.setSelected(false);
      }
      else {
        iconLabel.setIcon(icon);
      }
    }
    else {
      iconLabel.setIcon(null);
    }

    // Runs last so that an override sees both components already filled for this value.
    setValue(value);
  }

  protected void setValue(Object value) {
  }

  protected Object getValue() {
    String text = textField.getText();
    return text;
  }

  protected void commitEdit() throws ParseException {
  }

  /**
   * Mouse events from any button other than the left one are refused before the superclass
   * decides; inHitRegion accepts every point.
   */
  public boolean isCellEditable(EventObject e) {
    if (e instanceof MouseEvent) {
      MouseEvent me = (MouseEvent) e;
      if (!inHitRegion(me) || !SwingUtilities.isLeftMouseButton(me)) {
        return false;
      }
    }

    return super.isCellEditable(e);
  }

  private boolean inHitRegion(MouseEvent e) {
    return true;
  }

  private FocusListener createFocusListener() {
    return new FocusHandler();
  }

  private class FocusHandler implements FocusListener {

    /**
     * Selecting the whole text lets the first keystroke replace the current value.
     */
    public void focusGained(FocusEvent e) {
      if (textField != null) {
        textField.selectAll();
      }
    }

    public void focusLost(FocusEvent e) {
    }
  }
}
