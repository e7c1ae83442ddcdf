/*
 * Extends JList with four view modes, in-place editing of one cell at a time, rubber-band
 * selection started on empty space, and action events fired on repeated clicks or Enter. A single
 * Handler instance receives property, selection, mouse, cell-editor and timer events and routes
 * them back into the list: a viewMode change resets layout orientation and fixed cell size, a slow
 * second press on the same cell arms a one-shot timer that later opens the editor, and any
 * selection change asks the editor to stop or cancel. Editing state lives in editor and
 * editingIndex; startEditingAtIndex sets them and only removeEditor clears them, when the cell
 * editor reports stop or cancel. One-time setup runs from updateUI, which the JList constructors
 * call.
 */
package com.syvotia.swing;

import com.syvotia.swing.cell.AbstractCellEditor;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.DefaultCellEditor;
import com.syvotia.swing.cell.DefaultCellRenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>A list supporting several view modes, in-place cell editing and
 * drag selection.
 */
public class XList extends JList {
	/**
	 * icons are displayed in small scaled size on a neat grid
	 */
	public static final int SMALL_ICON_VIEW_MODE = 0;

	/**
	 * icons are displayed in large scaled size on a neat grid
	 */
	public static final int LARGE_ICON_VIEW_MODE = 1;
	
	/**
	 * icons and details of cell.
	 */
	public static final int LIST_VIEW_MODE = 2;
	
	/**
	 * thumbnails are displayed on a neat grid
	 */
	public static final int THUMBNAILS_VIEW_MODE = 3;

	/**
	 * Holds one of the four mode constants; changed only through setViewMode, whose property event
	 * drives layout and cell sizing.
	 */
	private int viewMode;
	
	private AbstractCellEditor cellEditor;
	
	/**
	 * Non-null exactly while a cell is being edited; isEditing tests this rather than
	 * editingIndex.
	 */
	private Component editor;
	
	/**
	 * Index of the cell under edit, or -1 when none; reset together with editor in removeEditor.
	 */
	private int editingIndex = -1;
	
	/**
	 * Created lazily by getHandler so that init and the timer field initializer share the same
	 * instance.
	 */
	private Handler handler;
	
	/**
	 * Per-mode cell size overrides; null means getCellPreferredSize0 falls back to the matching
	 * static default.
	 */
	private Dimension smallIconSize;
	
	private Dimension largeIconSize;

	private Dimension listSize;

	private Dimension thumbnailsSize;
	
	/**
	 * Fallback sizes per mode; a null fallback makes configureCellPreferredSize clear the fixed
	 * cell size so the list measures cells from the renderer.
	 */
	private static Dimension defaultSmallIconSize;
	
	private static Dimension defaultLargeIconSize = new Dimension(80, 80);
	
	private static Dimension defaultListSize;
	
	private static Dimension defaultThumbnailsSize = new Dimension(130, 150);

	/**
	 * Minimum click count for mouseClicked to fire an action event; 2 means a double click.
	 */
	private int actionClickCount = 2;
	
	private DragSelectionAreaSupport dragSelectionAreaSupport;
	
	/**
	 * Guards init, because updateUI runs first from the JList constructor and again on every
	 * look-and-feel change.
	 */
	private boolean init;
	
	public XList() {
	}

	public XList(ListModel dataModel) {
		super(dataModel);
	}
	
	public XList(Object[] listData) {
		super(listData);
	}
	
	
	/**
	 * Installs drag selection, the default renderer and editor, listeners, the initial view mode
	 * and key bindings. The property listener must be added before setViewMode so the resulting
	 * viewMode event configures layout and cell size.
	 */
	private void init() {
		if (init) return;
		dragSelectionAreaSupport = new DragSelectionAreaSupport(this, new DragSelectionArea() {
			public boolean canStartDragSelection(MouseEvent e) {
				Point p = e.getPoint();
				int index = locToIndex(p);
				
				if (index == -1) return true;
				return false;
			}

			public void adjustSelection(Rectangle area) {
				doAdjustSelection(area);
			}
		});

		putClientProperty("List.isFileList", Boolean.TRUE);
		setCellRenderer(new DefaultCellRenderer());
		setCellEditor(new DefaultCellEditor());
		addPropertyChangeListener(getHandler());
		addMouseListener(getHandler());
		setViewMode(LARGE_ICON_VIEW_MODE);
		addListSelectionListener(getHandler());
		installKeyboardActions();
		init = true;
	}
	
	/**
	 * locationToIndex returns the nearest cell even for a point in empty space, so the hit is
	 * accepted only if the cell bounds contain the point; drag selection therefore starts only off
	 * any cell.
	 */
	private int locToIndex(Point p) {
		int index = locationToIndex(p);
		if(index!=-1){
			Rectangle r=getCellBounds(index, index);
			if(!r.contains(p)){
				index=-1;
			}
		}
		return index;
	}
	
	/**
	 * Selects the contiguous index range between the cells nearest the rectangle's corners, then
	 * drops those outside it. With HORIZONTAL_WRAP and four columns, a rectangle over columns 1
	 * and 2 of rows 0 and 1 gives the range 1 to 6, and cells 3 and 4 are removed. The
	 * value-is-adjusting bracket lets listeners treat the whole change as one, and the previous
	 * lead index is put back.
	 */
	public void doAdjustSelection(Rectangle area) {
		int x2 = area.x + area.width;
		int y2 = area.y + area.height;
		int index1 = locationToIndex(area.getLocation());
		int index2 = locationToIndex(new Point(x2, y2));

		if (index1 != -1 && index2 != -1) {
			ListSelectionModel model = getSelectionModel();
			int leadIndex = model.getLeadSelectionIndex();
			model.setValueIsAdjusting(true);
			model.setSelectionInterval(index1, index2);
			removeSelectionNotInArea(area, model);
			if (model instanceof DefaultListSelectionModel) {
				DefaultListSelectionModel dm = (DefaultListSelectionModel) model;
				dm.moveLeadSelectionIndex(leadIndex);
			}
			
			model.setValueIsAdjusting(false);
		}
	}

	/**
	 * Works on a snapshot of selected indices, so removing entries from the model during the loop
	 * is unaffected.
	 */
	private void removeSelectionNotInArea(Rectangle area, ListSelectionModel model) {
		int[] indices = getSelectedIndices();

		for (int index : indices) {
			Rectangle r = getCellBounds(index, index);

			if (!r.intersects(area)) {
				model.removeSelectionInterval(index, index);
			}
		}
	}

	/**
	 * Runs init before refreshing renderer and editor so a first call from the constructor
	 * installs them; later calls only pass the new look to both.
	 */
	public void updateUI() {
		super.updateUI();
		init();

		AbstractCellRenderer cellRenderer = getCellRenderer0();
		if (cellRenderer != null) {
			cellRenderer.updateUI();
		}
		AbstractCellEditor cellEditor = getCellEditor();
		if (cellEditor != null) {
			cellEditor.updateUI();
		}
	}
	
	/**
	 * Throws IllegalArgumentException for an unknown mode; the "viewMode" event is what applies
	 * the mode, so setting the current value again does nothing.
	 */
	public void setViewMode(int mode) {
		checkViewMode(mode);
		int oldValue = viewMode;
		viewMode = mode;
		firePropertyChange("viewMode", oldValue, mode);
	}

	private void checkViewMode(int mode) {
		if (mode != SMALL_ICON_VIEW_MODE && mode != LARGE_ICON_VIEW_MODE
				&& mode != LIST_VIEW_MODE && mode != THUMBNAILS_VIEW_MODE) {
			throw new IllegalArgumentException("Illegal view mode value");
		}
	}
	
	public int getViewMode() {
		return viewMode;
	}

	/**
	 * The event carries the mode as its old value and the size as its new value;
	 * doCellPreferredSizeChanged reads the mode back from the old value and applies the size only
	 * if that mode is showing.
	 */
	public void setCellPreferredSize(int viewMode, Dimension size) {
		checkViewMode(viewMode);
		switch (viewMode) {
		case SMALL_ICON_VIEW_MODE:
			smallIconSize = size;
			break;
		case LARGE_ICON_VIEW_MODE:
			largeIconSize = size;
			break;
		case LIST_VIEW_MODE:
			listSize = size;
			break;
		case THUMBNAILS_VIEW_MODE:
			thumbnailsSize = size;
			break;
		}
		firePropertyChange("cellPreferredSize", new Integer(viewMode), size);
	}
	
	/**
	 * Returns only an explicitly set size, possibly null; defaults are resolved in
	 * getCellPreferredSize0.
	 */
	public Dimension getCellPreferredSize(int viewMode) {
		checkViewMode(viewMode);
		switch (viewMode) {
		case SMALL_ICON_VIEW_MODE:
			return smallIconSize;
		case LARGE_ICON_VIEW_MODE:
			return largeIconSize;
		case LIST_VIEW_MODE:
			return listSize;
		case THUMBNAILS_VIEW_MODE:
			return thumbnailsSize;
		default:
			return null;
		}
	}
	
	private AbstractCellRenderer getCellRenderer0() {
		ListCellRenderer cellRenderer = getCellRenderer();
		if (cellRenderer instanceof AbstractCellRenderer) {
			return (AbstractCellRenderer) cellRenderer;
		}
		return null;
	}
	
	public void setCellEditor(AbstractCellEditor cellEditor) {
		Object oldValue = this.cellEditor;
		this.cellEditor = cellEditor;
		firePropertyChange("cellEditor", oldValue, cellEditor);
	}
	
	public AbstractCellEditor getCellEditor() {
		return cellEditor;
	}

	public int getActionClickCount() {
		return actionClickCount;
	}

	public void setActionClickCount(int actionClickCount) {
		int oldValue = this.actionClickCount;
		this.actionClickCount = actionClickCount;
		firePropertyChange("actionClickCount", oldValue, actionClickCount);
	}

	/**
	 * Writes through only when the model also implements List; for any other model the edited
	 * value is not stored.
	 */
	public void setElementAt(Object o, int index) {
		if (getModel() instanceof List) {
			((List) getModel()).set(index, o);
		}
	}
	
	public boolean isIndexEditable(int index) {
		return isIndexEditable(index, null);
	}
	
	/**
	 * The index is not consulted; the decision rests on the cell editor and the triggering event,
	 * and is true when there is no editor.
	 */
	public boolean isIndexEditable(int index, EventObject e) {
		if (cellEditor != null) {
			return cellEditor.isCellEditable(e);
		}
		return true;
	}
	
	public boolean isEditing() {
		return editor != null;
	}
	
	/**
	 * Returns true when nothing is being edited; otherwise the editor decides, and on success its
	 * stop event leads to applyEdit and removeEditor.
	 */
	public boolean stopEditing() {
		if (isEditing()) {
			if (getCellEditor().stopCellEditing()) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	public void cancelEditing() {
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
	}
	
	public void startEditingAtIndex(int index) {
		startEditingAtIndex(index, null);
	}

	/**
	 * Edits only a valid, selected, editable cell that is not already being edited. The editor
	 * component is added as a child at the cell's bounds, painted at once and focused; a
	 * triggering mouse event is redispatched to the deepest editor child under the point so the
	 * click also acts inside the editor. The handler is registered on the cell editor here and
	 * removed in removeEditor.
	 */
	public void startEditingAtIndex(int index, EventObject e) {
		if (index < 0 || index >= getModel().getSize()) {
			return;
		}
		if (index == editingIndex) {
			return;
		}
		if (!isIndexEditable(index, e)) {
			return;
		}
		boolean isSelected = isSelectedIndex(index);
		if(!isSelected) return;
		Object value = getModel().getElementAt(index);
		Component editor = cellEditor.getListCellEditorComponent(this, value,
				index, isSelected);
		if (editor == null) return;
		Rectangle rect = getCellBounds(index, index);
		editor.setBounds(rect);
		add(editor);
		editor.validate();
		paintImmediately(rect.x, rect.y, rect.width, rect.height);
		compositeRequestFocus(editor);
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent) e;
			Point p = SwingUtilities.convertPoint(this,
					me.getPoint(), editor);
			Component c = SwingUtilities
					.getDeepestComponentAt(editor, p.x, p.y);
			if (c != null) {
				MouseEvent newme = SwingUtilities.convertMouseEvent(this,
						me, c);
				c.dispatchEvent(newme);
			}
		}

		this.editor = editor;
		editingIndex = index;
		cellEditor.addCellEditorListener(getHandler());
	}
	
	public Component getEditorComponent() {
		return editor;
	}

	/**
	 * Focuses the first suitable target: a focus cycle root's default component, else the next
	 * component after the container in its ancestor's traversal order if it lies inside the
	 * container, else the component itself if focusable; returns what was focused, or null.
	 */
	static Component compositeRequestFocus(Component component) {
		if (component instanceof Container) {
			Container container = (Container) component;
			if (container.isFocusCycleRoot()) {
				FocusTraversalPolicy policy = container
						.getFocusTraversalPolicy();
				Component comp = policy.getDefaultComponent(container);
				if (comp != null) {
					comp.requestFocus();
					return comp;
				}
			}
			Container rootAncestor = container.getFocusCycleRootAncestor();
			if (rootAncestor != null) {
				FocusTraversalPolicy policy = rootAncestor
						.getFocusTraversalPolicy();
				Component comp = policy.getComponentAfter(rootAncestor,
						container);

				if (comp != null && SwingUtilities.isDescendingFrom(comp, container)) {
					comp.requestFocus();
					return comp;
				}
			}
		}
		if (component.isFocusable()) {
			component.requestFocus();
			return component;
		}
		return null;
	}
	
	public int getEditingIndex() {
		return editingIndex;
	}

	/**
	 * Copies the editor's value into the model at the edited index; called before removeEditor in
	 * editingStopped, because removeEditor resets editingIndex.
	 */
	private void applyEdit() {
		if (editor != null && editingIndex != -1) {
			setElementAt(getCellEditor().getCellEditorValue(), editingIndex);
		}
	}
	
	/**
	 * Records whether focus was in the list or inside the editor before removing it, since removal
	 * drops that focus; if so, focus returns to the list after the edited cell is repainted.
	 */
	private void removeEditor() {
		if (editor != null) {
			boolean requestFocus = hasFocus()
					|| SwingUtilities.findFocusOwner(editor) != null;

			remove(editor);
			getCellEditor().removeCellEditorListener(handler);

			if (editingIndex != -1) {
				Rectangle rect = getCellBounds(editingIndex, editingIndex);

				paintImmediately(rect.x, rect.y, rect.width, rect.height);
			}
			editor = null;
			editingIndex = -1;
			if (requestFocus) {
				requestFocus();
			}
		}
	}
	
	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}
	
	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	public ActionListener[] getActionListeners() {
		return listenerList
				.getListeners(ActionListener.class);
	}

	/**
	 * Walks the listener array backwards in class/listener pairs, notifying only ActionListener
	 * entries, most recently added first.
	 */
	protected void fireActionPerformed(ActionEvent e) {
		Object[] listeners = listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}
	
	/**
	 * Draws the drag selection rectangle after the cells so it appears on top of them.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		dragSelectionAreaSupport.paintDragSelectionArea(g);
	}
	
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	private void configureFileListProperty(int viewMode) {
		if (viewMode == SMALL_ICON_VIEW_MODE
				|| viewMode == LIST_VIEW_MODE) {
			putClientProperty("List.isFileList", Boolean.TRUE);
		} else {
			putClientProperty("List.isFileList", Boolean.FALSE);
		}
	}

	/**
	 * HORIZONTAL_WRAP fills rows left to right for the icon and thumbnail modes, VERTICAL_WRAP
	 * fills columns for list mode. The mode label is stored on the list and on the renderer and
	 * editor components so they can change their look; list mode shares the "SmallIcon" label.
	 */
	private void doViewModeChanged(PropertyChangeEvent e) {
		Integer i = (Integer) e.getNewValue();
		int mode = i.intValue();
		// viewmode will let renderer renders different look
		switch (mode) {
		case LARGE_ICON_VIEW_MODE:
		case SMALL_ICON_VIEW_MODE:
		case THUMBNAILS_VIEW_MODE:
			setLayoutOrientation(JList.HORIZONTAL_WRAP);
			break;
		case LIST_VIEW_MODE:
			setLayoutOrientation(JList.VERTICAL_WRAP);
			break;
		}
		String s = null;
		
		if (mode == LARGE_ICON_VIEW_MODE) {
			s = "LargeIcon";
		} else if (mode == THUMBNAILS_VIEW_MODE) {
			s = "Thumbnails";
		} else {
			s = "SmallIcon";
		}
		configureCellPreferredSize(mode);
		putClientProperty("XList.viewMode", s);
		
		if (getCellRenderer0() != null) {
			Component renderer = getCellRenderer0().getComponent();
			if (renderer instanceof JComponent) {
				((JComponent) renderer).putClientProperty("viewMode", s);
			}
		}
		if (getCellEditor() != null) {
			Component editor = getCellEditor().getComponent();
			if (editor instanceof JComponent) {
				((JComponent) editor).putClientProperty("viewMode", s);
			}
		}
	
	}
	
	/**
	 * Replacing a null renderer with a default fires this event again, and the second pass copies
	 * the current view-mode label onto the new renderer.
	 */
	private void doCellRendererChanged(PropertyChangeEvent e) {
		if (e.getNewValue() == null) { // Let us ensure this not null
			setCellRenderer(new DefaultCellRenderer());
		} else {
			String s = (String) getClientProperty("XList.viewMode");
			if (getCellRenderer0() != null) {
				Component renderer = getCellRenderer0().getComponent();
				if (renderer instanceof JComponent) {
					((JComponent) renderer).putClientProperty(
							"viewMode", s);
				}
			}
		}
	}

	private void doCellEditorChanged(PropertyChangeEvent e) {
		if (e.getNewValue() == null) {
			// Let us ensure this is not null
			setCellEditor(new DefaultCellEditor());
		} else {
			String s = (String) getClientProperty("XList.viewMode");
			Component editor = getCellEditor().getComponent();
			if (editor instanceof JComponent) {
				((JComponent) editor).putClientProperty(
						"viewMode", s);
			}
		}
	}

	/**
	 * The old value holds the mode, as set up in setCellPreferredSize.
	 */
	private void doCellPreferredSizeChanged(PropertyChangeEvent e) {
		int viewMode = ((Integer) e.getOldValue()).intValue();

		if (viewMode == getViewMode()) {
			configureCellPreferredSize(viewMode);
		}
	}
	
	/**
	 * A width and height of -1 leave sizing to the renderer; otherwise every cell gets the same
	 * fixed size, for example 130 by 150 for thumbnails when no override is set.
	 */
	private void configureCellPreferredSize(int mode) {
		Dimension d = getCellPreferredSize0(mode);
		if (d == null) {
			setFixedCellWidth(-1);
			setFixedCellHeight(-1);
		} else {
			setFixedCellWidth(d.width);
			setFixedCellHeight(d.height);
		}
	}

	private Dimension getCellPreferredSize0(int viewMode) {
		Dimension d = getCellPreferredSize(viewMode);
		if (d == null) {
			switch (viewMode) {
			case SMALL_ICON_VIEW_MODE:
				return defaultSmallIconSize;
			case LARGE_ICON_VIEW_MODE:
				return defaultLargeIconSize;
			case LIST_VIEW_MODE:
				return defaultListSize;
			case THUMBNAILS_VIEW_MODE:
				return defaultThumbnailsSize;
			default:
				return null;
			}
		}else{
			return d;
		}
	}
	
	/**
	 * One-shot delayed-edit timer; created after the super constructor, by which time init has
	 * already created the handler it reuses.
	 */
	private Timer timer = createTimer();

	/**
	 * Candidate cell for delayed editing, separate from editingIndex; -1 when none.
	 */
	private int index = -1;

	/**
	 * Single listener for all list, mouse, cell editor and timer events; its actionPerformed is
	 * the timer callback.
	 */
	class Handler implements CellEditorListener,
			PropertyChangeListener, ListSelectionListener, ActionListener, MouseListener {
		/**
		 * Fires 1200 ms after an arming press; editing opens only if the candidate is still
		 * selected, and the candidate is cleared either way.
		 */
		public void actionPerformed(ActionEvent e) {
			int index = getTempEditingIndex();
			if (index != -1 && isSelectedIndex(index)) {
				startEditingAtIndex(getTempEditingIndex());
			}
			cancelTimerEditing();
		}

		public void editingStopped(ChangeEvent e) {
			applyEdit();
			removeEditor();
		}

		public void editingCanceled(ChangeEvent e) {
			removeEditor();
		}
		
		public void propertyChange(PropertyChangeEvent e) {
			String property = e.getPropertyName();
			if (property == "viewMode") {
				doViewModeChanged(e);
			} else if (property == "cellRenderer") {
				doCellRendererChanged(e);
			} else if (property == "cellEditor") {
				doCellEditorChanged(e);
			} else if (property.equals("cellPreferredSize")) {
				doCellPreferredSizeChanged(e);
			}
		}
		
		/**
		 * Any selection change ends an edit, committing if the editor allows and cancelling
		 * otherwise.
		 */
		public void valueChanged(ListSelectionEvent e) {
			if (isEditing()) {
				if (!stopEditing()) {
					cancelEditing();
				}
			}
		}
		
		private boolean shouldIgnore(MouseEvent e) {
			return e.isConsumed()
					|| !SwingUtilities.isLeftMouseButton(e)
					|| !isEnabled();
		}
		
		/**
		 * The first press on a cell only records it as the candidate. A later press on that same
		 * cell, whose click count is within the editor's click count to start, starts the timer; a
		 * further such press while the timer runs stops it and clears the candidate, so rapid
		 * repeated presses do not open the editor.
		 */
		public void mousePressed(MouseEvent e) {
			if (shouldIgnore(e)) {
				return;
			}
			int index = locationToIndex(e.getPoint());
			if (index != -1) {
				if (index != getTempEditingIndex()) {
					setTempEditingIndex(index);
					return;
				}
				int clickCount = e.getClickCount();
				if (cellEditor.getClickCountToStart() >= clickCount) {
					if (!timer.isRunning()) {
						timer.start();
						setTempEditingIndex(index);
					} else {
						timer.stop();
						setTempEditingIndex(-1);
					}
				}
			}

		}
		
		/**
		 * At the action click count, any edit is ended and a pending delayed edit is cancelled
		 * before the "mouse-click" action is fired, so a double click never also opens the editor.
		 */
		public void mouseClicked(MouseEvent e) {
			if (shouldIgnore(e))  return;
			Point p = e.getPoint();
			int count = e.getClickCount();
			if (count >= getActionClickCount()) {
				if (isEditing()) {
					if (!stopEditing()) {
						cancelEditing();
					}
				}
				cancelTimerEditing();
				int index = locationToIndex(p);
				if(index == -1) return;
				ActionEvent event = new ActionEvent(e.getSource(), 0, MOUSE_CLICK_COMMAND, 0);
				fireActionPerformed(event);
			}
		}
		
		public void mouseReleased(MouseEvent e) {
			
		}
		
		public void mouseEntered(MouseEvent e) {
			
		}

		public void mouseExited(MouseEvent e) {
			
		}

	}
	
	/**
	 * 1200 ms delay with no repeats; the handler's actionPerformed is the callback.
	 */
	private Timer createTimer() {
		Timer timer = new Timer(1200, getHandler());
		timer.setRepeats(false);

		return timer;
	}

	private void setTempEditingIndex(int index) {
		this.index = index;
	}

	private int getTempEditingIndex() {
		return index;
	}

	/**
	 * Clears the candidate even when the timer is idle, so the next press is again treated as a
	 * first press.
	 */
	private void cancelTimerEditing() {
		if (timer.isRunning()) {
			timer.stop();
		}
		setTempEditingIndex(-1);
	}
	
	/**
	 * Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so F2, Escape and Enter also reach the list
	 * while focus is in the editor component, which is a child of the list.
	 */
	private void installKeyboardActions() {
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = getActionMap();
		
		if(inputMap != null && actionMap != null) {
			inputMap.put(KeyStroke.getKeyStroke("F2"), "startEditing");
			inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "cancelEditing");
			inputMap.put(KeyStroke.getKeyStroke("ENTER"), "fireAction");
	
			actionMap.put("startEditing", new Actions(Actions.START_EDITING));
			actionMap.put("cancelEditing", new Actions(Actions.CANCEL_EDITING));
			actionMap.put("fireAction", new Actions(Actions.FIRE_ACTION));
		}
	}
	
	private void uninstallKeyboardActions() {
		
	}
	
	private static final String MOUSE_CLICK_COMMAND = "mouse-click";
	
	static class Actions extends AbstractAction {
		private static final String START_EDITING = "startEditing";

		private static final String CANCEL_EDITING = "cancelEditing";

		private static final String FIRE_ACTION = "fireAction";

		private String name;
		
		public Actions(String name) {
			super(name);
			this.name = name;
		}

		/**
		 * F2 edits the selected cell: it does nothing if that cell is already being edited,
		 * otherwise it ends any other edit first; a selected index of -1 is rejected by the range
		 * check in startEditingAtIndex. Enter commits an open edit instead of firing an action.
		 */
		public void actionPerformed(ActionEvent e) {
			XList list = (XList) e.getSource();
			if (list != null) {
				if (name == START_EDITING) {
					int index = list.getSelectedIndex();
					
					if (list.isEditing()) {
						if (list.getEditingIndex() == index) {
							return;
						}
						if (!list.stopEditing()) {
							list.cancelEditing();
						}
					}
					
					if (list.isIndexEditable(index)) {
						list.startEditingAtIndex(index);
					}
				} else if (name == CANCEL_EDITING) {
					if (list.isEditing()) {
						list.cancelEditing();
					}
				} else if (name == FIRE_ACTION) {
					if (list.isEditing()) {
						list.stopEditing();
					} else {
						list.fireActionPerformed(new ActionEvent(list, e.getID(), e.getActionCommand(), e.getModifiers()));
					}
				}
			}
		}
	}

}
