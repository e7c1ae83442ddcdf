/*
 * Supplies design-time icons for the grid bean. Each of the four standard BeanInfo icon kinds maps
 * to a GIF resource loaded through SimpleBeanInfo.loadImage.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * Provides explicit bean info
 */
public class JDataGridBeanInfo extends SimpleBeanInfo {

    @Override
    public Image getIcon(int iconKind) {
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                return loadImage("beaninfo/images/JDataGridColor16.gif");
            case BeanInfo.ICON_COLOR_32x32:
                return loadImage("beaninfo/images/JDataGridColor32.gif");
            case BeanInfo.ICON_MONO_16x16:
                return loadImage("beaninfo/images/JDataGridMono16.gif");
            case BeanInfo.ICON_MONO_32x32:
                return loadImage("beaninfo/images/JDataGridMono32.gif");
        }
        // Any icon kind other than the four handled above gets no icon.
        return null;
    }
}
