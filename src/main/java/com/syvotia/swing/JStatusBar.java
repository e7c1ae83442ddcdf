package com.syvotia.swing;

import com.syvotia.swing.plaf.StatusBarUI;
import com.syvotia.swing.plaf.basic.XBasicLookAndFeel;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Status bar: a row of message fields, the first one taking the spare width, and a progress bar
 * that stays hidden until a task shows it. The client property "JStatusBar.clientBorder" ("Flat"
 * or "Lowered") chooses the border the UI draws around each field.
 */
public class JStatusBar extends JComponent {

    private static final String uiClassID = "StatusBarUI";

    private JLabel[] labels;
    private JProgressBar progressBar;
    private Insets margin;

    public JStatusBar() {
        this(1);
    }

    /**
     * @param count number of message fields
     */
    public JStatusBar(int count) {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        labels = new JLabel[count];
        for (int i = 0; i < count; i++) {
            labels[i] = new JLabel(" ");
            add(labels[i]);
        }
        if (count > 0) {
            labels[0].setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        }
        progressBar = new JProgressBar();
        progressBar.setVisible(false);
        add(progressBar);
        updateUI();
    }

    public void updateUI() {
        XBasicLookAndFeel.getInstance();
        setUI((StatusBarUI) UIManager.getUI(this));
    }

    public StatusBarUI getUI() {
        return (StatusBarUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Shows the text in the first message field; null or "" clears it.
     */
    public void setText(String text) {
        labels[0].setText(text == null || text.length() == 0 ? " " : text);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setMargin(Insets margin) {
        Insets oldValue = this.margin;
        this.margin = margin;
        firePropertyChange("margin", oldValue, margin);
    }

    public Insets getMargin() {
        return margin;
    }
}
