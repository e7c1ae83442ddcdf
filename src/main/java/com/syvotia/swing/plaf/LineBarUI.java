/*
 * Abstract look-and-feel delegate for JLineBar; subclasses supply the Scrollable it tracks, the
 * line at a point and a line's header bounds.
 */
package com.syvotia.swing.plaf;

import com.syvotia.swing.JLineBar;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JLineBar.
 */
public abstract class LineBarUI extends ComponentUI {

	public abstract Scrollable getScrollable(JLineBar lineBar);

	public abstract int lineAtPoint(JLineBar lineBar, Point p);

	public abstract Rectangle getHeaderRect(JLineBar lineBar, int line);
}
