package com.syvotia.swing;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * TransferHandler factory.
 */
class TransferHandlerFactory {
    /**
     * It can not be instantiated.
     */
    private TransferHandlerFactory() {
    }

    /**
     * Returns a concrete TransferHandler.
     * @param comp the JComponent
     * @param c the Class of the component managed by an object of the
     *          returned TransferHandler
     * @return a TransferHandler
     */
    public static TransferHandler createTransferHandler(JComponent comp, Class c) {
        // Classes are compared by identity, so only File itself, together with a JListView, gets a
        // handler. Every other pair yields null, which callers must handle.
        if(c == File.class && comp instanceof JListView) {
            JListView listView = (JListView)comp;
            return new FileTransferHandler(listView);
        }
        return null;
    }
}
