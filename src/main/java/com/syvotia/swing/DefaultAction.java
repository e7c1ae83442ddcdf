/*
 * Wraps a Swing Action so that performing it calls a method on a handler chosen by the action
 * command. Command save calls doSave() if it exists, otherwise doSave(ActionEvent). Display
 * properties are copied from the wrapped action at construction, and every later property change
 * on it is copied by name. The source component shows a wait cursor during the call, held in two
 * fields and restored afterwards. The handler lookup runs once, on the first action.
 */
package com.syvotia.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * 当用户使用JButton/JMenuItem/JToolButton等组件的
 * setAction(new DefaultAction(action, handler))后，
 * handler默认响应doCommand()或doCommand(ActionEvent)方法
 */
public class DefaultAction extends AbstractAction {

	private static final Logger log = Logger.getLogger(DefaultAction.class
			.getName());

	private Object handler;

	private Method m1;

	private Method m2;

	public DefaultAction(Action a, Object handler) {
		if (a == null || handler == null) {
			throw new NullPointerException("action and handler cannot be null");
		}
		// Keys are the string values behind the Action constants; for example, Name is
		// Action.NAME.
		this.putValue("Default", a.getValue("Default"));
		Object name = a.getValue("Name");
		this.putValue("Name", name);
		Object shortDescription = a.getValue("ShortDescription");
		// With no short description, the name minus its first bracketed part is used, and the long
		// description falls back to that result.
		if (shortDescription == null && name instanceof String) {
			shortDescription = this.removeBrackets((String) name);
		}
		this.putValue("ShortDescription", shortDescription);
		Object longDescription = a.getValue("LongDescription");
		if (longDescription == null) {
			longDescription = shortDescription;
		}
		this.putValue("LongDescription", longDescription);
		this.putValue("SmallIcon", a.getValue("SmallIcon"));
		this.putValue("ActionCommandKey", a.getValue("ActionCommandKey"));
		this.putValue("AcceleratorKey", a.getValue("AcceleratorKey"));
		this.putValue("MnemonicKey", a.getValue("MnemonicKey"));
		this.handler = handler;
		a.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				putValue(e.getPropertyName(), e.getNewValue());
			}
		});
	}

	/**
	 * Deletes from the first ( through the first ), but only when ( comes first. For example,
	 * Open(O)... becomes Open..., and Save (S) becomes Save followed by a space. Null and
	 * one-character strings return unchanged.
	 */
	private String removeBrackets(String s) {
		if ((s != null) && (s.length() > 1)) {
			StringBuffer sb = new StringBuffer(s);
			int index0 = sb.indexOf("(");
			int index1 = sb.indexOf(")");
			if ((index0 != -1) && (index1 != -1) && (index0 < index1)) {
				sb.delete(index0, index1 + 1);
			}
			return sb.toString();
		}
		return s;
	}

	/**
	 * The cursor is set before the handler runs and restored after it returns. Exceptions thrown
	 * by the handler are caught and logged inside invokeHandlerMethods, so the reset is still
	 * reached.
	 */
	public void actionPerformed(ActionEvent e) {
		findHandlerMethods();
		setCursor(e);
		invokeHandlerMethods(e);
		resetCursor();
	}

	/**
	 * Set by setCursor and cleared by resetCursor; together with oldCursor it carries state
	 * between the two calls of one action.
	 */
	private Component c = null;

	private Cursor oldCursor = null;
	private void setCursor(ActionEvent e) {
		// A source that is not a Component leaves c null, so no cursor changes.
		if (e.getSource() instanceof Component) {
			c = (Component) e.getSource();
		}
		if (c != null) {
			oldCursor = c.getCursor();
			c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	private void resetCursor() {
		if (c != null) {
			c.setCursor(oldCursor);
		}
		c = null;
		oldCursor = null;
	}

	public Object getHandler() {
		return handler;
	}

	/**
	 * Once true, the lookup never repeats, so a later ActionCommandKey change still calls the
	 * methods found first.
	 */
	private boolean finded;

	private void findHandlerMethods() {
		if (!finded) {
			findHandlerMethods0();
			finded = true;
		}
	}

	private void findHandlerMethods0() {
		// A null or empty command leaves both methods null, so the action does nothing.
		String command = (String) this.getValue("ActionCommandKey");
		if (command != null && command.length() > 0) {
			StringBuffer sb = new StringBuffer(2 + command.length());
			sb.append("do");
			sb.append(command);
			// Only the first letter of the command is capitalized; the rest is kept as given.
			sb.setCharAt(2, Character.toUpperCase(sb.charAt(2)));
			String method = sb.toString();
			Class c = handler.getClass();
			try {
				// getMethod finds public methods only, inherited ones included, and treats a null
				// parameter list as no parameters. A missing method is logged only at FINE.
				this.m1 = c.getMethod(method, null);
			} catch (NoSuchMethodException e) {
				error(e);
			} catch (SecurityException e) {
				error(e);
			}
			try {
				this.m2 = c.getMethod(method, new Class[] { ActionEvent.class });
			} catch (NoSuchMethodException e) {
				error(e);
			} catch (SecurityException e) {
				error(e);
			}
		}
	}

	private void invokeHandlerMethods(ActionEvent event) {
		// The no-argument method wins when both exist; the ActionEvent form is used only when it
		// is missing.
		if (m1 != null) {
			try {
				m1.invoke(handler, null);
			} catch (IllegalAccessException e) {
				error(e);
			} catch (IllegalArgumentException e) {
				error(e);
			} catch (InvocationTargetException e) {
				error(e);
			}
		} else if (m2 != null) {
			try {
				m2.invoke(handler, new Object[] { event });
			} catch (IllegalAccessException e) {
				error(e);
			} catch (IllegalArgumentException e) {
				error(e);
			} catch (InvocationTargetException e) {
				error(e);
			}
		}
	}

	/**
	 * Exceptions thrown by the handler are logged at SEVERE with their cause; lookup and access
	 * failures are logged only at FINE.
	 */
	private void error(Exception e) {
		if (e instanceof InvocationTargetException) {
			Throwable t = ((InvocationTargetException) e).getTargetException();
			if (log.isLoggable(Level.SEVERE)) {
				log.log(Level.SEVERE, "error in DefaultAction", t);
			}
		} else {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, "error in DefaultAction", e);
			}
		}
	}
}
