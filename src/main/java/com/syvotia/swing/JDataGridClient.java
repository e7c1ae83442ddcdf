/*
 * Loads data into, and saves data from, a grid and a grid bean at configured URLs. One constructor
 * takes explicit URLs and reads a license from licenseUrl. The other takes a control URL: it
 * fetches settings with an INIT request made of key=value lines, and derives the open, save and
 * download URLs by adding action parameters. The grid targets must be set before doOpen or doSave,
 * because each task is built with the current dataGrid and dataGridBean. Opening and saving run as
 * SwingWorker tasks, and every failure along the way is logged, not thrown.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDataGridClient {

    private static final Logger log = Logger.getLogger(JDataGridClient.class.getName());
    private URL controlUrl;
    private JDataGridBean dataGridBean;
    private JDataGrid dataGrid;
    private URL licenseUrl;
    private URL openUrl;
    private String openFormat;
    private URL saveUrl;
    private String saveFormat;
    private String saveFileName;
    private URL downloadPath;
    /**
     * This only changes from true when the configured value is exactly "false".
     */
    private boolean generateRandomFileName = true;
    private static final String LICENSE_DATA = "licenseData";
    private static final String OPEN_FORMAT = "openFormat";
    private static final String SAVE_FORMAT = "saveFormat";
    private static final String SAVE_FILE_NAME = "saveFileName";
    private static final String GENERATE_RANDOM_FILE_NAME = "generateRandomFileName";

    public JDataGridClient(URL licenseUrl, URL openUrl, String openFormat, URL saveUrl, String saveFormat, String saveFileName, boolean generateRandomFileName, URL downloadPath) {
        // openUrl is the one required value; all the other arguments may be null.
        if (openUrl == null) {
            throw new NullPointerException("controlUrl cannot be null");
        }
        this.licenseUrl = licenseUrl;
        this.openUrl = openUrl;
        this.openFormat = openFormat;
        this.saveUrl = saveUrl;
        this.saveFormat = saveFormat;
        this.saveFileName = saveFileName;
        this.downloadPath = downloadPath;
        this.generateRandomFileName = generateRandomFileName;
        readLicense();
    }

    /**
     * Any failure is swallowed and logged only at FINEST, so a missing or bad license URL does not
     * stop the client from being built.
     */
    private void readLicense() {
        try {
            AppletUtils.readLicense(licenseUrl);
        } catch (Exception ex) {
            if(log.isLoggable(Level.FINEST)){
                log.log(Level.FINEST, "readLicense failed", ex);
            }
        }
    }

    public JDataGridClient(URL controlUrl) {
        if (controlUrl == null) {
            throw new NullPointerException("controlUrl cannot be null");
        }
        this.controlUrl = controlUrl;
        initParameters();
    }

    private void initParameters() {
        URL initUrl = AppletUtils.addParameter(controlUrl, "action", "INIT");
        Map<String, String> map = doInit(initUrl);
        // If INIT fails, the open, save and download URLs stay null, so a later doOpen or doSave
        // just logs and returns.
        if (map == null) {
            if(log.isLoggable(Level.SEVERE)){
                log.log(Level.SEVERE, "cannot load the init configuration, open control url failed:" + initUrl);
            }
            return;
        }
        // These URLs are derived only after INIT succeeds. Each is the control URL with a
        // different action value.
        openUrl = AppletUtils.addParameter(controlUrl, "action", "OPEN");
        saveUrl = AppletUtils.addParameter(controlUrl, "action", "SAVE");
        downloadPath = AppletUtils.addParameter(controlUrl, "action", "DOWNLOAD");
        // An empty map skips the license step. Note that licenseData may still be null when that
        // key is missing from the response.
        if (map != null && !map.isEmpty()) {
            String licenseData = map.get(LICENSE_DATA);
            try {
                LicenseManager.getInstance().addLicenseData(licenseData);
            } catch (Exception ex) {
                if(log.isLoggable(Level.SEVERE)){
                    log.log(Level.SEVERE, "addLicenseData failed", ex);
                }
            }
        }
        String openFormatString = map.get(OPEN_FORMAT);
        String saveFormatString = map.get(SAVE_FORMAT);
        String saveFileNameString = map.get(SAVE_FILE_NAME);
        String generateRandomFileNameString = map.get(GENERATE_RANDOM_FILE_NAME);
        // The default save name is taken from openUrl, which at this point is the control URL
        // carrying the OPEN action.
        saveFileName = AppletUtils.getFileName(openUrl, saveFileNameString);
        saveFormat = AppletUtils.getFileFormat(saveFileName, saveFormatString);
        openFormat = openFormatString;
        if ("false".equals(generateRandomFileNameString)) {
            generateRandomFileName = false;
        }
    }

    /**
     * Returns a map holding only the five recognized keys. Unknown keys are dropped, and a
     * repeated key keeps its last value. It returns null when the URL cannot be read.
     */
    private Map<String, String> doInit(URL controlUrl) {
        BufferedReader reader = null;
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The response is decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(controlUrl.openStream()));
            String line = reader.readLine();
            while (line != null) {
                // The line is split on the first '=' only, so the value may contain '='. A line
                // with no '=', such as an empty line, is skipped; "key=" gives an empty value.
                String[] parts = line.split("=", 2);
                if (parts.length < 2) {
                    line = reader.readLine();
                    continue;
                }
                String key = parts[0];
                String value = parts[1];
                if (key.equals(LICENSE_DATA)) {
                    // Only licenseData is URL-decoded; the other values are stored exactly as
                    // received.
                    map.put(LICENSE_DATA, URLDecoder.decode(value, "UTF-8"));
                } else if (key.equals(OPEN_FORMAT)) {
                    map.put(OPEN_FORMAT, value);
                } else if (key.equals(SAVE_FORMAT)) {
                    map.put(SAVE_FORMAT, value);
                } else if (key.equals(SAVE_FILE_NAME)) {
                    map.put(SAVE_FILE_NAME, value);
                } else if (key.equals(GENERATE_RANDOM_FILE_NAME)) {
                    map.put(GENERATE_RANDOM_FILE_NAME, value);
                }
                line = reader.readLine();
            }
            return map;
        } catch (IOException ex) {
            Logger.getLogger(JDataGridApplet.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(JDataGridApplet.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    public void doOpen() {
        URL urlObject = openUrl;
        if (urlObject == null) {
            if(log.isLoggable(Level.SEVERE)){
                log.log(Level.SEVERE, "openUrl is null, cannot execute open operation");
            }
            return;
        }
        Map readProperties = new HashMap();
        // openFormat may be null here when it was never configured.
        readProperties.put("fileFormat", openFormat);
        SwingWorker worker = createJTableReadTableModelTask(urlObject, readProperties);
        worker.execute();
    }

    private JTableReadTableModelTask createJTableReadTableModelTask(URL urlObject, Map readProperties) {
        return new JTableReadTableModelTask(urlObject, readProperties, null, dataGrid, dataGridBean);
    }

    /**
     * Checks run in order: the format is supported, a file name can be generated, and saveUrl is
     * set. The first check that fails logs and returns without saving.
     */
    private void doSave(boolean download) {
        if (!DataGridUtils.isFormatSupported(saveFormat)) {
            if(log.isLoggable(Level.SEVERE)){
                log.log(Level.SEVERE, "the saveFormat is not supported: " + saveFormat);
            }
            return;
        }
        String fileName = AppletUtils.generateFileName(saveFileName, saveFormat, generateRandomFileName);
        if (fileName == null) {
            if(log.isLoggable(Level.SEVERE)){
                log.log(Level.SEVERE, "fileName is null, cannot execute save operation");
            }
            return;
        }
        URL urlObject = saveUrl;
        if (urlObject == null) {
            if(log.isLoggable(Level.SEVERE)){
                log.log(Level.SEVERE, "saveUrl is null, cannot execute save operation");
            }
            return;
        }
        // The write task gets fileName, plus downloadUrl for downloads. downloadUrl is built by
        // AppletUtils.getURLforBase from downloadPath and that same generated file name.
        Map m = new HashMap(2);
        m.put("fileName", fileName);
        if (download) {
            URL downloadUrl = AppletUtils.getURLforBase(downloadPath, fileName);
            m.put("downloadUrl", downloadUrl);
        }
        JTableWriteTableModelTask task = createJTableWriteTableModelTask(urlObject, m);
        task.execute();
    }

    private JTableWriteTableModelTask createJTableWriteTableModelTask(URL urlObject, Map writeProperties) {
        JTableWriteTableModelTask task = new JTableWriteTableModelTask(urlObject, writeProperties, null, dataGrid, dataGridBean);
        return task;
    }

    public void doSave() {
        doSave(false);
    }

    public void doDownload() {
        doSave(true);
    }

    public void setDataGrid(JDataGrid dataGrid) {
        this.dataGrid = dataGrid;
    }

    public void setDataGridBean(JDataGridBean dataGridBean) {
        this.dataGridBean = dataGridBean;
        // This makes a two-way link between bean and client. Passing null here throws
        // NullPointerException.
        dataGridBean.setDataGridClient(this);
    }
}
