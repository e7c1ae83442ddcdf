package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JCalculator;
import com.syvotia.swing.plaf.CalculatorUI;

import java.awt.Dimension;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;

/**
 * 计算器的实现类
 *
 */
public class BasicCalculatorUI extends CalculatorUI {

	private JCalculator calculator;

	/**
	 * A new delegate is created for each component because installUI stores the component in an
	 * instance field.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicCalculatorUI();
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
		// Throws ClassCastException unless c is a JCalculator. The reference is kept so
		// uninstallUI undoes the same component, whatever it is passed.
		calculator = (JCalculator) c;
		installDefaults(calculator);
		installComponents(calculator);
		installListeners(calculator);
		installKeyboardActions(calculator);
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
		// Steps run in the reverse of installUI, so whatever was added last is removed first.
		uninstallKeyboardActions(calculator);
		uninstallListeners(calculator);
		uninstallComponents(calculator);
		uninstallDefaults(calculator);
		calculator = null;
	}

	////////////////////////////////////////////////////////////////////////////////
	// default
	////////////////////////////////////////////////////////////////////////////////
	protected void installDefaults(JCalculator customComponent) {
	}

	protected void uninstallDefaults(JCalculator customComponent) {
	}

	protected void installComponents(JCalculator customComponent) {
	}

	protected void uninstallComponents(JCalculator customComponent) {
	}

	protected void installListeners(JCalculator customComponent) {
	}

	protected void uninstallListeners(JCalculator customComponent) {
	}

	////////////////////////////////////////////////////////////////////////////////
	// KeyBoard Actions
	////////////////////////////////////////////////////////////////////////////////
	protected void installKeyboardActions(JCalculator customComponent) {
		// The key bindings come from the look-and-feel defaults. If that key is absent, no UI
		// input map is installed for the focused condition.
		InputMap km = getInputMap(JComponent.WHEN_FOCUSED);
        SwingUtilities.replaceUIInputMap(customComponent, JComponent.WHEN_FOCUSED, km);
		ActionMap am = getActionMap();
		SwingUtilities.replaceUIActionMap(customComponent, am);
	}

	/**
	 * Only WHEN_FOCUSED has a map. Any other condition gets null.
	 */
	InputMap getInputMap(int condition) {
		if (condition == JComponent.WHEN_FOCUSED) {
			return (InputMap) UIManager.get("CustomComponent.focusInputMap");
		} else {
			return null;
		}
	}

	/**
	 * The action map is shared. The first call builds it and stores it in the look-and-feel
	 * defaults, and later calls return that same instance.
	 */
	ActionMap getActionMap() {
		ActionMap map = (ActionMap)UIManager.get("CustomComponent.actionMap");

		if (map == null) {
			map = createActionMap();
			if (map != null) {
				UIManager.getLookAndFeelDefaults().put("CustomComponent.actionMap", map);
			}
		}
		return map;
	}

	ActionMap createActionMap() {
		// ActionMapUIResource marks the map as UI-supplied, so replaceUIActionMap can later swap
		// or remove it without touching maps the application set.
		ActionMap map = new ActionMapUIResource();
		return map;
	}

	protected void uninstallKeyboardActions(JCalculator customComponent) {
	    // Passing null removes only the UI-supplied maps and leaves application maps on the
	    // component in place.
	    SwingUtilities.replaceUIActionMap(customComponent, null);
        SwingUtilities.replaceUIInputMap(customComponent, JComponent.WHEN_FOCUSED, null);
	}


    @Override
    public Dimension getPreferredSize(JComponent c) {
        // Returning null lets JComponent fall back to the layout manager's size. Minimum and
        // maximum delegate here, so they fall back the same way.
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
