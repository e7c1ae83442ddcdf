/*
 * Drives JDataTableBean as a user would: each test runs named actions on the event dispatch
 * thread, fills in the dialogs they open, and then checks the grid, the status bar text and the
 * table's rows read back over plain JDBC. Both answer() and act() end in settle(), so the
 * assertions after them see the loading finished and any nag cancelled. Components are found by
 * walking containers depth-first and matching on type or button text. The last four tests run the
 * bean's query first and then build a ResultSetTableModel directly on the same table to check
 * paging, key-column and delete rules.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import com.syvotia.swing.cell.BooleanCellRenderer;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.model.ResultSetTableModel;
import com.syvotia.swing.model.RowSetTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of JDataTableBean through its own actions and dialogs, on the in-memory HSQLDB table
 * the bean creates, then the model rules they rest on. The licence check stays on: its nag comes
 * every 30 seconds and is cancelled, as an unlicensed user would.
 */
public class JDataTableBeanTest {

    /**
     * Every helper and the bean's default options reach the same in-memory database through this
     * URL, so rows written by the grid can be read back here.
     */
    private static final String URL = "jdbc:hsqldb:mem:test";

    private JDataTableBean bean;

    @Before
    public void newBean() throws Exception {
        // Set before the bean is constructed, so the property is already in place whenever the
        // bean reads it.
        System.setProperty(JDataTableBean.class.getName() + ".hideSplash", "true");
        // Dropping the table first means no test sees rows that an earlier test changed, inserted
        // or deleted.
        update("drop table usertesttable if exists");
        bean = new JDataTableBean();
    }

    // helpers

    private static String query(String sql) throws SQLException {
        // Each call opens and closes its own connection, so its result shows only what has already
        // been written to the database.
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        try {
            ResultSet rs = conn.createStatement().executeQuery(sql);
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // Columns are joined with commas and each row ends in a semicolon, so one
                    // matching row reads "user2,77;" and no match gives the empty string.
                    sb.append(i > 1 ? "," : "").append(rs.getObject(i));
                }
                sb.append(';');
            }
            return sb.toString();
        } finally {
            conn.close();
        }
    }

    private static void update(String sql) throws SQLException {
        Connection conn = DriverManager.getConnection(URL, "sa", "");
        try {
            conn.createStatement().executeUpdate(sql);
        } finally {
            conn.close();
        }
    }

    private static void edt(Runnable r) throws Exception {
        // Blocks until r has run on the event dispatch thread, so whatever r changes can be read
        // as soon as this returns.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Lets the model's loading thread and the events it posts finish. The licence nag of an
     * unlicensed bean may come up meanwhile; it is cancelled, which keeps the program running.
     * A nag that came up over a running action holds that action until it is cancelled, so one
     * more round waits for the action to end.
     */
    private void settle() throws Exception {
        final boolean[] cancelled = new boolean[1];
        // Runs at least three rounds of 150 ms, and keeps going while the last round cancelled a
        // nag, so it ends only after a full round finds none.
        for (int i = 0; i < 3 || cancelled[0]; i++) {
            cancelled[0] = false;
            Thread.sleep(150);
            edt(new Runnable() { public void run() {
                for (Window w : Window.getWindows()) {
                    if (isNag(w)) {
                        button(all(((JDialog) w).getContentPane(), new ArrayList<Component>()), "Cancel").doClick();
                        cancelled[0] = true;
                    }
                }
            } });
        }
    }

    private boolean isNag(Window w) {
        // A nag is recognised only by its title matching the bean's licenseNotFoundTitle string;
        // any other showing dialog is left alone.
        return w instanceof JDialog && w.isShowing()
                && bean.getString("licenseNotFoundTitle").equals(((JDialog) w).getTitle());
    }

    private String status() {
        // The status text is read from the status bar's first component, which the test treats as
        // a JLabel.
        return ((JLabel) bean.getStatusBar().getComponent(0)).getText();
    }

    private void act(final String name) throws Exception {
        // The action runs to completion on the event dispatch thread before settle() waits out
        // what it started.
        edt(new Runnable() { public void run() { bean.invokeAction(name); } });
        settle();
    }

    /**
     * Adds components depth-first, each before its children, so the order matches the dialog's
     * layout nesting and texts() can fill fields by position.
     */
    private static List<Component> all(Container c, List<Component> list) {
        for (Component k : c.getComponents()) {
            list.add(k);
            if (k instanceof Container) {
                all((Container) k, list);
            }
        }
        return list;
    }

    interface Fill {
        void fill(List<Component> components);
    }

    /** Runs the action, fills the dialog it opens and presses its OK button, if it has one. */
    private void answer(final String action, Fill fill) throws Exception {
        // invokeLater, not invokeAndWait: a modal dialog would keep the action from returning
        // until it closes, and waiting on it here would hang the test.
        SwingUtilities.invokeLater(new Runnable() { public void run() { bean.invokeAction(action); } });
        JDialog dialog = null;
        // Polls up to 100 times at 50 ms, about five seconds; if several non-nag dialogs are
        // showing, the last one in the window list is taken.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !isNag(w)) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(action + " shows a dialog", dialog);
        final List<Component> components = all(dialog.getContentPane(), new ArrayList<Component>());
        fill.fill(components);
        edt(new Runnable() { public void run() {
            for (Component c : components) {
                // Every button labelled OK is clicked; a dialog with none is left for fill to
                // close.
                if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }
        } });
        settle();
    }

    /**
     * Fills nothing, so answer() just accepts whatever the dialog starts with.
     */
    private static final Fill OK = new Fill() { public void fill(List<Component> c) {} };

    private static Fill texts(final String... texts) {
        return new Fill() {
            public void fill(List<Component> components) {
                int i = 0;
                for (Component c : components) {
                    // Texts go to text components in depth-first order; a null keeps its slot but
                    // leaves that field as it was, so texts(null, null, sql) changes only the
                    // third field.
                    if (c instanceof JTextComponent && i < texts.length) {
                        if (texts[i] != null) {
                            ((JTextComponent) c).setText(texts[i]);
                        }
                        i++;
                    }
                }
            }
        };
    }

    private static AbstractButton button(List<Component> components, String text) {
        for (Component c : components) {
            // Returns the first match in depth-first order and fails the test if no button has
            // that exact text.
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private String row(int r) {
        JDataGrid grid = bean.getDataGrid();
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < grid.getColumnCount(); c++) {
            // Each value goes through String.valueOf, so a date shows as 2004-01-01 and a boolean
            // as false.
            sb.append(c > 0 ? "," : "").append(grid.getValueAt(r, c));
        }
        return sb.toString();
    }

    private void selectRow(int row) throws Exception {
        final int r = row;
        edt(new Runnable() { public void run() {
            // Selection goes through the grid's own selectCell with a Cell made from row r twice
            // and the column range 0 to the last column.
            bean.getDataGrid().selectCell(new Cell(r, r, 0, bean.getDataGrid().getColumnCount() - 1));
        } });
    }

    // jobs

    @Test
    public void queryShowsTwentyRowsAPage() throws Exception {
        answer("query", OK);
        JDataGrid grid = bean.getDataGrid();
        // 200 rows at 20 a page give 10 pages, as the status text reports.
        assertEquals(20, grid.getRowCount());
        assertEquals("user1,1,2004-01-01,false", row(0));
        // The grid reports typed column classes, and a Boolean column gets the bean's
        // BooleanCellRenderer.
        assertEquals(java.sql.Date.class, grid.getColumnClass(2));
        assertEquals(Boolean.class, grid.getColumnClass(3));
        assertTrue(grid.getCellRenderer(0, 3) instanceof BooleanCellRenderer);
        assertEquals("Row 1 of 200, page 1 of 10", status());
    }

    @Test
    public void rowAndPageNavigation() throws Exception {
        answer("query", OK);
        act("nextRow");
        act("nextRow");
        act("previousRow");
        assertEquals("Row 2 of 200, page 1 of 10", status());
        act("lastRow");
        assertEquals("Row 200 of 200, page 10 of 10", status());
        assertEquals("user200", bean.getDataGrid().getValueAt(19, 0));
        act("firstRow");
        answer("goRow", texts("45"));
        // Row 45 lies on page 3, since rows 41 to 60 make that page at 20 rows a page.
        assertEquals("Row 45 of 200, page 3 of 10", status());
        act("nextPage");
        // nextPage goes to the first row of the next page, here row 61, and previousPage to the
        // last row of the page before, row 60.
        assertEquals("Row 61 of 200, page 4 of 10", status());
        act("previousPage");
        assertEquals("Row 60 of 200, page 3 of 10", status());
        answer("goPage", texts("5"));
        // Page 5 starts at row 4 × 20 + 1 = 81, which shows as grid row 0.
        assertEquals("Row 81 of 200, page 5 of 10", status());
        assertEquals("user81", bean.getDataGrid().getValueAt(0, 0));
    }

    @Test
    public void editedValueReachesTheDatabase() throws Exception {
        answer("query", OK);
        edt(new Runnable() { public void run() {
            // Row 1 on page 1 is user2, and column 1 is age.
            bean.getDataGrid().setValueAt(Integer.valueOf(77), 1, 1);
            // The selection leaves the edited row before the database is read, so the check covers
            // a value written once the row is left.
            bean.getDataGrid().changeSelection(3, 1, false, false);
        } });
        settle();
        assertEquals("user2,77;", query("select username, age from usertesttable where username = 'user2'"));
    }

    @Test
    public void insertDeleteAndRefreshRows() throws Exception {
        answer("query", OK);
        act("insertRow");
        // The new row makes 201 rows, and 201 at 20 a page needs an eleventh page holding only it,
        // so it shows as grid row 0.
        assertEquals("Row 201 of 201, page 11 of 11", status());
        edt(new Runnable() { public void run() {
            bean.getDataGrid().setValueAt("newuser", 0, 0);
            bean.getDataGrid().setValueAt(Integer.valueOf(300), 0, 1);
        } });
        settle();
        assertEquals("newuser,300;", query("select username, age from usertesttable where age = 300"));

        act("firstRow");
        selectRow(4);
        act("deleteRow");
        // Grid row 4 on page 1 is user5; its row is gone from the table, and user6 moves up into
        // its place.
        assertEquals("", query("select * from usertesttable where username = 'user5'"));
        assertEquals("user6", bean.getDataGrid().getValueAt(4, 0));

        // Changed behind the grid's back, so only refreshRow can bring 999 into the shown row.
        update("update usertesttable set age = 999 where username = 'user1'");
        selectRow(0);
        act("refreshRow");
        assertEquals(999, bean.getDataGrid().getValueAt(0, 1));
    }

    @Test
    public void queryAnotherSql() throws Exception {
        // The three texts go to the query dialog's first three text fields in order, the third
        // holding the SQL; rows with age above 150 are user151 onward, so the page ends at
        // user170.
        answer("query", texts("usertesttable", "1",
                "select username, age from usertesttable where age > 150"));
        assertEquals(2, bean.getDataGrid().getColumnCount());
        assertEquals("user151,151", row(0));
        assertEquals("user170,170", row(19));
    }

    @Test
    public void everyModelGivesTheSameTable() throws Exception {
        // Each entry names the model button first and then any extra options to switch on; every
        // option not named is switched off.
        String[][] choices = {{"RowSet model"}, {"RowSet model", "Cached RowSet"},
            {"ResultSet model", "Load synchronously"}, {"ResultSet model", "Pass the ResultSet to the model"},
            {"RowSet model", "Load synchronously"}};
        for (final String[] choice : choices) {
            answer("preferences", new Fill() { public void fill(List<Component> c) {
                for (String name : new String[] {"ResultSet model", "RowSet model", "Cached RowSet",
                        "Load synchronously", "Pass the ResultSet to the model"}) {
                    // setSelected, not doClick, so only the state changes and no button action
                    // runs.
                    button(c, name).setSelected(java.util.Arrays.asList(choice).contains(name));
                }
            } });
            answer("query", OK);
            // The model class must follow the chosen kind, while the rows and status text below
            // must not change with it.
            assertEquals(choice[0].startsWith("RowSet"),
                bean.getDataTable().getResultSetTableModel() instanceof RowSetTableModel);
            assertEquals(20, bean.getDataGrid().getRowCount());
            assertEquals("user1,1,2004-01-01,false", row(0));
            assertEquals("user20,20,2004-08-20,true", row(19));
            assertEquals("Row 1 of 200, page 1 of 10", status());
        }
        // The first text field of the preferences dialog takes the page size; after the next query
        // a page holds 25 rows.
        answer("preferences", texts("25"));
        answer("query", OK);
        assertEquals(25, bean.getDataGrid().getRowCount());
    }

    @Test
    public void secondDerbyQueryShowsItsWholePageAtOnce() throws Exception {
        // Derby knows no BIT, so the table is made here as README tells a user to.
        System.setProperty("derby.system.home", java.nio.file.Files.createTempDirectory("derby").toString());
        Connection conn = DriverManager.getConnection("jdbc:derby:usertesttable;create=true", "user1", "user1");
        conn.createStatement().executeUpdate("create table usertesttable (username VARCHAR(12), "
                + "age INTEGER, birth DATE, sex BOOLEAN)");
        java.sql.PreparedStatement insert = conn.prepareStatement("insert into usertesttable values (?, ?, ?, ?)");
        for (int i = 1; i <= 30; i++) {
            insert.setString(1, "user" + i);
            insert.setInt(2, i);
            insert.setDate(3, java.sql.Date.valueOf("2004-01-01"));
            // Even ages are true, so user20 shows true on the last row of page 1.
            insert.setBoolean(4, i % 2 == 0);
            insert.executeUpdate();
        }
        conn.close();
        answer("changeOption", new Fill() { public void fill(List<Component> c) {
            for (Component k : c) {
                // Sets Derby in every combo box of the dialog, whichever one holds the database
                // choice.
                if (k instanceof JComboBox) {
                    ((JComboBox) k).setSelectedItem("Derby");
                }
            }
        } });
        answer("query", OK);
        // The query runs a second time; the assertions are about that second run.
        answer("query", OK);
        // 30 rows at 20 a page give 2 pages, and the first shows a full 20 rows.
        assertEquals("Row 1 of 30, page 1 of 2", status());
        assertEquals(20, bean.getDataGrid().getRowCount());
        assertEquals("user20,20,2004-01-01,true", row(19));
    }

    @Test
    public void deletingTheOnlyRowOnTheLastPageShowsThePageBefore() throws Exception {
        answer("query", OK);
        // After the insert the new row is alone on page 11, so deleting it empties that page.
        act("insertRow");
        edt(new Runnable() { public void run() { bean.getDataGrid().setValueAt("newuser", 0, 0); } });
        settle();
        selectRow(0);
        edt(new Runnable() { public void run() {
            bean.invokeAction("deleteRow");
            // painted as the old page still shows, before the loading thread brings the new one
            bean.getDataGrid().setSize(400, 400);
            bean.getDataGrid().paint(new java.awt.image.BufferedImage(400, 400,
                    java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
        } });
        settle();
        assertEquals("", query("select * from usertesttable where username = 'newuser'"));
        // With 200 rows left, the view falls back to page 10, whose last grid row is user200.
        assertEquals("Row 200 of 200, page 10 of 10", status());
        assertEquals("user200", bean.getDataGrid().getValueAt(19, 0));
    }

    private List<Component> showingDialog() {
        List<Component> components = new ArrayList<Component>();
        for (Window w : Window.getWindows()) {
            // Collects from every showing non-nag dialog into one list, so a finder or speller
            // left open can be driven without OK.
            if (w instanceof JDialog && w.isShowing() && !isNag(w)) {
                all(((JDialog) w).getContentPane(), components);
            }
        }
        return components;
    }

    @Test
    public void replaceAndSpellingLeaveTheKeyColumnAlone() throws Exception {
        answer("query", OK);
        // Users 7 and 8 become usr7 and usr8 in the database, and the ordered query below puts age
        // n at grid row n − 1.
        update("update usertesttable set username = replace(username, 'user', 'usr') where age in (7, 8)");
        answer("query", texts(null, null, "select * from usertesttable order by age"));
        act("replace");
        final List<Component> finder = showingDialog();
        edt(new Runnable() { public void run() {
            // Finds user1 and offers member1 as the replacement; user1 and user10 both start with
            // the search text.
            texts("user1", "member1").fill(finder);
            button(finder, "Find Next").doClick();
            button(finder, "Replace").doClick();
            button(finder, "Cancel").doClick();
        } });
        // Column 0 is the key column, so neither match there is replaced.
        assertEquals("user1", bean.getDataGrid().getValueAt(0, 0));
        assertEquals("user10", bean.getDataGrid().getValueAt(9, 0));
        act("spell");
        final List<Component> speller = showingDialog();
        edt(new Runnable() { public void run() {
            button(speller, "Change").doClick();
            button(speller, "Cancel").doClick();
        } });
        // The speller's Change leaves usr7 as it is in the key column.
        assertEquals("usr7", bean.getDataGrid().getValueAt(6, 0));
    }

    @Test
    public void wrongPasswordOrDriverLeavesAnEmptyTable() throws Exception {
        answer("query", OK);
        // Fields in order are URL, user, password and driver; a wrong password leaves no rows to
        // show.
        answer("option", texts(URL, "sa", "wrong", "org.hsqldb.jdbcDriver"));
        answer("query", OK);
        assertEquals(0, bean.getDataGrid().getRowCount());
        answer("option", texts("jdbc:odbc:usertesttable", null, "", "sun.jdbc.odbc.JdbcOdbcDriver"));
        answer("query", OK);
        assertEquals(0, bean.getDataGrid().getRowCount());
        // The user field is left as typed before, and the empty password gives back the full first
        // page.
        answer("option", texts(URL, null, "", "org.hsqldb.jdbcDriver"));
        answer("query", OK);
        assertEquals(20, bean.getDataGrid().getRowCount());
    }

    @Test
    public void viewTogglesAndStyleBar() throws Exception {
        answer("query", OK);
        final List<Component> menus = new ArrayList<Component>();
        for (Component c : bean.getMenuBar(JDataTableBean.MAIN_MENUBAR).getComponents()) {
            // Items of every menu are gathered, since button() searches by text alone.
            menus.addAll(java.util.Arrays.asList(((javax.swing.JMenu) c).getMenuComponents()));
        }
        edt(new Runnable() { public void run() { button(menus, "Tool Bar").doClick(); } });
        assertFalse(bean.getToolBar(JDataTableBean.MAIN_TOOLBAR).isVisible());
        edt(new Runnable() { public void run() { button(menus, "Status Bar").doClick(); } });
        assertFalse(bean.getStatusBar().isVisible());

        selectRow(2);
        // The style bar's components are collected once, before the click below.
        final List<Component> style = all(bean.getToolBar(JDataTableBean.STYLE_TOOLBAR), new ArrayList<Component>());
        edt(new Runnable() { public void run() {
            for (Component c : style) {
                if (c instanceof AbstractButton && "B".equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                }
            }
        } });
        // Bold reaches only the selected row's cell; a cell never styled may have no attributes at
        // all, hence the null check.
        assertTrue(StyleConstants.isBold(bean.getDataGrid().getCellAttributes(2, 3)));
        javax.swing.text.AttributeSet other = bean.getDataGrid().getCellAttributes(3, 3);
        assertTrue(other == null || !StyleConstants.isBold(other));
    }

    @Test
    public void exportTakesTheExtensionOfTheChosenFilter() throws Exception {
        answer("query", OK);
        final java.io.File dir = java.nio.file.Files.createTempDirectory("export").toFile();
        answer("export", new Fill() { public void fill(List<Component> c) {
            for (Component k : c) {
                if (k instanceof javax.swing.JFileChooser) {
                    javax.swing.JFileChooser fc = (javax.swing.JFileChooser) k;
                    // Index 1 picks the chooser's second filter; the file is named table with no
                    // extension, and the test expects table.csv to be written.
                    fc.setFileFilter(fc.getChoosableFileFilters()[1]);
                    fc.setSelectedFile(new java.io.File(dir, "table"));
                    fc.approveSelection();
                }
            }
        } });
        String csv = new String(java.nio.file.Files.readAllBytes(new java.io.File(dir, "table.csv").toPath()), "UTF-8");
        // The CSV starts with the first row's values, written as the grid shows them.
        assertTrue(csv, csv.startsWith("user1,1,2004-01-01,false"));
    }

    @Test
    public void printPreviewShowsTheTablesPages() throws Exception {
        answer("query", OK);
        act("printPreview");
        edt(new Runnable() { public void run() {
            JPrintPreview preview = bean.getPrintPreview();
            boolean shown = preview.isShowing();
            // The preview window is closed before the assertions, so it goes away whether or not
            // they pass; an AssertionError thrown here reaches the test through invokeAndWait.
            SwingUtilities.getWindowAncestor(preview).dispose();
            assertTrue(shown);
            assertTrue(preview.getPageCount() > 0);
        } });
    }

    @Test
    public void findNextSelectsTheMatchingCell() throws Exception {
        answer("query", OK);
        // Started with invokeLater and hidden below rather than confirmed, so the search text
        // stays set for findNext.
        SwingUtilities.invokeLater(new Runnable() { public void run() { bean.invokeAction("find"); } });
        settle();
        edt(new Runnable() { public void run() {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !isNag(w)) {
                    for (Component c : all(((JDialog) w).getContentPane(), new ArrayList<Component>())) {
                        if (c instanceof JTextComponent) {
                            ((JTextComponent) c).setText("user15");
                            break;
                        }
                    }
                    w.setVisible(false);
                }
            }
        } });
        act("findNext");
        // user15 sits at grid row 14 on page 1, and findNext selects it and moves the status to
        // row 15.
        assertEquals(14, bean.getDataGrid().getSelectedRow());
        assertEquals("Row 15 of 200, page 1 of 10", status());
    }

    // rules

    private ResultSetTableModel syncModel() {
        // A model outside the bean over the same table the bean's query filled, with page size 20.
        ResultSetTableModel model = new ResultSetTableModel("select * from usertesttable", URL, "sa", "", true, 20);
        model.setTableName("usertesttable");
        // Column 0, username, is the key column used by the rules below.
        model.setKeyColumns(new int[] {0});
        return model;
    }

    @Test
    public void pagingStaysInBounds() throws Exception {
        answer("query", OK);
        ResultSetTableModel model = syncModel();
        model.lastPage();
        // nextPage on the last page stays on page index 9, the tenth and last page, still holding
        // 20 rows.
        model.nextPage();
        assertEquals(9, model.getPageIndex());
        assertEquals(20, model.getRowCount());
        try {
            // Page indexes are zero-based, so 10 is one past the last.
            model.setPageIndex(10);
            fail();
        } catch (IndexOutOfBoundsException e) {
        }
        try {
            // Row indexes run from 0 to 199, so 200 is out of range.
            model.setRowIndex(200);
            fail();
        } catch (IndexOutOfBoundsException e) {
        }
        model.firstRow();
        model.previousRow();
        // previousRow on the first row stays at 0.
        assertEquals(0, model.getRowIndex());
        // without a table name the rows are not counted, and any page may still be asked for
        ResultSetTableModel uncounted = new ResultSetTableModel("select * from usertesttable", URL, "sa", "", true, 20);
        uncounted.setPageIndex(1);
        // Page 1 starts at row 20, which holds user21.
        assertEquals("user21", uncounted.getValueAt(0, 0));
    }

    @Test
    public void keyColumnsAreReadOnlyAndPickTheUpdatedRow() throws Exception {
        answer("query", OK);
        ResultSetTableModel model = syncModel();
        // The key column cannot be edited on a fetched row, while the age column can.
        assertFalse(model.isCellEditable(0, 0));
        assertTrue(model.isCellEditable(0, 1));
        model.setPageIndex(1);
        // Row 2 of page 1 is overall row 22, user23; its sex column is set true.
        model.setValueAt(Boolean.TRUE, 2, 3);
        assertEquals("true;", query("select sex from usertesttable where username = 'user23'"));
        // The whole-table count guards against the update reaching rows other than user23.
        assertEquals("101;", query("select count(*) from usertesttable where sex = 1"));
        model.moveToInsertRow();
        // On the insert row the key column becomes editable, since it has no key yet.
        assertTrue(model.isCellEditable(model.getRowCount() - 1, 0));
    }

    @Test
    public void rowChangeWithNoStagedRowInsertsNothing() throws Exception {
        answer("query", OK);
        ResultSetTableModel model = syncModel();
        model.setAutoInsertPolicy(ResultSetTableModel.CHANGE_ROW);
        // With nothing staged, moving to the next row under CHANGE_ROW must not add a row.
        model.nextRow();
        assertEquals("200;", query("select count(*) from usertesttable"));
    }

    @Test
    public void deletingOnTheFirstPageKeepsAFullPage() throws Exception {
        answer("query", OK);
        ResultSetTableModel model = syncModel();
        model.deleteRow(0);
        // One of 200 rows is deleted, leaving 199 and still ten pages.
        assertEquals(199, model.getAllRowCount());
        assertEquals(20, model.getRowCount());
        assertEquals("user2", model.getValueAt(0, 0));
        // The rows after the deleted one move up, and user21 fills the last place on page 1.
        assertEquals("user21", model.getValueAt(19, 0));
    }
}
