package com.syvotia.swing;

import java.awt.Component;
import java.io.IOException;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Default task for read table model from disk or network, the read counterpart of
 * {@link JTableWriteTableModelTask}.
 * 
 * <blockquote><pre>
 * JTable table = ...;
 * JProgressBar progressBar = ...;
 * File file = new File("sheet.xls");
 * JTableReadTableModelTask task = 
 *     new JTableReadTableModelTask(file, null, progressBar, table, null); 
 * task.execute();
 * </pre></blockquote>
 */
public class JTableReadTableModelTask extends ReadTableModelTask {

    private JTable table;
    private JDataGridBean bean;

    /**
     * Creates a task with specified url, read properties, dataGridBean.
     * The progressBar and table set with dataGridBean.
     * 
     * @param urlObject          the source url
     * @param readProperties     the read properties
     * @param bean               the dataGridBean
     */
    public JTableReadTableModelTask(Object urlObject, 
                                    Map readProperties, 
                                    JDataGridBean bean) {
        this(urlObject, 
             readProperties, 
             bean.getStatusBar().getProgressBar(),
             bean.getDataGrid(), 
             bean);
    }

    /**
     * Creates a read task.
     * 
     * @param urlObject          the source url
     * @param readProperties     the read properties
     * @param progressBar        the progressBar to monitor progress
     * @param table              the table to set the read model to
     * @param bean               the dataGridBean
     */
    public JTableReadTableModelTask(Object urlObject, 
                                    Map readProperties, 
                                    JProgressBar progressBar,
                                    JTable table, 
                                    JDataGridBean bean) {
        super(urlObject, readProperties, progressBar);
        this.table = table;
        this.bean = bean;

        if ( this.table == null && bean != null) {
            this.table = bean.getDataGrid();
        }
        
        if ( this.progressBar == null && bean != null) {
            this.progressBar = bean.getStatusBar().getProgressBar();
        }
    }

    protected void done() {
        // The bean or table gets the data only after a successful read, so a failed read leaves
        // the book and the data location as they were.
        try {
            Object data = get();
            if ( data == null ) {
                throw new IOException("cannot read " + urlObject);
            }
            
            if ( bean != null ) {
                bean.setData(data);
                bean.setDataLocation(urlObject);
            }
            else if ( table != null ) {
                TableModel model = null;
                if ( data instanceof WorkBook ) {
                    WorkBook book = (WorkBook)data;
                    WorkSheet sheet = book.getSelectedSheet();
                    model = (sheet != null)? sheet.getModel() : book.getSheet(0).getModel();
                }
                else {
                    model = (TableModel)data;
                }
                table.setModel(model);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Component host = (bean != null)? bean : table;
            JOptionPane.showMessageDialog(host, ex.getMessage());
        }
        finally {
            if ( progressBar != null ) {
                progressBar.setVisible(false);
            }
        }
    }
}
