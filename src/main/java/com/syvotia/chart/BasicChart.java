/*
 * Base for charts driven by a BasicChartModel: it registers as the model's listener, turns each
 * model event into one of several package-private hooks that subclasses override, and owns the
 * title and legend nodes. Data accessors forward to the model, while the add, remove and lookup
 * helpers only act on a DefaultBasicChartModel. Static helpers compute the value range and offset
 * sums used for scaling. Order matters in construction: setModel runs, and notifies the chart,
 * before the title and legend exist.
 */
package com.syvotia.chart;

import com.syvotia.license.LicenseUtils;
import com.syvotia.swing.BasicChartModel;
import com.syvotia.swing.DefaultBasicChartModel;
import com.syvotia.swing.event.BasicChartModelEvent;
import com.syvotia.swing.event.BasicChartModelListener;

import java.awt.geom.Point2D;

public abstract class BasicChart extends Chart
  implements BasicChartModelListener
{
  private BasicChartModel model;
  private TextNode title;
  private LegendNode legend;
  
  protected BasicChart()
  {
    this(new DefaultBasicChartModel());
  }
  
  protected BasicChart(BasicChartModel model) {
    // The chartChanged(null) fired here reaches subclass overrides before their own fields are
    // set, and while title and legend are still null.
    setModel(model);
    init();
  }
  
  private void init() {
    setEditable(false);
    setCellable(false);
    // A 12 pixel margin on every side, which BarChart's layout subtracts before placing anything.
    setMargin(new java.awt.Insets(12, 12, 12, 12));
    
    title = createTitleNode();
    legend = createLegendNode();
    addNode(title);
    addNode(legend);
  }
  
  protected void drawShape(java.awt.Graphics2D g, java.awt.Shape s)
  {
    super.drawShape(g, s);
    
    // When the check fails, a notice is drawn centred horizontally 6 pixels above the bottom edge;
    // e.g. bounds 0, 0, 400, 300 put it at (200, 294).
    if (!LicenseBasicChart.getInstance().verifyLicense()) {
      int x = getX();
      int y = getY();
      int width = getWidth();
      int height = getHeight();
      
      int centerX = x + width / 2;
      int centerY = y + height - 6;
      


      LicenseUtils.paintLicenseNotFoundInfo(g, centerX, centerY);
    }
  }
  
  public BasicChartModel getModel() {
    return model;
  }
  
  public void setModel(BasicChartModel model) {
    if (model == null) throw new NullPointerException("model cannot be null");
    BasicChartModel oldValue = this.model;
    this.model = model;
    // The listener moves only when the model really changes, so passing the same model again
    // neither registers twice nor triggers a rebuild. chartChanged(null) tells subclasses the
    // whole model was replaced.
    if (oldValue != model) {
      if (oldValue != null) oldValue.removeBasicChartModelListener(this);
      model.addBasicChartModelListener(this);
      chartChanged(null);
    }
  }
  
  public static BasicChart create(ChartType type) {
    if (type == ChartType.BAR) return new BarChart();
    if (type == ChartType.PIE) return new PieChart();
    if (type == ChartType.LINE) return new LineChart();
    // Any type other than bar, pie or line, null included, is rejected.
    throw new IllegalArgumentException(new StringBuilder().append("type cannot support: ").append(type).toString());
  }
  
  public static BasicChart create(BasicChartModel model, ChartType type) {
    if (type == ChartType.BAR) return new BarChart(model);
    if (type == ChartType.PIE) return new PieChart(model);
    if (type == ChartType.LINE) return new LineChart(model);
    throw new IllegalArgumentException(new StringBuilder().append("type cannot support: ").append(type).toString());
  }
  
  public void chartChanged(BasicChartModelEvent e) {
    // A null event, as sent by setModel, calls no hook here; subclasses such as BarChart react to
    // it in their own override.
    if (e != null) {
      int type = e.getType();
      int dataType = e.getDataType();
      int firstCategory = e.getFirstCategory();
      int lastCategory = e.getLastCategory();
      int firstSeries = e.getFirstSeries();
      int lastSeries = e.getLastSeries();
      // A firstCategory of -1 marks an event over a series range, and a firstSeries of -1 one over
      // a category range. Type 0 goes to name or value updates by dataType, 1 to inserts and -1 to
      // deletes.
      if (type == 0) {
        if (dataType == 1) {
          if (firstCategory == -1) seriesNameUpdated(firstSeries, lastSeries);
          if (firstSeries == -1) categoryNameUpdated(firstCategory, lastCategory); } else if (dataType == 0)
        {
          // For value updates each of the two checks calls a hook, so an event naming both, e.g.
          // firstCategory 3 and firstSeries 2, calls categoryValueUpdated and then
          // seriesValueUpdated.
          if (firstCategory == -1) seriesValueUpdated(firstSeries, lastSeries); else {
            categoryValueUpdated(firstCategory, lastCategory);
          }
          if (firstSeries == -1) categoryValueUpdated(firstCategory, lastCategory); else {
            seriesValueUpdated(firstSeries, lastSeries);
          }
        }
      } else if (type == 1) {
        if (firstCategory == -1) seriesInserted(firstSeries, lastSeries);
        if (firstSeries == -1) categoryInserted(firstCategory, lastCategory);
      } else if (type == -1) {
        if (firstCategory == -1) seriesDeleted(firstSeries, lastSeries);
        if (firstSeries == -1) categoryDeleted(firstCategory, lastCategory);
      }
    } 
  }
  
  /**
   * These hooks do nothing by default and subclasses override what they need; seriesNameUpdated is
   * the only one with a default body, which refreshes legend text.
   */
  void categoryNameUpdated(int index0, int index1)
  {}
  
  void seriesNameUpdated(int index0, int index1)
  {
    LegendNode legend = getLegendNode();
    if (legend == null) return;
    for (int i = index0; i <= index1; i++) {
      TextNode node = legend.getTextNode(i);
      node.setText(getSeriesName(i));
    }
    revalidate();
    repaint();
  }
  

  void categoryValueUpdated(int index0, int index1) {}
  

  void seriesValueUpdated(int index0, int index1) {}
  

  void categoryInserted(int index0, int index1) {}
  

  void seriesInserted(int index0, int index1) {}
  
  void categoryDeleted(int index0, int index1) {}
  
  void seriesDeleted(int index0, int index1) {}
  
  public void setTitle(String title)
  {
    this.title.setText(title);
    // A null title hides the node; any other string, an empty one included, shows it.
    this.title.setVisible(title != null);
    revalidate();
    repaint();
  }
  
  public String getTitle() {
    String title = this.title.getText();
    if ("".equals(title)) return null;
    return title;
  }
  
  public TextNode getTitleNode() {
    return title;
  }
  
  protected TextNode createTitleNode() {
    TextNode title = new TextNode();
    title.setVisible(false);
    title.setMovable(false);
    title.setResizable(false);
    return title;
  }
  
  public LegendNode getLegendNode()
  {
    return legend;
  }
  
  protected LegendNode createLegendNode() {
    LegendNode legend = new LegendNode();
    legend.setMovable(false);
    legend.setResizable(false);
    legend.setEditable(false);
    return legend;
  }
  
  public void addSeries(String name, Number[] values) {
    // These helpers only act on a DefaultBasicChartModel; with any other model they do nothing and
    // the index lookups return -1.
    if ((model instanceof DefaultBasicChartModel)) ((DefaultBasicChartModel)model).addSeries(name, values);
  }
  
  public void addSeries(String name, Number[] values, int index) {
    if ((model instanceof DefaultBasicChartModel)) ((DefaultBasicChartModel)model).addSeries(name, values, index);
  }
  
  public void removeSeries(int index) {
    if ((model instanceof DefaultBasicChartModel)) ((DefaultBasicChartModel)model).removeSeries(index);
  }
  
  public int indexOfSeriesName(String name) {
    if ((model instanceof DefaultBasicChartModel)) return ((DefaultBasicChartModel)model).indexOfSeriesName(name);
    return -1;
  }
  
  public void addCategory(String name, Number[] values) {
    if ((model instanceof DefaultBasicChartModel)) ((DefaultBasicChartModel)model).addCategory(name, values);
  }
  
  public void addCategory(String name, Number[] values, int index) {
    if ((model instanceof DefaultBasicChartModel)) ((DefaultBasicChartModel)model).addCategory(name, values, index);
  }
  
  public void removeCategory(int index) {
    if ((model instanceof DefaultBasicChartModel)) ((DefaultBasicChartModel)model).removeCategory(index);
  }
  
  public int indexOfCategoryName(String name) {
    if ((model instanceof DefaultBasicChartModel)) return ((DefaultBasicChartModel)model).indexOfCategoryName(name);
    return -1;
  }
  
  public int getCategoryCount() {
    return model.getCategoryCount();
  }
  
  public int getSeriesCount() {
    return model.getSeriesCount();
  }
  
  public String getCategoryName(int category) {
    return model.getCategoryName(category);
  }
  
  public void setCategoryName(String name, int category) {
    model.setCategoryName(name, category);
  }
  
  public String getSeriesName(int series) {
    return model.getSeriesName(series);
  }
  
  public void setSeriesName(String name, int series) {
    model.setSeriesName(name, series);
  }
  
  public Number getValue(int category, int series) {
    return model.getValue(category, series);
  }
  
  public void setValue(Number value, int category, int series) {
    model.setValue(value, category, series);
  }
  


  Point2D getRangeValue()
  {
    return getRangeValue(getModel());
  }
  
  Number getSumValue(double min) {
    return getSumValue(getModel(), min);
  }
  
  /**
   * Scans every cell and returns the smallest non-null value as x and the largest as y; e.g.
   * values 3, -2 and 7 give (-2, 7). With no non-null value the result is (0, 0).
   */
  static Point2D getRangeValue(BasicChartModel model) {
    java.awt.geom.Point2D.Double p = null;
    int ic = model.getCategoryCount();
    int jc = model.getSeriesCount();
    for (int i = 0; i < ic; i++)
      for (int j = 0; j < jc; j++) {
        Number n = model.getValue(i, j);
        if (n != null) {
          double v = n.doubleValue();
          if (p == null) p = new java.awt.geom.Point2D.Double(v, v); else {
            p.x = 
              Math.min(p.x, v);
            p.y = Math.max(p.y, v);
          }
        }
      }
    if (p == null) p = new java.awt.geom.Point2D.Double();
    return p;
  }
  
  /**
   * Adds each non-null value's distance from min, so passing the range minimum makes every term
   * non-negative; e.g. values 3 and 5 with min 1 give 6. Null cells add nothing.
   */
  static Number getSumValue(BasicChartModel model, double min) {
    double sum = 0.0D;
    int ic = model.getCategoryCount();
    int jc = model.getSeriesCount();
    for (int i = 0; i < ic; i++)
      for (int j = 0; j < jc; j++) {
        Number n = model.getValue(i, j);
        if (n != null) {
          double v = n.doubleValue();
          sum += v - min;
        }
      }
    return new Double(sum);
  }
}
