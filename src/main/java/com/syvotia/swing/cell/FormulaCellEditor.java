/*
 * Edits a Formula as text that starts with "=". setValue shows the current formula written out in
 * the cell's formula context. commitEdit parses the edited text back into a Formula in that same
 * context, and getValue returns the result, which may be null.
 */
package com.syvotia.swing.cell;

import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaContext;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.AbstractDataGridModel;
import com.syvotia.swing.JDataGrid;

import java.text.ParseException;

import javax.swing.JTable;

public class FormulaCellEditor extends ObjectCellEditor {

  private Formula formula;

  protected void setValue(Object value) {
    super.setValue(value);
    this.formula = (value instanceof Formula) ? (Formula) value : null;

    if (formula != null) {
      textField.setText("=" + formula.toString(getFormulaContext()));
    }
    else {
      textField.setText(null);
    }
  }

  protected Object getValue() {
    return formula;
  }

  protected void commitEdit() throws ParseException {
    String text = textField.getText();
    // Clearing the field removes the formula instead of raising an error.
    if ("".equals(text)) {
      this.formula = null;
      return;
    }

    if (this.formula != null) {
      // Text that still equals the displayed form keeps the existing Formula object without
      // reparsing it.
      if (text.equals("=" + this.formula.toString(getFormulaContext()))) {
        return;
      }
    }

    if (!text.startsWith("=")) {
      throw new ParseException("must starts with \'=\'", 0);
    }

    // A lone "=" also clears the formula, while "=A1+1" is parsed as "A1+1".
    if (text.length() > 1) {
      FormulaContext context = getFormulaContext();
      Formula formula = FormulaFactory.getDefault().createFormula(text.substring(1), context);
      this.formula = formula;
    }
    else {
      this.formula = null;
    }
  }

  /**
   * The context comes from the host's model at the cell's row and column, whether the host is a
   * JDataGrid or a JTable. Any other host or model yields null, and that null is then used for
   * both display and parsing.
   */
  private FormulaContext getFormulaContext() {
    FormulaContext context = null;
    CellArgs args = getCellArgs();
    if (args.getHost() instanceof JDataGrid) {
      JDataGrid dataGrid = (JDataGrid) args.getHost();
      if (dataGrid.getDataGridModel() instanceof AbstractDataGridModel) {
        context = ((AbstractDataGridModel) dataGrid.getDataGridModel()).getFormulaContext(args.getRow(), args.getColumn());
      }
    }
    else if (args.getHost() instanceof JTable) {
      JTable table = (JTable) args.getHost();
      if (table.getModel() instanceof AbstractDataGridModel) {
        context = ((AbstractDataGridModel) table.getModel()).getFormulaContext(args.getRow(), args.getColumn());
      }
    }
    return context;
  }
}
