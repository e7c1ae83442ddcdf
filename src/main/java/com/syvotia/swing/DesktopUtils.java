/*
 * Opens a file by converting it to a file URL and passing it to BrowserLauncher.showDocument; a
 * malformed URL is logged at SEVERE level instead of being thrown.
 */
package com.syvotia.swing;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens files with the desktop's associated application.
 */
class DesktopUtils {

    private DesktopUtils() {
        // Prevents instanciation
    }

    public static void open(File file) {
        try {
            BrowserLauncher.showDocument(file.toURI().toURL(), null);
        } catch (MalformedURLException ex) {
            Logger.getLogger(DesktopUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
