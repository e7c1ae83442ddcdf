/*
 * Applet variant that shows a JDataTableBean in place of a bare table.
 */
package com.syvotia.swing;

import java.awt.BorderLayout;

public class JDataTableBeanApplet extends JDataTableApplet
{
	
	private JDataTableBean dataTableBean;

	@Override
	public void init()
	{
		// init does not call the superclass version, so the inherited table field stays unset and
		// getDataTable is redirected to the bean's table.
		getContentPane().setLayout(new BorderLayout());
		
		dataTableBean=createDataTableBean();
		
		getContentPane().add(dataTableBean,BorderLayout.CENTER);
	}
	
	protected JDataTableBean createDataTableBean()
	{
		JDataTableBean bean=new JDataTableBean();
		
		return bean;
	}
	
	public JDataTableBean getDataTableBean()
	{
		return dataTableBean;
	}
	
	@Override
	public JDataTable getDataTable()
	{
		return dataTableBean.getDataTable();
	}
}
