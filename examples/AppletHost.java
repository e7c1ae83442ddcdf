// Example host: does a browser applet plug-in's part for the applets; see the class comment below.
package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Does the part of a browser's applet plug-in that the applets need, and no more: gives an applet
 * its parameters and document base, runs init() and start(), shows it in a frame with a button for
 * each of its public calls (doSave, doDownload, toFormData), and prints what the applet asks the
 * browser to show.
 * <pre>
 * java -cp target/classes:DEPENDENCIES examples/AppletHost.java APPLET_CLASS [name=value ...]
 * </pre>
 * The document base is the current folder, or the URL given with -Dapplet.documentBase=URL.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {

    private static final String[] CALLS = {"doSave", "doDownload", "toFormData"};

    private final Applet applet;
    private final Map<String, String> parameters;
    private final URL documentBase;
    private final List<URL> shownDocuments = Collections.synchronizedList(new ArrayList<URL>());
    private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

    public AppletHost(Applet applet, Map<String, String> parameters, URL documentBase) {
        this.applet = applet;
        this.parameters = parameters;
        this.documentBase = documentBase;
        applet.setStub(this);
    }

    /** Runs init() and start() and shows the applet in a frame; call on the event thread. */
    public JFrame show() {
        applet.init();
        applet.start();
        JPanel buttons = new JPanel();
        for (String name : CALLS) {
            try {
                final Method call = applet.getClass().getMethod(name);
                JButton button = new JButton(name);
                button.addActionListener(e -> {
                    try {
                        Object result = call.invoke(applet);
                        System.out.println(call.getName() + (result != null ? ": " + result : ""));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                buttons.add(button);
            } catch (NoSuchMethodException ex) {
                // the applet does not offer this call
            }
        }
        JFrame frame = new JFrame(applet.getClass().getSimpleName());
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        frame.getContentPane().add(buttons, BorderLayout.SOUTH);
        frame.setSize(800, 600);
        frame.setVisible(true);
        return frame;
    }

    /** The URLs the applet asked to show, oldest first. */
    public List<URL> getShownDocuments() {
        return shownDocuments;
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return documentBase;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument(" + target + "): " + url);
        shownDocuments.add(url);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    public void setStream(String key, InputStream stream) {
        streams.put(key, stream);
    }

    public InputStream getStream(String key) {
        return streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
        return streams.keySet().iterator();
    }

    public static void main(String[] args) throws Exception {
        final Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int index = args[i].indexOf('=');
            parameters.put(args[i].substring(0, index), args[i].substring(index + 1));
        }
        String base = System.getProperty("applet.documentBase");
        final URL documentBase = (base != null) ? new URL(base) : new File(".").getCanonicalFile().toURI().toURL();
        final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        SwingUtilities.invokeLater(() -> new AppletHost(applet, parameters, documentBase)
                .show().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE));
    }
}
