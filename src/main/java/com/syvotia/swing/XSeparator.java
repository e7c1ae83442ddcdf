/*
 * Lays out a hidden title label and a JSeparator in one GridBagLayout row, with the separator
 * taking all the spare width. setTitle shows the label only for a non-empty title, so a null or
 * empty title leaves just the line.
 */
package com.syvotia.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

/**
 * Horizontal separator with an optional title before the line.
 */
public class XSeparator extends JComponent {

    private JLabel label;

    public XSeparator() {
        setLayout(new GridBagLayout());
        label = new JLabel();
        GridBagConstraints gbc = new GridBagConstraints();
        // Four pixels of right inset keep the title off the line.
        gbc.insets = new Insets(0, 0, 0, 4);
        add(label, gbc);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(new JSeparator(), gbc);
        label.setVisible(false);
    }

    public void setTitle(String title) {
        label.setText(title);
        label.setVisible(title != null && title.length() > 0);
    }
}
