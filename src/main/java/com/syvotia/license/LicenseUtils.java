package com.syvotia.license;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * The license checks the components call, and the notice they paint when unlicensed.
 */
public final class LicenseUtils 
{
    private static final String LICENSE_NOT_FOUND = "License Not Found";

    private LicenseUtils() 
    {
    }

    public static boolean verifyLibrary(String library) 
    {
        return LicenseManager.getInstance().containsLibrary(library);
    }

    /**
     * True when a valid license that has not expired names the product and version.
     */
    public static boolean verifyProduct(String product, String version) 
    {
        Iterator i = LicenseManager.getInstance().getAllLicense();
        while (i.hasNext()) {
            try {
                License l = (License) i.next();
                if (!l.isExpired() && product.equals(l.getData().get("product"))
                        && version.equals(l.getData().get("version"))) {
                    return true;
                }
            }
            catch (Exception e) {}
        }
        return false;
    }

    /**
     * Draws "License Not Found" centred on the point, in black at 30% opacity, and restores the
     * graphics state.
     */
    public static void paintLicenseNotFoundInfo(Graphics g, int centerX, int centerY) 
    {
        Graphics2D g2d = (Graphics2D) g;
        Composite old = g2d.getComposite();
        Color c = g.getColor();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
        g.setColor(Color.BLACK);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(LICENSE_NOT_FOUND, centerX - fm.stringWidth(LICENSE_NOT_FOUND) / 2,
                centerY + fm.getAscent() / 2);
        g2d.setComposite(old);
        g.setColor(c);
    }
}
