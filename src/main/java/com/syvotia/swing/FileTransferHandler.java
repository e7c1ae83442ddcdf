/*
 * Exports the list view's selected values as a FileTransferable for copy-only drags. It supplies a
 * drag icon from the renderer's cell provider only when exactly one file is dragged.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.CellProvider;
import com.syvotia.swing.cell.IconProvider;

import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Handles dragging the selected files out of the list.
 * @see JListView
 */
class FileTransferHandler extends TransferHandler {

    private JListView listView;

    public FileTransferHandler(JListView listView) {
        this.listView = listView;
    }

    public int getSourceActions(JComponent c) {
        // Only copying is offered, so a drop never removes the files from the list.
        return COPY;
    }

    protected Transferable createTransferable(JComponent c) {
        Object[] a = listView.getSelectedValues();
        List<File> fileList = new ArrayList<File>(a.length);
        for (Object o : a) {
            // Each selected value is cast to File, so a selection holding any other type throws
            // ClassCastException.
            fileList.add((File)o);
        }
        return new FileTransferable(fileList);
    }

    public Icon getVisualRepresentation(Transferable t) {
        Icon icon = null;
        if (t instanceof FileTransferable) {
            List<File> fileList = ((FileTransferable)t).getFileList();
            if (fileList.size() == 1) {
                File f = fileList.get(0);
                CellProvider provider = listView.getCellRenderer().getCellProvider();
                // With several files, or with a provider that is not an IconProvider, the icon
                // stays null.
                if (provider instanceof IconProvider) {
                    IconProvider iconProvider = (IconProvider)provider;
                    icon = iconProvider.getIcon(f);
                }
            }
        }
        return icon;
    }
}
