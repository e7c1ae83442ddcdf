package com.syvotia.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JFontChooser.
 */
public abstract class FontChooserUI extends ComponentUI {
}
