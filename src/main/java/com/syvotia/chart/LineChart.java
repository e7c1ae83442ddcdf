/*
 * Draws each data series of the chart model as a polyline link child with a matching coloured
 * legend entry, over the grid and axes inherited from XYChart. init builds one link and one legend
 * entry per series, using the same colour index for both. doLayout, guarded by the init flag,
 * divides the area into title, legend, labels, axes and grid, then rebuilds every link's points
 * from the model values. Value and category events only trigger a new layout, series insertion and
 * deletion edit links and legends in place, and a null event rebuilds everything.
 */
package com.syvotia.chart;

import com.syvotia.chart.geom.PolylineLink;
import com.syvotia.swing.BasicChartModel;
import com.syvotia.swing.event.BasicChartModelEvent;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 折线图表，每一个系列用一条折线(polyline link)表示，
 * 这些link是图表的子组件，不可移动、缩放和编辑，所以称它们为series link。
 */
public class LineChart extends XYChart {
    
    /** 颜色生成器，为每一个系列生成颜色，用于折线组件（link）和对应legend图标的颜色 */
    private ColorPicker colorPicker = new ColorPicker();
    /** 此即折线列表，每一个折线link表示一个系列 */
    private List series;
    /** 与图表组件其它区域的距离间隙 */
    private int gap = 6;
    /** 折线图表是否已初始化，如果已初始化则为true，否则为false */
    private boolean init;
    
    public LineChart() {
        init();
    }

    public LineChart(BasicChartModel model) {
        super(model);
        init();
    }

    public LineChart(BasicChartModel model, int orientation) {
        super(model, orientation);
        init();
    }
    
    /**
     * Link i and legend icon i both take colorPicker.get(i), which keeps line and legend colours
     * paired; init becomes true only after both loops finish.
     */
    private void init() {
        int seriesCount = getSeriesCount();
        series = new ArrayList(seriesCount);
        for (int i = 0; i < seriesCount; i++) {
            Link n = createSeriesLink();
            
            n.setDrawPaint(colorPicker.get(i));
            
            series.add(n);
            addNode(n, 0);
        }
        
        LegendNode legend = getLegendNode();
        for (int i = 0; i < seriesCount; i++) {
            legend.addLegend(getSeriesName(i));
            Node icon = legend.getIconNode(i);
            // 由于图标和系列link为相同颜色
            icon.setFillPaint(colorPicker.get(i));
        }
        init = true;
        
        revalidate();
        repaint();
    }
    
    /**
     * 创建系列连线
     */
    protected Link createSeriesLink() {
        Link link = new PolylineLink();
        link.setMovable(false);
        link.setResizable(false);
        link.setEditable(false);
        return link;
    }
    
    /**
     * 返回折线图表的系列组件
     */
    public Link getSeriesLink(int seriesIndex) {
        // The list position equals the series index, and the same order as the legend entries.
        return (Link)series.get(seriesIndex);
    }
    
    /**
     * 当事件为null时重新设置折线图表，
     * 即原来所有的link和legend都要删除并重新再建，以便于其相符合图表模型
     */
    public void chartChanged(BasicChartModelEvent e) {
        super.chartChanged(e);
        // init is cleared first, so doLayout does nothing while the links and legend entries are
        // removed and rebuilt.
        if (e == null && init) {
            init = false;
            // 重置系列数据，使数据与模型一致
            removeNode(series);
            getLegendNode().removeAllNode();
            series = null;
            init();
        }
    }

    public void doLayout() {
        if (!init) return;

        Insets margin = getMargin();
        
        int x = getX();
        int y = getY();
        int width = getWidth();
        int height = getHeight();

        // insets.left insets.right insets.top insets.bottom
        x += margin.left;
        y += margin.top;
        width -= (margin.left + margin.right);
        height -= (margin.top + margin.bottom);
        // width height是包除insets之外的空间
        
        Node title = getTitleNode();
        Node legend = getLegendNode();
        Node xlabel = getXLabelNode();
        Node ylabel = getYLabelNode();
        AxisNode xaxis = getXAxisNode();
        AxisNode yaxis = getYAxisNode();
        GridNode grid = getGridNode();
        
        Dimension d = null;
        
        // title位于chart上方
        d = title.getPreferredSize();
        // The title is centred horizontally at the top and clamped to the available width and
        // height; everything below starts after it plus gap.
        title.setBounds(x + Math.max(0, (width - d.width) / 2), y,
                Math.min(d.width, width), Math.min(d.height, height));
        y += d.height;
        y += gap;
        height -= d.height + gap;
        
        // legend位于右侧
        d = legend.getPreferredSize();
        // The legend sits at the right edge, centred vertically in the remaining height; its width
        // plus gap is then taken from the plot width.
        legend.setBounds(x + width - d.width, y + Math.max(0, (height - d.height) / 2),
                Math.min(d.width, width), Math.min(d.height, height));
        width -= d.width + gap;
        
        // x label位于底部，y label位于左侧
        Dimension dx = xlabel.getPreferredSize();
        Dimension dy = ylabel.getPreferredSize();
        // The y label goes at the left edge and the x label along the bottom of what remains;
        // their sizes are then taken from the plot area.
        ylabel.setBounds(x, y + (height - dy.height - dx.height) / 2,
                Math.min(dy.width, width), Math.min(dy.height, height));
        x += dy.width;
        width -= dy.width;
        xlabel.setBounds(x + (width - dx.width - dy.width) / 2, y + height - dx.height,
                Math.min(dx.width, width), Math.min(dx.height, height));
        height -= dx.height;
        
        // x,y axis分别位于x label上方和y label右侧，间隔gap
        x += gap;
        width -= gap;
        height -= gap;
        
        dx = xaxis.getPreferredSize();
        dy = yaxis.getPreferredSize();
        x += dy.width;
        width -= dy.width;
        height -= dx.height;
        // The y axis runs down the left edge of the plot area and the x axis along its bottom, so
        // both origins meet at the bottom-left corner.
        yaxis.setLocation(x, y, x, y + height);
        xaxis.setLocation(x, y + height, x + width, y + height);
        yaxis.setOriginY(yaxis.getHeight());
        xaxis.setOriginX(0);
        
        // grid左下角为原点，需调整坐标y
        // grid size是根据两轴的majorTickSpacing来确定的
        grid.setBounds(x, y, width, height);
        // Grid origin at height below the grid's top, which is its bottom-left corner.
        grid.setOriginLocation(0, height);
        
        // h leaves a gap at the top of the plot area, and values are scaled to this height.
        int h = height - gap;
        int seriesCount = getSeriesCount();
        int categoryCount = getCategoryCount();
        int xspace = width;
        int yspace = h;
        
        // Example: width 300 with 4 categories gives xspace 75; h 200 with 3 series gives yspace
        // 66.
        if (categoryCount > 0) xspace = width / categoryCount;
        if (seriesCount > 0) yspace = h / seriesCount;
        
        xaxis.setMajorTickSpacing(xspace);
        yaxis.setMajorTickSpacing(yspace);
        
        // xspace,yspace可能为0,由此需对它们进行校正
        xspace = Math.max(1, xspace);
        yspace = Math.max(1, yspace);
        // grid size不能小于1，否则grid node会抛异常
        grid.setGridSize(xspace, yspace);
        
        Point2D range = getRangeValue();
        // deltah is pixels per data unit, and unit is its inverse, data units per pixel.
        double deltah = delta(h);
        double unit = unit(deltah);
        // x轴与y轴使用相同的单位值
        xaxis.setUnitValue(unit);
        yaxis.setUnitValue(unit);
        
        int nodeWidth = 0;
        // Each category gets a slot 2*nodeWidth wide, with its point at the slot centre. Example:
        // width 300 and 4 categories give nodeWidth 37 and points at x+37, x+111, x+185, x+259.
        if (categoryCount > 0) nodeWidth = width / (categoryCount * 2);
        for (int j = 0; j < seriesCount; j++) {
            int x0 = x;
            Link link = getSeriesLink(j);
            // Clears the points from the previous layout before adding new ones.
            link.reset();
            for (int i = 0; i < categoryCount; i++) {
                // start point
                x0 += nodeWidth;
                // 数据值
                Number number = getValue(i, j);
                // Missing values plot as 0.
                double n = 0;
                if (number != null) {
                    n = number.doubleValue();
                }
                
                int nodeHeight = BasicChartUtil.calculateNodeHeight(range, n, h, true);
                // 注意y是减
                int y0 = y + height - nodeHeight;
                
                // The first category sets both endpoints, the last moves the end, and the ones
                // between add points. With a single category only the first branch runs, so start
                // and end coincide.
                if (i == 0) {
                    link.setLocation(x0, y0, x0, y0);
                } else if (i == categoryCount - 1) {
                    link.setEndLocation(x0, y0);
                } else {
                    link.addPoint(x0, y0);
                }
                x0 += nodeWidth;
            }
        }
    }

    /**
     * 返回像素与一个数据值单位的比例，即一个数据单位对应的像素数
     * <br>如果最大值与最小值相同则返回0
     */
    private double delta(int i) {
        // Example with i=200: range 0..50 gives 4 px per unit, -20..30 gives 200/50=4, and
        // -40..-10 gives 200/40=5.
        Point2D p = getRangeValue();
        double min = p.getX();
        double max = p.getY();
        // max与min相同时delta为0
        double delta = 0;
        if (max != min) {
            if (min >= 0) {
                // max>min>=0
                delta = i / max;
            } else if (max <= 0) {
                // min<max<=0
                delta = i / Math.abs(min);
            } else {
                // min<0<max
                delta = i / (max - min);
            }
        }
        return delta;
    }
    
    /**
     * delta的倒数
     */
    private double unit(double delta) {
        // delta为0则不能除
        if (delta == 0) return delta;
        return 1.0 / delta;
    }
    
    //------------------------ edit value event handler ------------------------//

    /**
     * 类别数据值变更，重新布局折线图表，即重新计算系列link的端点
     */
    void categoryValueUpdated(int index0, int index1) {
        // 多个单位值发生变更
        revalidate();
        repaint();
    }
    
    /**
     * 系列数据值变更，重新布局折线图表，即重新计算所有link的坐标
     */
    void seriesValueUpdated(int index0, int index1) {
        revalidate();
        repaint();
    }
    
    //------------------------ move category event handler ------------------------//
    
    /**
     * 插入类别后重新布局，link的点在doLayout中重建
     */
    void categoryInserted(int index0, int index1) {
        // 必须重画
        revalidate();
        repaint();
    }
    
    void seriesInserted(int index0, int index1) {
        // 增加系列link
        int seriesCount = getSeriesCount();
        // Each link goes into the series list at position i, so the list keeps matching series
        // indices; link and icon share the colour index seriesCount + i.
        for (int i = index0; i <= index1; i++) {
            Link l = createSeriesLink();
            l.setDrawPaint(colorPicker.get(seriesCount + i));

            series.add(i, l);
            addNode(l, 0);
        }
        
        LegendNode legend = getLegendNode();
        for (int i = index0; i <= index1; i++) {
            // 添加series legend & color
            legend.addLegend(getSeriesName(i), i);
            Node icon = legend.getIconNode(i);
            icon.setFillPaint(colorPicker.get(seriesCount + i));
        }
        
        revalidate();
        repaint();
    }
    
    void categoryDeleted(int index0, int index1) {
        // 这种情况需要重画
        revalidate();
        repaint();
    }
    
    /**
     * 删除系列link
     */
    void seriesDeleted(int index0, int index1) {
        // 删除折线图表相应的系列组件(link)
        List l = series.subList(index0, index1 + 1);
        removeNode(l);
        l.clear();
        
        LegendNode legend = getLegendNode();
        for (int i = index0; i <= index1; i++) {
            // Removes at index0 each time, because later entries shift down; deleting 2..4 removes
            // legend 2 three times.
            legend.removeLegend(index0);
        }
        revalidate();
        repaint();
    }
}
