/*
 * Records the arguments of the latest cell renderer or editor call so that providers can read the
 * host, value, selection, focus, row, column and tree state of the cell being drawn or edited.
 * Each capture method first resets every field and then copies only the arguments its host
 * supplies, so anything that host lacks reads as -1 or false. The capture methods return null
 * because they only record values and build nothing. getCellRenderer uses the captured host, row
 * and column to find the host's current renderer.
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

/**
 * 保存渲染时传入CellProvider2的参数
 * 
 */
public class CellArgs {
	private Container host;
	private Object value;
	private boolean selected;
	private boolean hasFocus;
	/**
	 * Row and column use -1 to mean "not supplied by this host", which is what getRow and
	 * getColumn report to providers.
	 */
	private int row = -1;
	private int column = -1;
	private boolean expanded;
	private boolean leaf;
	
	CellArgs() {
	}
	
	/**
	 * Runs at the start of every capture, so no field from a previous cell carries over. For
	 * example, a column from an earlier table call does not remain visible during a later list
	 * call.
	 */
	private void reset() {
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
     * 获取ListCellRenderer.getListCellRendererComponent()参数
     */
    Component getCellRendererComponent(Container host, Object value, boolean isSelected, boolean cellHasFocus) {
    	reset();
		setHost(host);
		this.value = value;
		this.selected = isSelected;
		this.hasFocus = cellHasFocus;
		
    	// Callers use this method only for its effect on the fields. The null result carries no
    	// meaning.
    	return null;
    }

    /**
     * 获取ListCellRenderer.getListCellRendererComponent()参数
     */
	Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		reset();
		setHost(list);
		this.value = value;
		this.selected = isSelected;
		this.hasFocus = cellHasFocus;
		// A list has one dimension, so its index is stored as the row and the column stays -1.
		this.row = index;
		
		return null;
	}
	
	/**
     * 获取TableCellRenderer.getTableCellRendererComponent()参数
     */
	Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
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
     * 获取TreeCellRenderer.getTreeCellRendererComponent()参数
     */
	Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		reset();
		setHost(tree);
		this.value = value;
		this.selected = selected;
		this.hasFocus = hasFocus;
		// Trees have no columns, so the column stays -1 while row, expanded and leaf are filled
		// in.
		this.row = row;
		this.expanded = expanded;
		this.leaf = leaf;
		
		return null;
	}
	
	/**
     * 获取CellEditor.getCellEditorComponent()参数
     */
    Component getCellEditorComponent(Container host, Object value, boolean isSelected) {
    	// Editor calls pass no focus flag, so hasFocus stays false after reset for every editor
    	// capture.
    	reset();
		setHost(host);
		this.value = value;
		this.selected = isSelected;
		
		return null;
    }
    
    /**
     * 获取CellEditor.getCellEditorComponent()参数
     */
    Component getListCellEditorComponent(JList list, Object value, int index, boolean isSelected) {
		reset();
		setHost(list);
		this.value = value;
		this.selected = isSelected;
		this.row = index;
		
		return null;
	}
    
    /**
     * 获取CellEditor.getCellEditorComponent()参数
     */
    Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		reset();
		setHost(table);
		this.value = value;
		this.selected = isSelected;
		this.row = row;
		this.column = column;
		
		return null;
	}
    
    /**
     * 获取CellEditor.getCellEditorComponent()参数
     */
    Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		reset();
		setHost(tree);
		this.value = value;
		this.selected = isSelected;
		this.row = row;
		this.expanded = expanded;
		this.leaf = leaf;
		
		return null;
	}
	    
    private void setHost(Container host) {
    	this.host = host;
    }

	/**
     * 获取当前绘制的宿主容器
     */
	public Container getHost() {
		return host;
	}
	
	/**
	 * 获取当前绘制的值
	 */
	public Object getValue() {
		return value;
	}
	
	/**
	 * 获取当前绘制的cell是否被选中
	 */
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * 获取当前绘制的cell所在行，不存在时返回-1
	 */
	public int getRow() {
		return row;
	}
	
	/**
	 * 获取当前绘制的cell所在列，不存在时返回-1
	 */
	public int getColumn() {
		return column;
	}
	
	/**
	 * 获取当前绘制的cell是否展开，仅在JTree下有意义
	 */
	public boolean isExpanded() {
		return expanded;
	}
	
	/**
	 * 获取当前绘制的cell是否为叶子，仅在JTree下有意义
	 */
	public boolean isLeaf() {
		return leaf;
	}
	
	/**
	 * 获取当前绘制的cell是否具有焦点
	 */
	public boolean hasFocus() {
		return hasFocus;
	}

	/**
	 * Returns the host's renderer only when it also implements ListCellRenderer. It returns null
	 * for any other host type or renderer type. The table branch looks up the renderer with the
	 * row and column from the last capture, so it must follow a table call. A list's renderer is
	 * returned without a type check.
	 */
	ListCellRenderer getCellRenderer() {
		if (host instanceof JTable) {
			JTable table = (JTable) host;
			TableCellRenderer renderer = table.getCellRenderer(row, column);
			if (renderer instanceof ListCellRenderer) {
				return (ListCellRenderer) renderer;
			}
		} else if (host instanceof JTree) {
			JTree tree = (JTree) host;
			TreeCellRenderer renderer = tree.getCellRenderer();
			if (renderer instanceof ListCellRenderer) {
				return (ListCellRenderer) renderer;
			}
		} else if (host instanceof JList) {
			JList list = (JList) host;
			ListCellRenderer renderer = list.getCellRenderer();
			return renderer;
		}
		return null;
		
	}
	
}
