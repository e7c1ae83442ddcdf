package com.syvotia.swing;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Finds and replaces text in the text cells of a JTable. The search starts after the lead cell,
 * goes row by row and wraps around to the first cell.
 *
 * @see JDataGridFinder
 */
public class JTableFinder extends JTextFinder.AbstractFinder {
    private JCheckBox matchCaseBox;
    private JCheckBox wholeCellBox;

    public void findNext() {
        JTable table = getTable();
        String findText = getTextFinder().getFindText();
        if (table == null || findText == null || findText.length() == 0) {
            return;
        }
        int rowCount = table.getRowCount();
        int columnCount = table.getColumnCount();
        int count = rowCount * columnCount;
        int row = table.getSelectionModel().getLeadSelectionIndex();
        int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        // Without a lead cell the first cell is searched first.
        int start = (row < 0 || column < 0) ? -1 : row * columnCount + column;
        for (int i = 1; i <= count; i++) {
            int index = (start + i) % count;
            int r = index / columnCount;
            int c = index % columnCount;
            String text = getText(table, r, c);
            if (text != null && createMatcher(findText, text).find()) {
                selectCell(table, r, c);
                return;
            }
        }
        showMessage(table, "TextFinder.notFoundMessage", findText);
    }

    public void replace() {
        JTable table = getTable();
        String findText = getTextFinder().getFindText();
        if (table == null || findText == null || findText.length() == 0) {
            return;
        }
        // The lead cell is the one the last findNext selected; it is replaced only if it still
        // matches.
        int row = table.getSelectionModel().getLeadSelectionIndex();
        int column = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();
        if (row >= 0 && column >= 0 && row < table.getRowCount() && column < table.getColumnCount()) {
            replaceCell(table, row, column, findText);
        }
        findNext();
    }

    public void replaceAll() {
        JTable table = getTable();
        String findText = getTextFinder().getFindText();
        if (table == null || findText == null || findText.length() == 0) {
            return;
        }
        int count = 0;
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                count += replaceCell(table, r, c, findText);
            }
        }
        showMessage(table, "TextFinder.replaceAllMessage", new Integer(count));
    }

    /**
     * Replaces the matches in one editable cell and returns how many were replaced.
     */
    private int replaceCell(JTable table, int row, int column, String findText) {
        String text = getText(table, row, column);
        if (text == null || !table.isCellEditable(row, column)) {
            return 0;
        }
        String replaceText = getTextFinder().getReplaceText();
        if (replaceText == null) {
            replaceText = "";
        }
        Matcher matcher = createMatcher(findText, text);
        int count = 0;
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replaceText));
            count++;
        }
        if (count > 0) {
            matcher.appendTail(sb);
            table.setValueAt(sb.toString(), row, column);
        }
        return count;
    }

    private Matcher createMatcher(String findText, String text) {
        int flags = matchCaseBox.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        String regex = Pattern.quote(findText);
        if (wholeCellBox.isSelected()) {
            regex = "\\A" + regex + "\\z";
        }
        return Pattern.compile(regex, flags).matcher(text);
    }

    /**
     * Returns the text of a cell whose class holds text, else null.
     */
    private String getText(JTable table, int row, int column) {
        Class c = getCellClass(table, row, column);
        if (c == null || !c.isAssignableFrom(String.class)) {
            return null;
        }
        Object value = table.getValueAt(row, column);
        return (value instanceof String) ? (String) value : null;
    }

    private void showMessage(JTable table, String key, Object arg) {
        Component parent = getTextFinder().isShowing() ? (Component) getTextFinder() : table;
        String message = MessageFormat.format(UIManager.getString(key), new Object[]{arg});
        JOptionPane.showMessageDialog(parent, message);
    }

    private JTable getTable() {
        return (JTable) getTextFinder().getForComponent();
    }

    /**
     * Returns the class of the value in a cell; only cells that hold text are searched.
     */
    protected Class getCellClass(JTable table, int row, int column) {
        return table.getColumnClass(column);
    }

    /**
     * Selects the cell found and scrolls it into view.
     */
    protected void selectCell(JTable table, int row, int column) {
        table.changeSelection(row, column, false, false);
    }

    protected Component[] createOptions() {
        matchCaseBox = new JCheckBox(UIManager.getString("TextFinder.matchCaseText"));
        wholeCellBox = new JCheckBox(UIManager.getString("TextFinder.wholeCellText"));
        return new Component[]{matchCaseBox, wholeCellBox};
    }
}
