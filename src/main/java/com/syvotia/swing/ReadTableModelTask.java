/*
 * Loads a workbook or a table model from a file or URL on a background worker, reporting progress
 * through an optional progress bar. The constructor accepts only a File or URL and copies the read
 * properties. doInBackground takes the format from the fileFormat property or the name's extension
 * and hands spreadsheet and text formats to ModelIO with a merged option map. It reads "ser" files
 * by deserializing a TableModel through a stream that admits only allowed class names, and returns
 * null for any other format.
 */
package com.syvotia.swing;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JProgressBar;
import javax.swing.table.TableModel;

public class ReadTableModelTask extends SwingWorker {
    /**
     * Read-property key whose non-empty value overrides the format taken from the extension.
     */
    private static final String FILE_FORMAT = "fileFormat";

    JProgressBar progressBar;
    Object urlObject;
    private URL url;
    private File file;

    private Map readProperties;
    public ReadTableModelTask(Object urlObject, Map readProperties, JProgressBar progressBar) {
        this.urlObject = urlObject;
        if (urlObject instanceof URL) {
            this.url = (URL) urlObject;
        } else if (urlObject instanceof File) {
            this.file = (File) urlObject;
        } else {
            throw new IllegalArgumentException("urlObject must be file or url");
        }

        this.progressBar = progressBar;
        // A null map becomes the shared immutable empty map; progressBar may be null.
        this.readProperties = readProperties != null ? new HashMap(readProperties) : Collections.EMPTY_MAP;
    }

    /**
     * For array descriptors the element class is checked: "[[Ljava.lang.String;" gives i = 2, 'L',
     * then "java.lang.String", while primitive arrays such as "[I" pass directly.
     */
    private static boolean isAllowedClass(String name) {
        if (name.startsWith("[")) {
            int i = name.lastIndexOf('[') + 1;
            if (name.charAt(i) != 'L') {
                return true;
            }
            name = name.substring(i + 1, name.length() - 1);
        }
        // A cell's date format is a SimpleDateFormat, whose time zone the JDK writes as
        // sun.util.calendar.ZoneInfo.
        return name.startsWith("java.") || name.startsWith("javax.swing.") || name.startsWith("com.syvotia.")
                || name.equals("sun.util.calendar.ZoneInfo");
    }

    /**
     * Returns null when the property is empty and neither file nor url is set.
     */
    private String getFileFormat() {
        String format = (String) readProperties.get(FILE_FORMAT);
        if (format == null || format.length() == 0) {
            if (file != null) {
                format = DefaultFileFilter.getExtensionName(file);
            } else if (url != null) {
                format = DefaultFileFilter.getExtensionName(url);
            }
        }
        return format;
    }

    protected Object doInBackground() throws Exception {
        Object o = null;
        String format = getFileFormat();
        if ("xls".equals(format) || "xlsx".equals(format) || "xml".equals(format)) {
            // The defaults are put first so that entries in readProperties override them.
            Map map = new HashMap();
            map.put("progress-bar", progressBar);
            map.putAll(readProperties);
            WorkBook book = null;
            if (file != null) {
                book = ModelIO.readWorkBook(file, format, map);
            } else if (url != null) {
                book = ModelIO.readWorkBook(url, format, map);
            }
            o = book;
        } else if ("txt".equals(format) || "csv".equals(format) || "html".equals(format) || "htm".equals(format)) {
            Map map = new HashMap();
            map.put("enable-loose-format", Boolean.TRUE);
            map.put("progress-bar", progressBar);
            map.putAll(readProperties);
            TableModel model = null;
            if (file != null) {
                model = ModelIO.readTableModel(file, format, map);
            } else if (url != null) {
                model = ModelIO.readTableModel(url, format, map);
            }
            o = model;
        } else if ("ser".equals(format)) {
            InputStream is = null;
            try {
                if (file != null) {
                    is = new FileInputStream(file);
                } else if (url != null) {
                    is = url.openStream();
                }
                if (is != null) {
                    // The progress wrapper counts bytes from the raw stream; the finally block
                    // closes only that raw stream.
                    ObjectInputStream ios = new ObjectInputStream(new BufferedInputStream(progressBar != null ? new ProgressInputStream(progressBar, is) : is)) {
                        // Checked for each class descriptor before it is resolved, so a disallowed
                        // class fails with InvalidClassException before it is loaded.
                        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!isAllowedClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "class not allowed");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // Throws ClassCastException if the top-level object is not a TableModel.
                    TableModel model = (TableModel) ios.readObject();
                    o = model;
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }

        return o;
    }
}
