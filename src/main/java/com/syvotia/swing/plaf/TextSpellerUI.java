package com.syvotia.swing.plaf;

import com.syvotia.swing.JTextSpeller;

import javax.swing.JButton;
import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JTextSpeller.
 */
public abstract class TextSpellerUI extends ComponentUI {

	public abstract JButton getControlButton(JTextSpeller textSpeller, int controlType);
}
