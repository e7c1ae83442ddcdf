package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JPartPane;
import com.syvotia.swing.plaf.PartPaneUI;

import java.awt.Dimension;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;

/**
 * Delegate for JPartPane. It installs keyboard maps from the look-and-feel defaults under the
 * ASplitPane keys.
 */
public class BasicPartPaneUI extends PartPaneUI {

	private JPartPane splitPane;

	public BasicPartPaneUI() {
	}

	/**
	 * A new delegate is created for each pane because installUI stores the pane in an instance
	 * field.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicPartPaneUI();
	}

	/**
	 * Configures the uninitialized aspects of the custom component
	 * specified by {@code c} at installation time (e.g. sets
	 * the layout, the border, opaque, and the font of the delegate
	 * <code>JComponent</code>).
	 * It is generally <em>not</em> the responsibility of the
	 * {@code installUI} method to configure the mutable
	 * aspects of the component, i.e. bindings.
	 * (Which workspace the component is a part of, etc.)
	 *
	 * @param c the {@code JComponent} where this custom component UI delegate
	 *          should be installed
	 *
	 * @see #uninstallUI(JComponent)
	 * @see JComponent#setLayout
	 * @see java.awt.Container#setLayout
	 * @see JComponent#setBorder
	 * @see JComponent#setOpaque
	 * @see JComponent#setFont
	 * @see JComponent#getBorder
	 * @see javax.swing.border.Border#isBorderOpaque
	 *
	 * @throws NullPointerException if {@code c} is {@code null}
	 */
	@Override
	public void installUI(JComponent c) {
		// Throws ClassCastException unless c is a JPartPane. The reference is kept so uninstallUI
		// undoes the same pane.
		splitPane = (JPartPane) c;
		installDefaults(splitPane);
		installComponents(splitPane);
		installListeners(splitPane);
		installKeyboardActions(splitPane);
	}

	/**
	 * The inverse operation of {@code installUI}.
	 * The general rule is: if you add it in {@code installUI},
	 * remove it in {@code uninstallUI}.
	 * This is only called when this UI object is no longer
	 * used by the delegate <code>JComponent</code>.
	 *
	 * @param c the {@code JComponent} being uninstalled
	 */
	@Override
	public void uninstallUI(JComponent c) {
		// Steps run in the reverse of installUI, so keyboard maps are removed first.
		uninstallKeyboardActions(splitPane);
		uninstallListeners(splitPane);
		uninstallComponents(splitPane);
		uninstallDefaults(splitPane);
		splitPane = null;
	}

	////////////////////////////////////////////////////////////////////////////////
	// default
	////////////////////////////////////////////////////////////////////////////////
	protected void installDefaults(JPartPane splitPane) {
	}

	protected void uninstallDefaults(JPartPane splitPane) {
	}

	protected void installComponents(JPartPane splitPane) {
	}

	protected void uninstallComponents(JPartPane splitPane) {
	}

	protected void installListeners(JPartPane splitPane) {
	}

	protected void uninstallListeners(JPartPane splitPane) {
	}

	////////////////////////////////////////////////////////////////////////////////
	// KeyBoard Actions
	////////////////////////////////////////////////////////////////////////////////
	protected void installKeyboardActions(JPartPane splitPane) {
		// If the focus input map key is absent, no UI input map is installed for the focused
		// condition.
		InputMap km = getInputMap(JComponent.WHEN_FOCUSED);
		SwingUtilities.replaceUIInputMap(splitPane, JComponent.WHEN_FOCUSED, km);
		ActionMap am = getActionMap();
		SwingUtilities.replaceUIActionMap(splitPane, am);
	}

	/**
	 * Only WHEN_FOCUSED has a map. Any other condition gets null.
	 */
	InputMap getInputMap(int condition) {
		if (condition == JComponent.WHEN_FOCUSED) {
			return (InputMap) UIManager.get("ASplitPane.focusInputMap");
		} else {
			return null;
		}
	}

	/**
	 * The first call builds the action map and stores it in the look-and-feel defaults, and later
	 * panes share that instance.
	 */
	ActionMap getActionMap() {
		ActionMap map = (ActionMap) UIManager.get("ASplitPane.actionMap");

		if (map == null) {
			map = createActionMap();
			if (map != null) {
				UIManager.getLookAndFeelDefaults().put("ASplitPane.actionMap", map);
			}
		}
		return map;
	}

	ActionMap createActionMap() {
		// ActionMapUIResource marks the map as UI-supplied, so it can be replaced or removed
		// without touching application maps.
		ActionMap map = new ActionMapUIResource();
		return map;
	}

	protected void uninstallKeyboardActions(JPartPane splitPane) {
		// Null removes only the UI-supplied maps and keeps any the application set.
		SwingUtilities.replaceUIActionMap(splitPane, null);
		SwingUtilities.replaceUIInputMap(splitPane, JComponent.WHEN_FOCUSED, null);
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Returning null lets JComponent use the layout manager's size. Minimum and maximum follow
		// the same fallback.
		return null;
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		return getPreferredSize(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}
}
