package com.syvotia.swing.cell;

/**
 * The file cell renderer.
 */
public class FileCellRenderer extends DefaultCellRenderer {
    /**
     * Renders like the default renderer, but text and icon come from FileProvider.getInstance().
     */
    public FileCellRenderer() {
        super();

        setCellProvider(FileProvider.getInstance());
    }
}
