/*
 * Resolves the renderer and editor for a value's class by walking from the class up its superclass
 * chain. At each name it asks a nested user-only manager first and then the built-in defaults.
 * Each name maps either to an implementation class name, which is instantiated by reflection on
 * first use and stored back in its place, or to that instance, so one shared instance serves each
 * registered name. The add, remove and clear methods edit only the nested manager and drop its
 * matching cache entry.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.AbstractCellEditor;
import com.syvotia.swing.cell.AbstractCellRenderer;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * 根据值的类型提供Cell的Renderer/Editor，用户注册的Renderer/Editor优先
 */
public class CellManager {

	private static final Logger log = Logger.getLogger(CellManager.class
			.getName());

	/**
	 * Keyed by class name. A value is either an implementation class name not yet instantiated or
	 * the instance that replaced it on first lookup. Blob and Clob name the same renderer class,
	 * but each key gets its own instance.
	 */
	private Map classToRenderer = new HashMap();

	private Map classToEditor = new HashMap();

	/**
	 * Maps a Class to its renderer for exact-name hits only. For Integer the walk reaches Number
	 * and caches under Number.class, not Integer.class, so Integer walks again each time but stops
	 * at the Number cache entry.
	 */
	private Map cacheClassToRenderer = new HashMap();

	private Map cacheClassToEditor = new HashMap();

	/**
	 * Null inside the nested manager itself, which stops delegation one level down. The public
	 * constructor sets it after this(true) has installed the defaults.
	 */
	private CellManager userCellManager;

	public CellManager() {
		this(true);
		userCellManager = new CellManager(false);
	}

	/**
	 * With installDefault false all maps start empty, as they do for the nested user manager.
	 */
	private CellManager(boolean installDefault) {
		if (installDefault) {
			createDefaultRenderers();
			createDefaultEditors();
		}
	}

	private static CellManager userCellManager() {
		return new CellManager(false);
	}

	/**
	 * Only entries already instantiated are refreshed; names still held as strings are skipped.
	 * The cache maps hold the same instances as the name maps, so they need no pass of their own.
	 */
	public void updateUI() {
		for (Iterator i = this.classToRenderer.values().iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof AbstractCellRenderer) {
				((AbstractCellRenderer) o).updateUI();
			} else if (o instanceof Component) {
				SwingUtilities.updateComponentTreeUI((Component) o);
			}
		}
		for (Iterator i = this.classToEditor.values().iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof AbstractCellEditor) {
				((AbstractCellEditor) o).updateUI();
			} else if (o instanceof Component) {
				SwingUtilities.updateComponentTreeUI((Component) o);
			}
		}
		if (userCellManager != null) {
			userCellManager.updateUI();
		}
	}

	/**
	 * User entries are searched along the whole chain before any default, so a user renderer for
	 * java.lang.Object beats the default String renderer for String. Without user entries any
	 * class ends at the default Object entry. An interface Class, or a primitive other than
	 * boolean, has no superclass and yields null unless its own name is registered.
	 */
	public AbstractCellRenderer getCellRenderer(Class c) {
		if (userCellManager != null) {
			AbstractCellRenderer userRenderer = userCellManager
					.getCellRenderer(c);
			if (userRenderer != null) {
				return userRenderer;
			}
		}
		if (c != null) {
			AbstractCellRenderer renderer = (AbstractCellRenderer) this.cacheClassToRenderer
					.get(c);
			if (renderer != null) {
				return renderer;
			}
			// The String overload may create the instance here; only this exact-name hit is cached
			// under c.
			renderer = getCellRenderer(c.getName());
			if (renderer != null) {
				this.cacheClassToRenderer.put(c, renderer);
				return renderer;
			}
			// Climbs one level per call; Object's superclass is null, which ends the walk.
			return getCellRenderer(c.getSuperclass());
		}
		return null;
	}

	/**
	 * A null or unregistered name returns null. A string value is loaded, built with its
	 * no-argument constructor and stored in place of the string, so later calls return the same
	 * instance.
	 */
	public AbstractCellRenderer getCellRenderer(String className) {
		if (userCellManager != null) {
			AbstractCellRenderer userRenderer = userCellManager
					.getCellRenderer(className);
			if (userRenderer != null) {
				return userRenderer;
			}
		}
		Object o = classToRenderer.get(className);
		if (o instanceof String) {
			try {
				Class c = Class.forName((String) o);
				AbstractCellRenderer renderer = (AbstractCellRenderer) c
						.newInstance();
				classToRenderer.put(className, renderer);
				return renderer;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else if (o instanceof AbstractCellRenderer) {
			return (AbstractCellRenderer) o;
		}
		return null;
	}

	/**
	 * Mirrors getCellRenderer(Class) over the editor maps, in the same order: user manager, cache,
	 * exact name, then superclass.
	 */
	public AbstractCellEditor getCellEditor(Class c) {
		if (userCellManager != null) {
			AbstractCellEditor userEditor = userCellManager.getCellEditor(c);
			if (userEditor != null) {
				return userEditor;
			}
		}
		if (c != null) {
			AbstractCellEditor editor = (AbstractCellEditor) this.cacheClassToEditor
					.get(c);
			if (editor != null) {
				return editor;
			}
			editor = getCellEditor(c.getName());
			if (editor != null) {
				this.cacheClassToEditor.put(c, editor);
				return editor;
			}
			return getCellEditor(c.getSuperclass());
		}
		return null;
	}

	/**
	 * Uses the same lazy instantiation as the renderer overload. The first successful call swaps
	 * the class name for a shared editor instance; a failure prints a trace, returns null and
	 * leaves the name in place for a retry.
	 */
	public AbstractCellEditor getCellEditor(String className) {
		if (userCellManager != null) {
			AbstractCellEditor userEditor = userCellManager
					.getCellEditor(className);
			if (userEditor != null) {
				return userEditor;
			}
		}
		Object o = classToEditor.get(className);
		if (o instanceof String) {
			try {
				Class c = Class.forName((String) o);
				AbstractCellEditor editor = (AbstractCellEditor) c
						.newInstance();
				classToEditor.put(className, editor);
				return editor;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else if (o instanceof AbstractCellEditor) {
			return (AbstractCellEditor) o;
		}
		return null;
	}

	/**
	 * Keys are class names, so the Formula key is a string literal and needs no loaded class.
	 * boolean.class.getName() is boolean, which maps the primitive type to the Boolean renderer
	 * class.
	 */
	private void createDefaultRenderers() {
		classToRenderer.put(java.lang.Object.class.getName(),
				"com.syvotia.swing.cell.ObjectCellRenderer");
		classToRenderer.put(java.lang.Boolean.class.getName(),
				"com.syvotia.swing.cell.BooleanCellRenderer");
		classToRenderer.put(java.lang.String.class.getName(),
				"com.syvotia.swing.cell.StringCellRenderer");
		classToRenderer.put(java.util.Date.class.getName(),
				"com.syvotia.swing.cell.DateCellRenderer");
		classToRenderer.put(java.lang.Number.class.getName(),
				"com.syvotia.swing.cell.NumberCellRenderer");
		classToRenderer.put(java.math.BigDecimal.class.getName(),
				"com.syvotia.swing.cell.BigDecimalCellRenderer");
		classToRenderer.put(java.math.BigInteger.class.getName(),
				"com.syvotia.swing.cell.BigIntegerCellRenderer");
		classToRenderer.put(java.net.URL.class.getName(),
				"com.syvotia.swing.cell.URLCellRenderer");
		classToRenderer.put(java.sql.Blob.class.getName(),
				"com.syvotia.swing.cell.StreamCellRenderer");
		classToRenderer.put(java.sql.Clob.class.getName(),
				"com.syvotia.swing.cell.StreamCellRenderer");
		classToRenderer.put("com.syvotia.formula.Formula",
				"com.syvotia.swing.cell.FormulaCellRenderer");
		classToRenderer.put(boolean.class.getName(),
				"com.syvotia.swing.cell.BooleanCellRenderer");
	}

	private void createDefaultEditors() {
		classToEditor.put(java.lang.Object.class.getName(),
				"com.syvotia.swing.cell.ObjectCellEditor");
		classToEditor.put(java.lang.Boolean.class.getName(),
				"com.syvotia.swing.cell.BooleanCellEditor");
		classToEditor.put(java.lang.String.class.getName(),
				"com.syvotia.swing.cell.StringCellEditor");
		classToEditor.put(java.util.Date.class.getName(),
				"com.syvotia.swing.cell.DateCellEditor");
		classToEditor.put(java.lang.Number.class.getName(),
				"com.syvotia.swing.cell.NumberCellEditor");
		classToEditor.put(java.math.BigDecimal.class.getName(),
				"com.syvotia.swing.cell.BigDecimalCellEditor");
		classToEditor.put(java.math.BigInteger.class.getName(),
				"com.syvotia.swing.cell.BigIntegerCellEditor");
		classToEditor.put(java.net.URL.class.getName(),
				"com.syvotia.swing.cell.URLCellEditor");
		classToEditor.put(java.sql.Blob.class.getName(),
				"com.syvotia.swing.cell.StreamCellEditor");
		classToEditor.put(java.sql.Clob.class.getName(),
				"com.syvotia.swing.cell.StreamCellEditor");
		classToEditor.put("com.syvotia.formula.Formula",
				"com.syvotia.swing.cell.FormulaCellEditor");
		classToEditor.put(boolean.class.getName(),
				"com.syvotia.swing.cell.BooleanCellEditor");
	}

	/**
	 * Registers in the nested user manager, so the entry beats the defaults for this class and for
	 * subclasses with no closer user entry. The user cache holds only exact-name hits, so dropping
	 * the entry for Class.forName(className) is enough. If that name can't be loaded here, nothing
	 * is removed and the failure is logged only at FINEST.
	 */
	public void addUserCellEditor(String className, String editorClassName) {
		if (className == null) {
			throw new NullPointerException("className cannot be null");
		}
		if (editorClassName == null) {
			throw new NullPointerException("editorClassName cannot be null");
		}
		if (this.userCellManager != null) {
			try {
				Class c = Class.forName(className);
				this.userCellManager.cacheClassToEditor.remove(c);
			} catch (ClassNotFoundException ex) {
				if (log.isLoggable(Level.FINEST)) {
					log.log(Level.FINEST, "remove cache editor failed", ex);
				}
			}
			this.userCellManager.classToEditor.put(className, editorClassName);
		}
	}

	/**
	 * Drops the user entry and its cached instance, so lookups for that class fall back to the
	 * defaults.
	 */
	public void removeUserCellEditor(String className) {
		if (className == null) {
			throw new NullPointerException("className cannot be null");
		}
		if (this.userCellManager != null) {
			try {
				Class c = Class.forName(className);
				this.userCellManager.cacheClassToEditor.remove(c);
			} catch (ClassNotFoundException ex) {
				if (log.isLoggable(Level.FINEST)) {
					log.log(Level.FINEST, "remove cache editor failed", ex);
				}
			}
			this.userCellManager.classToEditor.remove(className);
		}
	}

	/**
	 * Empties both user editor maps; default entries and their instances stay.
	 */
	public void clearUserCellEditor() {
		if (this.userCellManager != null) {
			this.userCellManager.classToEditor.clear();
			this.userCellManager.cacheClassToEditor.clear();
		}
	}

	/**
	 * Same steps as addUserCellEditor, applied to the renderer maps.
	 */
	public void addUserCellRenderer(String className, String rendererClassName) {
		if (className == null) {
			throw new NullPointerException("className cannot be null");
		}
		if (rendererClassName == null) {
			throw new NullPointerException("rendererClassName cannot be null");
		}
		if (this.userCellManager != null) {
			try {
				Class c = Class.forName(className);
				this.userCellManager.cacheClassToRenderer.remove(c);
			} catch (ClassNotFoundException ex) {
				if (log.isLoggable(Level.FINEST)) {
					log.log(Level.FINEST, "remove cache renderer failed", ex);
				}
			}
			this.userCellManager.classToRenderer
					.put(className, rendererClassName);
		}
	}

	/**
	 * Same steps as removeUserCellEditor, applied to the renderer maps.
	 */
	public void removeUserCellRenderer(String className) {
		if (className == null) {
			throw new NullPointerException("className cannot be null");
		}
		if (this.userCellManager != null) {
			try {
				Class c = Class.forName(className);
				this.userCellManager.cacheClassToRenderer.remove(c);
			} catch (ClassNotFoundException ex) {
				if (log.isLoggable(Level.FINEST)) {
					log.log(Level.FINEST, "remove cache renderer failed", ex);
				}
			}
			this.userCellManager.classToRenderer.remove(className);
		}
	}

	public void clearUserCellRenderer() {
		if (this.userCellManager != null) {
			this.userCellManager.classToRenderer.clear();
			this.userCellManager.cacheClassToRenderer.clear();
		}
	}
}
