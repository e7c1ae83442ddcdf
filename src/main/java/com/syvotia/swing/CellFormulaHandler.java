package com.syvotia.swing;

import com.syvotia.formula.CellException;
import com.syvotia.formula.CellFormula;
import com.syvotia.formula.CellFormulaContext;
import com.syvotia.formula.CellReference;
import com.syvotia.formula.CircularReferenceException;
import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaContext;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.cell.Cell;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 标准的公式处理器
 */
class CellFormulaHandler implements AbstractDataGridModel.FormulaHandler {

    private static final Logger log = Logger.getLogger(CellFormulaHandler.class.getName());

	private AbstractDataGridModel model;			//数据模型
	private transient CellFormulaContext context;	//Excel公式处理上下文
	
	public void setModel(AbstractDataGridModel model) {
		this.model = model;
	}

	public void evaluateFormula(Formula formula, int row, int column) {
		evaluateFormula0(formula, row, column, null);
	}
	
	/**
	 * 获取处理的结果值
	 * 
	 * @param formula 公式
	 * @param row 行
	 * @param column 列
	 * @param set 需要处理的set
	 */
	private void evaluateFormula0(Formula formula, int row, int column, Set set) {
		// set holds the cells on the current reference path from the top-level call; meeting a
		// cell already in it throws CircularReferenceException.
		if (set == null) {
			set = new HashSet();
			Cell cc = new Cell(row, column);
			set.add(cc);
		} else {
			Cell cc = new Cell(row, column);
			if (set.contains(cc)) {
				throw new CircularReferenceException("formula is circle");
			} else {
				set.add(cc);
			}
		}

		if (formula instanceof CellFormula) {
			CellFormula cellFormula = (CellFormula)formula;
            cellFormula.setException(null);
			List l = cellFormula.getCellReferenceList();
			FormulaContext own = getFormulaContext();
			String sheetName = own instanceof CellFormulaContext ? ((CellFormulaContext)own).getWorkSheet().getName() : null;
			try {
				// Formulas in referenced ranges of this sheet are evaluated first, depth-first, so
				// this one sees their current results; a range on another sheet holds that sheet's
				// cells, not this model's, and is left to it. A failure there marks this formula
				// with ERROR_NAME; it is still evaluated below, except after a circular reference,
				// which keeps the mark.
				for (Iterator it = l.iterator(); it.hasNext();) {	//遍历所有的单元格,逐个获取值
					CellReference ref = (CellReference)it.next();
					if (ref.getFirstSheetName() != null && !ref.getFirstSheetName().equals(sheetName)) {
						continue;
					}
					Cell c = ref.getCell();
					for (int i = c.getFirstRow(); i <= c.getLastRow(); i++) {
						for (int j = c.getFirstColumn(); j <= c.getLastColumn(); j++) {
							Object value = model.getValueAt(i, j);
							if (value instanceof Formula) {
								evaluateFormula0((Formula)value, i, j, new HashSet(set));
							}
						}
					}
				}
			} catch (CircularReferenceException e) {
                cellFormula.setException(new CellException(CellException.Type.ERROR_NAME, e));
                return;
			} catch (Exception e) {
                cellFormula.setException(new CellException(CellException.Type.ERROR_NAME, e));
			}
		}
		// Evaluation happens only when the context is a CellFormulaContext, since the target cell
		// is set on it first.
		FormulaContext formulaContext = getFormulaContext();
		if (formulaContext instanceof CellFormulaContext) {
			CellFormulaContext cellFormulaContext = (CellFormulaContext)formulaContext;
			cellFormulaContext.setCell(row, column);
			formula.evaluate(formulaContext);
		}
	}

	public void evaluateAllFormula() {
		Cell[] formulaCells = model.getFormulaCells();
		// Each formula starts a fresh visited set, so a cell referenced by several formulas is
		// evaluated once per referencing formula.
		for (int i = 0; i < formulaCells.length; i++) { //遍历公式
			Cell ci = formulaCells[i];
			Object v = model.getValueAt(ci.getFirstRow(), ci.getFirstColumn());
			if (v instanceof Formula) {
				evaluateFormula((Formula)v, ci.getFirstRow(), ci.getFirstColumn());
			}
		}
	}

	/**
	 * Returns the formula cells whose references intersect rows r0..r1 and columns c0..c1; values
	 * that are not CellFormula are skipped.
	 */
	public List getFormulaCellsDepend(int r0, int r1, int c0, int c1) {
		Cell[] formulaCells = model.getFormulaCells();
		List list = new LinkedList();
		for (int i = 0; i < formulaCells.length; i++) { //遍历所有的公式
			Cell ci = formulaCells[i];
			Object v = model.getValueAt(ci.getFirstRow(), ci.getFirstColumn());
			if (v instanceof CellFormula) {
				CellFormula formula = (CellFormula)v;
				List l = formula.getCellReferenceList();
				boolean depends = false;
				for (Iterator it = l.iterator(); it.hasNext();) {	//遍历公式内的所有关联单元格
					CellReference ref = (CellReference)it.next();
					Cell cr = ref.getCell();
					if (cr.intersects(r0, r1, c0, c1)) { //判断与请求的区域是否存在交集
						depends = true;
					}
				}
				if (depends) {
					list.add(ci);
				}
			}
		}
		return list;
	}
	
	/**
     * 获取公式处理的上下文
     * @return FormulaContext
     */
    private FormulaContext getFormulaContext() {
        FormulaContext formulaContext = model.getFormulaContext();
        if (formulaContext != null) {   //如果存在一个公式处理上下文，直接返回
            return formulaContext;
        }

        //创建一个公式处理上下文
        if (log.isLoggable(Level.FINER)) {	//跟踪日志
            log.log(Level.FINER, "have not a valid FormulaContext");
        }

        // The fallback context is built once and rebuilt only when the model changes, wrapping the
        // model in a one-sheet workbook.
        if ((context == null) || (context.getTableModel() != model)) {
            //构造FormulaContext
            context = (CellFormulaContext)FormulaFactory.getDefault().createFormulaContext();
            WorkSheet[] sheets = new WorkSheet[1];
            WorkSheet sheet = new WorkSheet("Sheet1", model);
            sheets[0] = sheet;
            WorkBook book = new WorkBook(sheets);
            context.setWorkBook(book);
            context.setWorkSheet(sheet);
        }
        return context;
    }
}
