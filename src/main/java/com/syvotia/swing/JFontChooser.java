/*
 * Swing component that holds a chosen font, effect arrays, text color and locale, and publishes
 * each change as a bound property. Its look comes from a UI class that it registers in UIManager
 * before looking it up. showDialog wraps the chooser in a modal FontDialog whose OK button also
 * notifies a ReturnValueTracker, so when the blocking show returns the tracker reports OK_OPTION
 * (0) or CANCEL_OPTION (1). A Swing timer flips a flag every five seconds and repaints, and paint
 * draws a centred license notice on alternate intervals while LicenseComponentSet fails to verify.
 */
package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.license.LicenseUtils;
import com.syvotia.swing.plaf.FontChooserUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.Serializable;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class JFontChooser extends JComponent implements Accessible {
	private static final String uiClassID = "FontChooserUI";
	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 1;
	/**
	 * A null family name gives the logical "Default" font, plain at 12 points, so the chooser
	 * never starts with a null selection.
	 */
	private Font selectedFont = new Font(null, Font.PLAIN, 12);

	private Object[] effects;

	private Object[] selectedEffects;

	private Color fontColor = Color.black;

	private Locale fontLocale = Locale.getDefault();
	/**
	 * Per instance, so each new chooser writes the UIManager default again on its first updateUI
	 * call.
	 */
	private boolean registered;

	/**
	 * updateUI must run before the timer starts so that the first repaint already has a UI
	 * delegate installed.
	 */
	public JFontChooser() {
		setOpaque(true);
		setDoubleBuffered(true);
		updateUI();

		addTimer();
	}

	/**
	 * Registration must come first, because UIManager.getUI resolves the delegate class through
	 * the "FontChooserUI" key that getUIClassID returns.
	 */
	public void updateUI() {
		registerUI();
		setUI(UIManager.getUI(this));
	}

	public String getUIClassID() {
		return "FontChooserUI";
	}

	public FontChooserUI getUI() {
		return (FontChooserUI) this.ui;
	}

	private void registerUI() {
		if (!(this.registered)) {
			UIManager.getDefaults().put("FontChooserUI",
					"com.syvotia.swing.plaf.basic.BasicFontChooserUI");

			this.registered = true;
		}
	}

	public Font getSelectedFont() {
		return this.selectedFont;
	}

	public void setSelectedFont(Font font) {
		Font oldValue = this.selectedFont;
		this.selectedFont = font;
		firePropertyChange("selectedFont", oldValue, font);
	}

	public void setEffectSet(Object[] effects) {
		Object[] oldValue = this.effects;
		this.effects = effects;
		firePropertyChange("effectSet", oldValue, effects);
	}

	/**
	 * Returns a shallow copy, so callers can reorder or replace entries without touching the
	 * stored array, and an empty array instead of null when nothing was set.
	 */
	public Object[] getEffectSet() {
		if (this.effects == null) {
			return new Object[0];
		}

		return this.effects.clone();
	}

	/**
	 * Stores the caller's array as given, so later changes the caller makes to it show up here
	 * without any property event.
	 */
	public void setSelectedEffects(Object[] selectedEffects) {
		Object[] oldValue = this.selectedEffects;
		this.selectedEffects = selectedEffects;
		firePropertyChange("selectedEffects", oldValue, selectedEffects);
	}

	public Object[] getSelectedEffects() {
		if (this.selectedEffects == null) {
			return new Object[0];
		}

		return this.selectedEffects.clone();
	}

	public void setFontColor(Color fontColor) {
		Object oldValue = this.fontColor;
		this.fontColor = fontColor;
		firePropertyChange("fontColor", oldValue, fontColor);
	}

	public Color getFontColor() {
		return this.fontColor;
	}

	public void setFontLocale(Locale fontLocale) {
		Object oldValue = this.fontLocale;
		this.fontLocale = fontLocale;
		firePropertyChange("fontLocale", oldValue, fontLocale);
	}

	public Locale getFontLocale() {
		return this.fontLocale;
	}

	/**
	 * Flipped by the timer in addTimer, so the license notice is drawn only on every other
	 * five-second interval.
	 */
	private boolean toggle;

	/**
	 * The notice is drawn after the normal painting so it sits on top of the chooser's content.
	 */
	public void paint(Graphics g) {
		super.paint(g);

		if ((this.toggle)
				&& (!LicenseComponentSet.getInstance().verifyLicense())) {
			LicenseUtils.paintLicenseNotFoundInfo(g, getWidth() / 2, getHeight() / 2);
		}
	}

	/**
	 * The timer keeps running for the life of the component, and each tick toggles the flag and
	 * schedules a repaint.
	 */
	private void addTimer() {
		int delay = 5000;
		ActionListener taskPerformer = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				toggle = (!(JFontChooser.this.toggle));
				repaint();
			}
		};
		Timer timer = new Timer(delay, taskPerformer);
		timer.start();
	}

	public int showDialog(Component parent) {
		return showDialog(parent, null);
	}

	/**
	 * show blocks because the dialog is modal, so getValue is read only after OK, cancel, Escape
	 * or the window close has hidden it. Example: pressing OK runs the tracker and returns 0;
	 * closing the window leaves the initial 1.
	 */
	public int showDialog(Component parent, String title) {
		ReturnValueTracker ok = new ReturnValueTracker();
		JDialog dialog = createDialog(parent, title, this, ok, null);
		dialog.show();
		dialog.dispose();
		dialog = null;
		return ok.getValue();
	}

	/**
	 * okListener and cancelListener are added to the dialog's buttons in addition to its own
	 * handler, so both run on a single click.
	 */
	protected JDialog createDialog(Component parent, String title,
			JFontChooser fontChooser, ActionListener okListener,
			ActionListener cancelListener) {
		JDialog fontDialog = new FontDialog(parent, title, this, okListener,
				cancelListener);
		return fontDialog;
	}

	protected String paramString() {
		return super.paramString() + ",selectedFont=" + this.selectedFont;
	}

	protected AccessibleContext accessibleContext = null;

	public AccessibleContext getAccessibleContext() {
		if (this.accessibleContext == null) {
			this.accessibleContext = new AccessibleJFontChooser();
		}

		return this.accessibleContext;
	}

	protected class AccessibleJFontChooser extends
			JComponent.AccessibleJComponent {
		protected AccessibleJFontChooser() {
			super();
		}

		public AccessibleRole getAccessibleRole() {
			return XAccessibleRole.FONT_CHOOSER;
		}
	}

	/**
	 * Starts at CANCEL_OPTION, and only the OK button's action switches it to OK_OPTION, so every
	 * other way of dismissing the dialog counts as cancel.
	 */
	private static class ReturnValueTracker implements ActionListener,
			Serializable {
		private int returnValue = 1;

		public void actionPerformed(ActionEvent e) {
			this.returnValue = 0;
		}

		public int getValue() {
			return this.returnValue;
		}
	}

	private static class FontDialog extends JDialog {
		private static final String OK_COMMAND = "ok";
		private static final String CANCEL_COMMAND = "cancel";

		public FontDialog(Component parent, String title,
				JFontChooser fontChooser, ActionListener okListener,
				ActionListener cancelListener) {
			// Modal, owned by the frame that contains the parent, which is what makes showDialog
			// wait until the user is done.
			super(JOptionPane.getFrameForComponent(parent), true);

			Handler handler = new Handler();

			// Closing the window takes the same path as the Cancel button, so the tracker keeps
			// its cancel value.
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					JFontChooser.FontDialog.this.cancel();
				}
			});
			String okText = UIManager.getString("FontChooser.okText");
			String cancelText = UIManager.getString("FontChooser.cancelText");
			String titleText = UIManager.getString("FontChooser.titleText");
			String sizeText = UIManager.getString("FontChooser.sizeText");

			if (title == null) {
				title = titleText;
			}
			setTitle(title);

			JPanel panel = new JPanel();

			panel.setBorder(new EmptyBorder(12, 12, 11, 11));
			panel.setLayout(new BorderLayout());
			panel.add(fontChooser, "Center");

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, "Center");

			JPanel eastPanel = new JPanel();
			JLabel label = new JLabel(sizeText);
			Dimension d = label.getPreferredSize();
			// The top inset adds the height of a label holding the size text, which moves the
			// buttons down by one label row next to the chooser.
			eastPanel.setBorder(new EmptyBorder(12 + d.height, 6, 12, 12));
			eastPanel.setLayout(new BoxLayout2(eastPanel, BoxLayout2.Y_AXIS));

			JButton okButton = new JButton(okText);
			okButton.setActionCommand("ok");
			okButton.addActionListener(handler);

			if (okListener != null) {
				okButton.addActionListener(okListener);
			}
			// Makes Enter fire OK, which runs both the handler and okListener.
			getRootPane().setDefaultButton(okButton);

			eastPanel.add(okButton);
			eastPanel.add(Box.createVerticalStrut(5));

			JButton cancelButton = new JButton(cancelText);
			cancelButton.setActionCommand("cancel");
			cancelButton.addActionListener(handler);

			if (cancelListener != null) {
				cancelButton.addActionListener(cancelListener);
			}
			// Escape is bound with the when-in-focused-window condition (2), so it reaches the
			// shared handler from any component in the dialog; every branch of that handler hides
			// the dialog.
			KeyStroke cancelKeyStroke = KeyStroke.getKeyStroke('\u001b');
			InputMap inputMap = cancelButton.getInputMap(2);
			ActionMap actionMap = cancelButton.getActionMap();

			if ((inputMap != null) && (actionMap != null)) {
				inputMap.put(cancelKeyStroke, "cancel");
				actionMap.put("cancel", handler);
			}
			eastPanel.add(cancelButton);

			getContentPane().add(eastPanel, "East");

			// pack must come before setLocationRelativeTo so the dialog is centred using its final
			// size.
			pack();
			setLocationRelativeTo(parent);

			setResizable(false);
		}

		private void ok() {
			setVisible(false);
		}

		private void cancel() {
			setVisible(false);
		}

		/**
		 * Each command path simply hides the dialog, and showDialog then disposes it.
		 */
		private class Handler extends AbstractAction implements WindowListener {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();

				if (command == "ok")
					JFontChooser.FontDialog.this.ok();
				else if (command == "cancel")
					JFontChooser.FontDialog.this.cancel();
				else
					JFontChooser.FontDialog.this.cancel();
			}

			public void windowOpened(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				JFontChooser.FontDialog.this.cancel();
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}
		}
	}
}
