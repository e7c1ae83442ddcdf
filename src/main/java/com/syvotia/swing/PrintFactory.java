/*
 * Builds java.awt.print.Printable objects for an image or a Swing component, configured by a map
 * of option keys. An image is always wrapped in ImagePrintable. For a component, createPrintable0
 * walks the component's class hierarchy, looks each class name up in the static printableMap and
 * creates the registered printable by reflection. Every printable extends AbstractPrintable, which
 * reads the options once when constructed. On each print call it lays out the header and footer
 * inside the page's imageable area less the margin, optionally draws separator lines, and passes
 * the rectangle that is left to printCenter, whose answer decides whether the page exists.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;
import com.syvotia.swing.cell.Cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class PrintFactory {

    /**
     * Keys for the option map passed to createPrintable; the getters below ignore a value of the
     * wrong type and fall back to the default, so a misspelt key or a String where an Integer is
     * expected changes nothing.
     */
    public static final String MARGIN = "margin";
    public static final String ORIENTATION = "orientation";
    public static final String HORIZONTAL_ALIGNMENT = "horizontal-alignment";
    public static final String VERTICAL_ALIGNMENT = "vertical-alignment";
    public static final String HEADER_MARGIN = "header-margin";
    public static final String CENTER_MARGIN = "center-margin";
    public static final String FOOTER_MARGIN = "footer-margin";
    public static final String HEADER_FONT = "header-font";
    public static final String FOOTER_FONT = "footer-font";
    public static final String HEADER_FORMAT = "header-format";
    public static final String FOOTER_FORMAT = "footer-format";
    public static final String HEADER_ICON = "header-icon";
    public static final String FOOTER_ICON = "footer-icon";
    public static final String HEADER_ALIGNMENT = "header-alignment";
    public static final String FOOTER_ALIGNMENT = "footer-alignment";
    public static final String HEADER_TEXT_ALIGNMENT = "header-text-alignment";
    public static final String FOOTER_TEXT_ALIGNMENT = "footer-text-alignment";
    public static final String HEADER_ICON_ALIGNMENT = "header-icon-alignment";
    public static final String FOOTER_ICON_ALIGNMENT = "footer-icon-alignment";
    public static final String SHOW_HEADER_LINE = "show-header-line";
    public static final String SHOW_FOOTER_LINE = "show-footer-line";
    
    /**
     * AbstractPrintable.init does not read these keys; they reach printable classes in the same
     * map passed to their constructor.
     */
    public static final String TABLE_SHOW_ROW_HEADER = "table-show-row-header";
    public static final String TABLE_SHOW_COLUMN_HEADER = "table-show-column-header";
    public static final String TABLE_SHOW_GRID_LINE = "table-show-grid-line";
    public static final String TABLE_PRINT_AREA = "table-print-area";
    
    /**
     * init stores fit-width and fit-height as protected fields for subclasses; the two printables
     * defined in this class do not consult them.
     */
    public static final String FIT_WIDTH = "fit-width";
    public static final String FIT_HEIGHT = "fit-height";
    public static final String KEEP_ASPECT_RADIO = "keep-aspect-radio";

    /**
     * Maps a fully qualified class name to the binary name of the printable class to create for
     * it; filled once by the static initializer and only read afterwards.
     */
    private static Map printableMap = new HashMap(3);

    static {
        registerPrintable(printableMap);
    }

    private PrintFactory() {
    }

    /**
     * Throws NullPointerException for a null image; a null map is allowed and means every option
     * takes its default.
     */
    public static Printable createPrintable(Image image, Map map) {
        checkArgument(image);
        return new ImagePrintable(image, map);
    }

    /**
     * Because java.awt.Component itself is registered, every component's class chain reaches an
     * entry, so null comes back only if every reflective construction along the chain fails.
     */
    public static Printable createPrintable(Component comp, Map map) {
        checkArgument(comp);
        return createPrintable0(comp, map);
    }

    /*
     * Base printable that draws an optional header and footer and leaves
     * the remaining center area to subclasses.
     */
    static abstract class AbstractPrintable implements Printable {

        /**
         * Returned as-is by getInsets when no inset is given, so one instance is shared by all
         * printables; the Insets fields must not be modified in place.
         */
        private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

        /**
         * Copy of the caller's map, so later changes to the caller's map do not affect this
         * printable.
         */
        private Map map;
        private Insets margin;
        /**
         * Normalized by the check methods in init and exposed to subclasses; print in this class
         * reads none of them.
         */
        protected int orientation;
        protected int hAlign;
        protected int vAlign;
        protected boolean fitWidth;
        protected boolean fitHeight;

        private MessageFormat headerFormat;
        private MessageFormat footerFormat;
        private Icon headerIcon;
        private Icon footerIcon;

        private int headerAlign;
        private int footerAlign;
        private int headerTextAlign;
        private int footerTextAlign;
        private int headerIconAlign;
        private int footerIconAlign;

        private Font headerFont;
        private Font footerFont;

        private Insets headerMargin;
        private Insets centerMargin;
        private Insets footerMargin;

        private boolean showHeaderLine;
        private boolean showFooterLine;

        /**
         * Leaves every field unset and does not call init; a subclass using it must call init with
         * a non-null map before print, because print dereferences margin and the other Insets
         * fields.
         */
        protected AbstractPrintable() {
        }

        protected AbstractPrintable(Map m) {
            if (m != null) {
                map = new HashMap(m);
            } else {
                map = new HashMap(0);
            }

            init(map);
        }

        /**
         * Raw values are read first and validated afterwards, because the text and icon alignments
         * inherit the raw header or footer alignment as their default.
         */
        protected void init(Map map) {

            margin = getInsets(map, MARGIN, EMPTY_INSETS);
            orientation = getInteger(map, ORIENTATION, -1);
            hAlign = getInteger(map, HORIZONTAL_ALIGNMENT, -1);
            vAlign = getInteger(map, VERTICAL_ALIGNMENT, -1);

            headerFormat = getFormat(map, HEADER_FORMAT, null);
            footerFormat = getFormat(map, FOOTER_FORMAT, null);
            headerIcon = getIcon(map, HEADER_ICON, null);
            footerIcon = getIcon(map, FOOTER_ICON, null);

            headerMargin = getInsets(map, HEADER_MARGIN, EMPTY_INSETS);
            centerMargin = getInsets(map, CENTER_MARGIN, EMPTY_INSETS);
            footerMargin = getInsets(map, FOOTER_MARGIN, EMPTY_INSETS);

            // Example: header-alignment RIGHT and no header-text-alignment gives RIGHT text;
            // header-alignment 99 gives 99 for text and icon, which checkHAlign below turns into
            // LEFT.
            headerAlign = getInteger(map, HEADER_ALIGNMENT, -1);
            footerAlign = getInteger(map, FOOTER_ALIGNMENT, -1);
            headerTextAlign = getInteger(map, HEADER_TEXT_ALIGNMENT, headerAlign);
            footerTextAlign = getInteger(map, FOOTER_TEXT_ALIGNMENT, footerAlign);
            headerIconAlign = getInteger(map, HEADER_ICON_ALIGNMENT, headerAlign);
            footerIconAlign = getInteger(map, FOOTER_ICON_ALIGNMENT, footerAlign);

            headerFont = getFont(map, HEADER_FONT, null);
            footerFont = getFont(map, FOOTER_FONT, null);

            showHeaderLine = getBoolean(map, SHOW_HEADER_LINE, Boolean.FALSE);
            showFooterLine = getBoolean(map, SHOW_FOOTER_LINE, Boolean.FALSE);

            // The -1 defaults used above fall through these checks, becoming LANDSCAPE for
            // orientation, LEFT for horizontal alignments and TOP for vertical alignment.
            orientation = checkOrientation(orientation);
            hAlign = checkHAlign(hAlign);
            vAlign = checkVAlign(vAlign);
            headerAlign = checkHAlign(headerAlign);
            footerAlign = checkHAlign(footerAlign);
            headerTextAlign = checkHAlign(headerTextAlign);
            footerTextAlign = checkHAlign(footerTextAlign);
            headerIconAlign = checkHAlign(headerIconAlign);
            footerIconAlign = checkHAlign(footerIconAlign);
            
            fitWidth = getBoolean(map, FIT_WIDTH, Boolean.FALSE);
            fitHeight = getBoolean(map, FIT_HEIGHT, Boolean.FALSE);
        }

        /**
         * Sizes rect to the box of text and icon placed side by side: summed width, larger height;
         * with neither, rect keeps its empty size. For the header it also shifts the y offsets so
         * text and icon share a bottom edge. Example: text 80x12 with y -10 (the ascent, as
         * getStringBounds reports it relative to the baseline) and a 16x16 icon give rect 96x16,
         * text y 16-12+10=14 (the baseline used by printText) and icon y 0. Footer offsets are not
         * adjusted, so footer text keeps its ascent as baseline.
         */
        private static void calculateBounds(Rectangle2D rect, Rectangle2D text, Rectangle2D icon, boolean header) {
            if (text != null && icon != null) {
                double width = text.getWidth() + icon.getWidth();
                double height = Math.max(text.getHeight(), icon.getHeight());

                rect.setRect(rect.getX(), rect.getY(), width, height);
                if (header) {
                    double textY = rect.getHeight() - text.getHeight() - text.getY();
                    text.setRect(text.getX(), textY, text.getWidth(), text.getHeight());

                    double iconY = rect.getHeight() - icon.getHeight();
                    icon.setRect(icon.getX(), iconY, icon.getWidth(), icon.getHeight());
                }
            } else if (text != null) {
                rect.setRect(rect.getX(), rect.getY(), text.getWidth(), text.getHeight());
            } else if (icon != null) {
                rect.setRect(rect.getX(), rect.getY(), icon.getWidth(), icon.getHeight());
            }
        }

        /**
         * Draws the content inside bounds, which are in page coordinates, and returns whether
         * pageIndex exists; print turns the answer into PAGE_EXISTS or NO_SUCH_PAGE after the
         * header and footer have already been drawn.
         */
        protected abstract boolean printCenter(Graphics2D g, Rectangle2D bounds, int pageIndex);

        /**
         * The format argument is the one-based page number, so a header format "Page {0}" prints
         * "Page 1" for pageIndex 0.
         */
        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
            Object[] arg = new Object[1];
            arg[0] = new Integer(pageIndex + 1);

            String headerText = null;
            if (headerFormat != null) {
                headerText = headerFormat.format(arg);
            }
            String footerText = null;
            if (footerFormat != null) {
                footerText = footerFormat.format(arg);
            }

            Rectangle2D headerBounds = null;
            Rectangle2D footerBounds = null;

            Rectangle2D headerTextBounds = null;
            Rectangle2D footerTextBounds = null;
            Rectangle2D headerIconBounds = null;
            Rectangle2D footerIconBounds = null;
            Rectangle2D centerBounds = null;

            // The header font is set before measuring so the bounds match the drawn text; the font
            // stays set on graphics, and oldFont is captured later, after the footer measurement.
            if (headerText != null) {
                if (headerFont != null) {
                    graphics.setFont(headerFont);
                }
                headerTextBounds = graphics.getFontMetrics().getStringBounds(headerText, graphics);
            }
            if (footerText != null) {
                if (footerFont != null) {
                    graphics.setFont(footerFont);
                }
                footerTextBounds = graphics.getFontMetrics().getStringBounds(footerText, graphics);
            }

            if (headerIcon != null) {
                headerIconBounds = new Rectangle2D.Float(0, 0, headerIcon.getIconWidth(), headerIcon.getIconHeight());
            }
            if (footerIcon != null) {
                footerIconBounds = new Rectangle2D.Float(0, 0, footerIcon.getIconWidth(), footerIcon.getIconHeight());
            }

            // Both boxes are always created; with no text and no icon they stay empty with height
            // 0, and then reserve nothing.
            headerBounds = new Rectangle2D.Float();
            footerBounds = new Rectangle2D.Float();

            calculateBounds(headerBounds, headerTextBounds, headerIconBounds, true);
            calculateBounds(footerBounds, footerTextBounds, footerIconBounds, false);           

            // Example: imageable area 72,72 of 468x648 with margin 10 on every side gives 82,82 of
            // 448x628. A null pageFormat is rejected only here, after the text has been measured.
            if (pageFormat != null) {
                centerBounds = new Rectangle2D.Double(
                        pageFormat.getImageableX() + margin.left,
                        pageFormat.getImageableY() + margin.top,
                        pageFormat.getImageableWidth() - (margin.left + margin.right),
                        pageFormat.getImageableHeight() - (margin.top + margin.bottom));
            } else {
                throw new PrinterException("page format cannot be null");
            }

            // The graphics must be a Graphics2D. oldTrans is captured after this translation, so
            // each later setTransform(oldTrans) returns to the margin area's top-left, not to the
            // caller's transform.
            Graphics2D g2d = (Graphics2D) graphics;
            g2d.translate(centerBounds.getX(), centerBounds.getY());
            AffineTransform oldTrans = g2d.getTransform();
            Font oldFont = g2d.getFont();

            int imageWidth = (int) centerBounds.getWidth();
            int imageHeight = (int) centerBounds.getHeight();

            // The header is aligned within the margin area's width less the header's left and
            // right margins.
            int headerX = headerMargin.left;
            int headerY = headerMargin.top;
            int headerWidth = imageWidth - (headerMargin.left + headerMargin.right);
            g2d.translate(headerX, headerY);
            if (headerText != null) {
                printText(g2d, headerText, headerTextBounds, headerFont, headerTextAlign, headerWidth);
                g2d.setFont(oldFont);
            }
            if (headerIcon != null) {
                printIcon(g2d, headerIcon, headerIconBounds, headerIconAlign, headerWidth);
            }
            g2d.setTransform(oldTrans);

            // The footer's top is measured up from the bottom edge; example: 628 - 5 - ceil(16) =
            // 607. footerMargin.top does not move the footer but is reserved below.
            int footerX = footerMargin.left;
            int footerY = imageHeight;
            footerY -= footerMargin.bottom + Math.ceil(footerBounds.getHeight());
            int footerWidth = imageWidth - (footerMargin.left + footerMargin.right);
            g2d.translate(footerX, footerY);
            if (footerText != null) {
                printText(g2d, footerText, footerTextBounds, footerFont, footerTextAlign, footerWidth);
                g2d.setFont(oldFont);
            }
            if (footerIcon != null) {
                printIcon(g2d, footerIcon, footerIconBounds, footerIconAlign, footerWidth);
            }
            g2d.setTransform(oldTrans);

            // Height reserved for the header band; the double is truncated by the compound
            // assignment, e.g. 5 + 5 + 16 = 26.
            int top = headerMargin.top + headerMargin.bottom;
            if (headerBounds != null) {
                top += headerBounds.getHeight();
            }

            int bottom = footerMargin.top + footerMargin.bottom;
            if (footerBounds != null) {
                bottom += footerBounds.getHeight();
            }

            // Each separator line is drawn just inside its reserved band and takes one more pixel
            // away from the center area.
            if (showHeaderLine) {
                g2d.translate(0, top);
                g2d.drawLine(0, 0, imageWidth, 0);
                g2d.setTransform(oldTrans);
                top++;
            }
            if (showFooterLine) {
                g2d.translate(0, imageHeight - (bottom + 1));
                g2d.drawLine(0, 0, imageWidth, 0);
                g2d.setTransform(oldTrans);
                bottom++;
            }


            // This undoes the margin translation, so printCenter works in page coordinates.
            // Example: top 27 and center-margin top 4 move the center y from 82 to 113, and its
            // height shrinks by top, bottom and both center margins.
            g2d.translate(-centerBounds.getX(), -centerBounds.getY());
            double x = centerBounds.getX() + centerMargin.left;
            double y = centerBounds.getY() + top + centerMargin.top;
            double width = centerBounds.getWidth() - (centerMargin.left + centerMargin.right);
            double height = centerBounds.getHeight() - (top + bottom + centerMargin.top + centerMargin.bottom);
           
            centerBounds.setRect(x, y, width, height);
            // The license check runs only for pages that exist; if it fails, the notice is painted
            // over the content at the center of the content rectangle.
            boolean print = printCenter(g2d, centerBounds, pageIndex);
            if(print){
            	boolean verified = verifyLicense();
            	if(!verified){
                    LicenseUtils.paintLicenseNotFoundInfo(g2d, (int) centerBounds.getCenterX(), (int) centerBounds.getCenterY());
            	}
            }
            if (print) {
                return PAGE_EXISTS;
            } else {
                return NO_SUCH_PAGE;
            }
        }
        
        /**
         * Delegates to the shared LicenseSwingBean instance.
         */
        protected boolean verifyLicense(){
        	return LicenseSwingBean.getInstance().verifyLicense();
        }

        /**
         * The baseline is the absolute y offset rounded up, which calculateBounds set for the
         * header and which is the ascent for the footer. Alignment applies only when the text is
         * narrower than width; otherwise it starts at 0. Example: width 400 and text 100 wide
         * centered give x 150. Text is always drawn in black.
         */
        private void printText(Graphics2D g, String text, Rectangle2D rect, Font font, int align, int width) {
            int x = 0;
            int y = (int) Math.ceil(Math.abs(rect.getY()));

            if (rect.getWidth() < width) {
                switch (align) {
                    case SwingConstants.CENTER:
                        x += (int) ((width - rect.getWidth()) / 2);
                        break;
                    case SwingConstants.LEFT:
                    default:
                        break;
                    case SwingConstants.RIGHT:
                        x += (int) (width - rect.getWidth());
                        break;
                }
            }
            if (font != null) {
                g.setFont(font);
            }
            g.setColor(Color.black);
            g.drawString(text, x, y);
        }

        /**
         * Same alignment rule as printText, applied separately from the text within the full
         * width, with the icon's top at its rounded-up y offset; paintIcon receives no component.
         */
        private void printIcon(Graphics2D g, Icon icon, Rectangle2D rect, int align, int width) {
            int x = 0;
            int y = (int) Math.ceil(Math.abs(rect.getY()));

            if (rect.getWidth() < width) {
                switch (align) {
                    case SwingConstants.CENTER:
                        x += (int) ((width - rect.getWidth()) / 2);
                        break;
                    case SwingConstants.LEFT:
                    default:
                        break;
                    case SwingConstants.RIGHT:
                        x += (int) (width - rect.getWidth());
                        break;
                }
            }
            icon.paintIcon(null, g, x, y);
        }
    }

    /**
     * Prints a single page, index 0, scaling the image to fill the content rectangle without
     * keeping its aspect ratio.
     */
    static class ImagePrintable extends AbstractPrintable {
        private Image image;

        public ImagePrintable(Image image, Map map) {
            super(map);
            this.image = image;
        }

        protected boolean printCenter(Graphics2D g, Rectangle2D rect, int pageIndex) {
            if (pageIndex == 0) {
                g.drawImage(image, (int) rect.getX(), (int) rect.getY(),
                        (int) rect.getWidth(), (int) rect.getHeight(), null);
                return true;
            }
            return false;
        }
    }


    /**
     * Prints a single page, index 0: the origin moves to the content rectangle, the clip is
     * narrowed to its size rounded up, and the component paints itself unscaled. Only the
     * translation is undone afterwards; the clip stays on g.
     */
    static class ComponentPrintable extends AbstractPrintable {
        private Component comp;

        public ComponentPrintable(Component comp, Map map) {
            super(map);

            this.comp = comp;
        }

        protected boolean printCenter(Graphics2D g, Rectangle2D rect, int pageIndex) {
            if (pageIndex == 0) {
                double x = rect.getX();
                double y = rect.getY();
                g.translate(x, y);
                g.clipRect(0, 0, (int) Math.ceil(rect.getWidth()), (int) Math.ceil(rect.getHeight()));
                comp.print(g);
                g.translate(-x, -y);
                return true;
            }
            return false;
        }
    }

    /**
     * Keys are exact class names, so a subclass matches only through the superclass walk in
     * createPrintable0.
     */
    private static void registerPrintable(Map map) {
        map.put(Component.class.getName(), "com.syvotia.swing.PrintFactory$ComponentPrintable");
        map.put(JTable.class.getName(), "com.syvotia.swing.JTablePrintable");
        map.put(JDataGrid.class.getName(), "com.syvotia.swing.JDataGridPrintable");
    }

    /**
     * Searches from the concrete class upward; the first registered class that constructs
     * successfully wins. Example: a JTable subclass has no entry, its superclass JTable maps to
     * JTablePrintable. If construction throws, the stack trace is printed and the search goes on,
     * down to Component and ComponentPrintable. A registered class needs a (Component, Map)
     * constructor and must extend AbstractPrintable.
     */
    private static Printable createPrintable0(Component comp, Map map) {
        Class cls = comp.getClass();
        while (cls != null) {
            String name = cls.getName();
            String cname = (String) printableMap.get(name);
            AbstractPrintable p = null;
            if (cname != null) {
                try {
                    Class cc = Class.forName(cname);
                    Class[] type = new Class[]{Component.class, Map.class};
                    Constructor cons = cc.getDeclaredConstructor(type);
                    Object[] arg = new Object[]{comp, map};
                    p = (AbstractPrintable) cons.newInstance(arg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (p != null) {
                return p;
            }

            cls = cls.getSuperclass();
        }

        return null;
    }

    private static void checkArgument(Object o) {
        if (o == null) {
            throw new NullPointerException("print data cannot be null");
        }
    }

    /**
     * Any other value, including REVERSE_LANDSCAPE and the -1 default, becomes LANDSCAPE.
     */
    private static int checkOrientation(int orientation) {
        if (orientation != PageFormat.LANDSCAPE && orientation != PageFormat.PORTRAIT) {
            orientation = PageFormat.LANDSCAPE;
        }
        return orientation;
    }

    private static int checkHAlign(int hAlign) {
        if (hAlign != SwingConstants.CENTER && hAlign != SwingConstants.RIGHT && hAlign != SwingConstants.LEFT) {
            hAlign = SwingConstants.LEFT;
        }
        return hAlign;
    }

    private static int checkVAlign(int vAlign) {
        if (vAlign != SwingConstants.BOTTOM && vAlign != SwingConstants.TOP && vAlign != SwingConstants.CENTER) {
            vAlign = SwingConstants.TOP;
        }
        return vAlign;
    }

    /**
     * Each typed getter returns the stored value only when it already has the right type; no
     * conversion is done, so the String "true" yields the default.
     */
    private static Boolean getBoolean(Map map, String key, Boolean def) {
        Object v = map.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return def;
    }

    private static Insets getInsets(Map map, String key, Insets def) {
        Object v = map.get(key);
        if (v instanceof Insets) {
            return (Insets) v;
        }
        return def;
    }

    private static int getInteger(Map map, String key, int def) {
        Object v = map.get(key);
        if (v instanceof Integer) {
            return ((Integer) v).intValue();
        }
        return def;
    }

    private static Font getFont(Map map, String key, Font def) {
        Object v = map.get(key);
        if (v instanceof Font) {
            return (Font) v;
        }
        return def;
    }

    private static Cell getCell(Map map, String key, Cell def) {
        Object v = map.get(key);
        if (v instanceof Cell) {
            return (Cell) v;
        }
        return def;
    }

    private static MessageFormat getFormat(Map map, String key, MessageFormat def) {
        Object v = map.get(key);
        if (v instanceof MessageFormat) {
            return (MessageFormat) v;
        }
        return def;
    }

    /**
     * Besides an Icon, accepts a URL or an Image and wraps it in a new ImageIcon.
     */
    private static Icon getIcon(Map map, String k, Icon def) {
        Object v = map.get(k);
        if (v instanceof Icon) {
            return (Icon) v;
        }
        if (v instanceof URL) {
            return new ImageIcon((URL) v);
        }
        if (v instanceof Image) {
            return new ImageIcon((Image) v);
        }
        return def;
    }
}
