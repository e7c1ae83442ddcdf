/*
 * Static helpers that build and show modal dialogs, plus a splash window. Each dialog takes its
 * settings from a Map under string keys, and results that come back are returned in a new Map.
 * Dialogs are made by createDialog, laid out with a BannerPanel on top and a right-aligned button
 * row at the bottom, and shown by the private showDialog helper. That helper packs the dialog,
 * enlarges it to a minimum size, blocks until a button hides it, then disposes it. Texts come from
 * UIManager under keys with the "CommonPane." prefix.
 */
package com.syvotia.swing;

import com.syvotia.swing.plaf.basic.XBasicLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Common dialogs of the beans: splash window, about, tip of the day, feedback, look and feel,
 * location and a generic dialog around a panel. Parameters and results are passed in maps.
 */
public class JCommonPane {

    private JCommonPane() {
    }

    /**
     * XBasicLookAndFeel.getInstance() runs before every lookup. Keys get the prefix, so
     * "closeText" reads "CommonPane.closeText".
     */
    private static String getText(String key) {
        XBasicLookAndFeel.getInstance();
        return UIManager.getString("CommonPane." + key);
    }

    /**
     * A null component gives a null owner. A Window is used as it is; any other component gives
     * its window ancestor, which is null if it is not inside one.
     */
    private static Window getWindow(Component c) {
        if (c == null || c instanceof Window) {
            return (Window) c;
        }
        return SwingUtilities.getWindowAncestor(c);
    }

    private static JDialog createDialog(Component parent, String title) {
        // DEFAULT_MODALITY_TYPE is application modal, so setVisible(true) on this dialog blocks
        // the caller until the dialog is hidden.
        JDialog dialog = new JDialog(getWindow(parent), title, JDialog.DEFAULT_MODALITY_TYPE);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        return dialog;
    }

    /**
     * Lets a panel shown by showDialog find and hide its own dialog; null when the component has
     * no JDialog ancestor.
     */
    public static JDialog getDialog(Component c) {
        return (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, c);
    }

    /**
     * A new Dimension on each call, so callers may change the result.
     */
    public static Dimension getDefaultSmallSize() {
        return new Dimension(420, 320);
    }

    public static Dimension getDefaultNormalSize() {
        return new Dimension(520, 380);
    }

    /**
     * Shows the map's "center-panel" in a modal dialog titled "dialog-title", under a banner
     * showing "header", at least "minimum-size" large, with "default-button" as default button.
     * The panel closes the dialog itself (see getDialog).
     */
    public static void showDialog(Component parent, Map map) {
        JDialog dialog = createDialog(parent, (String) map.get("dialog-title"));
        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setHeader((String) map.get("header"));
        dialog.getContentPane().add(bannerPanel, BorderLayout.NORTH);
        dialog.getContentPane().add((JComponent) map.get("center-panel"), BorderLayout.CENTER);
        dialog.getRootPane().setDefaultButton((JButton) map.get("default-button"));
        dialog.pack();
        Dimension size = (Dimension) map.get("minimum-size");
        if (size != null) {
            dialog.setMinimumSize(size);
            // Grows the packed size to the minimum in each direction independently: packed 300x200
            // with minimum 420x320 gives 420x320, and packed 500x200 gives 500x320.
            dialog.setSize(Math.max(size.width, dialog.getWidth()),
                    Math.max(size.height, dialog.getHeight()));
        }
        dialog.setLocationRelativeTo(parent);
        // Blocks here until the panel hides the dialog; dispose then frees it.
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Shows an undecorated window with "background-image" (a URL), "splash-image", "product-name"
     * and "copyright-note" in the middle of the screen. The returned map holds it under
     * "window"; the caller hides and disposes it.
     */
    public static Map showSplashWindow(Component parent, Map map) {
        // The window is owned by the parent's window but is not modal, so this method returns at
        // once.
        JWindow window = new JWindow(getWindow(parent));
        ImagePanel panel = new ImagePanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.gray),
                BorderFactory.createEmptyBorder(20, 20, 20, 20)));
        URL background = (URL) map.get("background-image");
        if (background != null) {
            panel.setImage(new ImageIcon(background).getImage());
        }
        URL splash = (URL) map.get("splash-image");
        if (splash != null) {
            panel.add(new JLabel(new ImageIcon(splash)), BorderLayout.CENTER);
        }
        JLabel nameLabel = new JLabel((String) map.get("product-name"));
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, 24f));
        panel.add(nameLabel, BorderLayout.NORTH);
        panel.add(new JLabel((String) map.get("copyright-note")), BorderLayout.SOUTH);
        window.getContentPane().add(panel);
        window.pack();
        // At least 400x240, even when the images are small or missing.
        window.setSize(Math.max(400, window.getWidth()), Math.max(240, window.getHeight()));
        // A null reference component centres the window on the screen.
        window.setLocationRelativeTo(null);
        window.setVisible(true);
        Map returnMap = new HashMap(1);
        returnMap.put("window", window);
        return returnMap;
    }

    /**
     * Shows "product-name" and "copyright-note".
     */
    public static void showAboutDialog(Component parent, Map map) {
        // Each element of the array is shown on its own line by JOptionPane.
        Object[] message = { map.get("product-name"), map.get("copyright-note") };
        JOptionPane.showMessageDialog(parent, message, getText("aboutTitleText"),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows the tips of the bundle named "tip-bundle-name", in the order of their keys, one at a
     * time.
     */
    public static void showTipOfTheDayDialog(Component parent, Map map) {
        final List tips = new ArrayList();
        String bundleName = (String) map.get("tip-bundle-name");
        if (bundleName != null) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
                // Keys are sorted as strings, so "tip10" comes before "tip2".
                List keys = Collections.list(bundle.getKeys());
                Collections.sort(keys);
                for (int i = 0; i < keys.size(); i++) {
                    tips.add(bundle.getString((String) keys.get(i)));
                }
            } catch (MissingResourceException e) {
            }
        }
        // A missing bundle, a missing name or a bundle without keys shows no dialog at all.
        if (tips.isEmpty()) {
            return;
        }
        final JDialog dialog = createDialog(parent, getText("tipTitleText"));
        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setHeader(getText("tipHeaderText"));
        final JTextArea textArea = createTextArea((String) tips.get(0));
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);

        JButton nextButton = new JButton(getText("nextTipText"));
        nextButton.addActionListener(new ActionListener() {
            // Starts at 0 because the first tip is already shown. It wraps around, so with three
            // tips the index runs 1, 2, 0, 1.
            private int index;

            public void actionPerformed(ActionEvent e) {
                index = (index + 1) % tips.size();
                textArea.setText((String) tips.get(index));
            }
        });
        JButton closeButton = createCloseButton(dialog, getText("closeText"));
        dialog.getContentPane().add(bannerPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(centerPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(createButtonPanel(new JButton[] { nextButton, closeButton }),
                BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(closeButton);
        showDialog(dialog, parent, getDefaultSmallSize());
    }

    /**
     * Shows a form of name, e-mail, subject and message that is posted to "feedback-action-url"
     * under the parameter names given by the feedback-*-param-name keys, together with
     * "feedback-recipient-param-value". The subjects are "feedback-subject-param-value"
     * separated by '|'; "feedback-subject-selected-index" selects one; "privacy-url" is offered
     * as a link.
     */
    public static void showFeedbackDialog(final Component parent, final Map map) {
        final JDialog dialog = createDialog(parent, getText("feedbackTitleText"));
        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setHeader(getText("feedbackHeaderText"));

        final JTextField realnameField = new JTextField(20);
        final JTextField emailField = new JTextField(20);
        String subjects = (String) map.get("feedback-subject-param-value");
        // split takes a regular expression, so the bar is escaped: "Bug|Idea" gives two items. A
        // missing value gives an empty combo box.
        final JComboBox subjectComboBox = new JComboBox(
                subjects != null ? subjects.split("\\|") : new String[0]);
        Integer selectedIndex = (Integer) map.get("feedback-subject-selected-index");
        // The index is checked against the item count only, e.g. 5 with two subjects leaves the
        // default selection.
        if (selectedIndex != null && selectedIndex.intValue() < subjectComboBox.getItemCount()) {
            subjectComboBox.setSelectedIndex(selectedIndex.intValue());
        }
        final JTextArea contentArea = createTextArea(null);
        // createTextArea makes read-only areas, so the message area is made editable here.
        contentArea.setEditable(true);
        contentArea.setRows(8);

        JPanel formPanel = new JPanel(new GridBagLayout());
        formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        addRow(formPanel, 0, getText("realnameText"), realnameField);
        addRow(formPanel, 1, getText("emailText"), emailField);
        addRow(formPanel, 2, getText("subjectText"), subjectComboBox);
        addRow(formPanel, 3, getText("contentText"), new JScrollPane(contentArea));

        JButton privacyButton = new JButton(getText("privacyText"));
        privacyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    BrowserLauncher.showDocument(new URL((String) map.get("privacy-url")), dialog);
                } catch (MalformedURLException ex) {
                    JOptionPane.showMessageDialog(dialog, ex.getMessage());
                }
            }
        });
        JButton sendButton = new JButton(getText("sendText"));
        sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Map params = new HashMap();
                // Each field goes under the parameter name found in the map. A name missing from
                // the map makes a null key, which post skips. Two fields given the same name keep
                // only the value put last.
                params.put(map.get("feedback-realname-param-name"), realnameField.getText());
                params.put(map.get("feedback-email-param-name"), emailField.getText());
                params.put(map.get("feedback-subject-param-name"), subjectComboBox.getSelectedItem());
                params.put(map.get("feedback-content-param-name"), contentArea.getText());
                params.put(map.get("feedback-recipient-param-name"),
                        map.get("feedback-recipient-param-value"));
                try {
                    // The request runs on the event thread, so the dialog waits for post to
                    // finish.
                    post((String) map.get("feedback-action-url"), params);
                    JOptionPane.showMessageDialog(dialog, getText("feedbackSentText"));
                    // The dialog is hidden only after a successful send; on an error it stays open
                    // with the entered text.
                    dialog.setVisible(false);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(dialog, MessageFormat.format(
                            getText("feedbackErrorText"), new Object[] { ex.toString() }),
                            getText("feedbackTitleText"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        JButton cancelButton = createCloseButton(dialog, getText("cancelText"));
        dialog.getContentPane().add(bannerPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(formPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(createButtonPanel(
                new JButton[] { privacyButton, sendButton, cancelButton }), BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(sendButton);
        showDialog(dialog, parent, getDefaultNormalSize());
    }

    /**
     * Posts the parameters URL-encoded; a response code other than 2xx or 3xx is an error.
     */
    private static void post(String action, Map params) throws IOException {
        // Builds a form body of URL-encoded pairs, e.g. name "subject" with value "a b" gives
        // "subject=a+b". The order follows the HashMap and is not fixed.
        StringBuffer sb = new StringBuffer();
        java.util.Iterator i = params.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
            sb.append('=');
            // A null value is sent as the text "null".
            sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(action).openConnection();
        // Ten seconds each for connecting and for reading.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // Reading the response code completes the request; the connection is then closed.
        int code = connection.getResponseCode();
        connection.disconnect();
        // Codes of 400 and above throw, e.g. 404 gives an IOException "HTTP 404"; lower codes
        // count as success.
        if (code >= 400) {
            throw new IOException("HTTP " + code);
        }
    }

    /**
     * Lets the user pick an installed look and feel. The returned map holds its class name under
     * "laf-class", or null when the dialog is cancelled.
     */
    public static Map showLookAndFeelDialog(Component parent, Map map) {
        UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
        String[] names = new String[infos.length];
        int selected = -1;
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getName();
            // Marks the look and feel in use by comparing class names.
            if (infos[i].getClassName().equals(UIManager.getLookAndFeel().getClass().getName())) {
                selected = i;
            }
        }
        JList list = new JList(names);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setSelectedIndex(selected);
        Object[] message = { getText("lookAndFeelText"), new JScrollPane(list) };
        int option = JOptionPane.showConfirmDialog(parent, message, getText("lookAndFeelTitleText"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        Map returnMap = new HashMap(1);
        String lafClass = null;
        // Cancelling, or OK with no row selected, stores null under "laf-class", so the key is
        // always present.
        if (option == JOptionPane.OK_OPTION && list.getSelectedIndex() != -1) {
            lafClass = infos[list.getSelectedIndex()].getClassName();
        }
        returnMap.put("laf-class", lafClass);
        return returnMap;
    }

    /**
     * Asks for a URL or a file name, starting from "location-text"; "Browse..." picks a file
     * unless "location-browse-button-hidden" is Boolean.TRUE, and OK stays enabled for an empty
     * text only when "location-always-enable-ok-button" is Boolean.TRUE. The returned map holds
     * "location-url" and, for a local file, "location-file"; it is empty when cancelled. A text
     * such as "#Sheet2!A1" is read against "location-context", a File or a URL.
     */
    public static Map showLocationDialog(Component parent, Map map) {
        // A null map is allowed and behaves like one with no keys set.
        if (map == null) {
            map = new HashMap();
        }
        final boolean alwaysEnableOk = Boolean.TRUE.equals(
                map.get("location-always-enable-ok-button"));
        final JDialog dialog = createDialog(parent, getText("locationTitleText"));
        final JTextField textField = new JTextField((String) map.get("location-text"), 30);
        final JButton okButton = new JButton(getText("okText"));
        // The same rule as the document listener, applied to the starting text.
        okButton.setEnabled(alwaysEnableOk || textField.getText().length() > 0);
        textField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Insert, remove and attribute changes all run the same enabling check.
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                okButton.setEnabled(alwaysEnableOk || textField.getText().length() > 0);
            }
        });
        // A one-element array, because the anonymous listener can only use final locals and still
        // has to set the flag.
        final boolean[] approved = { false };
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                approved[0] = true;
                // Only hides the dialog; showDialog disposes it once setVisible returns.
                dialog.setVisible(false);
            }
        });
        JButton browseButton = new JButton(getText("browseText"));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                    textField.setText(fc.getSelectedFile().getPath());
                }
            }
        });
        browseButton.setVisible(!Boolean.TRUE.equals(map.get("location-browse-button-hidden")));

        JPanel centerPanel = new JPanel(new BorderLayout(5, 5));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.add(new JLabel(getText("locationText")), BorderLayout.NORTH);
        centerPanel.add(textField, BorderLayout.CENTER);
        centerPanel.add(browseButton, BorderLayout.EAST);
        dialog.getContentPane().add(centerPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(createButtonPanel(new JButton[] { okButton,
                createCloseButton(dialog, getText("cancelText")) }), BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        // Blocks until OK, Cancel or the window's close button hides the dialog.
        showDialog(dialog, parent, null);

        Map returnMap = new HashMap(2);
        String text = textField.getText().trim();
        // Only OK with non-blank text fills the map. Closing the window leaves approved false and
        // the map empty.
        if (approved[0] && text.length() > 0) {
            putLocation(returnMap, text, map.get("location-context"));
        }
        return returnMap;
    }

    /**
     * An existing file's path gives the file and its URL; other text is read as a URL, a "file:"
     * URL also giving its file.
     */
    private static void putLocation(Map returnMap, String text, Object context) {
        // A text naming an existing file is taken as that file, before any URL parsing.
        File file = new File(text);
        try {
            if (file.exists()) {
                returnMap.put("location-file", file);
                returnMap.put("location-url", file.toURI().toURL());
            } else {
                URL url = new URL(context instanceof File ? ((File) context).toURL() : (URL) context, text);
                returnMap.put("location-url", url);
                if ("file".equals(url.getProtocol())) {
                    // A file URL also yields its path as a File, even when that file does not
                    // exist.
                    returnMap.put("location-file", new File(url.getPath()));
                }
            }
        } catch (MalformedURLException e) {
            // The error is shown in a message box and the map stays without a location.
            JOptionPane.showMessageDialog(null, e.getMessage());
        }
    }

    // helpers

    private static void showDialog(JDialog dialog, Component parent, Dimension minimumSize) {
        // Unlike the public showDialog, only the first size is enlarged, and the user may still
        // shrink the dialog below it.
        dialog.pack();
        if (minimumSize != null) {
            dialog.setSize(Math.max(minimumSize.width, dialog.getWidth()),
                    Math.max(minimumSize.height, dialog.getHeight()));
        }
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Read-only and wrapped at word boundaries; callers that need input make it editable.
     */
    private static JTextArea createTextArea(String text) {
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        return textArea;
    }

    /**
     * Hides the dialog only, which ends the blocking setVisible in showDialog; disposal happens
     * there.
     */
    private static JButton createCloseButton(final JDialog dialog, String text) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        });
        return button;
    }

    private static JPanel createButtonPanel(JButton[] buttons) {
        JPanel panel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        for (int i = 0; i < buttons.length; i++) {
            panel.add(buttons[i]);
        }
        return panel;
    }

    /**
     * Places the label in column 0 and the component in column 1, which takes the spare width.
     * Scroll panes also take the spare height, so a message area grows with the dialog.
     */
    private static void addRow(JPanel panel, int row, String text, JComponent c) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(2, 2, 2, 6);
        panel.add(new JLabel(text), gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = row;
        gbc.weightx = 1.0;
        gbc.weighty = c instanceof JScrollPane ? 1.0 : 0.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);
        panel.add(c, gbc);
    }

    /**
     * Panel painting an image scaled to its size; its preferred size is the image's.
     */
    public static class ImagePanel extends JPanel {
        private Image image;

        public void setImage(Image image) {
            this.image = image;
            revalidate();
            repaint();
        }

        public Dimension getPreferredSize() {
            // An explicitly set preferred size wins over the image's size.
            if (image == null || isPreferredSizeSet()) {
                return super.getPreferredSize();
            }
            Dimension d = super.getPreferredSize();
            // getWidth and getHeight give -1 while the image is still loading, and taking the
            // maximum keeps the size from going negative. The panel is the image observer, so
            // loading continues to notify it.
            return new Dimension(Math.max(d.width, image.getWidth(this)),
                    Math.max(d.height, image.getHeight(this)));
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (image != null) {
                // The image is stretched to the panel's size without keeping its aspect ratio, and
                // it paints behind the child components.
                g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
            }
        }
    }

    /**
     * Dialog banner: a bold header above a description.
     */
    public static class BannerPanel extends JPanel {
        private JLabel headerLabel;
        private JLabel descriptionLabel;

        public BannerPanel() {
            setLayout(new BorderLayout(10, 2));
            setBackground(Color.white);
            // A gray line along the bottom separates the banner from the dialog's content.
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createMatteBorder(0, 0, 1, 0, Color.gray),
                    BorderFactory.createEmptyBorder(8, 10, 8, 10)));
            headerLabel = new JLabel();
            headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
            descriptionLabel = new JLabel();
            add(headerLabel, BorderLayout.NORTH);
            add(descriptionLabel, BorderLayout.CENTER);
        }

        public void setHeader(String header) {
            headerLabel.setText(header);
        }

        public void setDescription(String description) {
            descriptionLabel.setText(description);
        }
    }
}
