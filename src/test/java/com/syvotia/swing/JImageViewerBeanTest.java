/*
 * Tests JImageViewerBean's open, save and new actions by running them as their buttons do and
 * driving the dialogs they show, then checking the image the viewer holds. dialogOf starts an
 * action and waits for a showing dialog; open fills its location field and presses the default
 * button. Each test writes its own temporary files, so no file comes from outside the test.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class JImageViewerBeanTest {

    /**
     * Depth-first: a child is checked against the type before its own children are searched, so
     * the first match in layout order is returned, or null when none matches.
     */
    private static Component find(Container c, Class type) {
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the action as its button does and gives back the dialog it shows. */
    private static JDialog dialogOf(final JImageViewerBean bean, final String action)
            throws Exception {
        // invokeLater lets the action show a modal dialog without blocking this thread, which then
        // polls for it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bean.invokeAction(action);
            }
        });
        JDialog dialog = null;
        // Polls up to 100 times at 50 ms, about five seconds, taking the last showing JDialog in
        // the window list.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof JDialog && windows[j].isShowing()) {
                    dialog = (JDialog) windows[j];
                }
            }
        }
        assertNotNull("no dialog for " + action, dialog);
        return dialog;
    }

    /** Runs Open as its button does and types the location into the location dialog. */
    private static void open(final JImageViewerBean bean, File file) throws Exception {
        final JDialog d = dialogOf(bean, "open");
        final String path = file.getPath();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JTextField) find(d.getContentPane(), JTextField.class)).setText(path);
                d.getRootPane().getDefaultButton().doClick();
            }
        });
        // This empty task runs only after the events already queued by the click, so the load has
        // finished when open() returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void openLoadsAnImageAndAFileThatIsNoImageClearsIt() throws Exception {
        File png = File.createTempFile("viewer", ".png");
        File text = File.createTempFile("viewer", ".txt");
        png.deleteOnExit();
        text.deleteOnExit();
        // A 30 × 20 image, so the width check below shows it was loaded.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        FileWriter w = new FileWriter(text);
        w.write("no image");
        w.close();

        JImageViewerBean bean = new JImageViewerBean();
        JImageViewer viewer = (JImageViewer) find(bean, JImageViewer.class);
        open(bean, png);
        assertEquals(30, viewer.getImage().getWidth(null));
        open(bean, text);
        // Opening a file that holds no image leaves the viewer with no image at all.
        assertNull(viewer.getImage());
    }

    @Test
    public void saveWritesTheImageThatNewClearsAndOpenBringsBack() throws Exception {
        File red = File.createTempFile("red", ".png");
        final File copy = new File(red.getParentFile(), "copy-" + red.getName());
        red.deleteOnExit();
        copy.deleteOnExit();
        BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        // Only pixel (5, 5) is red, so the final check tells the copy apart from a blank image.
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, "png", red);

        final JImageViewerBean bean = new JImageViewerBean();
        JImageViewer viewer = (JImageViewer) find(bean, JImageViewer.class);
        open(bean, red);
        final JFileChooser chooser = (JFileChooser) find(dialogOf(bean, "save"), JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(copy);
                chooser.approveSelection();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.invokeAction("new");
            }
        });
        // The new action clears the image, so the value checked next can come only from the saved
        // copy.
        assertNull(viewer.getImage());
        open(bean, copy);
        // getRGB includes the alpha byte, so the mask keeps only the red, green and blue bits.
        assertEquals(0xff0000, ((BufferedImage) viewer.getImage()).getRGB(5, 5) & 0xffffff);
    }
}
