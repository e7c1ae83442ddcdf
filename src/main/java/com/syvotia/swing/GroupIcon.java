package com.syvotia.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Icon;

/**
 * An icon made of the icons put in numbered slots, painted left to right in slot order and
 * centred vertically. Empty slots take no room.
 */
public class GroupIcon implements Icon {

	private Map icons = new TreeMap();

	public GroupIcon() {
	}

	/**
	 * Puts the icon in the slot; a <code>null</code> icon empties the slot.
	 */
	public void putIcon(int slot, Icon icon) {
		if (icon == null) {
			removeIcon(slot);
		} else {
			icons.put(Integer.valueOf(slot), icon);
		}
	}

	public void removeIcon(int slot) {
		icons.remove(Integer.valueOf(slot));
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int height = getIconHeight();
		for (Iterator it = icons.values().iterator(); it.hasNext();) {
			Icon icon = (Icon) it.next();
			icon.paintIcon(c, g, x, y + (height - icon.getIconHeight()) / 2);
			x += icon.getIconWidth();
		}
	}

	public int getIconWidth() {
		int width = 0;
		for (Iterator it = icons.values().iterator(); it.hasNext();) {
			width += ((Icon) it.next()).getIconWidth();
		}
		return width;
	}

	public int getIconHeight() {
		int height = 0;
		for (Iterator it = icons.values().iterator(); it.hasNext();) {
			height = Math.max(height, ((Icon) it.next()).getIconHeight());
		}
		return height;
	}
}
