package com.syvotia.swing.plaf;

import com.syvotia.swing.JWizardPane;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JWizardPane.
 */
public abstract class WizardPaneUI extends ComponentUI {

	public abstract void addPageAt(JWizardPane pane, int index);

	public abstract void removePageAt(JWizardPane pane, int index);

	public abstract void removeAllPage(JWizardPane pane);
}
