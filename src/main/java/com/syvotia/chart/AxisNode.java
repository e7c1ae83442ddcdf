/*
 * Draws a chart axis as a line link with three levels of tick marks and value labels, along either
 * the X or the Y direction. configureLinkShape sets the line and grows the node bounds by the tick
 * size and by getPreferredSize, which measures the label area. drawShape works out the spacing of
 * each tick level from the axis length, then draws ticks and numeric labels outward from the
 * origin offset in both directions, where each label's value is unit times the pixel distance from
 * the origin. When a ListModel is set, numeric labels are not drawn; each list element instead
 * becomes a child TextNode that doLayout places at majorTickSpacing steps, and a Handler keeps
 * those children in step with list events.
 */
package com.syvotia.chart;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The paint shape is a Line2D, and the only child nodes are the TextNode labels built from the
 * label model.
 */
public class AxisNode extends AbstractLink {

    /**
     * Length of a major tick in INNER and OUTER mode; in any other mode it is doubled to 8.
     * configureLinkShape also uses it as a margin around the line.
     */
    private static final int TICK_SIZE = 4;
    private static Logger log = Logger.getLogger(AxisNode.class.getName());
    private Arrow arrow;
    /**
     * The three spacings apply only when the matching tick count is zero or negative; doLayout
     * uses majorTickSpacing directly, whatever the counts.
     */
    private int majorTickSpacing = 100;
    private int minorTickSpacing = 50;
    private int tinyTickSpacing = 5;
    private boolean majorTickPainted = true;
    private boolean minorTickPainted = true;
    private boolean tinyTickPainted = true;
    private boolean labelPainted = true;
    /**
     * Pixel offsets from the start point where value zero lies; ticks and labels run from here
     * toward both ends.
     */
    private int originx, originy;
    private AxisMode axisMode;
    private TickMode tickMode;
    private NumberFormat format;

    private ListModel labelModel;
    private Handler handler;
    private double maxValue;
    private double minValue;
    /**
     * Scratch node shared by measuring and painting; its text is overwritten before each use, so
     * it never holds a lasting value.
     */
    private TextNode label = new TextNode();
    /**
     * A positive count splits the next level up into that many parts: width 500 with counts 5, 2
     * and 5 gives spacings 100, 50 and 10.
     */
    private int majorTickCount = 5;
    private int minorTickCount = 2;
    private int tinyTickCount = 5;
    /**
     * Value per pixel, used by getValue.
     */
    private double unit;

    public AxisNode() {
        this(null);
    }

    /**
     * A null mode falls back to X; the paint shape must exist before configureLinkShape casts it.
     */
    public AxisNode(AxisMode axisMode) {
        this.axisMode = (axisMode == null ? AxisMode.X : axisMode);
        setFillable(false);
        setPaintShape(createPaintShape());
        if (format != null) {
            format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(0);
        }
    }

    @Override
    public boolean contains(int x, int y) {
        // Hit testing uses the enlarged bounds, so clicks on ticks and labels count as well as
        // clicks on the line.
        return getBounds(null).contains(x, y);
    }

    @Override
    protected Shape createPaintShape() {
        return new Line2D.Float();
    }

    @Override
    protected void configureLinkShape(Shape s, int x1, int y1, int x2, int y2) {
        // Expects the Line2D made by createPaintShape.
        Line2D line = (Line2D) s;
        line.setLine(x1, y1, x2, y2);

        Rectangle bounds = line.getBounds();
        Dimension d = getPreferredSize();
        // 加上刻度的高度，再加上文本的高度
        if (axisMode == AxisMode.X) {
            // For X the area reaches TICK_SIZE above the line and then down by the preferred label
            // height, since labels sit below.
            bounds.y -= TICK_SIZE;
            bounds.height += TICK_SIZE;
            bounds.height += d.height;
        } else {
            // For Y the area grows to the left by the tick size and the label width, matching the
            // negative x at which drawYLabel paints.
            bounds.x -= TICK_SIZE;
            bounds.width += TICK_SIZE;
            bounds.x -= d.width;
            bounds.width += d.width;
        }

        setBounds(bounds);
    }

    public AxisMode getAxisMode() {
        return axisMode;
    }

    /**
     * Only repaints; label child positions from doLayout change on the next layout.
     */
    public void setOriginX(int x) {
        originx = x;
        repaint();
    }

    public void setOriginY(int y) {
        originy = y;
        repaint();
    }

    public int getOriginX() {
        return originx;
    }

    public int getOriginY() {
        return originy;
    }

    /**
     * A null mode, or any mode other than INNER and OUTER, draws doubled ticks centred on the
     * line.
     */
    public void setTickMode(TickMode tickMode) {
        TickMode oldValue = this.tickMode;
        this.tickMode = tickMode;

        if (oldValue != tickMode) {
            repaint();
        }
    }

    public TickMode getTickMode() {
        return tickMode;
    }

    public void setArrow(Arrow arrow) {
        Arrow oldValue = this.arrow;
        this.arrow = arrow;

        if (oldValue != arrow) {
            repaint();
        }
    }

    public Arrow getArrow() {
        return arrow;
    }

    /**
     * Revalidates as well as repainting because doLayout steps label nodes by this spacing;
     * nothing happens if the value is unchanged.
     */
    public void setMajorTickSpacing(int majorTickSpacing) {
        int oldValue = this.majorTickSpacing;
        this.majorTickSpacing = majorTickSpacing;

        if (oldValue != majorTickSpacing) {
            revalidate();
            repaint();
        }
    }

    public int getMajorTickSpacing() {
        return majorTickSpacing;
    }

    public void setMinorTickSpacing(int minorTickSpacing) {
        int oldValue = this.minorTickSpacing;
        this.minorTickSpacing = minorTickSpacing;

        if (oldValue != minorTickSpacing) {
            revalidate();
            repaint();
        }
    }

    public int getMinorTickSpacing() {
        return minorTickSpacing;
    }

    public void setTinyTickSpacing(int tinyTickSpacing) {
        int oldValue = this.tinyTickSpacing;
        this.tinyTickSpacing = tinyTickSpacing;

        if (oldValue != tinyTickSpacing) {
            revalidate();
            repaint();
        }
    }

    public int getTinyTickSpacing() {
        return tinyTickSpacing;
    }

    public void setMajorTickPainted(boolean majorTickPainted) {
        boolean oldValue = this.majorTickPainted;
        this.majorTickPainted = majorTickPainted;

        if (oldValue != majorTickPainted) {
            repaint();
        }
    }

    public boolean isMajorTickPainted() {
        return majorTickPainted;
    }

    public void setMinorTickPainted(boolean minorTickPainted) {
        boolean oldValue = this.minorTickPainted;
        this.minorTickPainted = minorTickPainted;

        if (oldValue != minorTickPainted) {
            repaint();
        }
    }

    public boolean isMinorTickPainted() {
        return minorTickPainted;
    }

    public void setTinyTickPainted(boolean tinyTickPainted) {
        boolean oldValue = this.tinyTickPainted;
        this.tinyTickPainted = tinyTickPainted;

        if (oldValue != tinyTickPainted) {
            repaint();
        }
    }

    public boolean isTinyTickPainted() {
        return tinyTickPainted;
    }

    public void setLabelPainted(boolean labelPainted) {
        boolean oldValue = this.labelPainted;
        this.labelPainted = labelPainted;

        if (oldValue != labelPainted) {
            repaint();
        }
    }

    public boolean isLabelPainted() {
        return labelPainted;
    }

    @Override
    public Dimension getPreferredSize() {
        // Thickness across the axis: the widest or tallest child label plus 1, then, without a
        // label model, at least the larger of the formatted min and max labels plus 4.
        Dimension d = new Dimension(0, 0);
        if (isLabelPainted()) {
            // 标签被呈现，计算标签的最大高度或最大宽度

            if (axisMode == AxisMode.X) {
                int n = getNodeCount();
                for (int i = 0; i < n; i++) {
                    Node node = getNode(i);
                    Dimension nd = node.getPreferredSize();
                    d.height = Math.max(d.height, nd.height + 1);
                }
            } else {
                int n = getNodeCount();
                for (int i = 0; i < n; i++) {
                    Node node = getNode(i);
                    Dimension nd = node.getPreferredSize();
                    d.width = Math.max(d.width, nd.width + 1);
                }
            }

        }

        // Example on X: if the max label measures 30 by 14 and the min label is smaller, the
        // height becomes at least 18 and 30 is added to the width.
        if (labelModel == null) {
            if (axisMode == AxisMode.X) {
                String s1 = formatLabel(getMinValue()) + " ";
                String s2 = formatLabel(getMaxValue()) + " ";
                label.setText(s1);
                Dimension d1 = label.getPreferredSize();
                label.setText(s2);
                Dimension d2 = label.getPreferredSize();
                d.height = Math.max(d.height, d1.height + 4);
                d.height = Math.max(d.height, d2.height + 4);
                d.width += Math.max(d1.width, d2.width);
            } else {
                String s1 = formatLabel(getMinValue()) + " ";
                String s2 = formatLabel(getMaxValue()) + " ";
                label.setText(s1);
                Dimension d1 = label.getPreferredSize();
                label.setText(s2);
                Dimension d2 = label.getPreferredSize();
                d.width = Math.max(d.width, d1.width + 4);
                d.width = Math.max(d.width, d2.width + 4);
                d.height += Math.max(d1.height, d2.height);
            }

        }

        return d;
    }

    /**
     * Integer division drops the remainder: size 503 and count 5 give 100; a count of zero or less
     * avoids division by zero and keeps the fixed spacing.
     */
    private int space(int space, int count, int size) {
        if (count > 0) {
            return size / count;
        }
        return space;

    }

    @Override
    protected void drawShape(Graphics2D g, Shape s) {
        // Axis length in the drawing direction, which is split into tick intervals.
        int size;
        if (axisMode == AxisMode.X) {
            size = getWidth();
        } else {
            size = getHeight();
        }

        // 刻度数量有效时按数量划分上一级间隔，否则使用设定的间隔；主刻度间隔无效时不进行呈现
        int s1 = space(majorTickSpacing, majorTickCount, size);
        int s2 = space(minorTickSpacing, minorTickCount, s1);
        int s3 = space(tinyTickSpacing, tinyTickCount, s2);
        // Below 1 pixel per major interval nothing is drawn, labels included; lower levels with
        // spacing below 1 are skipped inside drawXTick and drawYTick.
        if (s1 < 1) {
            return;
        }

        boolean b1 = majorTickPainted;
        boolean b2 = minorTickPainted;
        boolean b3 = tinyTickPainted;
        boolean l = labelPainted;

        int x = getStartX();
        int y = getStartY();
        int width = getWidth();
        int height = getHeight();

        // Tick lengths 4, 3 and 2; centred mode doubles them to 8, 6 and 4 so half lies on each
        // side of the line.
        int h1 = TICK_SIZE;
        int h2 = 3;
        int h3 = 2;

        if ((tickMode != TickMode.OUTER) && (tickMode != TickMode.INNER)) {
            h1 *= 2;
            h2 *= 2;
            h3 *= 2;
        }

        int ox = getOriginX();
        int oy = getOriginY();

        // Moves into start-relative coordinates so that 0 is the line start; the matching
        // translate at the end must stay, or later painting is shifted.
        g.translate(x, y);

        // Major, minor and tiny ticks are drawn in turn, so shared positions are drawn more than
        // once.
        if (axisMode == AxisMode.X) {
            if (b1) {
                drawXTick(g, ox, width, s1, h1, tickMode);
            }
            if (b2) {
                drawXTick(g, ox, width, s2, h2, tickMode);
            }
            if (b3) {
                drawXTick(g, ox, width, s3, h3, tickMode);
            }
            // With a label model set, labels come from the child nodes placed in doLayout.
            if (labelModel == null) {
                drawXLabel(g, ox, width, s1);
            }
        } else {
            if (b1) {
                drawYTick(g, oy, height, s1, h1, tickMode);
            }
            if (b2) {
                drawYTick(g, oy, height, s2, h2, tickMode);
            }
            if (b3) {
                drawYTick(g, oy, height, s3, h3, tickMode);
            }
            if (labelModel == null) {
                drawYLabel(g, oy, height, s1);
            }

        }
        g.translate(-x, -y);
    }

    /**
     * Walks right from the origin to the width, then left to 0, so the origin label is painted
     * twice.
     */
    private void drawXLabel(Graphics2D g, int ox, int width, int space) {
        for (int i = ox; i <= width; i += space) {
            // Positions left of the origin give negative offsets and so negative values.
            double n = getValue(i - ox);
            String text = formatLabel(n);
            label.setText(text);
            Dimension d = label.getPreferredSize();
            // Centres the label on the tick, pins it to the left edge, and if it still overruns
            // right-aligns it to the tick: tick 495, label width 20, width 500 gives 485, then
            // 475.
            int x0 = i - d.width / 2;
            if (x0 < 0) {
                x0 = 0;
            }
            if (x0 + d.width > width) {
                x0 = i - d.width;
            }
            int y0 = 4;
            g.translate(x0, 0);
            label.paint(g);
            g.translate(-x0, 0);

        }
        for (int i = ox; i >= 0; i -= space) {
            double n = getValue(i - ox);
            String text = formatLabel(n);
            label.setText(text);
            Dimension d = label.getPreferredSize();
            int x0 = i - d.width / 2;
            if (x0 < 0) {
                x0 = 0;
            }
            if (x0 + d.width > width) {
                x0 = i - d.width;
            }
            int y0 = 4;
            g.translate(x0, 0);
            label.paint(g);
            g.translate(-x0, 0);
        }
    }

    /**
     * Uses oy minus i, so values grow upward as screen y falls.
     */
    private void drawYLabel(Graphics2D g, int oy, int height, int space) {
        for (int i = oy; i <= height; i += space) {
            double n = getValue(oy - i);
            String text = formatLabel(n);
            label.setText(text);
            Dimension d = label.getPreferredSize();
            // Labels sit left of the line with a 4 pixel gap; vertically they are centred on the
            // tick and clamped like drawXLabel.
            int x0 = -d.width - 4;
            int y0 = i - d.height / 2;
            if (y0 < 0) {
                y0 = 0;
            }
            if (y0 + d.height > height) {
                y0 = i - d.height;
            }
            g.translate(x0, y0);
            label.paint(g);
            g.translate(-x0, -y0);
        }
        for (int i = oy; i >= 0; i -= space) {
            double n = getValue(oy - i);
            String text = formatLabel(n);
            label.setText(text);
            Dimension d = label.getPreferredSize();
            int x0 = -d.width - 4;
            int y0 = i - d.height / 2;
            if (y0 < 0) {
                y0 = 0;
            }
            if (y0 + d.height > height) {
                y0 = i - d.height;
            }
            g.translate(x0, y0);
            label.paint(g);
            g.translate(-x0, -y0);
        }
    }

    /**
     * Ticks start at the origin and go both ways; the origin tick is drawn twice.
     */
    private void drawXTick(Graphics2D g, int ox, int width, int space,
            int size, TickMode mode) {
        if (space < 1) {
            return;
        }
        for (int i = ox; i <= width; i += space) {
            int y = tickx(size, mode);
            g.drawLine(i, y, i, y + size);
        }
        for (int i = ox; i >= 0; i -= space) {
            int y = tickx(size, mode);
            g.drawLine(i, y, i, y + size);
        }
    }

    private void drawYTick(Graphics2D g, int oy, int height, int space,
            int size, TickMode mode) {
        if (space < 1) {
            return;
        }
        for (int i = oy; i <= height; i += space) {
            int x = ticky(size, mode);
            g.drawLine(x, i, x + size, i);
        }
        for (int i = oy; i >= 0; i -= space) {
            int x = ticky(size, mode);
            g.drawLine(x, i, x + size, i);
        }
    }

    /**
     * Start y of an X tick: INNER from 0 downward, OUTER ending at the line from above, otherwise
     * centred; size 8 centred runs from -4 to 4.
     */
    private int tickx(int size, TickMode mode) {
        if (mode == TickMode.INNER) {
            return 0;
        } else if (mode == TickMode.OUTER) {
            return (-size);
        } else {
            return (-(size / 2));
        }
    }

    /**
     * Start x of a Y tick: INNER ends at the line from the left, OUTER starts at the line and goes
     * right, otherwise centred.
     */
    private int ticky(int size, TickMode mode) {
        if (mode == TickMode.INNER) {
            return (-size);
        } else if (mode == TickMode.OUTER) {
            return 0;
        } else {
            return (-(size / 2));
        }
    }

    @Override
    public void doLayout() {
        super.doLayout();

        // 按主刻度间隔布置各标签节点
        int x = getStartX();
        int y = getStartY();
        int s = majorTickSpacing;
        int ox = getOriginX();
        int oy = getOriginY(); //原点
        if (axisMode == AxisMode.X) {
            int x0 = x + ox;
            int y0 = y;
            for (int i = 0, n = getNodeCount(); i < n; i++, x0 += s) {
                Node node = getNode(i);
                Dimension d = node.getPreferredSize();
                int space = (s - d.width) / 2;
                if (space < 0) {
                    space = 0;
                }

                node.setBounds(x0 + space, y0,
                        Math.min(d.width, s), d.height);
            }
        } else {
            // On Y the intervals go upward from the origin; each node's bottom edge sits space
            // pixels above the interval's lower tick.
            int x0 = x;
            int y0 = y + oy;
            for (int i = 0, n = getNodeCount(); i < n; i++, y0 -= s) {
                Node node = getNode(i);
                Dimension d = node.getPreferredSize();
                int space = (s - d.height) / 2;
                if (space < 0) {
                    space = 0;
                }

                node.setBounds(x0, y0 - space - Math.min(d.height, s),
                        d.width, Math.min(d.height, s));
            }
        }
    }

    /**
     * Moves the listener from the old model to the new one and rebuilds all label nodes; a null
     * model removes them and brings back numeric labels.
     */
    public void setLabelModel(ListModel labelModel) {
        ListModel oldValue = this.labelModel;
        this.labelModel = labelModel;

        if (oldValue != labelModel) {
            if (oldValue != null) {
                oldValue.removeListDataListener(handler);
            }

            if (labelModel != null) {
                labelModel.addListDataListener(getHandler());
            }

            removeAllNode();
            createLabelNodes();
            revalidate();
            repaint();
        }
    }

    public ListModel getLabelModel() {
        return labelModel;
    }

    /**
     * Always revalidates, since label sizes depend on the format; null is allowed and replaced
     * lazily by getFormat.
     */
    public void setFormat(NumberFormat format) {
        NumberFormat oldValue = this.format;
        this.format = format;
        revalidate();
        repaint();
    }

    /**
     * The default format shows no fraction digits, so a value of 2.6 is shown as 3.
     */
    public NumberFormat getFormat() {
        if (format == null) {
            format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(0);
        }
        return format;
    }

    /**
     * Min and max only size the label area in getPreferredSize; tick positions do not depend on
     * them.
     */
    void setMaxValue(double maxValue) {
        double oldValue = this.maxValue;
        this.maxValue = maxValue;
        revalidate();
        repaint();
    }

    double getMaxValue() {
        return maxValue;
    }

    void setMinValue(double minValue) {
        double oldValue = this.minValue;
        this.minValue = minValue;
        revalidate();
        repaint();
    }

    double getMinValue() {
        return minValue;
    }

    /**
     * Example: unit 0.5 labels a tick 100 pixels past the origin as 50.
     */
    void setUnitValue(double unit) {
        this.unit = unit;
        if (log.isLoggable(Level.FINE)) {
            log.fine("unit value=" + unit);
        }
        revalidate();
        repaint();
    }

    private double getValue(int n) {
        return unit * n;
    }

    /**
     * Appends one node per element in model order; setLabelModel empties the nodes first, so node
     * i matches element i.
     */
    private void createLabelNodes() {
        ListModel model = getLabelModel();

        if (model == null) {
            return;
        }

        for (int i = 0, n = model.getSize(); i < n; i++) {
            TextNode node = createLabelNode(model.getElementAt(i));
            addNode(node);
        }
    }

    private TextNode createLabelNode(Object o) {
        return new TextNode(formatLabel(o));
    }

    /**
     * Null elements become empty labels.
     */
    private String formatLabel(Object o) {
        return ((o == null) ? "" : o.toString());
    }

    private String formatLabel(double b) {
        String text = null;
        NumberFormat format = getFormat();
        // Guards against a null result so callers always get a string.
        text = format.format(new Double(b));
        if (text == null) {
            text = "";
        }
        return text;
    }

    /**
     * Rewrites texts in place and casts each child, so it needs exactly one TextNode per element,
     * in the same order.
     */
    private void configureLabelNodes() {
        ListModel model = getLabelModel();

        if (model == null) {
            return;
        }

        for (int i = 0, n = model.getSize(); i < n; i++) {
            Object o = model.getElementAt(i);
            TextNode node = (TextNode) getNode(i);
            node.setText(formatLabel(o));
        }
    }

    /**
     * A single lazily built handler, so the same instance can later be removed from the old model.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }

        return handler;
    }

    /**
     * Mirrors list events onto the child nodes, index for index.
     */
    class Handler implements ListDataListener {

        public void intervalAdded(ListDataEvent e) {
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            ListModel model = (ListModel) e.getSource();

            // Inserting in ascending order at each event index keeps node i aligned with element
            // i.
            for (int i = index0; i <= index1; i++) {
                TextNode node = createLabelNode(model.getElementAt(i));
                addNode(node, i);
                revalidate();
                repaint();
            }
        }

        public void intervalRemoved(ListDataEvent e) {
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();

            // Removes at index0 every time because each removal shifts later nodes down: interval
            // 2 to 4 removes node 2 three times.
            for (int i = index0; i <= index1; i++) {
                removeNode(index0);
                revalidate();
                repaint();
            }
        }

        public void contentsChanged(ListDataEvent e) {
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            ListModel model = (ListModel) e.getSource();

            // Updates text in place; revalidates because a new text can change the node's size.
            for (int i = index0; i <= index1; i++) {
                TextNode node = (TextNode) getNode(i);
                node.setText(formatLabel(model.getElementAt(i)));
                revalidate();
                repaint();
            }
        }
    }

    public int getMajorTickCount() {
        return majorTickCount;
    }

    /**
     * Count setters neither revalidate nor repaint; a new count shows on the next paint, and a
     * positive count overrides the matching spacing.
     */
    public void setMajorTickCount(int majorTickCount) {
        this.majorTickCount = majorTickCount;
    }

    public int getMinorTickCount() {
        return minorTickCount;
    }

    public void setMinorTickCount(int minorTickCount) {
        this.minorTickCount = minorTickCount;
    }

    public int getTinyTickCount() {
        return tinyTickCount;
    }

    public void setTinyTickCount(int tinyTickCount) {
        this.tinyTickCount = tinyTickCount;
    }
}
