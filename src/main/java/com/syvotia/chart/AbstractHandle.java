/*
 * Sizes and places a small 6x6 handle around its owner node by a type code, and lends the handle
 * the owner's chart when it has none of its own. The constructor turns off selection, editing,
 * cells, shadow and visibility. doLayout reads the owner's bounds and centres the handle on one of
 * eight compass points.
 */
package com.syvotia.chart;

abstract class AbstractHandle extends AbstractNode implements Handle
{
	static final int NORTH_WEST = 0;
	static final int NORTH = 1;
	static final int NORTH_EAST = 2;
	static final int WEST = 3;
	static final int EAST = 4;
	static final int SOUTH_WEST = 5;
	static final int SOUTH = 6;
	static final int SOUTH_EAST = 7;
	static final int START = 8;
	static final int END = 9;
	static final int POINT = 10;
	static final int CONTROL = 11;
	static final int ADJUST = 12;

	/**
	 * Width and height of a handle; doLayout subtracts half of it (3) to centre the handle on its
	 * anchor point.
	 */
	static final int SIZE = 6;

	private Node owner;
	private int type;

	protected AbstractHandle(Node owner, int type)
	{
		setSelectable(false);
		setEditable(false);
		setCellable(false);
		setShadowable(false);
		setVisible(false);
		setSize(SIZE, SIZE);

		this.owner = owner;
		this.type = type;
	}

	public Node getOwnerNode()
	{
		return owner;
	}

	int getType()
	{
		return type;
	}

	public void doLayout()
	{
		Node owner = getOwnerNode();

		if (owner == null)
		{
			return;
		}

		int x = owner.getX();
		int y = owner.getY();
		int w = owner.getWidth();
		int h = owner.getHeight();
		int hw = getWidth();
		int hh = getHeight();

		// Example: an owner at (100,50) of size 40x20 with type EAST gives (137,57), which centres
		// the handle on (140,60), the right edge's midpoint. START through ADJUST match no case
		// and keep their location.
		switch (type)
		{
			case NORTH_WEST:
			{
				setLocation(x - hw / 2, y - hh / 2);

				break;
			}
			case NORTH:
			{
				setLocation(x + w / 2 - hw / 2, y - hh / 2);

				break;
			}
			case NORTH_EAST:
			{
				setLocation(x + w - hw / 2, y - hh / 2);

				break;
			}
			case WEST:
			{
				setLocation(x - hw / 2, y + h / 2 - hh / 2);

				break;
			}
			case EAST:
			{
				setLocation(x + w - hw / 2, y + h / 2 - hh / 2);

				break;
			}
			case SOUTH_WEST:
			{
				setLocation(x - hw / 2, y + h - hh / 2);

				break;
			}
			case SOUTH:
			{
				setLocation(x + w / 2 - hw / 2, y + h - hh / 2);

				break;
			}
			case SOUTH_EAST:
			{
				setLocation(x + w - hw / 2, y + h - hh / 2);

				break;
			}
		}
	}

    /**
     * Returns the graphical chart which this belong.
     *
     * @return the graphical chart which this belong
     * @see Chart
     */
    public Chart getChart()
    {
        Chart chart = super.getChart();

        // A handle with no chart of its own reports its owner's chart.
        if (chart == null && owner != null)
        {
            chart = owner.getChart();
        }

        return chart;
    }
}
