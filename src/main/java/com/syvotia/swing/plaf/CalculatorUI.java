package com.syvotia.swing.plaf;

import javax.swing.plaf.ComponentUI;

/**
 * Pluggable look and feel interface for JCalculator.
 */
public abstract class CalculatorUI extends ComponentUI {
}
