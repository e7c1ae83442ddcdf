/*
 * Provides one renderer for lists, tables, trees and arbitrary containers, configuring the
 * component from getComponent() for each cell. Every entry point follows the same order. It
 * records the call's arguments in cellArgs, fetches the component, and copies orientation, enabled
 * state and font from the host. It then sets selection or normal colors and a focus or empty
 * border, copies the host's opacity, and finally passes the value to setValue. cellArgs is a
 * single object reused for every call. A provider given to setCellProvider is also forwarded to a
 * bridge that is exposed through getCellProvider2.
 */
package com.syvotia.swing.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.Renderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * 单元格渲染器的抽象基类，将列表、表格和树的渲染请求
 * 委托给 {@link #getComponent()} 返回的渲染组件。
 * 
 * 此类实现了以下接口：
 *  {@link javax.swing.ListCellRenderer},
 *  {@link javax.swing.table.TableCellRenderer},
 *  {@link javax.swing.tree.TreeCellRenderer}
 */
public abstract class AbstractCellRenderer  implements
      ListCellRenderer, TableCellRenderer, TreeCellRenderer,Renderer {
    /**
     * Shared by all instances: unfocused cells get a one-pixel empty margin on every side in place
     * of a focus border.
     */
    protected static Border noFocusBorder = 
                             new EmptyBorder(1, 1, 1, 1);
    /**
     * Cached across all instances and rebuilt only when the look-and-feel's tree selection border
     * color differs from the cached line color.
     */
    private static LineBorder treeFocusBorder;
    /**
     * When true, a focused editable table cell takes the table focus colors; the list, tree and
     * generic paths ignore this flag.
     */
    protected  boolean useFocusColor=true;
    
    private CellProvider provider;    
    private CellArgs cellArgs=new CellArgs();
    
    CellArgs getCellArgs() {
    	return cellArgs;
    }

    public Component getCellRendererComponent(Container host,
                                 Object value, 
                                 boolean isSelected, 
                                  boolean cellHasFocus) { 
    	cellArgs.getCellRendererComponent(host, value, isSelected, cellHasFocus);
    	
        Component c = getComponent();        
        c.setComponentOrientation(host.getComponentOrientation());           
        c.setEnabled(host.isEnabled());
        c.setFont(host.getFont());   
 
        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;  
            // The generic host path sets no colors and clears the border, unlike the list, table
            // and tree paths.
            jc.setBorder(null);
        }
        configureOpaque(host);
        setValue(value,isSelected);
        return c;
    }
    
    
 

    public Component getListCellRendererComponent(
                        JList list,
                        Object value,
                        int index,                        
                        boolean isSelected,
                        boolean cellHasFocus) { 
    	cellArgs.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    	
        Component c = getComponent();
         
        c.setComponentOrientation(list.getComponentOrientation());               
        c.setEnabled(list.isEnabled());
        c.setFont(list.getFont());       
          
        if (isSelected) {
            c.setBackground(list.getSelectionBackground());
            c.setForeground(list.getSelectionForeground());
        } else {           
            c.setBackground(list.getBackground());
            c.setForeground(list.getForeground());                   
        }

        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;            
            if (cellHasFocus) {
                jc.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));               
            } else {  
                jc.setBorder(noFocusBorder);
            }
        }
        
        configureOpaque(list);
        setValue(value,isSelected);
        return c;
    }
    
             
    public Component getTableCellRendererComponent(JTable table,
                                 Object value,
                                 boolean isSelected,
                                 boolean hasFocus,
                                 int row,
                                 int column) {
    	cellArgs.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	
        Component c = getComponent();
               
        c.setComponentOrientation(table.getComponentOrientation());       
        c.setEnabled(table.isEnabled());
        c.setFont(table.getFont());
                          
        if (isSelected) {
            c.setBackground(table.getSelectionBackground());
            c.setForeground(table.getSelectionForeground());
        } else {
            c.setBackground(table.getBackground());
            c.setForeground(table.getForeground());                
        }
        
        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;                       
            if (hasFocus) {            
                jc.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                // This runs after the selection colors are set, so a focused editable cell shows
                // the focus colors even when it is also selected.
                if (useFocusColor && table.isCellEditable(row, column)) {
                    //组件在被编辑时，应该是编辑状态颜色
                    jc.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    jc.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            } else { 
                jc.setBorder(noFocusBorder);
            }
        }        
        configureOpaque(table);
        setValue(value,isSelected);
        return c;
    }
  
    
    public Component getTreeCellRendererComponent(
                    JTree tree,
                    Object value,
                    boolean isSelected,
                    boolean expanded,
                    boolean leaf,
                    int row,
                    boolean hasFocus) {
    	cellArgs.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
    
        Component c = getComponent();        
        c.setComponentOrientation(tree.getComponentOrientation());            
        c.setEnabled(tree.isEnabled());
        c.setFont(tree.getFont());
        
        if (isSelected) {        
            // Unlike the list and table paths, selected tree cells take their colors from
            // UIManager rather than from the tree itself.
            c.setBackground(UIManager.getColor("Tree.selectionBackground"));
            c.setForeground(UIManager.getColor("Tree.selectionForeground"));              
        } else {              
            c.setBackground(tree.getBackground());
            c.setForeground(tree.getForeground());         
        }
         
        
        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;
            if (hasFocus) {  
                Color color = UIManager.getColor("Tree.selectionBorderColor");
                // If the look-and-feel has no such color, the previously cached border is used,
                // and it stays null until a color has been seen once.
                if (color != null) {
                    if (treeFocusBorder == null || !(treeFocusBorder.getLineColor().equals(color))) {
                        treeFocusBorder = new LineBorder(color);
                    }					  
                }
                jc.setBorder(treeFocusBorder);
            } else {
                jc.setBorder(noFocusBorder);
            }
        }
      
        configureOpaque(tree);
        // DefaultMutableTreeNode values are unwrapped, so setValue receives the node's user object
        // rather than the node.
        if (value instanceof DefaultMutableTreeNode) {
            setValue(((DefaultMutableTreeNode)value).getUserObject(),isSelected);            
        } else {
            setValue(value,isSelected);    
        }
        return c;
    }
    
    
    public void updateUI() {
        Component c = getComponent();
        if (c instanceof JComponent) {
            // Refreshes the look and feel of the renderer component and its children; a component
            // that is not a JComponent is left as it is.
            SwingUtilities.updateComponentTreeUI(c);
        }         
    }
    
  
    private void configureOpaque(Container host) {
        // A host that is not a JComponent leaves the renderer's opacity unchanged.
        if (host instanceof JComponent) {
            JComponent jhost = (JComponent)host;
          
            setOpaque(jhost.isOpaque());
        }           
    }  
      
  
    public void setOpaque(boolean opaque) {
        Component c = getComponent();
        if (c instanceof JComponent) {
            ((JComponent)c).setOpaque(opaque);
        }
    }
    
    public boolean isOpaque() {
        Component c = getComponent();
        if (c instanceof JComponent) {
            return ((JComponent)c).isOpaque();
        }        
        // A non-Swing component is reported as opaque.
        return true;
    }
   
  
    public void setCellProvider(CellProvider provider) {
        this.provider = provider;
        // The provider is kept in step with the bridge; field initializers run at construction, so
        // the bridge exists even though it is declared below.
        cellProvider2Bridge.setCellProvider(provider);
    }
    
    public CellProvider getCellProvider() {
        return provider;
    }

    private CellProvider2Bridge cellProvider2Bridge=new CellProvider2Bridge();    
    CellProvider2 getCellProvider2() {        
        return  cellProvider2Bridge;
    }
    
    
    /**
     * The default ignores isSelected; subclasses override this to react to selection.
     */
    public void setValue(Object value,boolean isSelected) {
        setValue(value);
    }
    
    public abstract Component getComponent();
    protected abstract void setValue(Object value);
    

    private CellRendererComponentType cellRendererComponentType=CellRendererComponentType.LABEL;
    public CellRendererComponentType getCellRendererComponentType() {
        return cellRendererComponentType;
    } 
    public void setCellRendererComponentType(CellRendererComponentType cellRendererComponentType) {
        // A null type resets to LABEL, and the change hook always receives the resolved, non-null
        // type.
        cellRendererComponentType = (cellRendererComponentType != null) ? 
                cellRendererComponentType : CellRendererComponentType.LABEL;
        this.cellRendererComponentType = cellRendererComponentType;
        cellRendererComponentTypeChanged(cellRendererComponentType);        
    } 
    /**
     * Empty by default; subclasses in this package override it to react to a new component type.
     */
    void cellRendererComponentTypeChanged(CellRendererComponentType type) {
        
    }
    
    
    
}
