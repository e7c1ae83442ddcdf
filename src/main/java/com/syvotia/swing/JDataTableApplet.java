/*
 * Applet showing a JDataTable in a scroll pane, set up with column sorting, an alternating row
 * color and a sorter-wrapped DefaultDataGridModel.
 */
package com.syvotia.swing;

import com.syvotia.swing.model.DefaultColumnSorter;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JScrollPane;

//============================================================
//    类名称：JDataTableApplet
//    类描述：JDataTable的小应用程序
//============================================================
@SuppressWarnings("serial")
public class JDataTableApplet extends JApplet
{
	
	private JDataTable dataTable;
	
	public JDataTableApplet()
	{
	}
	
    /**
     *  Applet的初始化方法:初始化内容面板
     */
	@Override
	public void init()
	{
		getContentPane().setLayout(new BorderLayout());
		
		// getDataTable returns null until init has run.
		dataTable=createDataTable();
		
		getContentPane().add(new JScrollPane(dataTable),BorderLayout.CENTER);
	}
	
	protected JDataGrid createDataGrid()
	{
		// Builds a fresh table on each call rather than returning the one held in the field.
		return createDataTable();
	}
	
	protected JDataTable createDataTable()
	{
		//创建表格面板
		JDataTable dataTable=new JDataTable();
		//定制表格面板
		dataTable.setAutoResizeMode(JDataTable.AUTO_RESIZE_OFF);
		
		// Client properties are set before setModel replaces the ResultSetTableModel from the
		// no-argument constructor with a sorter over DefaultDataGridModel.
		dataTable.putClientProperty("JDataGrid.columnSortingEnabled",Boolean.TRUE);
		
		dataTable.putClientProperty("JDataGrid.switchUnsortedOrderEnabled",Boolean.TRUE);
		
		dataTable.getRowHeader().putClientProperty("JLineBar.showArrowIcon", Boolean.TRUE);
		
		dataTable.setAlternatingRowBackground(new Color(224,224,224));
		//定制数据模型
		dataTable.setModel(new DefaultColumnSorter(new DefaultDataGridModel(99,26)));
		
		return dataTable;
	}
	
	public JDataTable getDataTable()
	{
		return dataTable;
	}
}
