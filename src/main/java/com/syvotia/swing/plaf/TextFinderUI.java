package com.syvotia.swing.plaf;

import com.syvotia.swing.JTextFinder;

import javax.swing.JButton;
import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JTextFinder.
 */
public abstract class TextFinderUI extends ComponentUI {

	public abstract JButton getControlButton(JTextFinder textFinder, int controlType);
}
