/*
 * Shows the default print service's own Swing UI in a tab of a dialog that has OK and Cancel
 * buttons. showDialog builds the panel and hands it to JCommonPane.showDialog in a key map with
 * the title, header, size and default button. Both buttons share one lazily created Handler, which
 * hides and disposes the enclosing dialog. Nothing from the service UI is read back.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

class PrintPropertiesPanel extends JPanel {

	private final static Logger log = Logger
			.getLogger(PrintPropertiesPanel.class.getName());
	private JButton defaultButton;
	private ResourceManager manager;

	private Handler handler;

	private String getString(String key) {
		return manager.getString(key);
	}

	private JDialog getDialog() {
		return JCommonPane.getDialog(this);
	}

	/**
	 * The constructor is private, so showDialog is the only way to build and show this panel.
	 */
	private PrintPropertiesPanel(ResourceManager manager) {
		this.manager = manager;
		setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);
		// This is null when there is no default print service or the service offers no UI factory.
		Component serviceUI = getServiceUI();
		if (log.isLoggable(Level.FINER)) {
			log.log(Level.FINER, "ui=" + serviceUI);
		}
		tabbedPane.addTab("serviceUI", serviceUI);

		JPanel buttonPanel = createButtonPanel();
		add(buttonPanel, BorderLayout.SOUTH);

		// Inset widths in pixels for the top, left, bottom and right edges.
		setBorder(new EmptyBorder(12, 12, 11, 11));
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout2(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.setBorder(new EmptyBorder(11, 0, 0, 0));

		JButton okButton = new JButton(getString("CellAttributesDialog.okText"));
		JButton cancelButton = new JButton(
				getString("CellAttributesDialog.cancelText"));

		// The glue before the buttons pushes them to the right edge of the row.
		buttonPanel.add(Box.createHorizontalGlue());

		buttonPanel.add(okButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(cancelButton);
		okButton.addActionListener(getHandler());
		okButton.setActionCommand("Ok");

		cancelButton.addActionListener(getHandler());
		cancelButton.setActionCommand("Cancel");

		// The constructor calls this method, so the field is set by the time showDialog reads
		// getDefaultButton.
		defaultButton = okButton;
		return buttonPanel;
	}

	private Component getServiceUI() {
		PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
		if (printService == null) {
			return null;
		}
		ServiceUIFactory factory = printService.getServiceUIFactory();
		if (factory != null) {
			// Asks for the main UI role as a Swing JComponent. The factory's result is cast to
			// JComponent.
			JComponent swingui = (JComponent) factory.getUI(
					ServiceUIFactory.MAIN_UIROLE, "javax.swing.JComponent");
			return swingui;
		}

		return null;
	}

	private JButton getDefaultButton() {
		return defaultButton;
	}

	public static void showDialog(JDataGridBean bean) {
		Component parent = bean;
		ResourceManager manager = bean.getResourceManager();
		// The keys are the dialog settings read by JCommonPane.showDialog, with the panel itself
		// under "center-panel".
		Map map = new HashMap(5);
		String title = manager.getString("cellAttributesDialogTitle");
		String header = manager.getString("cellAttributesDialogHeader");
		Dimension size = JCommonPane.getDefaultNormalSize();
		// The dialog is 100 pixels taller than the common default size, to fit the print service
		// UI.
		size.height += 100;
		map.put("dialog-title", title);
		map.put("minimum-size", size);
		map.put("header", header);

		PrintPropertiesPanel panel = new PrintPropertiesPanel(manager);
		map.put("center-panel", panel);

		JButton defaultButton = panel.getDefaultButton();
		map.put("default-button", defaultButton);

		JCommonPane.showDialog(parent, map);
	}

	/**
	 * One Handler is created on first use and shared by both buttons, which are told apart by
	 * action command.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	class Handler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// getDialog finds the dialog that JCommonPane.showDialog placed this panel in. OK and
			// Cancel both only close it.
			JDialog dialog = getDialog();
			String command = e.getActionCommand();
			if ("Ok".equals(command)) {
				dialog.setVisible(false);
				dialog.dispose();
			} else if ("Cancel".equals(command)) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}
	}
}
