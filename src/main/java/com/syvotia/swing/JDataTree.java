/*
 * Declares a package-private JTree subclass that adds no members.
 */
package com.syvotia.swing;

import javax.swing.JTree;

@SuppressWarnings("serial")
class JDataTree extends JTree
{
}
