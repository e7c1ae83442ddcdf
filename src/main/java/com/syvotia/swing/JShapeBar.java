/*
 * Toolbar that edits an AbstractChart. UIFactory builds its buttons from the "shape-toolbar"
 * resource, using an ActionManager that is given this toolbar as its target. setForComponent
 * attaches a chart and captures its current Tool. The shape methods load a fresh node into one
 * shared BasicTool. The colour, shadow, grouping and ordering methods act directly on the chart's
 * current selection. Methods that touch the chart return early while none is attached.
 */
package com.syvotia.swing;

import com.syvotia.chart.BasicTool;
import com.syvotia.chart.Chart;
import com.syvotia.chart.GroupNode;
import com.syvotia.chart.ImageNode;
import com.syvotia.chart.Node;
import com.syvotia.chart.TextNode;
import com.syvotia.chart.Tool;
import com.syvotia.chart.geom.ArcNode;
import com.syvotia.chart.geom.ConeNode;
import com.syvotia.chart.geom.CubeNode;
import com.syvotia.chart.geom.CylinderNode;
import com.syvotia.chart.geom.DiamondNode;
import com.syvotia.chart.geom.EllipseNode;
import com.syvotia.chart.geom.HexagonNode;
import com.syvotia.chart.geom.LineLink;
import com.syvotia.chart.geom.ParallelogramNode;
import com.syvotia.chart.geom.PolygonNode;
import com.syvotia.chart.geom.PyramidNode;
import com.syvotia.chart.geom.RectangleNode;
import com.syvotia.chart.geom.RoundRectangleNode;
import com.syvotia.chart.geom.SphereNode;
import com.syvotia.chart.geom.StarNode;
import com.syvotia.chart.geom.TrapezoidNode;
import com.syvotia.chart.geom.TriangleNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;

/**
 * The shape controlling toolbar.
 */
public class JShapeBar extends JToolBar {

	/**
	 * The owning bean supplies the resources, the dialog parent and the named actions, and the
	 * constructor rejects null.
	 */
	private JBean bean;
	private ResourceManager resourceManager;
	private ActionManager actionManager;
	private UIFactory uiFactory;

	/**
	 * Chart being driven, or null until setForComponent attaches one.
	 */
	private AbstractChart chart;
	/**
	 * The tool the chart held when it was attached; it is handed back to that chart when the chart
	 * is detached.
	 */
	private Tool tool;
	/**
	 * The same object as tool when that is a BasicTool. Otherwise getBasicTool creates it on
	 * demand, and every shape action shares it.
	 */
	private BasicTool basicTool;
	
	/**
	 * Translations by 6 units per axis. With y growing downward, NE (6,-6) places the shadow up
	 * and to the right. shadowTransform and shadowTransformSE hold equal offsets but are distinct
	 * objects.
	 */
	private AffineTransform shadowTransform = AffineTransform.getTranslateInstance(6,6);
	private AffineTransform shadowTransformNE = AffineTransform.getTranslateInstance(6,-6);
	private AffineTransform shadowTransformNW = AffineTransform.getTranslateInstance(-6,-6);
	private AffineTransform shadowTransformSW = AffineTransform.getTranslateInstance(-6,6);
	private AffineTransform shadowTransformSE = AffineTransform.getTranslateInstance(6,6);
	
	/**
	 * Each menu is built on first use by its do*Menu method and reused afterwards.
	 */
	private JPopupMenu rectangleMenu;
	private JPopupMenu cubeMenu;
	private JPopupMenu shadowMenu;

	/**
	 * Construct the shape toolbar.
	 * @param bean bean
	 */
	public JShapeBar(JBean bean) {
		// Checked first because the bean's resource manager is needed by every later step.
		if (bean == null) {
			throw new NullPointerException("bean cannot be null");
		}
		this.bean = bean;
		resourceManager = bean.getResourceManager();
		// ActionManager must exist before UIFactory, which receives it, and both must exist before
		// initComponents configures the buttons.
		actionManager = new ActionManager(resourceManager, this);
		uiFactory = new UIFactory(resourceManager, actionManager);
		initComponents();
	}

	public Action getAction(String name) {
		return actionManager.getAction(name);
	}

	/**
	 * Swaps the target chart. On a real change, the old chart gets back the tool captured when it
	 * was attached, and the cached tools are cleared. Then the new chart's current tool is
	 * captured. Setting the same chart again only repeats the assignment.
	 */
	public void setForComponent(AbstractChart chart) {
		AbstractChart oldValue = this.chart;
		this.chart = chart;
		if (oldValue != chart) {
			if (oldValue != null) {
				// Undoes any tool installed by setCurrentTool while that chart was attached.
				oldValue.setTool(tool);
				tool = null;
				basicTool = null;
			}
			// When no chart was attached before, an earlier basicTool survives unless the new
			// chart's tool is itself a BasicTool.
			if (chart != null) {
				tool = chart.getTool();
				if (tool instanceof BasicTool) {
					basicTool = (BasicTool)tool;
				}
			}
		}
	}

	public AbstractChart getForComponent() {
		return chart;
	}

	private void initComponents() {		
		// build the toolbar buttons
		uiFactory.configureToolBar(this, "shape-toolbar");
	
	}
	
	/**
	 * Created lazily. The shape methods only set its node, so the chart uses it only once
	 * doSelectTool installs it or if it came from the chart.
	 */
	private BasicTool getBasicTool() {
		if (basicTool == null) {
			basicTool = new BasicTool();
		}
		return basicTool;
	}
	
	/**
	 * Without an attached chart the request is dropped, not remembered.
	 */
	private void setCurrentTool(Tool tool) {
		if (chart != null) {
			chart.setTool(tool);
		}
	}

	public void doSelectTool() {
		setCurrentTool(getBasicTool());
	}
	
	/**
	 * Installs the same shared BasicTool as doSelectTool.
	 */
	public void doRotateTool() {
		setCurrentTool(getBasicTool());
	}

	/**
	 * Each shape method hands a new node instance to the shared BasicTool, replacing any node set
	 * earlier, and works even with no chart attached.
	 */
	public void doRectangle() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new RectangleNode());
	}
	
	public void doRoundRectangle() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new RoundRectangleNode());
	}
	
	public void doArc() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new ArcNode());
	}
	
	public void doDiamond() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new DiamondNode());
	}
	
	public void doEllipse() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new EllipseNode());
	}
	
	public void doHexagon() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new HexagonNode());
	}
	
	public void doParallelogram() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new ParallelogramNode());
	}
	
	public void doPolygon() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new PolygonNode());
	}
	
	public void doStar() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new StarNode());
	}
	
	public void doTrapezoid() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new TrapezoidNode());
	}
	
	public void doTriangle() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new TriangleNode());
	}
	
	public void doCube() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new CubeNode());
	}
	
	/**
	 * Toggles the popup: a click while it is open hides it. Otherwise it opens just below the
	 * source with its right edge aligned to the source's right edge. For example, a 24x24 button
	 * and an 80-wide menu give a position of (-56, 24).
	 */
	public void doRectangleMenu(ActionEvent e) {
		if (rectangleMenu == null) {
			rectangleMenu = uiFactory.createPopupMenu("rectangleMenu");
		}
		// The event source must be a Component, such as a toolbar button; any other source throws
		// ClassCastException.
		Component c = (Component)e.getSource();
        if (rectangleMenu.isVisible()) {
        	rectangleMenu.setVisible(false);
           return;
        }
        Dimension d = rectangleMenu.getPreferredSize();
        rectangleMenu.show(c, c.getWidth() - d.width, c.getHeight());
    }

	/**
	 * Same toggle and right-aligned placement as doRectangleMenu, built from the "cubeMenu"
	 * resource.
	 */
	public void doCubeMenu(ActionEvent e) {
		if (cubeMenu == null) {
			cubeMenu = uiFactory.createPopupMenu("cubeMenu");
		}
		Component c = (Component)e.getSource();
        if (cubeMenu.isVisible()) {
        	cubeMenu.setVisible(false);
           return;
        }
        Dimension d = cubeMenu.getPreferredSize();
        cubeMenu.show(c, c.getWidth() - d.width, c.getHeight());
    }

	/**
	 * Same toggle and placement again, built from the "shadowMenu" resource.
	 */
	public void doShadowMenu(ActionEvent e) {
		if (shadowMenu == null) {
			shadowMenu = uiFactory.createPopupMenu("shadowMenu");
		}
		Component c = (Component)e.getSource();
        if (shadowMenu.isVisible()) {
        	shadowMenu.setVisible(false);
           return;
        }
        Dimension d = shadowMenu.getPreferredSize();
        shadowMenu.show(c, c.getWidth() - d.width, c.getHeight());
    }
	
	public void doCylinder() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new CylinderNode());
	}
	
	public void doCone() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new ConeNode());
	}
	
	public void doPyramid() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new PyramidNode());
	}
	
	public void doSphere() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new SphereNode());
	}
	
	/**
	 * A link goes into the same node slot of the BasicTool as the shapes do.
	 */
	public void doLink() {
		BasicTool basicTool = getBasicTool();
		basicTool.setNode(new LineLink());
	}
	
	/**
	 * The BasicTool is created even without a chart. Cancelling the dialog returns null and leaves
	 * the tool's node unchanged, while an empty string still creates a TextNode.
	 */
	public void doText() {
		BasicTool basicTool = getBasicTool();
		if (chart != null) {
			String s = JOptionPane.showInputDialog(bean, "Please input some text");
			if (s != null) {
				TextNode node = new TextNode(s);
				basicTool.setNode(node);
			}
		}
	}
	
	public void doImage() {
		// This dispatches through the bean's "image" action; it does not call
		// doImage(Point).
		bean.invokeAction("image");
	}

	/**
	 * Lets the user pick an image file and wraps it in an ImageNode. The node is inserted at index
	 * 0 of the chart's nodes and selected. A null location keeps the node's default position, and
	 * cancelling adds nothing.
	 */
	public void doImage(Point location) {
		if (chart != null) {
	        JFileChooser fc = createFileChooserForImage();
			int retValue = fc.showOpenDialog(bean);
			if (retValue == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				if (f != null) {
					try {
						URL url = f.toURL();
						ImageIcon icon = new ImageIcon(url);
						ImageNode node = new ImageNode(icon);
						if (location != null) {
							node.setLocation(location.x, location.y);
						}
						chart.getChart().addNode(node,0);
						chart.getChart().select(node);

						// Focus returns to the chart after the modal chooser held it.
						chart.requestFocusInWindow();
					} catch (MalformedURLException e) {
						// A file whose path cannot form a URL is only logged, and no node is
						// added.
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Sets the chosen colour as fill paint on every selected node. Cancelling the chooser yields
	 * null, and then nothing changes, as with an empty selection.
	 */
	public void doBackground() {
		if (chart == null) {
			return;
		}
		Color c = JColorChooser.showDialog(bean, "Select Background", null);
		if (c != null) {
			Iterator i = chart.getChart().getSelectionList().iterator();
			while(i.hasNext()) {
				Node node = (Node)i.next();
				node.setFillPaint(c);
			}
		} 
	}

	/**
	 * Same flow as doBackground, but sets the draw paint.
	 */
	public void doForeground() {
		if (chart == null) {
			return;
		}
		Color c = JColorChooser.showDialog(bean, "Select Foreground", null);
		if (c != null) {
			Iterator i = chart.getChart().getSelectionList().iterator();
			while(i.hasNext()) {
				Node node = (Node)i.next();
				node.setDrawPaint(c);
			}
		} 
	}

	/**
	 * Gives every selected node the (6,6) shadow, passing the same AffineTransform instance to
	 * each one.
	 */
	public void doShadow() {
		if (chart == null) {
			return;
		}
		Iterator i = chart.getChart().getSelectionList().iterator();
		while(i.hasNext()) {
			Node node = (Node)i.next();
			node.setShadowTransform(shadowTransform);
		}		
	}
	
	/**
	 * The directional variants differ only in which shared offset they assign.
	 */
	public void doShadowNE() {
		if (chart == null) {
			return;
		}
		Iterator i = chart.getChart().getSelectionList().iterator();
		while(i.hasNext()) {
			Node node = (Node)i.next();
			node.setShadowTransform(shadowTransformNE);
		}		
	}
	
	public void doShadowNW() {
		if (chart == null) {
			return;
		}
		Iterator i = chart.getChart().getSelectionList().iterator();
		while(i.hasNext()) {
			Node node = (Node)i.next();
			node.setShadowTransform(shadowTransformNW);
		}		
	}
	
	public void doShadowSW() {
		if (chart == null) {
			return;
		}
		Iterator i = chart.getChart().getSelectionList().iterator();
		while(i.hasNext()) {
			Node node = (Node)i.next();
			node.setShadowTransform(shadowTransformSW);
		}		
	}
	
	public void doShadowSE() {
		if (chart == null) {
			return;
		}
		Iterator i = chart.getChart().getSelectionList().iterator();
		while(i.hasNext()) {
			Node node = (Node)i.next();
			node.setShadowTransform(shadowTransformSE);
		}		
	}
	
	/**
	 * Passes the whole selection list to Chart.group; handling of empty or single selections is up
	 * to Chart.
	 */
	public void doGroup() {
		if (chart == null) {
			return;
		}
		Chart c = chart.getChart();
		c.group(c.getSelectionList());
	}
	
	/**
	 * Only a GroupNode returned by getSelectedNode is split; any other selection is ignored.
	 */
	public void doUngroup() {
		if (chart == null) {
			return;
		}
		Chart c = chart.getChart();
		Node n = c.getSelectedNode();
		if (n instanceof GroupNode) {
			c.ungroup((GroupNode)n);
		}
	}
	
	/**
	 * Reorders only when exactly one node is selected; zero or several selected nodes are ignored.
	 */
	public void doMoveToFront() {
		if (chart == null) {
			return;
		}
		Chart c = chart.getChart();
		if (c.getSelectionCount() == 1) {
			Node n = c.getSelectedNode();
			c.moveToFront(n);
		}
		
	}
	
	/**
	 * Same single-selection rule as doMoveToFront.
	 */
	public void doMoveToBack() {
		if (chart == null) {
			return;
		}
		Chart c = chart.getChart();
		if (c.getSelectionCount() == 1) {
			Node n = c.getSelectedNode();
			c.moveToBack(n);
		}
		
	}
	
	/**
	 * Builds a chooser with a thumbnail accessory and a filter for the formats ImageIO can read,
	 * labelled with the bean's "image.desc" string.
	 */
	private JFileChooser createFileChooserForImage() {
		JFileChooser fc = new JFileChooser();
	     fc.setAccessory(new FilePreviewer(fc));
	     // The names come from the ImageIO readers installed at run time, so the filter follows
	     // the registered plugins.
	     String[] formats = ImageIO.getReaderFormatNames();
	     fc.addChoosableFileFilter(new DefaultFileFilter(formats, bean.getString("image.desc")));
	     return fc;
	 }

	/**
	 * Shows msg after a fixed prefix in a message dialog parented on the bean.
	 */
	private final void eval(String msg) {
		JOptionPane.showMessageDialog(bean, "Evaluation Version cannot support " + msg);
	}
	 
	/**
	 * Chooser accessory that shows a thumbnail of the selected file, reloading it when the
	 * selection changes while the accessory is visible.
	 */
	static class FilePreviewer extends JComponent 
	                           implements PropertyChangeListener {
	    /**
	     * Null when no file is selected, in which case painting draws only the border.
	     */
	    ImageIcon thumbnail = null;

	    /**
	     * Registers itself on the given chooser, so each previewer follows one chooser.
	     */
	    public FilePreviewer(JFileChooser fc) {
	        setPreferredSize(new Dimension(100, 50));
	        fc.addPropertyChangeListener(this);
	        setBorder(new BevelBorder(BevelBorder.LOWERED));
	    }

	    /**
	     * An image wider than 90 pixels is scaled to width 90, and the height of -1 keeps the
	     * aspect ratio, so 180x120 becomes 90x60. A narrower image is used as is.
	     */
	    public void loadImage(File f) {
	        if (f == null) {
	            thumbnail = null;
	        } else {                     
	            ImageIcon tmpIcon = new ImageIcon(f.getPath());
	            if(tmpIcon.getIconWidth() > 90) {
	                thumbnail = new ImageIcon(
	                     tmpIcon.getImage().getScaledInstance(
	                                        90, -1, Image.SCALE_DEFAULT));
	            } else {
	                thumbnail = tmpIcon;
	            }
	        }
	     }

	   public void propertyChange(PropertyChangeEvent e) {
	        String prop = e.getPropertyName();
	        if(prop == JFileChooser.SELECTED_FILE_CHANGED_PROPERTY) {
	            // A selection made while the accessory is hidden is not loaded.
	            if(isShowing()) {
	                loadImage((File) e.getNewValue());
	                repaint();
	            }                
	        }
	    }
	    
	    /**
	     * Centres the thumbnail, clamping y to at least 0 and x to at least 5. A 90x60 thumbnail
	     * at the 100x50 preferred size gives x=5 and y=-5, so y is raised to 0.
	     */
	    protected void paintComponent(Graphics g) {
	        if(thumbnail != null) {
	            int x = getWidth()/2 - thumbnail.getIconWidth()/2;
	            int y = getHeight()/2 - thumbnail.getIconHeight()/2;
	            if(y < 0) {
	                y = 0;
	            }

	            if(x < 5) {
	                x = 5; 
	            }
	            thumbnail.paintIcon(this, g, x, y);
	        }
	    }
	}
}
