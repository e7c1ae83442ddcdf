/*
 * Builds a spreadsheet-style Swing bean: a menu bar and toolbars on top, a JDataGrid in a scroll
 * pane in the center, and shape, chart and status bars at the bottom. The scroll pane's horizontal
 * bar is an XScrollBar that shows one tab per workbook sheet beside the real scrollbar. A single
 * Handler instance listens to the grid, its selection models, the style bar, the workbook and the
 * menu items. It turns selections into style-bar state, style-bar edits into cell attributes,
 * sheet switches into model swaps and edits into undo history. The public do* methods carry out
 * user commands on the current grid and workbook, and open and save run as background SwingWorker
 * tasks.
 */
package com.syvotia.swing;

import com.syvotia.chart.Node;
import com.syvotia.chart.geom.RectangleNode;
import com.syvotia.swing.cell.AbstractCellEditor;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellEditTracking;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.Range;
import com.syvotia.swing.datagrid.ComponentFactory;
import com.syvotia.swing.event.WorkBookDataEvent;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoundedRangeModel;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * Methods called here without a definition in this class, such as getAction, getString, getIcon,
 * createMenuBar, createMenu, createToolBar, createPopupMenu, getStatusBar, getFrame, showFrame and
 * addTimer, come from JBean or its ancestors.
 */
public class JDataGridBean extends JBean {

    /**
     * Used at FINE and FINER for edits, default attributes and parse failures; the isLoggable
     * guards keep the message strings from being built when those levels are off.
     */
    private static final Logger log = Logger.getLogger(
            JDataGridBean.class.getName());

    private static final boolean DEBUG = false;

    /**
     * Blank 16x16 icon set on the Recent Files submenu and on each of its items.
     */
    private static final Icon ICON_16X16 = new EmptyIcon(16, 16);

    /**
     * Written to the application.name system property by setAppProperties, together with VERSION.
     */
    private static final String NAME = "JDataGridBean";

    private static final String VERSION = "3.1";

    /**
     * Registered with the resource manager first thing in initComponents, so every getString and
     * getAction lookup after that can resolve keys from this bundle.
     */
    private static final String BUNDLE = "com.syvotia.swing.resources.datagridbean";

    /**
     * Action command shared by every Recent Files item; Handler.actionPerformed matches it and
     * then works out which item fired from its place in mruMenuItems.
     */
    private static final String MRU_COMMAND = "mru";

    // user interface constants
    public static final String MAIN_MENUBAR = "main-menubar";

    /**
     * The *_TOOLBAR names are the only keys getToolBar recognises; any other name gives null.
     */
    public static final String MAIN_TOOLBAR = "main-toolbar";

    public static final String CHART_TOOLBAR = "chart-toolbar";

    public static final String SHAPE_TOOLBAR = "shape-toolbar";

    public static final String FORMULA_TOOLBAR = "formula-toolbar";

    public static final String STYLE_TOOLBAR = "style-toolbar";

    /**
     * The *_POPUPMENU names are passed to getPopupMenu, which caches each built menu in uiMap
     * under the same string.
     */
    public static final String DATAGRID_POPUPMENU = "datagrid-popupmenu";

    public static final String ROWHEADER_POPUPMENU = "rowheader-popupmenu";

    public static final String COLUMNHEADER_POPUPMENU = "columnheader-popupmenu";

    public static final String TOOLBAR_POPUPMENU = "toolbar-popupmenu";

    public static final String WORKSHEET_POPUPMENU = "worksheet-popupmenu";

    /**
     * The grid on screen; always replace it through setDataGrid so listeners, the scroll pane and
     * the helper bars move with it.
     */
    private JDataGrid dataGrid;

    /**
     * Created lazily by getChart; it holds comment nodes and shapes drawn over the grid and is
     * emptied by setData.
     */
    private JDataGridChart chart;

    private JMenuBar menuBar;

    private JToolBar toolBar;

    /**
     * Created on first use by getUndoManager(true); while it is null, resetUndoManager and
     * updateUndoActions do nothing.
     */
    private UndoManager undo;

    /**
     * setDataLocation sets file and url together, so at most one of them is non-null at a time.
     */
    private File file;

    private URL url;

    /**
     * Created once by getHandler; the same instance must be used for adding and removing, or the
     * removals in setDataGrid would miss.
     */
    private Handler handler;

    // file history for mru
    private List mruMenuItems;

    /**
     * Recently opened files, newest first and never more than MRU_COUNT; entry i is shown by item
     * i of mruMenuItems.
     */
    private List mruFiles;

    // bean and version properties
    private void setAppProperties() {
        // Runs only when isDefaultPropertiesEnabled returns true. The properties are set inside
        // doPrivileged so the check uses this code's permissions; any exception, such as a
        // SecurityException, is printed and swallowed, so construction carries on.
        try {
            if (isDefaultPropertiesEnabled()) {
                AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        System.setProperty("application.name", NAME);
                        System.setProperty("application.version", VERSION);
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // user interface elements
    private Map uiMap = new HashMap(2);

    // misc constants and fields
    private final int MRU_COUNT = 4;
    /**
     * Size of every model made by createModel: 99 rows by 26 columns.
     */
    private final int MIN_ROWS = 99;
    private final int MIN_COLUMNS = 26;

    /**
     * Set on every row-header popup trigger to the row under the mouse, or -1 when the click
     * missed; doRowHeight and doHideRow act on it, and it keeps its value after the menu closes.
     */
    private int actionRow = -1;//用于处理行头处的右键

    /**
     * Set on every column-header popup trigger to the column under the mouse, or -1;
     * doColumnWidth, doHideColumn and doColumnName use it.
     */
    private int actionColumn = -1;//用于处理列头处的右键

    /**
     * Caches the shape, chart, formula and style bars under the keys shapeBar, chartBar,
     * formulaBar and styleBar; updateUI walks it so bars removed from the panel still follow a
     * look-and-feel change.
     */
    private Map toolBarMap = new HashMap(4);
    private JScrollPane scrollPane;

    /**
     * The model the current grid had when it was attached; setDataGrid gives it back to that grid
     * when another grid replaces it.
     */
    private TableModel oldModel;

    private WorkBook workBook;
    /**
     * Counter behind the SheetN names; it only grows, so a name freed by deleting a sheet is not
     * handed out again.
     */
    private int sheetnumber;
    /**
     * Assigned from inside the scroll pane's createHorizontalScrollBar, so it is set as soon as
     * createScrollPane returns.
     */
    private XScrollBar xscrollBar;

    /**
     * Tab index under the last mouse press, release or double-click on the sheet tabs, -1 when
     * none was hit; insert, delete and rename fall back to the selected sheet on -1.
     */
    private int actionSheetIndex;
    /**
     * Main toolbar at NORTH, style bar at CENTER and formula bar at SOUTH; the view toggles re-add
     * bars into those same slots.
     */
    private JPanel toolBarPanel;

    private JPanel southPanel;

    /**
     * Built on the first split and kept, so later splits reuse the same three extra grids.
     */
    private ASplitPane asplitPane;

    /**
     * The three extra grids created for a split view; each shares its models with the main grid.
     */
    private List dataGridList;

    public JDataGridBean() {
        // initComponents builds the whole UI; addTimer comes from the superclass.
        initComponents();
        addTimer();
    }

    final boolean verifyLicense() {
        // Delegates to the LicenseDataGrid singleton.
        return LicenseDataGrid.getInstance().verifyLicense();
    }

    /**
     * Holds either the grid's scroll pane or, while split, the ASplitPane; setDataGrid and doSplit
     * both clear and refill it.
     */
    private JPanel centerPanel;

    private void initComponents() {
        // add the bean resource bundle
        getResourceManager().addBundle(BUNDLE);

        // set optional application properties
        setAppProperties();

        // show the splash screen
        boolean hideSplash = false;

        // Boolean.getBoolean reads the system property named after this class plus .hideSplash; if
        // reading it throws, hideSplash stays false and the splash is shown.
        try {
            hideSplash = Boolean.getBoolean(JDataGridBean.class.getName()
                    + ".hideSplash");
        } catch (Exception e) {
            // eat exception if splash screen cannot be viewed
        }

        if (!hideSplash) {
            doSplash();
        }

        // set the title
        setTitle(createTitle());

        // reset undo actions
        getAction("undo").setEnabled(false);
        // Both actions start disabled because no undo manager exists yet, and updateUndoActions
        // does nothing until one does.
        getAction("redo").setEnabled(false);

        // init file history lists for MRU
        mruFiles = new ArrayList(MRU_COUNT);
        // Both lists are sized for MRU_COUNT entries, the most setDataLocation ever keeps.
        mruMenuItems = new ArrayList(MRU_COUNT);

        // north panel
        add(createNorthPanel(), BorderLayout.NORTH);

        // center panel
        centerPanel = createCenterPanel();

        ////////////////////////////////////////////////////////////////////////
        // data grid components
        ////////////////////////////////////////////////////////////////////////
        setDataGrid(createDataGrid());
        // end center panel
        add(centerPanel, BorderLayout.CENTER);

        // south panel
        add(createSouthPanel(), BorderLayout.SOUTH);

        // install menu listeners
        int n = menuBar.getMenuCount();

        // Each top-level menu is walked recursively through its sub-elements, so every item gets
        // the handler's mouse listener and its long description shows in the status bar on hover.
        for (int i = 0; i < n; i++) {
            addListeners(menuBar.getMenu(i));
        }

        // add toolbar listeners
        addListeners(toolBar);
        //add the listener for popmenu
        if (toolBar != null) {
            // The handler on the toolbar and menu bar opens TOOLBAR_POPUPMENU on a popup trigger
            // over them.
            toolBar.addMouseListener(getHandler());
        }
        if (menuBar != null) {
            menuBar.addMouseListener(getHandler());
        }
        if (!hideSplash) {
            doSplash();
        }

        //set the work book
        setWorkBook(createWorkBook());
    }

    public void updateUI() {
        // super.updateUI covers components in the tree; the two maps cover cached popups, dialogs
        // and bars that may not be attached to it.
        super.updateUI();
        updateUI(uiMap);
        updateUI(toolBarMap);
    }

    private void updateUI(Map map) {
        // The null check covers a call made during superclass construction, before this class's
        // field initializers have created the maps.
        if (map != null) {
            Iterator i = map.values().iterator();

            while (i.hasNext()) {
                Component c = (Component) i.next();
                SwingUtilities.updateComponentTreeUI(c);
            }
        }
    }

    /**
     * Overridable factory for the status bar.
     */
    protected JStatusBar createStatusBar() {
        JStatusBar statusBar = new JStatusBar(1);
        return statusBar;
    }

    public JMenuBar getMenuBar(String name) {
        // Only MAIN_MENUBAR is recognised; any other name returns null.
        if (MAIN_MENUBAR.equals(name)) {
            return menuBar;
        }
        return null;
    }

    public JToolBar getToolBar(String name) {
        // Each bar other than the main toolbar is created on first request through its
        // get*Bar(true) method and cached in toolBarMap.
        if (MAIN_TOOLBAR.equals(name)) {
            return toolBar;
        } else if (CHART_TOOLBAR.equals(name)) {
            return getChartBar();
        } else if (SHAPE_TOOLBAR.equals(name)) {
            return getShapeBar();
        } else if (FORMULA_TOOLBAR.equals(name)) {
            return getFormulaBar();
        } else if (STYLE_TOOLBAR.equals(name)) {
            return getStyleBar();
        }
        return null;
    }

    private JPanel createCenterPanel() {
        // Starts empty; setScrollPane, or doSplit while splitting, adds the real content at
        // CENTER.
        JPanel panel = new JPanel(new BorderLayout());

        return panel;
    }

    public void setDataGrid(JDataGrid dataGrid) {
        // Every listener is taken off the old grid and put on the new one with the same Handler,
        // so events from a replaced grid stop reaching this bean.
        JDataGrid oldValue = this.dataGrid;
        this.dataGrid = dataGrid;

        if (oldValue != dataGrid) {
            if (oldValue != null) {
                // model listeners
                oldValue.getSelectionModel().removeListSelectionListener(
                        handler);
                oldValue.getColumnModel().getSelectionModel()
                        .removeListSelectionListener(handler);
                oldValue.removeUndoableEditListener(handler);

                // mouse listeners
                oldValue.removeMouseListener(handler);
                oldValue.removeMouseMotionListener(handler);
                oldValue.removePropertyChangeListener(handler);
                if (oldValue.getTableHeader() != null) {
                    oldValue.getTableHeader().removeMouseListener(handler);
                }
                // rowheader
                if (oldValue.getRowHeader() != null) {
                    // A row header with no children receives the mouse itself; otherwise its first
                    // child does, and the add branch below makes the same choice so removal finds
                    // the listener.
                    if (oldValue.getRowHeader().getComponentCount() == 0) {
                        oldValue.getRowHeader().removeMouseListener(handler);
                    } else {
                        oldValue.getRowHeader().getComponent(0)
                                .removeMouseListener(handler);
                    }
                }

                if (centerPanel != null) {
                    // Clears the old scroll pane or split view; setScrollPane below puts the new
                    // scroll pane in.
                    centerPanel.removeAll();
                }
                // Gives the old grid back the model it had when it was attached, so it no longer
                // shows a sheet of this bean's workbook.
                oldValue.setModel(oldModel);
            }

            if (dataGrid != null) {
                // Remembered before the grid is given a sheet model, so it can be restored if this
                // grid is replaced later.
                oldModel = dataGrid.getModel();
                Handler handler = getHandler();

                // model listeners
                dataGrid.getSelectionModel().addListSelectionListener(
                        handler);
                dataGrid.getColumnModel().getSelectionModel()
                        .addListSelectionListener(handler);
                dataGrid.addUndoableEditListener(handler);

                // mouse motion listeners
                dataGrid.addMouseListener(handler);
                dataGrid.addMouseMotionListener(handler);
                dataGrid.addPropertyChangeListener(handler);
                if (dataGrid.getTableHeader() != null) {
                    dataGrid.getTableHeader().addMouseListener(handler);
                }
                // rowheader
                if (dataGrid.getRowHeader() != null) {
                    if (dataGrid.getRowHeader().getComponentCount() == 0) {
                        dataGrid.getRowHeader().addMouseListener(handler);
                    } else {
                        dataGrid.getRowHeader().getComponent(0).addMouseListener(
                                handler);
                    }
                }

                // Building the scroll pane also builds the XScrollBar through the overridden
                // createHorizontalScrollBar; setScrollPane then swaps it into the center panel.
                setScrollPane(createScrollPane(dataGrid));

                //set the model of the datagrid
                if (workBook != null) {
                    // The grid shows the selected sheet's model; with no workbook, or no selected
                    // sheet, it gets a new 99 by 26 model instead.
                    if (workBook.getSelectedSheet() != null) {
                        dataGrid.setModel(workBook.getSelectedSheet().getModel());
                    } else {
                        dataGrid.setModel(createModel());
                    }
                } else {
                    dataGrid.setModel(createModel());
                }

            }

            // chart
            getChart().setForComponent(dataGrid);

            // Looked up with create false, so only an existing finder or speller is retargeted;
            // one created later is bound to the current grid at creation.
            JTextFinder finder = getTextFinder(false);
            if (finder != null) {
                finder.setForComponent(dataGrid);
            }
            JTextSpeller speller = getTextSpeller(false);
            if (speller != null) {
                speller.setForComponent(dataGrid);
            }
            // default attributes
            if (getStyleBar(false) != null) {
                // createAttributes also sets the grid's font to Dialog 12 as it builds the
                // defaults, so that font change happens only when the style bar already exists.
                getStyleBar(false).setDefaultAttributes(
                        createAttributes(dataGrid));
            }
            // set target components
            if (getShapeBar(false) != null) {
                // Both bars get the chart, which getChart above has just ensured exists.
                getShapeBar(false).setForComponent(getChart());
            }
            if (getChartBar(false) != null) {
                getChartBar(false).setForComponent(getChart());
            }
        }

        firePropertyChange("dataGrid", oldValue, dataGrid);
    }

    public WorkBook createWorkBook() {
        // Creates three sheets and selects the first; sheetnumber keeps counting, so a second call
        // names its sheets Sheet4 to Sheet6.
        WorkBook workBook = new WorkBook();
        workBook.addSheet(createWorkSheet());
        workBook.addSheet(createWorkSheet());
        workBook.addSheet(createWorkSheet());
        workBook.setSelectedIndex(0);
        return workBook;
    }

    public WorkSheet createWorkSheet() {
        // Each sheet gets its own 99 by 26 model, a column size model of 26 entries at 75 pixels
        // and a row size model of 99 entries at 16 pixels; A1 is selected only when the model has
        // at least one row and one column.
        String name = "Sheet" + (++sheetnumber);
        TableModel model = createModel();
        WorkSheet workSheet = new WorkSheet(name, model);
        workSheet.setCellSelectionModel(new DefaultCellSelectionModel());
        workSheet.setColumnSizeModel(new DefaultSizeModel("Column Size Model", model.getColumnCount(), 75));
        workSheet.setRowSizeModel(new DefaultSizeModel("Row Size Model", model.getRowCount(), 16));
        if (model.getRowCount() > 0 && model.getColumnCount() > 0) {
            workSheet.getCellSelectionModel().setSelectionCell(new Cell(0, 0));
        }
        return workSheet;
    }

    public void setWorkBook(WorkBook workBook) {
        // Moves the change listener from the old book to the new one, hands the book to the
        // XScrollBar and loads the selected sheet's models into the grid.
        WorkBook oldValue = this.workBook;
        this.workBook = workBook;
        if (oldValue != workBook) {
            if (oldValue != null) {
                oldValue.removeChangeListener(getHandler());
                if (xscrollBar != null) {
                    xscrollBar.setWorkBook(null);
                }
            }
            if (workBook != null) {
                // A book with sheets but no selection gets sheet 0 selected, so the grid has a
                // sheet to show.
                if (workBook.getSelectedSheet() == null && workBook.getSheetCount() > 0) {
                    workBook.setSelectedIndex(0);
                }
                // The handler's stateChanged reacts to the book's selection changes by swapping
                // the grid to the newly selected sheet.
                workBook.addChangeListener(getHandler());
                if (xscrollBar != null) {
                    xscrollBar.setWorkBook(workBook);
                }
            }

            if (dataGrid != null) {
                if (workBook != null && workBook.getSelectedSheet() != null) {
                    WorkSheet sheet = workBook.getSelectedSheet();
                    dataGrid.setModel(sheet.getModel());
                    CellSelectionModel cellSelectionModel = sheet.getCellSelectionModel();
                    SizeModel columnSizeModel = sheet.getColumnSizeModel();
                    SizeModel rowSizeModel = sheet.getRowSizeModel();

                    // Each size or selection model that a sheet leaves null keeps whatever the
                    // grid already has.
                    if (columnSizeModel != null) {
                        dataGrid.setColumnSizeModel(columnSizeModel);
                    }
                    if (rowSizeModel != null) {
                        dataGrid.setRowSizeModel(rowSizeModel);
                    }
                    if (cellSelectionModel != null) {
                        dataGrid.setCellSelectionModel(cellSelectionModel);
                    }
                    // Freezing is applied only when the grid has at least one row and one column.
                    if (dataGrid.getRowCount() > 0 && dataGrid.getColumnCount() > 0) {
                        dataGrid.setFreezeCell(sheet.getFreezeRow(), sheet.getFreezeColumn());
                    }
                } else {
                    // With no book, or a book with no selected sheet, the grid gets a fresh 99 by
                    // 26 model.
                    dataGrid.setModel(createModel());
                }
            }
        }
        firePropertyChange("workBook", oldValue, workBook);
    }

    public WorkBook getWorkBook() {
        return workBook;
    }

    private JScrollPane createScrollPane(JDataGrid dataGrid) {
        // JScrollPane's constructor calls createHorizontalScrollBar, so xscrollBar is assigned
        // during construction; both bars are always shown so the sheet tabs always have room.
        JScrollPane scrollPane = new JScrollPane(dataGrid) {
            @Override
            public JScrollBar createHorizontalScrollBar() {
                JScrollBar scrollBar = super.createHorizontalScrollBar();
                xscrollBar = createXScrollBar(scrollBar);
                return xscrollBar;
            }
        };
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        return scrollPane;
    }

    private XScrollBar createXScrollBar(JScrollBar scrollBar) {
        // A book present at creation is handed over at once; setWorkBook keeps the bar current
        // afterwards.
        XScrollBar xscrollBar = new XScrollBar(this, scrollBar);
        if (getWorkBook() != null) {
            xscrollBar.setWorkBook(getWorkBook());
        }
        return xscrollBar;
    }

    /**
     * A scrollbar that shares the bounded-range model of the real bar it wraps and lays out a
     * split pane with sheet tabs on one side and the real bar, inside a viewport, on the other.
     * Its own children are hidden and its painting suppressed, so only the split pane shows. While
     * a book is attached, the tabbed pane's selection model is the WorkBook itself, so clicking a
     * tab selects that sheet. List-data events from the book keep the tabs' count and titles in
     * step, and sheet name changes retitle single tabs.
     */
    static class XScrollBar extends JScrollBar implements ListDataListener, MouseListener, PropertyChangeListener {

        private JScrollBar scrollBar;
        private JTabbedPane tabbedPane;
        private JSplitPane splitPane;
        private JDataGridBean bean;
        /**
         * Divider width in pixels while a book is attached; without one the divider is 0 wide.
         */
        private static final int DIVIDER_SIZE = 5;
        private WorkBook workBook;
        /**
         * The tabbed pane's own selection model, put back whenever the book is detached.
         */
        private SingleSelectionModel selectionModel;

        public XScrollBar(JDataGridBean bean, JScrollBar scrollBar) {
            // Sharing the real bar's model means scrolling the inner bar moves the value the
            // scroll pane reads from this bar.
            super(scrollBar.getOrientation());
            this.bean = bean;
            setModel(scrollBar.getModel());
            this.scrollBar = scrollBar;
            tabbedPane = createTabbedPane();
            selectionModel = tabbedPane.getModel();

            // Hides any children the look and feel created for this bar before switching to
            // BorderLayout for the split pane.
            Component[] comps = getComponents();
            for (int i = 0; i < comps.length; i++) {
                Component c = comps[i];
                c.setVisible(false);
            }
            setLayout(new BorderLayout());
            splitPane = createSplitPane(tabbedPane, scrollBar);
            add(splitPane, BorderLayout.CENTER);
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // Never less than 20 pixels high, whatever the look and feel asks for.
            d.height = Math.max(20, d.height);
            return d;
        }

        private JTabbedPane createTabbedPane() {
            // Tabs go to the right of a vertical bar and below a horizontal one; the scroll layout
            // keeps all tabs on one row, however many sheets there are.
            int orientation = getOrientation();
            int tabPlacement;
            if (orientation == VERTICAL) {
                tabPlacement = JTabbedPane.RIGHT;
            } else {
                tabPlacement = JTabbedPane.BOTTOM;
            }
            int tabLayoutPolicy = JTabbedPane.SCROLL_TAB_LAYOUT;
            JTabbedPane tabbedPane = new JTabbedPane(tabPlacement, tabLayoutPolicy);
            tabbedPane.addMouseListener(this);
            configureTabbedPane(tabbedPane);
            return tabbedPane;
        }

        private void configureTabbedPane(JTabbedPane tabbedPane) {
            // With a book, the tab area asks for 200 pixels of width; without one it collapses to
            // 0 by 0, so only the scrollbar shows. The constructor calls this before any book is
            // set, so the bar starts collapsed.
            if (workBook != null) {
                Dimension d = tabbedPane.getPreferredSize();
                tabbedPane.setPreferredSize(new Dimension(200, d.height));
                tabbedPane.setMinimumSize(tabbedPane.getMinimumSize());
            } else {
                tabbedPane.setPreferredSize(new Dimension(0, 0));
                tabbedPane.setMinimumSize(new Dimension(0, 0));
            }
        }

        private void configureSplitPane(JSplitPane splitPane) {
            // The divider is hidden with no book so the collapsed tab area cannot be dragged open.
            if (workBook != null) {
                splitPane.setDividerSize(DIVIDER_SIZE);
            } else {
                splitPane.setDividerSize(0);
            }
        }

        private JSplitPane createSplitPane(JTabbedPane tabbedPane, JScrollBar scrollBar) {
            // The split runs along the bar's direction with the tabs first; the viewport lets the
            // split pane give the real bar whatever room is left.
            int orientation = getOrientation();
            int newOrientation;
            if (orientation == VERTICAL) {
                newOrientation = JSplitPane.VERTICAL_SPLIT;
            } else {
                newOrientation = JSplitPane.HORIZONTAL_SPLIT;
            }
            JViewport viewport = new JViewport();
            viewport.setView(scrollBar);
            JSplitPane splitPane = new JSplitPane(
                    newOrientation, tabbedPane, viewport);
            configureSplitPane(splitPane);
            splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
            return splitPane;
        }

        /**
         * Left empty so nothing of this bar's own look is drawn behind the split pane.
         */
        protected void paintComponent(Graphics g) {
        }

        /**
         * Left empty for the same reason: only the split pane is drawn.
         */
        protected void paintBorder(Graphics g) {
        }

        public WorkBook getWorkBook() {
            return workBook;
        }

        public void setWorkBook(WorkBook workBook) {
            // The original selection model is restored before removeAll, so removing the old tabs
            // cannot change the old book's selected index.
            WorkBook oldValue = this.workBook;
            this.workBook = workBook;
            if (oldValue != workBook) {
                if (oldValue != null) {
                    tabbedPane.setModel(selectionModel);
                    tabbedPane.removeAll();
                    oldValue.removeListDataListener(this);
                    int n = oldValue.getSheetCount();
                    for (int i = 0; i < n; i++) {
                        WorkSheet sheet = oldValue.getSheet(i);
                        sheet.removePropertyChangeListener(this);
                    }
                }
                if (workBook != null) {
                    int n = workBook.getSheetCount();
                    for (int i = 0; i < n; i++) {
                        WorkSheet sheet = workBook.getSheet(i);
                        String name = sheet.getName();
                        // Each tab holds an empty panel because only the titles are used; every
                        // sheet also gets this bar as a listener so renames retitle its tab.
                        tabbedPane.addTab(name, new JPanel());
                        sheet.addPropertyChangeListener(this);
                    }
                    // The book becomes the selection model after its tabs exist, so the selected
                    // tab reflects the book's selected index from the start.
                    tabbedPane.setModel(workBook);
                    workBook.addListDataListener(this);
                }
                configureTabbedPane(tabbedPane);
                configureSplitPane(splitPane);
            }
        }

        public void intervalAdded(ListDataEvent e) {
            // The book already holds the new sheets, so their names are read from it; an event for
            // 2 to 3 inserts tabs at 2 and then 3.
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            for (int i = index0; i <= index1; i++) {
                WorkSheet sheet = workBook.getSheet(i);
                String name = sheet.getName();
                tabbedPane.insertTab(name, null, new JPanel(), null, i);
            }
            configureSheets(e);
        }

        public void intervalRemoved(ListDataEvent e) {
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            for (int i = index0; i <= index1; i++) {
                // Each removal shifts later tabs down, so index0 is removed once per entry; an
                // event for 1 to 2 removes tab 1 twice.
                tabbedPane.removeTabAt(index0);
            }
            configureSheets(e);
        }

        public void contentsChanged(ListDataEvent e) {
            // Retitles every tab in the changed range from the sheets now at those indexes.
            int index0 = e.getIndex0();
            int index1 = e.getIndex1();
            for (int i = index0; i <= index1; i++) {
                WorkSheet sheet = workBook.getSheet(i);
                String name = sheet.getName();
                tabbedPane.setTitleAt(i, name);
            }
            configureSheets(e);
        }

        private void configureSheets(ListDataEvent e) {
            // Only a WorkBookDataEvent carries the old and new sheet arrays; a plain ListDataEvent
            // leaves the name listeners as they are.
            if (e instanceof WorkBookDataEvent) {
                WorkBookDataEvent event = (WorkBookDataEvent) e;
                // Remove listeners for any deleted sheets
                WorkSheet[] oldSheets = event.getOldSheets();
                for (int i = 0; i < oldSheets.length; i++) {
                    oldSheets[i].removePropertyChangeListener(this);
                }
                // Add listeners for any inserted sheets
                WorkSheet[] newSheets = event.getNewSheets();
                for (int i = 0; i < newSheets.length; i++) {
                    newSheets[i].addPropertyChangeListener(this);
                }
            }
        }

        private int getTabIndexAt(JTabbedPane tabbedPane, int x, int y) {
            // Returns the last tab whose bounds contain the point, or -1 when the point is outside
            // every tab.
            int index = -1;
            int n = tabbedPane.getTabCount();
            for (int i = 0; i < n; i++) {
                Rectangle bounds = tabbedPane.getBoundsAt(i);
                if (bounds.contains(x, y)) {
                    index = i;
                }
            }
            return index;
        }

        public void mouseClicked(MouseEvent e) {
            // A double-click records the tab index, even -1, and renames only when a tab was hit.
            if (e.getClickCount() >= 2) {
                int index = getTabIndexAt(tabbedPane, e.getX(), e.getY());
                bean.setActionSheetIndex(index);
                if (index != -1) {
                    bean.doRenameSheet();
                }
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * Both press and release are checked because platforms differ on which of them is the
         * popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        public void propertyChange(PropertyChangeEvent e) {
            // Only name changes matter; the tab at the renamed sheet's index takes the new name.
            String propertyName = e.getPropertyName();
            if (propertyName.equals("name")) {
                WorkSheet sheet = (WorkSheet) e.getSource();
                int index = workBook.indexOfSheet(sheet);
                String sheetName = (String) e.getNewValue();
                tabbedPane.setTitleAt(index, sheetName);
            }
        }

        private void showPopup(MouseEvent e) {
            // The index is recorded on every press and release, so a later menu command acts on
            // the tab that was clicked; a press outside the tabs resets it to -1.
            int index = getTabIndexAt(tabbedPane, e.getX(), e.getY());
            bean.setActionSheetIndex(index);
            if (index != -1 && e.isPopupTrigger()) {
                bean.getPopupMenu(WORKSHEET_POPUPMENU).show(
                        tabbedPane, e.getX(), e.getY());
            }
        }
    }

    private void setActionSheetIndex(int index) {
        // Called only by the XScrollBar's mouse handling.
        this.actionSheetIndex = index;
    }

    public void doInsertSheet() {
        // Inserts a new sheet before the clicked tab: after clicking tab 1 the new sheet takes
        // index 1 and the old one moves to 2; the XScrollBar adds its tab from the book's
        // intervalAdded event.
        if (workBook == null) {
            return;
        }
        int index = actionSheetIndex;
        if (index == -1) {
            index = workBook.getSelectedIndex();
        }
        workBook.addSheet(index, createWorkSheet());
    }

    public void doDeleteSheet() {
        if (workBook == null) {
            return;
        }
        int index = actionSheetIndex;
        if (index == -1) {
            index = workBook.getSelectedIndex();
        }
        // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so answering Yes deletes; No, Cancel
        // or closing the dialog keeps the sheet.
        int value = JOptionPane.showConfirmDialog(this, getString("deleteSheetMessage"));
        if (value == JOptionPane.OK_OPTION) {
            workBook.removeSheet(index);
            // The sheet tabs keep the selected index when the shown sheet goes, so the workbook
            // fires no change; the grid is moved to the sheet now at that index here.
            if (index == workBook.getSelectedIndex()) {
                getHandler().doWorkSheetChanged();
            }
        }
    }

    public void doRenameSheet() {
        // The new name goes through the sheet's setName, whose name event retitles the tab; a
        // cancelled dialog returns null and changes nothing, while an empty entry is accepted.
        if (workBook == null) {
            return;
        }
        int index = actionSheetIndex;
        if (index == -1) {
            index = workBook.getSelectedIndex();
        }
        if (index != -1) {
            String s = JOptionPane.showInputDialog(this, getString("inputSheetMessage"));
            if (s != null) {
                getWorkBook().getSheet(index).setName(s);
            }
        }
    }

    public JDataGrid getDataGrid() {
        return dataGrid;
    }

    private Font getDefaultFont() {

        // Default cell font, Dialog plain 12, used by createAttributes.
        Font font = new Font("Dialog", Font.PLAIN, 12);

        return font;
    }

    private AttributeSet createAttributes(JDataGrid dataGrid) {
        // Sets the grid's font and returns an attribute set with that font's family, size, bold
        // and italic flags and the grid's colors, used as the style bar's defaults.
        Font font = getDefaultFont();
        dataGrid.setFont(font);

        SimpleAttributeSet a = new SimpleAttributeSet();
        Color fgColor = dataGrid.getForeground();
        Color bgColor = dataGrid.getBackground();

        StyleConstants.setFontFamily(a, font.getFamily());
        StyleConstants.setFontSize(a, font.getSize());
        StyleConstants.setBold(a, font.isBold());
        StyleConstants.setItalic(a, font.isItalic());
        StyleConstants.setForeground(a, fgColor);
        StyleConstants.setBackground(a, bgColor);

        if (log.isLoggable(Level.FINE)) {
            log.fine("default attributes: " + a);
        }

        return a;
    }

    private File urlToFile(URL url) {
        File f = null;
        try {
            f = new File(url.toURI());
        } catch (URISyntaxException e) {
            f = new File(url.getPath());
        }
        return f;
    }

    // factory methods for lazy creation//////////////////////////////////////
    protected JDataGrid createDataGrid() {
        // The grid's hyperlink handling is extended: an activated link whose fragment
        // Range.valueOf accepts, and whose address without the fragment equals this bean's data
        // location, selects the named sheet and cell instead of going through the default
        // handling.
        JDataGrid dataGrid = new JDataGrid() {

            @Override
            protected void doHyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = e.getURL();
                    String ref = url.getRef();
                    if (ref != null) {
                        try {
                            Range r = Range.valueOf(ref);
                            String s = url.toExternalForm();
                            int lastIndex = s.lastIndexOf("#");
                            s = s.substring(0, lastIndex);
                            URL docUrl = new URL(s);
                            Object urlObject = getDataLocation();
                            if (urlObject instanceof File) {
                                File f = (File) urlObject;
                                // A File location is turned into a URL so equals compares two
                                // URLs.
                                urlObject = f.toURL();
                            }
                            // a link into the current document selects the referenced cell
                            if (docUrl.equals(urlObject)) {
                                if (workBook != null) {
                                    String sheet = r.getFirstSheetName();
                                    workBook.setSelectedSheet(sheet);
                                    final Cell c = r.getCell();
                                    // selectCell is queued with invokeLater, so it runs after the
                                    // current event, and after anything the sheet switch has
                                    // queued.
                                    SwingUtilities.invokeLater(new Runnable() {

                                        public void run() {
                                            selectCell(c);
                                        }
                                    });
                                    return;
                                }
                            }
                        } catch (ParseException ex) {
                            if (log.isLoggable(Level.FINE)) {
                                log.log(Level.FINE, null, ex);
                            }
                        } catch (MalformedURLException ex) {
                            if (log.isLoggable(Level.FINE)) {
                                log.log(Level.FINE, null, ex);
                            }
                        }
                    }
                }
                // Links that are not activations, have no fragment, or point elsewhere get the
                // default handling.
                super.doHyperlinkUpdate(e);
            }
        };

        // enable control toggle selections
        dataGrid.putClientProperty(
                "JDataGrid.toggleSelectionOnCtrlDown",
                Boolean.TRUE);

        // enable clear cell on startsEdit
        dataGrid.putClientProperty(
                "JDataGrid.clearCellOnStartsEdit",
                Boolean.TRUE);

        // enable autosets cell class on data type
        dataGrid.putClientProperty(
                "JDataGrid.autoSetsCellClass",
                Boolean.TRUE);

        // enable autoset cell value
        dataGrid.putClientProperty(
                "JDataGrid.autoSetsCellValue",
                Boolean.TRUE);

        // set selection style (modern or classic)
        dataGrid.putClientProperty(
                "JDataGrid.selectionStyle",
                "Modern");

        // modify selection border painted
        dataGrid.setSelectionBorderPainted(true);

        // modify fill handle painted
        dataGrid.setFillHandlePainted(true);

        // set editing stop behavior
        dataGrid.setEditingStopBehavior(2);

        // set cell selection enabled
        dataGrid.setCellSelectionEnabled(true);

        // set selected cell
        dataGrid.selectCell(0, 0, true);

        // turn off auto resize
        dataGrid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // surrender focus on keystroke
        dataGrid.setSurrendersFocusOnKeystroke(true);

        return dataGrid;
    }

    protected DataGridModel createModel() {
        // A new 99 by 26 model on every call; nothing is shared between calls.
        DataGridModel model = new DefaultDataGridModel(MIN_ROWS, MIN_COLUMNS);
        return model;
    }

    public AbstractChart getAbstractChart() {
        // Creates the chart on first use, like getChart.
        return getChart();
    }

    private JDataGridChart getChart() {
        // Lazily created; setDataGrid calls this during construction, so the chart field is set
        // before the south panel's bars read it.
        if (chart == null) {
            chart = createChart();
        }

        return chart;
    }

    private JDataGridChart createChart() {
        JDataGridChart chart = new JDataGridChart();

        return chart;
    }

    private JPanel createNorthPanel() {
        menuBar = createMenuBar(MAIN_MENUBAR);
        // Recent Files goes in the File menu, in a group of its own above Close and Exit.
        JMenu fileMenu = menuBar.getMenu(0);
        // With n items, inserting at n minus 2 puts Recent Files just before the last two items;
        // for Open, Save, Save As, Close, Exit it lands before Close, and the separator then
        // inserted at 6 minus 2 falls between Recent Files and Close.
        fileMenu.insert(createMRUMenu(), fileMenu.getItemCount() - 2);
        fileMenu.insertSeparator(fileMenu.getItemCount() - 2);
        toolBar = createToolBar(MAIN_TOOLBAR);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(menuBar, BorderLayout.NORTH);

        toolBarPanel = new JPanel(new BorderLayout());
        toolBarPanel.add(toolBar, BorderLayout.NORTH);
        // The style and formula bars are created here, before setDataGrid runs, so setDataGrid
        // finds the style bar and gives it default attributes.
        toolBarPanel.add(getStyleBar(), BorderLayout.CENTER);
        toolBarPanel.add(getFormulaBar(), BorderLayout.SOUTH);

        panel.add(toolBarPanel, BorderLayout.CENTER);
        return panel;
    }

    private JPanel createSouthPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The shape and chart bars are created here, after setDataGrid, so the chart field they
        // read directly is already set.
        panel.add(getStatusBar(), BorderLayout.CENTER);
        panel.add(getShapeBar(), BorderLayout.NORTH);
        panel.add(getChartBar(), BorderLayout.WEST);
        southPanel = panel;
        return panel;
    }

    // shape toolbar//////////////////////////////////////////////////////////
    private JShapeBar getShapeBar() {
        return getShapeBar(true);
    }

    /**
     * Returns the cached bar; with create false it returns null instead of building one, which
     * lets setDataGrid retarget only existing bars.
     */
    private JShapeBar getShapeBar(boolean create) {
        JShapeBar shapeBar = null;

        if (toolBarMap != null) {
            shapeBar = (JShapeBar) toolBarMap.get("shapeBar");
        }

        if (create && shapeBar == null) {
            shapeBar = createShapeBar();
            toolBarMap.put("shapeBar", shapeBar);
        }

        return shapeBar;
    }

    private JShapeBar createShapeBar() {
        // Reads the chart field rather than getChart, so it relies on the chart having been
        // created before this bar.
        JShapeBar shapeBar = new JShapeBar(this);
        shapeBar.setForComponent(chart);
        shapeBar.addMouseListener(getHandler());

        return shapeBar;
    }

    // chart toolbar//////////////////////////////////////////////////////////
    private JChartBar getChartBar() {
        return getChartBar(true);
    }

    /**
     * Same caching as the shape bar, under the key chartBar.
     */
    private JChartBar getChartBar(boolean create) {
        JChartBar chartBar = null;

        if (toolBarMap != null) {
            chartBar = (JChartBar) toolBarMap.get("chartBar");
        }

        if (create && chartBar == null) {
            chartBar = createChartBar();
            toolBarMap.put("chartBar", chartBar);
        }

        return chartBar;
    }

    private JChartBar createChartBar() {
        // Also reads the chart field directly and relies on it already existing.
        JChartBar chartBar = new JChartBar(this);
        chartBar.setForComponent(chart);
        chartBar.addMouseListener(getHandler());

        return chartBar;
    }

    // MRU menu///////////////////////////////////////////////////////////////
    private JMenu createMRUMenu() {
        // The submenu starts with MRU_COUNT hidden items; updateMRUMenuItems shows one per
        // remembered file.
        JMenu menu = createMenu("recent-file");//作为子菜单!
        menu.setIcon(ICON_16X16);
        addMRUMenuItem(menu);

        return menu;
    }

    private void addMRUMenuItem(JMenu menu) {
        // Items are added in order and kept in mruMenuItems, so an item's index there is the index
        // of its file in mruFiles.
        for (int i = 0; i < MRU_COUNT; i++) {
            JMenuItem item = new JMenuItem();
            item.setActionCommand(MRU_COMMAND);
            item.addActionListener(getHandler());
            item.setIcon(ICON_16X16);

            item.setVisible(false);
            mruMenuItems.add(item);
            menu.add(item);
        }
    }

    private void updateMRUMenuItems() {
        // Hides every item, then labels and shows one per file, numbered from 1: for files b.xls
        // and a.csv the menu shows 1.b.xls and 2.a.csv and items 3 and 4 stay hidden. mruFiles
        // never holds more than MRU_COUNT entries, so each lookup is in range.
        int n = mruMenuItems.size();

        for (int i = 0; i < n; i++) {
            JMenuItem item = (JMenuItem) mruMenuItems.get(i);
            item.setText("");
            item.setVisible(false);
        }

        int n1 = mruFiles.size();

        for (int i = 0; i < n1; i++) {
            File f = (File) mruFiles.get(i);
            JMenuItem item = (JMenuItem) mruMenuItems.get(i);
            item.setText((i + 1) + "." + f.getName());
            item.setVisible(true);
        }
    }

    // Orientation menu/////////////////////////////////////////////////////////////
    private JMenu createOrientationMenu() {
        JMenu menu = new JMenu("Orientation");
        menu.setMnemonic('O');

        ActionListener orientationListener = new OrientationActionListener();

        ButtonGroup group = new ButtonGroup();
        JRadioButtonMenuItem rbItem = new JRadioButtonMenuItem("Left To Right");
        rbItem.setMnemonic('L');
        rbItem.setActionCommand("lefttoright");
        rbItem.addActionListener(orientationListener);
        group.add(rbItem);
        menu.add(rbItem);

        rbItem = new JRadioButtonMenuItem("Right To Left");
        rbItem.setMnemonic('R');
        rbItem.setActionCommand("righttoleft");
        rbItem.addActionListener(orientationListener);
        group.add(rbItem);
        menu.add(rbItem);

        rbItem = new JRadioButtonMenuItem("Unknown");
        rbItem.setMnemonic('U');
        rbItem.setSelected(true);
        rbItem.setActionCommand("unknown");
        rbItem.addActionListener(orientationListener);
        group.add(rbItem);
        menu.add(rbItem);
        return menu;
    }

    private class OrientationActionListener
            implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            Window w = getFrame();
            ComponentOrientation orientation = null;

            if (command.equals("lefttoright")) {
                orientation = ComponentOrientation.LEFT_TO_RIGHT;
            } else if (command.equals("righttoleft")) {
                orientation = ComponentOrientation.RIGHT_TO_LEFT;
            } else if (command.equals("unknown")) {
                orientation = ComponentOrientation.UNKNOWN;
            }
            setComponentTree(w, orientation);
            resizeWindow(w);
        }
    }

    private void setComponentTree(Component c,
            ComponentOrientation orientation) {
        // Sets the orientation on every descendant of the given component, not on the component
        // itself, and invalidates each so the next validation lays them out again.
        if (c instanceof Container) {
            Component[] components = ((Container) c).getComponents();

            for (int i = 0; i < components.length; i++) {
                components[i].setComponentOrientation(orientation);
                components[i].invalidate();
                setComponentTree(components[i], orientation);
            }
        }
    }

    private JMenuItem createMenuItem(String name, int mnemonic,
            ActionListener listener, String command) {
        JMenuItem item = new JMenuItem(name);
        item.setMnemonic(mnemonic);
        item.addActionListener(listener);
        item.setActionCommand(command);

        return item;
    }

    private JMenuItem createCheckBoxMenuItem(String name, int mnemonic,
            ActionListener listener, String command) {
        JMenuItem item = new JCheckBoxMenuItem(name);
        item.setMnemonic(mnemonic);
        item.setSelected(true);
        item.addActionListener(listener);
        item.setActionCommand(command);

        return item;
    }

    private JFormulaBar getFormulaBar() {
        return getFormulaBar(true);
    }

    /**
     * Same caching as the other bars, under the key formulaBar.
     */
    private JFormulaBar getFormulaBar(boolean create) {
        JFormulaBar formulaBar = null;

        if (toolBarMap != null) {
            formulaBar = (JFormulaBar) toolBarMap.get("formulaBar");
        }

        if (create && formulaBar == null) {
            formulaBar = createFormulaBar();
            toolBarMap.put("formulaBar", formulaBar);
        }

        return formulaBar;
    }

    private JFormulaBar createFormulaBar() {
        JFormulaBar formulaBar = new JFormulaBar(this);
        formulaBar.addMouseListener(getHandler());
        return formulaBar;
    }

    // style toolbar/////////////////////////////////////////////////////////////
    private JStyleBar getStyleBar() {
        return getStyleBar(true);
    }

    /**
     * Same caching as the other bars, under the key styleBar.
     */
    private JStyleBar getStyleBar(boolean create) {
        JStyleBar styleBar = null;

        if (toolBarMap != null) {
            styleBar = (JStyleBar) toolBarMap.get("styleBar");
        }

        if (create && styleBar == null) {
            styleBar = createStyleBar();
            toolBarMap.put("styleBar", styleBar);
        }

        return styleBar;
    }

    private JStyleBar createStyleBar() {
        // Not floatable; the handler receives its change events and applies the changed attributes
        // to the grid.
        JStyleBar styleBar = new JStyleBar();
        styleBar.setFloatable(false);
        styleBar.addChangeListener(getHandler());
        styleBar.addMouseListener(getHandler());

        return styleBar;
    }

    // misc methods//////////////////////////////////////////////////////////////
    public void doRowHeight() {
        // Uses the row from the last row-header popup; nothing happens when none was hit.
        int leadRow = actionRow;

        if (leadRow == -1) {
            return;
        }

        int rowHeight = dataGrid.getRowHeight(leadRow);

        // A 9-column field prefilled with the current height; selecting all on focus makes typing
        // replace the old value.
        JTextField message = new JTextField(9);
        message.addFocusListener(new FocusListener() { // select all text on gain
            public void focusGained(FocusEvent e) {
                message.selectAll();
            }

            public void focusLost(FocusEvent e) {
            }
        });
        message.setHorizontalAlignment(JTextField.TRAILING);
        message.setText(rowHeight + "");

        String title = getString("rowHeightDialog-title");
        int value = JOptionPane.showOptionDialog(this, message, title,
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE, null, null, null);

        // An empty entry changes nothing, a non-integer is logged at FINER and ignored, and any
        // integer is passed on to setRowHeight as typed.
        if (value == JOptionPane.OK_OPTION) {
            String s = message.getText();

            if ((s == null) || s.equals("")) {
                return;
            }

            try {
                int height = Integer.parseInt(s);
                dataGrid.setRowHeight(leadRow, height);
            } catch (NumberFormatException e) {
                log.log(Level.FINER, e.getMessage(), e);
            }
        }
    }

    public void doColumnWidth() {
        // Uses the column from the last column-header popup; nothing happens when none was hit.
        int leadColumn = actionColumn;

        if (leadColumn == -1) {
            return;
        }

        int columnWidth = dataGrid.getColumnWidth(leadColumn);

        JTextField message = new JTextField(9);
        message.addFocusListener(new FocusListener() { // select all text on gain
            public void focusGained(FocusEvent e) {
                message.selectAll();
            }

            public void focusLost(FocusEvent e) {
            }
        });
        message.setHorizontalAlignment(JTextField.TRAILING);
        message.setText(columnWidth + "");

        String title = getString("columnWidthDialog-title");
        int value = JOptionPane.showOptionDialog(this, message, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, null, null);

        // Same handling as the row height dialog: empty input is ignored, a non-integer is logged
        // at FINER, and any integer goes to setColumnWidth.
        if (value == JOptionPane.OK_OPTION) {
            String s = message.getText();

            if ((s == null) || s.equals("")) {
                return;
            }

            try {
                int width = Integer.parseInt(s);
                dataGrid.setColumnWidth(leadColumn, width);
            } catch (NumberFormatException e) {
                log.log(Level.FINER, e.getMessage(), e);
            }
        }
    }

    public void doShowColumn() {
        doColumnVisible(true);
    }

    public void doHideColumn() {
        doColumnVisible(false);
    }

    private void doColumnVisible(boolean visible) {
        // Hiding acts only on the column from the header popup. Showing acts on every column of
        // the selected block, and only when its first column is fully selected: selecting columns
        // C to E by their headers makes columns 2, 3 and 4 visible.
        if (!visible) {
            if (actionColumn != -1) {
                dataGrid.setColumnVisible(actionColumn, visible);
            }
        } else {
            Cell c = dataGrid.getSelectedCell();
            if (c != null && dataGrid.isFullColumnSelected(c.getFirstColumn())) {
                int i0 = c.getFirstColumn();
                int i1 = c.getLastColumn();
                for (; i0 <= i1; i0++) {
                    dataGrid.setColumnVisible(i0, visible);
                }
            }
        }
    }

    public void doShowRow() {
        doRowVisible(true);
    }

    public void doHideRow() {
        doRowVisible(false);
    }

    private void doRowVisible(boolean visible) {
        // Same rules as columns: hiding uses the row from the header popup, showing needs a fully
        // selected row block and makes each of its rows visible.
        if (!visible) {
            if (actionRow != -1) {
                dataGrid.setRowVisible(actionRow, visible);
            }
        } else {
            Cell c = dataGrid.getSelectedCell();
            if (c != null && dataGrid.isFullRowSelected(c.getFirstRow())) {
                int i0 = c.getFirstRow();
                int i1 = c.getLastRow();
                for (; i0 <= i1; i0++) {
                    dataGrid.setRowVisible(i0, visible);
                }
            }
        }
    }

    public void doNew() {
        // Without a workbook the current grid is reset in place. With one, a new bean opens in its
        // own frame or internal frame when this bean sits in one; otherwise the current bean gets
        // a fresh three-sheet book.
        if (getWorkBook() == null) {
            // Passing null clears the file and URL, empties undo history and retitles the window;
            // the recent-files list is left as it is.
            setCurrentFile(null);
            setData(createModel());
            dataGrid.selectCell(0, 0, true);
        } else {
            JFrame frame = getFrame();
            JInternalFrame internalFrame = getInternalFrame();
            if (frame != null) {
                JDataGridBean bean = new JDataGridBean();
                bean.showFrame();
            } else if (internalFrame != null) {
                JDataGridBean bean = new JDataGridBean();
                bean.showInternalFrame(internalFrame);
            } else {
                setCurrentFile(null);
                setData(createWorkBook());
                dataGrid.selectCell(0, 0, true);
            }
        }
    }

    private String formatOpenMsg(File f) {
        String msg = f.getName();

        return MessageFormat.format(getString("openfile.msg"),
                new String[]{msg});
    }

    private void doOpen(File f) {
        // A null file is ignored; otherwise it goes through the array path like a chooser
        // selection.
        if (f == null) {
            return;
        }

        File[] files = new File[1];
        files[0] = f;
        doOpen(files);
    }

    protected void doOpen(URL[] urls) {
        doOpenImpl(urls);
    }

    private void doOpenImpl(final Object[] urls) {
        // The first location opens in this bean and each further one in a new bean shown in its
        // own frame; an empty array does nothing.
        for (int i = 0; i < urls.length; i++) {
            Object url = urls[i];
            if (i == 0) {
                doOpenImpl(this, url);
            } else {
                JDataGridBean bean = new JDataGridBean();
                bean.showFrame();
                doOpenImpl(bean, url);
            }
        }
    }

    private static void doOpenImpl(JDataGridBean bean, Object urlObject) {
        // Reading runs as a background SwingWorker task that is given the target bean.
        SwingWorker worker = new JTableReadTableModelTask(urlObject, null, bean);
        worker.execute();
    }

    /**
     * Sets the data (work book or table model) of this JDataGridBean. If the data object is a work book, then it
     * will be displayed in a tabbed sheet at the bottom of the scroll pane, each sheet
     * corresponding to a worksheet in a spreadsheet. Otherwise, if the data object is a table model,
     * the model will be displayed in the scroll pane.
     * @param object a data object. If it is a work book, then it will be displayed
     * in a tabbed sheet at the bottom of the scroll pane, each sheet corresponding
     * to a worksheet in a spreadsheet. Otherwise, if the data object is a table model,
     * the model will be displayed in the scroll pane.
     */
    public void setData(Object object) {
        // Chart nodes belong to the data being replaced, so they are cleared first. A workbook
        // goes through setWorkBook; a plain table model first detaches any workbook, collapsing
        // the sheet tabs, then becomes the grid's model; any other object only clears the chart.
        if (chart != null) {
            chart.getChart().removeAllNode();
        }
        if (object instanceof WorkBook) {
            WorkBook book = (WorkBook) object;
            setWorkBook(book);
        } else if (object instanceof TableModel) {
            setWorkBook(null);
            TableModel model = (TableModel) object;
            dataGrid.setModel(model);
        }
    }

    /**
     * Returns the data (work book or table model) of this JDataGridBean.
     * @return the work book of this JDataGridBean or the table model of this JDataGrid.
     */
    public Object getData() {
        // The workbook when there is one, else the grid's current table model.
        if (getWorkBook() != null) {
            return getWorkBook();
        } else {
            return dataGrid.getModel();
        }
    }

    protected void doOpen(File[] files) {
        doOpenImpl(files);
    }

    public void doOpen() {
        // The chooser starts in the current directory and preselects the first specific filter
        // that accepts the current file, so reopening offers the same file type.
        JFileChooser fc = createFileChooser(false);

        if (getCurrentDirectory() != null) {
            fc.setCurrentDirectory(getCurrentDirectory());
        }

        // allow multiple file selection
        fc.setMultiSelectionEnabled(true);

        // set current filter
        File currentFile = getCurrentFile();

        if (currentFile != null) {
            FileFilter[] a = fc.getChoosableFileFilters();

            for (int i = 0; i < a.length; i++) {
                FileFilter filter = a[i];

                if ((filter != fc.getAcceptAllFileFilter())
                        && filter.accept(currentFile)) {
                    fc.setFileFilter(filter);

                    break;
                }
            }
        }

        // Every selected file is opened: the first in this bean and each further one in a new
        // window.
        int retValue = fc.showOpenDialog(this);

        if (retValue == JFileChooser.APPROVE_OPTION) {
            File[] a = fc.getSelectedFiles();
            doOpen(a);
        }
    }

    private static void doSaveImpl(JDataGridBean bean, Object urlObject) {
        // The task is stored in saveTask before it starts, so doBeforeClose can wait on the save
        // it has just triggered.
        JTableWriteTableModelTask task = new JTableWriteTableModelTask(urlObject, null, bean);
        bean.saveTask = task;
        task.execute();
    }

    /**
     * The most recently started save task; doBeforeClose clears it before saving so it never waits
     * on an older save.
     */
    private SwingWorker saveTask;

    /** Saves to a filename or a URL. */
    private void doSave(Object urlObject) {
        // A null location is ignored.
        if (urlObject == null) {
            return;
        }
        doSaveImpl(this, urlObject);
    }

    public void doSave() {
        // When a client is set it handles saving and nothing is written from here, so saveTask is
        // left as it was.
        if (dataGridClient != null) {
            dataGridClient.doSave();
            return;
        }
        // Saves to the file when there is one, else to the URL; with neither, Save As asks for a
        // file.
        if (file == null && url == null) {
            doSaveAs();
        } else {
            Object urlObject = null;
            if (file != null) {
                urlObject = file;
            } else if (url != null) {
                urlObject = url;
            }
            doSave(urlObject);
        }
    }

    public void doSaveAs() {
        JFileChooser fc = createFileChooser(true);

        if (getCurrentDirectory() != null) {
            fc.setCurrentDirectory(getCurrentDirectory());
        }

        int retValue = fc.showSaveDialog(this);

        if (retValue == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            // A name without an extension gets the chosen filter's preferred one in the same
            // directory, so report saved with the CSV filter becomes report.csv; a filter that is
            // not a DefaultFileFilter adds nothing.
            String format = DefaultFileFilter.getExtensionName(f);

            // if no suffix, set suffix based on filter
            if (format == null) {
                FileFilter fileFilter = fc.getFileFilter();
                if (fileFilter instanceof DefaultFileFilter) {
                    format = ((DefaultFileFilter) fileFilter).
                            getPreferredExtensionName();
                    String name = f.getName() + "." + format;
                    f = new File(f.getParent(), name);
                }
            }

            // prompt on overwrite
            if (f.exists()) {
                int option = JOptionPane.showConfirmDialog(this,
                        getString("overideConfirmMessage") + " " + f.getName()
                        + " ?", null, JOptionPane.YES_NO_OPTION);

                if (option != JOptionPane.OK_OPTION) {
                    return;
                }
            }

            doSave(f);
        }
    }

    public void doPageSetup() {
        // Page setup is held by the cached print preview, so it carries over to later prints.
        getPrintPreview().pageSetup();
    }

    public void doPrint() {
        // The printable is built from the current print properties at the moment of printing.
        getPrintPreview().print(createPrintable(dataGrid));
    }

    public void doPrintPreview() {
        // The preview opens in whatever hosts this bean: a frame, an internal frame, an applet, or
        // a new frame when there is none.
        JPrintPreview printPreview = getPrintPreview();
        JFrame frame = getFrame();
        JInternalFrame internalFrame = getInternalFrame();
        final Applet applet = (Applet) SwingUtilities.getAncestorOfClass(Applet.class,
                this);

        if (frame != null) {
            printPreview.showFrame(frame);
        } else if (internalFrame != null) {
            printPreview.showInternalFrame(internalFrame);
        } else if (applet != null) {
            printPreview.showApplet(applet);
        } else {
            printPreview.showFrame();
        }

        // The print data is set in a later event, after the preview has been shown.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                printPreview.setPrintData(createPrintable(dataGrid));
            }
        });
    }

    private void doMRU(int index) {
        // Indexes outside the list are ignored, including the -1 indexOf gives for a source that
        // is not a Recent Files item.
        if ((index >= 0) && (index < mruFiles.size())) {
            File f = (File) mruFiles.get(index);
            doOpen(f);
        }
    }

    protected void doBeforeClose()
            throws ActionVetoException {
        // Answering No lets the close go ahead without saving; Cancel or closing the dialog vetoes
        // it.
        int option = JOptionPane.showConfirmDialog(this,
                getString("saveConfirmMessage"));

        if (option == JOptionPane.OK_OPTION) {
            // Cleared first, so after doSave a non-null saveTask is the save just started; when
            // Save As is cancelled or a client handles the save, it stays null and the close goes
            // ahead.
            saveTask = null;
            doSave();
            // The save runs in the background: the close waits for it, and a failed save cancels
            // the close.
            if (saveTask != null) {
                try {
                    // get blocks until the background save finishes and throws when it failed,
                    // which turns into a veto.
                    saveTask.get();
                } catch (Exception e) {
                    throw new ActionVetoException(e.getMessage());
                }
            }
        } else if (option != JOptionPane.NO_OPTION) {
            throw new ActionVetoException("Action canceled");
        }
    }

    // edit actions//////////////////////////////////////////////////////////
    public void doUndo() {
        // The manager's undoTo override reselects the cell the undone edit touched; a failure is
        // printed, and the actions are refreshed either way.
        UndoManager undo = getUndoManager();

        try {
            undo.undo();
        } catch (CannotUndoException ex) {
            ex.printStackTrace();
        }

        updateUndoActions();
    }

    public void doRedo() {
        UndoManager undo = getUndoManager();

        // The redoTo override reselects the cell the redone edit touched.
        try {
            undo.redo();
        } catch (CannotUndoException ex) {
            ex.printStackTrace();
        }

        updateUndoActions();
    }

    public void doCut(ActionEvent e) {
        invokeAction("cut", e);
    }

    public void doCopy(ActionEvent e) {
        invokeAction("copy", e);
    }

    public void doPaste(ActionEvent e) {
        invokeAction("paste", e);
    }

    private void invokeAction(String name, ActionEvent e) {
        // Runs the grid's own action under the given name, sourced from the grid and keeping the
        // original event's modifiers; a name with no bound action does nothing.
        ActionMap map = dataGrid.getActionMap();
        Action action = null;

        if (map != null) {
            action = map.get(name);
        }

        if (action != null) {
            action.actionPerformed(new ActionEvent(dataGrid,
                    ActionEvent.ACTION_PERFORMED, name, e.getModifiers()));
        }
    }

    public void doFind() {
        // The finder is created on first use and bound to the current grid.
        JTextFinder finder = getTextFinder();
        finder.setDialogType(JTextFinder.FIND_DIALOG);
        finder.showDialog(this);
    }

    public void doFindNext() {
        // Searches again with the finder's current settings.
        JTextFinder finder = getTextFinder();
        finder.findNext();
    }

    public void doReplace() {
        JTextFinder finder = getTextFinder();
        finder.setDialogType(JTextFinder.REPLACE_DIALOG);
        finder.showDialog(this);
    }

    public void doGoCell() {
        // The user types 1-based numbers: row 3 and column 2 select the zero-based cell at row 2,
        // column 1. Numbers outside the grid are ignored silently; non-numeric input shows an
        // error.
        String title = getString("goToCellDialog-title");
        String rowLabel = getString("goToCellDialog-rowText");
        JTextField rowField = new JTextField(9);
        String columnLabel = getString("goToCellDialog-columnText");
        JTextField columnField = new JTextField(9);
        Object[] message = new Object[4];
        message[0] = rowLabel;
        message[1] = rowField;
        message[2] = columnLabel;
        message[3] = columnField;

        int retValue = JOptionPane.showOptionDialog(this, message, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
                null, null);

        if (retValue == JOptionPane.OK_OPTION) {
            String rowText = rowField.getText();
            String columnText = columnField.getText();

            try {
                int row = Integer.parseInt(rowText);
                int column = Integer.parseInt(columnText);

                row--;
                column--;

                if ((row >= 0) && (row <= (dataGrid.getRowCount() - 1))
                        && (column >= 0) && (column <= (dataGrid.getColumnCount() - 1))) {
                    dataGrid.selectCell(row, column, true);
                }
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,
                        getString("goToCellDialog-errorMessage"));
            }
        }
    }

    /** Clear the selected cells. */
    public void doClear() {
        // Clears each rectangle of the selection list in turn.
        List l = dataGrid.getSelectionList();
        int n = l.size();
        for (int i = 0; i < n; i++) {
            Cell c = (Cell) l.get(i);
            clearCell(c);
        }
    }

    /** Clear all the cells. */
    public void doClearAll() {
        int rows = dataGrid.getRowCount();
        int cols = dataGrid.getColumnCount();
        // The whole grid is cleared as one range covering every row and column; an empty grid is
        // left alone.
        if (rows > 0 && cols > 0) {
            Cell c = new Cell(0, rows - 1, 0, cols - 1);
            clearCell(c);
        }
    }

    private void clearCell(Cell c) {
        TableModel model = dataGrid.getModel();
        // A data-grid model clears the range itself; any other table model is cleared through
        // ModelFactory.
        if (model instanceof AbstractDataGridModel) {
            boolean clear = ((AbstractDataGridModel) model).clear(c);
            if (clear) {
                System.out.println("The cell has been cleared and need not clear or \nCannot clear selected  cells");
            }
        } else {
            ModelFactory.clearTableModel(model, c);
        }
    }

    public void doSelectAll() {
        dataGrid.selectAll();
    }

    // view actions/////////////////////////////////////////////////////////
    private boolean isButtonSelected(ActionEvent e) {
        // The event source must be a button, such as a check-box menu item; its selected state
        // says whether the bar should show.
        return ((AbstractButton) e.getSource()).isSelected();
    }

    public void doViewToolBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        toolBar.setVisible(b);
    }

    public void doViewStyleBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        // Bars are attached and detached rather than hidden, so the toolbar panel gives their
        // space back; revalidate lays the panel out again.
        if (b) {
            if (getStyleBar().getParent() == null) {
                toolBarPanel.add(getStyleBar(), BorderLayout.CENTER);
            }
        } else {
            if (getStyleBar().getParent() != null) {
                toolBarPanel.remove(getStyleBar());
            }
        }
        toolBarPanel.revalidate();
    }

    public void doViewFormulaBar(ActionEvent e) {
        boolean b = isButtonSelected(e);

        // The formula bar returns to the SOUTH slot it was created in.
        if (b) {
            if (getFormulaBar().getParent() == null) {
                toolBarPanel.add(getFormulaBar(), BorderLayout.SOUTH);
            }
        } else {
            if (getFormulaBar().getParent() != null) {
                toolBarPanel.remove(getFormulaBar());
            }
        }
        toolBarPanel.revalidate();
    }

    public void doViewShapeBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        // The shape bar returns to the NORTH slot of the south panel.
        if (b) {
            if (getShapeBar().getParent() == null) {
                southPanel.add(getShapeBar(), BorderLayout.NORTH);
            }
        } else {
            if (getShapeBar().getParent() != null) {
                southPanel.remove(getShapeBar());
            }
        }
        southPanel.revalidate();
    }

    public void doViewChartBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        // The chart bar and status bar stay attached and are only hidden.
        getChartBar().setVisible(b);
    }

    public void doViewStatusBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        getStatusBar().setVisible(b);
    }

    public void doViewRowHeader(ActionEvent e) {
        boolean b = isButtonSelected(e);
        // The viewport holding the header is hidden rather than the header itself, so the scroll
        // pane's header area goes too; headers not inside a viewport are left alone.
        Component header = dataGrid.getRowHeader();
        if (header != null && header.getParent() instanceof JViewport) {
            header.getParent().setVisible(b);
        }
    }

    public void doViewColumnHeader(ActionEvent e) {
        boolean b = isButtonSelected(e);
        Component header = dataGrid.getTableHeader();
        if (header != null && header.getParent() instanceof JViewport) {
            header.getParent().setVisible(b);
        }
    }

    // format actions////////////////////////////////////////////////////
    public void doFormula() {
        // getFormulaBar creates the bar when needed, so the toggle always has a bar to act on.
        if (getFormulaBar() != null) {
            getFormulaBar().setVisible(!getFormulaBar().isVisible());
        }
    }

    // insert actions//////////////////////////////////////////////////////////
    public void doChart() {
        ComponentFactory.showInsertChartDialog(this);
    }

    public void doSpell() {
        JTextSpeller speller = getTextSpeller();
        speller.showDialog(this);
    }

    public void doInsertRowBefore() {
        doInsertRow(true);
    }

    public void doInsertRowAfter() {
        doInsertRow(false);
    }

    private void doInsertRow(boolean before) {
        // Works only on a DefaultDataGridModel. The new row goes at the lead row or just after it:
        // with the lead at row 4 it becomes row 4 or row 5.
        DefaultDataGridModel model = getModel();

        if (model != null) {
            int row = dataGrid.getSelectionModel().getLeadSelectionIndex();

            if (row != -1) {
                if (before) {
                    model.addRow(row, null);
                } else {
                    model.addRow(row + 1, null);
                }
            }
        }
    }

    public void doDeleteRow() {
        DefaultDataGridModel model = getModel();

        if (model != null) {
            Cell c = dataGrid.getSelectedCell();
            // A selection covering whole rows removes that whole block, so rows 2 to 4 selected
            // from the header go together; otherwise only the lead row is removed.
            if (c != null && c.isFullRow(0, model.getColumnCount() - 1)) {
                model.removeRow(c.getFirstRow(), c.getLastRow());
            } else {
                int row = dataGrid.getSelectionModel().getLeadSelectionIndex();

                if (row != -1) {
                    model.removeRow(row);
                }
            }
        }
    }

    public void doInsertColumnBefore() {
        doInsertColumn(true);
    }

    public void doInsertColumnAfter() {
        doInsertColumn(false);
    }

    private void doInsertColumn(boolean before) {
        // Same rules as rows, using the lead column: before inserts at it, after inserts one past
        // it.
        DefaultDataGridModel model = getModel();

        if (model != null) {
            int column = dataGrid.getColumnModel().getSelectionModel()
                    .getLeadSelectionIndex();

            if (column != -1) {
                if (before) {
                    model.addColumn(column, null);
                } else {
                    model.addColumn(column + 1, null);
                }
            }
        }
    }

    public void doDeleteColumn() {
        DefaultDataGridModel model = getModel();

        if (model != null) {

            Cell c = dataGrid.getSelectedCell();

            // A selection covering whole columns removes that block; otherwise only the lead
            // column is removed.
            if (c != null && c.isFullColumn(0, model.getRowCount() - 1)) {
                model.removeColumn(c.getFirstColumn(), c.getLastColumn());
            } else {
                int column = dataGrid.getColumnModel().getSelectionModel()
                        .getLeadSelectionIndex();

                if (column != -1) {
                    model.removeColumn(column);
                }
            }
        }
    }

    public void doMergeCell() {
        // The span model decides whether the selection can be merged; a refusal is reported in a
        // dialog.
        Cell c = dataGrid.getSelectedCell();
        CellSpanModel model = dataGrid.getCellSpanModel();

        if (c != null && model != null && !model.merge(c)) {
            JOptionPane.showMessageDialog(this, getString("mergeCellErrorMessage"));
        }
    }

    public void doSplitCell() {
        // Splitting likewise reports a refusal in a dialog.
        Cell c = dataGrid.getSelectedCell();
        CellSpanModel model = dataGrid.getCellSpanModel();

        if (c != null && model != null && !model.split(c)) {
            JOptionPane.showMessageDialog(this, getString("splitCellErrorMessage"));
        }
    }

    // data actions//////////////////////////////////////////////////////////
    public void doSort() {
        ComponentFactory.showSortDialog(this);
    }

    public void doSortAscending() {
        doSort(true);
    }

    public void doSortDescending() {
        doSort(false);
    }

    private void doSort(boolean ascending) {
        Cell c = dataGrid.getSelectedCell();
        DefaultDataGridModel model = getModel();

        if (c != null && model != null) {
            //handle columns only for now
            int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
            int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();
            // With byColumn false, the sort key is the lead column's offset inside the selection:
            // a selection over columns 2 to 5 with the lead on column 4 sorts by offset 2, and a
            // lead outside the selection gives offset 0.
            boolean byColumn = false;
            int index = 0;

            if (byColumn) {
                if (c.containsRow(leadRow)) {
                    index = leadRow - c.getFirstRow();
                }
            } else {
                if (c.containsColumn(leadColumn)) {
                    index = leadColumn - c.getFirstColumn();
                }
            }
            model.sort(c, ascending, index, byColumn, true);

        }
    }

    public void doColumnName() {
        // The column from the last header popup wins; without one, the lead column is renamed. A
        // cancelled dialog returns null and keeps the old name.
        int column = actionColumn;

        if (column == -1) {
            column = dataGrid.getColumnModel().getSelectionModel()
                    .getLeadSelectionIndex();
        }

        if (column == -1) {
            return;
        }

        DataGridModel model = dataGrid.getDataGridModel();

        if ((column >= 0) && (model != null)) {
            String name = JOptionPane.showInputDialog(this,
                    getString("columnNameDialog-message"));

            if (name != null) {
                model.setColumnName(name, column);
            }
        }
    }

    // extra insert actions//////////////////////////////////////////////////////
    public void doCellAttributes() {
        ComponentFactory.showCellAttributesDialog(this);
    }

    public void doFunction() {
        ComponentFactory.showInsertFunctionDialog(this);
    }

    public void doHyperlink() {
        ComponentFactory.showInsertHyperlinkDialog(this);
    }

    public void doImage() {
        ComponentFactory.showInsertImageDialog(this);
    }

    // window actions/////////////////////////////////////////////////////////
    public void doFreeze() {
        // Toggles freezing: any frozen row or column is cleared with (0, 0); otherwise the grid
        // freezes at the lead cell, so a lead at row 3, column 2 freezes there. The handler then
        // relabels the action and stores the freeze in the selected sheet.
        if (dataGrid.getFreezeRow() > 0 || dataGrid.getFreezeColumn() > 0) {
            dataGrid.setFreezeCell(0, 0);
        } else {
            int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
            int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();

            if (leadRow != -1 && leadColumn != -1) {
                dataGrid.setFreezeCell(leadRow, leadColumn);
            }
        }
    }

    private void configureFreezeAction(boolean freeze) {
        // The label is swapped to the unfreeze text while frozen and back to the freeze text
        // otherwise.
        Action a = getAction("freeze");
        String name = freeze ? getString("unfreeze.name") : getString("freeze.name");
        if (a != null) {
            a.putValue(Action.NAME, name);
        }
    }

    private void configureDataGrid(JDataGrid grid) {
        // An extra split grid shares every model with the main grid, so data, selection and sizes
        // stay the same in all four panes.
        grid.setModel(dataGrid.getModel());
        grid.setCellSelectionModel(dataGrid.getCellSelectionModel());
        grid.setRowSizeModel(dataGrid.getRowSizeModel());
        grid.setColumnSizeModel(dataGrid.getColumnSizeModel());
    }

    private void configureScrollPane(JScrollPane scrollPane,
            boolean rowHeader, boolean columnHeader,
            boolean showHorizontalBar, boolean showVerticalBar) {
        if (!showHorizontalBar) {
            scrollPane.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        } else {
            scrollPane.setHorizontalScrollBarPolicy(
                    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
        if (!showVerticalBar) {
            scrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        } else {
            scrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        }
        // addNotify reaches the grid, and JTable installs its headers into the enclosing scroll
        // pane from addNotify, so both header viewports exist before their visibility is set.
        scrollPane.addNotify();
        scrollPane.getRowHeader().setVisible(rowHeader);
        scrollPane.getColumnHeader().setVisible(columnHeader);
    }

    public void doSplit() {
        // Unsplitting moves the dividers to (0, 0), restores the main grid's scroll pane with both
        // headers and both bars, and makes it the center panel's only child again.
        if (asplitPane != null && (asplitPane.getDividerX() > 0
                || asplitPane.getDividerY() > 0)) {
            asplitPane.setDividerLocation(0, 0);
            configureSplitAction(false);
            // The main grid sits in a viewport inside its scroll pane, so two getParent steps
            // reach the scroll pane.
            JScrollPane scrollPane = (JScrollPane) ((dataGrid.getParent()).getParent());
            configureScrollPane(scrollPane, true, true, true, true);
            centerPanel.removeAll();
            centerPanel.add(scrollPane, BorderLayout.CENTER);
        } else {
            configureSplitAction(true);
            int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
            int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();

            if (leadRow != -1 && leadColumn != -1) {
                // The dividers go to the lead cell's top-left corner: a lead cell at x 150, y 32
                // puts them at (150, 32).
                Rectangle bounds = dataGrid.getCellRect(leadRow, leadColumn, false);
                int x = bounds.x;
                int y = bounds.y;
                if (asplitPane == null) {
                    asplitPane = new ASplitPane();
                    asplitPane.removeAll();
                    dataGridList = new java.util.ArrayList(3);

                    JDataGrid grid = createDataGrid();
                    configureDataGrid(grid);
                    JScrollPane scrollPane = new JScrollPane(grid);
                    // Top-left shows both headers and no bars, top-right the column header and
                    // vertical bar, bottom-right both bars and no headers; the main scroll pane
                    // becomes bottom-left with the row header and horizontal bar.
                    configureScrollPane(scrollPane, true, true, false, false);
                    dataGridList.add(grid);
                    asplitPane.add(scrollPane, "top-left");

                    grid = createDataGrid();
                    configureDataGrid(grid);
                    scrollPane = new JScrollPane(grid);
                    configureScrollPane(scrollPane, false, true, false, true);
                    dataGridList.add(grid);
                    asplitPane.add(scrollPane, "top-right");

                    grid = createDataGrid();
                    configureDataGrid(grid);
                    scrollPane = new JScrollPane(grid);
                    configureScrollPane(scrollPane, false, false, true, true);
                    dataGridList.add(grid);
                    asplitPane.add(scrollPane, "bottom-right");
                }
                // The center panel's first child is the main scroll pane unless the view is
                // already split, in which case only the dividers move.
                Component c = centerPanel.getComponent(0);
                if (!(c instanceof ASplitPane)) {
                    centerPanel.removeAll();
                    centerPanel.add(asplitPane, BorderLayout.CENTER);
                    //设置左下灰色框
                    if (c instanceof JScrollPane) {
                        asplitPane.add((JScrollPane) c, "bottom-left");
                        JScrollPane scrollPane = (JScrollPane) c;
                        configureScrollPane(scrollPane, true, false, true, false);
                    }
                }
                asplitPane.setDividerLocation(x, y);
            }
        }
    }

    private void configureSplitAction(boolean split) {
        // The label reads unsplit while split and split otherwise.
        Action a = getAction("split");
        String name = split ? getString("unsplit.name") : getString("split.name");
        if (a != null) {
            a.putValue(Action.NAME, name);
        }
    }

    public void doNewWindow() {
        // The new window shares this bean's workbook, or its table model when there is no book, so
        // edits in either window show in both.
        JDataGridBean bean = new JDataGridBean();

        if (getWorkBook() != null) {
            bean.setWorkBook(getWorkBook());
        } else {
            bean.setWorkBook(null);
            bean.getDataGrid().setModel(dataGrid.getModel());
        }
        bean.showFrame();
    }

    public void doComment() {
        // Inserting and editing a comment are the same operation.
        doInsertComment0();
    }

    public void doInsertComment() {
        doInsertComment0();
    }

    public void doDeleteComment() {
        // Removes the lead cell's comment: its chart node goes, and a copy of the cell's
        // attributes without the comment replaces the old set.
        int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
        int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();

        if (leadRow != -1 && leadColumn != -1) {
            AttributeSet as = dataGrid.getCellAttributes(leadRow, leadColumn);

            if (as != null) {
                CellStyle.Comment comment = CellStyle.getComment(as);
                if (comment != null) {
                    if (comment.getHelper() instanceof Node) {
                        Node node = (Node) comment.getHelper();
                        getAbstractChart().getChart().removeNode(node);
                    }
                    MutableAttributeSet a = new SimpleAttributeSet();
                    a.addAttributes(as);
                    a.removeAttribute(CellStyle.COMMENT);
                    dataGrid.setCellAttributes(a, leadRow, leadColumn);
                }
            }
        }
    }

    private Node createCommentNode(CellStyle.Comment comment, int row, int column) {
        // The node is a 120 by 80 rectangle placed right of the cell: a cell at x 75, y 16, 75
        // wide, gives a node at (150, 16). It is added to the chart at index 0.
        Rectangle rect = dataGrid.getCellRect(row, column, false);
        RectangleNode node = new RectangleNode();
        node.setBounds(rect.x + rect.width, rect.y, 120, 80);
        if (comment != null) {
            node.setUserObject(comment.getText());
        }
        AbstractChart chart = getAbstractChart();
        chart.getChart().addNode(node, 0);
        return node;
    }

    private void doInsertComment0() {
        // Edits the lead cell's comment in its chart node, reusing the existing node or making a
        // new one; the text is written back when editing stops.
        int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
        int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();

        if (leadRow != -1 && leadColumn != -1) {

            Node commentNode = null;
            AttributeSet as = dataGrid.getCellAttributes(leadRow, leadColumn);

            if (as != null) {
                CellStyle.Comment comment = CellStyle.getComment(as);
                if (comment != null && comment.getHelper() instanceof Node) {
                    commentNode = (Node) comment.getHelper();
                }
            }

            final AbstractChart chart = getAbstractChart();
            final Node node = commentNode != null ? commentNode : createCommentNode(null, leadRow, leadColumn);
            chart.getChart().select(node);
            chart.getChart().startEditingAtNode(node);
            ((JScrollPane) chart.getChart().getEditorComponent()).getViewport().getView().requestFocusInWindow();
            final AbstractCellEditor editor = chart.getChart().getEditor();
            // The listener removes itself on stop and on cancel, so each edit session is handled
            // once.
            CellEditorListener listener = new CellEditorListener() {

                public void editingStopped(ChangeEvent e) {
                    editor.removeCellEditorListener(this);
                    String text = (String) editor.getCellEditorValue();
                    String author = null;
                    Object helper = node;
                    // Empty text counts as no comment: the attribute is dropped and the node
                    // removed.
                    if (text != null && text.length() == 0) {
                        text = null;
                    }

                    AttributeSet as = dataGrid.getCellAttributes(leadRow, leadColumn);

                    if (text != null) {
                        CellStyle.Comment comment = new CellStyle.Comment(text, author, helper);

                        MutableAttributeSet a = new SimpleAttributeSet();
                        if (as != null) {
                            a.addAttributes(as);
                        }
                        CellStyle.setComment(a, comment);
                        dataGrid.setCellAttributes(a, leadRow, leadColumn);

                        // A saved comment's node is hidden; hovering the cell shows it again
                        // through mouseMoved.
                        node.setVisible(false);
                        chart.getChart().removeSelection(node);
                    } else {
                        if (as != null) {
                            MutableAttributeSet a = new SimpleAttributeSet();
                            a.addAttributes(as);
                            a.removeAttribute(CellStyle.COMMENT);
                            dataGrid.setCellAttributes(a, leadRow, leadColumn);
                        }
                        chart.getChart().removeNode(node);
                    }
                }

                // Cancelling only detaches the listener; the attributes and the node stay as they
                // were.
                public void editingCanceled(ChangeEvent e) {
                    editor.removeCellEditorListener(this);
                }
            };
            editor.addCellEditorListener(listener);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    public JPrintPreview getPrintPreview() {
        return getPrintPreview(true);
    }

    /**
     * Cached in uiMap under print-preview; create false returns null when none has been built.
     */
    private JPrintPreview getPrintPreview(boolean create) {
        JPrintPreview printPreview = null;

        if (uiMap != null) {
            printPreview = (JPrintPreview) uiMap.get("print-preview");
        }

        if ((printPreview == null) && create) {
            printPreview = createPrintPreview();
            uiMap.put("print-preview", printPreview);
        }

        return printPreview;
    }

    private JPrintPreview createPrintPreview() {
        JPrintPreview printPreview = new JPrintPreview();
        return printPreview;
    }
    //The print printProperties//////////////////////////////////////////////////
    private Map printProperties;//初始为空

    /**
     * When true, createPrintable overwrites the print area with the current selection.
     */
    private boolean printSelectedCell;

    protected Printable createPrintable(JDataGrid dataGrid) {
        // Properties come from the selected sheet, else this bean's own map, else a new default
        // map.
        Map map = null;
        if (workBook != null) {
            WorkSheet workSheet = workBook.getSelectedSheet();
            if (workSheet != null) {
                map = workSheet.getPrintProperties();
            }
        }

        if (map == null) {
            map = printProperties != null ? printProperties : createPrintProperties();
        }

        // The selection is written into whichever map was chosen, so it stays in that map for
        // later prints.
        if (printSelectedCell) {
            map.put("table-print-area", dataGrid.getSelectedCell());
        }

        return PrintFactory.createPrintable(dataGrid, map);
    }

    public Map getPrintProperties() {
        return printProperties;
    }

    public void setPrintProperties(Map printProperties) {
        Map oldValue = this.printProperties;
        this.printProperties = printProperties;

        firePropertyChange("printProperties", oldValue, printProperties);
    }

    public boolean isPrintSelectedCell() {
        return printSelectedCell;
    }

    public void setPrintSelectedCell(boolean printSelectedCell) {
        this.printSelectedCell = printSelectedCell;
    }

    /** Creates the default print properties. */
    public Map createPrintProperties() {
        // Defaults: a centered page, a header from the window title with the small logo, a footer
        // from the printPageText resource, header and footer lines, row and column headers, grid
        // lines, width fitting, and the current selection as print area.
        Map map = new HashMap();

        map.put("horizontal-alignment", new Integer(SwingConstants.CENTER));
        map.put("center-margin", new Insets(6, 0, 6, 0));
        map.put("header-format", new MessageFormat(getTitle()));
        map.put("header-margin", new Insets(0, 0, 6, 0));
        map.put("header-text-alignment", new Integer(SwingConstants.CENTER));
        map.put("header-icon", getIcon("logo-small-image"));
        map.put("footer-format", new MessageFormat(getString("printPageText")));
        map.put("footer-margin", new Insets(6, 0, 0, 0));
        map.put("footer-alignment", new Integer(SwingConstants.RIGHT));
        map.put("show-header-line", Boolean.TRUE);
        map.put("show-footer-line", Boolean.TRUE);
        map.put("table-show-row-header", Boolean.TRUE);
        map.put("table-show-column-header", Boolean.TRUE);
        map.put("table-show-grid-line", Boolean.TRUE);

        map.put("table-print-area", dataGrid.getSelectedCell());

        // set fit
        map.put("keep-aspect-radio", Boolean.TRUE);
        map.put("fit-width", Boolean.TRUE);

        return map;
    }
    //supported file suffix/////////////////////////////////////////////////////////
    private Set supportedFileSuffix;//初始为空

    public Set getSupportedFileSuffix() {
        // Copies are made both on the way in and on the way out, so changing a passed or returned
        // set does not affect the chooser filters.
        return supportedFileSuffix == null ? null : new HashSet(supportedFileSuffix);
    }

    public void setSupportedFileSuffix(Set supportedFileSuffix) {
        this.supportedFileSuffix = supportedFileSuffix == null ? null : new HashSet(supportedFileSuffix);
    }

    private JTextFinder getTextFinder() {
        return getTextFinder(true);
    }

    /**
     * The finder is cached in uiMap and bound to the current grid when first created; setDataGrid
     * retargets it later.
     */
    private JTextFinder getTextFinder(boolean create) {
        JTextFinder finder = null;

        if (uiMap != null) {
            finder = (JTextFinder) uiMap.get("finder");
        }

        if ((finder == null) && create) {
            finder = createTextFinder();
            finder.setForComponent(dataGrid);
            uiMap.put("finder", finder);
        }

        return finder;
    }

    private JTextFinder createTextFinder() {
        JTextFinder finder = new JTextFinder();
        return finder;
    }

    private JTextSpeller getTextSpeller() {
        return getTextSpeller(true);
    }

    /**
     * The speller follows the same caching and binding as the finder.
     */
    private JTextSpeller getTextSpeller(boolean create) {
        JTextSpeller speller = null;

        if (uiMap != null) {
            speller = (JTextSpeller) uiMap.get("speller");
        }

        if ((speller == null) && create) {
            speller = createTextSpeller();
            speller.setForComponent(dataGrid);
            uiMap.put("speller", speller);
        }

        return speller;
    }

    private JTextSpeller createTextSpeller() {
        JTextSpeller speller = new JTextSpeller();
        return speller;
    }

    /** Creates a file chooser which supports the spreadsheet file formats
     *@param save if true, filter for saving files, else filter for opening files
     */
    private JFileChooser createFileChooser(boolean save) {
        // Only the save list offers PDF. With a suffix set, the accept-all filter is dropped and
        // only filters whose preferred extension is in the set are added, the first in array order
        // becoming the default: a set of csv and xls gives xls and csv with xls selected. A set
        // matching no filter leaves the chooser with none. Without a set, every filter is added
        // and xls is selected.
        JFileChooser fc = new JFileChooser();

        DefaultFileFilter[] a = null;
        DefaultFileFilter[] openArray = {
            new DefaultFileFilter("xls", getString("xls.desc")),
            new DefaultFileFilter("xlsx", getString("xlsx.desc")),
            new DefaultFileFilter(new String[]{"html", "htm"},
            getString("html.desc")),
            new DefaultFileFilter("xml", getString("xml.desc")),
            new DefaultFileFilter("csv", getString("csv.desc")),
            new DefaultFileFilter("txt", getString("txt.desc")),
            new DefaultFileFilter("ser", getString("ser.desc"))
        };

        DefaultFileFilter[] saveArray = {
            new DefaultFileFilter("xls", getString("xls.desc")),
            new DefaultFileFilter("xlsx", getString("xlsx.desc")),
            new DefaultFileFilter(new String[]{"html", "htm"},
            getString("html.desc")),
            new DefaultFileFilter("xml", getString("xml.desc")),
            new DefaultFileFilter("csv", getString("csv.desc")),
            new DefaultFileFilter("txt", getString("txt.desc")),
            new DefaultFileFilter("pdf", getString("pdf.desc")),
            new DefaultFileFilter("ser", getString("ser.desc"))
        };

        if (save) {
            a = saveArray;
        } else {
            a = openArray;
        }

        if (supportedFileSuffix != null) {
            fc.setAcceptAllFileFilterUsed(false);
            FileFilter defaultFileFilter = null;
            for (int i = 0; i < a.length; i++) {
                DefaultFileFilter filter = a[i];
                if (supportedFileSuffix.contains(filter.getPreferredExtensionName())) {
                    fc.addChoosableFileFilter(filter);
                    if (defaultFileFilter == null) {
                        defaultFileFilter = filter;
                    }
                }
            }

            if (defaultFileFilter != null) {
                fc.setFileFilter(defaultFileFilter);
            }
        } else { // default behavior
            for (int i = 0; i < a.length; i++) {
                fc.addChoosableFileFilter(a[i]);
            }

            fc.setFileFilter(a[0]);
        }

        return fc;
    }

    private JFileChooser createFileChooserForImage() {
        JFileChooser fc = new JFileChooser();

        // set preview accessory
        fc.setAccessory(new FilePreviewer(fc));

        String[] formats = ImageIO.getReaderFormatNames();
        fc.addChoosableFileFilter(new DefaultFileFilter(formats,
                getString("image.desc")));

        return fc;
    }
    private File currentDirectory;//初始为空

    private File getCurrentDirectory() {
        // An explicit directory wins, then the current file's parent; null leaves the chooser at
        // its default.
        if (currentDirectory != null) {
            return currentDirectory;
        }

        File currentFile = getCurrentFile();

        if (currentFile != null) {
            return currentFile.getParentFile();
        }

        return null;
    }

    private void setCurrentDirectory(File currentDirectory) {
        this.currentDirectory = currentDirectory;
    }

    private File getCurrentFile() {
        return file;
    }

    private void setCurrentFile(File file) {
        // Goes through setDataLocation, so undo history, title and recent files are updated too.
        setDataLocation(file);
    }

    /**
     * Sets the data location for this component, a File or a URL. A file is
     * placed on top of the recent file list. This also resets the undo
     * manager and updates the title.
     *
     * @param urlObject the object representing a File or a URL
     */
    public void setDataLocation(Object urlObject) {
        // Any object that is neither a File nor a URL clears both.
        File file = urlObject instanceof File ? (File) urlObject : null;
        URL url = urlObject instanceof URL ? (URL) urlObject : null;
        this.file = file;
        this.url = url;

        // reset undo/redo/title/mru
        resetUndoManager();

        setTitle(createTitle());

        if (file != null) {
            // A reopened file moves to the front: list c, a, b becomes b, c, a when b is opened. A
            // new file goes in front and the oldest falls off past MRU_COUNT: a, b, c, d plus e
            // gives e, a, b, c.
            if (mruFiles.contains(file)) {
                mruFiles.remove(file); // remove duplicate and place on top
                mruFiles.add(0, file);
            } else {
                mruFiles.add(0, file);

                if (mruFiles.size() > MRU_COUNT) {
                    mruFiles.remove(mruFiles.size() - 1);
                }
            }
            updateMRUMenuItems();
        }
    }

    /**
     * Returns a data location object.
     *
     * @return the object representing data location or null
     */
    public Object getDataLocation() {
        // The file is preferred over the URL.
        return file != null ? file : url;
    }

    private String createTitle() {
        // Gives the file name, the URL text or the untitledText resource, then a dash and the
        // application title.
        String appTitle = getString("title");

        String fileTitle = null;

        if (file != null) {
            fileTitle = file.getName();
        } else if (url != null) {
            fileTitle = url.toExternalForm();
        } else {
            fileTitle = getString("untitledText");
        }

        return fileTitle + " - " + appTitle;
    }

    // undo/redo support
    private UndoManager createUndoManager() {
        // After every undo or redo step, the grid selects the cell that step touched, taken from
        // edits that implement CellEditTracking; other edits leave the selection alone.
        UndoManager undo = new UndoManager() {

            protected void undoTo(UndoableEdit edit)
                    throws CannotUndoException {
                super.undoTo(edit);
                selectCell(edit, true);
            }

            protected void redoTo(UndoableEdit edit)
                    throws CannotRedoException {
                super.redoTo(edit);
                selectCell(edit, false);
            }

            private void selectCell(UndoableEdit edit, boolean undo) {
                Cell c = null;

                if (edit instanceof CellEditTracking) {
                    CellEditTracking cellEditTracking = (CellEditTracking) edit;

                    if (undo) {
                        c = cellEditTracking.getUndoCell();
                    } else {
                        c = cellEditTracking.getRedoCell();
                    }
                }

                if ((c != null) && (getDataGrid() != null)) {
                    getDataGrid().selectCell(c);
                }
            }
        };

        return undo;
    }

    private UndoManager getUndoManager() {
        return getUndoManager(true);
    }

    private UndoManager getUndoManager(boolean create) {
        // create false lets resetUndoManager and updateUndoActions skip their work before the
        // first edit.
        if (create && (undo == null)) {
            undo = createUndoManager();
        }

        return undo;
    }

    private void resetUndoManager() {
        // Runs on every change of data location and every grid model swap, switching sheets
        // included.
        UndoManager undo = getUndoManager(false);

        if (undo != null) {
            undo.discardAllEdits();
        }

        updateUndoActions();
    }

    private void updateUndoActions() {
        // Does nothing before a manager exists, so the actions keep the disabled state set in
        // initComponents.
        UndoManager undo = getUndoManager(false);

        if (undo != null) {
            getAction("undo").setEnabled(undo.canUndo());
            getAction("redo").setEnabled(undo.canRedo());
        }
    }

    private DefaultDataGridModel getModel() {
        // Null for any other model type, which makes the row, column and sort commands do nothing.
        DataGridModel model = dataGrid.getDataGridModel();

        if (model instanceof DefaultDataGridModel) {
            return (DefaultDataGridModel) model;
        }

        return null;
    }

    private void setBackgroundImage(int row, int col, URL url) {
        DataGridModel model = dataGrid.getDataGridModel();

        if (model != null) {
            AttributeSet a = model.getCellAttributes(row, col);

            if (a instanceof MutableAttributeSet) {
                ((MutableAttributeSet) a).addAttribute(
                        "background-image", url);
                model.setCellAttributes(a, row, col);
            } else {
                SimpleAttributeSet newa = new SimpleAttributeSet();

                if (a != null) {
                    newa.addAttributes(a);
                }

                newa.addAttribute("background-image",
                        url);
                model.setCellAttributes(newa, row, col);
            }
        }
    }

    private Handler getHandler() {
        // One shared instance is used for every add and remove.
        if (handler == null) {
            handler = new Handler();
        }

        return handler;
    }

    /**
     * Inner class will handle events and tasks.
     */
    private class Handler
            implements UndoableEditListener, ListSelectionListener,
            ChangeListener, ActionListener, MouseListener,
            MouseMotionListener, PropertyChangeListener {

        /**
         * The first edit creates the undo manager; every edit is added to it and the undo and redo
         * actions are refreshed.
         */
        public void undoableEditHappened(UndoableEditEvent e) {
            UndoableEdit edit = e.getEdit();
            UndoManager undo = getUndoManager();

            undo.addEdit(edit);
            updateUndoActions();

            if (log.isLoggable(Level.FINE)) {
                log.fine("edit=" + edit);
            }
        }

        /**
         * Invoked when selection state has changed.
         * Returns if a cell is not being selected.
         * Otherwise, retrieves cell attributes view them in the style toolbar.
         *
         * @param e list selection event
         */
        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events are skipped. If the lead row or column is not actually selected,
            // for example after ctrl-deselecting the lead cell, the style bar keeps its previous
            // state.
            if (!e.getValueIsAdjusting()) {
                int row = dataGrid.getSelectionModel().getLeadSelectionIndex();
                int column = dataGrid.getColumnModel().getSelectionModel()
                        .getLeadSelectionIndex();

                // if lead is not a selected cell then return
                if ((row == -1) || (column == -1)
                        || !dataGrid.getSelectionModel().isSelectedIndex(row)
                        || !dataGrid.getColumnModel().getSelectionModel().isSelectedIndex(column)) {
                    return;
                }

                getStyleBar().setAttributes(dataGrid.getCellAttributes(row, column));
            }
        }

        /**
         * Only the attributes the style bar reports as changed are applied, through the grid's
         * setCellAttributes with no row or column given; null means nothing changed.
         */
        private void doCellAttributesChanged() {
            AttributeSet a = getStyleBar().getChangedAttributes();
            if (a == null) { // no changed attributes
                return;
            }
            dataGrid.setCellAttributes(a);
        }

        /**
         * Before loading the sheet, the grid gets fresh selection and size models sized from the
         * outgoing model, so a sheet lacking one of its own gets defaults rather than the previous
         * sheet's.
         */
        private void doWorkSheetChanged() {
            JDataGrid dataGrid = getDataGrid();
            WorkBook workBook = getWorkBook();
            if (dataGrid != null && workBook != null) {
                WorkSheet workSheet = workBook.getSelectedSheet();
                if (workSheet != null) {
                    TableModel model = dataGrid.getModel();

                    dataGrid.setCellSelectionModel(new DefaultCellSelectionModel());
                    dataGrid.setColumnSizeModel(new DefaultSizeModel("Column Size Model", model.getColumnCount(), 75));
                    dataGrid.setRowSizeModel(new DefaultSizeModel("Row Size Model", model.getRowCount(), 16));

                    dataGrid.setModel(workSheet.getModel());
                    if (workSheet.getCellSelectionModel() != null) {
                        dataGrid.setCellSelectionModel(workSheet.getCellSelectionModel());
                    }
                    if (workSheet.getColumnSizeModel() != null) {
                        dataGrid.setColumnSizeModel(workSheet.getColumnSizeModel());
                    }
                    if (workSheet.getRowSizeModel() != null) {
                        dataGrid.setRowSizeModel(workSheet.getRowSizeModel());
                    }
                    if (dataGrid.getRowCount() > 0 && dataGrid.getColumnCount() > 0) {
                        dataGrid.setFreezeCell(workSheet.getFreezeRow(), workSheet.getFreezeColumn());
                    }
                }
            }
        }

        /**
         * Style bar changes become cell attributes; workbook changes, such as a clicked sheet tab,
         * swap the grid to the selected sheet.
         */
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof JStyleBar) {
                doCellAttributesChanged();
            } else if (e.getSource() instanceof WorkBook) {
                doWorkSheetChanged();
            }
        }

        public void actionPerformed(ActionEvent e) {
            // The Recent Files items share MRU_COMMAND; the item's place gives the file.
            if (MRU_COMMAND.equals(e.getActionCommand())) {
                // The clicked item's position picks the file: the second item opens mruFiles entry
                // 1.
                doMRU(mruMenuItems.indexOf(e.getSource()));
            }
        }

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Popup triggers come on press or on release depending on the platform, so both are
         * checked.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        /**
         * Shows a button's action long description, else its tool tip, in the status bar; leaving
         * clears it.
         */
        public void mouseEntered(MouseEvent e) {
            String msg = "";

            if (e.getSource() instanceof AbstractButton) {
                Action a = ((AbstractButton) e.getSource()).getAction();

                if (a != null) {
                    msg = (String) a.getValue(Action.LONG_DESCRIPTION);
                } else {
                    msg = ((AbstractButton) e.getSource()).getToolTipText();
                }
            } else if (e.getSource() instanceof JComponent) {
                msg = ((JComponent) e.getSource()).getToolTipText();
            }

            showStatus(msg);
        }

        public void mouseExited(MouseEvent e) {
            showStatus("");
        }

        /**
         * A right-click on a cell outside the selection selects that cell first, so the popup's
         * commands act on it. On headers the clicked column or row is recorded and selected as a
         * whole before its menu opens.
         */
        private void showPopup(MouseEvent e) {
            if (e.getSource() instanceof JDataGrid) {
                JDataGrid dataGrid = (JDataGrid) e.getSource();

                if (e.isPopupTrigger()) {
                    Point p = e.getPoint();
                    int row = dataGrid.rowAtPoint(p);
                    int column = dataGrid.columnAtPoint(p);

                    if ((row != -1) && (column != -1)) {
                        if (!dataGrid.isCellSelected(row, column)) {
                            dataGrid.selectCell(row, column, true);
                        }
                        getPopupMenu().show(dataGrid, p.x, p.y);
                    }
                }
            } else if (e.getSource() instanceof JTableHeader) {
                JTableHeader columnHeader = (JTableHeader) e.getSource();

                if (e.isPopupTrigger()) {
                    Point p = e.getPoint();
                    int column = columnHeader.columnAtPoint(p);
                    actionColumn = column;

                    if (column != -1) {
                        if (!dataGrid.isFullColumnSelected(column)) {
                            dataGrid.selectColumn(column);
                        }
                        getPopupMenu(COLUMNHEADER_POPUPMENU).show(columnHeader, p.x, p.y);
                    }
                }
            } else if (e.getSource() instanceof JLineBar ||
                    (e.getSource() instanceof Component && ((Component) e.getSource()).getParent() instanceof JLineBar)) {
                // The event may come from the line bar itself or from a child inside it, matching
                // how setDataGrid attached the listener.
                Component rowHeader = (Component) e.getSource();
                JLineBar lineBar = null;
                if (rowHeader instanceof JLineBar) {
                    lineBar = (JLineBar) rowHeader;
                } else {
                    lineBar = (JLineBar) rowHeader.getParent();
                }

                if (e.isPopupTrigger()) {
                    Point p = e.getPoint();
                    int row = lineBar.lineAtPoint(p);
                    actionRow = row;

                    if (row != -1) {
                        if (!dataGrid.isFullRowSelected(row)) {
                            dataGrid.selectRow(row);
                        }
                        getPopupMenu(ROWHEADER_POPUPMENU).show(rowHeader, p.x, p.y);
                    }
                }
            } else if (e.getSource() instanceof JToolBar || e.getSource() instanceof JMenuBar) {
                JComponent c = (JComponent) e.getSource();
                if (e.isPopupTrigger()) {
                    Point p = e.getPoint();
                    getPopupMenu(TOOLBAR_POPUPMENU).show(c, p.x, p.y);
                }
            }
        }

        /**
         * A model swap clears undo history. When the grid swaps its column or row selection model,
         * this listener moves to the new one so selection keeps updating the style bar.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();

            if (property.equals("model")) {
                resetUndoManager();
            } else if (property.equals("columnModel")) {
                TableColumnModel oldValue = (TableColumnModel) e.getOldValue();
                TableColumnModel newValue = (TableColumnModel) e.getNewValue();
                oldValue.getSelectionModel().removeListSelectionListener(this);
                newValue.getSelectionModel().addListSelectionListener(this);
            } else if (property.equals("selectionModel")) {
                ListSelectionModel oldValue = (ListSelectionModel) e.getOldValue();
                ListSelectionModel newValue = (ListSelectionModel) e.getNewValue();
                oldValue.removeListSelectionListener(this);
                newValue.addListSelectionListener(this);
            } else if (property.equals("freezeRow") || property.equals("freezeColumn")) {
                int freezeRow = dataGrid.getFreezeRow();
                int freezeColumn = dataGrid.getFreezeColumn();
                boolean freeze = false;
                // Any frozen row or column relabels the action to unfreeze. The freeze is saved to
                // the selected sheet only when that sheet's model is the grid's, so a grid showing
                // other data leaves the sheet alone.
                if (freezeRow > 0 || freezeColumn > 0) {
                    freeze = true;
                }
                configureFreezeAction(freeze);
                if (getWorkBook() != null) {
                    WorkSheet workSheet = getWorkBook().getSelectedSheet();
                    if (workSheet != null &&
                            (workSheet.getModel() == dataGrid.getModel() ||
                            workSheet.getModel() == dataGrid.getDataGridModel())) {
                        workSheet.setFreezeCell(freezeRow, freezeColumn);
                    }
                }
            }
        }

        public void mouseDragged(MouseEvent e) {
        }
        /**
         * The comment node shown by the last hover, at most one at a time.
         */
        private Node saveNode;

        /**
         * Hovering a commented cell shows its note, creating the node on first hover; the
         * previously shown note is hidden. Moving anywhere else hides it.
         */
        public void mouseMoved(MouseEvent e) {
            JDataGrid dataGrid = (JDataGrid) e.getSource();
            Point p = e.getPoint();
            int row = dataGrid.rowAtPoint(p);
            int column = dataGrid.columnAtPoint(p);

            if ((row != -1) && (column != -1)) {
                AttributeSet a = dataGrid.getCellAttributes(row, column);
                if (a != null) {
                    CellStyle.Comment comment = CellStyle.getComment(a);
                    if (comment != null) {
                        //create the comment node with its helper not existing
                        if (comment.getHelper() == null) {
                            comment.setHelper(createCommentNode(comment, row, column));
                        }
                        //set the comment node to be visible and set the old visible node invisible.
                        if (comment.getHelper() instanceof Node) {
                            if (saveNode != null) {
                                saveNode.setVisible(false);
                                saveNode = null;//Must reset it
                            }
                            Node node = (Node) comment.getHelper();
                            node.setVisible(true);
                            saveNode = node;
                            return;
                        }
                    }
                }
            }

            if (saveNode != null) {
                saveNode.setVisible(false);
                saveNode = null;
            }
        }
    }

    private void showStatus(String status) {
        getStatusBar().setText(status);
    }

    // popup menu
    private JPopupMenu getPopupMenu() {
        return getPopupMenu(DATAGRID_POPUPMENU);
    }

    /**
     * Gets popup menu of the specified name.
     * @param name name of the popup menu
     *
     * @return a JPopupMenu
     *
     * @see #createPopupMenu
     */
    public JPopupMenu getPopupMenu(String name) {
        // Built once through createPopupMenu and cached with hover listeners on its items; an
        // unknown name gives null, which is not cached, so the next call tries again.
        JPopupMenu popupMenu = null;

        if (uiMap != null) {
            popupMenu = (JPopupMenu) uiMap.get(name);
        }

        if (popupMenu == null) {
            popupMenu = createPopupMenu(name);

            if (popupMenu != null) {
                uiMap.put(name, popupMenu);
                addListeners(popupMenu);
            }
        }

        return popupMenu;
    }

    private void addListeners(Container comp) {
        // Menu elements are walked through their sub-elements; any other container gets the
        // handler on its direct buttons and combo boxes, one level deep.
        if (comp instanceof MenuElement) {
            MenuElement[] mes = ((MenuElement) comp).getSubElements();
            addListeners(mes);
        } else {

            int n = comp.getComponentCount();

            for (int i = 0; i < n; i++) {
                Component c = comp.getComponent(i);

                if ((c instanceof AbstractButton)
                        || (c instanceof JComboBox)) {
                    c.addMouseListener(getHandler());
                }
            }
        }
    }

    private void addListeners(MenuElement[] mes) {
        // Descends through every level of sub-elements, so nested submenu items are covered too.
        for (int i = 0; i < mes.length; i++) {
            if (mes[i] instanceof JMenuItem) {
                ((JMenuItem) mes[i]).addMouseListener(getHandler());
            }
            addListeners(mes[i].getSubElements());
        }
    }

    /** Main test method. */
    public static void main(String[] args) {
        final JDataGridBean bean = new JDataGridBean();
        // Closing the frame ends the program; the frame is shown on the event thread.
        bean.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                bean.showFrame();
                bean.getDataGrid().requestFocus();
            }
        });
    }

    private static void resizeWindow(Window w) {
        // The window takes its preferred size clamped to the screen: a preferred 1400 by 900 on a
        // 1280 by 1024 screen becomes 1280 by 900.
        Dimension d = w.getPreferredSize();
        Toolkit toolkit = w.getToolkit();
        Dimension size = toolkit.getScreenSize();
        d.width = Math.min(d.width, size.width);
        d.height = Math.min(d.height, size.height);
        w.setSize(d);
        w.validate();
    }

    /**
     * File chooser accessory that draws a thumbnail of the selected file whenever the selection
     * changes while it is on screen.
     */
    static class FilePreviewer extends JComponent implements PropertyChangeListener {

        ImageIcon thumbnail = null;

        public FilePreviewer(JFileChooser fc) {
            setPreferredSize(new Dimension(100, 50));
            fc.addPropertyChangeListener(this);
            setBorder(new BevelBorder(BevelBorder.LOWERED));
        }

        public void loadImage(File f) {
            // Images wider than 90 pixels are scaled to 90 wide; the -1 height keeps the aspect
            // ratio, so 300 by 200 becomes 90 by 60. A null file clears the thumbnail.
            if (f == null) {
                thumbnail = null;
            } else {
                ImageIcon tmpIcon = new ImageIcon(f.getPath());
                if (tmpIcon.getIconWidth() > 90) {
                    thumbnail = new ImageIcon(tmpIcon.getImage().
                            getScaledInstance(90, -1, Image.SCALE_DEFAULT));
                } else {
                    thumbnail = tmpIcon;
                }
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();

            //If a file became selected, load its image.
            if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(prop)) {
                if (isShowing()) {
                    loadImage((File) e.getNewValue());
                    repaint();
                }
            }
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (thumbnail != null) {
                // The thumbnail is centered but kept at least 5 pixels from the left and not above
                // the top: in a 100-wide area a 90-wide icon is drawn at x 5 and a 40-wide one at
                // x 30.
                int x = getWidth() / 2 - thumbnail.getIconWidth() / 2;
                int y = getHeight() / 2 - thumbnail.getIconHeight() / 2;
                if (y < 0) {
                    y = 0;
                }

                if (x < 5) {
                    x = 5;
                }
                thumbnail.paintIcon(this, g, x, y);
            }
        }
    }

    /**
     * @return the scrollPane
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    /**
     * @param scrollPane the scrollPane to set
     */
    public void setScrollPane(JScrollPane scrollPane) {
        JScrollPane oldValue = this.scrollPane;
        // The scroll-bar change listeners move with the scroll pane, and the pane is swapped in
        // the center panel; nothing happens until the center panel exists.
        this.scrollPane = scrollPane;
        // update UI
        if (oldValue != scrollPane && centerPanel != null) {
            if (oldValue != null) {
                configureChangeListener(oldValue, false);
                centerPanel.remove(oldValue);
            }
            if (scrollPane != null) {
                centerPanel.add(scrollPane, BorderLayout.CENTER);
                configureChangeListener(scrollPane, true);
            }
        }
    }
    /**
     * When true, scrolling to the end of either bar adds one column or row to the model.
     */
    private boolean autoAdjustRowColumCount;

    public boolean isAutoAdjustRowColumCount() {
        return autoAdjustRowColumCount;
    }

    public void setAutoAdjustRowColumCount(boolean autoAdjustRowColumCount) {
        this.autoAdjustRowColumCount = autoAdjustRowColumCount;
    }
    /**
     * When set, doSave hands saving over to this client.
     */
    private JDataGridClient dataGridClient;

    void setDataGridClient(JDataGridClient dataGridClient) {
        this.dataGridClient = dataGridClient;
    }
    /**
     * handler1 watches the horizontal bar and adds columns, handler2 the vertical bar and adds
     * rows; new instances are made on every add, so they must be removed from the old pane before
     * the next add, as setScrollPane does.
     */
    private ChangeListener handler1;
    private ChangeListener handler2;

    private void configureChangeListener(JScrollPane scrollPane, boolean add) {
        if (add) {
            handler1 = new ChangeHandler(true);
            handler2 = new ChangeHandler(false);
            scrollPane.getVerticalScrollBar().getModel().addChangeListener(handler2);
            scrollPane.getHorizontalScrollBar().getModel().addChangeListener(handler1);
        } else {
            scrollPane.getVerticalScrollBar().getModel().removeChangeListener(handler2);
            scrollPane.getHorizontalScrollBar().getModel().removeChangeListener(handler1);
        }
    }

    class ChangeHandler implements ChangeListener {

        /**
         * True for the horizontal bar, where reaching the end adds a column; false for the
         * vertical bar, where it adds a row.
         */
        private boolean column;

        public ChangeHandler(boolean column) {
            this.column = column;
        }

        public void stateChanged(ChangeEvent e) {
            if (isAutoAdjustRowColumCount()) {
                BoundedRangeModel model = (BoundedRangeModel) e.getSource();
                // The bar is at its end when value plus extent reaches the maximum: maximum 1584,
                // extent 400 and value 1184 qualify. Each such change queues one more row or
                // column, applied later through invokeLater rather than inside the scroll model's
                // notification.
                if (model.getValue() + model.getExtent() >= model.getMaximum()) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            DataGridModel m = getDataGrid().getDataGridModel();
                            if (column) {
                                m.setColumnCount(m.getColumnCount() + 1);
                            } else {
                                m.setRowCount(m.getRowCount() + 1);
                            }
                        }
                    });
                }
            }
        }
    }
}
