/*
 * Adapts the table speller to JDataGrid, taking per-cell classes from a DataGridModel and
 * selecting cells through the grid's own method.
 */
package com.syvotia.swing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class JDataGridSpeller extends JTableSpeller
{

	@Override
	protected Class getCellClass(JTable table,int row,int column)
	{
		JDataGrid dataGrid=(JDataGrid)table;
		
		TableModel model=dataGrid.getModel();
		
		if (model instanceof DataGridModel)
		{
			// A null per-cell class falls back to the column class.
			Class c=((DataGridModel)model).getCellClass(row,column);
			
			return (c==null)?table.getColumnClass(column):c;
		}
		else return table.getColumnClass(column);
	}

	@Override
	protected void selectCell(JTable table,int row,int column)
	{
		((JDataGrid)table).selectCell(row,column,true);
	}

}
