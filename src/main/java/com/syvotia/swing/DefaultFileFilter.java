package com.syvotia.swing;

import java.io.File;
import java.net.URL;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting directories and files with one of the given extensions,
 * compared without regard to case.
 */
public class DefaultFileFilter extends FileFilter {

    private String[] extensions;
    private String description;

    public DefaultFileFilter(String extension, String description) {
        this(new String[] { extension }, description);
    }

    public DefaultFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String ext = getExtensionName(f);
        if (ext != null) {
            for (int i = 0; i < extensions.length; i++) {
                if (ext.equalsIgnoreCase(extensions[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The first extension, used for a saved file typed without one.
     */
    public String getPreferredExtensionName() {
        return extensions[0];
    }

    public static String getExtensionName(File f) {
        return getExtensionName(f.getName());
    }

    public static String getExtensionName(URL url) {
        return getExtensionName(url.getPath());
    }

    /**
     * The text after the last '.' of the last path element, case kept; null if there is none.
     * For example "a/b.c/report.XLS" gives "XLS".
     */
    public static String getExtensionName(String name) {
        String fileName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        int index = fileName.lastIndexOf('.');
        if (index == -1 || index == fileName.length() - 1) {
            return null;
        }
        return fileName.substring(index + 1);
    }

    /**
     * The name without its extension and dot: "report.xls" gives "report".
     */
    public static String getNameWithoutExtension(String name) {
        if (getExtensionName(name) == null) {
            return name;
        }
        return name.substring(0, name.lastIndexOf('.'));
    }
}
