/*
 * installUI builds a read-only field for the word not found, an editable replacement field and a
 * single-selection suggestion list from the speller's current values. It then wires one Handler to
 * the speller's property changes, the replacement field's document, the list's selection and all
 * five buttons. Edits and picked suggestions become the speller's replacement text, and changes to
 * the speller's errorText, replaceText and suggestText are copied back into the fields and list.
 * An errorText change also enables or disables the buttons. uninstallUI removes listeners before
 * components, since listener removal still reads the fields that component removal sets to null.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JTextSpeller;
import com.syvotia.swing.plaf.TextSpellerUI;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;

/**
 * Basic look of JTextSpeller: the word not found, the replacement and the suggestions, with the
 * Ignore, Ignore All, Replace, Replace All and Cancel buttons. Picking a suggestion makes it the
 * replacement.
 */
public class BasicTextSpellerUI extends TextSpellerUI {
    private JTextSpeller textSpeller;
    private JTextField errorField;
    private JTextField replaceField;
    private JList suggestList;
    /**
     * Indexed by JTextSpeller's control constants, so the array order must match their values;
     * configureButtons also relies on Cancel having the highest index.
     */
    private JButton[] buttons;
    private Handler handler;

    public static ComponentUI createUI(JComponent c) {
        // Called for its side effect: it ensures the TextSpeller strings are in UIManager before
        // installComponents reads them.
        XBasicLookAndFeel.getInstance();
        return new BasicTextSpellerUI();
    }

    public void installUI(JComponent c) {
        textSpeller = (JTextSpeller) c;
        installComponents(textSpeller);
        installListeners(textSpeller);
    }

    public void uninstallUI(JComponent c) {
        uninstallListeners(textSpeller);
        uninstallComponents(textSpeller);
        textSpeller = null;
    }

    protected void installComponents(JTextSpeller textSpeller) {
        errorField = new JTextField(textSpeller.getErrorText(), 20);
        // Read-only and with no document listener, so setting its text never feeds back into the
        // speller.
        errorField.setEditable(false);
        replaceField = new JTextField(textSpeller.getReplaceText(), 20);
        suggestList = new JList(textSpeller.getSuggestText());
        suggestList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Six rows show before the surrounding scroll pane has to scroll.
        suggestList.setVisibleRowCount(6);

        JLabel errorLabel = new JLabel(UIManager.getString("TextSpeller.errorText"));
        errorLabel.setLabelFor(errorField);
        JLabel replaceLabel = new JLabel(UIManager.getString("TextSpeller.replaceWithText"));
        replaceLabel.setLabelFor(replaceField);
        JLabel suggestLabel = new JLabel(UIManager.getString("TextSpeller.suggestText"));
        suggestLabel.setLabelFor(suggestList);

        JPanel labelPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        labelPanel.add(errorLabel);
        labelPanel.add(replaceLabel);
        JPanel fieldPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        fieldPanel.add(errorField);
        fieldPanel.add(replaceField);
        JPanel textPanel = new JPanel(new BorderLayout(5, 0));
        textPanel.add(labelPanel, BorderLayout.WEST);
        textPanel.add(fieldPanel, BorderLayout.CENTER);

        // At CENTER of centerPanel, the suggestion panel takes any extra height, while the fields
        // above keep their preferred size.
        JPanel suggestPanel = new JPanel(new BorderLayout(0, 5));
        suggestPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        suggestPanel.add(suggestLabel, BorderLayout.NORTH);
        suggestPanel.add(new JScrollPane(suggestList), BorderLayout.CENTER);

        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(textPanel, BorderLayout.NORTH);
        centerPanel.add(suggestPanel, BorderLayout.CENTER);

        buttons = new JButton[] {
            new JButton(UIManager.getString("TextSpeller.ignoreText")),
            new JButton(UIManager.getString("TextSpeller.ignoreAllText")),
            new JButton(UIManager.getString("TextSpeller.replaceText")),
            new JButton(UIManager.getString("TextSpeller.replaceAllText")),
            new JButton(UIManager.getString("TextSpeller.cancelText"))
        };
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 5));
        for (int i = 0; i < buttons.length; i++) {
            buttonPanel.add(buttons[i]);
        }
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.setBorder(new EmptyBorder(0, 11, 0, 0));
        eastPanel.add(buttonPanel, BorderLayout.NORTH);

        textSpeller.setLayout(new BorderLayout());
        textSpeller.setBorder(new EmptyBorder(12, 12, 11, 11));
        textSpeller.add(centerPanel, BorderLayout.CENTER);
        textSpeller.add(eastPanel, BorderLayout.EAST);
        // Called after the buttons exist, so they start disabled when the speller has no word to
        // show.
        configureButtons();
    }

    protected void uninstallComponents(JTextSpeller textSpeller) {
        textSpeller.removeAll();
        textSpeller.setLayout(null);
        textSpeller.setBorder(null);
        errorField = null;
        replaceField = null;
        suggestList = null;
        buttons = null;
    }

    protected void installListeners(JTextSpeller textSpeller) {
        handler = new Handler();
        textSpeller.addPropertyChangeListener(handler);
        replaceField.getDocument().addDocumentListener(handler);
        suggestList.addListSelectionListener(handler);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(handler);
        }
    }

    protected void uninstallListeners(JTextSpeller textSpeller) {
        textSpeller.removePropertyChangeListener(handler);
        replaceField.getDocument().removeDocumentListener(handler);
        suggestList.removeListSelectionListener(handler);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].removeActionListener(handler);
        }
        handler = null;
    }

    /**
     * Only Cancel works while no word is shown.
     */
    private void configureButtons() {
        boolean enabled = textSpeller.getErrorText() != null;
        // Toggles every button whose index is below CANCEL_CONTROL; with Cancel last in the array,
        // that is all the others, so Cancel stays usable. A null error text disables them, and any
        // non-null text, even an empty one, enables them.
        for (int i = 0; i < JTextSpeller.CANCEL_CONTROL; i++) {
            buttons[i].setEnabled(enabled);
        }
    }

    public JButton getControlButton(JTextSpeller textSpeller, int controlType) {
        return buttons[controlType];
    }

    class Handler implements ActionListener, PropertyChangeListener, DocumentListener,
            ListSelectionListener {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            // Buttons are told apart by identity against the array.
            if (source == buttons[JTextSpeller.IGNORE_CONTROL]) {
                textSpeller.ignore();
            } else if (source == buttons[JTextSpeller.IGNORE_ALL_CONTROL]) {
                textSpeller.ignoreAll();
            } else if (source == buttons[JTextSpeller.REPLACE_CONTROL]) {
                textSpeller.replace();
            } else if (source == buttons[JTextSpeller.REPLACE_ALL_CONTROL]) {
                textSpeller.replaceAll();
            } else if (source == buttons[JTextSpeller.CANCEL_CONTROL]) {
                textSpeller.cancel();
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            if ("errorText".equals(name)) {
                // The error field has no listener, so it is set without a check; the buttons
                // follow because a null error disables them.
                errorField.setText(textSpeller.getErrorText());
                configureButtons();
            } else if ("replaceText".equals(name)) {
                String text = textSpeller.getReplaceText();
                // The field is updated only when it differs, so typing does not loop back into it.
                if (!replaceField.getText().equals(text == null ? "" : text)) {
                    replaceField.setText(text);
                }
            } else if ("suggestText".equals(name)) {
                // Replacing the list data also clears the selection made on the old data, which
                // reaches valueChanged with a null value.
                suggestList.setListData(textSpeller.getSuggestText());
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            // Adjusting events during a drag are skipped, and a null value, as after a cleared
            // selection, leaves the replacement alone. Otherwise the picked word, which must be a
            // String because of the cast, goes to the speller. Its replaceText change then fills
            // replaceField, whose document event sets the same text again, and the equality check
            // stops the loop.
            Object value = suggestList.getSelectedValue();
            if (!e.getValueIsAdjusting() && value != null) {
                textSpeller.setReplaceText((String) value);
            }
        }

        /**
         * Inserts and removals both route to changedUpdate, so every edit reaches the speller.
         */
        public void insertUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            // Only the replacement field's document is listened to, so no source check is needed.
            textSpeller.setReplaceText(replaceField.getText());
        }
    }
}
