/*
 * Renders a cell as an icon label and a text label inside one panel. setValue first hands the
 * panel the host from the cell args, then fills the text, the tooltip and an icon chosen by the
 * "viewMode" client property from the cell provider, and finally calls the one-argument setValue
 * hook that subclasses override. The "Icon.rollover" and "Text.underline" client properties change
 * how selection is shown.
 */
package com.syvotia.swing.cell;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;

public class DefaultCellRenderer extends AbstractCellRenderer {

  private IconPanel panel;
  protected JLabel iconLabel;
  protected JLabel textLabel;

  public DefaultCellRenderer() {
    this.useFocusColor = false;

    panel = new IconPanel.RendererComponent();

    iconLabel = (JLabel) panel.getIconComponent();
    textLabel = (JLabel) panel.getTextComponent();
  }

  public DefaultCellRenderer(CellProvider cellProvider) {
    this();
    setCellProvider(cellProvider);
  }

  public Component getComponent() {
    return panel;
  }

  public void setValue(Object value, boolean isSelected) {
    panel.setHost(getCellArgs().getHost());

    boolean rollover = Boolean.TRUE.equals(panel.getClientProperty("Icon.rollover"));
    boolean underline = Boolean.TRUE.equals(panel.getClientProperty("Text.underline"));

    // Underline appears only on a selected cell whose panel has "Text.underline" set to true.
    if (textLabel instanceof AttributesLabel) {
      ((AttributesLabel) textLabel).setUnderline(isSelected && underline);
    }

    panel.setSelected(isSelected);

    CellProvider2 provider = getCellProvider2();
    String text = provider.getText(value, TextMode.DEFAULT, getCellArgs());
    // The provider is asked twice, once per TextMode, so the tooltip can carry more than the
    // visible text.
    String toolTipText = provider.getText(value, TextMode.TOOLTIP, getCellArgs());
    textLabel.setText(text);
    panel.setToolTipText(toolTipText);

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
        setIcon(iconLabel, panel.getBorderIcon(isSelected).setIcon(icon));
        // The selection state has already gone into the border icon, so the panel itself is drawn
        // unselected.
        panel.setSelected(false);
      }
      else {
        setIcon(iconLabel, icon);
      }
    }
    else {
      setIcon(iconLabel, null);
    }

    setValue(value);
  }

  protected void setValue(Object value) {
  }

  /**
   * A disabled label receives the icon as its disabled icon, so it shows the provider's icon
   * rather than one Swing derives from the normal icon; the other icon slot keeps whatever it held
   * before.
   */
  private void setIcon(JLabel label, Icon icon) {
    if (label.isEnabled()) {
      label.setIcon(icon);
    }
    else {
      label.setDisabledIcon(icon);
    }
  }
}
