package com.syvotia.chart;

import com.syvotia.swing.BasicChartModel;
import com.syvotia.swing.event.BasicChartModelEvent;
import com.syvotia.swing.event.BasicChartModelListener;

import java.awt.Color;
import java.awt.geom.Point2D;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * 基于XY坐标绘制模型的基类, 包含XY坐标.
 *  
 */
public abstract class XYChart extends BasicChart {
    /**
     * 坐标方向, 纵向的坐标是label.
     */
    public static final int HORIZONTAL = 0;

    /**
     * 坐标方向, 横向的坐标是label.
     */
    public static final int VERTICAL = 1;

    /**
     * 默认网格的颜色
     */
    private static final Color GRID_PAINT = Color.lightGray;

    private int orientation = VERTICAL;

    private AxisNode xaxis; // x坐标线

    private AxisNode yaxis; // y坐标线

    private TextNode xlabel; // x坐标说明标签

    private TextNode ylabel; // y坐标说明标签

    private GridNode grid; // 坐标背景网格

    private BasicChartModelListModel labelModel; // label model adapter

    /**
     * Constructs a <code>XYChart</code>.
     */
    public XYChart() {
        // Runs init() after the superclass constructor, so overridden create methods are called
        // before any subclass field initializers have run.
        init();
    }

    /**
     * Constructs a <code>XYChart</code> with the specified model.
     * 
     * @param model the model.
     */
    public XYChart(BasicChartModel model) {
        super(model);
        init();
    }

    /**
     * Constructs a <code>XYChart</code> with the specified model and
     * orientation.
     * 
     * @param model the model.
     * @param orientation the orientation.
     */
    public XYChart(BasicChartModel model, int orientation) {
        super(model);
        // Orientation must be set before init(), because the create methods read it to decide
        // which axis shows category labels and which shows the value range.
        setOrientation(orientation);
        init();
    }

    // initializes
    private void init() {
        // Every node is created first and configured next, so a create method can be overridden
        // without having to lock or add the node itself.
        xaxis = createXAxisNode();
        yaxis = createYAxisNode();
        xlabel = createXLabelNode();
        ylabel = createYLabelNode();
        grid = createGridNode();

        // All five helper nodes are locked, so the user cannot move, resize, rotate, adjust, group
        // or edit the axes, labels or grid.
        configureNode(grid);
        configureNode(xaxis);
        configureNode(yaxis);
        configureNode(xlabel);
        configureNode(ylabel);
        addNode(xaxis);
        addNode(yaxis);
        addNode(xlabel);
        addNode(ylabel);
        addNode(grid);
    }

    // configures the node
    private void configureNode(Node node) {
        // Only the edit flags change here; visibility and position stay as the create methods set
        // them.
        node.setMovable(false); // cannot move the node
        node.setResizable(false); // cannot resize the node
        node.setRotatable(false); // cannot rotate the node
        node.setAdjustable(false); // cannot adjust the node
        node.setGroupable(false); // cannot group the node
        node.setEditable(false); // cannot edit the node
    }

    /**
     * Notifies this <code>Chart</code> data or structure changed.
     * 
     * @param e the event.
     */
    @Override
    public void chartChanged(BasicChartModelEvent e) {
        // The superclass is notified first. A null event means the whole model changed, so both
        // axes are rebuilt, while non-null events are left to the list model adapter.
        super.chartChanged(e);
        if (e == null) { // change all
            // Each full refresh builds a new adapter over the current model and drops the old one.
            ListModel model = createLabelModel(getModel());
            Point2D range = getRangeValue();
            // In HORIZONTAL the Y axis lists the categories and the X axis spans the value range;
            // VERTICAL swaps them.
            if (orientation == HORIZONTAL) {
                if (getYAxisNode() != null) {
                    getYAxisNode().setLabelModel(model);
                }
                if (getXAxisNode() != null) {
                    // The label model is cleared so the value axis shows numbers, not category
                    // names. Range x is the minimum and range y is the maximum.
                    getXAxisNode().setLabelModel(null);
                    getXAxisNode().setMinValue(range.getX());
                    getXAxisNode().setMaxValue(range.getY());
                }
            } else {
                if (getXAxisNode() != null) {
                    getXAxisNode().setLabelModel(model);
                }
                if (getYAxisNode() != null) {
                    getYAxisNode().setLabelModel(null);
                    getYAxisNode().setMinValue(range.getX());
                    getYAxisNode().setMaxValue(range.getY());
                }
            }
        }
    }

    // creates the label model
    private ListModel createLabelModel(BasicChartModel model) {
        // The axis rebuilds its labels only when given another list model, so the adapter is
        // new each time; the previous one leaves its model.
        if (labelModel != null) {
            labelModel.model.removeBasicChartModelListener(labelModel);
        }
        labelModel = new BasicChartModelListModel(model);
        return labelModel;
    }

    /**
     * Creates the X axis node.
     * 
     * @return the X axis node.
     */
    protected AxisNode createXAxisNode() {
        AxisNode xaxis = new AxisNode();
        // Tick counts start at zero, and minor and tiny ticks are hidden.
        xaxis.setMajorTickCount(0);
        xaxis.setMinorTickCount(0);
        xaxis.setTinyTickCount(0);
        xaxis.setMinorTickPainted(false);
        xaxis.setTinyTickPainted(false);
        // Any orientation other than HORIZONTAL makes X the category axis.
        if (orientation != HORIZONTAL) {
            ListModel model = createLabelModel(getModel());
            xaxis.setLabelModel(model);
        } else {
            // The range point holds the minimum in x and the maximum in y.
            Point2D range = getRangeValue();
            xaxis.setMinValue(range.getX());
            xaxis.setMaxValue(range.getY());
        }
        return xaxis;
    }

    /**
     * Creates the Y axis node.
     * 
     * @return the Y axis node.
     */
    protected AxisNode createYAxisNode() {
        AxisNode yaxis = new AxisNode(AxisMode.Y);
        yaxis.setMajorTickCount(0);
        yaxis.setMinorTickCount(0);
        yaxis.setTinyTickCount(0);
        yaxis.setMinorTickPainted(false);
        yaxis.setTinyTickPainted(false);
        if (orientation == HORIZONTAL) {
            ListModel model = createLabelModel(getModel());
            yaxis.setLabelModel(model);
        } else {
            Point2D range = getRangeValue();
            yaxis.setMinValue(range.getX());
            yaxis.setMaxValue(range.getY());
        }
        return yaxis;
    }

    /**
     * Creates the node for showing the label of X axis.
     * 
     * @return the node for showing the X axis label.
     */
    protected TextNode createXLabelNode() {
        TextNode xlabel = new TextNode();
        // Hidden until setXLabel is given a non-null text.
        xlabel.setVisible(false);
        return xlabel;
    }

    /**
     * Creates the node for showing the label of Y axis.
     * 
     * @return the node for showing the Y axis label.
     */
    protected TextNode createYLabelNode() {
        TextNode ylabel = new TextNode();
        ylabel.setVisible(false);
        return ylabel;
    }

    /**
     * Creates the <code>GridNode</code>.
     * 
     * @return the <code>GridNode</code>.
     */
    protected GridNode createGridNode() {
        GridNode grid = new GridNode();
        // Grid lines run across the value axis: vertical lines for HORIZONTAL, horizontal lines
        // for VERTICAL.
        if (orientation == HORIZONTAL) {
            grid.setGridMode(GridMode.VERTICAL_LINE);
        } else if (orientation == VERTICAL) {
            grid.setGridMode(GridMode.HORIZONTAL_LINE);
        }
        grid.setFillPaint(GRID_PAINT);
        // The grid cell is 50 by 50.
        grid.setGridSize(50, 50);
        return grid;
    }

    /**
     * Gets the orientation of this chart.
     * 
     * @return the orientation.
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Sets the orientation line of this chart.
     * 
     * @param orientation the orientation.
     */
    public void setOrientation(int orientation) {
        // Only HORIZONTAL (0) and VERTICAL (1) are accepted; any other value throws and leaves the
        // orientation unchanged.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException(
                    "orientation must be: XYChart.HORIZONTAL or XYChart.VERTICAL");
        }
        int oldValue = this.orientation;
        this.orientation = orientation;
        // Repaints only when the value actually changes.
        if (oldValue != orientation) {
            if (grid != null) {
                grid.setGridMode(orientation == HORIZONTAL ? GridMode.VERTICAL_LINE
                        : GridMode.HORIZONTAL_LINE);
            }
            if (xaxis != null || yaxis != null) {
                chartChanged(null);
            }
            repaint();
        }
    }

    /**
     * Sets the X axis label.
     * 
     * @param xlabel the X axis label.
     */
    public void setXLabel(String xlabel) {
        this.xlabel.setText(xlabel);
        // A null text hides the label node.
        this.xlabel.setVisible(xlabel != null);
        // Revalidates because showing or hiding a label can change the layout.
        revalidate();
        repaint();
    }

    /**
     * Gets the X axis label.
     * 
     * @return the X axis label.
     */
    public String getXLabel() {
        String xlabel = this.xlabel.getText();
        // An empty text is reported as null.
        return ("".equals(xlabel) ? null : xlabel);
    }

    /**
     * Sets the Y axis label.
     * 
     * @param ylabel the Y axis label.
     */
    public void setYLabel(String ylabel) {
        this.ylabel.setText(ylabel);
        // A null text hides the label node.
        this.ylabel.setVisible(ylabel != null);
        revalidate();
        repaint();
    }

    /**
     * Gets the Y axis label.
     * 
     * @return the Y axis label.
     */
    public String getYLabel() {
        String ylabel = this.ylabel.getText();
        // An empty text is reported as null.
        return ("".equals(ylabel) ? null : ylabel);
    }

    /**
     * Gets the <code>AxisNode</code> for showing the X axis.
     * 
     * @return the <code>AxisNode</code> for showing the X axis.
     */
    public AxisNode getXAxisNode() {
        return xaxis;
    }

    /**
     * Gets the <code>AxisNode</code> for showing the Y axis.
     * 
     * @return the <code>AxisNode</code> for showing the Y axis.
     */
    public AxisNode getYAxisNode() {
        return yaxis;
    }

    /**
     * Gets the node for showing the X label.
     * 
     * @return the node for showing the X label.
     */
    public TextNode getXLabelNode() {
        return xlabel;
    }

    /**
     * Gets the node for showing the Y label.
     * 
     * @return the node for showing the Y label.
     */
    public TextNode getYLabelNode() {
        return ylabel;
    }

    /**
     * Gets the background <code>GridNode</code>.
     * 
     * @return the background <code>GridNode</code>.
     */
    public GridNode getGridNode() {
        return grid;
    }

    // adapter for AxisNode
    static class BasicChartModelListModel extends AbstractListModel implements
            BasicChartModelListener {
        private BasicChartModel model; // the model

        public BasicChartModelListModel(BasicChartModel model) {
            // Registers itself on the model at once, so the model must be non-null.
            this.model = model;
            model.addBasicChartModelListener(this);
        }

        public int getSize() {
            return model.getCategoryCount();
        }

        public Object getElementAt(int index) {
            return model.getCategoryName(index);
        }

        public void chartChanged(BasicChartModelEvent e) {
            // Null events are ignored here, because XYChart handles them by replacing the whole
            // label model.
            if (e != null) {
                int type = e.getType();
                int dataType = e.getDataType();
                int firstCategory = e.getFirstCategory();
                int lastCategory = e.getLastCategory();
                int firstSeries = e.getFirstSeries();
                int lastSeries = e.getLastSeries();
                // Type 0 is a property change, 1 an insert and -1 a delete. dataType 1 means names
                // and 0 means values.
                if (type == 0) {
                    // nodes property changed
                    if (dataType == 1) {
                        // A first category of -1 marks a change to a range of series; a first
                        // series of -1 marks a change to a range of categories.
                        if (firstCategory == -1) {
                            seriesNameUpdated(firstSeries, lastSeries);
                        }
                        if (firstSeries == -1) {
                            categoryNameUpdated(firstCategory, lastCategory);
                        }
                    } else if (dataType == 0) {
                        if (firstCategory == -1) {
                            seriesValueUpdated(firstSeries, lastSeries);
                        } else {
                            categoryValueUpdated(firstCategory, lastCategory);
                        }
                        if (firstSeries == -1) {
                            categoryValueUpdated(firstCategory, lastCategory);
                        } else {
                            seriesValueUpdated(firstSeries, lastSeries);
                        }
                    }
                } else if (type == 1) {
                    // nodes inserted
                    if (firstCategory == -1) {
                        seriesInserted(firstSeries, lastSeries);
                    }
                    if (firstSeries == -1) {
                        categoryInserted(firstCategory, lastCategory);
                    }
                } else if (type == -1) {
                    // nodes deleted
                    if (firstCategory == -1) {
                        seriesDeleted(firstSeries, lastSeries);
                    }
                    if (firstSeries == -1) {
                        categoryDeleted(firstCategory, lastCategory);
                    }
                }
            }
        }

        // updated
        void categoryNameUpdated(int index0, int index1) {
            // Only category names, inserts and deletes fire list events, because the list holds
            // category names only.
            fireContentsChanged(this, index0, index1);
        }

        void seriesNameUpdated(int index0, int index1) {
        }

        void categoryValueUpdated(int index0, int index1) {
        }

        void seriesValueUpdated(int index0, int index1) {
        }

        // added
        void categoryInserted(int index0, int index1) {
            fireIntervalAdded(this, index0, index1);
        }

        void seriesInserted(int index0, int index1) {
        }

        // deleted
        void categoryDeleted(int index0, int index1) {
            fireIntervalRemoved(this, index0, index1);
        }

        void seriesDeleted(int index0, int index1) {
        }
    }
}
