/*
 * Component factory for a file-browsing JListView. It supplies a file renderer and editor, a File
 * transfer handler built at install time, and itself as the listener that opens the selected
 * entry. Directories replace the view's data with a FileTableModel, and zip-family archives with a
 * ZipFileTableModel. Other files go to DesktopUtils.open under a wait cursor. The UP action reuses
 * the same path to open the parent of the current directory. Actions depend on listView, which
 * install sets and uninstall clears.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.DefaultCellEditor;
import com.syvotia.swing.cell.DefaultCellRenderer;
import com.syvotia.swing.cell.FileCellEditor;
import com.syvotia.swing.cell.FileProvider;
import com.syvotia.swing.model.FileTableModel;
import com.syvotia.swing.model.ZipFileTableModel;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileSystemView;

/**
 * <p>
 * Description: 文件组件工厂
 * </p>
 * 
 */
class JListViewFileComponentFactory extends JListView.AbstractComponentFactory implements ActionListener {
	private DefaultCellRenderer cellRenderer;
	private DefaultCellEditor cellEditor;
	/**
	 * Null until install builds it for the given list view.
	 */
	private TransferHandler transferHandler;
	private JPopupMenu componentPopupMenu;
	private JListView listView;

	public JListViewFileComponentFactory() {
		cellRenderer = new DefaultCellRenderer(FileProvider.getInstance());
		cellEditor = new FileCellEditor();
	}

	protected DefaultCellRenderer getCellRenderer() {
		return this.cellRenderer;
	}

	protected DefaultCellEditor getCellEditor() {
		return this.cellEditor;
	}

	protected TransferHandler getTransferHandler() {
		return this.transferHandler;
	}

	protected JPopupMenu getComponentPopupMenu() {
		return componentPopupMenu;
	}

	protected ActionListener getActionListener() {
		return this;
	}

	@Override
	public void install(JListView listView) {
		// The list view and its File transfer handler are set before the base install runs.
		this.listView = listView;
		transferHandler = TransferHandlerFactory.createTransferHandler(listView, File.class);
		super.install(listView);
	}

	@Override
	public void uninstall(JListView listView) {
		// The base uninstall runs while listView is still set.
		super.uninstall(listView);
		this.listView = null;
	}

	public void actionPerformed(ActionEvent e) {
		// Selections that are not Files, including null, are ignored.
		Object o = listView.getSelectedValue();
		if (o instanceof File) {
			File f = (File) o;
			openFile(f);
		}
	}

	private void openFile(File f) {
		if (f.isDirectory()) {
			listView.setListData(new FileTableModel(f, false, listView));
		} else {
			String ext = DefaultFileFilter.getExtensionName(f);
			boolean handle = false;
			// Only these four lower-case extensions are tried as archive listings.
			if (ext.equals("zip") || ext.equals("jar") || ext.equals("war") || ext.equals("ear")) {
				// On ZipException or IOException the error is logged and handle stays false, so
				// the file falls through to the desktop open below.
				try {
					ZipFile zipFile = new ZipFile(f);
					ZipFileTableModel model = new ZipFileTableModel(zipFile, listView);
					listView.setListData(model);
					handle = true;
				} catch (ZipException ex) {
					Logger.getLogger(JListViewFileComponentFactory.class.getName()).log(Level.SEVERE, null, ex);
				} catch (IOException ex) {
					Logger.getLogger(JListViewFileComponentFactory.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
			if (!handle) {
				// The wait cursor shows while DesktopUtils.open runs on this thread; null
				// afterwards makes the view inherit its parent's cursor again.
				listView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				DesktopUtils.open(f);
				listView.setCursor(null);
			}
		}
	}

	////////////////////////// Actions /////////////////////////////////
	private Map<String, Action> map = createActionMap();

	private Map<String, Action> createActionMap() {
		Map<String, Action> map = new HashMap<String, Action>();
		map.put(UP, new UpAction());
		return map;
	}

	/**
	 * Returns null for any name other than UP.
	 */
	protected Action getAction(String name) {
		return map.get(name);
	}
	private static final String UP = "UP";

	private FileSystemView fsv = FileSystemView.getFileSystemView();

	class UpAction extends AbstractAction {
		public UpAction() {
			super(UP);
		}

		public void actionPerformed(ActionEvent e) {
			// Works from the directory of the current FileTableModel.
			FileTableModel model = (FileTableModel) listView.getTableModel();
			File directory = model.getDirectory(); // 当前目录
			File parent = fsv.getParentDirectory(directory); // 父目录
			// When there is no parent directory, the action does nothing.
			if (parent != null) {
				openFile(parent);
			}
		}
	}
}
