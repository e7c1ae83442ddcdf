/*
 * Returns PropertyGrid icons to bean tools. The colour or mono kind and the 16 or 32 pixel size
 * together select one of four GIF resources, each loaded relative to this class.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for PropertyGrid.
 */
public class JPropertyGridBeanInfo extends SimpleBeanInfo {

    /**
     * Gets icon image.
     */
    public Image getIcon(int iconKind) {
        switch (iconKind) {
        case ICON_COLOR_16x16:
            return loadImage("beaninfo/images/JPropertyGridColor16.gif");
        case ICON_COLOR_32x32:
            return loadImage("beaninfo/images/JPropertyGridColor32.gif");
        case ICON_MONO_16x16:
            return loadImage("beaninfo/images/JPropertyGridMono16.gif");
        case ICON_MONO_32x32:
            return loadImage("beaninfo/images/JPropertyGridMono32.gif");
        }
        // Unrecognised icon kinds reach this line and get null.
        return null;
    }
}
