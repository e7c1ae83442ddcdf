// Stand-in (stub) for the server page behind the applets' controlUrl; see the class comment below.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stands in for the web server behind JDataGridApplet's controlUrl, which is not part of this
 * code base: the page's server side that JDataGridClient asks with action=INIT, OPEN, SAVE and
 * DOWNLOAD (and that ModelIO's URL upload posts to). It keeps its files in one folder:
 * <ul>
 * <li>INIT answers the key=value lines JDataGridClient reads, only those with a value. It sends
 * no licenseData: no licence is ever handed out.
 * <li>OPEN serves the workbook file named at start (book.xls by default).
 * <li>SAVE stores the request body under the name sent in the "fileName" header.
 * <li>DOWNLOAD returns a stored file, named by the last path segment (JDataGridClient puts the
 * file name after the control path: /control/book-20240101120000.xls?action=DOWNLOAD).
 * </ul>
 * Listens on 127.0.0.1 only. Start it with
 * <pre>java stubs/AppletServer.java PORT [FOLDER [OPEN_FILE_NAME [SAVE_FILE_NAME]]]</pre>
 * or with -Dapplet.server.port=PORT in place of PORT; port 0 picks a free one.
 */
public class AppletServer {

    public static HttpServer start(int port, final File folder, final String openFileName,
                                   final String saveFileName) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder, openFileName, saveFileName);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder, String openFileName,
                               String saveFileName) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String action = (query != null && query.startsWith("action=")) ? query.substring(7) : "";
        String path = exchange.getRequestURI().getPath();
        if ("INIT".equals(action)) {
            // JDataGridClient reads no "key=" line without a value, so only keys with one are sent.
            String format = openFileName.substring(openFileName.lastIndexOf('.') + 1);
            String init = "generateRandomFileName=true\n";
            if (format.length() > 0) {
                init += "openFormat=" + format + "\nsaveFormat=" + format + "\n";
            }
            if (saveFileName != null && saveFileName.length() > 0) {
                init += "saveFileName=" + saveFileName + "\n";
            }
            send(exchange, 200, init.getBytes("UTF-8"));
        } else if ("OPEN".equals(action)) {
            sendFile(exchange, new File(folder, openFileName));
        } else if ("SAVE".equals(action)) {
            String name = exchange.getRequestHeaders().getFirst("fileName");
            if (name == null) {
                send(exchange, 400, "no fileName header\n".getBytes("UTF-8"));
                return;
            }
            File file = new File(folder, new File(name).getName());
            File part = new File(folder, file.getName() + ".part");
            Files.copy(exchange.getRequestBody(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("saved " + file);
            send(exchange, 200, ("saved " + file.getName() + "\n").getBytes("UTF-8"));
        } else if ("DOWNLOAD".equals(action)) {
            sendFile(exchange, new File(folder, path.substring(path.lastIndexOf('/') + 1)));
        } else {
            send(exchange, 400, ("unknown action: " + action + "\n").getBytes("UTF-8"));
        }
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, ("not found: " + file.getName() + "\n").getBytes("UTF-8"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Disposition",
                "attachment; filename=\"" + file.getName() + "\"");
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("applet.server.port");
        if (port == null) {
            System.err.println("usage: java stubs/AppletServer.java PORT [FOLDER [OPEN_FILE_NAME [SAVE_FILE_NAME]]]");
            System.exit(2);
        }
        File folder = new File(args.length > 1 ? args[1] : ".");
        String openFileName = args.length > 2 ? args[2] : "book.xls";
        String saveFileName = args.length > 3 ? args[3] : openFileName;
        HttpServer server = start(Integer.parseInt(port), folder, openFileName, saveFileName);
        System.out.println("control URL: http://127.0.0.1:" + server.getAddress().getPort()
                + "/control (files in " + folder.getAbsolutePath() + ")");
    }
}
