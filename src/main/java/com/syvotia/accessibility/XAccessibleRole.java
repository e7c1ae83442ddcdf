/*
 * Adds seven accessible roles that AccessibleRole lacks. Each is one shared constant built from a
 * locale-independent key. AccessibleBundle.toDisplayString looks that key up for display text.
 */
package com.syvotia.accessibility;

import javax.accessibility.AccessibleRole;

/**
 * The accessible roles of the components that have no role in AccessibleRole.
 */
public class XAccessibleRole extends AccessibleRole {

	public static final XAccessibleRole DATA_GRID = new XAccessibleRole("datagrid");

	public static final XAccessibleRole LINE_BAR = new XAccessibleRole("linebar");

	public static final XAccessibleRole TEXT_FINDER = new XAccessibleRole("textfinder");

	public static final XAccessibleRole TEXT_SPELLER = new XAccessibleRole("textspeller");

	public static final XAccessibleRole FONT_CHOOSER = new XAccessibleRole("fontchooser");

	public static final XAccessibleRole PROPERTY_GRID = new XAccessibleRole("propertygrid");

	public static final XAccessibleRole IMAGE_VIEWER = new XAccessibleRole("imageviewer");

	/**
	 * The constructor is protected, so only subclasses and this package can make further roles.
	 */
	protected XAccessibleRole(String key) {
		super(key);
	}
}
