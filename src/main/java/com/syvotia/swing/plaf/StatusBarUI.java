package com.syvotia.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JStatusBar.
 */
public abstract class StatusBarUI extends ComponentUI {
}
