/*
 * Tests the action, resource and dialog framework. Actions built from resource bundles call
 * matching do-methods on a target, a generated dialog turns pasted text into Java source, and the
 * feedback action posts its form to a local HTTP server that saves each message to a file. Dialog
 * tests start their step on the event thread later and poll the open windows from the test thread
 * to find and fill the dialogs.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListResourceBundle;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.FeedbackServer;

public class FrameworkTest {

    /** Resources of the action test below, on top of the common bundle. */
    public static class Bundle extends ListResourceBundle {
        /**
         * Adds only the display name of the plain action, which is read back as Action.NAME below.
         */
        protected Object[][] getContents() {
            return new Object[][] {
                { "plain.name", "Plain" },
            };
        }
    }

    /** Target whose do-methods the actions call. */
    public static class Target {
        /**
         * Records each call in order: the text "plain" for doPlain and the event itself for
         * doEvent.
         */
        List calls = new ArrayList();

        public void doPlain() {
            calls.add("plain");
        }

        public void doEvent(ActionEvent e) {
            calls.add(e);
        }
    }

    private ResourceManager createResourceManager() {
        ResourceManager resourceManager = new ResourceManager("com.syvotia.swing.resources.common");
        // The bundle is registered by the fully qualified name of its ListResourceBundle class.
        resourceManager.addBundle(Bundle.class.getName());
        return resourceManager;
    }

    @Test
    public void actionCallsDoMethodWithOrWithoutEvent() {
        Target target = new Target();
        ActionManager actionManager = new ActionManager(createResourceManager(), target);
        Action plain = actionManager.getAction("plain");
        assertSame(plain, actionManager.getAction("plain"));
        assertEquals("Plain", plain.getValue(Action.NAME));

        plain.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "plain"));
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "event");
        // The "event" action has no entry in the test bundle, yet it still reaches doEvent with
        // the very event passed in.
        actionManager.getAction("event").actionPerformed(e);
        assertEquals(2, target.calls.size());
        assertEquals("plain", target.calls.get(0));
        assertSame(e, target.calls.get(1));
    }

    @Test
    public void pastedLicenceDataBecomesJavaSource() throws Exception {
        final JBean bean = new JBean();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // invokeLater lets the test thread go on to search for the dialog instead of
                // waiting on the action.
                bean.invokeAction("__generate_code");
            }
        });
        JDialog dialog = null;
        final List areas = new ArrayList();
        // Polls for about 10 seconds, 100 ms apart, for a showing dialog with exactly two text
        // areas. The list is cleared for each window so counts from different windows never mix.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                areas.clear();
                if (windows[j] instanceof JDialog && windows[j].isShowing()) {
                    findTextAreas((JDialog) windows[j], areas);
                    if (areas.size() == 2) {
                        dialog = (JDialog) windows[j];
                        break;
                    }
                }
            }
        }
        assertNotNull(dialog);
        final String[] code = new String[1];
        final JDialog d = dialog;
        SwingUtilities.invokeAndWait(new Runnable() {
            // The second area is read right after the first is set, so the source must be produced
            // as the text changes.
            public void run() {
                ((JTextArea) areas.get(0)).setText("AB12\ncd34");
                code[0] = ((JTextArea) areas.get(1)).getText();
                d.setVisible(false);
            }
        });
        String nl = System.getProperty("line.separator");
        // Each pasted line becomes a quoted literal, with later lines prefixed by a tab and "+". A
        // final line holds ";", and every line ends in the platform line separator.
        assertEquals("private static final String licenseData = \"AB12\"" + nl
                + "\t+ \"cd34\"" + nl + ";" + nl, code[0]);
    }

    @Test
    public void feedbackSendPostsTheFormToTheStandIn() throws Exception {
        File folder = Files.createTempDirectory("feedback").toFile();
        // The server gets port 0 and a temporary folder, and the port actually used is read back
        // into the URL.
        HttpServer server = FeedbackServer.start(0, folder);
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
        try {
            // The bean's lookup of the form's target URL is redirected to the local server; all
            // other keys keep their resources.
            final JBean bean = new JBean() {
                public String getString(String key) {
                    return "feedback-action-url".equals(key) ? url : super.getString(key);
                }
            };
            final JDialog form = showingDialog(new Runnable() {
                public void run() {
                    bean.invokeAction("feedback");
                }
            });
            // The first two text fields found are the name and e-mail fields, matching the
            // realname and email lines checked at the end.
            final List fields = new ArrayList();
            findComponents(form, JTextField.class, fields);
            final JComboBox subject = (JComboBox) findComponents(form, JComboBox.class, new ArrayList());
            final JTextArea content = (JTextArea) findComponents(form, JTextArea.class, new ArrayList());
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    ((JTextField) fields.get(0)).setText("Ann Example");
                    ((JTextField) fields.get(1)).setText("ann@example.org");
                    subject.setSelectedItem("Bug report");
                    content.setText("New does nothing.");
                }
            });
            // Pressing the form's default button sends it, and the confirmation dialog that
            // follows is captured.
            JDialog message = showingDialog(new Runnable() {
                public void run() {
                    form.getRootPane().getDefaultButton().doClick();
                }
            });
            final JOptionPane pane = (JOptionPane) findComponents(message, JOptionPane.class, new ArrayList());
            assertEquals("Thank you, your message has been sent.", pane.getMessage());
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Setting the option pane's value answers it as OK would. The empty
                    // invokeAndWait after it lets queued events run, so the form is closed before
                    // the checks.
                    pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                }
            });
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
            assertFalse(form.isShowing());
            // The server saved the first message as message-1.txt, with one "name: value" line per
            // form field.
            String kept = new String(Files.readAllBytes(new File(folder, "message-1.txt").toPath()), "UTF-8");
            assertTrue(kept, kept.contains("realname: Ann Example"));
            assertTrue(kept, kept.contains("email: ann@example.org"));
            assertTrue(kept, kept.contains("subject: Bug report"));
            assertTrue(kept, kept.contains("content: New does nothing."));
        } finally {
            server.stop(0);
        }
    }

    /** Runs the step on the event thread, later, and gives back the new dialog it shows. */
    private static JDialog showingDialog(Runnable step) throws Exception {
        // Windows open before the step are excluded, so only a dialog the step shows is returned.
        List before = Arrays.asList(Window.getWindows());
        SwingUtilities.invokeLater(step);
        // Checks up to 100 times, 100 ms apart; fail throws, so the final return is never reached.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof JDialog && windows[j].isShowing()
                        && !before.contains(windows[j])) {
                    return (JDialog) windows[j];
                }
            }
        }
        fail("no dialog");
        return null;
    }

    /**
     * Unlike ComponentsTest.find, this search does not descend into a match. It returns the first
     * match, or null when none is found.
     */
    private static Component findComponents(Container c, Class type, List found) {
        Component[] components = c.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (type.isInstance(components[i])) {
                found.add(components[i]);
            } else if (components[i] instanceof Container) {
                findComponents((Container) components[i], type, found);
            }
        }
        return found.isEmpty() ? null : (Component) found.get(0);
    }

    /**
     * Collects text areas depth-first in component order, so the first is the one pasted into and
     * the second the one read from.
     */
    private static void findTextAreas(Container c, List areas) {
        Component[] components = c.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JTextArea) {
                areas.add(components[i]);
            } else if (components[i] instanceof Container) {
                findTextAreas((Container) components[i], areas);
            }
        }
    }
}
