/*
 * Draws a grouped bar chart: each category holds a list of bar nodes, one per series, coloured by
 * series index, and each series has a legend entry in the same colour. The inherited model hooks
 * add or remove node lists and legend entries so they stay aligned with the model. doLayout
 * recomputes every position and size from the current model values. The init flag marks when the
 * node lists match the model, and layout and full rebuilds are skipped while it is false.
 */
package com.syvotia.chart;

import com.syvotia.chart.geom.RectangleNode;
import com.syvotia.swing.BasicChartModel;
import com.syvotia.swing.event.BasicChartModelEvent;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class BarChart extends XYChart
{
  private static final Logger log = Logger.getLogger(BarChart.class.getName());
  private static final int MIN_COUNT = 5;
  private List categorys;
  private ColorPicker colorPicker = new ColorPicker();
  private int gap = 6;
  /**
   * Still false while the superclass constructor runs, where setModel calls chartChanged(null)
   * before this class's fields, colorPicker included, are set; the flag keeps that call from
   * rebuilding.
   */
  private boolean init;
  
  public BarChart() {
    init();
  }
  
  public BarChart(BasicChartModel model) {
    super(model);
    init();
  }
  
  public BarChart(BasicChartModel model, int orientation) {
    super(model, orientation);
    init();
  }
  
  /**
   * Colouring by series index gives each series one colour across all categories, and the legend
   * icon of series i uses the same colour.
   */
  private void init() {
    int seriesCount = getSeriesCount();
    int categoryCount = getCategoryCount();
    categorys = new ArrayList(categoryCount);
    for (int i = 0; i < categoryCount; i++)
    {
      List l = new ArrayList(seriesCount);
      for (int j = 0; j < seriesCount; j++)
      {
        Node node = createBarNode();
        node.setFillPaint(colorPicker.get(j));
        l.add(node);
      }
      categorys.add(l);
      addNode(l, 0);
    }
    LegendNode legend = getLegendNode();
    for (int i = 0; i < seriesCount; i++) {
      legend.addLegend(getSeriesName(i));
      Node icon = legend.getIconNode(i);
      icon.setFillPaint(colorPicker.get(i));
    }
    init = true;
    revalidate();
    repaint();
  }
  
  private Node createBarNode()
  {
    RectangleNode n = new RectangleNode();
    n.setMovable(false);
    n.setResizable(false);
    n.setEditable(false);
    return n;
  }
  
  private Node getBarNode(int category, int series) {
    return (Node)((List)categorys.get(category)).get(series);
  }
  
  private void removeCategorys() {
    if (categorys == null) return;
    int n = categorys.size();
    for (int i = 0; i < n; i++) {
      List l = (List)categorys.get(i);
      removeNode(l);
    }
  }
  
  public void chartChanged(BasicChartModelEvent e)
  {
    super.chartChanged(e);
    // A null event comes from setModel replacing the whole model, so all bars and legend entries
    // are discarded and rebuilt; init is cleared first so doLayout does nothing until the lists
    // are rebuilt.
    if ((e == null) && (init)) {
      init = false;
      removeCategorys();
      getLegendNode().removeAllNode();
      categorys = null;
      init();
    }
  }
  
  /**
   * Carves the bounds down step by step: margins, the title at the top, the legend on the right,
   * the axis labels at left and bottom, then the axes. The rectangle left over is the plot area
   * that holds the bars.
   */
  public void doLayout() {
    if (!init) return;
    Insets margin = getMargin();
    int x = getX();
    int y = getY();
    int width = getWidth();
    int height = getHeight();
    
    x += margin.left;
    y += margin.top;
    width -= margin.left + margin.right;
    height -= margin.top + margin.bottom;
    
    Dimension d = null;
    Node title = getTitleNode();
    Node legend = getLegendNode();
    Node xlabel = getXLabelNode();
    Node ylabel = getYLabelNode();
    AxisNode xaxis = getXAxisNode();
    AxisNode yaxis = getYAxisNode();
    GridNode grid = getGridNode();
    
    d = title.getPreferredSize();
    title.setBounds(x + Math.max(0, (width - d.width) / 2), y, 
      Math.min(d.width, width), Math.min(d.height, height));
    y += d.height + this.gap;
    height -= d.height + this.gap;
    
    d = legend.getPreferredSize();
    legend.setBounds(x + width - d.width, y + 
      Math.max(0, (height - d.height) / 2), Math.min(d.width, width), Math.min(d.height, height));
    width -= d.width + this.gap;
    
    Dimension dx = xlabel.getPreferredSize();
    Dimension dy = ylabel.getPreferredSize();
    ylabel.setBounds(x, y + (height - dy.height - dx.height) / 2, 
      Math.min(dy.width, width), Math.min(dy.height, height));
    x += dy.width;
    width -= dy.width;
    xlabel.setBounds(x + (width - dx.width - dy.width) / 2, y + 
      height - dx.height, Math.min(dx.width, width), Math.min(dx.height, height));
    
    height -= dx.height;
    x += this.gap;
    width -= this.gap;
    height -= this.gap;
    
    dx = xaxis.getPreferredSize();
    dy = yaxis.getPreferredSize();
    x += dy.width;
    width -= dy.width;
    height -= dx.height;
    yaxis.setLocation(x, y, x, y + height);
    xaxis.setLocation(x, y + height, x + width, y + height);
    Point2D range = getRangeValue();
    // radio is the share of the value range below zero, so originY is the zero line's distance
    // from the axis top; e.g. range -10..30 gives 0.25 and, on a 200 pixel axis, originY 150.
    double radio = calculateOriginRadio(range);
    int originX = 0;
    int originY = (int)(yaxis.getHeight() * (1.0D - radio));
    yaxis.setOriginY(originY);
    xaxis.setOriginX(originX);
    grid.setBounds(x, y, width, height);
    grid.setOriginLocation(0, originY);
    int h = height - this.gap;
    
    int seriesCount = getSeriesCount();
    int categoryCount = getCategoryCount();
    int xspace = width;
    int yspace = h;
    if (categoryCount > 0) xspace = width / categoryCount;
    // Dividing by at least five keeps five grid rows even with one or two series; e.g. h 200 and 2
    // series give a spacing of 40.
    if (seriesCount > 0) yspace = h / (seriesCount < 5 ? 5 : seriesCount);
    xaxis.setMajorTickSpacing(xspace);
    yaxis.setMajorTickSpacing(yspace);
    // Tick spacing is already set; only the grid size is clamped, because integer division gives 0
    // when width or h is smaller than the divisor.
    xspace = Math.max(1, xspace);
    yspace = Math.max(1, yspace);
    grid.setGridSize(xspace, yspace);
    // deltah is pixels per value unit and unit its inverse, the value covered by one pixel; both
    // are 0 for a flat range.
    double deltah = delta(h);
    double unit = unit(deltah);
    xaxis.setUnitValue(unit);
    yaxis.setUnitValue(unit);
    
    int nodeWidth = 0;
    // Bars share the width left after one gap on each side of every category; e.g. width 400, gap
    // 6, 3 categories and 2 series give (400 - 36) / 6 = 60 pixels per bar.
    if ((seriesCount > 0) && (categoryCount > 0)) nodeWidth = (width - this.gap * 2 * categoryCount) / (seriesCount * categoryCount);
    for (int i = 0; i < categoryCount; i++) {
      x += this.gap;
      for (int j = 0; j < seriesCount; j++) {
        Node node = getBarNode(i, j);
        
        Number number = getValue(i, j);
        double n = 0.0D;
        if (number != null) n = number.doubleValue();
        int nodeHeight = BasicChartUtil.calculateNodeHeight(range, n, h, true);
        if (log.isLoggable(java.util.logging.Level.FINE)) {
          log.fine(new StringBuilder().append("height=").append(height).append(",n=").append(n).append(",nodeHeight=").append(nodeHeight).append(",originY=").append(originY).toString());
        }
        // Positive bars rise from the zero line, so their top is the origin minus the height;
        // negative bars hang down from it, since calculateNodeHeight2 returns a positive height
        // for them too. A null value counts as 0 and gives a zero-height bar.
        if (n >= 0.0D) node.setBounds(x, y + originY - nodeHeight, nodeWidth, nodeHeight);
        else {
          node.setBounds(x, y + originY, nodeWidth, nodeHeight);
        }
        x += nodeWidth;
      }
      x += this.gap;
    }
  }
  
  

  /**
   * Pixels per value unit over i pixels: the span is max when no value is negative, |min| when
   * none is positive, else max - min; e.g. 200 pixels over 0..50 gives 4. It is 0 when min equals
   * max, as for an empty model.
   */
  private double delta(int i)
  {
    Point2D p = getRangeValue();
    double min = p.getX();
    double max = p.getY();
    double delta = 0.0D;
    if (max != min) {
      if (min >= 0.0D) delta = i / max; else
        if (max <= 0.0D) delta = i / Math.abs(min); else
          delta = i / (max - min);
    }
    return delta;
  }
  
  private double unit(double delta) {
    // Returning 0 instead of dividing keeps a flat range from producing infinity.
    if (delta == 0.0D) return delta;
    return 1.0D / delta;
  }
  

  /**
   * Bar sizes are computed only in doLayout, so a value change needs just a new layout and
   * repaint.
   */
  void categoryValueUpdated(int index0, int index1)
  {
    revalidate();
    repaint();
  }
  

  void seriesValueUpdated(int index0, int index1)
  {
    revalidate();
    repaint();
  }
  

  /**
   * Each list is inserted at its own index in turn, so existing categories from index0 onward
   * shift right as in the model.
   */
  void categoryInserted(int index0, int index1)
  {
    int seriesCount = getSeriesCount();
    for (int i = index0; i <= index1; i++) {
      List l = new ArrayList(seriesCount);
      for (int j = 0; j < seriesCount; j++) {
        Node node = createBarNode();
        node.setFillPaint(colorPicker.get(j));
        l.add(node);
      }
      categorys.add(i, l);
      addNode(l, 0);
    }
    revalidate();
    repaint();
  }
  

  void seriesInserted(int index0, int index1)
  {
    int seriesCount = getSeriesCount();
    int categoryCount = getCategoryCount();
    int n = index1 - index0 + 1;
    for (int i = 0; i < categoryCount; i++) {
      List category = (List)categorys.get(i);
      List l = new ArrayList(n);
      for (int j = index0; j <= index1; j++) {
        Node node = createBarNode();
        // The colour index is offset by the current series count, and the legend icon below uses
        // the same index, so a new bar and its legend icon share a colour.
        node.setFillPaint(colorPicker.get(seriesCount + j));
        l.add(node);
      }
      category.addAll(index0, l);
      addNode(l, 0);
    }
    LegendNode legend = getLegendNode();
    for (int i = index0; i <= index1; i++) {
      legend.addLegend(getSeriesName(i), i);
      Node icon = legend.getIconNode(i);
      icon.setFillPaint(colorPicker.get(seriesCount + i));
    }
    revalidate();
    repaint();
  }
  

  void categoryDeleted(int index0, int index1)
  {
    // The sub list is a view of categorys: its lists are detached from the chart first, then
    // clearing it removes that range from categorys itself.
    List nodes = categorys.subList(index0, index1 + 1);
    int n = nodes.size();
    for (int i = 0; i < n; i++) {
      List l = (List)nodes.get(i);
      removeNode(l);
    }
    nodes.clear();
    revalidate();
    repaint();
  }
  

  void seriesDeleted(int index0, int index1)
  {
    int n = categorys.size();
    for (int i = 0; i < n; i++) {
      List l = (List)categorys.get(i);
      List nodes = l.subList(index0, index1 + 1);
      removeNode(nodes);
      nodes.clear();
    }
    LegendNode legend = getLegendNode();
    // later entries shift down after each removal
    for (int i = index0; i <= index1; i++) {
      legend.removeLegend(index0);
    }
    revalidate();
    repaint();
  }
  
  /**
   * Share of the range below zero: 0 when min is not negative, 1 when min is negative and max is
   * not positive, otherwise |min| / (|min| + |max|); e.g. -10..30 gives 0.25.
   */
  private double calculateOriginRadio(Point2D range)
  {
    double min = range.getX();
    double max = range.getY();
    if ((min >= 0.0D) && (max >= 0.0D)) return 0.0D;
    if ((min <= 0.0D) && (max <= 0.0D)) return 1.0D;
    double total = Math.abs(min) + Math.abs(max);
    return Math.abs(min) / total;
  }
}
