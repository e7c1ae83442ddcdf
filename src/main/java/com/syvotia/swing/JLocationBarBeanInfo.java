/*
 * Supplies JLocationBar's icons to bean builder tools, loading one of four GIF resources, found
 * relative to this class, for the requested size and colour kind.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.SimpleBeanInfo;

/**
 * JLocationBarBeanInfo class.
 *
 */
public class JLocationBarBeanInfo extends SimpleBeanInfo {

    @Override
    public Image getIcon(int iconKind) {
        // Any other kind gives null, meaning no icon is offered.
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16:
                return loadImage("beaninfo/images/JLocationBarColor16.gif");
            case BeanInfo.ICON_COLOR_32x32:
                return loadImage("beaninfo/images/JLocationBarColor32.gif");
            case BeanInfo.ICON_MONO_16x16:
                return loadImage("beaninfo/images/JLocationBarMono16.gif");
            case BeanInfo.ICON_MONO_32x32:
                return loadImage("beaninfo/images/JLocationBarMono32.gif");
            default:
                return null;
        }
    }
}
