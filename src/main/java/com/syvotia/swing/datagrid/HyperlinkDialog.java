/*
 * Lets the user set, change or clear a hyperlink on the grid cell that holds both the row and the
 * column lead selection. showDialog reads the cell's current link URL to pre-fill a location
 * dialog, which getHyperlink2 opens through JCommonPane.showLocationDialog. It then writes back a
 * new attribute set with the link added or removed. When the cell is empty, it also fills in the
 * chosen file path or URL text. Both dialog helpers return a two-slot array: the Hyperlink or null
 * first, then the File or null.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.cell.CellStyle;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

class HyperlinkDialog {

	private final static Logger log = Logger.getLogger(HyperlinkDialog.class
			.getName());

	private JDataGridBean bean;

	public HyperlinkDialog(JDataGridBean bean) {
		this.bean = bean;
	}

	public void showDialog() {
		JDataGrid dataGrid = bean.getDataGrid();
		// A lead index of -1 means no lead cell in that direction, so there is no single cell to
		// edit and the method returns before opening any dialog.
		int leadRow = dataGrid.getSelectionModel().getLeadSelectionIndex();
		int leadColumn = dataGrid.getColumnModel().getSelectionModel()
				.getLeadSelectionIndex();
		if (leadRow == -1 || leadColumn == -1) {
			return;
		}
		String initLocationText = null;
		AttributeSet attributes = dataGrid.getCellAttributes(leadRow,
				leadColumn);
		if (attributes != null) {
			CellStyle.Hyperlink link = CellStyle.getHyperlink(attributes);
			if (link != null) {
				// The existing link's URL pre-fills the dialog so the user edits the current
				// target rather than starting blank.
				initLocationText = link.getLinkURL().toExternalForm();
			}
		}

		CellStyle.Hyperlink hyperlink = null;
		File f = null;
		Object[] results = getHyperlink2(initLocationText);
		hyperlink = (CellStyle.Hyperlink) results[0];
		f = (File) results[1];

		// A fresh set holding all the cell's old attributes keeps its other styling while only the
		// hyperlink entry is swapped.
		MutableAttributeSet newAttributes = new SimpleAttributeSet();
		if (attributes != null) {
			newAttributes.addAttributes(attributes);
		}
		// No URL from the dialog clears the link but leaves the cell's value untouched.
		if (hyperlink == null) {
			newAttributes.removeAttribute(CellStyle.HYPERLINK);
			dataGrid.setCellAttributes(newAttributes, leadRow, leadColumn);
			return;
		}

		CellStyle.setHyperlink(newAttributes, hyperlink);
		dataGrid.setCellAttributes(newAttributes, leadRow, leadColumn);

		// Only an empty cell gets text. A chosen file shows as its path, for example a local path
		// rather than a file: URL, and otherwise the URL's external form is used.
		if (dataGrid.getValueAt(leadRow, leadColumn) == null) {
			String value = null;
			if (f != null) {
				value = f.getPath();
			} else {
				value = hyperlink.getLinkURL().toExternalForm();
			}
			dataGrid.setValueAt(value, leadRow, leadColumn);
		}
	}

	/**
	 * Builds the same two-slot result from a JFileChooser, using the chooser's description of the
	 * file as the link text. Both slots stay null if the user cancels or the URL cannot be built.
	 */
	private Object[] getHyperlink1() {
		Object[] result = new Object[2];
		JFileChooser fc = new JFileChooser();
		int value = fc.showOpenDialog(bean);
		CellStyle.Hyperlink hyperlink = null;
		if (value == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			try {
				hyperlink = new CellStyle.Hyperlink(f.toURL(), fc
						.getDescription(f), null);
				result[0] = hyperlink;
				result[1] = f;
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	private Object[] getHyperlink2(String initLocationText) {
		Object[] result = new Object[2];
		Map paramMap = new HashMap(1);
		// These keys are the parameters passed to JCommonPane.showLocationDialog. Its result is
		// read back below under "location-url" and "location-file".
		paramMap.put("location-text", initLocationText);
		paramMap.put("location-always-enable-ok-button", true);
		paramMap.put("location-browse-button-hidden", bean.getAppMap().get(
				"location-browse-button-hidden"));
		paramMap.put("location-context", bean.getDataLocation());
		Map returnMap = JCommonPane.showLocationDialog(bean, paramMap);

		URL url = (URL) returnMap.get("location-url");
		CellStyle.Hyperlink hyperlink = null;
		if (url != null) {
			// The link's display text is the URL's external form, the same text showDialog
			// pre-fills the next time.
			hyperlink = new CellStyle.Hyperlink(url, url.toExternalForm(), null);
		}
		File file = (File) returnMap.get("location-file");

		result[0] = hyperlink;
		result[1] = file;

		if (log.isLoggable(Level.FINER)) {
			log.log(Level.FINER, "url=" + url);
		}
		return result;
	}
}
