/*
 * Supplies the icons a builder tool shows for the paired bean. It picks one of four GIF images by
 * the requested icon kind and loads it with SimpleBeanInfo.loadImage relative to this class; any
 * other kind yields null.
 */
package com.syvotia.swing;

import java.awt.Image;
import java.beans.SimpleBeanInfo;

public class JCalculatorBeanInfo extends SimpleBeanInfo {

    @Override
    public Image getIcon(int iconKind) {
        switch (iconKind) {
            case ICON_COLOR_16x16:
                return loadImage("beaninfo/images/JCustomComponentColor16.gif");
            case ICON_COLOR_32x32:
                return loadImage("beaninfo/images/JCustomComponentColor32.gif");
            case ICON_MONO_16x16:
                return loadImage("beaninfo/images/JCustomComponentMono16.gif");
            case ICON_MONO_32x32:
                return loadImage("beaninfo/images/JCustomComponentMono32.gif");
            default:
                return null;
        }
    }
}
