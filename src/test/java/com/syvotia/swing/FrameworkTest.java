package com.syvotia.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FrameworkTest {

    /** Resources of the action test below, on top of the common bundle. */
    public static class Bundle extends ListResourceBundle {
        protected Object[][] getContents() {
            return new Object[][] {
                { "plain.name", "Plain" },
            };
        }
    }

    /** Target whose do-methods the actions call. */
    public static class Target {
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
                bean.invokeAction("__generate_code");
            }
        });
        JDialog dialog = null;
        final List areas = new ArrayList();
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
            public void run() {
                ((JTextArea) areas.get(0)).setText("AB12\ncd34");
                code[0] = ((JTextArea) areas.get(1)).getText();
                d.setVisible(false);
            }
        });
        String nl = System.getProperty("line.separator");
        assertEquals("private static final String licenseData = \"AB12\"" + nl
                + "\t+ \"cd34\"" + nl + ";" + nl, code[0]);
    }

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
