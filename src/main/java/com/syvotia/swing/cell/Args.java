/*
 * Implements the list, table and tree renderer interfaces, but every method returns null and
 * instead records its arguments in fields that the getters expose. One instance can thus capture a
 * cell's context from any host. Matching editor-style methods record the same context for editing.
 * Each capture begins with reset, so fields the host does not supply return to their defaults.
 */
package com.syvotia.swing.cell;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

class Args implements ListCellRenderer, TableCellRenderer, TreeCellRenderer
{
    private Container host;
    private Object value;
    private boolean selected;
    private boolean hasFocus;
    /**
     * Row and column stay -1 when a call supplies none; a list call sets row to its index and
     * leaves column at -1.
     */
    private int row;
    private int column;
    private boolean expanded;
    private boolean leaf;

    public Args()
    {
        row = -1;
        column = -1;
    }
    
    /**
     * Every capture method starts here, so no value from an earlier call survives into the next
     * one.
     */
    private void reset()
    {
        setHost(null);
        value = null;
        selected = false;
        hasFocus = false;
        row = -1;
        column = -1;
        expanded = false;
        leaf = false;
    }
    
    /**
     * Generic form for any container host: records value, selection and focus only, with row and
     * column left at -1.
     */
    public Component getCellRendererComponent(Container host, Object value,
            boolean isSelected, boolean cellHasFocus)
    {
        reset();
        setHost(host);
        this.value = value;
        this.selected = isSelected;
        this.hasFocus = cellHasFocus;
        return null;
    }

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
        reset();
        setHost(list);
        this.value = value;
        this.selected = isSelected;
        this.hasFocus = cellHasFocus;
        this.row = index;
        return null;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        reset();
        setHost(table);
        this.value = value;
        this.selected = isSelected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;
        return null;
    }

    /**
     * Tree calls fill row, expanded and leaf but leave column at -1.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
    {
        reset();
        setHost(tree);
        this.value = value;
        this.selected = selected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.expanded = expanded;
        this.leaf = leaf;
        return null;
    }

    /**
     * Editor-style captures take no focus argument, so hasFocus always reads false after them.
     */
    public Component getCellEditorComponent(Container host, Object value, 
            boolean isSelected)
    {
        reset();
        setHost(host);
        this.value = value;
        this.selected = isSelected;
        return null;
    }

    public Component getListCellEditorComponent(JList list, Object value,
            int index, boolean isSelected)
    {
        reset();
        setHost(list);
        this.value = value;
        this.selected = isSelected;
        this.row = index;
        return null;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column)
    {
        reset();
        setHost(table);
        this.value = value;
        this.selected = isSelected;
        this.row = row;
        this.column = column;
        return null;
    }

    /**
     * Like the tree renderer capture but without focus; column stays -1.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value,
            boolean isSelected, boolean expanded, boolean leaf, int row)
    {
        reset();
        setHost(tree);
        this.value = value;
        this.selected = isSelected;
        this.row = row;
        this.expanded = expanded;
        this.leaf = leaf;
        return null;
    }

    /**
     * Getters report only the most recent capture; a later call on the same object overwrites
     * every field.
     */
    public Container getHost()
    {
        return host;
    }

    public void setHost(Container host)
    {
        this.host = host;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    public boolean isLeaf()
    {
        return leaf;
    }

    public boolean hasFocus()
    {
        return hasFocus;
    }
}
