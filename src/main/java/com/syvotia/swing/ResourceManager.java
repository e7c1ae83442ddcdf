package com.syvotia.swing;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Reads strings, icons and resource URLs from a chain of resource bundles. The bundle added last
 * is searched first, so a bean's own bundle overrides the common one. A missing key gives null.
 */
public class ResourceManager {

    private List bundles = new ArrayList();

    private List bundleNames = new ArrayList();

    public ResourceManager(String baseName) {
        addBundle(baseName);
    }

    public void addBundle(String baseName) {
        bundles.add(0, ResourceBundle.getBundle(baseName));
        bundleNames.add(0, baseName);
    }

    public String getString(String key) {
        int index = indexOf(key);
        if (index == -1) {
            return null;
        }
        return ((ResourceBundle) bundles.get(index)).getString(key);
    }

    /**
     * The value is a URL ("http:", "file:") or a path relative to the package of the bundle
     * holding the key; a path starting with "/" is taken from the class path root. Null when the
     * key or the resource is missing.
     */
    public URL getResource(String key) {
        int index = indexOf(key);
        if (index == -1) {
            return null;
        }
        String value = ((ResourceBundle) bundles.get(index)).getString(key).trim();
        if (value.length() == 0) {
            return null;
        }
        if (value.indexOf(':') > 1) {
            try {
                return new URL(value);
            } catch (MalformedURLException e) {
                return null;
            }
        }
        String path;
        if (value.startsWith("/")) {
            path = value.substring(1);
        } else {
            String name = (String) bundleNames.get(index);
            path = name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/') + value;
        }
        return ResourceManager.class.getClassLoader().getResource(path);
    }

    /**
     * Null when the image is missing.
     */
    public Icon getIcon(String key) {
        return getImageIcon(key);
    }

    public ImageIcon getImageIcon(String key) {
        URL url = getResource(key);
        if (url == null) {
            return null;
        }
        return new ImageIcon(url);
    }

    /**
     * The key code of the value's first character, upper-cased (e.g. "o" gives KeyEvent.VK_O), or
     * null without a value.
     */
    public Integer getMnemonic(String key) {
        String value = getString(key);
        if (value == null || value.length() == 0) {
            return null;
        }
        return new Integer(Character.toUpperCase(value.charAt(0)));
    }

    private int indexOf(String key) {
        for (int i = 0; i < bundles.size(); i++) {
            if (((ResourceBundle) bundles.get(i)).containsKey(key)) {
                return i;
            }
        }
        return -1;
    }
}
