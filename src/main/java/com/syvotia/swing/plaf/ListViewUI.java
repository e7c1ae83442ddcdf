package com.syvotia.swing.plaf;

import com.syvotia.swing.JListView;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JListView.
 */
public abstract class ListViewUI extends ComponentUI {

	public abstract void sizeColumnWidthToFit(JListView listView, int column);

	public abstract boolean isEditing(JListView listView);

	public abstract boolean stopEditing(JListView listView);

	public abstract void cancelEditing(JListView listView);

	public abstract void startEditingAtIndex(JListView listView, int index);

	public abstract int getEditingIndex(JListView listView);
}
