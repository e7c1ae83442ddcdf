package com.syvotia.swing;

import com.syvotia.swing.event.SizeModelListener;

import javax.swing.event.UndoableEditListener;

/**
 * The sizes of the rows or the columns of a grid: maps an index to its pixel position and back.
 * A hidden entry has size 0.
 */
public interface SizeModel {

    String getName();

    int getCount();

    int getIndex(int position);

    int getPosition(int index);

    void setSize(int size);

    int getSize();

    void setSize(int index, int size);

    int getSize(int index);

    void setSizes(int from, int to, int size);

    void setSizes(int from, int to, int[] sizes);

    int[] getSizes(int from, int to);

    void addSizes(int from, int to, int size);

    void addSizes(int from, int to, int[] sizes);

    void removeSizes(int from, int to);

    void setSizeIsAdjusting(int index, boolean isAdjusting);

    boolean getSizeIsAdjusting(int index);

    void setVisible(int index, boolean visible);

    boolean isVisible(int index);

    boolean isFixedSize();

    void addSizeModelListener(SizeModelListener l);

    void removeSizeModelListener(SizeModelListener l);

    void addUndoableEditListener(UndoableEditListener l);

    void removeUndoableEditListener(UndoableEditListener l);
}
