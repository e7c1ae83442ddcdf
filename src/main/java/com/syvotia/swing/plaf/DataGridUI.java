package com.syvotia.swing.plaf;

import com.syvotia.swing.JDataGrid;

import java.awt.event.MouseEvent;

/**
 * Look and feel delegate of {@code JDataGrid}, beside its {@code TableUI}.
 */
public interface DataGridUI {

	/**
	 * Returns the tooltip for the cell under the event, or null when the UI has none.
	 */
	public String getToolTipText(JDataGrid grid, MouseEvent event);
}
