/*
 * Assembles a viewer panel: a north area with a menu bar above a toolbar, and a JImageViewer
 * inside a scroll pane in the center. Menu and toolbar entries are built by name through
 * createMenu and createButton. The doNew, doOpen, doSave and doClose handlers act on the single
 * viewer field that the constructor sets. Images enter the viewer as ImageIO reads of a chosen
 * file and leave it as ImageIO writes.
 */
package com.syvotia.swing;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class JImageViewerBean extends JBean {
    private JImageViewer imageViewer;

    public JImageViewerBean() {
        add(createNorthPanel(), BorderLayout.NORTH);
        imageViewer = createImageViewer();
        // The scroll pane relies on the viewer's Scrollable answers, so the viewer fills the
        // viewport when the image is smaller than it and scrolls when the image is larger.
        add(new JScrollPane(imageViewer), BorderLayout.CENTER);
    }

    private JImageViewer createImageViewer() {
        JImageViewer imageViewer = new JImageViewer();
        return imageViewer;
    }

    private JPanel createNorthPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.add(createMenuBar(), BorderLayout.NORTH);
        p.add(createToolBar(), BorderLayout.CENTER);
        return p;
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(createFileMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createToolMenu());
        menuBar.add(createHelpMenu());
        return menuBar;
    }

    private JMenu createFileMenu() {
        JMenu menu = createMenu("file");

        return menu;
    }

    private JMenu createViewMenu() {
        JMenu menu = createMenu("view");

        return menu;
    }

    private JMenu createToolMenu() {
        JMenu menu = createMenu("tool");

        return menu;
    }

    private JMenu createHelpMenu() {
        JMenu menu = createMenu("help");

        return menu;
    }

    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        toolBar.add(createButton("new"));
        toolBar.add(createButton("open"));
        toolBar.add(createButton("save"));
        return toolBar;
    }

    @Override
    public void doClose() {
        // This ends the whole JVM, not just this panel's window.
        System.exit(0);
    }

    public void doNew() {
        // Passing null drops the icon, and setImageIcon then resets zoom, rotation and flips,
        // leaving an empty viewer.
        imageViewer.setImage(null);
    }

    public void doOpen() {
        Map map = JCommonPane.showLocationDialog(this, null);
        URL url = (URL) map.get("location-url");
        File file = (File) map.get("location-file");

        // Only a local file is loaded; when the dialog yields no file, the current image stays.
        if (file != null) {
            try {
                // ImageIO.read returns null when no reader handles the file, and that clears the
                // viewer just as doNew does.
                imageViewer.setImage(ImageIO.read(file));
            } catch (IOException ex) {
                // After a read failure the viewer keeps its previous image.
                Logger.getLogger(JImageViewerBean.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Writes the image on screen to the file the user picks, in the format its name ends with.
     * Without an image, or when the choice is cancelled, nothing is written.
     */
    public void doSave() {
        Image image = imageViewer.getImage();
        if (image == null) {
            return;
        }
        JFileChooser fc = new JFileChooser();
        if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        // For "photo.png" the last dot is at index 5, giving "png". A name with no dot gives index
        // -1, so the whole name becomes the format, and that reaches the warning below when no
        // writer has that name.
        String format = file.getName().substring(file.getName().lastIndexOf('.') + 1);
        try {
            // Only ImageIO images get into the viewer (doOpen), so the image is a RenderedImage.
            if (!ImageIO.write((RenderedImage) image, format, file)) {
                Logger.getLogger(JImageViewerBean.class.getName()).warning("no writer for " + file);
            }
        } catch (IOException ex) {
            Logger.getLogger(JImageViewerBean.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void main(String[] args) {
        JImageViewerBean bean = new JImageViewerBean();
        bean.showFrame();
    }
}
