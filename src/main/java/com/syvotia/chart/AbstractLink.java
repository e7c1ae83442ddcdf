package com.syvotia.chart;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A link whose path is defined by point handles. The start handle is always first in points and
 * the end handle always last, with any added points between them.
 */
public abstract class AbstractLink extends AbstractNode implements Link
{
	/**
	 * Holds at least the start and end handles, which are created once in the constructor and
	 * never removed.
	 */
	private List points = new ArrayList(2); // List<Handle>

	private Node startNode;
	private Node endNode;

	private List arrows; // List<Arrow>
	/**
	 * Built once by getArrowList as a view over arrows. The arrows list is never replaced after it
	 * is created, so the cached view always shows later adds and removes.
	 */
	private transient List unmodifiableArrows; // Cached value

	private Arrow startArrow;
	private Arrow endArrow;

	private Handle startPoint;
	private Handle endPoint;

	protected AbstractLink()
	{
		setFillable(false);
		setCellable(false);
		setEditable(false);

		startPoint = createPointHandle(0, 0);
		endPoint = createPointHandle(0, 0);

		points.add(startPoint);
		points.add(endPoint);
	}

	protected List createHandles()
	{
		// Return a copy of the point handles
		return new ArrayList(points);
	}

	protected void drawShape(Graphics2D g, Shape s)
	{
		super.drawShape(g, s);

		if (arrows != null)
		{
			// Walks the list backwards, so the arrow added first is painted last and ends up on
			// top.
			ListIterator i = arrows.listIterator(arrows.size());

			while (i.hasPrevious())
			{
				Arrow a = (Arrow) i.previous();

				if (a.isVisible())
				{
					a.paint(g);
				}
			}
		}
	}

	/**
	 * Configure the link shape by points.
	 *
	 * @see #configureLinkShape(Shape, int, int, int, int)
	 */
	protected void configureLinkShape()
	{
		if (getPaintShape() != null)
		{
			configureLinkShape(getPaintShape());
		}
	}

	protected void configureLinkShape(Shape s)
	{
		configureLinkShape(s, getStartX(), getStartY(), getEndX(), getEndY());
	}

	/**
	 * Configure the link shape by the specified start and end point.
	 *
	 * @param s                the shape to be set
	 * @param x1             the x location of the start point
	 * @param y1             the y location of the start point
	 * @param x2             the x location of the end point
	 * @param y2             the y location of the end point
	 * @see #configureLinkShape(Shape)
	 */
	protected void configureLinkShape(Shape s, int x1, int y1, int x2, int y2)
	{
	}

	/**
	 * An end attached to a node follows that node's center. An unattached end keeps its current
	 * point.
	 */
	public void doLayout()
	{
		int x1 = getStartX();
		int y1 = getStartY();
		int x2 = getEndX();
		int y2 = getEndY();

		if (startNode != null)
		{
			x1 = startNode.getCenterX();
			y1 = startNode.getCenterY();
		}

		if (endNode != null)
		{
			x2 = endNode.getCenterX();
			y2 = endNode.getCenterY();
		}

		setLocation(x1, y1, x2, y2);
	}

	/**
	 * Passes the chart on to every arrow, so the arrows enter or leave a chart together with this
	 * link.
	 */
	void setChart0(Chart chart)
	{
		if (arrows != null)
		{
			int c = arrows.size();

			for (int i = 0; i < c; i++)
			{
				Node n = (Node) arrows.get(i);

				n.setChart(chart);
			}
		}
	}

	/** Configure arrow link to this link */
	private void configureArrow(Arrow arrow, boolean add)
	{
		if (add)
		{
			arrow.setChart(getChart());
		}
		else
		{
			arrow.setChart(null);
		}

		// Repaints the arrow's area so that it appears or disappears straight away.
		repaint(arrow.getPaintBounds(null));
	}

	/**
	 * Add a arrow to this link.
	 *
	 * @param arrow the arrow to add
	 * @see Arrow
	 * @see #removeArrow(Arrow)
	 * @see #getArrowList()
	 * @see #addArrow(Arrow)
	 * @see #removeArrow(Arrow)
	 */
	public void addArrow(Arrow arrow)
	{
		if (arrow == null)
		{
			return;
		}

		synchronized (getLock())
		{
			ensureArrowListCreated();

			// Duplicates are ignored. The arrow is revalidated and given a chart only when it is
			// actually added.
			if (!arrows.contains(arrow) && arrows.add(arrow))
			{
				arrow.revalidate();
				configureArrow(arrow, true);
			}
		}
	}

	/**
	 * Remove the provided arrow from this link.
	 *
	 * @param arrow the arrow to remove
	 * @see Arrow
	 * @see #getArrowCount()
	 * @see #removeArrow(Arrow)
	 * @see #getArrowList()
	 * @see #addArrow(Arrow)
	 * @see #removeArrow(Arrow)
	 */
	public void removeArrow(Arrow arrow)
	{
		if (arrow == null)
		{
			return;
		}

		synchronized (getLock())
		{
			if (arrows != null && arrows.remove(arrow))
			{
				configureArrow(arrow, false);
			}
		}
	}

	/**
	 * Returns the number of arrows in this link.
	 *
	 * @return the number of arrows in this link.
	 * @see Arrow
	 * @see #getArrowList()
	 * @see #addArrow(Arrow)
	 * @see #removeArrow(Arrow)
	 */
	public int getArrowCount()
	{
		return (arrows == null) ? 0 : arrows.size();
	}

	/**
	 * Returns an unmodifiable list of arrows in this link.
	 *
	 * @return an unmodifiable list of arrows in this link
	 * @see Arrow
	 * @see #getArrowCount()
	 * @see #addArrow(Arrow)
	 * @see #removeArrow(Arrow)
	 */
	public List getArrowList()
	{
		if (unmodifiableArrows == null)
		{
			synchronized (getLock())
			{
				// Creates the list even when there are no arrows, so the view can be cached and
				// stay valid.
				ensureArrowListCreated();
				unmodifiableArrows = Collections.unmodifiableList(arrows);
			}
		}

		return unmodifiableArrows;
	}

	/** Ensure that arrow list is created. */
	private void ensureArrowListCreated()
	{
		if (arrows == null)
		{
			arrows = new LinkedList();
		}
	}

	/**
	 * Keeps the nodes' own link records in step: the old node drops this link and the new one
	 * gains it. Nothing happens when the same node is set again. The field is assigned before
	 * these calls, so they already see the new value.
	 */
	public void setStartNode(Node startNode)
	{
		Node oldValue = this.startNode;

		this.startNode = startNode;

		if (oldValue != startNode)
		{
			if (oldValue != null)
			{
				oldValue.removeLink(this);
			}

			if (startNode != null)
			{
				startNode.addLink(this);
			}
		}
	}

	public Node getStartNode()
	{
		return startNode;
	}

	public void setEndNode(Node endNode)
	{
		Node oldValue = this.endNode;

		this.endNode = endNode;

		if (oldValue != endNode)
		{
			if (oldValue != null)
			{
				oldValue.removeLink(this);
			}

			if (endNode != null)
			{
				endNode.addLink(this);
			}
		}
	}

	public Node getEndNode()
	{
		return endNode;
	}

	/**
	 * Set the arrow representing start point.
	 *
	 * @param startArrow the arrow at startPoint
	 * @see #getStartArrow()
	 */
	public void setStartArrow(Arrow startArrow)
	{
		// Repaints only when the arrow reference actually changes.
		Arrow oldValue = this.startArrow;

		this.startArrow = startArrow;

		if (oldValue != startArrow)
		{
			repaint();
		}
	}

	/**
	 * Returns the arrow representing start point.
	 *
	 * @return the arrow representing start point
	 * @see #setStartArrow(Arrow)
	 */
	public Arrow getStartArrow()
	{
		return startArrow;
	}

	/**
	 * Set the arrow representing end point.
	 *
	 * @param endArrow the arrow at endPoint
	 * @see #getEndArrow()
	 */
	public void setEndArrow(Arrow endArrow)
	{
		Arrow oldValue = this.endArrow;

		this.endArrow = endArrow;

		if (oldValue != endArrow)
		{
			repaint();
		}
	}

	/**
	 * Returns the arrow representing end point.
	 *
	 * @return the arrow representing end point
	 * @see #setEndArrow(Arrow)
	 */
	public Arrow getEndArrow()
	{
		return endArrow;
	}

	/**
	 * Modify the location of start point
	 *
	 * @param x1 the x location of start point
	 * @param y1 the y location of start point
	 * @see #setEndLocation(int, int)
	 * @see #getStartX()
	 * @see #getStartY()
	 * @see #getEndX()
	 * @see #getEndY()
	 */
	public void setStartLocation(int x1, int y1)
	{
		setLocation(x1, y1, getEndX(), getEndY());
	}

	/**
	 * Returns the x location of start point
	 *
	 * @return the x location of start point
	 * @see #getStartY()
	 * @see #setStartLocation(int, int)
	 * @see #getEndX()
	 * @see #getEndY()
	 */
	public int getStartX()
	{
		return getStartPoint().getCenterX();
	}

	/**
	 * Returns the y location of start point
	 *
	 * @return the y location of start point
	 * @see #getStartX()
	 * @see #setStartLocation(int, int)
	 * @see #getEndX()
	 * @see #getEndY()
	 */
	public int getStartY()
	{
		return getStartPoint().getCenterY();
	}

	/**
	 * Modify the location of end point
	 *
	 * @param x2 the x location of end point
	 * @param y2 the y location of end point
	 * @see #setStartLocation(int, int)
	 * @see #getStartX()
	 * @see #getStartY()
	 * @see #getEndX()
	 * @see #getEndY()
	 */
	public void setEndLocation(int x2, int y2)
	{
		setLocation(getStartX(), getStartY(), x2, y2);
	}

	/**
	 * Returns the x location of end point
	 *
	 * @return the x location of end point
	 * @see #getEndY()
	 * @see #setEndLocation(int, int)
	 * @see #getStartX()
	 * @see #getStartY()
	 */
	public int getEndX()
	{
		return getEndPoint().getCenterX();
	}

	/**
	 * Returns the y location of end point
	 *
	 * @return the y location of end point
	 * @see #getEndX()
	 * @see #setEndLocation(int, int)
	 * @see #getStartX()
	 * @see #getStartY()
	 */
	public int getEndY()
	{
		return getEndPoint().getCenterY();
	}

	/**
	 * Modify the location of start and end point
	 *
	 * @param x1 the x location of start point
	 * @param y1 the y location of start point
	 * @param x2 the x location of end point
	 * @param y2 the y location of end point
	 * @see #setStartLocation(int, int)
	 * @see #setEndLocation(int, int)
	 * @see #getStartX()
	 * @see #getStartY()
	 * @see #getEndX()
	 * @see #getEndY()
	 */
	public void setLocation(int x1, int y1, int x2, int y2)
	{
		// Moves each end handle only if its own coordinates differ, then rebuilds the shape once.
		// Nothing happens when all four values match the current ones.
		synchronized (getLock())
		{
			int oldX1 = getStartX();
			int oldY1 = getStartY();
			int oldX2 = getEndX();
			int oldY2 = getEndY();

			if ((oldX1 != x1) || (oldY1 != y1) || (oldX2 != x2) || (oldY2 != y2))
			{
				if ((oldX1 != x1) || (oldY1 != y1))
				{
					getStartPoint().setCenterLocation(x1, y1);
				}

				if ((oldX2 != x2) || (oldY2 != y2))
				{
					getEndPoint().setCenterLocation(x2, y2);
				}

				configureLinkShape(getPaintShape(), x1, y1, x2, y2);
			}
		}
	}

	/**
	 * Reset this link to an initial state.
	 *
	 * @see #reset()
	 */
	public void reset()
	{
		// Drops every intermediate point but leaves the start and end handles where they are. A
		// GeneralPath shape is emptied as well.
		if (getPaintShape() instanceof GeneralPath)
		{
			((GeneralPath) getPaintShape()).reset();
		}

		Handle start = getStartPoint();
		Handle end = getEndPoint();
		ListIterator i = points.listIterator();

		while (i.hasNext())
		{
			Handle h = (Handle) i.next();

			// The start and end handles are kept. Removal goes through the iterator so that the
			// loop can continue over the same list.
			if (h != start && h != end)
			{
				i.remove();
				removeHandle(h);
			}
		}

		repaint();
	}

	/**
	 * Add a new point to this link
	 *
	 * @param x the x location of point
	 * @param y the y location of point
	 * @see #removePoint(int, int)
	 * @see #getPointX(int)
	 * @see #getPointY(int)
	 * @see #getPointCount()
	 * @see #getMinPointCount()
	 * @see #getMaxPointCount()
	 */
	public void addPoint(int x, int y)
	{
		synchronized (getLock())
		{
			Handle handle = createPointHandle(x, y);
			// Builds the handle list from points first, so it does not already hold the new handle.
			getHandleList();

			// Inserting at size-1 keeps the end handle last. For example, [start, end] becomes
			// [start, new, end].
			points.add(points.size() - 1, handle);
			addHandle(handle, points.size() - 2);
			configureLinkShape();
		}
	}

	/**
	 * Remove the point at the specified location.
	 *
	 * @param x the x location of point
	 * @param y the y location of point
	 * @see #addPoint(int, int)
	 * @see #getPointX(int)
	 * @see #getPointY(int)
	 * @see #getPointCount()
	 * @see #getMinPointCount()
	 * @see #getMaxPointCount()
	 */
	public void removePoint(int x, int y)
	{
		synchronized (getLock())
		{
			// Cannot remove fixed point
			Handle h = getPoint(x, y);

			// Only an exact center match is removed, and never the start or end handle. If no
			// point matches, nothing changes.
			if (h != null && h != getStartPoint() && h != getEndPoint())
			{
				points.remove(h);
				removeHandle(h);
				configureLinkShape();
			}
		}
	}

	/**
	 * Returns the x location of the point at the specified index.
	 *
	 * @param index the index of the point to get x location
	 * @return the x location of the point at the specified index
	 * @see #getPointY(int)
	 * @see #addPoint(int, int)
	 * @see #removePoint(int, int)
	 * @see #getPointCount()
	 * @see #getMinPointCount()
	 * @see #getMaxPointCount()
	 */
	public int getPointX(int index)
	{
		// Index 0 is the start point and getPointCount()-1 is the end point. An index outside that
		// range throws IndexOutOfBoundsException from the list.
		return ((Handle) points.get(index)).getCenterX();
	}

	/**
	 * Returns the y location of the point at the specified index.
	 *
	 * @param index the index of the point to get y location
	 * @return the y location of the point at the specified index
	 * @see #getPointX(int)
	 * @see #addPoint(int, int)
	 * @see #removePoint(int, int)
	 * @see #getPointCount()
	 * @see #getMinPointCount()
	 * @see #getMaxPointCount()
	 */
	public int getPointY(int index)
	{
		return ((Handle) points.get(index)).getCenterY();
	}

	/**
	 * Returns the number of points including fixed points.
	 *
	 * @return the number of points including fixed points
	 * @see #addPoint(int, int)
	 * @see #removePoint(int, int)
	 * @see #getPointX(int)
	 * @see #getPointY(int)
	 * @see #getMinPointCount()
	 * @see #getMaxPointCount()
	 */
	public int getPointCount()
	{
		return points.size();
	}

	/**
	 * Returns the minimum number of points.
	 *
	 * @return the minimum number of points
	 * @see #addPoint(int, int)
	 * @see #removePoint(int, int)
	 * @see #getPointX(int)
	 * @see #getPointY(int)
	 * @see #getPointCount()
	 * @see #getMaxPointCount()
	 */
	public int getMinPointCount()
	{
		return 2;
	}

	/**
	 * Returns the maximum number of points.
	 *
	 * @return the maximum number of points
	 * @see #addPoint(int, int)
	 * @see #removePoint(int, int)
	 * @see #getPointX(int)
	 * @see #getPointY(int)
	 * @see #getPointCount()
	 * @see #getMinPointCount()
	 */
	public int getMaxPointCount()
	{
		return 2;
	}

	/**
	 * Returns if the specified point is registered.
	 *
	 * @param x the x location of the specified point
	 * @param y the y location of the specified point
	 * @return true if the specified point is registered
	 * @see #indexOfPoint(int, int)
	 */
	private boolean containsPoint(int x, int y)
	{
		return indexOfPoint(x, y) != -1;
	}

	/**
	 * Returns the index of the specified point
	 * or -1 if the specified point is not registered
	 *
	 * @param x the x location of the specified point
	 * @param y the y location of the specified point
	 * @return the index of the specified point
	 *         or -1 if the specified point is not registered
	 * @see #containsPoint(int, int)
	 */
	private int indexOfPoint(int x, int y)
	{
		int n = points.size();

		for (int i = 0; i < n; i++)
		{
			Handle h = (Handle) points.get(i);

			// Returns the first exact match. When points share a center, the lowest index wins.
			if (h.getCenterX() == x && h.getCenterY() == y)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the start point handle
	 *
	 * @return the start point handle
	 */
	private Handle getStartPoint()
	{
		return startPoint;
	}

	/**
	 * Returns the end point handle
	 *
	 * @return the end point handle
	 */
	private Handle getEndPoint()
	{
		return endPoint;
	}

	/**
	 * Returns the point handle at the specified location or null
	 * if the point is not registered.
	 *
	 * @param x the x location of the point
	 * @param y the y location of the point
	 * @return the point handle at the specified location
	 */
	private Handle getPoint(int x, int y)
	{
		int index = indexOfPoint(x, y);

		if (index != -1)
		{
			return (Handle) points.get(index);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns if the provided location is on start or end point.
	 *
	 * @param x the x location of the specified point
	 * @param y the y location of the specified point
	 * @return true is the provided location is on start or end point
	 */
	private boolean isFixed(int x, int y)
	{
		if ((getStartX() == x && getStartY() == y) ||
				(getEndX() == x && getEndY() == y))
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns a point handle created with specified location.
	 *
	 * @param x the x location of the handle
	 * @param y the y location of the handle
	 * @return the created point handle
	 */
	private Handle createPointHandle(int x, int y)
	{
		// Each point handle is owned by this link and shows a crosshair cursor.
		PointHandle h = new PointHandle(this);

        h.setCenterLocation(x, y);
		h.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

		return h;
	}

	public String toString()
	{
		return getClass().getName() + '[' +
				"x1=" + getStartX() +
				",y1=" + getStartY() +
				",x2=" + getEndX() +
				",y2=" + getEndY() +
				']';
	}
}
