/*
 * Adds an optional multi-line mode to ObjectCellEditor. In single-line mode everything goes
 * through the inherited text field. In multi-line mode, getComponent picks a text component from
 * the cell's "content-type" attribute: JTextArea for plain text or an unknown type, JTextPane for
 * rtf, JEditorPane for html. It creates each component once and shows it in a scroll pane without
 * scroll bars. setValue fills both the inherited field and that component, and getValue reads
 * whichever matches the current mode, turning empty text into null.
 */
package com.syvotia.swing.cell;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

public class StringCellEditor extends ObjectCellEditor {

    /**
     * Assigned only by getComponent in multi-line mode, so in that mode getValue relies on
     * getComponent having run first.
     */
    private JTextComponent textComponent;

    /**
     * Built once with both scroll bars off; its view is swapped when the content type picks a
     * different component.
     */
    private JScrollPane scrollPane;

    /**
     * Remembered so that text components created later get the current opacity in
     * configureTextComponent.
     */
    private boolean opaque = true;

    /**
     * 是否使用多行单元格编辑器
     */
    private boolean multiLine;

    public StringCellEditor() {
        scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * 设置是否使用多行单元格编辑器
     * @param multiLine 是否使用多行单元格编辑器
     */
    public void setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
    }

    /**
     * 返回是否使用多行单元格编辑器
     * @return 是否使用多行单元格编辑器
     */
    public boolean isMultiLine() {
        return multiLine;
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent() {
        if (isMultiLine()) {
            textComponent = getTextComponent();
            // The view is reset only when it differs, so the same component is not re-added on
            // every edit.
            if (textComponent != scrollPane.getViewport().getView()) {
                scrollPane.setViewportView(textComponent);
            }
            return scrollPane;
        }
        return super.getComponent();
    }

    /** {@inheritDoc} */
    @Override
    protected void setValue(Object value) {
        super.setValue(value);
        // The multi-line component is filled as well as the inherited field. It stays null until
        // multi-line mode has been used.
        if (textComponent != null) {
            textComponent.setText(value == null ? "" : value.toString());
        }
    }

    @Override
    protected Object getValue() {
        String text;
        // The mode decides which component is read; empty text then becomes null, as in the
        // parent.
        if (isMultiLine()) {
            text = textComponent.getText();
        } else {
            text = textField.getText();
        }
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

    private JTextComponent getTextComponent() {
        String contentType = getContentType();
        if (contentType != null) {
            if (contentType.equalsIgnoreCase("text/plain")) {
                return getTextComponent0("javax.swing.JTextArea");
            } else if (contentType.equalsIgnoreCase("text/rtf")) {
                return getTextComponent0("javax.swing.JTextPane");
            } else if (contentType.equalsIgnoreCase("text/html")) {
                return getTextComponent0("javax.swing.JEditorPane");
            } else {
                return getTextComponent0("javax.swing.JTextArea");
            }
        } else {
            return getTextComponent0("javax.swing.JTextArea");
        }
    }

    private String getContentType() {
        CellProvider2 provider = getCellProvider2();
        // The attributes are requested with a null value, so the content type depends only on the
        // cell args, not on the value being edited.
        AttributeSet attributes = provider.getAttributes(null, getCellArgs());
        if (attributes != null) {
            Object contentValue = attributes.getAttribute("content-type");
            if (contentValue instanceof String) {
                return (String) contentValue;
            }
        }
        return null;
    }

    private Map map = new HashMap(3);

    private JTextComponent saveTextComponent;

    private JTextComponent getTextComponent0(String className) {
        // Components are created by reflection once per class name and cached, so at most three
        // exist. If creation fails, the error is printed and null is returned.
        Object component = map.get(className);
        if (component == null) {
            try {
                Class clazz;
                clazz = Class.forName(className);
                component = clazz.newInstance();
                if (component instanceof JTextComponent) {
                    configureTextComponent((JTextComponent) component);
                    map.put(className, component);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (JTextComponent) component;
    }

    private void configureTextComponent(JTextComponent tc) {
        // Only the most recently created component keeps the editor's focus listener; the previous
        // one has it removed.
        if (saveTextComponent != tc) {
            // 将旧的文本组件移除焦点监听器
            if (saveTextComponent != null) {
                saveTextComponent.removeFocusListener(this);
            }
            tc.addFocusListener(this);
            saveTextComponent = tc;
        }
        // A null font makes the component take its font from its parent.
        tc.setFont(null);
        tc.setOpaque(opaque);
        // 注册快捷组合键，如果按Ctrl+Enter键则结束编辑
        InputMap inputMap = tc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = tc.getActionMap();
        if (inputMap != null && actionMap != null) {
            // Binding Ctrl+Enter in the ancestor map lets it fire while focus is in the component,
            // and plain Enter keeps its normal text behaviour.
            inputMap.put(KeyStroke.getKeyStroke("control ENTER"), Actions.STOP_EDITING);
            actionMap.put(Actions.STOP_EDITING, new Actions(Actions.STOP_EDITING, this));
        }
        if (tc instanceof JTextArea) {
            JTextArea textArea = (JTextArea) tc;
            // Lines wrap because the scroll pane never shows a horizontal bar.
            textArea.setLineWrap(true);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            JTextComponent tc = (JTextComponent) iterator.next();
            if (tc != null) {
                // After the look-and-feel refresh the font is cleared again, so it keeps coming
                // from the parent as configureTextComponent set it.
                SwingUtilities.updateComponentTreeUI(tc);
                tc.setFont(null);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setOpaque(boolean opaque) {
        super.setOpaque(opaque);
        this.opaque = opaque;
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            JTextComponent tc = (JTextComponent) iterator.next();
            if (tc != null) {
                tc.setOpaque(opaque);
            }
        }
        // The viewport follows the same opacity as the text components it shows.
        scrollPane.getViewport().setOpaque(opaque);
    }

    /**
     * 多行文本组件上结束单元格编辑的动作。
     */
    static class Actions extends AbstractAction {

        private static final String STOP_EDITING = "stopEditing";

        private AbstractCellEditor cellEditor;

        private String name;

        public Actions(String name, AbstractCellEditor cellEditor) {
            super(name);
            this.name = name;
            this.cellEditor = cellEditor;
        }

        /**
         * {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // The names are compared by reference, so this matches only when the action was built
            // with the STOP_EDITING constant itself, as configureTextComponent does.
            if (name == STOP_EDITING) {
                cellEditor.stopCellEditing();
            }
        }
    }
}
