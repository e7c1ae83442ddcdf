package com.syvotia.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JClock.
 */
public abstract class ClockUI extends ComponentUI {
}
