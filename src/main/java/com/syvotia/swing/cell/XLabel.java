package com.syvotia.swing.cell;

import javax.swing.JLabel;

/**
 * The label used by the cell renderers.
 */
public class XLabel extends JLabel {
}
