/*
 * Supplies the builder-tool icons for the list view bean: each of the four BeanInfo icon kinds
 * maps to its own GIF loaded relative to this class, and other kinds get null.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * <p>
 * Description: 列表视图的图标描述
 * </p>
 * 
 */
@SuppressWarnings("serial")
public class JListViewBeanInfo extends SimpleBeanInfo {
	// 获得图标
	public Image getIcon(int iconKind) {
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return loadImage("beaninfo/images/JListViewColor16.gif");
		case BeanInfo.ICON_COLOR_32x32:
			return loadImage("beaninfo/images/JListViewColor32.gif");
		case BeanInfo.ICON_MONO_16x16:
			return loadImage("beaninfo/images/JListViewMono16.gif");
		case BeanInfo.ICON_MONO_32x32:
			return loadImage("beaninfo/images/JListViewMono32.gif");
		}
		return null;
	}
}
