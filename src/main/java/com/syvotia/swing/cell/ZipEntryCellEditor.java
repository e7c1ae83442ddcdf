/*
 * Edits a ZipEntry cell by showing its full entry name in the inherited text field, with the
 * shared ZipEntryProvider as its cell provider.
 */
package com.syvotia.swing.cell;

import java.util.zip.ZipEntry;

public class ZipEntryCellEditor extends DefaultCellEditor {
	private ZipEntry zipEntry;

	public ZipEntryCellEditor() {
		setCellProvider(ZipEntryProvider.getInstance());
	}

	@Override
	protected void setValue(Object value) {
		super.setValue(value);
		if (value instanceof ZipEntry) {
			ZipEntry zipEntry = (ZipEntry) value;
			this.zipEntry = zipEntry;
			textField.setText(zipEntry.getName());
		}
	}

	@Override
	protected Object getValue() {
		// The entry captured by setValue is returned, whatever the field holds.
		textField.getText();

		return zipEntry;
	}
}
