/*
 * Shows a basic chart built by BasicChart.create from a model and a chart type. setModel and
 * setChartType reject null, store the new value and fire a property change. The component's own
 * Handler hears that change and rebuilds the chart from the event's new value and the other stored
 * property. The stored fields are therefore always updated before the rebuild reads them.
 */
package com.syvotia.swing;

import com.syvotia.chart.BasicChart;
import com.syvotia.chart.ChartType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class JBasicChart extends AbstractChart {
    private BasicChartModel model;
    private ChartType type;
    
    public JBasicChart() {
        this(ChartType.BAR);
    }
    
    public JBasicChart(ChartType type) {
        this(null, type);
    }
    
    /**
     * A null model is replaced with a DefaultBasicChartModel, while a null type is rejected. The
     * first chart is built directly. The handler is registered only afterwards, so later setter
     * calls rebuild it.
     */
    public JBasicChart(BasicChartModel model, ChartType type) {
        if (type == null) {
            throw new NullPointerException("type cannot be null");
        }
        this.type = type;
        this.model = model == null ? new DefaultBasicChartModel() : model;
        setChart(BasicChart.create(this.model, type));
        handler = new Handler();
        addPropertyChangeListener(handler);
    }

    public void setChartType(ChartType type) {
        if (type == null) {
            throw new NullPointerException("type cannot be null");
        }
        ChartType oldValue = this.type;
        this.type = type;
        firePropertyChange("chartType", oldValue, type);
    }

    public ChartType getChartType() {
        return this.type;
    }
    
    public void setModel(BasicChartModel model) {
        if (model == null) {
            throw new NullPointerException("model cannot be null");
        }
        BasicChartModel oldValue = this.model;
        this.model = model;
        firePropertyChange("model", oldValue, model);
    }
    
    public BasicChartModel getModel() {
        return this.model;
    }
    
    /**
     * Takes the model from the event rather than the field. It pairs that model with the current
     * type.
     */
    private void doModelChanged(PropertyChangeEvent e) {
        BasicChartModel model = (BasicChartModel) e.getNewValue();
        setChart(BasicChart.create(model, getChartType()));
    }
    
    /**
     * Pairs the event's new type with the stored model.
     */
    private void doChartTypeChanged(PropertyChangeEvent e) {
        ChartType type = (ChartType) e.getNewValue();
        setChart(BasicChart.create(getModel(), type));
    }
    
    /**
     * Listens to the component's own property changes and reacts only to "model" and "chartType".
     */
    private class Handler implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();
            if ("model".equals(property)) {
                doModelChanged(e);
            } else if ("chartType".equals(property)) {
                doChartTypeChanged(e);
            }
        }
        
    }
    /**
     * Set once in the constructor and registered as a listener on this component.
     */
    private Handler handler;

}
