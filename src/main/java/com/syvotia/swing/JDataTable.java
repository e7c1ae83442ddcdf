/*
 * Adds record navigation and editing commands to a JDataGrid backed by a ResultSetTableModel,
 * possibly wrapped by a DefaultColumnSorter and a DataGridModelAdapter. Rows move between three
 * index spaces: sorter rows as displayed, model rows, and data rows held by the result set model.
 * Navigation steps through the displayed order of the current page and hands off to the model's
 * own paging at page edges.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.model.DataGridModelAdapter;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.model.ResultSetTableModel;

import javax.swing.table.TableModel;

public class JDataTable extends JDataGrid
{
	
	public JDataTable()
	{
		this(new ResultSetTableModel());
	}
	
	public JDataTable(ResultSetTableModel model)
	{
		super(model);
	}
	
	public ResultSetTableModel getResultSetTableModel()
	{
		TableModel model=getModel();
		
		// Unwraps from the outside in, sorter then adapter; any other wrapping order or model type
		// yields null.
		if (model instanceof DefaultColumnSorter)
		{
			model=((DefaultColumnSorter)model).getTableModel();
		}
		
		if (model instanceof DataGridModelAdapter)
		{
			model=((DataGridModelAdapter)model).getTableModel();
		}
		
		if (model instanceof ResultSetTableModel)
		{
			return (ResultSetTableModel)model;
		}
		else return null;
	}
	
	private DefaultColumnSorter getSorter()
	{
		TableModel model=getModel();
		
		if (model instanceof DefaultColumnSorter)
		{
			return (DefaultColumnSorter)model;
		}
		else return null;
	}
	
	/**
	 * Without a sorter the index passes through unchanged, and the data-row helpers below do the
	 * same when no result set model is found.
	 */
	private int sorterToModelRow(int row)
	{
		DefaultColumnSorter sorter=getSorter();
		
		if (sorter!=null)
		{
			return sorter.sorterToModelRow(row);
		}
		else return row;
	}
	
	private int modelToSorterRow(int row)
	{
		DefaultColumnSorter sorter=getSorter();
		
		if (sorter!=null)
		{
			return sorter.modelToSorterRow(row);
		}
		else return row;
	}
	
	private int modelToDataRow(int row)
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		if (model!=null)
		{
			return model.modelToDataRow(row);
		}
		else return row;
	}
	
	private int dataToModelRow(int row)
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		if (model!=null)
		{
			return model.dataToModelRow(row);
		}
		else return row;
	}
	
	private int sorterToDataRow(int row)
	{
		return modelToDataRow(sorterToModelRow(row));
	}
	
	private int dataToSorterRow(int row)
	{
		return modelToSorterRow(dataToModelRow(row));
	}
	
	public void lastRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		if (model!=null)
		{
			if (model.getPageIndex()==model.getPageCount()-1)
			{
				// On the last page the target is the last displayed row converted to a data row,
				// so the sort order decides which record is last.
				model.setRowIndex(sorterToDataRow(model.getRowCount()-1));
			}
			else
			{
				model.lastRow();
			}
		}
	}
	
	public void firstRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		if (model!=null)
		{
			if (model.getPageIndex()==0)
			{
				model.setRowIndex(sorterToDataRow(0));
			}
			else
			{
				model.firstRow();
			}
		}
	}
	
	public void nextRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		// The current record is mapped data to model to sorter so the step follows the displayed
		// order.
		int index=model.dataToModelRow(model.getRowIndex());
		
		int sorterRow=modelToSorterRow(index);
		
		if (sorterRow<model.getRowCount()-1)
		{
			sorterRow++;
			
			index=sorterToModelRow(sorterRow);
			
			index=model.modelToDataRow(index);
			
			model.setRowIndex(index);
		}
		else if (model.getPageIndex()<model.getPageCount()-1)
		{
			// At the last displayed row of a non-final page the target is the next page's first
			// row; e.g. first index 100 and page size 50 give 150.
			index=model.getFirstRowIndex()+model.getPageSize();
			
			model.setRowIndex(index);
		}
	}
	
	public void previousRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		int index=model.dataToModelRow(model.getRowIndex());
		
		int sorterRow=modelToSorterRow(index);
		
		if (sorterRow>0)
		{
			sorterRow--;
			
			index=sorterToModelRow(sorterRow);
			
			index=model.modelToDataRow(index);
			
			model.setRowIndex(index);
		}
		else if (model.getPageIndex()>0)
		{
			// At the top of a later page the target is the row just before this page's first row.
			index=model.getFirstRowIndex()-1;
			
			model.setRowIndex(index);
		}
	}
	
	public void insertRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		if (model!=null)
		{
			model.moveToInsertRow();
		}
	}
	
	public void deleteRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		Cell cell=getSelectedCell();
		
		if (model!=null && cell!=null)
		{
			// Acts only when the selection covers every column from 0, and then only on the
			// selection's first row.
			boolean fullRow=cell.isFullRow(0,model.getColumnCount()-1);
			
			if (fullRow)
			{
				model.deleteRow(sorterToDataRow(cell.getFirstRow()));
			}
		}
	}
	
	public void refreshRow()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		Cell cell=getSelectedCell();
		
		if (model!=null && cell!=null)
		{
			boolean fullRow=cell.isFullRow(0,model.getColumnCount()-1);
			
			if (fullRow)
			{
				model.refreshRow(sorterToDataRow(cell.getFirstRow()));
			}
		}
	}
	
	public void acceptChanges()
	{
		ResultSetTableModel model=getResultSetTableModel();
		
		model.acceptChanges();
	}
}
