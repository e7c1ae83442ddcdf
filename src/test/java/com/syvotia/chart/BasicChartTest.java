/*
 * Checks that charts built on a basic chart model follow later model changes. It covers three
 * cases: a removed series leaves the legend of each chart type, negative bar values stay within
 * the chart's height, and header edits in a backing table relabel the x axis without adding
 * listeners.
 */
package com.syvotia.chart;

import static org.junit.Assert.*;

import org.junit.Test;

import com.syvotia.swing.DefaultBasicChartModel;

public class BasicChartTest {

    @Test
    public void legendDropsTheRemovedSeries() {
        ChartType[] types = {ChartType.BAR, ChartType.LINE, ChartType.PIE};
        // Each chart type gets a fresh model and chart, and the type's name is the assertion
        // message, so a failure shows which type broke.
        for (int i = 0; i < types.length; i++) {
            DefaultBasicChartModel model = new DefaultBasicChartModel();
            model.addCategory("Q1", new double[0]);
            model.addCategory("Q2", new double[0]);
            model.addSeries("North", new double[] {3, 5});
            model.addSeries("South", new double[] {4, 2});
            model.addSeries("West", new double[] {1, 6});
            BasicChart chart = BasicChart.create(model, types[i]);

            // Index 1 is "South", the second series added, so the legend must close up to North
            // then West.
            model.removeSeries(1);

            LegendNode legend = chart.getLegendNode();
            assertEquals(types[i].toString(), 2, legend.getLegendCount());
            assertEquals(types[i].toString(), "North", legend.getTextNode(0).getText());
            assertEquals(types[i].toString(), "West", legend.getTextNode(1).getText());
        }
    }

    @Test
    public void negativeBarsFitTheChart() {
        DefaultBasicChartModel model = new DefaultBasicChartModel();
        // Here the series comes first and each category brings its value, the reverse of the
        // legend test; both values, -10 and -50, are negative.
        model.addSeries("Loss", new double[0]);
        model.addCategory("Q1", new double[] {-10});
        model.addCategory("Q2", new double[] {-50});
        BarChart chart = new BarChart(model);
        chart.setBounds(0, 0, 400, 300);
        chart.doLayout();
        // Only rectangle nodes are checked, each against the 300-pixel height set above.
        for (Object o : chart.getNodeList()) {
            if (o instanceof com.syvotia.chart.geom.RectangleNode) {
                assertTrue(((Node) o).getHeight() <= 300);
            }
        }
    }

    @Test
    public void headerEditsRelabelTheAxisWithoutPilingUpListeners() {
        javax.swing.table.DefaultTableModel table = new javax.swing.table.DefaultTableModel(
            new Object[][] {{"", "Q1", "Q2"}, {"North", 1, 2}, {"South", 3, 4}},
            new Object[] {"A", "B", "C"});
        com.syvotia.swing.TableBasicChartModel model = new com.syvotia.swing.TableBasicChartModel(
            table, new com.syvotia.swing.cell.Cell(1, 2, 1, 2));
        BarChart chart = new BarChart(model);
        int listeners = model.getBasicChartModelListeners().length;
        // Five edits go to the same header cell. The listener count taken before must still hold,
        // and the axis shows only the last text, "Jan4".
        for (int i = 0; i < 5; i++) {
            table.setValueAt("Jan" + i, 0, 1);
        }
        assertEquals(listeners, model.getBasicChartModelListeners().length);
        assertEquals("Jan4", ((TextNode) chart.getXAxisNode().getNode(0)).getText());
    }
}
