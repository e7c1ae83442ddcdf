package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.license.LicenseUtils;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * <code>JImageViewer</code>
 * <p>a image viewer, support zoom, rotate, flip for image,
 * you can layout this component with peer component by layout manager,
 * layout manager will pull actual size from this component.
 */
public class JImageViewer extends JComponent implements Accessible, Scrollable {
    /**
     * auto size mode, viewer will use preferred-size that computed by size of image and rotate mode.
     */
    public static final int AUTO_SIZE_MODE = 0;
    /**
     * center image size mode, viewer will center the actual image display area.
     */
    public static final int CENTER_IMAGE_SIZE_MODE = 1;
    /**
     * normal size mode, viewer will display image as picture.
     */
    public static final int NORMAL_SIZE_MODE = 2;
    /**
     * stretch image size, viewer will stretch the image for display size.
     */
    public static final int STRETCH_IMAGE_SIZE_MODE = 3;
    /**
     * horizontal direction.
     */
    public static final int HORIZONTAL = 0;
    /**
     * vertical direction.
     */
    public static final int VERTICAL = 1;
    public static final int ROTATE_NONE = 0;
    public static final int ROTATE_90 = 1;
    public static final int ROTATE_180 = 2;
    public static final int ROTATE_270 = 3;
    private int sizeMode = CENTER_IMAGE_SIZE_MODE;
    private int rotateMode;
    private double factor = 1.0;
    private boolean flipH;
    private boolean flipV;
    private ImageIcon imageIcon;
    private BufferedImage zoomedImage;
    private boolean toggle;

    /**
     * constructs a viewer without image.
     * see setImage for preformance.
     *
     * @see #setImage(java.awt.Image)
     */
    public JImageViewer() {
        this(null);
    }

    /**
     * constructs a viewer with image.
     *
     * @param image the image will be display
     */
    public JImageViewer(Image image) {
        setOpaque(true);
        setDoubleBuffered(true);
        setImage(image);
        addTimer();
    }

    @Override
    public void paint(Graphics g) {
        // The license notice is painted after super.paint so it lies over the image, border and
        // any children.
        super.paint(g);
        if (toggle) {
            // The notice shows only on every other timer tick, and only while license verification
            // fails.
            if (!LicenseComponentSet.getInstance().verifyLicense()) {
                LicenseUtils.paintLicenseNotFoundInfo(g, getWidth() / 2, getHeight() / 2);
            }
        }
    }

    // periodically toggles the license notice overlay painted in paint()
    private void addTimer() {
        int delay = 5000;
        Timer timer = new Timer(delay, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                toggle = !toggle;
                JImageViewer.this.repaint();
            }
        });
        timer.start();
    }

    /**
     * sets this viewer display size for image,
     * default is <code>CENTER_IMAGE_SIZE_MODE</code>.
     *
     * @param sizeMode expect size mode
     * @see #AUTO_SIZE_MODE
     * @see #CENTER_IMAGE_SIZE_MODE
     * @see #NORMAL_SIZE_MODE
     * @see #STRETCH_IMAGE_SIZE_MODE
     */
    public void setSizeMode(int sizeMode) {
        checkSizeMode(sizeMode);
        int oldValue = this.sizeMode;
        this.sizeMode = sizeMode;
        firePropertyChange("sizeMode", oldValue, this.sizeMode);
        if (sizeMode == STRETCH_IMAGE_SIZE_MODE) {
            revalidate();
        }
        repaint();
    }

    /**
     * get size mode of this viewer.
     *
     * @return size mode.
     */
    public int getSizeMode() {
        return sizeMode;
    }

    private void checkSizeMode(int sizeMode) {
        if (sizeMode != AUTO_SIZE_MODE && sizeMode != CENTER_IMAGE_SIZE_MODE
                && sizeMode != NORMAL_SIZE_MODE && sizeMode != STRETCH_IMAGE_SIZE_MODE) {
            throw new IllegalArgumentException("size mode must be one of: " + "JImageViewer.AUTO_SIZE_MODE, "
                    + "JImageViewer.CENTER_IMAGE_SIZE_MODE, " + "JImageViewer.NORMAL_SIZE_MODE, "
                    + "JImageViewer.STRETCH_IMAGE_SIZE_MODE");
        }
    }

    /**
     * sets the image to display.
     *
     * @param image the image to display
     * @see #getImage()
     */
    public void setImage(Image image) {
        // A null image clears the viewer. Any other image is wrapped so it follows the same path
        // as setImageIcon.
        setImageIcon(image == null ? null : new ImageIcon(image));
    }

    /**
     * get image the viewer displayed.
     *
     * @return current displayed image
     */
    public Image getImage() {
        return imageIcon == null ? null : imageIcon.getImage();
    }

    /**
     * sets image icon that the viewer to display.
     *
     * @param imageIcon will display image
     * @see #getImageIcon()
     */
    public void setImageIcon(ImageIcon imageIcon) {
        ImageIcon oldValue = this.imageIcon;
        this.imageIcon = imageIcon;
        // Zoom, rotation and flips are reset only when a different icon is set. Setting the same
        // icon again keeps the current view.
        if (oldValue != imageIcon) {
            // The old icon is detached so its image updates no longer repaint this viewer. The new
            // icon's updates, such as animation frames, repaint it instead.
            if (oldValue != null)
                oldValue.setImageObserver(null);
            if (imageIcon != null)
                imageIcon.setImageObserver(this);
            reset();
        }
        firePropertyChange("imageIcon", oldValue, imageIcon);
        revalidate();
        repaint();
    }

    /**
     * get image icon that the viewer displayed.
     *
     * @return current displayed image icon
     */
    public ImageIcon getImageIcon() {
        return imageIcon;
    }

    /**
     * sets zoom factor for image display.
     *
     * @param factor zoom factor
     * @see #getZoomFactor()
     */
    public void setZoomFactor(double factor) {
        // Zero passes this check; only negative factors are rejected.
        if (factor < 0) {
            throw new IllegalArgumentException("factor cannot less than 0");
        }
        double oldValue = this.factor;
        this.factor = factor;
        firePropertyChange("zoomFactor", oldValue, this.factor);
        // The scaled copy is always rebuilt from the original image, never from the previous copy.
        // Repeated zooming therefore does not compound resampling.
        if (oldValue != factor) {
            if (oldValue != 1 && zoomedImage != null)
                zoomedImage = null;
            // At factor 1 no copy exists and getPaintImage falls back to the original image.
            if (factor != 1)
                zoomedImage = createPaintImage();
            revalidate();
            repaint();
        }
    }

    /**
     * return current zoom factor.
     *
     * @return current factor
     */
    public double getZoomFactor() {
        return factor;
    }

    /**
     * sets rotate mode for image.
     *
     * @param rotateMode expect rotate mode
     * @see #ROTATE_NONE
     * @see #ROTATE_90
     * @see #ROTATE_180
     * @see #ROTATE_270
     */
    public void setRotateMode(int rotateMode) {
        if (rotateMode != ROTATE_NONE && rotateMode != ROTATE_90
                && rotateMode != ROTATE_180 && rotateMode != ROTATE_270) {
            throw new IllegalArgumentException("rotate mode muse be: JImageViewer.ROTATE_NONE, "
                    + "JImageViewer.ROTATE_90, JImageViewer.ROTATE_180, JImageViewer.ROTATE_270");
        }

        int oldValue = this.rotateMode;
        this.rotateMode = rotateMode;
        firePropertyChange("rotateMode", oldValue, this.rotateMode);
        revalidate();
        repaint();
    }

    /**
     * return current rotate mode.
     *
     * @return current rotate mode.
     */
    public int getRotateMode() {
        return rotateMode;
    }

    /**
     * sets horizontal flip image enabled or not.
     *
     * @param enabled <code>true</code> means flip image horizontally.
     */
    public void setHorizontalFlipEnabled(boolean enabled) {
        boolean oldValue = flipH;
        flipH = enabled;
        firePropertyChange("horizontalFlipEnabled", oldValue, flipH);
        repaint();
    }

    /**
     * return current horizontal flip state.
     *
     * @return <code>true</code> means horizontal flip enabled
     */
    public boolean isHorizontalFlipEnabled() {
        return flipH;
    }

    /**
     * sets vertical flip enabled or not.
     *
     * @param enabled <code>true</code> means flip enabled
     */
    public void setVerticalFlipEnabled(boolean enabled) {
        boolean oldValue = flipV;
        flipV = enabled;
        firePropertyChange("verticalFlipEnabled", oldValue, flipV);
        repaint();
    }

    /**
     * return current vertical flip state.
     *
     * @return <code>true</code> means enabled
     */
    public boolean isVerticalFlipEnabled() {
        return flipV;
    }

    /**
     * zooms image icon by given factor.
     *
     * @param factor zoom factor
     */
    public void zoom(double factor) {
        // Zoom is relative. With a factor of 2.0, zoom(1.5) sets 3.0.
        setZoomFactor(getZoomFactor() * factor);
    }

    /**
     * rotate image icon by 90 unit.
     * this method can loop rotate.
     *
     * @param clockwise <code>true</code> means rotate clockwise
     */
    public void rotate(boolean clockwise) {
        // The four modes form a cycle. ROTATE_270 clockwise wraps to ROTATE_NONE, and ROTATE_NONE
        // counter-clockwise wraps to ROTATE_270.
        int rotateMode = ROTATE_NONE;
        switch (this.rotateMode) {
            case ROTATE_NONE:
                rotateMode = clockwise ? ROTATE_90 : ROTATE_270;
                break;
            case ROTATE_90:
                rotateMode = clockwise ? ROTATE_180 : ROTATE_NONE;
                break;
            case ROTATE_180:
                rotateMode = clockwise ? ROTATE_270 : ROTATE_90;
                break;
            case ROTATE_270:
                rotateMode = clockwise ? ROTATE_NONE : ROTATE_180;
                break;
        }
        setRotateMode(rotateMode);
    }

    /**
     * reset zoom, rotate mode, flip enabled state
     * to <code>false</code>.
     */
    public void reset() {
        setZoomFactor(1);
        setRotateMode(ROTATE_NONE);
        setHorizontalFlipEnabled(false);
        setVerticalFlipEnabled(false);
        revalidate();
        repaint();
    }

    private BufferedImage createPaintImage() {
        Image image = getImage();
        if (image == null) return null;
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // The compound assignment truncates to int. A width of 101 at factor 0.5 gives 50.
        width *= factor;
        height *= factor;
        width = Math.max(1, width);
        height = Math.max(1, height);
        GraphicsConfiguration gc = getGraphicsConfiguration();
        BufferedImage bi = gc != null
                ? gc.createCompatibleImage(width, height, Transparency.TRANSLUCENT)
                : new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        try {
            // Src replaces the pixels instead of blending, so transparent areas stay transparent in
            // the translucent copy.
            g.setComposite(AlphaComposite.Src);
            g.drawImage(image, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }
        return bi;
    }

    private Image getPaintImage() {
        return zoomedImage != null ? zoomedImage : getImage();
    }

    private boolean isSwitchSize() {
        return rotateMode == ROTATE_90 || rotateMode == ROTATE_270;
    }

    @Override
    public Dimension getPreferredSize() {
        // The zoomed copy is measured, so the preferred size follows the zoom factor.
        Image image = getPaintImage();
        Insets insets = getInsets();
        int w = 0;
        int h = 0;
        if (image != null) {
            w = image.getWidth(null);
            h = image.getHeight(null);
            // At 90 or 270 degrees the bounds swap. A 200x100 image prefers 100x200, plus insets.
            if (isSwitchSize()) {
                int t = w;
                w = h;
                h = t;
            }
        }
        return new Dimension(w + insets.left + insets.right,
                h + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The transforms below go to a copy, so the caller's Graphics is left unchanged. The copy
        // is disposed in finally.
        g = g.create();
        try {
            // An opaque component must paint every pixel, so the background is filled before the
            // image is drawn.
            if (isOpaque()) {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            g.setColor(getForeground());
            Image image = getPaintImage();
            if (image == null) return;
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            Insets insets = getInsets();
            int x = insets.left;
            int y = insets.top;
            int width = getWidth() - (insets.left + insets.right);
            int height = getHeight() - (insets.top + insets.bottom);
            Graphics2D g2d = (Graphics2D) g;
            switch (sizeMode) {
                case CENTER_IMAGE_SIZE_MODE:
                    // A negative offset, when the area is smaller than the image, centers the
                    // image and crops both sides.
                    x += (width - imageWidth) / 2;
                    y += (height - imageHeight) / 2;
                    width = imageWidth;
                    height = imageHeight;
                    break;
                case NORMAL_SIZE_MODE:
                    width = imageWidth;
                    height = imageHeight;
                    break;
            }
            g2d.translate(x, y);
            // In auto and stretch modes the component bounds are already rotated. Swapping
            // restores the image's own orientation before rotating. For example, 100x200 bounds
            // become 200x100.
            if (isSwitchSize() && (sizeMode == AUTO_SIZE_MODE || sizeMode == STRETCH_IMAGE_SIZE_MODE)) {
                int t = width;
                width = height;
                height = t;
            }
            double angle = 0;
            int transx = 0, transy = 0;
            switch (rotateMode) {
                case ROTATE_90:
                    angle = Math.PI / 2;
                    // Rotating by +90 degrees maps (x, y) to (-y, x). Shifting right by the height
                    // brings the image back into positive space, so 200x100 lands at 0..100 by
                    // 0..200.
                    transx = height;
                    break;
                case ROTATE_180:
                    angle = Math.PI;
                    transx = width;
                    transy = height;
                    break;
                case ROTATE_270:
                    angle = Math.PI / 2 * 3;
                    // Rotating by 270 degrees maps (x, y) to (y, -x). Shifting down by the width
                    // brings the image back into view.
                    transy = width;
                    break;
            }

            if (angle != 0) {
                // Center mode rotates about the middle of the image rectangle, so the rotated
                // image keeps the same centre. No shift is needed.
                if (sizeMode == CENTER_IMAGE_SIZE_MODE) {
                    g2d.rotate(angle, width / 2, height / 2);
                } else {
                    g2d.translate(transx, transy);
                    g2d.rotate(angle);
                }
            }
            // Flips are applied after rotation, so they mirror along the image's own axes, not the
            // screen's. Each scale is paired with a translate so the image maps back onto 0..width
            // and 0..height.
            if (flipH && flipV) {
                g2d.scale(-1, -1);
                g2d.translate(-width, -height);
            } else if (flipH) {
                g2d.scale(-1, 1);
                g2d.translate(-width, 0);
            } else if (flipV) {
                g2d.scale(1, -1);
                g2d.translate(0, -height);
            }
            g2d.drawImage(image, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }
    }

    //------------   implements Scrollable interface  -------------------
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 1;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A block is one tenth of the visible extent, so a 400-pixel-high view scrolls 40 pixels.
        if (orientation == SwingConstants.VERTICAL) {
            int height = visibleRect.height;
            return height / 10;
        } else if (orientation == SwingConstants.HORIZONTAL) {
            int width = visibleRect.width;
            return width / 10;
        } else {
            return 0;
        }
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // The viewer stretches to fill a viewport larger than its preferred size, which lets
        // center mode center it. When the viewport is smaller, the viewer keeps its preferred size
        // and the scroll pane scrolls.
        if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
        } else {
            return false;
        }
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        if (getParent() instanceof JViewport) {
            return ((JViewport) getParent()).getHeight() > getPreferredSize().height;
        } else {
            return false;
        }
    }

    @Override
    protected String paramString() {
        return super.paramString();
    }


    //-----------     accessibility   --------------
    protected AccessibleContext accessibleContext = null;

    @Override
    public AccessibleContext getAccessibleContext() {
        // The context is created on first request and reused after that.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJImageViewer();
        }
        return accessibleContext;
    }

    protected class AccessibleJImageViewer extends AccessibleJComponent {

        protected AccessibleJImageViewer() {
            super();
        }

        @Override
        public AccessibleRole getAccessibleRole() {
            return XAccessibleRole.IMAGE_VIEWER;
        }
    }
}
