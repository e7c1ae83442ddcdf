/*
 * Builds a toolbar from the chart-toolbar configuration, using the host bean's ResourceManager but
 * its own ActionManager and UIFactory bound to this toolbar. The bean must be non-null. doChart
 * forwards to the bean's chart action, and setForComponent stores the chart that getForComponent
 * returns.
 */
package com.syvotia.swing;

import javax.swing.Action;
import javax.swing.JToolBar;

public class JChartBar extends JToolBar {
	
    private JBean bean;
    private ResourceManager resourceManager;
    private ActionManager actionManager;
    private UIFactory uiFactory;
    private AbstractChart chart;
    
    public JChartBar(JBean bean) {
    	super();
    	// Checked before any field is set, because the resource manager is taken from the bean.
    	if(bean == null) {
    		throw new NullPointerException("bean cannot be null");
    	}
    	this.bean = bean;
    	resourceManager = bean.getResourceManager();
    	actionManager = new ActionManager(resourceManager, this);
    	uiFactory = new UIFactory(resourceManager, actionManager);
    	initComponents();
    }
    
    public Action getAction(String name) {
    	return actionManager.getAction(name);
    }
    
    public void setForComponent(AbstractChart chart) {
    	AbstractChart oldValue = this.chart;
    	this.chart = chart;
    	
    }
    
    public AbstractChart getForComponent() {
    	return chart;
    }
    
    private void initComponents() {
        uiFactory.configureToolBar(this, "chart-toolbar");
    }
    
    public void doChart() {
    	// Fires the bean's Action named chart, or does nothing if the bean's ActionManager has
    	// none.
    	bean.invokeAction("chart");
    }
}
