/*
 * An applet that shows a data grid in a scroll pane and runs open, save and download through a
 * JDataGridClient. init first reads the applet parameters to build the client, then builds the
 * grid and gives it to the client, then starts an open. The order matters because addComponents
 * uses the client field and the open task uses the grid. There are two ways to configure it: a
 * single controlUrl parameter from which the client gets everything else, or separate open, save,
 * download and license parameters resolved against the page's document base.
 */
package com.syvotia.swing;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class JDataGridApplet extends JApplet {
    private JDataGrid dataGrid;
    private JDataGridClient dataGridClient;

    @Override
    public void init() {
        // This must run before addComponents, which dereferences dataGridClient. A bad controlUrl
        // throws here and stops init.
        fetchParameters();
        addComponents(dataGridClient);
        doOpen();
    }

    /**
     * This is package-private so that JDataGridBeanApplet can override it. It stores the new grid
     * in the field that getDataGrid returns.
     */
    void addComponents(JDataGridClient dataGridClient) {
        getContentPane().setLayout(new BorderLayout());
        dataGrid = createDataGrid();
        getContentPane().add(new JScrollPane(dataGrid), BorderLayout.CENTER);
        dataGridClient.setDataGrid(dataGrid);
    }

    /**
     * Creates a <code>JDataGrid</code> for displaying the datagrid
     * contents in this applet.
     */
    protected JDataGrid createDataGrid() {
        JDataGrid dataGrid = new JDataGrid();
        dataGrid.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        dataGrid.setModel(new DefaultDataGridModel(99, 26));
        return dataGrid;
    }

    public JDataGrid getDataGrid() {
        return dataGrid;
    }

    private void fetchParameters() {
        URL url = getDocumentBase();
        String controlUrlString = this.getParameter("controlUrl");
        // A present controlUrl wins: every other parameter is ignored and the method returns
        // early.
        if (controlUrlString != null) {
            URL controlUrl = AppletUtils.convertToAbsolute(url, controlUrlString);
            // A null result from the URL conversion means the value could not be resolved. The
            // applet fails fast instead of building a client with no URL.
            if(controlUrl == null){
                throw new IllegalArgumentException("controlUrl have not configure correctly");
            }
            dataGridClient = new JDataGridClient(controlUrl);
            return;
        }
        String openUrlString = this.getParameter("openUrl");
        String openFormatString = this.getParameter("openFormat");
        String saveUrlString = this.getParameter("saveUrl");
        String saveFormatString = this.getParameter("saveFormat");
        String saveFileNameString = this.getParameter("saveFileName");
        String downloadPathString = this.getParameter("downloadPath");
        String licenseUrlString = this.getParameter("licenseUrl");
        String generateRandomFileNameString = this.getParameter("generateRandomFileName"); 
        URL openUrl = AppletUtils.convertToAbsolute(url, openUrlString);
        URL saveUrl = AppletUtils.convertToAbsolute(url, saveUrlString);
        URL downloadPath = AppletUtils.convertToAbsolute(url, downloadPathString);
        URL licenseUrl = AppletUtils.convertToAbsolute(url, licenseUrlString);
        // The save file name and save format are derived in a chain. The name comes from openUrl
        // and the optional parameter, and the format then comes from that name and the optional
        // format parameter.
        String saveFileName = AppletUtils.getFileName(openUrl, saveFileNameString);
        String saveFormat = AppletUtils.getFileFormat(saveFileName, saveFormatString);
        String openFormat = openFormatString;
        // Random file names stay on unless the parameter is exactly "false". A missing value or
        // any other value keeps them on.
        boolean generateRandomFileName = true;
        if ("false".equals(generateRandomFileNameString)) {
            generateRandomFileName = false;
        }
        // This constructor throws NullPointerException when openUrl could not be resolved, so
        // openUrl is effectively required in this mode.
        dataGridClient = new JDataGridClient(licenseUrl, openUrl, openFormat, saveUrl, saveFormat, saveFileName, generateRandomFileName, downloadPath);

    }

    @Override
    public String[][] getParameterInfo() {
        // Each row follows the Applet.getParameterInfo layout of name, accepted type or values,
        // and description.
        String[][] pinfo =
                {
                    {"openUrl", "url", "URL load data into datagrid, relative to current applet webpage"},
                    {"openFormat", "xls, xml, txt, csv, html, htm, ser", "The file format to open"},
                    {"saveUrl", "url", "URL save data from datagrid, relative to current applet webpage"},
                    {"saveFormat", "xls, xml, txt, csv, html, htm, ser", "The file format to save, the default is the file format of open url"},
                    {"saveFileName", "string", "The File name to save, the default is the file name of open url"},
                    {"downloadPath", "url", "The path to download the saved file"},
                    {"licenseUrl", "url", "The path to load the license data"}
                };
        return pinfo;
    }

    private void doOpen() {
      dataGridClient.doOpen();
    }

    /**
     * The save and download entry points are public and delegate to the client. Open is private
     * and is triggered only from init.
     */
    public void doSave() {
       dataGridClient.doSave();
    }

    public void doDownload() {
        dataGridClient.doDownload();
    }
}
