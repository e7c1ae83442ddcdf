/*
 * Wraps an input stream and shows the bytes consumed on a JProgressBar whose maximum is the
 * stream's available() count at construction. Each read adds the bytes it returned to a running
 * count. If any code hides the bar, the next read throws InterruptedIOException carrying that
 * count, and close hides the bar.
 */
package com.syvotia.swing;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.swing.JProgressBar;

/**
 * 该类用于对输入流进行读操作时提供一个进度条显示。该类显示的是读取的字节占流总字节的比例。
 */
class ProgressInputStream extends FilterInputStream {

    private JProgressBar progressBar;

    private int bytesRead = 0;

    private int totalBytes = 0;

    public ProgressInputStream(JProgressBar progressBar, InputStream in) {
        super(in);
        try {
            // available() is taken as the total; it can be less than the full length of the
            // stream, and an IOException leaves the total at 0.
            totalBytes = in.available();
        } catch (IOException ex) {
            totalBytes = 0;
        }
        this.progressBar = progressBar;
        progressBar.setVisible(true);
        progressBar.setMinimum(0);
        progressBar.setMaximum(totalBytes);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public int read() throws IOException {
        int ret = super.read();

        if (ret >= 0) {
            progressBar.setValue(++bytesRead);
        }

        // Checked after the read, so the bytes just read are counted but never reach the caller.
        if (progressBar.isVisible() == false) {
            InterruptedIOException ex = new InterruptedIOException("progress");
            ex.bytesTransferred = bytesRead;
            throw ex;
        }
        return ret;
    }

    public int read(byte b[]) throws IOException {
        // Calls the wrapped stream directly because FilterInputStream.read(byte[]) delegates to
        // read(b, 0, len), which would count the same bytes twice.
        int ret = in.read(b);
        if (ret > 0)
            progressBar.setValue(bytesRead += ret);
        if (progressBar.isVisible() == false) {
            InterruptedIOException ex = new InterruptedIOException("progress");
            ex.bytesTransferred = bytesRead;
            throw ex;
        }
        return ret;
    }

    public int read(byte b[], int off, int len) throws IOException {
        int ret = super.read(b, off, len);
        if (ret > 0)
            progressBar.setValue(bytesRead += ret);
        if (progressBar.isVisible() == false) {
            InterruptedIOException ex = new InterruptedIOException("progress");
            ex.bytesTransferred = bytesRead;
            throw ex;
        }
        return ret;
    }

    public long skip(long n) throws IOException {
        long ret = super.skip(n);
        if (ret > 0)
            progressBar.setValue(bytesRead += ret);
        return ret;
    }

    public void close() throws IOException {
        super.close();
        progressBar.setVisible(false);
    }

    public synchronized void reset() throws IOException {
        super.reset();
        // The count is rebuilt from what remains: with a total of 1000 and 400 available after
        // reset, the bar shows 600.
        bytesRead = totalBytes - in.available();
        progressBar.setValue(bytesRead);
    }

}
