/*
 * Tracks the sizes of n items using one default size plus a sorted map of per-index overrides, so
 * only changed items take memory. A read returns the override when one exists and the default
 * otherwise. While no override exists the model is fixed-size, and index and position convert by
 * plain multiplication and division. Adding or removing items shifts the overrides after the
 * change by the number of items, updates the count, and then fires the matching size event with
 * the affected sizes.
 */
package com.syvotia.swing;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LargeSizeModel extends AbstractSizeModel
{
	private String name;
	/**
	 * n is the item count; size is the default used wherever the map has no entry.
	 */
	private int n;
	private int size;
	private SortedMap map;

	public LargeSizeModel(String name, int n, int size)
	{
		map = new TreeMap();
		this.name = name;
		this.n = n;
		this.size = size;
	}

	public int getIndex(int position)
	{
		// With a default size of 0 every position lies past the last entry.
		if (this.isFixedSize() && getSize() == 0)
			return n;
		// Only answers for the fixed-size case and returns -1 otherwise; with size 20, position 45
		// gives index 2.
		return this.isFixedSize() ? position / getSize() : -1;
	}

	public int getPosition(int index)
	{
		// With size 20, index 3 gives 60. Returns -1 once any override exists.
		return this.isFixedSize() ? index * getSize() : -1;
	}

	public void addSizes(int startIndex, int endIndex, int[] sizes)
	{
		// The range is inclusive, so indices 5..7 need exactly 3 sizes.
		if ((endIndex - startIndex + 1) != sizes.length)
		{
			throw new IllegalArgumentException("sizes length is incorrect");
		}
		Integer[] sizeps = new Integer[sizes.length];
		for (int i = 0; i < sizeps.length; i++)
		{
			sizeps[i] = new Integer(sizes[i]);
		}
		addSizes0(startIndex, endIndex, sizeps, sizes);
	}

	/**
	 * Every new item is stored as an override even when it equals the default, so the model stops
	 * being fixed-size.
	 */
	public void addSizes(int startIndex, int endIndex, int size)
	{
		Integer[] sizes = new Integer[endIndex - startIndex + 1];
		Arrays.fill(sizes, new Integer(size));
		int[] size0 = new int[sizes.length];
		Arrays.fill(size0, size);
		addSizes0(startIndex, endIndex, sizes, size0);
	}

	private void addSizes0(int startIndex, int endIndex, Integer[] sizes,
			int[] size0)
	{
		// Overrides at startIndex and after move up by the count first, so the new entries land in
		// the freed slots. Inserting 2 items at index 4 moves an override at 4 to 6, then writes 4
		// and 5.
		moveOverrides(startIndex, endIndex - startIndex + 1);
		for (int i = startIndex; i <= endIndex; i++)
		{
			Integer key = new Integer(i);
			Integer value = sizes[i - startIndex];
			map.put(key, value);
		}
		int size0Count = endIndex - startIndex + 1;
		n += size0Count;
		fireSizeAdded(startIndex, endIndex, size0);
	}

	public void removeSizes(int startIndex, int endIndex)
	{
		int count = endIndex - startIndex + 1;
		// With no overrides only the count drops, and every removed item is reported with the
		// default size.
		if (map.isEmpty())
		{
			n -= count;
			int[] sizes = new int[count];
			Arrays.fill(sizes, getSize());
			fireSizeRemoved(startIndex, endIndex, sizes);
			return;
		}
		int firstIndex = getFirstIndex();
		int lastIndex = getLastIndex();
		// Overrides inside the removed range are dropped and their values replace the default in
		// the reported array, and later overrides then move down by count. With overrides {2:30,
		// 9:40}, removing 3..5 reports three default sizes and moves 9 to 6.
		if ((startIndex <= lastIndex) && (endIndex >= firstIndex))
		{
			int[] sizes = new int[count];
			Arrays.fill(sizes, getSize());
			for (Iterator entryIterator = map.entrySet().iterator(); entryIterator
					.hasNext();)
			{
				Map.Entry entry = (Map.Entry) entryIterator.next();
				Integer key = (Integer) entry.getKey();
				Integer value = (Integer) entry.getValue();

				int index = key.intValue();
				if (index < startIndex || index > endIndex)
				{
					continue;
				}
				entryIterator.remove();
				int iidx = index - startIndex;
				sizes[iidx] = value.intValue();
			}
			moveOverrides(endIndex + 1, -count);
			n -= count;
			fireSizeRemoved(startIndex, endIndex, sizes);
		}
		else
		{
			moveOverrides(endIndex + 1, -count);
			n -= count;
			int[] sizes = new int[count];
			Arrays.fill(sizes, getSize());
			fireSizeRemoved(startIndex, endIndex, sizes);
		}
	}

	// Overrides from index on move by delta, as their entries do when entries are added or removed before them.
	private void moveOverrides(int index, int delta)
	{
		// tailMap is a live view of map, so it is copied before being cleared; the copy still
		// holds the entries to reinsert at their shifted keys.
		SortedMap tail = new TreeMap(map.tailMap(new Integer(index)));
		map.tailMap(new Integer(index)).clear();
		for (Iterator entryIterator = tail.entrySet().iterator(); entryIterator
				.hasNext();)
		{
			Map.Entry entry = (Map.Entry) entryIterator.next();
			int key = ((Integer) entry.getKey()).intValue();
			map.put(new Integer(key + delta), entry.getValue());
		}
	}

	public void setSize(int size)
	{
		// Writes an override for every index 0..n-1 instead of changing the default field, so
		// afterwards the model is no longer fixed-size. With n of 0, nothing is stored.
		setSizes(0, n - 1, size);
	}

	public void setSize(int index, int size)
	{
		setSizes(index, index, size);
	}

	public void setSizes(int startIndex, int endIndex, int size)
	{
		Integer[] sizes = new Integer[endIndex - startIndex + 1];
		Arrays.fill(sizes, new Integer(size));
		int[] size0 = new int[sizes.length];
		Arrays.fill(size0, size);
		setSizes0(startIndex, endIndex, sizes, size0);
	}

	public void setSizes(int startIndex, int endIndex, int[] sizes)
	{
		if ((endIndex - startIndex + 1) != sizes.length)
		{
			throw new IllegalArgumentException("sizes length is incorrect");
		}
		Integer[] sizeps = new Integer[sizes.length];
		for (int i = 0; i < sizeps.length; i++)
		{
			sizeps[i] = new Integer(sizes[i]);
		}
		setSizes0(startIndex, endIndex, sizeps, sizes);
	}

	private void setSizes0(int startIndex, int endIndex, Integer[] sizes,
			int[] size0)
	{
		// Old sizes are read before the overwrite so the event carries both the old and the new
		// values.
		int[] oldSizes = getSizes(startIndex, endIndex);
		for (int i = startIndex; i <= endIndex; i++)
		{
			Integer key = new Integer(i);
			Integer value = sizes[i - startIndex];
			map.put(key, value);
		}
		this.fireSizeUpdated(startIndex, endIndex, oldSizes, size0);
	}

	public int getSize(int index)
	{
		return getSize0(index);
	}

	private int getSize0(int index)
	{
		// The first/last key check skips the lookup for indices outside the stored span. Gaps
		// inside the span also fall back to the default.
		if (map.isEmpty())
			return size;
		else
		{
			int firstIndex = getFirstIndex();
			int lastIndex = getLastIndex();
			if (index >= firstIndex && index <= lastIndex)
			{
				Integer key = new Integer(index);
				Integer value = (Integer) map.get(key);
				return value != null ? value.intValue() : size;
			}
			else
				return size;
		}
	}

	public int[] getSizes(int startIndex, int endIndex)
	{
		int count = endIndex - startIndex + 1;
		int[] sizes = new int[count];
		// Starts from the default and then walks every override, keeping only keys in range. With
		// default 20 and override {4:35}, getSizes(3, 5) gives [20, 35, 20].
		Arrays.fill(sizes, getSize());
		for (Iterator entryIterator = map.entrySet().iterator(); entryIterator
				.hasNext();)
		{
			Map.Entry entry = (Map.Entry) entryIterator.next();
			int index = ((Integer) entry.getKey()).intValue();
			int size = ((Integer) entry.getValue()).intValue();
			if (index < startIndex || index > endIndex)
			{
				continue;
			}
			int iidx = index - startIndex;
			sizes[iidx] = size;
		}
		return sizes;
	}

	public int getSize()
	{
		return size;
	}

	public boolean isVisible(int index)
	{
		return false;
	}

	public void setVisible(int index, boolean visible)
	{
	}

	public boolean getSizeIsAdjusting(int index)
	{
		return false;
	}

	public void setSizeIsAdjusting(int index, boolean isAdjusting)
	{
	}

	public int getCount()
	{
		return n;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A single override of any value makes getIndex and getPosition return -1.
	 */
	public boolean isFixedSize()
	{
		return map.isEmpty();
	}

	// Returns -1 if there are no adjustments
	// 
	// @return the first index adjustment.
	// 
	private int getFirstIndex()
	{
		return !map.isEmpty() ? ((Integer) map.firstKey()).intValue() : -1;
	}

	// Returns -1 if there are no adjustments
	// 
	// @return the last index adjustment.
	// 
	private int getLastIndex()
	{
		return !map.isEmpty() ? ((Integer) map.lastKey()).intValue() : -1;
	}
}
