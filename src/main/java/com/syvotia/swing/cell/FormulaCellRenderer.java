/*
 * Shows the computed value of a Formula cell. setValue picks the horizontal alignment from the
 * type of that value, lets the superclass fill the label, and then replaces the label text with
 * the value formatted by the Format found in the cell's attributes, or by the fallbacks in format.
 */
package com.syvotia.swing.cell;

import com.syvotia.formula.Formula;

import java.text.Format;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;

/**
 * ObjectCellRenderer 扩展, 显示 Formula 的计算值
 * 
 * @see ObjectCellRenderer
 */
public class FormulaCellRenderer extends ObjectCellRenderer {

  /**
   * Alignment is settled before the superclass call runs. Values that are not Formulas, and
   * results of any type not listed below, are leading-aligned.
   */
  protected void setValue(Object value) {
    if (value instanceof Formula) { // 对数字、日期、布尔、异常对齐方式进行调整
      Object v = ((Formula) value).getValue();
      if (v instanceof Number) {
        defaultHorizontalAlignment = SwingConstants.TRAILING;
      }
      else if (v instanceof Date) {
        defaultHorizontalAlignment = SwingConstants.TRAILING;
      }
      else if (v instanceof Boolean) {
        defaultHorizontalAlignment = SwingConstants.CENTER;
      }
      else if (v instanceof Exception) {
        defaultHorizontalAlignment = SwingConstants.CENTER;
      }
      else {
        defaultHorizontalAlignment = SwingConstants.LEADING;
      }
    }
    else {
      defaultHorizontalAlignment = SwingConstants.LEADING;
    }

    super.setValue(value);

    if (value instanceof Formula) {
      Object v = ((Formula) value).getValue();
      // The text the superclass put on the label is overwritten with the formatted computed value.
      label.setText(format(v));

      if (label instanceof AttributesLabel) {
        AttributesLabel attributesLabel = (AttributesLabel) label;
        attributesLabel.setValue(v);
      }
    }
  }

  private String format(Object o) {
    // Booleans skip the cell Format and always show as "TRUE" or "FALSE".
    if (o instanceof Boolean) {
      if (Boolean.TRUE.equals(o)) {
        return "TRUE";
      }
      else {
        return "FALSE";
      }
    }

    String s = null;
    Format format = getFormat();
    if (format != null) {
      // A Format that rejects the value leaves s null, so the fallbacks below run instead.
      try {
        s = format.format(o);
      }
      catch (IllegalArgumentException e) {
    	  e.printStackTrace();
      }
    }

    // A whole Double such as 3.0 is shown as "3", and 3.5 falls through to toString. A value
    // beyond int range, such as 1e10, truncates to 2147483647, fails the comparison and shows as
    // "1.0E10".
    if (s == null && o instanceof Double) {
      Double d = (Double) o;
      int i = ((Double) o).intValue();
      if (d == i) { // 格式化掉 .0
        s = "" + i;
      }
    }

    if (s == null) { // 最下面是默认处理
      s = (o == null) ? "" : o.toString();
    }
    return s;
  }

  // 从单元格属性获得格式化器
  private Format getFormat() {
    // The attributes are requested with a null argument. Without an AttributesProvider, or when no
    // attributes come back, no Format is used.
    CellProvider provider = getCellProvider();
    if (provider instanceof AttributesProvider) {
      AttributeSet attributes = ((AttributesProvider) provider).getAttributes(null);
      if (attributes != null) {
        Format format = CellStyle.getFormat(attributes);
        return format;
      }
    }
    return null;
  }
}
