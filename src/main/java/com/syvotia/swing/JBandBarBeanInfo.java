/*
 * Supplies the bean's icons, choosing a colour or mono GIF at 16 or 32 pixels by the requested
 * kind.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class JBandBarBeanInfo extends SimpleBeanInfo {
    
    @Override
    public Image getIcon(int iconKind) {
        switch(iconKind){
            case SimpleBeanInfo.ICON_COLOR_16x16:
                return loadImage("beaninfo/images/JBandBarColor16.gif");
            case SimpleBeanInfo.ICON_COLOR_32x32:
                return loadImage("beaninfo/images/JBandBarColor32.gif");
            case SimpleBeanInfo.ICON_MONO_16x16:
                return loadImage("beaninfo/images/JBandBarMono16.gif");
            case SimpleBeanInfo.ICON_MONO_32x32:
                return loadImage("beaninfo/images/JBandBarMono32.gif");
        }
        // Any other icon kind gets no icon.
        return null;
    }
}
