/*
 * Lays out one list or table cell as an icon component beside or above a text component, and
 * switches that arrangement and its borders when the "viewMode" client property changes. The
 * constructor builds both children through subclass factory methods and registers the panel as its
 * own property listener. A putClientProperty("viewMode", ...) call therefore flows through
 * propertyChange to doViewModeChanged, while setSelected and setBounds read the same property on
 * each call. RendererComponent pairs two labels and turns repaint, revalidate and most property
 * events into no-ops; EditorComponent pairs a label with a text field. The nested icon and filter
 * classes provide thumbnail scaling, bordered icons, images loaded on first use, and tinted or
 * faded copies of images.
 */
package com.syvotia.swing.cell;

import com.syvotia.swing.DefaultFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;

/**
 * Colour, font and most border calls are redirected to the children, so the panel itself stays
 * transparent and carries at most its own spacing border.
 */
abstract class IconPanel extends JPanel implements PropertyChangeListener {
    /**
     * One-pixel padding shared by every child label the subclasses create.
     */
    private static final Border EMPTY_BORDER = new EmptyBorder(1, 1, 1, 1);
    /**
     * Spacing used in the LargeIcon and Thumbnails layouts; setBorder recognises it by identity,
     * so only this exact instance (or null) is set on the panel itself.
     */
    private Border emptyBorder = new EmptyBorder(4, 4, 4, 4);
    /**
     * Etched frame around the icon of an unselected cell in Thumbnails mode.
     */
    private Border unselectionBorder = new EtchedBorder();
    /**
     * Cached selection frame, rebuilt only when the darkened selection colour differs from its
     * line colour.
     */
    private LineBorder selectionBorder;
    private JComponent iconComponent;
    private JComponent textComponent;
    private boolean isSelected;
    /**
     * Set by setHost; when it is a JList, the list's fixed cell size acts as a minimum in
     * getPreferredSize.
     */
    private Container host;
    /**
     * Both BorderIcon instances are built once and returned by getBorderIcon, so every caller
     * shares them and refills them with setIcon.
     */
    private BorderIcon rolloverIcon;
    private BorderIcon nonRolloverIcon;

    public IconPanel() {
        // Passing false turns off double buffering for this panel; setOpaque(false) lets the
        // host's background show around the children.
        super(false);
        this.setOpaque(false);
        this.setLayout(new BorderLayout(2, 2));
        // The subclass factories run inside this constructor, before any subclass field
        // initialisers, so they must not depend on subclass fields.
        this.iconComponent = createIconComponent();
        this.textComponent = createTextComponent();
        this.add(iconComponent, BorderLayout.LINE_START);
        this.add(textComponent, BorderLayout.CENTER);
        this.rolloverIcon = createBorderIcon(true);
        this.nonRolloverIcon = createBorderIcon(false);
        // Listening to itself routes client-property changes, including "viewMode", into
        // propertyChange.
        this.addPropertyChangeListener(this);
    }

    void setHost(Container host) {
        this.host = host;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // JList reports -1 for an unset fixed size, so that axis is left alone. Example: a
        // preferred size of 40x20 with fixed width 64 and no fixed height gives 64x20.
        if (host instanceof JList) {
            JList list = (JList) host;
            int width = list.getFixedCellWidth();
            int height = list.getFixedCellHeight();
            if (d.width < width)
                d.width = width;
            if (d.height < height)
                d.height = height;
        }
        return d;
    }

    public JComponent getIconComponent() {
        return iconComponent;
    }

    public JComponent getTextComponent() {
        return textComponent;
    }

    public void setSelected(boolean b) {
        this.isSelected = b;
        // Selection changes borders only in Thumbnails mode; in other modes the flag is just
        // stored.
        String viewMode = (String) getClientProperty("viewMode");
        if ("Thumbnails".equals(viewMode)) {
            if (isSelected) {
                Color c = UIManager.getColor("List.selectionBackground");
                // Without a look-and-feel selection colour the frame is black; otherwise it uses a
                // darker shade of that colour.
                if (c == null)
                    c = Color.BLACK;
                else
                    c = c.darker();
                // Reuses the cached border while the colour is unchanged instead of creating a new
                // LineBorder on each call.
                if (selectionBorder == null || !selectionBorder.getLineColor().equals(c)) {
                    selectionBorder = new LineBorder(c);
                }
                iconComponent.setBorder(selectionBorder);
            } else {
                iconComponent.setBorder(unselectionBorder);
            }
        }
    }

    protected abstract JComponent createIconComponent();

    protected abstract JComponent createTextComponent();

    /**
     * Returns one of the two shared instances: the rollover one draws a raised bevel, the other
     * pads 2 pixels on the left and right.
     */
    public BorderIcon getBorderIcon(boolean rollover) {
        if (rollover)
            return rolloverIcon;
        else
            return nonRolloverIcon;
    }

    protected BorderIcon createBorderIcon(boolean rollover) {
        if (rollover) {
            return new BorderIcon(new BevelBorder(BevelBorder.RAISED));
        } else {
            return new BorderIcon(new EmptyBorder(0, 2, 0, 2));
        }
    }

    @Override
    public void setEnabled(boolean b) {
        // Only the children are enabled or disabled; the panel's own enabled state is left as it
        // was.
        if (iconComponent != null)
            iconComponent.setEnabled(b);
        if (textComponent != null)
            textComponent.setEnabled(b);
    }

    @Override
    public void setBackground(Color c) {
        // The null check covers the JPanel constructor, whose look-and-feel setup can set colours
        // and font before the children exist. The panel never takes the colour itself, so it stays
        // transparent.
        if (textComponent != null)
            textComponent.setBackground(c);
    }

    @Override
    public void setForeground(Color c) {
        if (textComponent != null)
            textComponent.setForeground(c);
    }

    @Override
    public void setFont(Font f) {
        if (textComponent != null)
            textComponent.setFont(f);
    }

    @Override
    public void setBorder(Border border) {
        // Identity test: only emptyBorder or null reaches the panel. Any other border is put on
        // the text component instead.
        if (border == emptyBorder || border == null) {
            super.setBorder(border);
        } else {
            if (textComponent != null)
                textComponent.setBorder(border);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        Object viewMode = getClientProperty("viewMode");
        // Compact modes limit the width to the preferred width so the cell does not stretch across
        // a wide row; for example, a preferred width of 80 with 300 offered gives 80. Other modes
        // take the full width.
        if (viewMode == null || "SmallIcon".equals(viewMode) || "List".equals(viewMode)
                || "Details".equals(viewMode)) {
            super.setBounds(x, y, Math.min(getPreferredSize().width, width), height);
        } else {
            super.setBounds(x, y, width, height);
        }
    }

    private void doViewModeChanged(PropertyChangeEvent e) {
        Object viewMode = e.getNewValue();
        if (viewMode == null || "SmallIcon".equals(viewMode) || "List".equals(viewMode)
                || "Details".equals(viewMode)) {
            // Adding a child that is already in this panel removes it and adds it again, so these
            // calls move the existing components to new BorderLayout positions.
            add(iconComponent, BorderLayout.LINE_START);
            add(textComponent, BorderLayout.CENTER);
            // Clears any selection frame that Thumbnails mode left on the icon.
            iconComponent.setBorder(null);
            setBorder(null);
        } else if ("LargeIcon".equals(viewMode)) {
            add(iconComponent, BorderLayout.CENTER);
            add(textComponent, BorderLayout.SOUTH);
            iconComponent.setBorder(null);
            setBorder(emptyBorder);
        } else if ("Thumbnails".equals(viewMode)) {
            // Unlike LargeIcon, this leaves the icon border in place, so the frame set by
            // setSelected remains.
            add(iconComponent, BorderLayout.CENTER);
            add(textComponent, BorderLayout.SOUTH);
            setBorder(emptyBorder);
        } else {
            // Unrecognised modes fall back to the compact side-by-side layout.
            add(iconComponent, BorderLayout.LINE_START);
            add(textComponent, BorderLayout.CENTER);
            iconComponent.setBorder(null);
            setBorder(null);
        }

    }

    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        if ("viewMode".equals(name)) {
            doViewModeChanged(e);
        }
    }

    private boolean isSelected() {
        String viewMode = (String) getClientProperty("viewMode");
        if ("Thumbnails".equals(viewMode))
            return false;
        else
            return isSelected;
    }

    private Icon getSelectedIcon(ImageIcon icon) {
        Color c = UIManager.getColor("List.selectionBackground");
        // Tints the icon's image toward the look-and-feel selection colour through MaskedFilter.
        Image image = MaskedFilter.createMaskedImage(icon.getImage(), c);
        return new ImageIcon(image);
    }

    /**
     * Renderer variant whose repaint, revalidate and most property events do nothing. Relayout on
     * a view-mode change still works because firePropertyChange lets "viewMode" through.
     */
    static class RendererComponent extends IconPanel {

        @Override
        protected JComponent createIconComponent() {
            JLabel label = new XLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            label.setBorder(EMPTY_BORDER);
            label.setBackground(null);
            label.setForeground(null);
            label.setOpaque(false);
            label.setFont(null);
            return label;
        }

        @Override
        protected JComponent createTextComponent() {
            JLabel label = new AttributesLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            label.setBorder(EMPTY_BORDER);
            label.setBackground(null);
            label.setForeground(null);
            // Opaque so that the background set through IconPanel.setBackground fills the text
            // area.
            label.setOpaque(true);
            label.setFont(null);
            return label;
        }

        @Override
        public void setOpaque(boolean isOpaque) {
            // The null check covers the setOpaque(false) call in the IconPanel constructor, made
            // before the text component exists; after that, the text label follows the panel's
            // opacity.
            super.setOpaque(isOpaque);
            if (getTextComponent() != null)
                getTextComponent().setOpaque(isOpaque);
        }

        @Override
        public void setSelected(boolean b) {
            super.setSelected(b);
            // A selected cell's text label is made opaque so its background shows; on deselection
            // it returns to the panel's opacity.
            if (b) {
                if (getTextComponent() != null) {
                    getTextComponent().setOpaque(true);
                }
            } else {
                if (getTextComponent() != null) {
                    getTextComponent().setOpaque(isOpaque());
                }
            }
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void revalidate() {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void repaint() {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void repaint(long tm, int x, int y, int width, int height) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void repaint(Rectangle r) {
        }

        /**
         * Overridden for performance reasons; only "viewMode" changes are fired.
         */
        @Override
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
            // putClientProperty fires through this Object overload, so letting "viewMode" through
            // keeps doViewModeChanged working while every other name is dropped.
            if ("viewMode".equals(propertyName))
                super.firePropertyChange(propertyName, oldValue, newValue);
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, char oldValue, char newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, short oldValue, short newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, long oldValue, long newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, float oldValue, float newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, double oldValue, double newValue) {
        }

        /**
         * Overridden for performance reasons.
         */
        @Override
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        }

    }

    /**
     * Editor variant with a label beside a JTextField; setBackground is ignored, so colours passed
     * to the editor are applied to neither child.
     */
    static class EditorComponent extends IconPanel {

        @Override
        public void setBackground(Color c) {
        }

        @Override
        protected JComponent createIconComponent() {
            JLabel label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setVerticalAlignment(SwingConstants.CENTER);
            label.setOpaque(false);
            label.setBorder(EMPTY_BORDER);
            label.setBackground(null);
            label.setForeground(null);
            label.setFont(null);
            return label;
        }

        @Override
        protected JComponent createTextComponent() {
            JTextField textField = new JTextField();
            textField.setHorizontalAlignment(SwingConstants.CENTER);
            textField.setFont(null);
            // The text field starts without a border; any non-spacing border passed to the panel's
            // setBorder is placed on it.
            textField.setBorder(null);
            textField.setBackground(null);
            textField.setForeground(null);
            return textField;
        }
    }

    /**
     * Paints a large image scaled into the component's inner area, with an optional small icon in
     * the lower-right corner of that area.
     */
    static class ThumbnailIcon implements Icon {
        private ImageIcon large;
        private Icon small;
        private Insets insets = new Insets(0, 0, 0, 0);

        public ThumbnailIcon(ImageIcon large, Icon small) {
            assert (large != null);
            this.large = large;
            this.small = small;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (large == null && small == null)
                return;
            // Reuses the insets object to avoid an allocation on each paint. The x and y arguments
            // are ignored, because placement comes from the component's size and insets.
            Insets insets = this.insets;
            if (c instanceof JComponent) {
                insets = ((JComponent) c).getInsets(insets);
            } else if (c instanceof Container) {
                insets = ((Container) c).getInsets();
            } else {
                insets.bottom = insets.top = insets.right = insets.left = 0;
            }
            int w = c.getWidth();
            int h = c.getHeight();
            int x1 = insets.left;
            int y1 = insets.top;
            int w1 = w - (insets.left + insets.right);
            int h1 = h - (insets.top + insets.bottom);
            int iconW = large.getIconWidth();
            int iconH = large.getIconHeight();
            // Nothing is drawn when the inner area or the image has no size, which also keeps the
            // ratios below from dividing by zero.
            if (w1 <= 0 || h1 <= 0)
                return;
            if (iconW <= 0 || iconH <= 0)
                return;
            // Images strictly smaller than the area in both dimensions are centred at natural
            // size; any other image is scaled down.
            if (iconW < w1 && iconH < h1) {
                g.drawImage(large.getImage(), x1 + (w1 - iconW) / 2, y1 + (h1 - iconH) / 2, iconW, iconH, c);
            } else {
                // scale down to fit, keeping the aspect ratio
                float scalex = 1f * iconW / w1;
                float scaley = 1f * iconH / h1;
                // Dividing by the larger ratio makes both sides fit. Example: a 200x200 image in a
                // 100x50 area gives ratios 2 and 4, so it is drawn at 50x50 with x offset 25 and y
                // offset 0.
                if (scalex > scaley) {
                    int imageW = (int) (iconW / scalex);
                    int imageH = (int) (iconH / scalex);
                    int imageX = x1 + (w1 - imageW) / 2;
                    int imageY = y1 + (h1 - imageH) / 2;
                    g.drawImage(large.getImage(), imageX, imageY, imageW, imageH, c);
                } else if (scalex < scaley) {
                    int imageW = (int) (iconW / scaley);
                    int imageH = (int) (iconH / scaley);
                    int imageX = x1 + (w1 - imageW) / 2;
                    int imageY = y1 + (h1 - imageH) / 2;
                    g.drawImage(large.getImage(), imageX, imageY, imageW, imageH, c);
                } else {
                    // Equal ratios mean the image already has the area's proportions, so it fills
                    // the area exactly.
                    g.drawImage(large.getImage(), x1, y1, w1, h1, c);
                }
            }
            if (small != null) {
                // Aligns the small icon's lower-right corner with the lower-right corner of the
                // inner area.
                int iconx = x1 + w1 - small.getIconWidth();
                int icony = y1 + h1 - small.getIconHeight();
                small.paintIcon(c, g, iconx, icony);
            }
        }

        /**
         * Reports zero; paintIcon takes its size from the component rather than from these values.
         */
        public int getIconWidth() {
            return 0;
        }

        public int getIconHeight() {
            return 0;
        }

    }

    /**
     * Wraps another icon in a border; its size is the inner icon's size plus the border insets,
     * cached by setIcon.
     */
    static class BorderIcon implements Icon {
        private Icon icon;
        private Border border;
        private int width;
        private int height;
        private Insets insets = new Insets(0, 0, 0, 0);

        public BorderIcon(Border border) {
            this.border = border;
            if (border != null) {
                // Insets are read with a null component; if the border throws, the zero insets are
                // kept.
                try {
                    insets = border.getBorderInsets(null);
                } catch (Exception e) {
                }
            }
            // Sets the width and height to the insets alone.
            setIcon(null);
        }

        public BorderIcon setIcon(Icon icon) {
            this.icon = icon;
            if (icon != null) {
                this.width = icon.getIconWidth();
                this.height = icon.getIconHeight();
            } else {
                this.height = this.width = 0;
            }
            // Example: EmptyBorder(0, 2, 0, 2) around a 16x16 icon gives 20x16. Because the size
            // is cached, setIcon must be called again whenever the inner icon's size changes.
            width += insets.left + insets.right;
            height += insets.top + insets.bottom;
            return this;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (border != null) {
                // The border covers the whole cached area, and the inner icon is drawn inside it,
                // offset by the left and top insets.
                border.paintBorder(c, g, x, y, width, height);
            }
            if (icon != null) {
                icon.paintIcon(c, g, x + insets.left, y + insets.top);
            }
        }

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return height;
        }

    }

    /**
     * ImageIcon whose image is read from a URL on first use rather than at construction.
     */
    static class LazyImageIcon extends ImageIcon {
        private transient URL location;
        private BufferedImage image;

        public LazyImageIcon(URL location) {
            this.location = location;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (getImage() != null) {
                g.drawImage(getImage(), x, y, c);
            }
        }

        public int getIconWidth() {
            if (getImage() != null) {
                return getImage().getWidth(null);
            }
            // Reports 1x1 while no image is available.
            return 1;
        }

        public int getIconHeight() {
            if (getImage() != null) {
                return getImage().getHeight(null);
            }
            return 1;
        }

        public Image getImage() {
            // The location is cleared after the first attempt, whether or not it succeeded, so
            // loading runs once and later calls return the cached image or null.
            if (location != null) {
                String suffix = DefaultFileFilter.getExtensionName(location);
                if (suffix != null) {
                    try {
                        // The reader is chosen by the URL's extension; if no reader matches,
                        // nothing is read.
                        Iterator it = ImageIO.getImageReadersBySuffix(suffix);
                        if (it.hasNext()) {
                            ImageReader reader = (ImageReader) it.next();
                            InputStream istream = location.openStream();
                            ImageInputStream stream = null;
                            try {
                                stream = ImageIO.createImageInputStream(istream);
                                reader.setInput(stream);
                                // An embedded thumbnail of the first image is preferred; otherwise
                                // tile 0,0 of the first image is read, which for an untiled image
                                // is the whole image.
                                if (reader.hasThumbnails(0)) {
                                    BufferedImage img = reader.readThumbnail(0, 0);
                                    image = img;
                                } else {
                                    BufferedImage img = reader.readTile(0, 0, 0);
                                    image = img;
                                }
                            } finally {
                                // Both streams are closed and the reader disposed even when
                                // reading fails.
                                if (stream != null)
                                    stream.close();
                                istream.close();
                                reader.dispose();
                            }
                        }
                    } catch (Exception e) {
                        // A failure is printed and leaves the image null; it is not retried.
                        e.printStackTrace();
                    }
                }
                location = null;
            }
            return image;
        }
    }

    /**
     * Tints every pixel that is not fully transparent toward a colour while keeping the pixel's
     * alpha.
     */
    static class MaskedFilter extends RGBImageFilter {
        private Color color;
        private static final float ALPHA = 0.1f;

        public MaskedFilter(Color color) {
            this.color = color;
            // Set because the result depends only on the pixel value, so an indexed image can be
            // filtered through its palette.
            canFilterIndexColorModel = true;
        }

        public static Image createMaskedImage(Image source, Color color) {
            MaskedFilter filter = new MaskedFilter(color);
            ImageProducer prod = new FilteredImageSource(source.getSource(), filter);
            Image maskedImage = Toolkit.getDefaultToolkit().createImage(prod);
            return maskedImage;
        }

        public int filterRGB(int x, int y, int rgb) {
            int colorRgb = color.getRGB();
            float alpha = ALPHA;
            int pixelRgb = rgb;
            int alphaByte = (rgb >> 24) & 0xff;
            // Fully transparent pixels pass through unchanged. Each other channel takes 10% of the
            // tint and 90% of the pixel: a tint of 255,0,0 over 0,0,255 gives 25,0,229.
            if (alphaByte > 0) {
                float alphaFactor = alphaByte / 255f;// 透明度
                int r = (int) (((colorRgb >> 16) & 0xff) * alpha + ((pixelRgb >> 16) & 0xff) * (1 - alpha));
                int gr = (int) (((colorRgb >> 8) & 0xff) * alpha + ((pixelRgb >> 8) & 0xff) * (1 - alpha));
                int b = (int) ((colorRgb & 0xff) * alpha + (pixelRgb & 0xff) * (1 - alpha));
                return (alphaByte << 24) | (r << 16) | (gr << 8) | b;
            } else
                return rgb;
        }
    }

    /**
     * Scales each pixel's alpha by a factor and keeps its colour channels.
     */
    static class AlphaFilter extends RGBImageFilter {
        private float alpha;

        public AlphaFilter(float alpha) {
            this.alpha = alpha;
            canFilterIndexColorModel = true;
        }

        public static Image createAlphaImage(Image source) {
            // Always uses half opacity.
            AlphaFilter filter = new AlphaFilter(0.5f);
            ImageProducer prod = new FilteredImageSource(source.getSource(), filter);
            Image alphaImage = Toolkit.getDefaultToolkit().createImage(prod);
            return alphaImage;
        }

        public int filterRGB(int x, int y, int rgb) {
            int alphaMask = (int) (alpha * 255);
            // Each pixel's alpha is multiplied by alpha. At 0.5, 255 becomes 127 and 200 becomes
            // 100.
            return (rgb & 0xffffff) | ((int) (((rgb >> 24) & 0xff) * alpha)) << 24;
        }
    }
}
