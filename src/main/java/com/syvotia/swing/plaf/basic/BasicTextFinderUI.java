/*
 * installUI builds the layout from the finder's find text, replace text and option components. It
 * then wires one Handler to the finder's property changes, both field documents and all four
 * buttons. Text flows both ways: each edit in a field is pushed into the finder, and a finder
 * property change is copied back into the field, the options panel or the replace controls.
 * uninstallUI removes the listeners before the components, because uninstallListeners still reads
 * the fields and buttons that uninstallComponents sets to null.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.JTextFinder;
import com.syvotia.swing.plaf.TextFinderUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;

/**
 * Basic look of JTextFinder: the find and replace fields, the finder's options and the Find
 * Next, Replace, Replace All and Cancel buttons. The replace field and buttons show only in the
 * replace dialog.
 */
public class BasicTextFinderUI extends TextFinderUI {
    private JTextFinder textFinder;
    private JTextField findField;
    private JTextField replaceField;
    private JLabel replaceLabel;
    private JPanel optionPanel;
    /**
     * Handler, configureDialogType and getControlButton index this array with JTextFinder's
     * control constants, so its order must match their values.
     */
    private JButton[] buttons;
    private Handler handler;

    public static ComponentUI createUI(JComponent c) {
        // Called for its side effect: the first call puts the TextFinder strings into UIManager
        // before installComponents reads them.
        XBasicLookAndFeel.getInstance();
        return new BasicTextFinderUI();
    }

    public void installUI(JComponent c) {
        // Set before installListeners, since Handler's callbacks reach the finder only through
        // this field.
        textFinder = (JTextFinder) c;
        installComponents(textFinder);
        installListeners(textFinder);
    }

    public void uninstallUI(JComponent c) {
        uninstallListeners(textFinder);
        uninstallComponents(textFinder);
        textFinder = null;
    }

    protected void installComponents(JTextFinder textFinder) {
        findField = new JTextField(textFinder.getFindText(), 20);
        replaceField = new JTextField(textFinder.getReplaceText(), 20);
        JLabel findLabel = new JLabel(UIManager.getString("TextFinder.findWhatText"));
        findLabel.setLabelFor(findField);
        replaceLabel = new JLabel(UIManager.getString("TextFinder.replaceWithText"));
        replaceLabel.setLabelFor(replaceField);

        // One column with any number of rows and a 5-pixel vertical gap; the label grid and the
        // field grid share this layout, so each label lines up beside its field.
        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        labelPanel.add(findLabel);
        labelPanel.add(replaceLabel);
        JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        fieldPanel.add(findField);
        fieldPanel.add(replaceField);
        JPanel textPanel = new JPanel(new BorderLayout(5, 0));
        textPanel.add(labelPanel, BorderLayout.WEST);
        textPanel.add(fieldPanel, BorderLayout.CENTER);

        // The panel must exist before configureOptions, which empties it and refills it from the
        // finder's options.
        optionPanel = new JPanel();
        optionPanel.setLayout(new BoxLayout2(optionPanel, BoxLayout.Y_AXIS));
        optionPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        configureOptions(textFinder.getOptions());

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(textPanel, BorderLayout.NORTH);
        centerPanel.add(optionPanel, BorderLayout.CENTER);

        buttons = new JButton[] {
            new JButton(UIManager.getString("TextFinder.findNextText")),
            new JButton(UIManager.getString("TextFinder.replaceText")),
            new JButton(UIManager.getString("TextFinder.replaceAllText")),
            new JButton(UIManager.getString("TextFinder.cancelText"))
        };
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        for (int i = 0; i < buttons.length; i++) {
            buttonPanel.add(buttons[i]);
        }
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBorder(new EmptyBorder(0, 11, 0, 0));
        // At NORTH the button grid keeps its preferred height instead of stretching to the height
        // of the dialog.
        eastPanel.add(buttonPanel, BorderLayout.NORTH);

        textFinder.setLayout(new BorderLayout());
        textFinder.setBorder(new EmptyBorder(12, 12, 11, 11));
        textFinder.add(centerPanel, BorderLayout.CENTER);
        textFinder.add(eastPanel, BorderLayout.EAST);
        // Runs last because it touches replaceLabel, replaceField and buttons, all created above.
        configureDialogType(textFinder.getDialogType());
    }

    protected void uninstallComponents(JTextFinder textFinder) {
        textFinder.removeAll();
        textFinder.setLayout(null);
        textFinder.setBorder(null);
        findField = null;
        replaceField = null;
        replaceLabel = null;
        optionPanel = null;
        buttons = null;
    }

    protected void installListeners(JTextFinder textFinder) {
        // One Handler serves all three listener kinds, so uninstallListeners needs only this
        // reference to remove it everywhere.
        handler = new Handler();
        textFinder.addPropertyChangeListener(handler);
        findField.getDocument().addDocumentListener(handler);
        replaceField.getDocument().addDocumentListener(handler);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(handler);
        }
    }

    protected void uninstallListeners(JTextFinder textFinder) {
        textFinder.removePropertyChangeListener(handler);
        findField.getDocument().removeDocumentListener(handler);
        replaceField.getDocument().removeDocumentListener(handler);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].removeActionListener(handler);
        }
        handler = null;
    }

    /**
     * Replaces the options wholesale, and an empty array leaves the panel empty. revalidate and
     * repaint are needed because the panel may already be on screen when the options property
     * changes.
     */
    private void configureOptions(Component[] options) {
        optionPanel.removeAll();
        for (int i = 0; i < options.length; i++) {
            optionPanel.add(options[i]);
        }
        optionPanel.revalidate();
        optionPanel.repaint();
    }

    private void configureDialogType(int dialogType) {
        // Any type other than REPLACE_DIALOG counts as the find dialog, which hides the replace
        // label, the replace field and the two replace buttons; Find Next and Cancel always show.
        boolean replace = dialogType == JTextFinder.REPLACE_DIALOG;
        replaceLabel.setVisible(replace);
        replaceField.setVisible(replace);
        buttons[JTextFinder.REPLACE_CONTROL].setVisible(replace);
        buttons[JTextFinder.REPLACE_ALL_CONTROL].setVisible(replace);
    }

    public JButton getControlButton(JTextFinder textFinder, int controlType) {
        // An index outside the four buttons throws ArrayIndexOutOfBoundsException.
        return buttons[controlType];
    }

    class Handler implements ActionListener, PropertyChangeListener, DocumentListener {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // Buttons are told apart by identity against the array.
            if (source == buttons[JTextFinder.FIND_CONTROL]) {
                textFinder.findNext();
            } else if (source == buttons[JTextFinder.REPLACE_CONTROL]) {
                textFinder.replace();
            } else if (source == buttons[JTextFinder.REPLACE_ALL_CONTROL]) {
                textFinder.replaceAll();
            } else if (source == buttons[JTextFinder.CANCEL_CONTROL]) {
                textFinder.cancel();
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            // Each finder property is mirrored into the matching part of the UI; other property
            // names are ignored.
            if ("findText".equals(name)) {
                setText(findField, textFinder.getFindText());
            } else if ("replaceText".equals(name)) {
                setText(replaceField, textFinder.getReplaceText());
            } else if ("options".equals(name)) {
                configureOptions(textFinder.getOptions());
            } else if ("dialogType".equals(name)) {
                configureDialogType(textFinder.getDialogType());
            }
        }

        private void setText(JTextField field, String text) {
            // The field is updated only when it differs, so typing does not loop back into it.
            if (!field.getText().equals(text == null ? "" : text)) {
                field.setText(text);
            }
        }

        /**
         * Inserts and removals both route to changedUpdate, so every edit, typed or pasted,
         * reaches the finder.
         */
        public void insertUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            // Only the two field documents are listened to, so any event not from the find field
            // comes from the replace field. Each edit sets the finder's text, which fires a
            // property change back; setText then sees equal text and stops the loop.
            if (e.getDocument() == findField.getDocument()) {
                textFinder.setFindText(findField.getText());
            } else {
                textFinder.setReplaceText(replaceField.getText());
            }
        }
    }
}
