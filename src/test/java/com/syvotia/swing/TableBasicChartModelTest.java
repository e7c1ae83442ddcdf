package com.syvotia.swing;

import static org.junit.Assert.*;

import org.junit.Test;

import com.syvotia.chart.BasicChart;
import com.syvotia.chart.ChartType;
import com.syvotia.chart.XYChart;
import com.syvotia.swing.cell.Cell;

public class TableBasicChartModelTest {

    @Test
    public void chartFollowsTheCells() {
        // Header row 0 names the categories, header column 0 the series; values in B2:C3.
        DefaultDataGridModel grid = new DefaultDataGridModel(3, 3);
        Object[][] cells = {{null, "Q1", "Q2"}, {"North", 3, 5}, {"South", 4, 2}};
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                grid.setValueAt(cells[r][c], r, c);
            }
        }
        XYChart chart = (XYChart) BasicChart.create(
                new TableBasicChartModel(grid, new Cell(1, 2, 1, 2)), ChartType.BAR);
        assertEquals(2, chart.getSeriesCount());
        assertEquals("North", chart.getLegendNode().getTextNode(0).getText());

        grid.setValueAt(9, 1, 2);
        grid.setValueAt("West", 2, 0);
        grid.setValueAt("Spring", 0, 1);

        assertEquals(9, chart.getValue(1, 0).intValue());
        assertEquals("West", chart.getLegendNode().getTextNode(1).getText());
        assertEquals("Spring", chart.getXAxisNode().getLabelModel().getElementAt(0));
    }
}
