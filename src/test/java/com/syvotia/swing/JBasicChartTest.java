/*
 * Renders one two-series, three-category model as a bar, a line and a pie chart by switching the
 * type on the same JBasicChart. After each switch the bean is laid out and painted to an offscreen
 * image. The check then counts pixels in the second series' legend colour that lie outside the
 * legend, so a chart that paints no series fails.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

import com.syvotia.chart.BarChart;
import com.syvotia.chart.BasicChart;
import com.syvotia.chart.ChartType;
import com.syvotia.chart.LineChart;
import com.syvotia.chart.PieChart;

public class JBasicChartTest {

    @Test
    public void showsDefaultModelAsBarLineAndPie() {
        DefaultBasicChartModel model = new DefaultBasicChartModel();
        // Categories get empty value arrays; each series below supplies one value per category.
        model.addCategory("Q1", new double[0]);
        model.addCategory("Q2", new double[0]);
        model.addCategory("Q3", new double[0]);
        model.addSeries("North", new double[] {3, 5, 4});
        model.addSeries("South", new double[] {4, 2, 6});

        JBasicChart bean = new JBasicChart(model, ChartType.BAR);
        // Rendering hints are cleared so the fill colour is not blended at edges; a colour match
        // would otherwise miss pixels.
        bean.setRenderingHints(null); // plain pixels, so the series colour can be found exactly
        new JPanel().add(bean); // shown in a panel, the bean takes its font
        bean.setSize(400, 300);
        assertTrue(bean.getChart() instanceof BarChart);
        assertSeriesPainted(bean);

        bean.setChartType(ChartType.LINE);
        assertTrue(bean.getChart() instanceof LineChart);
        assertSeriesPainted(bean);

        bean.setChartType(ChartType.PIE);
        assertTrue(bean.getChart() instanceof PieChart);
        assertSeriesPainted(bean);
    }

    /** Both series show in the legend, and series 1's colour is painted outside the legend. */
    private static void assertSeriesPainted(JBasicChart bean) {
        // Layout runs before the legend bounds are read and before painting.
        bean.doLayout();
        BasicChart chart = (BasicChart) bean.getChart();
        assertEquals(2, chart.getLegendNode().getLegendCount());
        assertEquals("South", chart.getLegendNode().getTextNode(1).getText());

        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        bean.paint(g);
        g.dispose();

        // The legend icon's fill must be a Color for the cast; its RGB is the colour searched for.
        int rgb = ((Color) chart.getLegendNode().getIconNode(1).getFillPaint()).getRGB();
        java.awt.Rectangle legend = chart.getLegendNode().getPaintBounds(null);
        int count = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Legend pixels are excluded, so the icon alone cannot satisfy the count.
                if (image.getRGB(x, y) == rgb && !legend.contains(x, y)) {
                    count++;
                }
            }
        }
        // More than 20 matching pixels are needed, a threshold above what a stray match would
        // give.
        assertTrue(chart.getClass().getName() + " painted no series", count > 20);
    }
}
