/*
 * Draws a pie chart as one ArcNode per (category, series) cell of the chart model, plus a title
 * and a legend. init builds a category-by-series grid of slices and one legend entry per series.
 * The model callbacks insert or remove rows and columns of that grid so it stays in step with the
 * model. doLayout places the title, then the legend, then lays the slices around one square, each
 * sweeping an angle proportional to its value. A null chartChanged event throws the grid away and
 * builds it again.
 */
package com.syvotia.chart;

import com.syvotia.chart.geom.ArcNode;
import com.syvotia.swing.BasicChartModel;
import com.syvotia.swing.event.BasicChartModelEvent;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Pie chart.
 */
public class PieChart extends BasicChart {
    private ColorPicker colorPicker;
    /**
     * One inner list per category, each holding one ArcNode per series, so getPieNode(i, j) looks
     * up the category first and then the series.
     */
    private List categorys;
    private int gap;
    /**
     * Stays false while the slice grid is missing or being rebuilt, so doLayout does nothing until
     * init has finished.
     */
    private boolean init;

    public PieChart() {
        this.colorPicker = new ColorPicker();
        this.gap = 6;//与饼图的间隔
        init();
    }

    public PieChart(BasicChartModel model) {
        super(model);
        this.colorPicker = new ColorPicker();
        this.gap = 6;
        init();
    }

    private void init() {
        int m = getSeriesCount();
        int n = getCategoryCount();
        this.categorys = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            List l = new ArrayList(m);
            for (int j = 0; j < m; j++) {
                Node o = createPieNode();
                // The colour comes from the series index j, so a series has the same colour in
                // every category and matches its legend icon at index i below.
                o.setFillPaint(colorPicker.get(j));
                l.add(o);
            }
            categorys.add(l);
            addNode(l, 0);
        }
        //设置Legend颜色
        LegendNode tmp = getLegendNode();
        for (int i = 0; i < m; i++) {
            tmp.addLegend(getSeriesName(i));
            Node icon = tmp.getIconNode(i);
            icon.setFillPaint(colorPicker.get(i));
        }
        this.init = true;
        revalidate();
        repaint();
    }

    private Node createPieNode() {
        ArcNode n = new ArcNode();
        n.setMovable(false);
        n.setResizable(false);
        n.setEditable(false);
        return n;
    }

    private ArcNode getPieNode(int category, int series) {
        List l = (List) categorys.get(category);
        return (ArcNode) l.get(series);
    }

    private void removeCategorys() {
        if (categorys == null)
            return;
        for (int i = 0, n = categorys.size(); i < n; i++) {
            List l = (List) categorys.get(i);
            removeNode(l);
        }
    }

    public void chartChanged(BasicChartModelEvent e) {
        super.chartChanged(e);
        // Only a null event on an already built chart triggers a full rebuild. Clearing init first
        // keeps doLayout from running while categorys is null.
        if (e == null && init) {
            init = false;
            removeCategorys();
            getLegendNode().removeAllNode();
            categorys = null;
            init();
        }
    }

    public void doLayout() {
        if (!init)
            return;
        Insets insets = getMargin();
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        //画图区
        x += insets.left;
        y += insets.top;
        w -= insets.left + insets.right;
        h -= insets.top + insets.bottom;
        //Title
        Node title = getTitleNode();
        Node legend = getLegendNode();
        Dimension d = null;
        d = title.getPreferredSize();
        // Centres the title horizontally and clips it to the drawing area. The space below it is
        // then given up, plus gap.
        title.setBounds(x + Math.max(0, (w - d.width) / 2), y, Math.min(d.width, w), Math.min(d.height, h));
        y += d.height;
        y += gap;
        h -= d.height + gap;
        //Legend
        d = legend.getPreferredSize();
        // Puts the legend at the right edge, centred vertically. The pie keeps the width to its
        // left, minus gap.
        legend.setBounds(x + w - d.width, y + Math.max(0, (h - d.height) / 2), Math.min(d.width, w), Math.min(d.height, h));
        w -= d.width + gap;
        //饼图区域
        Point2D p = getRangeValue();
        double min = p.getX();
        double sum = getSumValue(min).doubleValue();
        int m = getSeriesCount();
        int n = getCategoryCount();
        double delta = 0.0;
        // Degrees per unit of value, after reserving one gap per category. With n = 2, gap = 6 and
        // sum = 100, delta = 348 / 100 = 3.48, so a value of 25 (min 0) sweeps 87 degrees. A zero
        // sum leaves every extent at 0.
        if (sum != 0)
            delta = (360 - n * gap) / sum;
        double start = 0.0;//从东方开始画图
        // Slices share one square of side min(w, h), centred in the remaining area, so the pie
        // stays round.
        int size = Math.min(w, h);//饼图使用正方形区域
        x += (w - size) / 2;
        y += (h - size) / 2;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < m; j++) {
                ArcNode node = getPieNode(i, j);
                Number number = getValue(i, j);
                double value = 0.0;
                // A null cell counts as 0, so its slice keeps a zero extent but still takes its
                // place in the sequence.
                if (number != null) {
                    value = number.doubleValue();
                    value -= min;
                }
                double extent = value * delta;
                ArcNode temp = node;
                temp.setBounds(x, y, size, size);
                temp.setAngleStart(start);
                temp.setAngleExtent(extent);
                start += extent;
            }
            // Adds the blank wedge of gap degrees that separates one category from the next.
            start += gap;
        }
    }

    void categoryValueUpdated(int min, int max) {
        revalidate();
        repaint();
    }

    void seriesValueUpdated(int min, int max) {
        revalidate();
        repaint();
    }

    void categoryInserted(int index0, int index1) {
        int m = getSeriesCount();
        for (int i = index0; i <= index1; i++) {
            List l = new ArrayList(m);
            for (int j = 0; j < m; j++) {
                Node o = createPieNode();
                o.setFillPaint(colorPicker.get(j));
                l.add(o);
            }
            // Inserting at i keeps the categorys index equal to the model's category index.
            categorys.add(i, l);
            addNode(l, 0);
        }
        revalidate();
        repaint();
    }

    void seriesInserted(int index0, int index1) {
        int m = getSeriesCount();
        int n = getCategoryCount();
        int p = index1 - index0 + 1;
        for (int i = 0; i < n; i++) {
            List s = (List) categorys.get(i);
            List l = new ArrayList(p);
            for (int j = index0; j <= index1; j++) {
                Node o = createPieNode();
                o.setFillPaint(colorPicker.get(m + j));
                l.add(o);
            }
            // Inserting at index0 keeps each category's slice order lined up with the legend
            // order.
            s.addAll(index0, l);
            addNode(l, 0);
        }
        //向Legend添加颜色块
        LegendNode tmp = getLegendNode();
        for (int i = index0; i <= index1; i++) {
            tmp.addLegend(getSeriesName(i), i);
            Node icon = tmp.getIconNode(i);
            icon.setFillPaint(colorPicker.get(m + i));
        }
        revalidate();
        repaint();
    }

    void categoryDeleted(int index0, int index1) {
        // A subList view, so clear() below also removes these categories from categorys.
        List nodes = categorys.subList(index0, index1 + 1);
        for (int i = 0, n = nodes.size(); i < n; i++) {
            List l = (List) nodes.get(i);
            removeNode(l);
        }
        nodes.clear();
        revalidate();
        repaint();
    }

    void seriesDeleted(int index0, int index1) {
        for (int i = 0, n = categorys.size(); i < n; i++) {
            List c = (List) categorys.get(i);
            List nodes = c.subList(index0, index1 + 1);
            removeNode(nodes);
            nodes.clear();
        }
        LegendNode tmp = getLegendNode();
        for (int i = index0; i <= index1; i++) {
            // Removing at index0 each time works because every removal shifts the later entries
            // down. Deleting 1..3 removes index 1 three times.
            tmp.removeLegend(index0);
        }
        revalidate();
        repaint();
    }
}
