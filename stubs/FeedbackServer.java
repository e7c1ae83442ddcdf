// Stand-in (stub) for the feedback page behind feedback-action-url (Help > Feedback...); see the class comment below.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stands in for the web page behind the bundle's feedback-action-url, which is not part of this
 * code base: the feedback form (JCommonPane.showFeedbackDialog, opened by Help > Feedback... and
 * by the licence prompt's Yes) posts its fields there URL-encoded. Each posted message is kept in
 * the folder given at start as message-N.txt, one "name: value" line per field in the order
 * posted, and named on standard output; the answer is 200. It never hands out a licence.
 * Listens on 127.0.0.1 only. Start it with
 * <pre>java stubs/FeedbackServer.java PORT [FOLDER]</pre>
 * or with -Dfeedback.server.port=PORT in place of PORT; port 0 picks a free one.
 */
public class FeedbackServer {

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static synchronized void handle(HttpExchange exchange, File folder) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "only POST\n");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        int n = 1;
        File file;
        while (!(file = new File(folder, "message-" + n + ".txt")).createNewFile()) {
            n++;
        }
        PrintWriter out = new PrintWriter(file, "UTF-8");
        try {
            for (String field : body.split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    out.println(URLDecoder.decode(field.substring(0, eq), "UTF-8") + ": "
                            + URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
                }
            }
        } finally {
            out.close();
        }
        System.out.println("kept " + file);
        send(exchange, 200, "message kept\n");
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }

    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("feedback.server.port");
        if (port == null) {
            System.err.println("usage: java stubs/FeedbackServer.java PORT [FOLDER]");
            System.exit(2);
        }
        File folder = new File(args.length > 1 ? args[1] : ".");
        HttpServer server = start(Integer.parseInt(port), folder);
        System.out.println("feedback URL: http://127.0.0.1:" + server.getAddress().getPort()
                + "/feedback (messages in " + folder.getAbsolutePath() + ")");
    }
}
