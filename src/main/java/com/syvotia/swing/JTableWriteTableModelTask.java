package com.syvotia.swing;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Default task for save table model to disk or network.
 * 
 * <p>Task can save table model to:
 * <ul>
 * <li>office exchange format: xls, xlsx, 
 * <li>textual exchange format: xml, csv, txt,
 * <li>portable document format: pdf, html,
 * <li>serialized bean object: ser, 
 * </ul></p>
 * <blockquote><pre>
 * JTable table = ...;
 * JProgressBar progressBar = ...;
 * File file = new File("sheet.xls");
 * Map map = new HashMap();
 * JTableWriteTableModelTask task = 
 *     new JTableWriteTableModelTask(file, map, progressBar, table); 
 * task.execute();
 * </pre></blockquote>
 * 
 *
 */
public class JTableWriteTableModelTask extends SwingWorker {
    
    /**
     * Key in the write properties for a file name. Its extension is tried first when picking the
     * format, before the File or URL target.
     */
    static final String FILE_NAME_KEY = "fileName";
    /**
     * Key in the write properties whose value must be a URL. Any other type fails with a
     * ClassCastException in the constructor. The document is shown only after a successful write.
     */
    static final String DOWNLOAD_URL_KEY = "downloadUrl";
    
    private Object urlObject;
    private Map writeProperties;
    private JProgressBar progressBar;
    private JTable table;
    private JDataGridBean bean;
    private URL downloadUrl;
    
    /**
     * Creates a task with specified url, write properties, dataGridBean.
     * The progressBar and table set with dataGridBean.
     * 
     * @param urlObject          the result url
     * @param writeProperties    the wrire properties to url
     * @param bean               the dataGridBean
     */
    public JTableWriteTableModelTask(Object urlObject, 
                                     Map writeProperties, 
                                     JDataGridBean bean) {
        this(urlObject, 
             writeProperties, 
             bean.getStatusBar().getProgressBar(),
             bean.getDataGrid(), 
             bean);
    }
    
    /**
     * Creates a write task.
     * 
     * @param urlObject          the result url
     * @param writeProperties    the wrire properties to url
     * @param progressBar        the progressBar to monitor progress
     * @param table              the table to get model to write
     */
    public JTableWriteTableModelTask(Object urlObject, 
                                     Map writeProperties, 
                                     JProgressBar progressBar,
                                     JTable table) {
        this(urlObject, writeProperties, progressBar, table, null);
    }
    
    /**
     * Creates a write task.
     * 
     * @param urlObject          the result url
     * @param writeProperties    the wrire properties to url
     * @param progressBar        the progressBar to monitor progress
     * @param table              the table to get model to write
     * @param bean               the dataGridBean
     */
    public JTableWriteTableModelTask(Object urlObject, 
                                     Map writeProperties, 
                                     JProgressBar progressBar,
                                     JTable table, 
                                     JDataGridBean bean) {
        this.urlObject = urlObject;
        // The properties are copied, so later changes to the caller's map do not reach this task.
        // A null map becomes an immutable empty map, so later lookups need no null check.
        this.writeProperties = (writeProperties != null )?
                                  new HashMap(writeProperties) : Collections.EMPTY_MAP;
        this.progressBar = progressBar;
        this.table = table;
        this.bean = bean;
        
        // This is read once, here, so adding the key to the map after construction has no effect.
        this.downloadUrl = (URL)this.writeProperties.get(DOWNLOAD_URL_KEY);
        
        // A table or progress bar passed in explicitly takes precedence over the ones held by the
        // bean.
        if ( this.table == null && bean != null) {
            this.table = bean.getDataGrid();
        }
        
        if ( this.progressBar == null && bean != null) {
            this.progressBar = bean.getStatusBar().getProgressBar();
        }
    }
    
    protected Object doInBackground() throws Exception {
        JDataGrid dataGrid = null;
        if ( table instanceof JDataGrid) {
            dataGrid = (JDataGrid)table;
        }
        // If urlObject is neither a File nor a URL, both f and url stay null and the format can
        // then only come from the file name.
        File f = (urlObject instanceof File )?(File)urlObject : null;
        
        URL url = (urlObject instanceof URL )?(URL)urlObject : null;
        
        String fileName = (String) writeProperties.get(FILE_NAME_KEY);

        String format = null;
        
        // The format is resolved in order: file name property, then the File, then the URL.
        if (fileName != null) {
            format = DefaultFileFilter.getExtensionName(fileName);
        }
        
        if (format == null) {
            if (f != null) {
                format = DefaultFileFilter.getExtensionName(f);
            }
            else {
                format = DefaultFileFilter.getExtensionName(url);
            }
        }
        
        // The table must be non-null here. The constructor only substitutes the bean's grid when a
        // bean is given.
        TableModel model = table.getModel();
        
        // Only xls and xlsx are matched without regard to case. Every other format must be lower
        // case. An unmatched format writes nothing and the task still finishes normally.
        if ( "xls".equalsIgnoreCase(format)  || 
             "xlsx".equalsIgnoreCase(format) ||
             "xml".equals(format) ||
             "pdf".equals(format)) {
            //write workSheets to url
            WorkBook book = null;
            // The bean's workbook is written as it is. Column and row sizes from the grid are
            // applied only to the one-sheet fallback book.
            if ( bean != null ) {
                book = bean.getWorkBook();
            }
            if ( book == null ) {
                WorkSheet[] workSheets = new WorkSheet[1];
                workSheets[0] = new WorkSheet("sheet1", model);
                if ( dataGrid != null ) {
                    workSheets[0].setColumnSizeModel(dataGrid.getColumnSizeModel());
                    workSheets[0].setRowSizeModel(dataGrid.getRowSizeModel());
                }
                book = new WorkBook(workSheets);
            }
            
            // The writer gets its own mutable copy, because writeProperties may be the immutable
            // empty map.
            Map m = new HashMap();
            m.putAll(writeProperties);
            if (f != null) {
                ModelIO.writeWorkBook(book, format, m, f);
            }
            else {
                if (fileName != null) {
                    m.put(FILE_NAME_KEY, fileName);
                }
                ModelIO.writeWorkBook(book, format, m, url);
            }               
        }
        else if ( "txt".equals(format)  ||
                  "csv".equals(format)  ||
                  "html".equals(format) ||
                  "htm".equals(format) ) {
            Map map = new HashMap();
            // The default is put before putAll, so a caller's value for the same key overrides it.
            map.put("enable-loose-format", Boolean.TRUE);
            map.putAll(writeProperties);
            if (f != null) {
                ModelIO.writeTableModel(model, format, map, f);
            }
            else {
                if (fileName != null) {
                    map.put(FILE_NAME_KEY, fileName);
                }
                ModelIO.writeTableModel(model, format, map, url);
            }
        } 
        else if ( "ser".equals(format) && f != null ) {
            ObjectOutputStream oos = null;
            try {
                oos = 
                    new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
                // The model must be Serializable. Otherwise the write fails and the error is
                // reported by done().
                oos.writeObject(model);
                oos.flush();
            }
            finally {
                // Closing in finally releases the file even when writeObject throws.
                if ( oos != null ) {
                    oos.close();
                }
            }
        }
        
        return null;
    }

    protected void done() {
        // get() rethrows any failure from the background write. The data location and the download
        // document are therefore handled only after success.
        try {
            get();
            
            if ( urlObject != null && bean != null ) {
                bean.setDataLocation(urlObject);
            }
            
            if ( downloadUrl != null ) {
                Component host = (bean != null)? bean : table;
                BrowserLauncher.showDocument(downloadUrl, host);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A null bean is accepted here. The dialog then uses the default frame as its parent.
            JOptionPane.showMessageDialog(bean, ex.getMessage());
        }            
    }
}
