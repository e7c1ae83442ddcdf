/*
 * Supplies the palette icons for a bean builder. Each of the four SimpleBeanInfo icon kinds maps
 * to a bundled GIF, which is loaded relative to this class.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for revising icon.
 */
public class JPrintPreviewBeanInfo extends SimpleBeanInfo {
    
    /**
     * Gets icon image.
     */
    public Image getIcon(int iconKind) {
        switch (iconKind) {
        case ICON_COLOR_16x16:
            return loadImage("beaninfo/images/JPrintPreviewColor16.gif");
        case ICON_COLOR_32x32:
            return loadImage("beaninfo/images/JPrintPreviewColor32.gif");
        case ICON_MONO_16x16:
            return loadImage("beaninfo/images/JPrintPreviewMono16.gif");
        case ICON_MONO_32x32:
            return loadImage("beaninfo/images/JPrintPreviewMono32.gif");
        }
        // Any other iconKind falls out of the switch, and the null result means no icon is
        // available.
        return null;
    }
}
