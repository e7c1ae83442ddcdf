/*
 * Shows and edits character and paragraph attributes of text through a tool bar. setAttributes
 * pushes values into the controls, taking the default attributes for keys the given set lacks,
 * while the adjusting flag keeps the control listeners from treating those updates as user edits.
 * Each user action reaches the single Handler, which turns it into one key and value and passes
 * them to fireAttributeChanged; changedAttributes holds that pair only while the listeners run.
 * The colour buttons open a colour chooser first and fire only when a colour is picked.
 */
package com.syvotia.swing;

import com.syvotia.swing.plaf.basic.XBasicLookAndFeel;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Tool bar for the font family and size, bold, italic, underline, alignment and colours of text.
 * setAttributes shows the attributes of the current text; a change by the user fires a
 * ChangeEvent whose listeners read it with getChangedAttributes.
 */
public class JStyleBar extends JToolBar {

    /**
     * The size box is editable, so sizes outside this list can be typed; the handler parses
     * whatever is entered.
     */
    private static final Integer[] SIZES = {
        new Integer(8), new Integer(9), new Integer(10), new Integer(11), new Integer(12),
        new Integer(14), new Integer(16), new Integer(18), new Integer(20), new Integer(22),
        new Integer(24), new Integer(26), new Integer(28), new Integer(36), new Integer(48),
        new Integer(72) };

    private JComboBox familyComboBox;
    private JComboBox sizeComboBox;
    private AbstractButton boldButton;
    private AbstractButton italicButton;
    private AbstractButton underlineButton;
    private AbstractButton leftButton;
    private AbstractButton centerButton;
    private AbstractButton rightButton;
    private ButtonGroup alignmentGroup;
    private AbstractButton foregroundButton;
    private AbstractButton backgroundButton;

    /**
     * The set last given to setAttributes, kept so setDefaultAttributes can show it again against
     * new defaults.
     */
    private AttributeSet attributes;
    private AttributeSet defaultAttributes;
    private SimpleAttributeSet changedAttributes;
    /**
     * True while setAttributes updates the controls; those updates fire ActionEvents, which
     * Handler must ignore so they are not reported as user changes.
     */
    private boolean adjusting;

    public JStyleBar() {
        XBasicLookAndFeel.getInstance();
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        initComponents();
    }

    private void initComponents() {
        Handler handler = new Handler();
        // The family box is not editable, so selecting a family that is not in this list leaves
        // the selection unchanged.
        familyComboBox = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getAvailableFontFamilyNames());
        familyComboBox.setToolTipText(UIManager.getString("StyleBar.fontFamilyToolTipText"));
        familyComboBox.setMaximumSize(familyComboBox.getPreferredSize());
        familyComboBox.addActionListener(handler);
        add(familyComboBox);

        sizeComboBox = new JComboBox(SIZES);
        sizeComboBox.setEditable(true);
        sizeComboBox.setToolTipText(UIManager.getString("StyleBar.fontSizeToolTipText"));
        sizeComboBox.setMaximumSize(sizeComboBox.getPreferredSize());
        sizeComboBox.addActionListener(handler);
        add(sizeComboBox);
        addSeparator();

        // createButton adds each button to the tool bar as it is made, so the call order fixes the
        // buttons' positions.
        boldButton = createButton(new JToggleButton(), "bold", handler);
        italicButton = createButton(new JToggleButton(), "italic", handler);
        underlineButton = createButton(new JToggleButton(), "underline", handler);
        addSeparator();

        alignmentGroup = new ButtonGroup();
        leftButton = createButton(new JToggleButton(), "left", handler);
        centerButton = createButton(new JToggleButton(), "center", handler);
        rightButton = createButton(new JToggleButton(), "right", handler);
        alignmentGroup.add(leftButton);
        alignmentGroup.add(centerButton);
        alignmentGroup.add(rightButton);
        addSeparator();

        foregroundButton = createButton(new JButton(), "foreground", handler);
        backgroundButton = createButton(new JButton(), "background", handler);
    }

    private AbstractButton createButton(AbstractButton b, String name, ActionListener l) {
        b.setText(UIManager.getString("StyleBar." + name + "Text"));
        b.setToolTipText(UIManager.getString("StyleBar." + name + "ToolTipText"));
        // A button that cannot take focus leaves keyboard focus where it was when clicked.
        b.setFocusable(false);
        b.addActionListener(l);
        add(b);
        return b;
    }

    /**
     * Shows the given attributes, taking those it does not define from the default attributes.
     * Fires no event.
     */
    public void setAttributes(AttributeSet attributes) {
        this.attributes = attributes;
        adjusting = true;
        try {
            familyComboBox.setSelectedItem(getAttribute(StyleConstants.FontFamily));
            sizeComboBox.setSelectedItem(getAttribute(StyleConstants.FontSize));
            // Boolean.TRUE.equals treats a missing or null value as not selected.
            boldButton.setSelected(Boolean.TRUE.equals(getAttribute(StyleConstants.Bold)));
            italicButton.setSelected(Boolean.TRUE.equals(getAttribute(StyleConstants.Italic)));
            underlineButton.setSelected(Boolean.TRUE.equals(getAttribute(StyleConstants.Underline)));
            Object alignment = getAttribute(StyleConstants.Alignment);
            if (alignment == null) {
                alignmentGroup.clearSelection();
            } else {
                int align = ((Integer) alignment).intValue();
                // Needed because a ButtonGroup ignores setSelected(false) on its selected button;
                // clearing first also leaves all three unselected for an alignment none of them
                // matches, such as ALIGN_JUSTIFIED.
                alignmentGroup.clearSelection();
                leftButton.setSelected(align == StyleConstants.ALIGN_LEFT);
                centerButton.setSelected(align == StyleConstants.ALIGN_CENTER);
                rightButton.setSelected(align == StyleConstants.ALIGN_RIGHT);
            }
        } finally {
            // Runs even if a cast above fails, for example on an alignment value that is not an
            // Integer, so the handler is not left ignoring all user actions.
            adjusting = false;
        }
    }

    public void setDefaultAttributes(AttributeSet defaultAttributes) {
        this.defaultAttributes = defaultAttributes;
        // Shows the last attributes again so the keys they lack take the new defaults.
        setAttributes(attributes);
    }

    /**
     * The attributes the user has just changed, while the ChangeEvent is fired; null otherwise.
     */
    public AttributeSet getChangedAttributes() {
        return changedAttributes;
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    private Object getAttribute(Object key) {
        // Looks in attributes first and in defaultAttributes only when that gives null; either set
        // may be null.
        Object value = attributes != null ? attributes.getAttribute(key) : null;
        if (value == null && defaultAttributes != null) {
            value = defaultAttributes.getAttribute(key);
        }
        return value;
    }

    private void fireAttributeChanged(Object key, Object value) {
        // A new set for each event, holding only the one changed key.
        changedAttributes = new SimpleAttributeSet();
        changedAttributes.addAttribute(key, value);
        try {
            ChangeEvent e = new ChangeEvent(this);
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores pairs of class and listener; walking from the end notifies
            // the most recently added listener first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ChangeListener.class) {
                    ((ChangeListener) listeners[i + 1]).stateChanged(e);
                }
            }
        } finally {
            // Cleared in finally so getChangedAttributes returns null outside the event, even when
            // a listener throws.
            changedAttributes = null;
        }
    }

    private class Handler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (adjusting) {
                return;
            }
            Object source = e.getSource();
            if (source == familyComboBox) {
                Object family = familyComboBox.getSelectedItem();
                if (family != null) {
                    fireAttributeChanged(StyleConstants.FontFamily, family);
                }
            } else if (source == sizeComboBox) {
                Object size = sizeComboBox.getSelectedItem();
                try {
                    if (size != null) {
                        // The editable box may hold a typed String or an Integer from SIZES;
                        // toString and trim cover both, so " 13 " becomes 13.
                        fireAttributeChanged(StyleConstants.FontSize,
                                Integer.valueOf(size.toString().trim()));
                    }
                } catch (NumberFormatException ex) {
                }
            } else if (source == boldButton) {
                // For a toggle button, isSelected already reflects the click when the ActionEvent
                // arrives.
                fireAttributeChanged(StyleConstants.Bold, Boolean.valueOf(boldButton.isSelected()));
            } else if (source == italicButton) {
                fireAttributeChanged(StyleConstants.Italic, Boolean.valueOf(italicButton.isSelected()));
            } else if (source == underlineButton) {
                fireAttributeChanged(StyleConstants.Underline,
                        Boolean.valueOf(underlineButton.isSelected()));
            } else if (source == leftButton) {
                // Fires even when left was already selected, since clicking a selected grouped
                // toggle keeps it selected and still sends an action.
                fireAttributeChanged(StyleConstants.Alignment, new Integer(StyleConstants.ALIGN_LEFT));
            } else if (source == centerButton) {
                fireAttributeChanged(StyleConstants.Alignment, new Integer(StyleConstants.ALIGN_CENTER));
            } else if (source == rightButton) {
                fireAttributeChanged(StyleConstants.Alignment, new Integer(StyleConstants.ALIGN_RIGHT));
            } else if (source == foregroundButton) {
                // The button's tool tip text doubles as the colour chooser's title.
                chooseColor(StyleConstants.Foreground, foregroundButton.getToolTipText());
            } else if (source == backgroundButton) {
                chooseColor(StyleConstants.Background, backgroundButton.getToolTipText());
            }
        }

        private void chooseColor(Object key, String title) {
            // The chooser starts at the current colour from the attributes or the defaults;
            // showDialog returns null on cancel, so nothing fires then.
            Color color = JColorChooser.showDialog(JStyleBar.this, title, (Color) getAttribute(key));
            if (color != null) {
                fireAttributeChanged(key, color);
            }
        }
    }
}
