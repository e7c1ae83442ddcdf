/*
 * Runs the grid and table applets in a host frame against a local HTTP server that serves one
 * saved workbook. Each grid test writes an xls book to a temporary folder, starts the server,
 * shows an applet with its parameters and waits until A1 reads "a". It then edits B2, saves or
 * downloads, and reads the result back from the folder, the shown URL or form data. Waits poll in
 * 100 ms steps rather than assume loading or saving is done when a call returns.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import examples.AppletHost;
import stubs.AppletServer;

/**
 * The applets in examples/AppletHost against stubs/AppletServer on a free loopback port. No licence
 * is installed, so every saved book carries the writer's evaluation row.
 */
public class AppletsTest {

    /**
     * Holds the book the server reads and the files it writes, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null in tests that need no server; both tearDown and show check for that.
     */
    private HttpServer server;
    /**
     * Every frame shown is kept here so tearDown can dispose of them on the event thread.
     */
    private final List<JFrame> frames = new ArrayList<JFrame>();

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        SwingUtilities.invokeAndWait(() -> frames.forEach(JFrame::dispose));
    }

    /** Puts a book with "a" at A1 on the server and starts it; returns its control URL. */
    private String startServer(String saveFileName) throws Exception {
        // B2 holds "b", so the later edit to "edited" is a visible change.
        DefaultDataGridModel model = new DefaultDataGridModel(3, 2);
        model.setValueAt("a", 0, 0);
        model.setValueAt("b", 1, 1);
        ModelIO.writeWorkBook(new WorkBook(new WorkSheet[] {new WorkSheet("Sheet1", model)}), "xls",
                new HashMap(), new File(folder.getRoot(), "book.xls"));
        // The port is given as 0, and the port actually used is read back from the server's
        // address.
        server = AppletServer.start(0, folder.getRoot(), "book.xls", saveFileName);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/control";
    }

    private AppletHost show(final Applet applet, String... parameters) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        // Parameters must come as name, value pairs, so their count must be even.
        for (int i = 0; i < parameters.length; i += 2) {
            map.put(parameters[i], parameters[i + 1]);
        }
        // The applet's base URL points at the running server when there is one, and at a file URL
        // otherwise.
        URL base = new URL(server != null ? "http://127.0.0.1:" + server.getAddress().getPort()
                + "/page.html" : "file:/page.html");
        final AppletHost host = new AppletHost(applet, map, base);
        SwingUtilities.invokeAndWait(() -> frames.add(host.show()));
        return host;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times, 100 ms apart, for about 30 seconds. It then drains the event
        // queue once with an empty invokeAndWait and checks a last time, failing if the condition
        // still does not hold.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(condition.call());
    }

    private static void openAndEdit(final JDataGridApplet applet) throws Exception {
        // "a" at A1 shows the book has been opened, and the edit is then made on the event thread.
        waitFor(() -> "a".equals(applet.getDataGrid().getValueAt(0, 0)));
        SwingUtilities.invokeAndWait(() -> applet.getDataGrid().setValueAt("edited", 1, 1));
    }

    private static void assertSaved(WorkBook book) {
        TableModel model = book.getSheet(0).getModel();
        assertEquals("a", model.getValueAt(0, 0));
        assertEquals("edited", model.getValueAt(1, 1));
        // The notice is looked for in the last row's first cell, whatever the row count.
        assertTrue(String.valueOf(model.getValueAt(model.getRowCount() - 1, 0))
                .contains("JComponentPack Evaluation Version"));
    }

    @Test
    public void gridAppletOpensSavesAndDownloadsThroughTheControlUrl() throws Exception {
        startServer("book.xls");
        JDataGridApplet applet = new JDataGridApplet();
        AppletHost host = show(applet, "controlUrl", "control");
        openAndEdit(applet);
        applet.doDownload();
        waitFor(() -> !host.getShownDocuments().isEmpty());
        URL shown = host.getShownDocuments().get(0);
        // The downloaded name is the book's base name plus 14 digits.
        assertTrue(shown.toString(), shown.getPath().matches("/control/book-\\d{14}\\.xls"));
        // "/control/" is 9 characters, so the rest of the path is the file name in the temporary
        // folder. Both that file and the URL download must hold the edit.
        assertSaved(ModelIO.readWorkBook(new File(folder.getRoot(), shown.getPath().substring(9)), "xls", new HashMap()));
        assertSaved(ModelIO.readWorkBook(shown, "xls", new HashMap()));
    }

    @Test
    public void gridAppletOpensAndSavesFromExplicitParameters() throws Exception {
        startServer("book.xls");
        JDataGridApplet applet = new JDataGridApplet();
        show(applet, "openUrl", "control?action=OPEN", "openFormat", "xls", "saveUrl",
                "control?action=SAVE", "saveFormat", "xls", "saveFileName", "sheet.xls",
                "generateRandomFileName", "false");
        openAndEdit(applet);
        applet.doSave();
        // Random file names are turned off, so the save lands exactly on sheet.xls.
        File saved = new File(folder.getRoot(), "sheet.xls");
        waitFor(saved::isFile);
        assertSaved(ModelIO.readWorkBook(saved, "xls", new HashMap()));
    }

    @Test
    public void unreadableControlUrlLogsAndOpensNothing() throws Exception {
        String control = startServer("book.xls");
        // Stopping the server before the applet starts leaves its control URL unreadable.
        server.stop(0);
        final List<String> messages = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The handler collects messages logged under the client class's logger. It is removed in
        // the finally block so it does not outlive the test.
        Logger.getLogger(JDataGridClient.class.getName()).addHandler(handler);
        try {
            JDataGridApplet applet = new JDataGridApplet();
            show(applet, "controlUrl", control);
            // 99 rows and an empty A1 mean the grid kept its default contents.
            assertEquals(99, applet.getDataGrid().getRowCount());
            assertNull(applet.getDataGrid().getValueAt(0, 0));
            assertTrue(messages.toString(), messages.contains("openUrl is null, cannot execute open operation"));
        } finally {
            Logger.getLogger(JDataGridClient.class.getName()).removeHandler(handler);
        }
    }

    @Test
    public void gridBeanAppletDownloadsAndGivesTheBookAsFormData() throws Exception {
        startServer("book.xls");
        JDataGridBeanApplet applet = new JDataGridBeanApplet();
        AppletHost host = show(applet, "controlUrl", "control");
        openAndEdit(applet);
        applet.doDownload();
        waitFor(() -> !host.getShownDocuments().isEmpty());
        assertSaved(ModelIO.readWorkBook(host.getShownDocuments().get(0), "xls", new HashMap()));

        // The form data is URL-encoded Base64 of the xls bytes, so it is decoded in the reverse
        // order before reading.
        byte[] xls = Codec.decodeBase64(URLDecoder.decode(applet.toFormData(), "UTF-8"));
        assertSaved(ModelIO.readWorkBook(new ByteArrayInputStream(xls), "xls", new HashMap()));
    }

    @Test
    public void dataTableAppletsShowTheirTables() throws Exception {
        JDataTableApplet tableApplet = new JDataTableApplet();
        show(tableApplet);
        assertEquals(99, tableApplet.getDataTable().getRowCount());

        final JDataTableBeanApplet beanApplet = new JDataTableBeanApplet();
        show(beanApplet);
        // Database > Query, OK: the bean's own query reads usertesttable from the in-memory HSQLDB.
        Timer ok = new Timer(500, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && w.getOwner() == SwingUtilities.getWindowAncestor(beanApplet)) {
                    ((JDialog) w).getRootPane().getDefaultButton().doClick();
                }
            }
        });
        // The timer fires once, 500 ms later, on the event thread and presses the default button
        // of a showing dialog owned by the applet's window. It is started before doQuery because
        // invokeAndWait returns only when doQuery does.
        ok.setRepeats(false);
        ok.start();
        SwingUtilities.invokeAndWait(() -> beanApplet.getDataTableBean().doQuery());
        final JDataTable table = beanApplet.getDataTable();
        // The wait ends once the query has filled the table with "user1" in the first cell.
        waitFor(() -> table.getColumnCount() > 0 && "user1".equals(table.getValueAt(0, 0)));
    }
}
