package com.syvotia.swing.plaf;

import com.syvotia.swing.CellManager;
import com.syvotia.swing.JPropertyGrid;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JPropertyGrid.
 */
public abstract class PropertyGridUI extends ComponentUI {

	public abstract CellManager getCellManager(JPropertyGrid propertyGrid);
}
