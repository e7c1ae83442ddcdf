/*
 * Saves a chart as an image: each write method paints it through Chart.toBufferedImage and hands
 * the result to ImageIO, turning ImageIO's false return, which means no writer exists for the
 * format name, into an IOException.
 */
package com.syvotia.chart;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Provides methods for writing a Chart instance to a file or byte stream.
 *
 */
public class ChartIO {
    private ChartIO() {}
    
    public static void write(Chart c, String formatName, File f) throws IOException {
        BufferedImage bi = c.toBufferedImage();
        if (!ImageIO.write(bi, formatName, f)) {
            throw new IOException("No image writer available for format: " + formatName);
        }
    }
    
    /**
     * The stream is written to but not closed here; the caller keeps ownership of it.
     */
    public static void write(Chart c, String formatName, OutputStream os) throws IOException {
        BufferedImage bi = c.toBufferedImage();
        if (!ImageIO.write(bi, formatName, os)) {
            throw new IOException("No image writer available for format: " + formatName);
        }
    }
}
