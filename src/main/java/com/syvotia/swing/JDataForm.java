/*
 * Declares an empty package-private panel subclass that adds no behavior of its own.
 */
package com.syvotia.swing;

import javax.swing.JPanel;

class JDataForm extends JPanel{}
