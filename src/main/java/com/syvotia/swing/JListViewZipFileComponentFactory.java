/*
 * Lets a JListView browse the entries of a ZIP archive held by a ZipFileTableModel. Activating a
 * selected directory entry descends into it. Activating any other entry extracts it into a folder
 * beside the archive and opens the extracted file with the desktop. The UP action climbs one level
 * inside the archive; from the archive's root it swaps the list back to a file listing of the
 * archive's folder. Both reach the view through listView, which is set only between install and
 * uninstall.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.DefaultCellEditor;
import com.syvotia.swing.cell.DefaultCellRenderer;
import com.syvotia.swing.cell.ZipEntryCellEditor;
import com.syvotia.swing.cell.ZipEntryProvider;
import com.syvotia.swing.model.FileTableModel;
import com.syvotia.swing.model.ZipFileTableModel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

class JListViewZipFileComponentFactory extends JListView.AbstractComponentFactory implements ActionListener {

    private DefaultCellRenderer cellRenderer;
    private DefaultCellEditor cellEditor;
    private TransferHandler transferHandler;
    private JPopupMenu componentPopupMenu;
    private JListView listView;

    public JListViewZipFileComponentFactory() {
        this.cellRenderer = new DefaultCellRenderer(ZipEntryProvider.getInstance());
        this.cellEditor = new ZipEntryCellEditor();
    }

    protected DefaultCellRenderer getCellRenderer() {
        return this.cellRenderer;
    }

    protected DefaultCellEditor getCellEditor() {
        return this.cellEditor;
    }

    protected TransferHandler getTransferHandler() {
        return transferHandler;
    }

    protected JPopupMenu getComponentPopupMenu() {
        return componentPopupMenu;
    }

    protected ActionListener getActionListener() {
        return this;
    }

    @Override
    public void install(JListView listView) {
        this.listView = listView;
        super.install(listView);
    }

    @Override
    public void uninstall(JListView listView) {
        super.uninstall(listView);
        this.listView = null;
    }

    /**
     * Does nothing without a selection. A directory entry is passed to the model's
     * changeDirectory, and any other entry is extracted once and then opened. The casts expect the
     * list to hold ZipEntry values and the table model to be a ZipFileTableModel.
     */
    public void actionPerformed(ActionEvent event) {
        ZipEntry zipEntry = (ZipEntry) listView.getSelectedValue();
        if (zipEntry == null) {
            return;
        }
        ZipFileTableModel model = (ZipFileTableModel) listView.getTableModel();
        if (zipEntry.isDirectory()) {
            model.changeDirectory(zipEntry.getName());
            return;
        }
        ZipFile zipFile = model.getZipFile();
        String path = zipFile.getName();
        File file = new File(path);

        String name = file.getName();
        // The extraction folder sits beside the archive and is named by
        // DefaultFileFilter.getNameWithoutExtension of the archive's file name. When mkdir fails
        // because the folder already exists, the existing folder is reused.
        File tempDir = new File(file.getParentFile(), DefaultFileFilter.getNameWithoutExtension(name));
        if (!tempDir.mkdir()) {
        }
        String zipEntryName = zipEntry.getName();
        // ZIP entry names use '/' as separator, so it is mapped to the platform's separator; on
        // Windows the entry docs/a.txt becomes docs\a.txt under the extraction folder.
        zipEntryName = zipEntryName.replace('/', File.separatorChar);
        File zipEntryFile = new File(tempDir, zipEntryName);
        // refuse entries whose names lead outside the extraction directory
        if (!zipEntryFile.toPath().normalize().startsWith(tempDir.toPath().normalize())) {
            return;
        }
        System.out.println("zipEntryFile=" + zipEntryFile);
        // An entry extracted before is not copied again; its existing file is opened as it is.
        if (!zipEntryFile.exists()) {
            if (!zipEntryFile.getParentFile().mkdirs()) {
            }
            BufferedInputStream is = null;
            BufferedOutputStream os = null;
            boolean failed = false;
            // Copies the entry in 8192-byte chunks until read returns -1 at the end of the entry
            // data.
            try {
                is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                os = new BufferedOutputStream(new FileOutputStream(zipEntryFile));
                byte[] buf = new byte[8192];
                int len = is.read(buf);
                while (len != -1) {
                    os.write(buf, 0, len);
                    len = is.read(buf);
                }
                os.flush();
            } catch (IOException ex) {
                // The flag makes the finally block delete the partial output, so a later
                // activation does not find a file and open truncated content.
                failed = true;
                Logger.getLogger(JListViewZipFileComponentFactory.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // Each stream is closed in its own try, so a failure closing one still closes the
                // other. Deletion comes last, after the output file is closed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        Logger.getLogger(JListViewZipFileComponentFactory.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException ex) {
                        Logger.getLogger(JListViewZipFileComponentFactory.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (failed) {
                    zipEntryFile.delete();
                }
            }
        }
        // Checked again because a failed copy deletes the file. The wait cursor shows only while
        // DesktopUtils.open runs, and null restores the cursor inherited from the parent.
        if (zipEntryFile.exists()) {
            listView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DesktopUtils.open(zipEntryFile);
            listView.setCursor(null);
        }
    }
    /**
     * Built during field initialization, giving one UpAction per factory; getAction returns null
     * for every name other than UP.
     */
    private Map<String, Action> map = createActionMap();
    private static final String UP = "UP";

    private Map<String, Action> createActionMap() {
        Map<String, Action> map = new HashMap<String, Action>();
        map.put(UP, new UpAction());
        return map;
    }

    @Override
    protected Action getAction(String name) {
        return map.get(name);
    }

    /**
     * At the archive root, replaces the list's data with a FileTableModel of the folder that
     * contains the archive file, which leaves the archive view. Elsewhere it asks the model to go
     * up one directory.
     */
    class UpAction extends AbstractAction {

        public UpAction() {
            super(UP);
        }

        public void actionPerformed(ActionEvent e) {
            ZipFileTableModel model = (ZipFileTableModel) listView.getTableModel();
            if(model.isRootDirectory()){
                ZipFile f = model.getZipFile();
                File file = new File(f.getName());
                File directory = file.getParentFile();
                listView.setListData(new FileTableModel(directory, false, listView));
            }else{
                model.upDirectory();
            }
        }
    }
}
