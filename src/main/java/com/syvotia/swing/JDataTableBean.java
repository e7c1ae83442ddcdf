/*
 * Builds a Swing bean that shows a database query in a paged, sortable data grid, with a menu bar,
 * toolbars, a style bar and a status bar around it. The connection fields (url, username,
 * password, driver, command) start on an in-memory HSQLDB setup and can be changed through option
 * dialogs. queryTable reads them, creates the sample table, builds a ResultSetTableModel or a
 * RowSetTableModel, and wraps it in an adapter and a column sorter for the grid. One Handler
 * listens to the grid, its row selection, the model and the style bar, and keeps the row position,
 * the navigation actions, the status text and the cell styles in step. The find, spell and
 * print-preview tools are created on first use and cached in uiMap.
 */
package com.syvotia.swing;

import javax.sql.rowset.RowSetProvider;
import com.syvotia.swing.cell.CellEditorComponentType;
import com.syvotia.swing.cell.CellRendererComponentType;
import com.syvotia.swing.model.DataGridModelAdapter;
import com.syvotia.swing.model.DefaultColumnSorter;
import com.syvotia.swing.model.ResultSetDataGridModelAdapter;
import com.syvotia.swing.model.ResultSetTableModel;
import com.syvotia.swing.model.RowSetTableModel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.RowSet;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class JDataTableBean extends JBean {
   /**
    * Resource bundle added to the resource manager at startup; every getString lookup for titles,
    * labels and dialog texts resolves through it.
    */
   private static final String BUNDLE =
      "com.syvotia.swing.resources.datatablebean";
    private static final String NAME = "JDataTableBean";
    private static final String VERSION = "3.1";
    /**
     * Sets the application name and version system properties inside a privileged block; any
     * exception is printed and construction goes on without them.
     */
    private void setAppProperties() {
      try {
         AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                       System.setProperty("application.name", NAME);
                       System.setProperty("application.version", VERSION);
                       return null;
                    }
                 });
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
    /**
     * Names accepted by getMenuBar and getToolBar; any other name makes those methods return null.
     */
    public static final String MAIN_MENUBAR = "main-menubar";
    public static final String MAIN_TOOLBAR = "main-toolbar";
    public static final String STYLE_TOOLBAR = "style-toolbar";
    private static final Logger log =
       Logger.getLogger(JDataTableBean.class.getName());

    /**
     * Holds the grid's scroll pane in its center; setDataGrid empties it and adds a new scroll
     * pane when the grid is replaced.
     */
    private JPanel centerPanel;
    private String url;
    private String username;
    /**
     * Kept as a char array; each connection call, row set and password dialog turns it into a
     * String at the point of use.
     */
    private char[] password;
    private String command;
    private String driver;
    
    /**
     * Table name and zero-based key column indexes handed to every new model; doQuery edits both
     * and shows the keys one-based.
     */
    private String tableName = "usertesttable";
    private int[] keyColumns = {0};

    private JMenuBar menuBar;
    private JToolBar toolBar;
    private JStyleBar styleBar;
    private JDataGrid dataGrid;
    /**
     * Created lazily by getHandler; the one instance serves every listener role the bean
     * registers.
     */
    private Handler handler;
    /**
     * Caches the lazily built finder, speller and print preview by string key, so each is built
     * once and updateUI can refresh it.
     */
    private Map uiMap = new HashMap(2);

    /**
     * Preferences read by createModel: useRowset picks a RowSetTableModel, useCached a cached
     * rather than a JDBC row set, and sync and pageSize are passed to the model. passResultSet
     * makes the model take an open result set instead of connection parameters. Changes take
     * effect on the next queryTable.
     */
    private boolean useRowset;
    private boolean useCached;
    private int pageSize = 20;
    private boolean sync;
    private boolean passResultSet;

    /**
     * When null, createPrintable builds a fresh default map on each call.
     */
    private Map printProperties;

    /**
     * The whole UI and the default connection are built before addTimer is called.
     */
    public JDataTableBean() {
        initComponents();
        addTimer();
    }

   /**
    * Delegates to the LicenseDataTable singleton and returns its answer unchanged.
    */
   final boolean verifyLicense() {
		LicenseDataTable license = LicenseDataTable.getInstance();
		return license.verifyLicense();
    }

    /**
     * After the bean's own tree, each cached tool in uiMap is updated as well, so tools not
     * currently shown still follow a look-and-feel change.
     */
    public void updateUI() {
        super.updateUI();

        if(uiMap != null) {
            for(Iterator i = uiMap.values().iterator(); i.hasNext();) {
                Component c = (Component)i.next();
                SwingUtilities.updateComponentTreeUI(c);
            }
        }
    }

    /**
     * Order matters here: the grid is set before the north panel is built, so createNorthPanel can
     * give the style bar the grid's default attributes. setDataGrid runs while styleBar is still
     * null and skips that step. setupHsqldb makes the in-memory database the default connection. A
     * true system property named after this class plus ".hideSplash" skips both doSplash calls.
     */
    private void initComponents() {
        getResourceManager().addBundle(BUNDLE);
        setAppProperties();
        boolean hideSplash = false;
        // Any exception while reading the property leaves hideSplash false, so the splash calls
        // still run.
        try {
           hideSplash =
              Boolean.getBoolean(JDataTableBean.class.getName() + ".hideSplash");
        }
        catch(Exception e){}
        if(!hideSplash) {
           doSplash();
        }
        setTitle(getString("title"));
        // Navigation actions start disabled until a model reports a position through
        // updateIndexActions.
        disableIndexActions();
        centerPanel = createCenterPanel();
        setDataGrid(createDataGrid());
        add(centerPanel, BorderLayout.CENTER);
        add(createNorthPanel(), BorderLayout.NORTH);
        add(getStatusBar(), BorderLayout.SOUTH);
        setupHsqldb();
        if(!hideSplash) {
           doSplash();
        }
    }

    private JPanel createCenterPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        return panel;
    }

    /**
     * A frame created for the bean opens at 640 by 480 pixels.
     */
    protected JFrame createFrame() {
        JFrame f = super.createFrame();
        f.setSize(640, 480);
        return f;
    }

    protected JStatusBar createStatusBar() {
        JStatusBar statusBar = new JStatusBar(1);
        return statusBar;
    }


    public JMenuBar getMenuBar(String name) {
        if(MAIN_MENUBAR.equals(name)) {
            return menuBar;
        }
        return null;
    }

    public JToolBar getToolBar(String name) {
        if(MAIN_TOOLBAR.equals(name)) {
            return toolBar;
        }
        else if(STYLE_TOOLBAR.equals(name)) {
            return styleBar;
        }
        return null;
    }

    /**
     * Entry point: showing the frame and running the first query both happen on the event dispatch
     * thread, after the constructor has built the UI and set the default connection fields.
     */
    public static void main(String[] args) {
       final JDataTableBean bean = new JDataTableBean();
       bean.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
       SwingUtilities.invokeLater(new Runnable() {
          public void run() {
             bean.showFrame();
             bean.queryTable();
          }
       });
    }

    /**
     * Loading the class with initialization lets a JDBC driver register itself with DriverManager;
     * if the class cannot be loaded, error only logs it at FINER and the method returns normally.
     */
    private void registerDriver() {
        try {
            Class.forName(driver,
              true, JDataTableBean.class.getClassLoader());
        }
        catch(Exception e) {
            error(e);
        }
    }

    /**
     * Each setup method overwrites all five connection fields at once; nothing is queried again
     * until queryTable runs.
     */
    private void setupDerby() {
        url = "jdbc:derby:usertesttable;create=true";
        username = "user1";
        password = "user1".toCharArray();
        driver = "org.apache.derby.jdbc.EmbeddedDriver";
        command = "select * from usertesttable";
    }

    private void setupOdbc() {
        url = "jdbc:odbc:";
        username = "sa";
        password = new char[0];
        driver = "sun.jdbc.odbc.JdbcOdbcDriver";
        command = "select * from usertesttable";
    }

    private void setupHsqldb() {
        url = "jdbc:hsqldb:mem:test";
        username = "sa";
        password = new char[0];
        driver = "org.hsqldb.jdbcDriver";
        command = "select * from usertesttable";
    }

    private void setupPostgres() {
        url = "jdbc:postgresql:postgres";
        username = "postgres";
        password = "postgres".toCharArray();
        driver = "postgresql.Driver";
        command = "select * from usertesttable";
    }

    private void setupMysql() {
        url = "jdbc:mysql://localhost/test";
        username = "sa";
        password = new char[0];
        driver = "com.mysql.jdbc.Driver";
        command = "select * from usertesttable";
    }

    /**
     * Connects with the current fields, creates usertesttable and batch-inserts 200 rows.
     * createModel calls it before every query, so where the table already exists the create
     * statement throws, error logs it at FINER, and the insert is skipped. Any SQLException ends
     * the method early in the same way.
     */
    private void setupTable() {
        registerDriver();

        Connection conn = null;
        try {
            conn = DriverManager.getConnection(url,
                               username, new String(password));

            //create table
            Statement statement = conn.createStatement();
            String sql =
                "create table usertesttable (" +
                "username VARCHAR(12), " +
                "age INTEGER, " +
                "birth DATE, " +
                "sex BIT)";

            statement.executeUpdate(sql);
            statement.close();

            //insert some rows
            String insertSql =
               "insert into usertesttable " +
               "(username, age, birth, sex) " +
               "values ( ?, ?, ?, ?)";
            PreparedStatement prepareStatement =
                    conn.prepareStatement(insertSql);
            // For i = 0 the row is "user1", age 1, month index 0, day 1, sex 0; for i = 13 it is
            // "user14", age 14, month index 1, day 14, sex 1.
            for(int i = 0; i < 200; i++) {
                prepareStatement.setString(1, "user" + (i+1));
                prepareStatement.setInt(2, i+1);
                prepareStatement.setDate(3, new Date(104, i%12, (i+1)%32));
                prepareStatement.setInt(4, i%2);
                prepareStatement.addBatch();
            }
            prepareStatement.executeBatch();
        }
        catch(SQLException e) {
            error(e);
        }
        finally {
            // The statements are not closed one by one; closing the connection in finally releases
            // them too, on success and on failure.
            close(conn);
        }
    }

    /**
     * Null-safe; a failure while closing is logged through error and never thrown to the caller.
     */
    private void close(Connection conn) {
        if(conn != null) {
            try {
                conn.close();
            }
            catch(SQLException e) {
                error(e);
            }
        }
    }

    /**
     * The handler is moved from the old model to the new one, so events from a replaced model no
     * longer update the actions or status bar. The old model is closed, so its cursor holds no lock.
     */
    private void setModel(ResultSetTableModel newModel) {
        ResultSetTableModel oldModel = getModel();
        if(oldModel != null) {
            oldModel.removeTableModelListener(getHandler());
            oldModel.removePropertyChangeListener(getHandler());
            oldModel.close();
        }
        newModel.addTableModelListener(getHandler());
        newModel.addPropertyChangeListener(getHandler());

        // The grid sees the model through two layers, the adapter and then a DefaultColumnSorter;
        // getSorter and getAdapter unwrap them in that order, and the row helpers convert through
        // them.
        ResultSetDataGridModelAdapter adapter =
                new ResultSetDataGridModelAdapter(newModel);
        dataGrid.setModel(new DefaultColumnSorter(adapter));

        // Column settings live on the adapter, which was just replaced, so they have to be applied
        // again for every new model.
        configureCellComponentType();
    }

    /**
     * With more than three columns, column index 3 (sex in the sample table) gets the Boolean
     * class and a check-box editor and renderer, and column index 2 gets a combo-box editor.
     * Result sets with three columns or fewer are left untouched. updateIndexActions runs this
     * again on every model update.
     */
    private void configureCellComponentType() {
        DataGridModelAdapter adapter = getAdapter();
        if(adapter.getColumnCount() > 3) {
            adapter.setColumnClass(Boolean.class, 3);
            dataGrid.setCellEditorComponentTypeByColumn(3,
                    CellEditorComponentType.CHECK_BOX);
            dataGrid.setCellRendererComponentTypeByColumn(3,
                    CellRendererComponentType.CHECK_BOX);
            dataGrid.setCellEditorComponentTypeByColumn(2,
                    CellEditorComponentType.A_COMBO_BOX);
        }
    }

    /**
     * Builds a model from the current connection fields and preferences and installs it; a null
     * model, returned when the result set could not be opened, leaves the current model in place.
     */
    private void queryTable() {
        ResultSetTableModel newModel = createModel();
        if(newModel == null) {
            return;
        }
        setModel(newModel);

        // In sync mode reload is not called here. Otherwise the new model is told to load only
        // after setModel has attached the handler, so its first events reach the status bar and
        // the actions.
        if(!sync) {
            newModel.reload();
        }
   }

    /**
     * Menu bar on top, main toolbar in the middle, style bar below. The toolBar and menuBar fields
     * are assigned here because getToolBar, getMenuBar and doViewToolBar read them.
     */
    private JPanel createNorthPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        toolBar = createToolBar(MAIN_TOOLBAR);
        menuBar = createMenuBar(MAIN_MENUBAR);
        styleBar = createStyleBar();
        if(dataGrid != null) {
            styleBar.setDefaultAttributes(createAttributes(dataGrid));
        }

        panel.add(menuBar, BorderLayout.NORTH);
        panel.add(toolBar, BorderLayout.CENTER);
        panel.add(styleBar, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * The style bar cannot be floated out of the panel; the handler hears its changes and applies
     * them to the grid's cells.
     */
    private JStyleBar createStyleBar() {
        JStyleBar styleBar = new JStyleBar();
        styleBar.setFloatable(false);

        styleBar.addChangeListener(getHandler());

        return styleBar;
    }

    /**
     * Replacing the grid moves the handler's property and row-selection listeners from the old
     * grid to the new one, swaps the scroll pane in centerPanel, points any finder or speller that
     * already exists at the new grid, and resets the style bar's defaults. Setting the same grid
     * again does nothing.
     */
    public void setDataGrid(JDataGrid dataGrid) {
        JDataGrid oldValue = this.dataGrid;
        this.dataGrid = dataGrid;
        if(oldValue != dataGrid) {
            if(oldValue != null) {
                oldValue.removePropertyChangeListener(handler);
                oldValue.getSelectionModel().removeListSelectionListener(handler);
                if(centerPanel != null) {
                    centerPanel.removeAll();
                }
            }
            if(dataGrid != null) {
                Handler handler = getHandler();
                dataGrid.addPropertyChangeListener(handler);
                dataGrid.getSelectionModel().addListSelectionListener(handler);
                if(centerPanel != null) {
                    centerPanel.add(new JScrollPane(dataGrid), BorderLayout.CENTER);
                }
            }
            // Passing false only fetches an already cached finder; no finder is created just to be
            // retargeted.
            JTextFinder finder = getTextFinder(false);
            if(finder != null) {
                finder.setForComponent(dataGrid);
            }
            JTextSpeller speller = getTextSpeller(false);
            if(speller != null) {
                speller.setForComponent(dataGrid);
            }
            if(styleBar != null) {
                styleBar.setDefaultAttributes(createAttributes(dataGrid));
            }
        }
    }

    private Font getDefaultFont() {
        Font font = new Font("Dialog", Font.PLAIN, 12);
        return font;
    }

    /**
     * Also sets the grid's font to the plain 12-point Dialog font, so the returned family, size,
     * bold and italic values match what the grid draws. The colors are the grid's current
     * foreground and background.
     */
    private AttributeSet createAttributes(JDataGrid dataGrid) {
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

        if(log.isLoggable(Level.FINE)) {
            log.fine("default attributes: " + a);
        }
        return a;
    }

    public JDataGrid getDataGrid() {
        return dataGrid;
    }

    /**
     * The grid is a JDataTable, which getDataTable relies on when it casts. JTable.autoStartsEdit
     * is off, so typing on a cell does not start editing. Auto-resize is off, so columns keep
     * their widths and the scroll pane scrolls sideways. Cell selection is on, one interval at a
     * time, and alternate rows get a light gray background.
     */
    protected JDataGrid createDataGrid() {
        JDataGrid dataGrid = new JDataTable();
        dataGrid.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        dataGrid.putClientProperty("JDataGrid.columnSortingEnabled",
          Boolean.TRUE);
        dataGrid.putClientProperty("JDataGrid.switchUnsortedOrderEnabled",
          Boolean.TRUE);
        dataGrid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        dataGrid.getRowHeader().putClientProperty("JLineBar.showArrowIcon",
          Boolean.TRUE);
        dataGrid.setAlternatingRowBackground(new Color(224,224,224));
        dataGrid.getCellSelectionModel().setSelectionMode(
           ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        dataGrid.setCellSelectionEnabled(true);
        return dataGrid;
    }

    /**
     * Opens a connection and runs command, preferring a scrollable, updatable statement and
     * falling back to a default statement if the driver refuses. On success the connection stays
     * open, because the returned result set lives on it. On a failure the connection is closed,
     * the exception is shown in a dialog and null is returned, which stops createModel and
     * queryTable.
     */
    private ResultSet createResultSet() {
        ResultSet rs = null;
        Connection conn = null;

        try {

            conn = DriverManager.getConnection(url,
                 username, new String(password));
            Statement s = null;
            try {
                s = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                         ResultSet.CONCUR_UPDATABLE);
            }
            catch(SQLException e) {
               s = conn.createStatement();
               if(log.isLoggable(Level.FINER)) {
                   log.log(Level.FINER, "createStatement faied", e);
               }
            }

            rs = s.executeQuery(command);
        }
        catch(SQLException e) {
            if(log.isLoggable(Level.FINER)) {
               log.log(Level.FINER, "createResultSet failed", e);
            }
            close(conn);
            JOptionPane.showMessageDialog(this, e);
        }

        return rs;
    }

    /**
     * Runs registerDriver and setupTable before every model is built. It then takes one of three
     * paths: an open result set, connection parameters, or a row set. Every path gets the current
     * tableName and keyColumns. The passResultSet path returns null when no result set could be
     * opened.
     */
    private ResultSetTableModel createModel() {
        registerDriver();
        setupTable();

        ResultSetTableModel model = null;

        if(!useRowset) {
            if(passResultSet) {
               ResultSet rs = createResultSet();
               if(rs == null) {
                   return null;
               }
               model = new ResultSetTableModel(rs, sync, pageSize);
               if(log.isLoggable(Level.FINE)) {
                   log.fine("Pass ResultSet directly");
               }
            }
            else {
               model = new ResultSetTableModel(command, url,
                   username, new String(password), sync, pageSize);
               if(log.isLoggable(Level.FINE)) {
                   log.fine("Pass url directly");
               }
            }
            model.setTableName(tableName);
            model.setKeyColumns(keyColumns);
            if(log.isLoggable(Level.FINE)) {
                log.fine("ResultSetTableModel used");
                // getRowCount and getColumnCount are only called when FINE logging is enabled.
                log.fine("rowCount=" + model.getRowCount() + ",columnCount="
                    + model.getColumnCount());
            }
        }
        else {
            Object rowSet = null;
            try {
               if(useCached) {
                  // RowSetProvider.newFactory returns the platform's default row set factory; a
                  // cached row set keeps its rows in memory, while a JDBC row set stays connected
                  // to the database.
                  rowSet = RowSetProvider.newFactory().createCachedRowSet();
                  if(log.isLoggable(Level.FINE)) {
                      log.fine("CachedRowSet");
                  }
               }
               else {
                  rowSet = RowSetProvider.newFactory().createJdbcRowSet();
                  if(log.isLoggable(Level.FINE)) {
                      log.fine("JdbcRowSet");
                  }
               }

               ((RowSet)rowSet).setUrl(url);
               ((RowSet)rowSet).setUsername(username);
               ((RowSet)rowSet).setPassword(new String(password));
               ((RowSet)rowSet).setCommand(command);
            }
            catch(SQLException e) {
               // A failure while creating or configuring the row set is logged at FINER only, and
               // the method goes on to build the model.
               if(log.isLoggable(Level.FINER)) {
                  log.log(Level.FINER, "create rowset failed", e);
               }
            }

            model = new RowSetTableModel((RowSet)rowSet, sync, pageSize);
            model.setTableName(tableName);
            model.setKeyColumns(keyColumns);
            if(log.isLoggable(Level.FINE)) {
               log.fine("RowSetTableModel used");
            }
        }

        return model;
    }

    /**
     * Offers five preset connections in a combo box. OK overwrites the connection fields with the
     * chosen preset, while Cancel or closing the dialog keeps them. Either way, no query runs
     * here.
     */
    public void doChangeOption() {
        Object[] options = {"HSQLDB", "ODBC", "Derby", "Postgres", "MySQL"};
        JComboBox message = new JComboBox(options);
        int value = JOptionPane.showOptionDialog(this,
                             message, getString("configDialog-title"),
                             JOptionPane.OK_CANCEL_OPTION,
                             JOptionPane.INFORMATION_MESSAGE,
                             null, null, null);
        if(value == JOptionPane.OK_OPTION) {
            String item = (String)message.getSelectedItem();
            if(item.equals("Derby")) {
                setupDerby();
            }
            else if(item.equals("ODBC")) {
                setupOdbc();
            }
            else if(item.equals("HSQLDB")) {
                setupHsqldb();
            }
            else if(item.equals("Postgres")) {
                setupPostgres();
            }
            else if(item.equals("MySQL")) {
                setupMysql();
            }
        }
    }

    /**
     * The export format comes from the file name's extension, so "table.csv" exports as csv. A
     * name with no dot takes the selected filter's preferred extension, so "table" with the CSV
     * filter becomes "table.csv". Only in that case is the user asked before an existing file is
     * overwritten. Errors are printed and shown in a dialog.
     */
    public void doExport() {
        TableModel model = dataGrid.getModel();
        JFileChooser fc = createFileChooserForExport();
        int retValue = fc.showDialog(this, null);
        if(retValue == JFileChooser.APPROVE_OPTION) {
            try {
                File f = fc.getSelectedFile();
                if(f != null) {
                   String format = getExtension(f);
                   Map map = new HashMap(1);
                   map.put("enable-loose-format", Boolean.TRUE);
                   System.out.println("format=" + format);
                   if(format == null) {
                      FileFilter fileFilter = fc.getFileFilter();
                      if(fileFilter instanceof DefaultFileFilter) {
                         format = ((DefaultFileFilter)fileFilter).
                             getPreferredExtensionName();
                         String name = f.getName() + "." + format;
                         f = new File(f.getParent(), name);
                         if(f.exists()) {
                            int option = JOptionPane.showConfirmDialog(this,
                                getString("overideConfirmMessage") +
                                    " " + f.getName() + " ?",
                                null,
                                JOptionPane.YES_NO_OPTION);
                            if(option != JOptionPane.YES_OPTION) {
                                return;
                            }
                         }
                      }
                   }
                   ModelIO.writeTableModel(model, format, map, f);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, ex);
            }
        }
    }

    public void doPageSetup() {
        getPrintPreview().pageSetup();
    }

    /**
     * Builds a printable from the grid and the print properties and prints it through the shared
     * print preview, creating that preview if needed.
     */
    public void doPrint() {
        getPrintPreview().print(createPrintable(dataGrid));
    }

    /**
     * Shows the preview in the bean's frame, internal frame or enclosing applet, taking the first
     * one found in that order, and otherwise in a frame of its own. The print data is set in a
     * later event, after the preview has been shown.
     */
    public void doPrintPreview() {
        final JPrintPreview printPreview = getPrintPreview();
        JFrame frame = getFrame();
        JInternalFrame internalFrame = getInternalFrame();
        Applet applet = (Applet)
           SwingUtilities.getAncestorOfClass(
               Applet.class, this);

        if(frame != null) {
            printPreview.showFrame(frame);
        }
        else if(internalFrame != null) {
            printPreview.showInternalFrame(internalFrame);
        }
        else if(applet != null) {
            printPreview.showApplet(applet);
        }
        else {
            printPreview.showFrame();
        }
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    printPreview.setPrintData(createPrintable(dataGrid));
                }
            });
    }

    /**
     * The finder is created and attached to the grid on first use. Find and replace share that one
     * finder, so the dialog type is set again on every call.
     */
    public void doFind() {
        JTextFinder finder = getTextFinder();
        finder.setDialogType(JTextFinder.FIND_DIALOG);
        finder.showDialog(this);
    }

    /**
     * findNext reuses the shared finder with whatever search it last held.
     */
    public void doFindNext() {
        JTextFinder finder = getTextFinder();
        finder.findNext();
    }

    public void doReplace() {
        JTextFinder finder = getTextFinder();
        finder.setDialogType(JTextFinder.REPLACE_DIALOG);
        finder.showDialog(this);
    }

    public void doSpell() {
        JTextSpeller speller = getTextSpeller();
        speller.showDialog(this);
    }

    public void doSelectAll() {
        dataGrid.selectAll();
    }

    /**
     * Used by the view toggles; the event source must be an AbstractButton, whose selected state
     * becomes the visibility.
     */
    private boolean isButtonSelected(ActionEvent e) {
        return ((AbstractButton)e.getSource()).isSelected();
    }
    public void doViewToolBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        toolBar.setVisible(b);
    }

    public void doViewStatusBar(ActionEvent e) {
        boolean b = isButtonSelected(e);
        getStatusBar().setVisible(b);
    }

    /**
     * The headers sit in the scroll pane's viewports, so hiding the viewport hides the header.
     * Nothing happens while the header has no viewport as its parent.
     */
    public void doViewRowHeader(ActionEvent e) {
        boolean b = isButtonSelected(e);
        Component header = dataGrid.getRowHeader();
        if(header != null && header.getParent() instanceof JViewport) {
            header.getParent().setVisible(b);
        }
    }

    public void doViewColumnHeader(ActionEvent e) {
        boolean b = isButtonSelected(e);
        Component header = dataGrid.getTableHeader();
        if(header != null && header.getParent() instanceof JViewport) {
            header.getParent().setVisible(b);
        }
    }

    /**
     * Turns zero-based key columns into a one-based comma list: {0} gives "1", {0, 2} gives "1,3",
     * and an empty array gives "". The trailing comma left by the loop is removed afterwards.
     */
    private String getPkString() {
        if(keyColumns == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(4);
        for(int i = 0; i < keyColumns.length; i++) {
            sb.append(keyColumns[i]+1);
            sb.append(",");
        }
        if(sb.length() > 0 &&
            sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Reverses getPkString: "1, 3" gives {0, 2}. A token that is not a number is logged and
     * dropped, so "1,x" gives {0}, and an empty string gives an empty array. Numbers are not
     * range-checked, so "0" gives -1.
     */
    private int[] convertPkString(String pkString) {
        List l = new LinkedList();
        // Tokens are split on whitespace and on the commas getPkString writes.
        StringTokenizer st = new StringTokenizer(pkString, " \t\n\r\f,");
        while(st.hasMoreTokens()) {
            l.add(st.nextToken());
        }
        // The list first holds Strings; set replaces each one in place with its Integer, so the
        // next loop can cast every item.
        for(ListIterator i = l.listIterator(); i.hasNext();) {
            String s = (String)i.next();
            try {
                Integer n = Integer.valueOf(s);
                i.set(n);
            }
            catch(NumberFormatException e) {
                error(e);
                i.remove();
            }
        }
        int[] a = new int[l.size()];
        Iterator it = l.iterator();
        for(int i = 0; i < a.length; i++) {
            a[i] = ((Integer)it.next()).intValue()-1;
        }
        return a;
    }

    /**
     * Shows the table name, the one-based key columns and the SQL in one dialog. On OK the name
     * and keys are stored even when the SQL is empty; an empty SQL keeps the old command and skips
     * the requery.
     */
    public void doQuery() {
        JLabel tableNameLabel = new JLabel(getString("tableNameText"));
        JLabel pkindexLabel = new JLabel(
            getString("primarykeyColumnIndexText"));
        JLabel querySqlLabel = new JLabel(getString("querySqlText"));

        JTextField tableNameField = new JTextField(tableName, 16);
        JTextField pkindexField = new JTextField(getPkString(), 4);
        JTextArea queryArea = new JTextArea(command, 4, 20);
        Object[] message = {tableNameLabel, tableNameField,
              pkindexLabel, pkindexField,
              querySqlLabel, new JScrollPane(queryArea)};
        int retValue = JOptionPane.showOptionDialog(this,
                             message,
                             getString("queryDialog-title"),
                             JOptionPane.OK_CANCEL_OPTION,
                             JOptionPane.INFORMATION_MESSAGE,
                             null, null, null);
        if(retValue == JOptionPane.OK_OPTION) {
            String tableName = tableNameField.getText();
            String pkindex = pkindexField.getText();
            String command = queryArea.getText();
            this.tableName = tableName;
            this.keyColumns = convertPkString(pkindex);
            if(command == null || command.equals("")) {
                return;
            }
            this.command = command;
            queryTable();
        }
    }

    /**
     * Shows the data-access options as buttons, plus a page-size field. On OK the flags are stored
     * first, so a page size that is not a number shows an error but keeps the new flags and the
     * old size. useRowset follows the rowset button only. Nothing reloads here; createModel reads
     * the values on the next query.
     */
    public void doPreferences() {
        AbstractButton b1 = createButton("resultset");
        AbstractButton b2 = createButton("rowset");
        AbstractButton b3 = createButton("cached");
        AbstractButton b4 = createButton("sync");
        AbstractButton b5 = createButton("passResultSet");
        JLabel label = new JLabel(getString("pageSizeText"));
        JTextField field = new JTextField("" + pageSize, 4);
        b1.setSelected(!useRowset);
        b2.setSelected(useRowset);
        b3.setSelected(useCached);
        b4.setSelected(sync);
        b5.setSelected(passResultSet);
        Object[] message = {b1, b4, b5, b2, b3, label, field};
        int retValue = JOptionPane.showOptionDialog(this, message,
                             getString("PreferencesDialog-title"),
                             JOptionPane.OK_CANCEL_OPTION,
                             JOptionPane.INFORMATION_MESSAGE,
                             null, null, null);
        if(retValue == JOptionPane.OK_OPTION) {
            useRowset = b2.isSelected();
            useCached = b3.isSelected();
            sync = b4.isSelected();
            passResultSet = b5.isSelected();
            String text = field.getText();
            try {
                pageSize = Integer.parseInt(text);
            }
            catch(NumberFormatException e) {
                JOptionPane.showMessageDialog(this, e);
            }
        }
    }

    /**
     * Edits the URL, user name, password and driver. OK stores all four and Cancel leaves them as
     * they were. The SQL command is edited in doQuery instead, and no query runs here.
     */
    public void doOption() {
        JTextField urlField = new JTextField(url, 20);
        JTextField usernameField = new JTextField(username, 9);
        JPasswordField passwordField =
            new JPasswordField(new String(password), 9);
        JTextField driverField = new JTextField(driver, 25);
        Object[] message = {new JLabel(getString("urlText")), urlField,
                new JLabel(getString("usernameText")), usernameField,
                new JLabel(getString("passwordText")), passwordField,
                new JLabel(getString("driverText")), driverField};
        int retValue = JOptionPane.showOptionDialog(this,
                             message,
                             getString("optionDialog-title"),
                             JOptionPane.OK_CANCEL_OPTION,
                             JOptionPane.INFORMATION_MESSAGE,
                             null, null, null);
        if(retValue == JOptionPane.OK_OPTION) {
            String oldUrl = url;
            url = urlField.getText();
            username = usernameField.getText();
            password = passwordField.getPassword();
            driver = driverField.getText();
        }
    }

    /**
     * Page moves go to the model, which fires pageIndex events that the handler turns into row
     * header, action and status bar updates.
     */
    public void doNextPage() {
        getModel().nextPage();
    }

    public void doPreviousPage() {
        getModel().previousPage();
    }

    /**
     * The user types a one-based page, so "3" calls setPageIndex(2). Text that is not a number
     * shows the error and stops, as does any value below 1. No upper bound is checked here.
     */
    public void doGoPage() {
        String s = JOptionPane.showInputDialog(this,
            "Please input the page number:");
        if(s == null) {
            return;
        }
        int index = -1;
        try {
          index = Integer.parseInt(s);
        }
        catch(NumberFormatException e) {
          JOptionPane.showMessageDialog(this, e);
        }
        if(index == -1 || index < 1) {
          return;
        }
        getModel().setPageIndex(index - 1);
    }

    public void doLastRow() {
        getDataTable().lastRow();
    }

    public void doFirstRow() {
        getDataTable().firstRow();
    }

    public void doNextRow() {
        getDataTable().nextRow();
    }

    public void doPreviousRow() {
        getDataTable().previousRow();
    }

    /**
     * One-based, like doGoPage. With 200 rows, "200" sets data row 199 and "201" is ignored. When
     * getAllRowCount returns -1, no index passes the range check.
     */
    public void doGoRow() {
        String s = JOptionPane.showInputDialog(this,
            "Please input the row number:");
        if(s == null) {
            return;
        }
        int index = -1;
        try {
          index = Integer.parseInt(s);
        }
        catch(NumberFormatException e) {
          JOptionPane.showMessageDialog(this, e);
        }
        if(index == -1 || index < 1) {
          return;
        }
        ResultSetTableModel  model = getModel();
        if(model != null) {
           index--;
           if(index >= 0 && index <= getModel().getAllRowCount()-1) {
              getModel().setRowIndex(index);
           }
        }
    }

    public void doInsertRow() {
        getDataTable().insertRow();
    }

    public void doDeleteRow() {
        getDataTable().deleteRow();
    }

    public void doRefreshRow() {
        getDataTable().refreshRow();
    }

    /**
     * The cast holds only while the grid is a JDataTable, as createDataGrid makes it.
     */
    public JDataTable getDataTable() {
        return (JDataTable)dataGrid;
    }

    /**
     * Enables navigation from the model's position. The data row is converted to the sorter's row,
     * so the row moves follow the order shown on screen. Next page stays enabled when the total
     * row count is -1 or the page is not the last one, and row moves may cross a page boundary.
     * Example: page 0 of 10 at sorted row 0 enables next page and next row, and disables previous
     * page and previous row.
     */
    private void updateIndexActions() {
        ResultSetTableModel model = getModel();
        if(model != null) {
            int pageIndex = model.getPageIndex();
            int pageCount = model.getPageCount();
            int rowCount = model.getRowCount();
            int allRowCount = model.getAllRowCount();

            int row = model.dataToModelRow(model.getRowIndex());
            row = modelToSorterRow(row);

            boolean canNextPage = allRowCount == -1 || pageIndex < pageCount-1;
            boolean canPreviousPage = pageIndex > 0;

            boolean canNextRow = canNextPage || row < rowCount-1;
            boolean canPreviousRow = canPreviousPage || row > 0;

            getAction("firstRow").setEnabled(canPreviousRow);
            getAction("previousRow").setEnabled(canPreviousRow);
            getAction("lastRow").setEnabled(canNextRow);
            getAction("nextRow").setEnabled(canNextRow);

            getAction("previousPage").setEnabled(canPreviousPage);
            getAction("nextPage").setEnabled(canNextPage);
            configureCellComponentType();
        }
        else {
            disableIndexActions();
        }
    }

    private void disableIndexActions() {
         getAction("firstRow").setEnabled(false);
         getAction("previousRow").setEnabled(false);
         getAction("lastRow").setEnabled(false);
         getAction("nextRow").setEnabled(false);

         getAction("previousPage").setEnabled(false);
         getAction("nextPage").setEnabled(false);
    }

    /**
     * Formats the status-message resource with the one-based row, the total rows, the one-based
     * page and the page count. Row index 4 of 200 on page 0 of 10 gives the arguments 5, 200, 1
     * and 10. With no model the text is set to null.
     */
    private void updateStatusBar() {
        String text = null;
        ResultSetTableModel model = getModel();
        if(model != null) {
            MessageFormat format = new MessageFormat(getString("status-message"));
            int pageIndex = model.getPageIndex();
            int pageCount = model.getPageCount();
            int rowIndex = model.getRowIndex();
            int rowCount = model.getAllRowCount();

            text = format.format(new Object[]{
                       new Integer(rowIndex + 1),
                       new Integer(rowCount),
                       new Integer(pageIndex + 1),
                       new Integer(pageCount)});
        }
        getStatusBar().setText(text);
    }

    /**
     * Exceptions passed here are only logged at FINER, so with the logger's default INFO level
     * they leave no trace.
     */
    private void error(Exception e) {
        if(log.isLoggable(Level.FINER)) {
            log.log(Level.FINER, e.getMessage(), e);
        }
    }

    public JPrintPreview getPrintPreview() {
        return getPrintPreview(true);
    }

    /**
     * With create false this returns null when nothing is cached yet; with true, the new preview
     * is stored in uiMap for later calls.
     */
    private JPrintPreview getPrintPreview(boolean create) {
        JPrintPreview printPreview = null;
        if(uiMap != null) {
            printPreview = (JPrintPreview)uiMap.get("print-preview");
        }
        if(printPreview == null && create) {
            printPreview = createPrintPreview();
            uiMap.put("print-preview", printPreview);
        }
        return printPreview;
    }

    private JPrintPreview createPrintPreview() {
        JPrintPreview printPreview = new JPrintPreview();
        return printPreview;
    }

    /**
     * A set printProperties map wins. Otherwise a new default map is built on every call, so a
     * later title change shows up in the header.
     */
    protected Printable createPrintable(JDataGrid dataGrid) {
        Map map = (printProperties != null) ?
            printProperties : createPrintProperties();
        return PrintFactory.createPrintable(dataGrid, map);
    }

    public Map getPrintProperties() {
        return printProperties;
    }

    /**
     * Fires a printProperties change with the old and new maps; setting null makes later prints go
     * back to the defaults.
     */
    public void setPrintProperties(Map printProperties) {
        Map oldValue = this.printProperties;
        this.printProperties = printProperties;
        firePropertyChange("printProperties", oldValue, printProperties);
    }

    /**
     * The header text is the title parsed as a MessageFormat pattern, so quotes or braces in the
     * title are read as pattern syntax. The footer pattern takes one argument, {0}.
     */
    public Map createPrintProperties() {
        Map map = new HashMap();

        map.put("horizontal-alignment", new Integer(SwingConstants.CENTER));
        map.put("center-margin", new Insets(6, 0, 6, 0));
        map.put("header-format", new MessageFormat(getTitle()));
        map.put("header-margin", new Insets(0, 0, 6, 0));
        map.put("header-text-alignment", new Integer(0));
        map.put("header-icon", getIcon("logo-small-image"));
        map.put("footer-format", new MessageFormat("Page {0}"));
        map.put("footer-margin", new Insets(6, 0, 0, 0));
        map.put("footer-alignment", new Integer(SwingConstants.RIGHT));
        map.put("show-header-line", Boolean.TRUE);
        map.put("show-footer-line", Boolean.TRUE);

        return map;
    }

    /**
     * Returns the text after the last dot: "a.b.csv" gives "csv", "report." gives "", and a name
     * with no dot gives null, which doExport treats as having no extension.
     */
    private static String getExtension(File f)
    {
        String name = f.getName();
        int index = name.lastIndexOf(".");

        if(index != -1) {
            return name.substring(index+1);
        }

        return null;
    }

    /**
     * Offers txt, csv and html/htm filters, with the all-files filter turned off, so the current
     * filter is always one of these three. The approve button's text, mnemonic and tooltip come
     * from the bundle; a missing mnemonic is simply skipped.
     */
    private JFileChooser createFileChooserForExport() {
        JFileChooser fc = new JFileChooser();
        fc.setApproveButtonText(getString("exportButton.name"));

        Integer mnemonic = getResourceManager().getMnemonic("exportButton.mnemonic");
        if(mnemonic != null) {
            fc.setApproveButtonMnemonic(mnemonic.intValue());
        }

        fc.setApproveButtonToolTipText(getString("exportButton.desc"));

        fc.addChoosableFileFilter(
           new DefaultFileFilter("txt", getString("txt.desc")));
        fc.addChoosableFileFilter(
           new DefaultFileFilter("csv", getString("csv.desc")));
        fc.addChoosableFileFilter(
           new DefaultFileFilter(new String[]{"html", "htm"},
				 getString("html.desc")));
        fc.setAcceptAllFileFilterUsed(false);

        return fc;
    }


    private JTextFinder getTextFinder() {
        return getTextFinder(true);
    }

    /**
     * Created lazily; a new finder is aimed at the current grid before it is cached, and
     * setDataGrid retargets it later.
     */
    private JTextFinder getTextFinder(boolean create) {
        JTextFinder finder = null;
        if(uiMap != null) {
           finder = (JTextFinder)uiMap.get("finder");
        }
        if(finder == null && create) {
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
     * Same lazy pattern as the finder: a new speller is aimed at the current grid, then cached
     * under "speller".
     */
    private JTextSpeller getTextSpeller(boolean create) {
        JTextSpeller speller = null;
        if(uiMap != null) {
            speller = (JTextSpeller)uiMap.get("speller");
        }
        if(speller == null && create) {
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

    /**
     * Reaches the ResultSetTableModel through the JDataTable; callers such as updateIndexActions
     * and doGoRow handle a null result.
     */
    private ResultSetTableModel getModel() {
        return getDataTable().getResultSetTableModel();
    }

    /**
     * Returns null unless the grid's model is a DefaultColumnSorter over a DataGridModelAdapter,
     * which is the stack setModel builds.
     */
    private DataGridModelAdapter getAdapter() {
        DefaultColumnSorter sorter = getSorter();
        if(sorter != null && sorter.getTableModel() instanceof DataGridModelAdapter) {
            return (DataGridModelAdapter)sorter.getTableModel();
        }
        return null;
    }

    private DefaultColumnSorter getSorter() {
        TableModel model = dataGrid.getModel();
        if(model instanceof DefaultColumnSorter) {
            return (DefaultColumnSorter)model;
        }
        return null;
    }

    /**
     * The row helpers convert among three numberings: sorter rows in screen order, model rows, and
     * data rows that the model indexes itself. Each helper returns its input unchanged when the
     * sorter or the model is missing.
     */
    private int sorterToModelRow(int row) {
        DefaultColumnSorter sorter = getSorter();
        if(sorter != null) {
            return sorter.sorterToModelRow(row);
        }
        return row;
    }

    private int modelToSorterRow(int row) {
        DefaultColumnSorter sorter = getSorter();
        if(sorter != null) {
            return sorter.modelToSorterRow(row);
        }
        return row;
    }

    private int modelToDataRow(int row) {
        ResultSetTableModel model = getModel();
        if(model != null) {
            return model.modelToDataRow(row);
        }
        return row;
    }

    private int dataToModelRow(int row) {
        ResultSetTableModel model = getModel();
        if(model != null) {
            return model.dataToModelRow(row);
        }
        return row;
    }

    /**
     * Converts a screen row to a data row through the sorter first and then the model;
     * dataToSorterRow runs the same steps in reverse.
     */
    private int sorterToDataRow(int row) {
        return modelToDataRow(sorterToModelRow(row));
    }

    private int dataToSorterRow(int row) {
        return modelToSorterRow(dataToModelRow(row));
    }

    private Handler getHandler() {
        if(handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Line numbering in the row header starts at the new page's first row index, so the numbers
     * continue from page to page. The grid's sort column and sort order client properties are
     * cleared on every page change.
     */
    private void doPageIndexChanged(PropertyChangeEvent e) {
        dataGrid.getRowHeader().setFirstLineIndex(
            getModel().getFirstRowIndex());
        updateIndexActions();
        updateStatusBar();
        dataGrid.putClientProperty("JDataGrid.sortColumn", null);
        dataGrid.putClientProperty("JDataGrid.sortOrder", null);
    }

    /**
     * Keeps the grid selection on the model's current row. The new index is a data row and is
     * converted to the sorter's row. The lead column is kept, or column 0 if it is not valid. The
     * cell is only selected when it is not already selected, which stops a loop with valueChanged,
     * since that method itself sets the model's row index.
     */
    private void doRowIndexChanged(PropertyChangeEvent e) {
        if(log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, "rowCount=" + dataGrid.getRowCount() +
                ",model rowcount=" + getModel().getRowCount());
        }

        dataGrid.getRowHeader().setFirstLineIndex(
            getModel().getFirstRowIndex());
        int rowIndex = ((Integer)e.getNewValue()).intValue();
        int sorterRow = dataToSorterRow(rowIndex);
        int leadColumn = dataGrid.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        // For example, -1 when no column is selected, or an index left over from a wider result
        // set.
        if(leadColumn < 0 || leadColumn > dataGrid.getColumnCount()-1) {
           leadColumn = 0;
        }
        if(!dataGrid.isCellSelected(sorterRow, leadColumn)) {
            dataGrid.selectCell(sorterRow, leadColumn);
            dataGrid.changeSelection(sorterRow, leadColumn, false, false);
        }
        if(log.isLoggable(Level.FINE)) {
            log.fine("sorterRow=" + sorterRow + ",leadColumn=" + leadColumn);
        }
        updateIndexActions();
        updateStatusBar();
    }

    private void doPageCountChanged(PropertyChangeEvent e) {
        updateIndexActions();
        updateStatusBar();
    }

    private void doAllRowCountChanged(PropertyChangeEvent e) {
        updateIndexActions();
        updateStatusBar();
    }

    private void doModelChanged(PropertyChangeEvent e) {
        updateIndexActions();
        updateStatusBar();
    }

    private void doTableChanged(TableModelEvent e) {
        updateIndexActions();
        updateStatusBar();
    }

    /**
     * One listener serves every source: grid and model property changes, model table changes, the
     * grid's row selection and the style bar. Each event ends in one of the bean's do... methods
     * or a style bar update.
     */
    class Handler implements
        PropertyChangeListener, TableModelListener, ListSelectionListener,
        ChangeListener {
        /**
         * Dispatches by property name and ignores any other name. All five handled names end in
         * updateIndexActions and updateStatusBar, with extra row header and selection work for
         * pageIndex and rowIndex.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String property = e.getPropertyName();
            if(property == "pageIndex") {
                doPageIndexChanged(e);
            }
            else if(property == "rowIndex") {
                doRowIndexChanged(e);
            }
            else if(property == "pageCount") {
                doPageCountChanged(e);
            }
            else if(property == "allRowCount") {
                doAllRowCountChanged(e);
            }
            else if(property == "model") {
                doModelChanged(e);
            }
        }

        public void tableChanged(TableModelEvent e) {
            doTableChanged(e);
        }

        /**
         * Only settled selections count. The lead row on screen, if it is selected, is converted
         * to a data row and becomes the model's row index. The style bar is then refreshed from
         * the same event.
         */
        public void valueChanged(ListSelectionEvent e) {
            if(!e.getValueIsAdjusting()) {
                int sorterRow = dataGrid.getSelectionModel().
                    getLeadSelectionIndex();
                boolean selected = dataGrid.getSelectionModel().
                    isSelectedIndex(sorterRow);
                if(sorterRow >= 0 && selected) {
                    int dataRow = sorterToDataRow(sorterRow);
                    getModel().setRowIndex(dataRow);
                }
            }
            changeStyleBar(e);
        }

        /**
         * Shows the lead cell's attributes in the style bar, but only when both its row and its
         * column are selected, so a cleared selection leaves the style bar as it was.
         */
        private void changeStyleBar(ListSelectionEvent e) {
            if(!e.getValueIsAdjusting()) {
                int row = dataGrid.getSelectionModel().getLeadSelectionIndex();
                int column = dataGrid.getColumnModel().getSelectionModel().
                    getLeadSelectionIndex();
                if(row != -1 && column != -1 &&
                    dataGrid.getSelectionModel().isSelectedIndex(row) &&
                    dataGrid.getColumnModel().getSelectionModel().
                        isSelectedIndex(column))
                {

                    styleBar.setAttributes(
                        dataGrid.getCellAttributes(row, column));
                }
            }
        }

        /**
         * Applies only the attributes changed in the style bar; setCellAttributes is given no row
         * or column, so the grid chooses which cells receive them. A null set means nothing
         * changed.
         */
        public void stateChanged(ChangeEvent e) {
            AttributeSet a = styleBar.getChangedAttributes();
            if(a == null) {
                return;
            }
            dataGrid.setCellAttributes(a);
        }
    }

}
