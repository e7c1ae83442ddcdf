package com.syvotia.swing.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.EventObject;

import javax.swing.CellEditor;
import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

/**
 * <p>{@link AbstractCellEditor}实现了{@link CellEditor}、{@link TableCellEditor}、
 * {@link TreeCellEditor}和{@link ComboBoxEditor}接口，可用于 Table、List、Tree 以及组合框的编辑。
 * <p>
 * 对于 <code>AbstractCellEditor</code> 的子类，则必须实现 <code>getComponent</code>、
 * <code>setValue</code>、<code>getValue</code> 和 <code>commitEdit</code> 方法。
 * 如下面的代码片段，示例了如何定义用于数字的表格编辑器。
 * <br>
 * <pre><code>
 *           TableCellEditor numberEditor = new AbstractCellEditor() {
 * 
 *                 final JFormattedTextField ftf;
 *                 {
 *                     ftf = new JFormattedTextField(NumberFormat.getNumberInstance());
 *                     ftf.setBorder(null);
 *                 }
 * 
 *                 public Component getComponent() {
 *                     return ftf;
 *                 }
 * 
 *                 protected void commitEdit() throws ParseException {
 *                     ftf.commitEdit();
 *                 }
 *                 protected void setValue(Object value) {
 *                     ftf.setValue(value);
 *                 }
 *                 protected Object getValue() {
 *                     return ftf.getValue();
 *                 }
 *             };
 * 
 * </code></pre>
 *
 * @see CellEditor
 * @see TableCellEditor
 * 
 */
public abstract class AbstractCellEditor implements CellEditor,
		TableCellEditor, TreeCellEditor, ComboBoxEditor, ActionListener,
		FocusListener {

	/**
	 * Shared by all editors: the plain border for list, table and tree editing, and the red border
	 * after a failed commit.
	 */
	private static Border plainBorder = new LineBorder(Color.black);
	private static Border errorBorder = new LineBorder(Color.red);

	/**
	 * COMMIT is 0, so an editor that is never configured stops only on valid input.
	 */
	public final static int COMMIT = 0;

	public final static int COMMIT_OR_REVERT = 1;

	public final static int COMMIT_OR_EDITING = 2;

	public static final int DO_NOTHING_ON_FOCUS_LOST = 0;

	public static final int STOP_EDITING_ON_FOCUS_LOST = 1;

	public static final int CANCEL_EDITING_ON_FOCUS_LOST = 2;

	/**
	 * Mouse events with fewer clicks than this do not start editing. Other events always do.
	 */
	private int clickCountToStart = 1;

	protected boolean useSelectionColor;

	protected EventListenerList listenerList = new EventListenerList();

	protected transient ChangeEvent changeEvent;

	private CellProvider cellProvider;

	private int editingStopBehavior;

	/**
	 * 当前编辑的单元格上下文。
	 */
	private CellArgs cellArgs = new CellArgs();

	/**
	 * 表示出现焦点丢失时的行为。
	 */
	private int focusLostBehavior = DO_NOTHING_ON_FOCUS_LOST;

	/**
	 * 数据自从上次设置值以来是否已提交。设置新值时此字段设置为 <code>false</code>，
	 * 并在 {@link #commitEdit()} 成功执行后设置为 <code>true</code>。
	 */
	private boolean editCommitted;

	/**
	 * 编辑器中的值是否有效，即 <code>commitEdit</code> 是否未抛出 <code>ParseException</code>。
	 */
	private boolean editValid;

	/**
	 * 返回这时的单元格编辑上下文。
	 * 
	 * @return {@link CellArgs}.
	 */
	CellArgs getCellArgs() {
		return cellArgs;
	}

	/** {@inheritDoc} */
	public Component getCellEditorComponent(Container viewPort, Object value,
			boolean isSelected) {
		// The context is recorded before the component is prepared, so getCellArgs reflects
		// the cell now being edited.
		cellArgs.getCellEditorComponent(viewPort, value, isSelected);
		Component c = getComponent();
		c.setComponentOrientation(viewPort.getComponentOrientation());
		c.setFont(viewPort.getFont());
		if (c instanceof JComponent) {
			((JComponent) c).setBorder(null);
		}

		// The two-argument setValue clears the commit flags, so state from the previous cell
		// cannot satisfy tryCommit.
		setValue(value, isSelected);
		return c;
	}

	/** {@inheritDoc} */
	public Component getListCellEditorComponent(JList list, Object value,
			int index, boolean isSelected) {
		cellArgs.getListCellEditorComponent(list, value, index, isSelected);
		Component c = getComponent();
		c.setComponentOrientation(list.getComponentOrientation());
		c.setFont(list.getFont());
		if (useSelectionColor && isSelected) {
			c.setBackground(list.getSelectionBackground());
			c.setForeground(list.getSelectionForeground());
		} else {
			c.setBackground(list.getBackground());
			c.setForeground(list.getForeground());
		}
		if (c instanceof JComponent) {
			((JComponent) c).setBorder(plainBorder);
		}

		setValue(value, isSelected);
		return c;
	}

	/** {@inheritDoc} */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		cellArgs.getTableCellEditorComponent(table, value, isSelected, row, column);
		Component c = getComponent();
		c.setComponentOrientation(table.getComponentOrientation());
		c.setFont(table.getFont());
		if (useSelectionColor && isSelected) {
			c.setBackground(table.getSelectionBackground());
			c.setForeground(table.getSelectionForeground());
		} else {
			c.setBackground(table.getBackground());
			c.setForeground(table.getForeground());
		}
		if (c instanceof JComponent) {
			((JComponent) c).setBorder(plainBorder);
		}

		setValue(value, isSelected);
		return c;
	}

	/** {@inheritDoc} */
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row) {
		cellArgs.getTreeCellEditorComponent(tree, value, selected, expanded, leaf, row);
		Component c = getComponent();
		c.setComponentOrientation(tree.getComponentOrientation());
		c.setFont(tree.getFont());
		if (useSelectionColor && selected) {
			// JTree has no selection colour getters, so the look-and-feel defaults are used.
			c.setBackground(UIManager.getColor("Tree.selectionBackground"));
			c.setForeground(UIManager.getColor("Tree.selectionForeground"));
		} else {
			c.setBackground(tree.getBackground());
			c.setForeground(tree.getForeground());
		}
		if (c instanceof JComponent) {
			((JComponent) c).setBorder(plainBorder);
		}
		// Tree nodes are unwrapped, so the editor sees the user object and not the node.
		if (value instanceof DefaultMutableTreeNode) {
			setValue(((DefaultMutableTreeNode) value).getUserObject(), selected);
		} else {
			setValue(value, selected);
		}
		return c;
	}

	/** {@inheritDoc} */
	public void updateUI() {
		Component c = getComponent();
		if (c instanceof JComponent) {
			SwingUtilities.updateComponentTreeUI(c);
		}
	}

	/** {@inheritDoc} */
	public void setOpaque(boolean opaque) {
		Component c = getComponent();
		if (c instanceof JComponent) {
			((JComponent) c).setOpaque(opaque);
		}
	}

	/** {@inheritDoc} */
	public boolean isOpaque() {
		Component c = getComponent();
		// Components that are not JComponents are reported as opaque.
		boolean opaque = true;
		if (c instanceof JComponent) {
			opaque = ((JComponent) c).isOpaque();
		}
		return opaque;
	}

	/**
	 * Sets the cell provider which the editor belongs to.
	 * 
	 * @param cp
	 *            the cell provider.
	 */
	public void setCellProvider(CellProvider cp) {
		this.cellProvider = cp;
		cellProvider2Bridge.setCellProvider(cp);
	}

	/**
	 * Return the cell provider which the editor belongs to.
	 * 
	 * @return the cell provider.
	 */
	public CellProvider getCellProvider() {
		return cellProvider;
	}

	private CellProvider2Bridge cellProvider2Bridge = new CellProvider2Bridge();

	CellProvider2 getCellProvider2() {
		return cellProvider2Bridge;
	}

	private CellEditorComponentType cellEditorComponentType = CellEditorComponentType.TEXT_FIELD;

	public CellEditorComponentType getCellEditorComponentType() {
		return cellEditorComponentType;
	}

	/**
	 * Null falls back to TEXT_FIELD, so the getter never returns null. The hook runs even when the
	 * type is unchanged.
	 */
	public void setCellEditorComponentType(CellEditorComponentType cellEditorComponentType) {
		cellEditorComponentType = (cellEditorComponentType != null) ?
				cellEditorComponentType : CellEditorComponentType.TEXT_FIELD;
		this.cellEditorComponentType = cellEditorComponentType;
		cellEditorComponentTypeChanged(cellEditorComponentType);
	}

	void cellEditorComponentTypeChanged(CellEditorComponentType type) {
	}

	/**
	 * 使用此函数来实现编辑器值的基本设置。
	 * <code>setValue</code> 在每次开始编辑一个新值时调用。
	 * 
	 * @param value
	 *            正在编辑的值
	 */
	protected void setValue(Object value, boolean isSelected) {
		// Clearing both flags forces the next tryCommit to call commitEdit again.
		editValid = false;
		editCommitted = false;
		setValue(value);
	}

	/**
	 * 返回编辑器组件。
	 * 
	 * @return 编辑器组件。
	 */
	public abstract Component getComponent();

	/**
	 * 使用此函数来设置编辑器<b>内部状态</b>的值。
	 * 此实现类中的编辑器的值状态是依赖实现的。
	 * 
	 * @param value
	 *            编辑的值。作为一个初始值，或者实现类中的输入验证。实例为 <code>getValue</code>。
	 */
	protected abstract void setValue(Object value);

	/**
	 * 返回编辑值。即编辑器的<b>内部状态</b>。此实现类中的编辑器的值状态是依赖实现的。
	 * 
	 * @return 编辑值。即<b>内部状态</b>的值。
	 */
	protected abstract Object getValue();

	/**
	 * Returns the user edit value. In contrast to
	 * {@link #getValue()} this returns the full content in internal
	 * renderer, even if the user edit input is invalid. To use this, the
	 * <code>AbstractCellEditor</code> implementation must ensure that the
	 * internal state is properly initialized: It must be set on value setting,
	 * and must not be set on parsing input.
	 * <p/>
	 * This implementation calls <code>getValue</code>.
	 * 
	 * @return the value of the edited user input
	 * @see #getValue()
	 */
	protected Object getEditingValue() {
		return getValue();
	}

	/**
	 * 提交当前输入值。即编辑器的<b>内部状态</b>的值。
	 * <p>
	 * 可能抛出 <code>ParseException</code>。 <code>ParseException</code>
	 * 表明验证失败。
	 * 
	 * @throws ParseException
	 */
	protected abstract void commitEdit() throws ParseException;

	/**
	 * Specifies the desired behaviour if editing is stopped. There are three
	 * valid values:
	 * 
	 * <ul>
	 * <li><code>COMMIT</code>: the editor value is committed to the edited cell. On
	 * failure, the editor is left in editing state.</li>
	 * <li><code>COMMIT_OR_REVERT</code>: the editor value is committed to the
	 * edited cell. On failure, editing stops and the value from
	 * <code>getValue</code> is returned.</li>
	 * <li><code>COMMIT_OR_EDITING</code>: the editor value is committed to the
	 * edited cell. On failure, editing stops and
	 * {@link #getEditingValue} returns the user edited value.</li>
	 * </ul>
	 * <p/>
	 * The default value is <code>COMMIT</code>.
	 * 
	 * @param behaviour
	 *            one of the valid values
	 * @throws IllegalArgumentException
	 *             if the parameter is an invalid value
	 */
	public void setEditingStopBehavior(int behaviour) {
		if (behaviour != COMMIT && behaviour != COMMIT_OR_REVERT
				&& behaviour != COMMIT_OR_EDITING) {
			throw new IllegalArgumentException(
					"editingStopBehavior must be one of: "
							+ "COMMIT, COMMIT_OR_REVERT, COMMIT_OR_EDITING");
		}
		this.editingStopBehavior = behaviour;
	}

	/**
	 * Returns the value for the editingStopBehaviour property. This only returns
	 * configured value, it does not guarantee that this is still valid. Editors
	 * must make sure that this implements the contract in
	 * {@link #setEditingStopBehavior(int)}.
	 * 
	 * @return the current setting
	 */
	public int getEditingStopBehavior() {
		return editingStopBehavior;
	}

	/** {@inheritDoc} */
	public Object getCellEditorValue() {
		// Passing true shows error feedback on a failed commit. getItem passes false and shows
		// none.
		return resolveValue(true);
	}

	private Object resolveValue(boolean returnInvalid) {
		Object valueToReturn = null;
		boolean success = tryCommit(returnInvalid);
		// on failure, return the edited value unless reverting
		if (!success && editingStopBehavior != COMMIT_OR_REVERT) {
			valueToReturn = getEditingValue();
		} else {
			valueToReturn = getValue();
		}
		return valueToReturn;
	}

	/**
	 * Specifies the number of clicks needed to start editing.
	 * 
	 * @param count
	 *            an int specifying the number of clicks needed to start editing
	 * @see #getClickCountToStart
	 */
	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	/**
	 * Returns the number of clicks needed to start editing.
	 * 
	 * @return the number of clicks needed to start editing
	 */
	public int getClickCountToStart() {
		return clickCountToStart;
	}

	/** {@inheritDoc} */
	public boolean isCellEditable(EventObject e) {
		if (e instanceof MouseEvent) {
			return ((MouseEvent) e).getClickCount() >= clickCountToStart;
		}
		return true;
	}

	/** {@inheritDoc} */
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	private boolean validateEdit() {
		return tryCommit(true);
	}

	/**
	 * Implemenation detail: leaves the property editCommitted to true, if a
	 * commit actually was done.
	 * 
	 * @param returnInvalid
	 *            whether to show error feedback when the commit fails
	 * @return whether the edited value is valid
	 */
	private boolean tryCommit(boolean returnInvalid) {
		// make sure we only commit once
		if (editCommitted) {
			return editValid;
		}
		editCommitted = false;
		try {
			commitEdit();
			editValid = true;
			editCommitted = true;
		} catch (ParseException e) {
			editValid = false;
			// sets error border
			if (returnInvalid) {
				if (getComponent() instanceof JComponent) {
					((JComponent) getComponent()).setBorder(errorBorder);
				}
				// Runs only when returnInvalid is true, so combo box reads stay silent.
				UIManager.getLookAndFeel().provideErrorFeedback(getComponent());
			}
		}
		return editValid;
	}

	/** {@inheritDoc} */
	public boolean stopCellEditing() {
		// Under COMMIT, invalid input keeps the editor open and returns false. Other behaviours
		// notify listeners even when the value is invalid.
		boolean result = validateEdit();
		if (!result && editingStopBehavior == COMMIT) {
			return false;
		}
		fireEditingStopped();
		return true;
	}

	/** {@inheritDoc} */
	public void cancelCellEditing() {
		// Only listeners are notified. The commit flags and the editor's content stay as they are.
		fireEditingCanceled();
	}

	/** {@inheritDoc} */
	public Component getEditorComponent() {
		return getComponent();
	}

	// --------------------------------- Combo Box Editor

	/** {@inheritDoc} */
	public void setItem(Object item) {
		Component c = getComponent();
		if (c instanceof JComponent) {
			((JComponent) c).setBorder(null);
		}
		// Same reset as setValue(Object, boolean), but combo box editing uses no border.
		editValid = false;
		editCommitted = false;
		setValue(item);
	}

	/** {@inheritDoc} */
	public Object getItem() {
		return resolveValue(false);
	}

	/** {@inheritDoc} */
	public void selectAll() {
		Component c = getComponent();
		if (c instanceof JTextComponent) {
			((JTextComponent) c).selectAll();
		}
	}

	/** {@inheritDoc} */
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	/** {@inheritDoc} */
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	/** {@inheritDoc} */
	public void actionPerformed(ActionEvent e) {
		// Enter commits the text as it is now. Nothing further happens unless editing actually
		// stopped.
		editCommitted = false;
		if (stopCellEditing()) {
			// As a combo box's editor, the combo box and its UI hear of the committed edit, from
			// this editor.
			ActionEvent edited = new ActionEvent(this, e.getID(), e.getActionCommand());
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					((ActionListener) listeners[i + 1]).actionPerformed(edited);
				}
			}
			Container table = getCellArgs().getHost();
			if (table != null) {
				// unless explicitly declared as not to be forwarded
				// do it blindly
				boolean forward = true;
				// Forwarding is on unless the client property is exactly Boolean.TRUE.
				if (table instanceof JComponent) {
					JComponent comp = (JComponent) table;
					forward = !Boolean.TRUE
							.equals(comp
									.getClientProperty("CellEditor.dispatchEventOnStopEditingDisabled"));
				}
				// Only when a key event triggered the action, Enter press and release are replayed
				// on the container so its own Enter key binding also runs.
				if (forward && EventQueue.getCurrentEvent() instanceof KeyEvent) {
					// dispatch PRESS+RELEASE to be fired by table in turn
					table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, e.getWhen(), 0
							, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
					table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_RELEASED, e.getWhen(), 0
							, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
				}
				// Focus returns to the container after editing stops.
				table.requestFocusInWindow();
			}
		}
	}

	// //////// Adapting listener methods - outgoing event fired to changeListeners
	// ///////////

	/**
	 * Adds a listener to the list that is notified each time a change to the model
	 * occurs.
	 * 
	 * @param l
	 *            the <code>CellEditorListener</code> to add
	 */
	public void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	/**
	 * Removes a listener from the list that is notified each time a change to the model
	 * occurs.
	 * 
	 * @param l
	 *            the <code>CellEditorListener</code> to remove
	 */
	public void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}

	/**
	 * Returns an array of all the <code>CellEditorListener</code>s added to this
	 * editor with
	 * <code>addCellEditorListener()</code>.
	 * 
	 * @return all of the <code>CellEditorListener</code>s added
	 */
	public CellEditorListener[] getCellEditorListeners() {
		return listenerList
				.getListeners(CellEditorListener.class);
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type. The event instance is lazily created.
	 * 
	 * @see EventListenerList
	 * @see ChangeEvent
	 */
	protected void fireEditingStopped() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The list holds class and listener pairs, walked from last to first. One ChangeEvent
			// is created on first use and reused for every later notification.
			if (listeners[i] == CellEditorListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((CellEditorListener) listeners[i + 1])
						.editingStopped(changeEvent);
			}
		}
	}

	/**
	 * Notify all listeners that have registered interest for notification on this
	 * event type. The event instance is lazily created.
	 * 
	 * @see EventListenerList
	 * @see ChangeEvent
	 */
	protected void fireEditingCanceled() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CellEditorListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((CellEditorListener) listeners[i + 1])
						.editingCanceled(changeEvent);
			}
		}
	}

	// ///////////////////////// Focus Behaviour ///////////////////////////

	/**
	 * Returns the flag which determines the behaviour if a user starts interaction with
	 * another component during editing. There are 3 options:
	 * <ul>
	 * <li><code>DO_NOTHING_ON_FOCUS_LOST</code>: does nothing, stays in edit
	 * mode</li>
	 * <li><code>STOP_EDITING_ON_FOCUS_LOST</code>: stops editing and commits
	 * edited value if valid</li>
	 * <li><code>CANCEL_EDITING_ON_FOCUS_LOST</code>: cancels editing</li>
	 * </ul>
	 * The default value for editors is
	 * <code>DO_NOTHING_ON_FOCUS_LOST</code>.
	 * 
	 * @return the configured focusLostBehaviour value.
	 */
	public int getFocusLostBehavior() {
		return focusLostBehavior;
	}

	/**
	 * Sets the flag which determines the behaviour if a user starts interaction with
	 * another component during editing. There are 3 options:
	 * <ul>
	 * <li><code>DO_NOTHING_ON_FOCUS_LOST</code>: does nothing, stays in edit
	 * mode</li>
	 * <li><code>STOP_EDITING_ON_FOCUS_LOST</code>: stops editing and commits
	 * edited value if valid</li>
	 * <li><code>CANCEL_EDITING_ON_FOCUS_LOST</code>: cancels editing</li>
	 * </ul>
	 * The default value for editors is
	 * <code>DO_NOTHING_ON_FOCUS_LOST</code>.
	 * 
	 * @param focusLostBehavior
	 *            Sets the behaviour on loss of focus.
	 */
	public void setFocusLostBehavior(int focusLostBehavior) {
		// Out-of-range values are rejected here, so focusLost only has to handle the three
		// constants.
		if (focusLostBehavior != DO_NOTHING_ON_FOCUS_LOST
				&& focusLostBehavior != STOP_EDITING_ON_FOCUS_LOST
				&& focusLostBehavior != CANCEL_EDITING_ON_FOCUS_LOST) {
			throw new IllegalArgumentException(
					"focusLostBehavior must be one of: "
							+ "DO_NOTHING_ON_FOCUS_LOST, "
							+ "STOP_EDITING_ON_FOCUS_LOST, "
							+ "CANCEL_EDITING_ON_FOCUS_LOST");
		}

		this.focusLostBehavior = focusLostBehavior;
	}

	/**
	 * Default implementation does nothing.
	 */
	public void focusGained(FocusEvent e) {
	}

	/**
	 * Implements the default focus lost behaviour defined in
	 * {@link #setFocusLostBehavior(int)}.
	 */
	public void focusLost(FocusEvent e) {
		// DO_NOTHING_ON_FOCUS_LOST falls through both tests and leaves editing active.
		if (focusLostBehavior == STOP_EDITING_ON_FOCUS_LOST) {
			stopCellEditing();
		} else if (focusLostBehavior == CANCEL_EDITING_ON_FOCUS_LOST) {
			cancelCellEditing();
		}
	}

}
