package com.syvotia.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JPartPane.
 */
public abstract class PartPaneUI extends ComponentUI {
}
