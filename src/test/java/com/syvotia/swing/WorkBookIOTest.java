/*
 * Round-trips a fixed work book through ModelIO in each supported format, then drives the same
 * saves and opens through the File menu actions of a JDataGridBean. createBook builds the
 * reference book, roundTrip writes it to a temporary file and reads it back, and assertSameBook
 * checks its values, formula, merge, styles, sizes and the notice row each writer appends. The
 * bean tests start actions on the event thread and poll from the test thread for a dialog or a
 * change of title. At every poll they cancel any licence dialog. Damaged files and pdf input are
 * checked for the failure each reader gives.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;

/**
 * Saves a book and opens it again through ModelIO, as JDataGridBean's tasks do. No licence is
 * installed, so every writer adds its evaluation notice.
 */
public class WorkBookIOTest {

    /**
     * Checks only use endsWith or contains with this text, so the cell holding it may carry a
     * prefix.
     */
    private static final String NOTICE = "JComponentPack Evaluation Version";

    /**
     * Each test gets a new folder that is deleted afterwards, so file names can repeat across
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Typed as the grid types: JDataGridBean turns on the automatic cell class and value. */
    private static DefaultDataGridModel typed(int rows, int columns, String[][] text) {
        DefaultDataGridModel model = new DefaultDataGridModel(rows, columns);
        model.setAutoSetsCellClass(true);
        model.setAutoSetsCellValue(true);
        // Null entries are skipped and rows may be short, so {"x"} and {null, "4.5"} leave the
        // other cells unset.
        for (int i = 0; i < text.length; i++) {
            for (int j = 0; j < text[i].length; j++) {
                if (text[i][j] != null) {
                    model.setValueAt(text[i][j], i, j);
                }
            }
        }
        return model;
    }

    private static WorkSheet sheet(String name, DefaultDataGridModel model) {
        WorkSheet sheet = new WorkSheet(name, model);
        // Default sizes are 75 per column and 16 per row. assertSameBook checks that row 0 still
        // reads 16 after reading back.
        sheet.setColumnSizeModel(new DefaultSizeModel("Column Size Model", model.getColumnCount(), 75));
        sheet.setRowSizeModel(new DefaultSizeModel("Row Size Model", model.getRowCount(), 16));
        return sheet;
    }

    /** Two sheets of data and an empty third one. */
    static WorkBook createBook() {
        // Column 0 holds 1, 2 and 3 with a SUM over them in row 3, so the formula should give 6.
        // Column 1 holds text, a date and a boolean, so each typed value is checked after reading.
        DefaultDataGridModel one = typed(5, 3, new String[][] {
                {"1", "text", "merged"}, {"2", "2020-05-17"}, {"3", "TRUE"}, {"=SUM(A1:A3)"}});
        // The same Cell must come back from getCellSpans(1, 2) after a file round trip, and from
        // getCellSpans(0, 2) after the serialized one.
        one.merge(new Cell(0, 1, 2, 2));
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        one.setCellAttributes(bold, 0, 0);
        SimpleAttributeSet coloured = new SimpleAttributeSet();
        StyleConstants.setForeground(coloured, Color.red);
        StyleConstants.setBackground(coloured, Color.yellow);
        one.setCellAttributes(coloured, 0, 1);
        WorkSheet first = sheet("One", one);
        // Column 1 is widened to 150 and row 1 raised to 30, the sizes assertSameBook looks for.
        first.getColumnSizeModel().setSize(1, 150);
        first.getRowSizeModel().setSize(1, 30);
        // The third sheet has no rows or columns. It must survive a round trip and gain only the
        // notice row.
        WorkBook book = new WorkBook(new WorkSheet[] {first,
                sheet("Two", typed(2, 2, new String[][] {{"x"}, {null, "4.5"}})),
                sheet("Empty", new DefaultDataGridModel(0, 0))});
        book.setSelectedIndex(0);
        return book;
    }

    private static Object date() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including the time of day, before the date is set. That
        // makes the result equal to the value the date text in cell (1,1) reads back as.
        c.clear();
        c.set(2020, Calendar.MAY, 17);
        return c.getTime();
    }

    /**
     * A formula is compared by its computed value, so formula and plain number cells both yield a
     * double. Any other value throws ClassCastException.
     */
    private static double number(Object value) {
        if (value instanceof Formula) {
            value = ((Formula) value).getValue();
        }
        return ((Number) value).doubleValue();
    }

    /**
     * The writer gets a copy of the options, so anything it adds cannot reach the read. A null api
     * leaves ModelIO's default library in place.
     */
    private WorkBook roundTrip(String format, String api) throws IOException {
        File file = folder.newFile("book." + format);
        Map options = new HashMap();
        if (api != null) {
            options.put(ModelIO.PREFERRED_WORK_BOOK_API, api);
        }
        ModelIO.writeWorkBook(createBook(), format, new HashMap(options), file);
        return ModelIO.readWorkBook(file, format, options);
    }

    /**
     * colours turns off the red-and-yellow check for formats that do not keep those colours.
     */
    private static void assertSameBook(WorkBook book, boolean colours) {
        assertEquals(3, book.getSheetCount());
        DataGridModel m = (DataGridModel) book.getSheet(0).getModel();
        assertEquals("One", book.getSheet(0).getName());
        for (int i = 0; i < 3; i++) {
            // Read values may be numbers or formulas, hence number(). The 0 delta demands exact
            // equality.
            assertEquals(i + 1, number(m.getValueAt(i, 0)), 0);
        }
        assertEquals("text", m.getValueAt(0, 1));
        assertEquals(date(), m.getValueAt(1, 1));
        assertEquals(Boolean.TRUE, m.getValueAt(2, 1));
        Formula formula = (Formula) m.getValueAt(3, 0);
        assertEquals("SUM(A1:A3)", formula.toString());
        assertEquals(6, number(formula), 0);
        // Asked at (1, 2), the model must return the Cell that createBook merged.
        assertEquals(new Cell(0, 1, 2, 2), m.getCellSpans(1, 2));
        assertTrue(StyleConstants.isBold(m.getCellAttributes(0, 0)));
        if (colours) {
            AttributeSet coloured = m.getCellAttributes(0, 1);
            assertEquals(Color.red, StyleConstants.getForeground(coloured));
            assertEquals(Color.yellow, StyleConstants.getBackground(coloured));
        }
        assertEquals(150, book.getSheet(0).getColumnSizeModel().getSize(1));
        assertEquals(30, book.getSheet(0).getRowSizeModel().getSize(1));
        assertEquals(16, book.getSheet(0).getRowSizeModel().getSize(0));
        // the evaluation row follows the data
        assertEquals(6, m.getRowCount());
        // Row 5 is the sixth and last row, right after the five rows createBook made.
        assertTrue(((String) m.getValueAt(5, 0)).endsWith(NOTICE));

        TableModel two = book.getSheet(1).getModel();
        assertEquals("x", two.getValueAt(0, 0));
        assertEquals(4.5, number(two.getValueAt(1, 1)), 0);
        TableModel empty = book.getSheet(2).getModel();
        // The empty sheet comes back with a single row that holds only the notice.
        assertEquals(1, empty.getRowCount());
        assertTrue(((String) empty.getValueAt(0, 0)).endsWith(NOTICE));
    }

    @Test
    public void xlsThroughJExcelApi() throws Exception {
        assertSameBook(roundTrip("xls", null), true);
    }

    @Test
    public void xlsThroughPoiHssf() throws Exception {
        // Passing the package name as the preferred API selects POI's HSSF classes instead of the
        // default.
        assertSameBook(roundTrip("xls", "org.apache.poi.hssf"), true);
    }

    @Test
    public void xlsx() throws Exception {
        // xlsx is written without colours: no palette is passed there
        assertSameBook(roundTrip("xlsx", null), false);
    }

    @Test
    public void spreadsheetMl() throws Exception {
        assertSameBook(roundTrip("xml", null), true);
    }

    @Test
    public void pdfHoldsTheCells() throws Exception {
        File file = folder.newFile("book.pdf");
        ModelIO.writeWorkBook(createBook(), "pdf", new HashMap(), file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A PDF file begins with the bytes %PDF. ISO-8859-1 maps each byte to exactly one char.
        assertEquals("%PDF", new String(bytes, 0, 4, "ISO-8859-1"));
        PdfReader reader = new PdfReader(bytes);
        // Only page 1 is read, so the sheet's text and the notice must both be on it.
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(text, text.contains("text") && text.contains("merged") && text.contains(NOTICE));
    }

    /** The selected sheet's values, as JTableWriteTableModelTask saves them and ReadTableModelTask reads them. */
    private void textRoundTrip(String format) throws IOException {
        // Only sheet 0's model goes through, because these formats hold one table.
        TableModel model = createBook().getSheet(0).getModel();
        File file = folder.newFile("sheet." + format);
        Map options = new HashMap();
        // The same options, with ENABLE_LOOSE_FORMAT on, go to the writer as a copy and to the
        // reader as they are.
        options.put(ModelIO.ENABLE_LOOSE_FORMAT, Boolean.TRUE);
        ModelIO.writeTableModel(model, format, new HashMap(options), file);
        TableModel read = ModelIO.readTableModel(file, format, options);
        // Each value is compared with its toString. The test thus expects text formats to read
        // every cell back as a String, for example the formula in row 3 as its own toString text.
        assertEquals(model.getRowCount(), read.getRowCount());
        for (int i = 0; i < model.getRowCount(); i++) {
            for (int j = 0; j < model.getColumnCount(); j++) {
                Object value = model.getValueAt(i, j);
                assertEquals(format, value == null ? null : value.toString(), read.getValueAt(i, j));
            }
        }
    }

    @Test
    public void csv() throws Exception {
        textRoundTrip("csv");
    }

    @Test
    public void html() throws Exception {
        textRoundTrip("html");
    }

    @Test
    public void serializedThroughTheTasks() throws Exception {
        File file = folder.newFile("sheet.ser");
        WorkBook book = createBook();
        // a date format holds a time zone of the JDK's own classes
        SimpleAttributeSet dated = new SimpleAttributeSet();
        // A DateFormat on cell (1,1) must survive serialization and come back as a DateFormat.
        CellStyle.setFormat(dated, java.text.DateFormat.getDateInstance());
        DefaultDataGridModel saved = (DefaultDataGridModel) book.getSheet(0).getModel();
        saved.setCellAttributes(dated, 1, 1);
        // Column 2 is made read-only, a flag the read-back model must keep.
        saved.setColumnEditable(false, 2);
        JTableWriteTableModelTask write =
                new JTableWriteTableModelTask(file, null, null, new JTable(book.getSheet(0).getModel()));
        write.execute();
        // get() blocks until the write has finished, so the file is complete before the read
        // starts.
        write.get();
        JTable opened = new JTable();
        // done() hands the model to the table on the event thread
        final CountDownLatch latch = new CountDownLatch(1);
        opened.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                latch.countDown();
            }
        });
        new JTableReadTableModelTask(file, null, null, opened, null).execute();
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        DataGridModel m = (DataGridModel) opened.getModel();
        assertEquals(6, number(m.getValueAt(3, 0)), 0);
        // The same merge is now reported at (0, 2), unlike the (1, 2) used for the file formats.
        assertEquals(new Cell(0, 1, 2, 2), m.getCellSpans(0, 2));
        assertEquals(Color.red, StyleConstants.getForeground(m.getCellAttributes(0, 1)));
        assertTrue(CellStyle.getFormat(m.getCellAttributes(1, 1)) instanceof java.text.DateFormat);
        assertFalse(((DefaultDataGridModel) m).isColumnEditable(2));
    }

    @Test
    public void xmlKeepsTheCellsAfterAMergeAcross() throws Exception {
        DefaultDataGridModel model = new DefaultDataGridModel(1, 4);
        model.setValueAt("a", 0, 0);
        model.setValueAt("c", 0, 2);
        model.setValueAt("d", 0, 3);
        // Columns 0 and 1 are merged with "b" never set. The values in columns 2 and 3 must stay
        // in their own columns after an xml round trip.
        model.merge(new Cell(0, 0, 0, 1));
        File file = folder.newFile("merged.xml");
        ModelIO.writeWorkBook(new WorkBook(new WorkSheet[] {new WorkSheet("S", model)}), "xml", new HashMap(), file);
        TableModel read = ModelIO.readWorkBook(file, "xml", new HashMap()).getSheet(0).getModel();
        assertEquals("c", read.getValueAt(0, 2));
        assertEquals("d", read.getValueAt(0, 3));
    }

    @Test
    public void csvWithCrLfLineEndsHasNoExtraColumn() throws Exception {
        Map options = new HashMap();
        options.put(ModelIO.ENABLE_LOOSE_FORMAT, Boolean.TRUE);
        // With CRLF line ends, the \r before each \n must not make a third column.
        TableModel read = ModelIO.readTableModel(new java.io.StringReader("\"a\",\"b\"\r\n\"c\",\"d\"\r\n"), "csv", options);
        assertEquals(2, read.getRowCount());
        assertEquals(2, read.getColumnCount());
        assertEquals("d", read.getValueAt(1, 1));
    }

    @Test
    public void damagedXlsFailsByThePreferredReader() throws Exception {
        File file = folder.newFile("damaged.xls");
        // Plain ASCII text that is not a work book of any kind.
        Files.write(file.toPath(), "not a work book".getBytes("ASCII"));
        // JExcelApi, the default, reports a file it cannot parse as null
        assertNull(ModelIO.readWorkBook(file, "xls", new HashMap()));
        Map options = new HashMap();
        options.put(ModelIO.PREFERRED_WORK_BOOK_API, "org.apache.poi.hssf");
        try {
            // With POI HSSF preferred, the same file gives an IOException instead of null.
            ModelIO.readWorkBook(file, "xls", options);
            fail("POI HSSF read a damaged file");
        } catch (IOException expected) {
        }
    }

    @Test
    public void damagedXlsxAndXmlFail() throws Exception {
        String[] formats = {"xlsx", "xml"};
        for (int i = 0; i < formats.length; i++) {
            File file = folder.newFile("damaged." + formats[i]);
            Files.write(file.toPath(), "not a work book".getBytes("ASCII"));
            try {
                ModelIO.readWorkBook(file, formats[i], new HashMap());
                // fail throws AssertionError, which catch (Exception) does not catch, so a read
                // that succeeds still fails the test with the format's name.
                fail(formats[i]);
            } catch (Exception expected) {
            }
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void pdfCannotBeOpened() throws Exception {
        // The file is empty, so the test only needs ModelIO to refuse pdf as an input format.
        ModelIO.readWorkBook(folder.newFile("book.pdf"), "pdf", new HashMap());
    }

    /** Runs the bean's action, which opens a modal dialog, and returns the c in it. */
    private static Component inDialog(final JDataGridBean bean, final String action, Class c) throws Exception {
        // invokeLater rather than invokeAndWait: the modal dialog would hold the caller until
        // closed, and the test thread must stay free to look for it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bean.invokeAction(action);
            }
        });
        return showing(bean, c);
    }

    /** The c in the first showing dialog that holds one, passing by the licence dialog. */
    private static Component showing(JDataGridBean bean, Class c) throws Exception {
        String licence = bean.getString("licenseNotFoundTitle");
        // Polls up to 100 times, 100 ms apart, for about 10 seconds, and skips dialogs whose title
        // is the licence title.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            // Licence dialogs are cancelled on each pass so they cannot stand in front of the
            // dialog being sought.
            cancelLicenceDialogs(bean);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                Component found = windows[j] instanceof JDialog && windows[j].isShowing()
                        && !licence.equals(((JDialog) windows[j]).getTitle()) ? find((Container) windows[j], c) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        // fail throws, so the null return below it is never reached.
        fail("no dialog with " + c.getName());
        return null;
    }

    /**
     * Answers Cancel to each licence dialog up, as the user does: the beans made here each ask
     * 5 s after they are made, and a dialog shown over a file dialog holds up the action behind it.
     */
    private static void cancelLicenceDialogs(final JDataGridBean bean) throws Exception {
        // Runs on the event thread and waits for it, so the dialogs are checked and answered
        // before the next poll.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                            && bean.getString("licenseNotFoundTitle").equals(((JDialog) windows[i]).getTitle())) {
                        ((JOptionPane) find((Container) windows[i], JOptionPane.class)).setValue(
                                new Integer(JOptionPane.CANCEL_OPTION));
                    }
                }
            }
        });
    }

    /**
     * Depth-first search that returns the first component that is an instance of c, or null when
     * none is.
     */
    private static Component find(Container container, Class c) {
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (c.isInstance(children[i])) {
                return children[i];
            }
            Component found = children[i] instanceof Container ? find((Container) children[i], c) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks file in the file chooser of File, Save As or File, Open and waits for the title to name it. */
    private static void choose(final JDataGridBean bean, String action, final File file) throws Exception {
        // Waits for the chooser to show, then selects and approves the file on the event thread.
        final JFileChooser chooser = (JFileChooser) inDialog(bean, action, JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // File, Open takes several files
                chooser.setSelectedFiles(new File[] {file});
                chooser.approveSelection();
            }
        });
        // A title beginning with the file name means the save or open has finished.
        awaitTitle(bean, file);
    }

    private static void awaitTitle(JDataGridBean bean, File file) throws Exception {
        // Up to 100 checks 100 ms apart, cancelling licence dialogs in between. The final assert
        // puts the current title in its message.
        for (int i = 0; i < 100 && !bean.getTitle().startsWith(file.getName()); i++) {
            Thread.sleep(100);
            cancelLicenceDialogs(bean);
        }
        assertTrue(bean.getTitle(), bean.getTitle().startsWith(file.getName()));
    }

    private static JDataGridBean newBean(final WorkBook book) throws Exception {
        final JDataGridBean[] bean = new JDataGridBean[1];
        // The bean is made and given its book on the event thread. The array carries it out of the
        // Runnable.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean[0] = new JDataGridBean();
                if (book != null) {
                    bean[0].setWorkBook(book);
                }
            }
        });
        return bean[0];
    }

    @Test
    public void beanSavesAsAndOpensEachFormatFromTheFileMenu() throws Exception {
        // The order matters below: indexes 0 to 2 are whole-book formats, 3 is ser and 4 to 6 are
        // plain text.
        String[] formats = {"xls", "xlsx", "xml", "ser", "csv", "txt", "html"};
        WorkBook book = createBook();
        // Cell (4,2) gets a comment and a dashed red top border, which are checked only after the
        // ser round trip.
        SimpleAttributeSet noted = new SimpleAttributeSet();
        CellStyle.setComment(noted, new CellStyle.Comment("checked", "me"));
        // The stroke is 2 wide with butt caps, miter joins and dashes 4 on, 1 off.
        // BasicStroke.equals compares all of these, so the stroke must come back exactly.
        CellStyle.setTopBorder(noted, new CellStyle.Border(Color.red, new BasicStroke(2f, 0, 0, 10f, new float[] {4f, 1f}, 0f)));
        ((DataGridModel) book.getSheet(0).getModel()).setCellAttributes(noted, 4, 2);
        JDataGridBean saved = newBean(book);
        JDataGridBean opened = newBean(null);
        for (int i = 0; i < formats.length; i++) {
            // The file does not exist until the save creates it.
            File file = new File(folder.getRoot(), "menu." + formats[i]);
            // Each format is saved from one bean and opened in another, so the values must come
            // from the file, not from memory.
            choose(saved, "saveAs", file);
            choose(opened, "open", file);
            assertEquals(formats[i], "text", opened.getDataGrid().getValueAt(0, 1));
            if (i < 4) {
                assertEquals(formats[i], 6, number(opened.getDataGrid().getValueAt(3, 0)), 0);
                // ser holds the selected sheet's model, the others the whole book
                assertEquals(formats[i], i < 3 ? 3 : 0,
                        opened.getWorkBook() == null ? 0 : opened.getWorkBook().getSheetCount());
                if (i == 3) {
                    // read back under CellStyle's own keys
                    assertEquals("checked", CellStyle.getComment(opened.getDataGrid().getCellAttributes(4, 2)).getText());
                    CellStyle.Border border = CellStyle.getTopBorder(opened.getDataGrid().getCellAttributes(4, 2));
                    assertEquals(Color.red, border.getPaint());
                    assertEquals(new BasicStroke(2f, 0, 0, 10f, new float[] {4f, 1f}, 0f), border.getStroke());
                }
            } else {
                // the selected sheet's values only
                assertEquals(formats[i], String.valueOf(createBook().getSheet(0).getModel().getValueAt(3, 0)),
                        opened.getDataGrid().getValueAt(3, 0));
            }
        }
        // Pdf is only saved, never opened, because ModelIO refuses it as input.
        File pdf = new File(folder.getRoot(), "menu.pdf");
        choose(saved, "saveAs", pdf);
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("merged") && text.contains(NOTICE));
    }

    @Test
    public void saveWritesATitledBookBackToItsFile() throws Exception {
        File file = new File(folder.getRoot(), "titled.xls");
        final JDataGridBean bean = newBean(createBook());
        choose(bean, "saveAs", file);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.getDataGrid().setValueAt("changed", 0, 1);
                // The edit must enable undo, since undo turning off again is the sign below that
                // the save has finished.
                assertTrue(bean.getAction("undo").isEnabled());
            }
        });
        // invokeLater keeps the test thread free to cancel licence dialogs while the save runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bean.invokeAction("save");
            }
        });
        // a finished save sets the book's location again, which clears the undo history
        for (int i = 0; i < 100 && bean.getAction("undo").isEnabled(); i++) {
            Thread.sleep(100);
            cancelLicenceDialogs(bean);
        }
        // Reading the file from disk shows the edit was written out, not just kept in the bean.
        assertEquals("changed", ModelIO.readWorkBook(file, "xls", new HashMap()).getSheet(0).getModel().getValueAt(0, 1));
    }

    @Test
    public void recentFilesListsTheSavedFilesAndOpensOne() throws Exception {
        final JDataGridBean bean = newBean(createBook());
        File xls = new File(folder.getRoot(), "recent1.xls");
        choose(bean, "saveAs", xls);
        // The second save makes recent2.csv the newest entry.
        choose(bean, "saveAs", new File(folder.getRoot(), "recent2.csv"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Searches menu 0 of the main menu bar and keeps the last item titled "Recent
                // Files".
                JMenu file = bean.getMenuBar(JDataGridBean.MAIN_MENUBAR).getMenu(0);
                JMenu recent = null;
                for (int i = 0; i < file.getItemCount(); i++) {
                    if (file.getItem(i) != null && "Recent Files".equals(file.getItem(i).getText())) {
                        recent = (JMenu) file.getItem(i);
                    }
                }
                // Entries are numbered newest first. The third slot exists but is hidden, since
                // only two files were saved.
                assertEquals("1.recent2.csv", recent.getItem(0).getText());
                assertEquals("2.recent1.xls", recent.getItem(1).getText());
                assertFalse(recent.getItem(2).isVisible());
                // The edit comes before opening the older file. Finding "text" back afterwards
                // shows the open replaced the edited book.
                bean.getDataGrid().setValueAt("changed", 0, 1);
                recent.getItem(1).doClick();
            }
        });
        awaitTitle(bean, xls);
        assertEquals("text", bean.getDataGrid().getValueAt(0, 1));
    }

    @Test
    public void beanShowsAnErrorForAFileNotOfItsFormatAndKeepsTheBook() throws Exception {
        // A real file with the xlsx extension whose content is plain text.
        File file = folder.newFile("text.xlsx");
        Files.write(file.toPath(), "not a work book".getBytes("ASCII"));
        final JDataGridBean bean = newBean(createBook());
        WorkBook book = bean.getWorkBook();
        final JFileChooser chooser = (JFileChooser) inDialog(bean, "open", JFileChooser.class);
        final File[] files = {file};
        // invokeLater lets the test thread go on to look for the error dialog while the open runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                chooser.setSelectedFiles(files);
                chooser.approveSelection();
            }
        });
        // showing passes over the licence dialog, so the JOptionPane found here is the error
        // message.
        final JOptionPane error = (JOptionPane) showing(bean, JOptionPane.class);
        // the reader's own complaint
        assertTrue(String.valueOf(error.getMessage()).length() > 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                SwingUtilities.getWindowAncestor(error).dispose();
            }
        });
        // After the failed open, the bean still holds the very same WorkBook object with its data.
        assertSame(book, bean.getWorkBook());
        assertEquals("text", bean.getDataGrid().getValueAt(0, 1));
    }
}
