/*
 * An event for sizes changed over an index range. It holds the range bounds and the old and new
 * size arrays, and returns them exactly as stored.
 */
package com.syvotia.swing.event;

import java.util.EventObject;

/**
 * Describes a change of the sizes from <code>fromIndex</code> to
 * <code>toIndex</code>, with the old and the new sizes.
 */
public class SizeModelEvent extends EventObject
{

    private int fromIndex;

    private int toIndex;

    private int[] oldSizes;

    private int[] newSizes;

    /**
     * Passes one array as both old and new sizes, so getOldSizes and getNewSizes return the same
     * array; use the five-argument form when the old sizes differ.
     */
    public SizeModelEvent(Object source, int fromIndex, int toIndex, int[] sizes)
    {
       this(source, fromIndex, toIndex, sizes, sizes);
    }

    public SizeModelEvent(Object source, int fromIndex, int toIndex, int[] oldSizes,
                          int[] newSizes)
    {
        super(source);
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.oldSizes = oldSizes;
        this.newSizes = newSizes;
    }

    public int getFromIndex()
    {
        return fromIndex;
    }

    public int getToIndex()
    {
        return toIndex;
    }

    public int[] getNewSizes()
    {
        return newSizes;
    }

    public int[] getOldSizes()
    {
        return oldSizes;
    }
}
