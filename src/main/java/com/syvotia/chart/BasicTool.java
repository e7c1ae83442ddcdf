/*
 * A mouse tool for a chart editor that selects, moves and resizes nodes, draws a rubber-band
 * selection, and creates new nodes or links. It is also an invisible node whose own bounds serve
 * as the dashed, half-transparent preview while dragging. A press records the anchor point and
 * picks a mode from the pending new node or the node under the cursor. Each drag updates the
 * preview, and the release applies the preview's bounds to the real node or adds the new node to
 * the chart. The fields x, y, node and newNode carry this state between handlers, and reset clears
 * them after each gesture.
 */
package com.syvotia.chart;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class BasicTool extends AbstractNode 
                         implements Tool, Node, MouseListener, MouseMotionListener {
    //control variants
    private int x, y;
    /**
     * The node or handle that was pressed when no new node is pending. When it is null, a drag
     * draws a selection rectangle instead of moving anything.
     */
    private Node node;
    /**
     * The node waiting to be created, stored by setNode. While it is non-null, every handler
     * creates it instead of selecting or moving.
     */
    private Node newNode;

    /**
     * The tool starts hidden and is not editable, cellable, filled or shadowed. Its one-pixel
     * dashed stroke and 0.5 alpha composite make the preview faint, and the first drag makes it
     * visible.
     */
    public BasicTool() {
        setPaintShape(createPaintShape());
        setShadowable(false);
        setFillable(false);
        setVisible(false);
        setEditable(false);
        setCellable(false);
        setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                  BasicStroke.JOIN_MITER,
                                  10, new float[] { 3 }, 0));
        setDrawComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    }
    
    /**
     * super.paint draws this shape when no node is being dragged, which gives the rubber-band
     * outline.
     */
    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }

    public void setNode(Node node) {
        this.newNode = node;
    }

    public Node getNode() {
        return newNode;
    }

    /**
     * The preview comes from one of three sources, in this order: the pending new node, the
     * pressed node or the owner of the pressed handle, or the tool's own shape.
     */
    public void paint(Graphics2D g) {
        if (newNode != null) {
            // A link's geometry comes from its end points, so only non-link nodes take the tool's
            // bounds.
            if (!(newNode instanceof Link)) {
                newNode.setBounds(getX(), getY(), getWidth(), getHeight());
            }
            newNode.paint(g);
        } else if (node != null) {
            Node n = node;
            // A handle previews its owner reshaped to the tool's bounds. Nothing is drawn if
            // either the handle or its owner is not resizable.
            if (node instanceof Handle) {
                n = ((Handle)node).getOwnerNode();
                if (!node.isResizable() || !n.isResizable()) {
                    return;
                }
            } 
            else if (!n.isMovable()) {
                return;
            }
            
            // The node's real geometry, fill, shadow and stroke are saved here. They are borrowed
            // for a single paint with the tool's dashed stroke and then restored, so painting the
            // preview leaves the node unchanged.
            int x = n.getX();
            int y = n.getY();
            int w = n.getWidth();
            int h = n.getHeight();
            if (node instanceof Handle) {
                n.setBounds(getX(), getY(), getWidth(), getHeight());
            } else {
                n.setLocation(getX(), getY());
            }
            boolean fillable = n.isFillable();
            boolean shadowable = n.isShadowable();
            Stroke stroke = n.getStroke();
            n.setFillable(false);
            n.setShadowable(false);
            n.setStroke(getStroke());
            n.paint(g);
            n.setBounds(x, y, w, h);
            n.setFillable(fillable);
            n.setShadowable(shadowable);
            n.setStroke(stroke);
        } else {
            super.paint(g);
        }
    }

    /**
     * Only left double-clicks do anything here. Single clicks are handled by the press and release
     * handlers.
     */
    public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) return;

        if (e.getClickCount() > 1) {
			Chart c = getChart();
            // Commit the running edit, or drop it if it cannot be committed, before acting on the
            // double-click, unless the double-click is on the node being edited.
            if (c.isEditing() && (newNode != null
                    || c.getEditingNode() != c.findNodeAt(e.getX(), e.getY()))) {
				if (!c.stopEditing()) {
					c.cancelEditing();
				}
            }
            // A non-link pending node is placed at its preferred size, centred on the click. A
            // pending link is not placed here, because links are made by dragging.
            if (newNode != null) { //double-click creating node 
                if (!(newNode instanceof Link)) {
                    Dimension d = newNode.getPreferredSize();
                    newNode.setSize(d.width, d.height);
                    newNode.setCenterLocation(e.getX(), e.getY());
                    getChart().addNode(newNode, 0);
                    reset();
                }
            } else { // double click selecting node or handle
            	Node n = c.findNodeAt(e.getX(), e.getY());
            	// findNodeAt can return the chart itself for the background, and the chart is
            	// never edited.
            	if (n != null && n != c) {
					if (c.isEditing()) {
						// A double-click on the node already being edited keeps that edit running.
						if (c.getEditingNode() == n) return;
						
						if (!c.stopEditing()) {
							c.cancelEditing();
						}
					}
					if (n.isEditable()) {
						c.startEditingAtNode(n);
						// The editor component gets focus so that typing reaches it.
						Component editorComponent = c.getEditorComponent();
						if (editorComponent != null) {
							editorComponent.requestFocus();
						}
					}
            	}
            }
        }
    }

    public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) return;

		Chart c = getChart();
		
		JComponent container = c.getContainer();
		// The container takes focus on any left press, so keyboard input follows the mouse.
		if (!container.hasFocus() && container.isRequestFocusEnabled()) {
			container.requestFocus();
		}
        int x = e.getX();
        int y = e.getY();
        boolean ctrl = e.isControlDown();
        Node n = c.findNodeAt(x, y);
        if (newNode != null ) {
            if (newNode instanceof Link) {
                Link link = (Link)newNode;
                link.setStartLocation(x, y);
                link.setEndLocation(x, y);
                // A link is attached to a start node only when that node is neither a handle nor a
                // link. Otherwise the link starts loose at the press point.
                if (n != null && n != c && isValidNode(n)) {
                    link.setStartNode(n);
                }
            } else {
                // The press point becomes the anchor that adjustLocation later stretches the new
                // node's bounds from.
                setLocation(x, y);
                this.x = x;
                this.y = y;
            } 
        } else {
            // A press on the chart background is treated as a press on no node.
            if (c == n) n = null;
            node = n;
            if (n instanceof Handle) {
                // Only a resize handle copies its owner's bounds into the tool. A point handle's
                // drag moves the handle directly, so it needs no preview bounds.
                if (n instanceof ResizeHandle) {
                    Node owner = ((Handle)n).getOwnerNode();
                    if (n.isResizable() && owner.isResizable()) {
                        this.x = owner.getX();
                        this.y = owner.getY();
                        setBounds(owner.getX(), owner.getY(), 
                                  owner.getWidth(), owner.getHeight());
                    }
                }
            } else if (n != null && n.isSelectable()) {
                if (ctrl) {
                    c.addSelection(n);
                } else {
                    c.select(n);
                }
                // x and y remember the press point so that drags can offset the preview from the
                // node's bounds.
                if (n.isMovable()) {
                    this.x = x;
                    this.y = y;
                    setBounds(n.getX(), n.getY(), n.getWidth(), n.getHeight());
                }
            } else {
                // A press on empty space anchors the rubber band here.
                this.x = x;
                this.y = y;
                setLocation(x, y);
            }
        }
        setCurrentCursor();
    }

    public void mouseReleased(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) return;

		int x = e.getX();
        int y = e.getY();
        Chart c = getChart();
        Node n = c.findNodeAt(x, y);
        if (newNode != null) {
            // A click without a drag keeps the node waiting for the double-click that places it.
            if (!isVisible() && !(newNode instanceof Link)) {
                return;
            }
            if (newNode instanceof Link) {
                Link link = (Link)newNode;
                link.setEndLocation(x, y);
                if (n != null && n != c && isValidNode(n)) {
                    link.setEndNode(n);
                }
            } else {
                // The new node takes the normalised rectangle from the anchor to the release
                // point.
                adjustLocation(e.getX(), e.getY());
                newNode.setBounds(getX(), getY(), getWidth(), getHeight());
            }
            // The new node is added at index 0 and then selected, or added to the selection if
            // Ctrl is held.
            getChart().addNode(newNode, 0);
            boolean ctrl = e.isControlDown();
            if (ctrl) {
                getChart().addSelection(newNode);
            } else {
                getChart().select(newNode);
            }
        } else if (node instanceof Handle) {
            Node owner = ((Handle)node).getOwnerNode();
            if (node instanceof ResizeHandle) {
                if (node.isResizable() && owner.isResizable()) {
                    owner.setBounds(getX(), getY(), getWidth(), getHeight());
                }
            } else if (node instanceof PointHandle) {
                if (node.isMovable() && owner.isMovable()) {
                    ((Handle)node).setCenterLocation(x, y);
                }
            }
        } else if (node != null && node.isMovable()) { 
            node.setLocation(getX(), getY());
        }

        // Each left release ends the gesture and clears all state, even when nothing changed.
        reset();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) return;

        setVisible(true);
        int x = e.getX();
        int y = e.getY();
        if (newNode != null) {
            if (newNode instanceof Link) {
                Link link = (Link)newNode;
                link.setEndLocation(x, y);
                // The preview follows the link's bounds as its end point moves.
                setBounds(link.getX(), link.getY(), 
                          link.getWidth(), link.getHeight());
            } else {
                adjustLocation(x, y);
            }
        } else if (node instanceof Handle) {
            Handle h = (Handle)node;
            Node owner = h.getOwnerNode();
            if (h instanceof ResizeHandle) {
                if (h.isResizable() && owner.isResizable()) {
                    ((ResizeHandle)h).setCenterLocation(this.x, this.y, x, y, this);
                }
            } else if (h instanceof PointHandle) {
                if (h.isMovable() && owner.isMovable()) {
                    ((PointHandle)h).setCenterLocation(x, y);
                }
            }
        } else if (node == null) {
            // For example, an anchor of (50,40) and a cursor at (20,70) give bounds (20,40,30,30).
            int x0 = Math.min(x, this.x);
            int y0 = Math.min(y, this.y);
            int w0 = Math.abs(x-this.x);
            int h0 = Math.abs(y-this.y);
            setBounds(x0, y0, w0, h0);
            adjustSelection();
        } else if (node.isMovable()) {
            // The offset is measured from the press point and applied to the node's unmoved
            // position. For example, a press at (100,100) on a node at (60,80), dragged to
            // (110,95), puts the preview at (70,75).
            int dx = x-this.x;
            int dy = y-this.y;
            setLocation(node.getX()+dx, node.getY()+dy);
        }
    }

    /**
     * This handler has no button check, since it only updates the cursor feedback.
     */
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        Chart c = getChart();
        if (newNode != null) {
            setCurrentCursor();
        } else {
            Node n = c.findNodeAt(x, y);
            if (n == c) n = null;
            setCurrentCursor(n);
        }
    }

    /**
     * The selection is rebuilt from scratch on each drag step. It holds visible nodes whose whole
     * bounds lie inside the tool, plus nodes for which isEmpty is true and whose origin lies
     * inside. With no matches the selection ends up cleared.
     */
    private void adjustSelection() {
        Chart c = getChart();
        List selection = null;
        List l = c.getNodeList();
        int n = l.size();
        for (int i = 0; i < n; i++) {
            Node ni = (Node)l.get(i);
            if (ni.isVisible()) {
               if (contains(ni.getX(), ni.getY(), ni.getWidth(), ni.getHeight()) ||
                   (ni.isEmpty() && contains(ni.getX(), ni.getY()))) {
                    if (selection == null) {
                        selection = new LinkedList();
                    }
                    selection.add(ni);
                }
            }
        }
        c.clearSelection();
        if (selection != null) {
            c.addSelection(selection);
        }
    }

    /**
     * Any anchor and point become a rectangle with non-negative size. For example, an anchor of
     * (10,10) and a point of (4,30) give (4,10,6,20).
     */
    private void adjustLocation(int x, int y) {
        int x0 = Math.min(this.x, x);
        int y0 = Math.min(this.y, y);
        int x1 = Math.max(this.x, x);
        int y1 = Math.max(this.y, y);
        
        setBounds(x0, y0, x1-x0, y1-y0);
    }

    private void setCurrentCursor(Node node) {
        // A null cursor is kept when the pointer is over nothing selectable, which makes the
        // container use its parent's cursor.
        Cursor cursor = null;
        if (newNode != null) {
            cursor = NEW_NODE_CURSOR;
        } else if (node instanceof Handle) {
            cursor = node.getCursor();
        } else if (node != null && node.isSelectable()) {
            cursor = node.getCursor();
            if (cursor == null) {
                cursor = getMoveCursor();
            }
        }
        getChart().getContainer().setCursor(cursor);        
    }

    private void setCurrentCursor() {
        setCurrentCursor(node);
    }

    /**
     * Handles and links cannot be the end points of a link.
     */
    private boolean isValidNode(Node n) {
        if (n instanceof Handle)   return false;
        if (n instanceof Link)     return false;
        return true;
    }

    /**
     * This restores the hidden, zero-size tool and drops both the pressed node and the pending
     * node.
     */
    private void reset() {
        setVisible(false);
        setBounds(0, 0, 0, 0);
        x = 0;
        y = 0;
        node = null;
        newNode = null;
        setCurrentCursor();
    }

    private Cursor getMoveCursor() {
        return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    }
    
    private Cursor getDefaultCursor() {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    /**
     * The crosshair is shown whenever a new node is pending.
     */
    private static final Cursor NEW_NODE_CURSOR = 
        Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
}
