package com.syvotia.chart;

import static org.junit.Assert.*;

import org.junit.Test;

import com.syvotia.swing.DefaultBasicChartModel;

public class BasicChartTest {

    @Test
    public void legendDropsTheRemovedSeries() {
        ChartType[] types = {ChartType.BAR, ChartType.LINE, ChartType.PIE};
        for (int i = 0; i < types.length; i++) {
            DefaultBasicChartModel model = new DefaultBasicChartModel();
            model.addCategory("Q1", new double[0]);
            model.addCategory("Q2", new double[0]);
            model.addSeries("North", new double[] {3, 5});
            model.addSeries("South", new double[] {4, 2});
            model.addSeries("West", new double[] {1, 6});
            BasicChart chart = BasicChart.create(model, types[i]);

            model.removeSeries(1);

            LegendNode legend = chart.getLegendNode();
            assertEquals(types[i].toString(), 2, legend.getLegendCount());
            assertEquals(types[i].toString(), "North", legend.getTextNode(0).getText());
            assertEquals(types[i].toString(), "West", legend.getTextNode(1).getText());
        }
    }
}
