/*
 * Hosts a Chart inside a Swing component: the component owns the chart, the current tool and a
 * rendering-hint map, and hands the tool and hints to whichever chart is installed, so setChart
 * and setTool can run in either order. Painting, preferred size, layout and tooltips all delegate
 * to the chart. The chart must therefore be set through setChart before the component is painted,
 * laid out or sized, since those paths use it without a null check. Mouse and key input reaches
 * the tool as registered listeners. Keyboard shortcuts for editing, selection and nudging are
 * bound to the nested Actions class, which works on the chart's selection.
 */
package com.syvotia.swing;

import com.syvotia.chart.BasicTool;
import com.syvotia.chart.Chart;
import com.syvotia.chart.Node;
import com.syvotia.chart.Tool;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;

@SuppressWarnings("unchecked")
public abstract class AbstractChart extends JComponent implements Accessible {

    /**
     * Valid values for sizeMode; checkSizeMode accepts only these two, so any other value, such as
     * 2, throws.
     */
    public static final int CENTER_CHART_SIZE_MODE = 1; 
    public static final int STRETCH_CHART_SIZE_MODE = 3;

    /**
     * Set only through setChart, which rejects null; stays null until a subclass calls it.
     */
    private Chart chart;
    /**
     * May be null; registered as a listener on this component and passed on to the chart.
     */
    private Tool tool;
    /**
     * Passed to each chart installed by setChart; null is allowed and is passed on as is.
     */
    private Map hints;
    private int sizeMode = STRETCH_CHART_SIZE_MODE;

    /**
     * Order matters: the hints and tool are stored while chart is still null, and setChart later
     * copies both to the chart. createRenderingHints runs here, during construction, so an
     * override cannot rely on fields of its own subclass yet.
     */
    protected AbstractChart() {
        setOpaque(true);
        setDoubleBuffered(true);
        setRenderingHints(createRenderingHints());
        setTool(new BasicTool());
        installKeyboardActions();
    }

    /**
     * 更新UI
     */
    public void updateUI() {
        // Takes background and foreground from the look and feel's panel defaults; super.updateUI
        // is not called, so no UI delegate is installed.
        LookAndFeel.installColors(this, "Panel.background", "Panel.foreground");
        revalidate();
        repaint();
    }

    /**
     * 绘制组件
     * @param g Graphics
     */
    protected void paintComponent(Graphics g) {
        // Works on a copy so the colour set here and any state the chart changes do not leak to
        // the caller's Graphics; the copy is disposed in finally even if the chart throws.
        g = g.create();
        try {
            // An opaque component must paint every pixel, so the background is filled before the
            // chart draws over it.
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            // The foreground becomes the default drawing colour for the chart.
            g.setColor(getForeground());
            chart.paint((Graphics2D)g);
        } finally {
            g.dispose();
        }
    }

    /**
     * 获取preferredSize
     * @return Dimension
     */
    public Dimension getPreferredSize() {
        // Insets are added to the chart's own size, e.g. a 200x100 chart with 5-pixel insets on
        // every side gives 210x110.
        Dimension size = chart.getPreferredSize();
        Insets insets = getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    /**
     * Passes the mouse position in component coordinates, not adjusted for insets, to the chart; a
     * null event yields no tooltip.
     */
    public String getToolTipText(MouseEvent e) {
        if (e != null) {
            return getChart().getToolTipText(e.getX(), e.getY());
        }
        return null;
    }

    /**
     * 布局方法
     */
    public void doLayout() {
        super.doLayout();

        Insets insets = getInsets();

        int x = insets.left;
        int y = insets.top;
        int width = getWidth();
        int height = getHeight();
    	
        // From here on, width and height describe the area inside the insets.
        width -= insets.left + insets.right;
        height -= insets.top + insets.bottom;

        if (sizeMode == CENTER_CHART_SIZE_MODE) {
            // Keeps the chart at its preferred size and centres it: a 300x200 component with
            // 10-pixel insets and a 100x50 chart gives an inner 280x180 area and bounds (100, 75,
            // 100, 50). A chart larger than the inner area gets negative offsets and overhangs
            // evenly on both sides.
            Dimension d = chart.getPreferredSize();
            x += (width - d.width) / 2;
            y += (height - d.height) / 2;
            chart.setBounds(x, y, d.width, d.height);
        } else if (sizeMode == STRETCH_CHART_SIZE_MODE) {
            // Fills the inner area less one pixel in each direction, e.g. an inner 280x180 area
            // becomes 279x179.
            chart.setBounds(x, y, width - 1, height - 1);
        }
    }
    
    /**
     * 获取Chart
     * @return Chart
     */
    public Chart getChart() {
        return chart;
    }

    /**
     * 设置Chart
     * @param chart Chart
     */
	protected void setChart(Chart chart) {
	    // Null is rejected before any state changes, so the previous chart stays installed.
	    if (chart == null) {
	        throw new NullPointerException("chart cannot be null");
	    }
	    Chart oldValue = this.chart;
	    this.chart = chart;
	    // Reinstalling the same chart skips detach and attach but still revalidates and repaints.
	    // Otherwise the old chart is cut off from this component, the tool and the hints before
	    // the new one receives them.
	    if (oldValue != chart) {
	        if (oldValue != null) {
	            oldValue.setContainer(null);
	            oldValue.setTool(null);
	            oldValue.setRenderingHints(null);
	        }
	        chart.setContainer(this);
	        chart.setTool(tool);
	        chart.setRenderingHints(hints);
	    }
	    revalidate();
	    repaint();
	}

    /**
     * 设置渲染提示
     * @param hints
     */
    public void setRenderingHints(Map hints) {
        // Stores the map and hands it to the current chart, if any; setChart hands it on later.
        this.hints = hints;
        if (getChart() != null) {
            getChart().setRenderingHints(hints);
        }
    }

    /**
     * 获取渲染提示
     * @return Map
     */
	public Map getRenderingHints() {
	    return hints;
	}

	/**
	 * Default hints turn on antialiasing for shapes and for text; this method is called from the
	 * constructor.
	 */
	protected Map createRenderingHints() {
        Map map = new HashMap();
        map.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        map.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return map;
    }

	/**
	 * 设置工具
	 * @param t Tool
	 */
	public void setTool(Tool t) {
	    // Listeners are registered according to which listener interfaces the tool implements. The
	    // old tool's listeners are removed first, so it stops receiving events. Setting the same
	    // tool again does nothing, which avoids registering it twice. A null tool only removes the
	    // old one and is passed to the chart as null.
	    Tool oldTool = this.tool;
	    this.tool = t;
	    if (oldTool != t) {
	        if (oldTool instanceof KeyListener) {
	            removeKeyListener((KeyListener)oldTool);
	        }
	        if (oldTool instanceof MouseListener) {
	            removeMouseListener((MouseListener)oldTool);
	        }
	        if (oldTool instanceof MouseMotionListener) {
	            removeMouseMotionListener((MouseMotionListener)oldTool);
	        }
	        if (t instanceof KeyListener) {
	            addKeyListener((KeyListener)t);
	        }
	        if (t instanceof MouseListener) {
	            addMouseListener((MouseListener)t);
	        }
	        if (t instanceof MouseMotionListener) {
	            addMouseMotionListener((MouseMotionListener)t);
	        }
	        if (getChart() != null) {
	            getChart().setTool(t);
	        }
	    }
	}

	/**
	 * @return Tool
	 */
	public Tool getTool() {
	    return tool;
	}

    /**
     * 设置缩放模式
     * @param sizeMode int
     */
	public void setSizeMode(int sizeMode) {
        // Validation happens before the field changes, so an invalid value leaves the mode
        // untouched. Setting the current value again fires no property change event but still
        // revalidates and repaints.
        checkSizeMode(sizeMode);
	    int oldValue = this.sizeMode;
	    this.sizeMode = sizeMode;
	    firePropertyChange("sizeMode", oldValue, sizeMode);
	    revalidate();
	    repaint();
	}

    /**
     * 获取缩放模式
     * @return int
     */
	public int getSizeMode() {
	    return sizeMode;
	}

	private void checkSizeMode(int sizeMode) {
	    if ((sizeMode != CENTER_CHART_SIZE_MODE) && (sizeMode != STRETCH_CHART_SIZE_MODE)) {
	        throw new IllegalArgumentException("size mode must be one of: "
	            + "AbstractChart.CENTER_CHART_SIZE_MODE, "
	            + "AbstractChart.STRETCH_CHART_SIZE_MODE"
	        );
	    }
	}
	
	private void installKeyboardActions() {
        // Bindings for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fire while this component or any child,
        // such as the chart's editor component, has focus. Keypad arrows share the actions of the
        // plain arrows. Each input key is the same String constant used as the Actions name, which
        // actionPerformed compares by reference.
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = getActionMap();
        if (inputMap != null && actionMap != null) {
           inputMap.put(KeyStroke.getKeyStroke("F2"), Actions.START_EDITING);
           inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), Actions.CANCEL_EDITING);
           inputMap.put(KeyStroke.getKeyStroke("ctrl A"), Actions.SELECT_ALL);
           inputMap.put(KeyStroke.getKeyStroke("DELETE"), Actions.REMOVE_SELECTION);
           inputMap.put(KeyStroke.getKeyStroke("LEFT"), Actions.MOVE_LEFT);
           inputMap.put(KeyStroke.getKeyStroke("KP_LEFT"), Actions.MOVE_LEFT);
           inputMap.put(KeyStroke.getKeyStroke("RIGHT"), Actions.MOVE_RIGHT);
           inputMap.put(KeyStroke.getKeyStroke("KP_RIGHT"), Actions.MOVE_RIGHT);
           inputMap.put(KeyStroke.getKeyStroke("UP"), Actions.MOVE_UP);
           inputMap.put(KeyStroke.getKeyStroke("KP_UP"), Actions.MOVE_UP);
           inputMap.put(KeyStroke.getKeyStroke("DOWN"), Actions.MOVE_DOWN);
           inputMap.put(KeyStroke.getKeyStroke("KP_DOWN"), Actions.MOVE_DOWN);
           actionMap.put(Actions.START_EDITING, new Actions(Actions.START_EDITING));
           actionMap.put(Actions.CANCEL_EDITING, new Actions(Actions.CANCEL_EDITING));
           actionMap.put(Actions.SELECT_ALL, new Actions(Actions.SELECT_ALL));
           actionMap.put(Actions.REMOVE_SELECTION, new Actions(Actions.REMOVE_SELECTION));
           actionMap.put(Actions.MOVE_LEFT, new Actions(Actions.MOVE_LEFT));
           actionMap.put(Actions.MOVE_RIGHT, new Actions(Actions.MOVE_RIGHT));
           actionMap.put(Actions.MOVE_UP, new Actions(Actions.MOVE_UP));
           actionMap.put(Actions.MOVE_DOWN, new Actions(Actions.MOVE_DOWN));
        }
    }

    private void uninstallKeyboardActions() {
    }

	/**
	 * A single action class serves all keyboard commands, dispatched on the name given at
	 * construction.
	 */
	static class Actions extends AbstractAction {
        private static final String START_EDITING = "startEditing";
        private static final String CANCEL_EDITING = "cancelEditing";
        private static final String SELECT_ALL = "selectAll";
        private static final String REMOVE_SELECTION = "removeSelection";
        private static final String MOVE_LEFT = "moveLeft";
        private static final String MOVE_RIGHT = "moveRight";
        private static final String MOVE_UP = "moveUp";
        private static final String MOVE_DOWN = "moveDown";

        private String name;

        public Actions(String name) {
            super(name);
            this.name = name;
        }

        public void actionPerformed(ActionEvent e) {
            // The event source is the chart component that the key binding fired on.
            AbstractChart chart = (AbstractChart)e.getSource();
            if (chart != null) {
                Chart c = chart.getChart();
                // Step per key press is one pixel, or the grid cell size when snapping is on; e.g.
                // a 10x10 grid moves a node by 10 for each arrow press.
                int nx = 1;
                int ny = 1;
                if (c.isGridSnaped()) {
                    nx = c.getGridWidth();
                    ny = c.getGridHeight();
                }
                if (name == START_EDITING) {
                    Node node = c.getSelectedNode();
                    // Pressing F2 on the node already being edited does nothing. An edit on
                    // another node is first stopped so its value is kept; if stopping fails, that
                    // edit is cancelled instead, so a new edit can start.
                    if (c.isEditing()) {
                        if (c.getEditingNode() == node) {
                            return;
                        }
                        if (!c.stopEditing()) {
                            c.cancelEditing();
                        }
                    }
                    // Focus moves to the editor so typing goes there at once.
                    if (node != null && node.isEditable()) {
                        c.startEditingAtNode(node);
                        Component editorComponent = c.getEditorComponent();
                        if (editorComponent != null) {
                            editorComponent.requestFocus();
                        }
                    }
                } else if (name == CANCEL_EDITING) {
                    if (c.isEditing()) {
                        c.cancelEditing();
                    }
                } else if (name == SELECT_ALL) {
                    c.selectAll();
                } else if (name == REMOVE_SELECTION) {
                    if (!c.isSelectionEmpty()) {
                        // Removal works on a copy of the selection, not on the live list that
                        // removing nodes may change.
                        List l = new ArrayList(c.getSelectionList());
                        c.removeNode(l);
                    }
                } else if (name == MOVE_LEFT) {
                    // Each selected node moves from its own coordinates; the live selection list
                    // is iterated directly.
                    Iterator i = c.getSelectionList().iterator();
                    while (i.hasNext()) {
                        Node node = (Node)i.next();
                        node.setLocation(node.getX() - nx, node.getY());
                    }
                } else if (name == MOVE_RIGHT) {
                    Iterator i = c.getSelectionList().iterator();
                    while (i.hasNext()) {
                        Node node = (Node)i.next();
                        node.setLocation(node.getX() + nx, node.getY());
                    }
                } else if (name == MOVE_UP) {
                    Iterator i = c.getSelectionList().iterator();
                    while (i.hasNext()) {
                        Node node = (Node)i.next();
                        node.setLocation(node.getX(), node.getY() - ny);
                    }
                } else if (name == MOVE_DOWN) {
                    Iterator i = c.getSelectionList().iterator();
                    while (i.hasNext()) {
                        Node node = (Node)i.next();
                        node.setLocation(node.getX(), node.getY() + ny);
                    }
                }
            }
        }
    }
}
