/*
 * Previews a Printable page by page inside a component that can be placed in a dialog, a frame or
 * an internal frame. setPrintData stores the printable, counts its pages by rendering each into a
 * tiny off-screen image until one is reported missing, and resets to the first page. Each change
 * of data, page or zoom then goes through updatePage, which refreshes the buttons and the label
 * and has PagePanel lay out and repaint. The page format used for counting, painting and printing
 * starts as the printer job's default page and is replaced only through pageSetup.
 */
package com.syvotia.swing;

import com.syvotia.swing.plaf.basic.XBasicLookAndFeel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Shows the pages of a Printable as they will be printed, one at a time, with buttons to print,
 * set up the page, go to the previous or next page, zoom and close.
 */
public class JPrintPreview extends JComponent {
    /**
     * Each entry must end in a percent sign: the zoom listener strips the last character and
     * divides by 100, so "150%" becomes 1.5; any other form makes parseInt throw.
     */
    private static final String[] ZOOMS = {"50%", "75%", "100%", "150%", "200%"};

    private Printable printable;
    private PageFormat pageFormat;
    private int pageIndex;
    private int pageCount;
    /**
     * Scale factor for both the sheet's size and the drawing on it; 1 means 100%, matching the
     * combo box's initial "100%".
     */
    private double zoom = 1;

    private JButton previousButton;
    private JButton nextButton;
    private JLabel pageLabel;
    private PagePanel pagePanel;

    public JPrintPreview() {
        // Called before any UIManager.getString lookup in this constructor.
        XBasicLookAndFeel.getInstance();
        // Until pageSetup replaces it, the preview and printing both use the print system's
        // default page.
        pageFormat = PrinterJob.getPrinterJob().defaultPage();

        JButton printButton = new JButton(UIManager.getString("PrintPreview.printText"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Prints whatever printable is shown at the time of the click; print returns at
                // once when none has been set.
                print(printable);
            }
        });
        JButton pageSetupButton = new JButton(UIManager.getString("PrintPreview.pageSetupText"));
        pageSetupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pageSetup();
            }
        });
        previousButton = new JButton(UIManager.getString("PrintPreview.previousText"));
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // setPageIndex ignores indexes outside 0 to pageCount - 1, so a click past either
                // end does nothing.
                setPageIndex(pageIndex - 1);
            }
        });
        nextButton = new JButton(UIManager.getString("PrintPreview.nextText"));
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setPageIndex(pageIndex + 1);
            }
        });
        final JComboBox zoomComboBox = new JComboBox(ZOOMS);
        zoomComboBox.setSelectedItem("100%");
        // Caps the combo box at its preferred size so the tool bar does not stretch it.
        zoomComboBox.setMaximumSize(zoomComboBox.getPreferredSize());
        zoomComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = (String) zoomComboBox.getSelectedItem();
                setZoom(Integer.parseInt(s.substring(0, s.length() - 1)) / 100.0);
            }
        });
        JButton closeButton = new JButton(UIManager.getString("PrintPreview.closeText"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        pageLabel = new JLabel();

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(printButton);
        toolBar.add(pageSetupButton);
        toolBar.addSeparator();
        toolBar.add(previousButton);
        toolBar.add(nextButton);
        toolBar.add(zoomComboBox);
        toolBar.addSeparator();
        toolBar.add(closeButton);
        toolBar.addSeparator();
        toolBar.add(pageLabel);

        pagePanel = new PagePanel();
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(pagePanel), BorderLayout.CENTER);
        setPreferredSize(new Dimension(800, 600));
        // Sets up the empty state: with pageCount 0 both navigation buttons are disabled and the
        // label reads "0 / 0".
        updatePage();
    }

    /**
     * Shows the print system's page dialog; the page format chosen is used for the preview and
     * for printing.
     */
    public void pageSetup() {
        PageFormat oldValue = pageFormat;
        pageFormat = PrinterJob.getPrinterJob().pageDialog(pageFormat);
        // pageDialog returns the same object when the user cancels and a new one otherwise, so
        // identity tells whether anything changed; a new paper size can change the page count,
        // hence the recount.
        if (pageFormat != oldValue) {
            setPrintData(printable);
        }
    }

    /**
     * Hands the pages to the printer after the print system's dialog.
     */
    public void print(Printable printable) {
        if (printable == null) {
            return;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        // The job prints with the format chosen in pageSetup, so the output matches the preview.
        job.setPrintable(printable, pageFormat);
        try {
            if (job.printDialog()) {
                job.print();
            }
        } catch (PrinterException e) {
            // A failure is shown in a message box owned by this component instead of being thrown
            // to the caller.
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /**
     * Sets the pages shown and goes to the first one.
     */
    public void setPrintData(Printable printable) {
        Printable oldValue = this.printable;
        this.printable = printable;
        // Must follow the assignment above, since countPages reads the printable field.
        pageCount = countPages();
        pageIndex = 0;
        updatePage();
        firePropertyChange("printData", oldValue, printable);
    }

    /**
     * Shows the preview in a dialog owned by the frame.
     */
    public void showFrame(Frame owner) {
        // The dialog is non-modal, so setVisible returns at once and the owner stays usable.
        JDialog dialog = new JDialog(owner, UIManager.getString("PrintPreview.titleText"), false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Shows the preview in a frame of its own.
     */
    public void showFrame() {
        JFrame frame = new JFrame(UIManager.getString("PrintPreview.titleText"));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(this, BorderLayout.CENTER);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    /**
     * Shows the preview in an internal frame on the desktop of the given internal frame.
     */
    public void showInternalFrame(JInternalFrame internalFrame) {
        // The internal frame must lie inside a JDesktopPane; otherwise desktop is null and the add
        // below throws.
        JDesktopPane desktop = JOptionPane.getDesktopPaneForComponent(internalFrame);
        JInternalFrame frame = new JInternalFrame(UIManager.getString("PrintPreview.titleText"),
                true, true, true, true);
        frame.getContentPane().add(this, BorderLayout.CENTER);
        frame.pack();
        desktop.add(frame);
        frame.show();
    }

    /**
     * Shows the preview in a dialog owned by the applet's frame.
     */
    public void showApplet(Applet applet) {
        showFrame(JOptionPane.getFrameForComponent(applet));
    }

    int getPageCount() {
        return pageCount;
    }

    int getPageIndex() {
        return pageIndex;
    }

    void setPageIndex(int index) {
        if (index >= 0 && index < pageCount) {
            pageIndex = index;
            updatePage();
        }
    }

    private void setZoom(double zoom) {
        this.zoom = zoom;
        updatePage();
    }

    private void close() {
        // The internal frame is checked first because it also has a window ancestor, the
        // application's frame, and disposing that would close far more than the preview.
        JInternalFrame internalFrame = (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, this);
        if (internalFrame != null) {
            internalFrame.dispose();
        } else {
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null) {
                window.dispose();
            }
        }
    }

    /**
     * Counts the pages by printing them off screen until the printable has no more.
     */
    private int countPages() {
        if (printable == null) {
            return 0;
        }
        // The image only supplies a Graphics2D to draw into; the drawing is thrown away and only
        // the return values count.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int count = 0;
        try {
            // Asks for pages 0, 1, 2 and so on; a printable answering NO_SUCH_PAGE at index 3
            // gives a count of 3.
            while (printPage(g, count) == Printable.PAGE_EXISTS) {
                count++;
            }
        } catch (PrinterException e) {
            // Pages counted before the exception are kept as the count.
            e.printStackTrace();
        } finally {
            g.dispose();
        }
        return count;
    }

    private int printPage(Graphics2D g, int index) throws PrinterException {
        // Each page draws on its own copy, so transforms or colours set by one page do not carry
        // over to the next.
        Graphics pg = g.create();
        try {
            return printable.print(pg, pageFormat, index);
        } finally {
            pg.dispose();
        }
    }

    private void updatePage() {
        previousButton.setEnabled(pageIndex > 0);
        // With no pages this reads 0 < -1, so Next is disabled too.
        nextButton.setEnabled(pageIndex < pageCount - 1);
        // Shows a one-based number, for example index 2 of 5 as "3 / 5".
        pageLabel.setText((pageCount == 0 ? 0 : pageIndex + 1) + " / " + pageCount);
        // Zoom and page format changes alter PagePanel's preferred size, which the scroll pane
        // only picks up after revalidation.
        pagePanel.revalidate();
        pagePanel.repaint();
    }

    /**
     * Paints the current page at the zoom, on a white sheet of the page's size.
     */
    class PagePanel extends JComponent {
        private static final int GAP = 10;

        public Dimension getPreferredSize() {
            // Page size in points times zoom, plus GAP on each side: a 612 x 792 page at 1.5 gives
            // 938 x 1208.
            return new Dimension((int) (pageFormat.getWidth() * zoom) + 2 * GAP,
                    (int) (pageFormat.getHeight() * zoom) + 2 * GAP);
        }

        protected void paintComponent(Graphics g) {
            g.setColor(Color.gray);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (printable == null || pageCount == 0) {
                return;
            }
            int width = (int) (pageFormat.getWidth() * zoom);
            int height = (int) (pageFormat.getHeight() * zoom);
            // Centres the sheet when the panel is wider and keeps it GAP from the left edge when
            // narrower.
            int x = Math.max(GAP, (getWidth() - width) / 2);
            g.setColor(Color.white);
            g.fillRect(x, GAP, width, height);
            // The child graphics is clipped to the sheet and has its origin at the sheet's
            // top-left corner, so the printable's page coordinates start there.
            Graphics2D g2 = (Graphics2D) g.create(x, GAP, width, height);
            g2.setColor(Color.black);
            // Scaling after that translation maps page coordinates onto the zoomed sheet.
            g2.scale(zoom, zoom);
            try {
                printable.print(g2, pageFormat, pageIndex);
            } catch (PrinterException e) {
                e.printStackTrace();
            } finally {
                g2.dispose();
            }
        }
    }
}
