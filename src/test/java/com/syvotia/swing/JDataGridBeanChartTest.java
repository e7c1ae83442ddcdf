/*
 * Drives a complete JDataGridBean, shown in its frame, to test the chart layer that lies over its
 * sheet: charts, shapes, images and cell comments. Each test reaches features as a user would,
 * through invokeAction, toolbar buttons and synthetic mouse and key events sent to the overlay
 * component, and then checks the nodes held by the overlay's Chart. All Swing access goes through
 * invokeAndWait on the event thread. Actions that open a dialog are queued with invokeLater, and
 * waitFor polls from the test thread until the dialog shows, closing licence notices that would
 * cover it. After each test every window is disposed.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syvotia.chart.Chart;
import com.syvotia.chart.GroupNode;
import com.syvotia.chart.ImageNode;
import com.syvotia.chart.LineChart;
import com.syvotia.chart.Node;
import com.syvotia.chart.TextNode;
import com.syvotia.chart.geom.EllipseNode;
import com.syvotia.chart.geom.RectangleNode;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;

/** Charts, shapes and comments on JDataGridBean's sheet, reached as its menus and bars reach them. */
public class JDataGridBeanChartTest {

    /**
     * Set on the event thread in showBean: grid is the bean's sheet, overlay is the component that
     * takes the mouse and key events, and chart holds the nodes placed on it.
     */
    private JDataGridBean bean;
    private JDataGrid grid;
    private AbstractChart overlay;
    private Chart chart;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void showBean() throws Exception {
        // The property is set before the bean is built, so it is already in place when
        // construction runs.
        System.setProperty("com.syvotia.swing.JDataGridBean.hideSplash", "true");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new JDataGridBean();
                bean.showFrame();
                grid = bean.getDataGrid();
                overlay = bean.getAbstractChart();
                chart = overlay.getChart();
            }
        });
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Every window the JVM lists is disposed, including dialogs and notices left open
                // by the test.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private void mouse(int id, int x, int y, int clicks) {
        // Press, release and click events name button 1, while drags carry NOBUTTON as the button;
        // every event keeps BUTTON1_DOWN_MASK in its modifiers.
        int button = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        overlay.dispatchEvent(new MouseEvent(overlay, id, 0L, InputEvent.BUTTON1_DOWN_MASK,
                x, y, clicks, false, button));
    }

    /**
     * Depth-first search that tests each child before its descendants and returns the first match
     * in component order, or null when there is none.
     */
    private static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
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

    /**
     * Waits up to 10 s for the condition, closing meanwhile the licence notices that the beans'
     * timers show, as a notice over a dialog holds up the action behind it.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is checked on the test thread before each 100 ms sleep, so a condition
        // that already holds returns at once; after 100 tries the final assert fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            onEdt(new Runnable() {
                public void run() {
                    closeNotices();
                }
            });
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The licence notices closed so far, counted on the event thread. */
    private volatile int noticesClosed;

    /**
     * Closes the licence notices on the event thread. A notice of an earlier test's bean hands the
     * focus back to that bean's closed window, so this bean's window asks for it again.
     */
    private void closeNotices() {
        boolean closed = false;
        for (Window w : Window.getWindows()) {
            // A notice is recognised by its title, which comes from the bean's own string
            // resources.
            if (w instanceof JDialog && w.isShowing() && bean.getString("licenseNotFoundTitle").equals(((JDialog) w).getTitle())) {
                w.dispose();
                closed = true;
                noticesClosed++;
            }
        }
        if (closed) {
            SwingUtilities.getWindowAncestor(bean).requestFocus();
        }
    }

    /** Runs the bean's action later and returns the component of the type in the dialog it shows. */
    private Component inDialog(final String action, final Class type) throws Exception {
        return inDialog(new Runnable() {
            public void run() {
                bean.invokeAction(action);
            }
        }, type);
    }

    /** Runs the step later and returns the component of the type in the dialog it shows. */
    private Component inDialog(Runnable step, final Class type) throws Exception {
        // The step is queued rather than run and awaited, so a dialog that blocks the call showing
        // it does not also block this thread.
        SwingUtilities.invokeLater(step);
        final Component[] found = new Component[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs that contain the wanted type count; once found, the result
                // stays set and ends the wait.
                if (w instanceof JDialog && w.isShowing() && find((Container) w, type) != null) {
                    found[0] = find((Container) w, type);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Insert > Chart... of the given type on the selected cells; returns the chart put on the sheet. */
    private Node insertChart(final String type, final String title) throws Exception {
        // The chart dialog is found through its combo box; its first combo box takes the chart
        // type and its first text field the title.
        final JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(inDialog("chart", JComboBox.class));
        onEdt(new Runnable() {
            public void run() {
                ((JComboBox) find(dialog, JComboBox.class)).setSelectedItem(type);
                ((JTextField) find(dialog, JTextField.class)).setText(title);
                dialog.getRootPane().getDefaultButton().doClick();
            }
        });
        // The chart is expected to be the sheet's first node, so this assumes no other node was
        // there before.
        waitFor(() -> chart.getNodeCount() > 0);
        return chart.getNode(0);
    }

    /** Insert > Comment on the cell, the text typed at once, Ctrl+Enter. */
    private void note(final int row, final int column, final String text) throws Exception {
        final JTextComponent[] area = new JTextComponent[1];
        final int[] closedBefore = new int[1];
        final boolean[] stopped = new boolean[1];
        // A notice that shows while the note is edited takes the focus and so ends the edit; such a
        // note is begun again, at most three times. Without a notice the note must take the
        // keyboard at once and stop when asked.
        for (int attempt = 1; attempt <= 3; attempt++) {
            onEdt(new Runnable() {
                public void run() {
                    // a notice showing now would keep the keyboard from the note
                    closeNotices();
                    closedBefore[0] = noticesClosed;
                    stopped[0] = false;
                    grid.selectCell(row, column, true);
                    bean.invokeAction("insertComment");
                    area[0] = (JTextComponent) find((Container) chart.getEditorComponent(), JTextComponent.class);
                }
            });
            // The wait ends when the note's text area owns the focus or when a notice was closed
            // meanwhile, which means the edit may have been ended.
            waitFor(() -> area[0].isFocusOwner() || noticesClosed != closedBefore[0]);
            onEdt(new Runnable() {
                public void run() {
                    if (area[0].isFocusOwner()) {
                        area[0].setText(text);
                        stopped[0] = chart.stopEditing();
                    }
                    closeNotices();
                }
            });
            // Without a new notice this attempt counts; otherwise the note is begun again, up to
            // three times, and the final assert needs the last attempt to have stopped.
            if (noticesClosed == closedBefore[0]) {
                break;
            }
        }
        assertTrue(stopped[0]);
    }

    /**
     * Writes the array through the grid, cells[r][c] going to row r, column c, including null
     * entries.
     */
    private void setCells(Object[][] cells) {
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                grid.setValueAt(cells[r][c], r, c);
            }
        }
    }

    @Test
    public void insertChartPutsAChartThatFollowsTheCells() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // Row 0 and column 0 hold labels; the selection of rows 1 to 3 and columns 1 to 3
                // holds numbers only.
                setCells(new Object[][] {{null, "Q1", "Q2", "Q3"}, {"North", 3, 5, 7},
                        {"South", 4, 2, 6}, {"East", 1, 8, 3}});
                grid.selectCell(new Cell(1, 3, 1, 3));
            }
        });
        final LineChart line = (LineChart) insertChart("Line", "Sales");
        onEdt(new Runnable() {
            public void run() {
                assertEquals("Sales", line.getTitle());
                assertEquals(3, line.getSeriesCount());
                // The chart's top left sits at the top left of the selection's first cell.
                assertEquals(grid.getCellRect(1, 1, false).getLocation(),
                        new java.awt.Point(line.getX(), line.getY()));

                // Row 2 is South and column 3 is Q3, so series 1 at category 2 changes from 6 to
                // 9; getValue takes the category first, then the series.
                grid.setValueAt(9, 2, 3);
                // The label lies outside the selected range, yet the legend entry for series 1
                // follows it.
                grid.setValueAt("West", 2, 0);
                assertEquals(9, line.getValue(2, 1).intValue());
                assertEquals("West", line.getLegendNode().getTextNode(1).getText());
            }
        });
    }

    @Test
    public void lineChartPutsEachPointAtItsValueOnItsAxis() throws Exception {
        // values[j][i] is series j's point i, the same numbers written into the sheet below.
        final int[][] values = {{10, 20}, {30, 15}, {25, 5}};
        onEdt(new Runnable() {
            public void run() {
                setCells(new Object[][] {{"Region", "Q1", "Q2"}, {"North", 10, 20},
                        {"South", 30, 15}, {"East", 25, 5}});
                grid.selectCell(new Cell(1, 3, 1, 2));
            }
        });
        final LineChart line = (LineChart) insertChart("Line", "Sales");
        onEdt(new Runnable() {
            public void run() {
                // the axis counts from 0 at its foot, as a bar chart's does; 30 is the highest point
                int foot = line.getYAxisNode().getEndY();
                // Series 1's first point, 30, is the highest value, so its height above the foot
                // gives the pixel height of 30.
                double top = foot - line.getSeriesLink(1).getPointY(0);
                for (int j = 0; j < 3; j++) {
                    for (int i = 0; i < 2; i++) {
                        // Each point's height must equal value * top / 30 within one pixel; for
                        // example, 15 should stand at half of top.
                        assertEquals(values[j][i] * top / 30, foot - line.getSeriesLink(j).getPointY(i), 1);
                    }
                }
            }
        });
    }

    @Test
    public void shapeActionAddsItsNodeAndDeleteRemovesIt() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JShapeBar shapeBar = (JShapeBar) bean.getToolBar(JDataGridBean.SHAPE_TOOLBAR);
                // The ellipse action arms the drawing tool; the press at (40,30) and drag to
                // (140,90) then give a 100-by-60 shape.
                shapeBar.getAction("ellipse").actionPerformed(
                        new ActionEvent(shapeBar, ActionEvent.ACTION_PERFORMED, "ellipse"));
                mouse(MouseEvent.MOUSE_PRESSED, 40, 30, 1);
                mouse(MouseEvent.MOUSE_DRAGGED, 140, 90, 0);
                mouse(MouseEvent.MOUSE_RELEASED, 140, 90, 1);
                assertEquals(1, chart.getNodeCount());
                Node ellipse = chart.getNode(0);
                assertTrue(ellipse instanceof EllipseNode);
                assertEquals(new Rectangle(40, 30, 100, 60), new Rectangle(ellipse.getX(),
                        ellipse.getY(), ellipse.getWidth(), ellipse.getHeight()));
                assertSame(ellipse, chart.getSelectedNode());

                // Delete on the overlay removes the shape, which is still selected after being
                // drawn.
                overlay.dispatchEvent(new KeyEvent(overlay, KeyEvent.KEY_PRESSED, 0L, 0,
                        KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
                assertEquals(0, chart.getNodeCount());
            }
        });
    }

    /** Clicks the shape bar's button of the action and picks the colour in the dialog it shows. */
    private void pickColour(final String action, final Color colour) throws Exception {
        // The click is queued through inDialog, so the colour dialog it opens is awaited from the
        // test thread.
        final JColorChooser chooser = (JColorChooser) inDialog(new Runnable() {
            public void run() {
                button(bean.getToolBar(JDataGridBean.SHAPE_TOOLBAR), action).doClick();
            }
        }, JColorChooser.class);
        onEdt(new Runnable() {
            public void run() {
                chooser.setColor(colour);
                // The default button accepts the picked colour.
                SwingUtilities.getRootPane(chooser).getDefaultButton().doClick();
            }
        });
    }

    /**
     * Searches only the container's direct children, matching by action command, and fails the
     * test if no button matches.
     */
    private static AbstractButton button(Container c, String action) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && action.equals(((AbstractButton) child).getActionCommand())) {
                return (AbstractButton) child;
            }
        }
        throw new AssertionError("no button " + action);
    }

    @Test
    public void shapeBarColoursShadowsGroupsAndOrdersTheSelectedShapes() throws Exception {
        final Node a = new RectangleNode();
        final Node b = new EllipseNode();
        onEdt(new Runnable() {
            public void run() {
                chart.addNode(a);
                chart.addNode(b);
                // Both nodes are selected, so each toolbar action below applies to both.
                chart.select(a);
                chart.addSelection(b);
            }
        });
        pickColour("background", Color.yellow);
        pickColour("foreground", Color.red);
        onEdt(new Runnable() {
            public void run() {
                // Background sets the fill paint and foreground the draw paint, on both selected
                // shapes.
                assertEquals(Arrays.asList(Color.yellow, Color.yellow, Color.red, Color.red),
                        Arrays.asList(a.getFillPaint(), b.getFillPaint(), a.getDrawPaint(), b.getDrawPaint()));
                Container shapeBar = bean.getToolBar(JDataGridBean.SHAPE_TOOLBAR);
                button(shapeBar, "shadowMenu").doClick();
                // The first element of the current menu selection path is the popup that the
                // shadow button opened.
                JPopupMenu shadows = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                assertTrue(shadows.isShowing());
                button(shadows, "shadow").doClick();
                // The chosen shadow offsets each selected shape by 6 pixels right and down.
                assertEquals(AffineTransform.getTranslateInstance(6, 6), a.getShadowTransform());
                assertEquals(AffineTransform.getTranslateInstance(6, 6), b.getShadowTransform());

                // Grouping replaces the two nodes with one GroupNode that keeps their order, and
                // ungrouping puts them back in that order.
                button(shapeBar, "group").doClick();
                assertEquals(1, chart.getNodeCount());
                assertEquals(Arrays.asList(a, b), ((GroupNode) chart.getNode(0)).getNodeList());
                button(shapeBar, "ungroup").doClick();
                assertEquals(Arrays.asList(a, b), chart.getNodeList());

                chart.select(a);
                // Only a is selected now, so only a moves; moving it to the back puts it first in
                // the node list, which shows list order is paint order.
                button(shapeBar, "moveToBack").doClick();
                assertEquals(Arrays.asList(b, a), chart.getNodeList());
                button(shapeBar, "moveToFront").doClick();
                assertEquals(Arrays.asList(a, b), chart.getNodeList());
            }
        });
    }

    @Test
    public void insertImagePutsThePickedImageOnTheSheet() throws Exception {
        final File file = File.createTempFile("image", ".png");
        file.deleteOnExit();
        // A blank 30-by-20 PNG, so the placed image's size can be checked against it.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        final JFileChooser chooser = (JFileChooser) inDialog("image", JFileChooser.class); // Insert > Image...
        onEdt(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // These checks run in a later event-thread task, queued after the one that approves the
        // file.
        onEdt(new Runnable() {
            public void run() {
                assertEquals(1, chart.getNodeCount());
                Node image = chart.getNode(0);
                assertTrue(image instanceof ImageNode);
                assertEquals(new Rectangle(0, 0, 30, 20), new Rectangle(image.getX(), image.getY(),
                        image.getWidth(), image.getHeight()));
                assertSame(image, chart.getSelectedNode());
            }
        });
    }

    @Test
    public void doubleClickPlacesThePendingNodeAtItsPreferredSize() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                TextNode text = new TextNode("Note");
                ((com.syvotia.chart.BasicTool) overlay.getTool()).setNode(text);
                // the first click of a double-click leaves the node pending
                mouse(MouseEvent.MOUSE_PRESSED, 200, 100, 1);
                mouse(MouseEvent.MOUSE_RELEASED, 200, 100, 1);
                mouse(MouseEvent.MOUSE_CLICKED, 200, 100, 1);
                assertEquals(0, chart.getNodeCount());
                // The second click, with a click count of 2, adds the node at its preferred width,
                // centred on the click point.
                mouse(MouseEvent.MOUSE_PRESSED, 200, 100, 2);
                mouse(MouseEvent.MOUSE_RELEASED, 200, 100, 2);
                mouse(MouseEvent.MOUSE_CLICKED, 200, 100, 2);
                assertSame(text, chart.getNode(0));
                assertEquals(text.getPreferredSize().width, text.getWidth());
                assertEquals(200, text.getCenterX(), 1);
                assertEquals(100, text.getCenterY(), 1);
            }
        });
    }

    @Test
    public void commentIsInsertedShownOverItsCellAndDeleted() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The comment editor opens on the selected cell, with the note placed against the
                // cell's right edge, level with its top.
                grid.selectCell(4, 2, true);
                bean.invokeAction("insertComment");
                assertTrue(chart.isEditing());
                Node note = chart.getEditingNode();
                Rectangle cell = grid.getCellRect(4, 2, false);
                assertEquals(cell.x + cell.width, note.getX());
                assertEquals(cell.y, note.getY());

                ((JTextComponent) find((Container) chart.getEditorComponent(),
                        JTextComponent.class)).setText("Check this");
                assertTrue(chart.stopEditing());
                // The finished comment is stored in the cell's attributes, with the note node as
                // its helper.
                CellStyle.Comment comment = CellStyle.getComment(grid.getCellAttributes(4, 2));
                assertEquals("Check this", comment.getText());
                assertSame(note, comment.getHelper());
                assertFalse(note.isVisible()); // shown again while the pointer is over the cell

                // Deleting the comment clears the cell attribute and also removes the note node
                // from the chart.
                bean.invokeAction("deleteComment");
                assertNull(CellStyle.getComment(grid.getCellAttributes(4, 2)));
                assertFalse(chart.getNodeList().contains(note));
            }
        });
    }

    @Test
    public void eachCellKeepsItsOwnNote() throws Exception {
        final Throwable[] thrown = new Throwable[1];
        // The default handler records exceptions thrown on any thread, the event thread included,
        // while the three notes are made; it is reset afterwards.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown[0] = e;
            }
        });
        note(2, 2, "Check this");
        note(4, 4, "Second note");
        // An empty note must still stop editing cleanly; its comment is not checked.
        note(6, 1, "");
        onEdt(new Runnable() {
            public void run() {
                assertEquals("Check this", CellStyle.getComment(grid.getCellAttributes(2, 2)).getText());
                assertEquals("Second note", CellStyle.getComment(grid.getCellAttributes(4, 4)).getText());
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(thrown[0]); // the note's focus lost after Ctrl+Enter stops no edit
    }

    @Test
    public void saveAsKeepsTheChartLayerAndOpenEmptiesIt() throws Exception {
        note(2, 2, "Check this");
        final Node note = chart.getNode(0);
        // The file lies in the rule's temporary folder, which is removed after the test.
        final File file = new File(folder.getRoot(), "book.xls");
        final JFileChooser saver = (JFileChooser) inDialog("saveAs", JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                saver.setSelectedFile(file);
                saver.approveSelection();
            }
        });
        // Saving is taken as done once the window title starts with the file's name.
        waitFor(() -> bean.getTitle().startsWith(file.getName()));
        onEdt(new Runnable() {
            public void run() {
                // The note is still the sheet's only node after saving.
                assertEquals(Collections.singletonList(note), chart.getNodeList());
            }
        });
        // The workbook is kept before opening, so a change of identity shows the opened book has
        // replaced it.
        final Object saved = bean.getWorkBook();
        final JFileChooser opener = (JFileChooser) inDialog("open", JFileChooser.class);
        onEdt(new Runnable() {
            public void run() {
                opener.setSelectedFiles(new File[] {file});
                opener.approveSelection();
            }
        });
        waitFor(() -> bean.getWorkBook() != saved);
        onEdt(new Runnable() {
            public void run() {
                // The opened workbook shows no nodes on the chart layer.
                assertEquals(0, chart.getNodeCount());
            }
        });
    }
}
