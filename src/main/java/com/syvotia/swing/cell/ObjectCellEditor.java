/*
 * Edits a table cell with one of three Swing components: a text field, a JComboBox or an
 * AComboBox, chosen by the editor component type the superclass holds. When that type changes,
 * cellEditorComponentTypeChanged builds the matching combo box on first use and sets how many
 * clicks start editing, and getComponent then hands out the active component. setValue loads a
 * cell value into that component, styling it from the attributes the cell provider returns, and
 * getValue reads the edited value back from the same component. The processSetValue flag is shared
 * with the combo box's item listener so that loading a value does not end editing.
 */
package com.syvotia.swing.cell;

import com.syvotia.swing.AComboBox;
import com.syvotia.swing.ModelFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class ObjectCellEditor extends AbstractCellEditor {

    /**
     * Created in the constructor and kept for the whole life of the editor. It is the component
     * for every type except the two combo types.
     */
    protected JTextField textField;

    protected int defaultHorizontalAlignment = SwingConstants.LEADING;

    /**
     * 一个文本框编辑器
     */
    public static final int TEXT_FIELD = 0;
    private static final int CHECK_BOX = 1;
    /**
     * 一个下拉编辑器
     */
    public static final int COMBO_BOX = 2;
    /**
     * 另一个下拉编辑器
     */
    public static final int A_COMBO_BOX = 3;

    /**
     * Stays null until the COMBO_BOX type is first chosen in cellEditorComponentTypeChanged, and
     * is reused after that.
     */
    JComboBox comboBox;

    /**
     * Stays null until the A_COMBO_BOX type is first chosen in cellEditorComponentTypeChanged, and
     * is reused after that.
     */
    AComboBox acomboBox;

    /**
     * 是否处于在程序中调用setValue(Object value)方法的状态
     */
    private boolean processSetValue;

    /**
     * A shared default model, built once by createComboBoxModel and reused for every cell whose
     * provider returns no attributes.
     */
    private ComboBoxModel comboBoxModel;

    /**
     * 构造编辑器
     */
    public ObjectCellEditor() {
        textField = createTextField();
        // Two clicks start editing in text-field mode; the combo types lower this to one in
        // cellEditorComponentTypeChanged.
        setClickCountToStart(2);
    }

    protected JTextField createTextField() {
        JTextField textField = new JTextField();
        // The editor itself receives the field's action and focus events; what its handlers then
        // do is defined in the superclass.
        textField.addActionListener(this);
        textField.addFocusListener(this);
        return textField;
    }

    protected JComboBox createComboBox() {
        JComboBox comboBox = new JComboBox();
        // Swing look-and-feels read this client property to treat the combo as a table cell
        // editor, which changes how it handles keys.
        comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        // Any item change made outside a programmatic load ends editing at once, so a single pick
        // in the list commits the value.
        comboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // 如果是程序调用setValue(Object value)方法设置值，
                // 这时就不需要调用stopCellEditing()方法了
                if (!processSetValue) {
                    stopCellEditing();
                }
            }
        });
        return comboBox;
    }

    protected ComboBoxModel createComboBoxModel() {
        // Created on the first call only; every later call returns the same model instance.
        if (comboBoxModel == null) {
            // 创建默认的ComboBoxModel
            comboBoxModel = ModelFactory.createDefaultComboBoxModel();
        }
        return comboBoxModel;
    }

    protected AComboBox createAComboBox() {
        AComboBox comboBox = new AComboBox();
        // Action events from the AComboBox go to the editor's own actionPerformed, while
        // dismissing its popup without a choice cancels editing instead.
        comboBox.addActionListener(this);
        // 添加PopupMenuListener对象
        comboBox.addPopupMenuListener(new PopupMenuListener() {

            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
                // 取消编辑
                cancelCellEditing();
            }
        });
        return comboBox;
    }

    public void setDefaultHorizontalAlignment(int alignment) {
        // Only the five horizontal SwingConstants values are accepted. Anything else throws before
        // the field changes.
        if (!(alignment == SwingConstants.LEFT ||
                alignment == SwingConstants.CENTER ||
                alignment == SwingConstants.RIGHT ||
                alignment == SwingConstants.LEADING ||
                alignment == SwingConstants.TRAILING)) {
            throw new IllegalArgumentException(
                    "alignment must be one of: " +
                    "SwingConstants.LEFT, " +
                    "SwingConstants.CENTER, " +
                    "SwingConstants.RIGHT, " +
                    "SwingConstants.LEADING, " +
                    "SwingConstants.TRAILING");
        }
        defaultHorizontalAlignment = alignment;
    }

    public int getDefaultHorizontalAlignment() {
        return defaultHorizontalAlignment;
    }

    public void setComponentType(int componentType) {
        if (!(componentType == TEXT_FIELD ||
                componentType == CHECK_BOX ||
                componentType == COMBO_BOX ||
                componentType == A_COMBO_BOX)) {
            throw new IllegalArgumentException(
                    "componentType must be one of: " +
                    "TEXT_FIELD, " +
                    "CHECK_BOX, " +
                    "COMBO_BOX, " +
                    "A_COMBO_BOX");
        }
        // The int is used directly as an index into CellEditorComponentType.values(), so the four
        // constants must match that enum's declaration order. For example, 2 selects values()[2].
        CellEditorComponentType type = CellEditorComponentType.values()[componentType];
        setCellEditorComponentType(type);
    }

    public int getComponentType() {
        CellEditorComponentType type = getCellEditorComponentType();
        // -1 means no type has been set yet; otherwise the enum ordinal is returned, which matches
        // the int constants.
        return type == null ? -1 : type.ordinal();
    }

    /** {@inheritDoc} */
    @Override
    void cellEditorComponentTypeChanged(CellEditorComponentType type) {
        // Combo types start editing on one click and every other type on two. Each combo box is
        // built only the first time its type is chosen.
        if (type == CellEditorComponentType.COMBO_BOX) {
            if (comboBox == null) {
                comboBox = createComboBox();
            }
            setClickCountToStart(1);
        } else if (type == CellEditorComponentType.A_COMBO_BOX) {
            if (acomboBox == null) {
                acomboBox = createAComboBox();
            }
            setClickCountToStart(1);
        } else {
            setClickCountToStart(2);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent() {
        CellEditorComponentType type = getCellEditorComponentType();
        // Every type other than the two combo types, CHECK_BOX included, gets the text field.
        if (type == CellEditorComponentType.COMBO_BOX) {
            return comboBox;
        } else if (type == CellEditorComponentType.A_COMBO_BOX) {
            return acomboBox;
        }
        return textField;
    }

    @Override
    protected void setValue(Object value, boolean isSelected) {
        try {
            // The flag is raised before delegating and cleared in finally, so an exception during
            // loading cannot leave item events ignored for good.
            processSetValue = true;
            super.setValue(value, isSelected);
        } finally {
            processSetValue = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void setValue(Object value) {
        CellProvider2 provider = getCellProvider2();
        CellArgs cellArgs = getCellArgs();
        // The same attributes drive the text field's font and alignment and the combo box's list
        // of items.
        AttributeSet attributes = provider.getAttributes(value, cellArgs);
        CellEditorComponentType type = getCellEditorComponentType();
        if (type == CellEditorComponentType.TEXT_FIELD) {
            textField.setText(value == null ? "" : value.toString());
            // Reset to the default first, so alignment left over from an earlier cell does not
            // carry over when setAttributes finds an Alignment Integer it does not map.
            textField.setHorizontalAlignment(defaultHorizontalAlignment);
            setAttributes(textField, attributes);
        } else if (type == CellEditorComponentType.COMBO_BOX) {
            // If attributes hold a value list, that list replaces the model. If attributes exist
            // without a list, the previous cell's model is kept. Without any attributes, the
            // shared default model is used.
            if (attributes != null) {
                List list = CellStyle.getValueList(attributes);
                if (list != null) {
                    comboBox.setModel(ModelFactory.createComboBoxModelByReference(list));
                }
            } else {
                comboBox.setModel(createComboBoxModel());
            }
            // Selected after the model is set, so the value is looked up among the new items. The
            // renderer is then taken from the cell args.
            comboBox.setSelectedItem(value);
            comboBox.setRenderer(cellArgs.getCellRenderer());
        } else if (type == CellEditorComponentType.A_COMBO_BOX) {
            // The AComboBox gets the raw value; attributes are not applied to it.
            acomboBox.setValue(value);
        }
    }

    private void setAttributes(JTextField textField, AttributeSet attributes) {
        // Without attributes only the alignment is reset; the font stays as the previous cell left
        // it.
        if (attributes == null) {
            textField.setHorizontalAlignment(defaultHorizontalAlignment);
            return;
        }
        String family = (String) attributes.getAttribute(StyleConstants.FontFamily);
        Integer size = (Integer) attributes.getAttribute(StyleConstants.FontSize);
        Boolean bold = (Boolean) attributes.getAttribute(StyleConstants.Bold);
        Boolean italic = (Boolean) attributes.getAttribute(StyleConstants.Italic);
        Font font = textField.getFont();
        // The font is rebuilt only when at least one of family, size, bold or italic is given.
        // Style is computed from bold and italic alone, so a missing flag counts as off. For
        // example, a bold 12-point font with attributes holding only size 14 becomes a plain
        // 14-point font.
        if ((family != null || size != null || bold != null || italic != null) && font != null) {
            int style = Font.PLAIN;
            if (Boolean.TRUE.equals(bold)) {
                style |= Font.BOLD;
            }
            if (Boolean.TRUE.equals(italic)) {
                style |= Font.ITALIC;
            }
            int intSize = size != null ? size : font.getSize();
            // A different family needs a new Font. Otherwise deriveFont keeps the family and is
            // called only when style or size actually change.
            if (family != null && !font.getFamily().equals(family)) {
                font = new Font(family, style, intSize);
                textField.setFont(font);
            } else if (style != font.getStyle() || intSize != font.getSize()) {
                font = font.deriveFont(style, intSize);
                textField.setFont(font);
            }
        }
        Object alignment = attributes.getAttribute(StyleConstants.Alignment);
        // Maps StyleConstants paragraph alignment to SwingConstants. An Integer outside the four
        // known values leaves the alignment that setValue set, and a missing or non-Integer value
        // resets it to the default.
        if (alignment instanceof Integer) {
            int align = (Integer) alignment;
            if (align == StyleConstants.ALIGN_LEFT) {
                textField.setHorizontalAlignment(SwingConstants.LEFT);
            } else if (align == StyleConstants.ALIGN_CENTER) {
                textField.setHorizontalAlignment(SwingConstants.CENTER);
            } else if (align == StyleConstants.ALIGN_RIGHT) {
                textField.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (align == StyleConstants.ALIGN_JUSTIFIED) {
                // 两端对齐按居中处理
                textField.setHorizontalAlignment(SwingConstants.CENTER);
            }
        } else {
            textField.setHorizontalAlignment(defaultHorizontalAlignment);
        }
    }

    @Override
    protected Object getValue() {
        CellEditorComponentType type = getCellEditorComponentType();
        // Reads from the same component that getComponent returns for the current type.
        if (type == CellEditorComponentType.COMBO_BOX) {
            return comboBox.getSelectedItem();
        } else if (type == CellEditorComponentType.A_COMBO_BOX) {
            return acomboBox.getValue();
        }
        // 默认为TEXT_FIELD
        return getEditingValue();
    }

    @Override
    protected Object getEditingValue() {
        // The inherited single-line field is always the source here, whatever the component type.
        String text = textField.getText();
        // 如果文本框被清空，默认返回null值
        if ("".equals(text)) {
            return null;
        }
        return text;
    }

    /** {@inheritDoc} */
    @Override
    protected void commitEdit() throws ParseException {
    }

    @Override
    public void updateUI() {
        // The null checks are needed because each combo box exists only after its type has been
        // chosen.
        if (textField != null) {
            textField.updateUI();
        }
        if (comboBox != null) {
            comboBox.updateUI();
        }
        if (acomboBox != null) {
            acomboBox.updateUI();
        }
    }

    @Override
    public void setOpaque(boolean opaque) {
        if (textField != null) {
            textField.setOpaque(opaque);
        }
        if (comboBox != null) {
            comboBox.setOpaque(opaque);
        }
        if (acomboBox != null) {
            acomboBox.setOpaque(opaque);
        }
    }

    /**
     * Parses all of the text with the format; trailing blanks are allowed, other text left after
     * the value is refused. what names the kind of value in the exception's message.
     */
    static Object parseAll(Format format, String text, String what) throws ParseException {
        ParsePosition pos = new ParsePosition(0);
        // parseObject moves pos past what it could parse and returns null when nothing parses.
        // With a NumberFormat, "12 " gives 12 and leaves only a blank, so it is accepted. "12x"
        // also gives 12 but leaves "x", so the exception is thrown with offset 2, where parsing
        // stopped.
        Object result = format.parseObject(text, pos);
        if (result == null || text.substring(pos.getIndex()).trim().length() != 0)
            throw new ParseException("Unparseable " + what + ": \"" + text + "\"",
                    pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
        return result;
    }
}
