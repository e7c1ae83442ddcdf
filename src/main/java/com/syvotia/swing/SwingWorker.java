package com.syvotia.swing;

/**
 * The tasks' background worker: doInBackground runs off the event thread, and done, on it, reads
 * the result with get().
 */
public abstract class SwingWorker extends javax.swing.SwingWorker<Object, Object> {
}
