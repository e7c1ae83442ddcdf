/*
 * Base node of a chart: a rectangle with an optional paint shape, style settings, and lazily
 * created lists of links, handles and child nodes. Geometry changes all funnel into setBounds,
 * which refits the paint shape, reruns the layout, repaints the union of the old and new painted
 * areas, revalidates handles and links, and notifies the owning chart. Children get the parent's
 * chart through configureNode and setChart, and repaint requests go up to that chart. Painting
 * draws shadow, fill, outline, cell content and then children from last to first, so index 0 ends
 * on top. Hit testing walks children from first to last, so the same child wins. Mutations and
 * painting share one per-node lock object.
 */
package com.syvotia.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.RectangularShape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Subclasses provide the outline through setPaintShape or createPaintShape (used by clone); with
 * no shape, hit tests fall back to the bounds rectangle and shadow, fill and outline paint
 * nothing.
 */
public abstract class AbstractNode implements Node, Cloneable
{
    private String name;

    /**
     * Logical frame in chart coordinates. getBounds copies it out, and changes go through
     * setBounds so that shape, layout, handles, links and listeners stay in step.
     */
    private Rectangle bounds = new Rectangle();
    private Shape paintShape;

    /**
     * Inner padding taken off in getCellBounds; null is allowed and then counts as zero on every
     * side.
     */
    private Insets margin = new Insets(4, 4, 4, 4);

	private Cursor cursor;

    private Object userObject;

    private Chart chart;

    private boolean resizable = true;
    private boolean movable = true;
    private boolean rotatable = true;
    private boolean adjustable = true;
    private boolean selectable = true;
    private boolean editable = true;
    private boolean linkable = true;
    private boolean groupable = true;
    private boolean visible = true;

    private boolean shadowable = true;
    private boolean fillable = true;
    private boolean drawable = true;
    private boolean cellable = true;

    private Paint drawPaint = Color.black;
    private Paint fillPaint = Color.white;
    private Paint shadowPaint = Color.gray;

    private Composite drawComposite;
    private Composite fillComposite;
    private Composite shadowComposite;

    private AffineTransform transform;
    private AffineTransform shadowTransform;

    private Stroke stroke;
    private Font font;

    private String toolTipText;

    private Layout layout;
    private Dimension preferredSize;

    /**
     * These lists stay null until first needed, so a node with no links, handles or children costs
     * no list objects; count and lookup methods treat null as empty.
     */
    private List links;
    private List handles;

	private ArrayList nodes;

    /**
     * Cached read-only views that wrap the live lists, so they show later additions and removals
     * without being rebuilt; clone resets them so a copy never shares views with the original.
     */
    private transient List unmodifiableLinks;
    private transient List unmodifiableHandles;
	private transient List unmodifiableNodes;

    /**
     * Monitor held by structural and geometric mutations and by paint, so a paint pass does not
     * see a half-updated frame or child list. Java monitors are reentrant, so nested calls such as
     * removeHandle(int) into removeHandle(Handle) do not block.
     */
    private final Object lock = new Object();

    public final Object getLock()
    {
        return lock;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }
    /**
     * A link already in the list is ignored; revalidate runs only when the link was actually
     * added, so the link can recompute its route against this node.
     */
    public void addLink(Link link)
    {
        if(link == null) return;
        synchronized(getLock())
        {
            ensureLinkListCreated();
            if(!links.contains(link) && links.add(link))link.revalidate();
        }
    }

    public void removeLink(Link link)
    {
        if(link == null) return;
        synchronized(getLock())
        {
            if(links != null)links.remove(link);
        }
    }
    public int getLinkCount()
    {
        return links == null ? 0 : links.size();
    }
    /**
     * The first call creates the empty list if needed so the view always has a list to wrap;
     * callers get the same view on every later call.
     */
    public List getLinkList()
    {
        if(unmodifiableLinks == null)
        {
            synchronized(getLock())
            {
                ensureLinkListCreated();
                unmodifiableLinks = Collections.unmodifiableList(links);
            }
        }
        return unmodifiableLinks;
    }
    private void ensureLinkListCreated()
    {
        if(links == null)
        {
            links = new LinkedList();
        }
    }

    /**
     * Reading getHandleList first creates the list seeded from createHandles, so the first
     * explicit handle is appended after the default resize and rotate handles.
     */
    public void addHandle(Handle handle)
    {
        addHandle(handle, getHandleList().size());
    }

    /**
     * The index follows List.add rules: 0 to size inclusive, otherwise an
     * IndexOutOfBoundsException.
     */
    public void addHandle(Handle handle, int index)
    {
        if(handle == null)return;
        synchronized(getLock())
        {
            ensureHandlesCreated();
            handles.add(index, handle);
            // A new handle starts visible only when the chart currently has this node selected;
            // with no chart its visibility is left untouched.
            if(getChart() != null)handle.setVisible(getChart().isSelected(this));
        }
    }

    /**
     * Delegates to removeHandle(Handle) so the handle is hidden as well as removed.
     */
    public void removeHandle(int index)
    {
        synchronized(getLock())
        {
            if(handles == null)return;
            Handle h = (Handle) handles.get(index);
            removeHandle(h);
        }
    }
    public void removeHandle(Handle handle)
    {
        if(handle == null)return;
        synchronized(getLock())
        {
            if(handles == null)return;
            // The handle is hidden before removal so it stops showing even if other code still
            // holds it.
            handle.setVisible(false);
            handles.remove(handle);
        }
    }
    public int getHandleCount()
    {
        return handles == null ? 0 : handles.size();
    }
    public List getHandleList()
    {
        if(unmodifiableHandles == null)
        {
            synchronized(getLock())
            {
                ensureHandlesCreated();
                unmodifiableHandles = Collections.unmodifiableList(handles);
            }
        }
        return unmodifiableHandles;
    }
    private void ensureHandlesCreated()
    {
        if(handles == null)
        {
            // The first creation seeds the list from createHandles, so subclasses that override it
            // change the default handle set.
            handles = new ArrayList(createHandles());
        }
    }

    /**
     * Resize handles come first, then rotate handles, and this order becomes their order in the
     * handle list.
     */
    protected List createHandles()
    {
        List resizeHandles = ResizeHandle.createHandles(this);
        List rotateHandles = RotateHandle.createHandles(this);

        List l = new ArrayList(resizeHandles.size() + rotateHandles.size());
        l.addAll(resizeHandles);
        l.addAll(rotateHandles);

        return l;
    }

    /**
     * Called from setBounds after a move or resize so every attached link recomputes its ends
     * against the new frame.
     */
    private void updateLinks()
    {
        if(links == null)return;
        int n = links.size();
        for(int i = 0;i < n;i++)
        {
            Link l = (Link) links.get(i);
            l.revalidate();
        }
    }

    /**
     * Called from setBounds so each handle repositions itself on the new frame.
     */
    private void updateHandles()
    {
        if(handles == null)return;
        int n = handles.size();
        for(int i = 0;i < n;i++)
        {
            Handle h = (Handle) handles.get(i);
            h.revalidate();
        }
    }
	public void addNode(Node node)
	{
        addNode(node, -1);
	}

    /**
     * An index of -1 means append. A node already present is moved, not duplicated: with [A,B,C],
     * addNode(A, -1) removes A at 0 and appends it, giving [B,C,A], while addNode(C, -1) returns
     * at once because C is already last.
     */
    public void addNode(Node node, int index)
    {
        if(node == null)return;
        synchronized(getLock())
        {
            ensureNodeListCreated();
            int i = indexOfNode(node);
            if(i == -1)
            {
                if(index == -1)
                {
                    nodes.add(node);
                }
                else
                {
                    nodes.add(index, node);
                }
                configureNode(node, true, true);
            }
            else
            {
                // Nothing to do when the node already sits at the requested index, or is already
                // last and an append was asked for.
                if(i == index || ((i == getNodeCount() - 1) && index == -1))
                {
                    return;
                }
                // The index given is applied after removal, so addNode(A, 2) on [A,B,C] removes A
                // and inserts at 2 of [B,C], giving [B,C,A].
                nodes.remove(i);
                if(index == -1)
                {
                    nodes.add(node);
                }
                else
                {
                    nodes.add(index, node);
                }
                // A move keeps membership unchanged, so only a repaint is needed and no add event
                // is fired.
                node.repaint();
            }
        }
    }

    public void addNode(List nodes)
    {
        addNode(nodes, -1);
    }

    /**
     * Nodes are inserted as given, without the membership check the single-node form makes; -1
     * appends, any other index is passed to List.addAll.
     */
    public void addNode(List nodes, int index)
    {
        if(nodes == null || nodes.isEmpty())return;
        synchronized(getLock())
        {
            ensureNodeListCreated();
            if(index == -1)
            {
                this.nodes.addAll(nodes);
            }
            else
            {
                this.nodes.addAll(index, nodes);
            }
            // One batched configure call merges the children's paint bounds into a single repaint
            // instead of one per node.
            configureNode(nodes, true, true);
        }
    }

    public void removeNode(List nodes)
    {
        if(nodes == null || nodes.isEmpty())return;
        synchronized(getLock())
        {
            if(this.nodes == null) return;
            this.nodes.removeAll(nodes);
            // Removed nodes are dropped from the chart's selection before their chart reference is
            // cleared by configureNode.
            if(getChart() != null)getChart().removeSelection(nodes);
            configureNode(nodes, false, true);
        }
    }

    public void removeNode(Node node)
    {
        int index = indexOfNode(node);
        if(index != -1)
        {
            removeNode(index);
        }
    }

	/**
	 * An out-of-range index makes ArrayList.remove throw an IndexOutOfBoundsException.
	 */
	public void removeNode(int index)
    {
        synchronized(getLock())
        {
            if(nodes == null) return;
            Node n = (Node) nodes.remove(index);
            if(getChart() != null)getChart().removeSelection(n);
            configureNode(n, false, true);
        }
	}

    public void removeAllNode()
    {
        synchronized(getLock())
        {
            if(nodes == null)return;
            // The copy is taken before clear so the selection update, the remove events and the
            // repaint can still walk the removed nodes.
            List l = (List) nodes.clone();
            nodes.clear();
            if(getChart() != null)getChart().removeSelection(l);
            configureNode(l, false, true);
        }
    }

	public int getNodeCount()
    {
		return nodes == null ? 0 : nodes.size();
	}

	public Node getNode(int index)
	{
		return nodes == null ? null : (Node) nodes.get(index);
	}

	public int indexOfNode(Node node)
    {
    	return nodes == null ? -1 : nodes.indexOf(node);
	}

	public List getNodeList()
    {
        if(unmodifiableNodes == null)
        {
            synchronized(getLock())
            {
                ensureNodeListCreated();
                unmodifiableNodes = Collections.unmodifiableList(nodes);
            }
        }
		return unmodifiableNodes;
	}

    private void ensureNodeListCreated()
    {
        if(nodes == null)
        {
            nodes = new ArrayList();
        }
    }

    /**
     * On add the child takes this node's chart and the chart fires an add event; on remove the
     * child's chart is cleared and a remove event fires through this node's chart. With repaint
     * set, the child's painted area is repainted.
     */
    private void configureNode(Node n, boolean add, boolean repaint)
    {
        if(add)
        {
            n.setChart(getChart());
            if(getChart() != null)getChart().fireNodeAdded(n);
        }
        else
        {
            n.setChart(null);
            if(getChart() != null)getChart().fireNodeRemoved(n);
        }
        // A child that is itself a Chart is given the container of this node's chart, or null when
        // this node has no chart.
        if(n instanceof Chart)((Chart) n).setContainer
            (getChart() == null ? null : getChart().getContainer());

        if(repaint)
        {
            repaint(n.getPaintBounds(null));
        }
    }

	/**
	 * Unions each node's paint bounds into one dirty rectangle: children painted at (0,0,10,10)
	 * and (20,0,10,10) give one repaint of (0,0,30,10). An empty list repaints nothing.
	 */
	private void configureNode(List l, boolean add, boolean repaint)
    {
        Rectangle dirtyRect = null;
        for(int i = 0, c = l.size(); i < c; i++)
        {
            Node n = (Node) l.get(i);
            configureNode(n, add, false);
            if(repaint)
            {
                if(dirtyRect == null)
                {
                    dirtyRect = n.getPaintBounds(null);
                }
                else
                {
                    dirtyRect.add(n.getPaintBounds(null));
                }
            }
        }
        if(repaint && dirtyRect != null)
        {
            repaint(dirtyRect);
        }
	}

    public int getX()
    {
        return bounds.x;
    }

    public int getY()
    {
        return bounds.y;
    }

    public int getWidth()
    {
        return bounds.width;
    }

    public int getHeight()
    {
        return bounds.height;
    }

    /**
     * Uses floating-point halving and then truncates toward zero: x=10 and width=5 give 12.5,
     * returned as 12.
     */
    public int getCenterX()
    {
       return (int) (getX() + getWidth() / 2d);
    }

    public int getCenterY()
    {
       return (int) (getY() + getHeight() / 2d);
    }

    /**
     * Width 5 centred at x=50 gives 47.5, truncated to 47.
     */
    public void setCenterLocation(int x, int y)
    {
        setLocation((int) (x - getWidth() / 2d), (int) (y - getHeight() / 2d));
    }

    public void setLocation(int x, int y)
    {
        setBounds(x, y, bounds.width, bounds.height);
    }

    public void setSize(int width, int height)
    {
        setBounds(bounds.x, bounds.y, width, height);
    }

    public void setBounds(Rectangle bounds)
    {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * All moves and resizes end here. Work is done only when something changed, but listeners are
     * told separately: a size change fires resized, a position change fires moved, and a change of
     * both fires resized first.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        synchronized(getLock())
        {
            // Taken before the fields change so the repaint below also clears the area the node
            // used to cover.
            Rectangle rect = getPaintBounds(null);

            int oldX = this.bounds.x;
            int oldY = this.bounds.y;
            int oldW = this.bounds.width;
            int oldH = this.bounds.height;

            this.bounds.x = x;
            this.bounds.y = y;
            this.bounds.width = width;
            this.bounds.height = height;

            boolean resized = oldW != width || oldH != height;
            boolean moved = oldX != x || oldY != y;

            if(resized || moved)
            {
                // Refits the paint shape before revalidate, so the layout and later hit tests see
                // the new outline.
                configureShape(getPaintShape(), x, y, width, height);

                revalidate();

                if(isVisible())
                {
                    rect.add(getPaintBounds(null));
                    // Repaints the union of old and new paint bounds; hidden nodes skip this step.
                    repaint(rect);
                }

                updateHandles();
                updateLinks();
            }

            // Events need a chart; an unattached node changes silently.
            if(getChart() != null)
            {
                if(resized)getChart().fireNodeResized(this);
                if(moved)getChart().fireNodeMoved(this);
            }
        }
    }
    protected Shape createPaintShape()
    {
        return null;
    }
    protected void configureShape(Shape s)
    {
        configureShape(s, getX(), getY(), getWidth(), getHeight());
    }
    /**
     * Only RectangularShape subclasses are refitted to the frame; other shapes are left as they
     * are.
     */
    protected void configureShape(Shape s, int x, int y, int width, int height)
    {
        if(s instanceof RectangularShape)
        {
            ((RectangularShape) s).setFrame(x, y, width, height);
        }
    }

    public void setPreferredSize(Dimension d)
    {
        preferredSize = d;
    }
    /**
     * An explicit size is returned as a copy so callers cannot change it. Otherwise the layout
     * decides, and with no layout the result is 0x0.
     */
    public Dimension getPreferredSize()
    {
        if(preferredSize != null)
        {
            return new Dimension(preferredSize);
        }
        else
        {
            return layout == null ? new Dimension(0, 0) : layout.getPreferredSize(this);
        }
    }
    public boolean isPreferredSizeSet()
    {
        return preferredSize != null;
    }

    /**
     * Runs the layout under the node lock so children are not changed by another mutation while
     * being arranged.
     */
    public void revalidate()
    {
        synchronized(getLock())
        {
            doLayout();
        }
    }

    public void doLayout()
    {
        if(layout != null)layout.doLayout(this);
    }

    public void setLayout(Layout layout)
    {
        this.layout = layout;
    }
    public Layout getLayout()
    {
        return layout;
    }

    /**
     * Returns the deepest visible node under the point, or null. Children are searched from index
     * 0 upward, matching paint order where index 0 is drawn last and so shows on top.
     */
    public Node findNodeAt(int x, int y)
    {
        if(!isVisible())
        {
            return null;
        }

        // A Link is hit by a 5x5 box around the point, so (20,30) tests the area from (18,28) to
        // (22,32); this gives thin lines a usable target.
        if(this instanceof Link)
        {
            if(!intersects(x - 2, y - 2, 5, 5))return null;
        }
        else
        {
            if(!contains(x, y))return null;
        }

        // A hidden or missed child returns null and the search goes on; if no child claims the
        // point, this node is the hit.
        int n = getNodeCount();
        for(int i = 0;i < n;i++)
        {
            Node ni = getNode(i);
            Node node = ni.findNodeAt(x, y);
            if(node != null)
            {
                return node;
            }
        }
        return this;
    }

    /**
     * Uses the paint shape when one is set so hits follow the drawn outline; without one the frame
     * rectangle decides.
     */
    public boolean contains(int x, int y)
    {
        Shape paintShape = getPaintShape();
        if(paintShape != null)
        {
            return paintShape.contains(x, y);
        }
        else
        {
            return bounds.contains(x, y);
        }
    }
    public boolean contains(int x, int y, int width, int height)
    {
        Shape paintShape = getPaintShape();
        if(paintShape != null)
        {
            return paintShape.contains(x, y, width, height);
        }
        else
        {
            return bounds.contains(x, y, width, height);
        }
    }
    public boolean contains(Rectangle bound)
    {
        return contains(bound.x, bound.y, bound.width, bound.height);
    }

    public boolean intersects(int x, int y, int width, int height)
    {
        Shape paintShape = getPaintShape();
        if(paintShape != null)
        {
            return paintShape.intersects(x, y, width, height);
        }
        else
        {
            return bounds.intersects(x, y, width, height);
        }
    }
    public boolean intersects(Rectangle bound)
    {
        return intersects(bound.x, bound.y, bound.width, bound.height);
    }

    public boolean isEmpty()
    {
        return bounds.isEmpty();
    }

    public void setToolTipText(String toolTipText)
    {
        this.toolTipText = toolTipText;
    }
    public String getToolTipText()
    {
        return toolTipText;
    }
    /**
     * Finds the node under the point and asks it for its text; when the hit is this node its own
     * text is used, and a point outside the node gives null.
     */
    public String getToolTipText(int x, int y)
    {
        Node n = findNodeAt(x, y);
        if(n == null)
        {
            return null;
        }
        else if(n == this)
        {
            return getToolTipText();
        }
        else
        {
            return n.getToolTipText(x, y);
        }
    }

    public Rectangle getBounds(Rectangle rect)
    {
        if(rect == null)rect = new Rectangle();
        rect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        return rect;
    }
    /**
     * Growth for the stroke: width 3 on a frame (10,10,100,50) gives floor(1.5)=1 and ceil(3)=3,
     * so (9,9,103,53). With a null or non-basic stroke the width counts as 1, giving
     * (10,10,101,51).
     */
    public Rectangle getPaintBounds(Rectangle rect)
    {
        rect = getBounds(rect);

        Rectangle shadowRect = null;
        // The shadow box is taken from the raw frame before stroke growth, then both boxes go
        // through the node transform, and the result is their union.
        if(shadowTransform != null && !shadowTransform.isIdentity())
        {
            shadowRect = shadowTransform.createTransformedShape(rect).getBounds();
        }

        float w = getStrokeWidth();
        int addL = (int) Math.floor(w / 2);
        int addS = (int) Math.ceil(w);

        rect.x -= addL;
        rect.y -= addL;
        rect.width += addS;
        rect.height += addS;

        if(transform != null && !transform.isIdentity())
        {
            rect = transform.createTransformedShape(rect).getBounds();
            if(shadowRect != null)
            {
                shadowRect = transform.createTransformedShape(shadowRect).getBounds();
            }
        }

        if(shadowRect != null)
        {
            rect.add(shadowRect);
        }

        return rect;
    }

	/**
	 * Shrinks the frame by the stroke and then the margin: width 3 uses ceil(1.5)=2 and ceil(3)=3,
	 * so frame (10,10,100,50) becomes (12,12,97,47), and the default 4-pixel margin makes it
	 * (16,16,89,39). A small frame can give a negative width or height.
	 */
	public Rectangle getCellBounds(Rectangle rect)
    {
        float w = getStrokeWidth();
        int addL = (int) Math.ceil(w / 2);
        int addS = (int) Math.ceil(w);

        rect = getBounds(rect);

        rect.x += addL;
        rect.y += addL;
        rect.width -= addS;
        rect.height -= addS;

        if(margin != null)
        {
            rect.x += margin.left;
            rect.y += margin.top;
            rect.width -= margin.left + margin.right;
            rect.height -= margin.top + margin.bottom;
        }
        return rect;
	}

    /**
     * Only BasicStroke reports a width; any other stroke, or none, counts as 1 pixel.
     */
    private float getStrokeWidth()
    {
        if(stroke instanceof BasicStroke)
        {
            return ((BasicStroke) stroke).getLineWidth();
        }
        else
        {
            return 1f;
        }
    }

	/**
	 * A null margin reads as zero insets; a set margin is returned as a copy.
	 */
	public Insets getMargin()
    {
		if(margin == null)
        {
			return new Insets(0, 0, 0, 0);
		}
        else
        {
			return (Insets) margin.clone();
		}
	}

	/**
	 * Stores a copy so later changes to the caller's Insets do not affect this node; null clears
	 * the margin.
	 */
	public void setMargin(Insets m)
    {
		if(m != null)
        {
			margin = new Insets(m.top, m.left, m.bottom, m.right);
		}
        else
        {
			margin = null;
		}
		repaint();
	}

    /**
     * The shape is fitted to the current frame at once, so a shape made with any size lines up.
     */
    protected void setPaintShape(Shape paintShape)
    {
        this.paintShape = paintShape;
        configureShape(paintShape);
    }
    protected Shape getPaintShape()
    {
        return paintShape;
    }

	public void setCursor(Cursor c)
	{
		cursor = c;
	}

	public Cursor getCursor()
	{
		return cursor;
	}

    public void setUserObject(Object userObject)
    {
        Object oldValue = this.userObject;
        this.userObject = userObject;
		repaint();
    }
    public Object getUserObject()
    {
        return userObject;
    }

	/**
	 * Only a real change is propagated: each handle and child gets the new chart, child Charts get
	 * its container, then setChart0 runs and the node repaints through the new chart.
	 */
	public void setChart(Chart chart)
    {
        Chart oldValue = this.chart;
		this.chart = chart;

		if(oldValue != chart)
        {
            if(handles != null)
            {
                for(int i = 0, n = handles.size();i < n;i++)
                {
                    Handle h = (Handle) handles.get(i);
                    h.setChart(chart);
                }
            }
            if(nodes != null)
            {
                for(int i = 0, c = nodes.size(); i < c; i++)
                {
                    Node n = (Node) nodes.get(i);
                    n.setChart(chart);
                    if(n instanceof Chart)((Chart) n).setContainer
                        (chart == null ? null : chart.getContainer());
                }
            }
            // Package-level hook run after children and handles have the new chart; empty here.
            setChart0(chart);
			repaint();
		}
	}
    void setChart0(Chart chart)
    {

    }

	/**
	 * A Chart with no parent chart counts as its own chart, so root charts can repaint and fire
	 * events for themselves.
	 */
	public Chart getChart()
    {
        if(chart == null && this instanceof Chart)
        {
            return (Chart) this;
        }
		return chart;
	}

    public void repaint()
    {
        repaint(getPaintBounds(null));
    }
	public void repaint(Rectangle bounds)
    {
		repaint(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/**
	 * Repaints go only through the chart; an unattached node ignores them.
	 */
	public void repaint(int x, int y, int width, int height)
    {
		Chart chart = getChart();
        if(chart != null)
        {
            chart.repaint(x, y, width, height);
		}
	}

    /**
     * Paint order: clip to paint bounds, apply the node transform, then shadow, fill, outline,
     * cell content and children, then restore clip and transform. Paint, composite and stroke are
     * put back after each stage so one stage's settings do not leak into the next.
     */
    public void paint(Graphics2D g)
    {
        synchronized(getLock())
        {
            Rectangle oldClip = g.getClipBounds();
            // Clipping to the node's own paint bounds keeps shadow and stroke overflow inside the
            // area that repaint requests cover.
            Rectangle bounds = getPaintBounds(null);
            g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);

            AffineTransform oldTrans = g.getTransform();
            Paint oldPaint = g.getPaint();
            Composite oldComp = g.getComposite();
            Stroke oldStroke = g.getStroke();

            // Graphics2D.transform adds to the current transform instead of replacing it.
            AffineTransform trans = getTransform();
            if(trans != null && !trans.isIdentity())
            {
                g.transform(trans);
            }

            Shape paintShape = getPaintShape();

            if(isShadowable())
            {
                // The shadow transform is concatenated onto the node transform, so a shadow offset
                // is given in the node's own coordinates.
                AffineTransform at = getShadowTransform();
                if(at != null && !at.isIdentity())
                {
                    AffineTransform saveTrans = g.getTransform();
                    AffineTransform newTrans = (AffineTransform) saveTrans.clone();
                    newTrans.concatenate(at);
                    g.setTransform(newTrans);

                    Paint shadowPaint = getShadowPaint();
                    Composite shadowComposite = getShadowComposite();

                    if(shadowPaint != null)g.setPaint(shadowPaint);
                    if(shadowComposite != null)g.setComposite(shadowComposite);
                    // The shadow is the paint shape filled with the shadow paint; an unset shadow
                    // paint or composite leaves the current one in use.
                    fillShape(g, paintShape);

                    g.setPaint(oldPaint);
                    g.setComposite(oldComp);
                    g.setTransform(saveTrans);
                }
            }
            if(isFillable())
            {
                Composite fillComp = getFillComposite();
                Paint fillPaint = getFillPaint();
                if(fillComp != null)g.setComposite(fillComp);
                if(fillPaint != null)g.setPaint(fillPaint);
                fillShape(g, paintShape);

                g.setComposite(oldComp);
                g.setPaint(oldPaint);
            }
            if(isDrawable())
            {
                Composite drawComp = getDrawComposite();
                Paint drawPaint = getDrawPaint();
                // The stroke is set only for the outline stage; fill and shadow use the Graphics2D
                // stroke as found.
                Stroke stroke = getStroke();
                if(drawComp != null)g.setComposite(drawComp);
                if(drawPaint != null)g.setPaint(drawPaint);
                if(stroke != null)g.setStroke(stroke);
                drawShape(g, paintShape);

                g.setComposite(oldComp);
                g.setPaint(oldPaint);
                g.setStroke(oldStroke);
            }

            // Cell content is drawn by the chart, over the outline and under the children.
            if(isCellable() && getChart() != null)
            {
                getChart().paintCell(this, g);
            }

            // Children paint inside this node's clip and transform, so a child outside this node's
            // paint bounds is cut off.
            paintNodes(g);

            // The saved transform is put back only when the node had a transform set; without one
            // the transform was not changed.
            if(trans != null)
            {
                g.setTransform(oldTrans);
            }
            g.setClip(oldClip);
        }
    }
    protected void drawShape(Graphics2D g, Shape s)
    {
        if(s != null)g.draw(s);
    }
    protected void fillShape(Graphics2D g, Shape s)
    {
        if(s != null)g.fill(s);
    }
    /**
     * Walks from the last child to the first so index 0 is painted last and shows on top. The clip
     * is read once, only if some child is visible, and one Rectangle is reused for every child's
     * bounds.
     */
    protected void paintNodes(Graphics2D g)
    {
        if(nodes == null) return;
        Rectangle clip = null;
        Rectangle bounds = null;
        for(int i = nodes.size() - 1; i >= 0; i--)
        {
            Node n = (Node) nodes.get(i);
            if(n.isVisible())
            {
                if(clip == null)
                {
                    clip = g.getClipBounds();
                    bounds = new Rectangle();
                }
                bounds = n.getPaintBounds(bounds);
                // Children whose paint bounds miss the clip are skipped, which limits a partial
                // repaint to the nodes it touches.
                if(bounds.intersects(clip))
                {
                    n.paint(g);
                }
            }
        }
    }

    public boolean isResizable()
    {
        return resizable;
    }
    /**
     * This flag and the others up to setSelectable only change state; they do not repaint, because
     * they affect interaction rather than appearance.
     */
    public void setResizable(boolean b)
    {
        boolean oldValue = this.resizable;
        this.resizable = b;
    }

    public boolean isMovable()
    {
        return movable;
    }
    public void setMovable(boolean b)
    {
        boolean oldValue = this.movable;
        this.movable = b;
    }

    public boolean isSelectable()
    {
        return selectable;
    }

    public boolean isRotatable()
    {
        return rotatable;
    }
    public void setRotatable(boolean b)
    {
        boolean oldValue = this.rotatable;
        this.rotatable = b;
    }

    public boolean isAdjustable()
    {
        return adjustable;
    }
    public void setAdjustable(boolean b)
    {
        boolean oldValue = this.adjustable;
        this.adjustable = b;
    }

    public void setSelectable(boolean b)
    {
        boolean oldValue = this.selectable;
        this.selectable = b;
    }

    public boolean isEditable()
    {
        return editable;
    }
    public void setEditable(boolean b)
    {
        boolean oldValue = this.editable;
        this.editable = b;
    }

    public boolean isLinkable()
    {
        return linkable;
    }
    public void setLinkable(boolean b)
    {
        boolean oldValue = this.linkable;
        this.linkable = b;
    }

    public boolean isGroupable()
    {
        return groupable;
    }
    public void setGroupable(boolean b)
    {
        boolean oldValue = this.groupable;
        this.groupable = b;
    }

    public boolean isVisible()
    {
        return visible;
    }
    /**
     * This flag and the appearance setters below repaint only when the value changes, compared by
     * identity for objects.
     */
    public void setVisible(boolean b)
    {
        boolean oldValue = this.visible;
        this.visible = b;

        if(oldValue != b)repaint();
    }

    public boolean isCellable()
    {
        return cellable;
    }
    public void setCellable(boolean b)
    {
        boolean oldValue = this.cellable;
        this.cellable = b;

        if(oldValue != b)repaint();
    }

    public boolean isShadowable()
    {
        return shadowable;
    }
    public void setShadowable(boolean b)
    {
        boolean oldValue = this.shadowable;
        this.shadowable = b;

        if(oldValue != b)repaint();
    }

    public boolean isDrawable()
    {
        return drawable;
    }
    public void setDrawable(boolean b)
    {
        boolean oldValue = this.drawable;
        this.drawable = b;

        if(oldValue != b)repaint();
    }

    public boolean isFillable()
    {
        return fillable;
    }
    public void setFillable(boolean b)
    {
        boolean oldValue = this.fillable;
        this.fillable = b;

        if(oldValue != b)repaint();
    }

    public Paint getShadowPaint()
    {
        return shadowPaint;
    }
    public void setShadowPaint(Paint p)
    {
		Paint oldValue = this.shadowPaint;
        this.shadowPaint = p;

        if(oldValue != p)repaint();
    }

    public Composite getShadowComposite()
    {
        return shadowComposite;
    }
    public void setShadowComposite(Composite c)
    {
		Composite oldValue = this.shadowComposite;
        this.shadowComposite = c;

        if(oldValue != c)repaint();
    }

    public AffineTransform getShadowTransform()
    {
        return shadowTransform;
    }
    /**
     * Paint bounds are taken before and after because the shadow extends the painted area; the
     * union clears the old shadow and shows the new one.
     */
    public void setShadowTransform(AffineTransform at)
    {
            Rectangle rect = getPaintBounds(null);
            AffineTransform oldValue = this.shadowTransform;
            this.shadowTransform = at;

            if(oldValue != at)rect.add(getPaintBounds(null));
            repaint(rect);
    }

    public void setDrawPaint(Paint p)
    {
		Paint oldValue = this.drawPaint;
        this.drawPaint = p;

        if(oldValue != p)repaint();
    }
    public Paint getDrawPaint()
    {
        return drawPaint;
    }

    public void setFillPaint(Paint p)
    {
		Paint oldValue = this.fillPaint;
        this.fillPaint = p;

        if(oldValue != p)repaint();
    }
    public Paint getFillPaint()
    {
        return fillPaint;
    }

    public void setDrawComposite(Composite c)
    {
		Composite oldValue = this.drawComposite;
        this.drawComposite = c;

        if(oldValue != c)repaint();
    }
    public Composite getDrawComposite()
    {
        return drawComposite;
    }

    public void setFillComposite(Composite c)
    {
		Composite oldValue = this.fillComposite;
        this.fillComposite = c;

        if(oldValue != c)repaint();
    }
    public Composite getFillComposite()
    {
        return fillComposite;
    }

    /**
     * The node transform changes the painted extent, so the old and new paint bounds are unioned
     * for the repaint.
     */
    public void setTransform(AffineTransform at)
    {
            Rectangle rect = getPaintBounds(null);
            AffineTransform oldValue = this.transform;
            this.transform = at;

            if(oldValue != at)rect.add(getPaintBounds(null));
            repaint(rect);
    }
    public AffineTransform getTransform()
    {
        return transform;
    }

    /**
     * A wider or narrower stroke changes the paint bounds, so both old and new areas are
     * repainted.
     */
    public void setStroke(Stroke s)
    {
        Rectangle rect = getPaintBounds(null);
		Stroke oldValue = this.stroke;
        this.stroke = s;

        if(oldValue != s)rect.add(getPaintBounds(null));
        repaint(rect);
    }
    public Stroke getStroke()
    {
        return stroke;
    }

    public void setFont(Font f)
    {
        Font oldValue = this.font;
        this.font = f;

        if(oldValue != f)repaint();
    }
    public Font getFont()
    {
        return font;
    }

    /**
     * Makes a copy with its own frame, margin and child copies. Links and handles are dropped and
     * rebuilt lazily on the copy. The chart reference, paints, layout, transforms and the lock
     * object are shared with the original because super.clone copies those references.
     */
    public Object clone()
    {
        try
        {
            AbstractNode node = (AbstractNode)super.clone();
            node.links = null;
            node.handles = null;

            node.unmodifiableLinks = null;
            node.unmodifiableHandles = null;
            node.unmodifiableNodes = null;

            // The frame is copied so moving the clone does not move the original.
            node.bounds = (Rectangle) node.bounds.clone();

            // A new shape from createPaintShape is fitted to the copied frame, so the clone does
            // not share a mutable shape with the original.
            node.paintShape = createPaintShape();
            node.configureShape(node.paintShape);

            if(node.margin != null)node.margin = (Insets)node.margin.clone();

            if(node.nodes != null)
            {
				ArrayList l = (ArrayList) node.nodes.clone();
                for(ListIterator i = l.listIterator(); i.hasNext();)
                {
                    // Each child is cloned deeply; every child must be an AbstractNode or the cast
                    // throws ClassCastException.
                    i.set(((AbstractNode)i.next()).clone());
                }
                node.nodes = l;
            }

            return node;
        }
        catch(CloneNotSupportedException e)
        {
            // Cannot occur because the class implements Cloneable.
            throw new InternalError();
        }
    }

    public String toString()
    {
        return getClass().getName() + "[" + paramString() + "]";
    }
    /**
     * Subclasses can append their own fields to this string so toString shows them inside the same
     * brackets.
     */
    protected String paramString()
    {
        return "name="              + name                 +
               ",bounds="           + bounds               +
               ",margin="           + margin               +
               ",userObject="       + userObject           +
               ",paintShape="       + paintShape           +
               ",cursor="           + cursor               +

               ",resizable="        + resizable            +
               ",movable="          + movable              +
               ",rotatable="        + rotatable            +
               ",adjustable="       + adjustable           +
               ",selectable="       + selectable           +
               ",editable="         + editable             +
               ",linkable="         + linkable             +
               ",groupable="        + groupable            +
               ",visible="          + visible              +
               ",shadowable="       + shadowable           +
               ",fillable="         + fillable             +
               ",drawable="         + drawable             +
               ",cellable="         + cellable             +

               ",drawPaint="        + drawPaint            +
               ",fillPaint="        + fillPaint            +
               ",shadowPaint="      + shadowPaint          +
               ",drawComposite="    + drawComposite        +
               ",fillComposite="    + fillComposite        +
               ",shadowComposite="  + shadowComposite      +
               ",shadowTransform="  + shadowTransform      +

               ",stroke="           + stroke               +
               ",font="             + font                 +
               ",toolTipText="      + toolTipText          +
               ",layout="           + layout               +
               ",preferredSize="    + preferredSize;
    }
}
