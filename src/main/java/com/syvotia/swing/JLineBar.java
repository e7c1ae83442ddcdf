/*
 * A Swing row-header bar that draws one header cell per line. Line heights live in a SizeModel and
 * the selection in a ListSelectionModel. Hit testing and scrolling are handed to a LineBarUI found
 * through UIManager. Size-model events and geometry setters fire property changes, then revalidate
 * and repaint. Selection events from the model are re-fired to this bar's own listeners by an
 * inner handler, which is attached only when the first listener is added.
 */
package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.event.SizeModelEvent;
import com.syvotia.swing.event.SizeModelListener;
import com.syvotia.swing.plaf.LineBarUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * Description: 行头组件
 * </p>
 * 
 */
@SuppressWarnings("serial")
public class JLineBar extends JComponent implements Accessible, Scrollable {
	/**
	 * UIManager key: registerUI stores the basic UI class name under it, and getUIClassID returns
	 * it.
	 */
	private static final String uiClassID = "LineBarUI";
	private ListSelectionModel selectionModel;
	private ListSelectionListener selectionListener;
	private Component c;
	/**
	 * Sparse map from Integer line number to Icon, used by setIconAt and getIconAt; it stays null
	 * until the first non-null icon is set.
	 */
	private Map lines;
	/**
	 * Only read by createSizeModel at construction; getLineCount asks the size model, and
	 * setLineCount does not update this field.
	 */
	private int lineCount;
	/**
	 * Default height handed to createSizeModel; after construction the height is read from and
	 * written to the size model instead.
	 */
	private int lineHeight = 16;
	private int lineWidth = 24;
	private boolean resizingAllowed = true;
	/**
	 * -1 means no line is being resized; setResizingLine uses -1 to clear the adjusting flag.
	 */
	private int resizingLine = -1;
	private int firstLineIndex;
	private AbstractCellRenderer renderer;
	private SizeModel sizeModel;
	private SizeModelListener sizeModelListener;
	/**
	 * Starts at -1 and is only stored and broadcast by this class.
	 */
	private double zoomFactor = -1;
	/**
	 * Per-instance flag, so each new bar writes the UI default once, on its first updateUI.
	 */
	private boolean registered;
	/**
	 * Starts at 0; setFreezeLine keeps later values within 0..getLineCount()-1.
	 */
	private int freezeLine; // 冻结行

	public JLineBar() {
		this((ListSelectionModel) null);
	}

	public JLineBar(int lineCount) {
		this(lineCount, null);
	}

	public JLineBar(ListSelectionModel selectionModel) {
		this(0, selectionModel);
	}

	/**
	 * lineCount must be assigned before setSizeModel(createSizeModel()), because createSizeModel
	 * reads it. The size model is built before updateUI, so it exists when the UI is installed.
	 */
	public JLineBar(int lineCount, ListSelectionModel selectionModel) {
		setOpaque(true);
		setDoubleBuffered(true);
		setRequestFocusEnabled(false);
		this.lineCount = lineCount;
		// A null argument gets a fresh DefaultListSelectionModel, so the bar never starts without
		// a selection model.
		if (selectionModel == null)
			selectionModel = new DefaultListSelectionModel();
		this.selectionModel = selectionModel;
		setSizeModel(createSizeModel());
		updateUI();
	}

	// 更新UI
	public void updateUI() {
		// Registration has to come first, because UIManager.getUI looks the UI class up by
		// getUIClassID.
		registerUI();
		setUI((LineBarUI) UIManager.getUI(this));
	}

	public LineBarUI getUI() {
		return (LineBarUI) ui;
	}

	public void setUI(LineBarUI ui) {
		super.setUI(ui);
	}

	private void registerUI() {
		if (!registered) {
			// This writes into the global UIManager defaults, so it affects every lookup of this
			// key.
			UIManager.getDefaults().put(uiClassID, "com.syvotia.swing.plaf.basic.BasicLineBarUI");
			registered = true;
		}
	}

	public String getUIClassID() {
		return uiClassID;
	}

	// 设置尺寸模型
	void setSizeModel(SizeModel sizeModel) {
		if (sizeModel == null)
			throw new NullPointerException();
		SizeModel oldValue = this.sizeModel;
		this.sizeModel = sizeModel;
		// The shared listener from getSizeModelListener is moved only when the instance really
		// changes, so it is never added twice to one model.
		if (oldValue != sizeModel) {
			if (oldValue != null)
				oldValue.removeSizeModelListener(sizeModelListener);
			if (sizeModel != null)
				sizeModel.addSizeModelListener(getSizeModelListener());
		}
		// The events and changeAll run even when the same model is set again. The old lineCount
		// value -1 never equals a real count, so the int event is never dropped as unchanged.
		firePropertyChange("sizeModel", oldValue, sizeModel);
		firePropertyChange("lineCount", -1, getLineCount());
		changeAll();
	}

	// 获得尺寸模型
	SizeModel getSizeModel() {
		return sizeModel;
	}

	// 创建尺寸模型
	SizeModel createSizeModel() {
		// The model starts with lineCount lines, each of height lineHeight (16 unless the field
		// was changed first).
		return new DefaultSizeModel("JLineBar SizeModel", lineCount, lineHeight);
	}

	// 获得尺寸模型监听者
	SizeModelListener getSizeModelListener() {
		// Created once and reused, so the same instance that was added can later be removed from a
		// replaced model.
		if (sizeModelListener == null)
			sizeModelListener = createSizeModelListener();
		return sizeModelListener;
	}

	// 创建尺寸模型监听者
	SizeModelListener createSizeModelListener() {
		return new SizeModelHandler();
	}

	/**
	 * Every size-model event ends in changeAll; add and remove also re-broadcast lineCount with
	 * old value -1.
	 */
	private class SizeModelHandler implements SizeModelListener {
		public void sizeAdded(SizeModelEvent e) {
			firePropertyChange("lineCount", -1, getLineCount());
			changeAll();
		}

		public void sizeRemoved(SizeModelEvent e) {
			firePropertyChange("lineCount", -1, getLineCount());
			changeAll();
		}

		public void sizeUpdated(SizeModelEvent e) {
			changeAll();
		}

		public void visibleChanged(SizeModelEvent e) {
			changeAll();
		}
	}

	private void changeAll() {
		// The old value is null and differs from the new one, so the event is always delivered.
		// Listeners learn only that some height changed, not which one.
		firePropertyChange("allLineHeight", null, "allLineHeight");
		revalidate();
		repaint();
	}

	// 创建选择的模型
	protected ListSelectionModel createSelectionModel() {
		return new DefaultListSelectionModel();
	}

	// 获得选择的模型
	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

	// 设置选择的模型
	public void setSelectionModel(ListSelectionModel selectionModel) {
		if (selectionModel == null) {
			throw new IllegalArgumentException("selectionModel must be non null");
		} else {
			// If the forwarding handler already exists, it moves to the new model so registered
			// listeners keep getting events. If it does not exist yet, addListSelectionListener
			// will attach it to whatever model is current then.
			if (this.selectionListener != null) {
				this.selectionModel.removeListSelectionListener(this.selectionListener);
				selectionModel.addListSelectionListener(this.selectionListener);
			}
			ListSelectionModel oldValue = this.selectionModel;
			this.selectionModel = selectionModel;
			firePropertyChange("selectionModel", oldValue, selectionModel);
		}
	}

	// 设置选择模式
	public void setSelectionMode(int selectionMode) {
		getSelectionModel().setSelectionMode(selectionMode);
	}

	// 获得选择模式
	public int getSelectionMode() {
		return getSelectionModel().getSelectionMode();
	}

	// 获得缩放比例
	public double getZoomFactor() {
		return zoomFactor;
	}

	// 设置缩放比例
	public void setZoomFactor(double zoomFactor) {
		double oldValue = this.zoomFactor;
		this.zoomFactor = zoomFactor;
		firePropertyChange("zoomFactor", oldValue, zoomFactor);
		revalidate();
		repaint();
	}

	// 设置调整大小允许标志
	public void setResizingAllowed(boolean resizingAllowed) {
		boolean old = this.resizingAllowed;
		this.resizingAllowed = resizingAllowed;
		firePropertyChange("resizingAllowed", old, resizingAllowed);
	}

	// 获得调整大小允许标志
	public boolean getResizingAllowed() {
		return resizingAllowed;
	}

	// 设置正在调整大小的行
	public void setResizingLine(int line) {
		int oldValue = this.resizingLine;
		this.resizingLine = line;
		if (oldValue != line) {
			if (oldValue != -1)
				setLineHeightIsAdjusting(oldValue, false);
			if (line != -1)
				setLineHeightIsAdjusting(line, true);
		}
	}

	// 获得正在调整大小的行
	public int getResizingLine() {
		return resizingLine;
	}

	// 设置相应的组件
	public void setForComponent(Component c) {
		if (this.c != c) {
			Component oldValue = this.c;
			this.c = c;
			firePropertyChange("forComponent", oldValue, c);
		}
	}

	// 获得相应的组件
	public Component getForComponent() {
		return c;
	}

	// 设置第一行索引
	public void setFirstLineIndex(int firstLineIndex) {
		int oldValue = this.firstLineIndex;
		this.firstLineIndex = firstLineIndex;
		firePropertyChange("firstLineIndex", oldValue, firstLineIndex);
	}

	// 获得第一行索引
	public int getFirstLineIndex() {
		return firstLineIndex;
	}

	// 设置渲染器
	public void setCellRenderer(AbstractCellRenderer renderer) {
		Object oldValue = this.renderer;
		this.renderer = renderer;
		firePropertyChange("cellRenderer", oldValue, renderer);
	}

	// 获得渲染器
	public AbstractCellRenderer getCellRenderer() {
		return renderer;
	}

	public void setFreezeLine(int freezeLine) {
		// Valid range is 0..getLineCount()-1: with 10 lines, 0..9 pass and 10 throws; with zero
		// lines every value throws.
		if (freezeLine < 0 || freezeLine > getLineCount() - 1)
			throw new IllegalArgumentException("line=" + freezeLine + ", line must >= 0 and <= " + (getLineCount() - 1));
		int oldValue = this.freezeLine;
		this.freezeLine = freezeLine;
		firePropertyChange("freezeLine", oldValue, freezeLine);
		repaint();
	}

	public int getFreezeLine() {
		return freezeLine;
	}

	public int getSelectedLine() {
		// Lowest selected index, or -1 when the selection is empty, as ListSelectionModel defines.
		return getSelectionModel().getMinSelectionIndex();
	}

	public void setSelectedLine(int lineno) {
		getSelectionModel().setSelectionInterval(lineno, lineno);
	}

	public int[] getSelectedLines() {
		ListSelectionModel sm = getSelectionModel();
		int iMin = sm.getMinSelectionIndex();
		int iMax = sm.getMaxSelectionIndex();
		// An empty selection yields a zero-length array.
		if (iMin < 0 || iMax < 0)
			return new int[0];
		// The scratch array covers the whole min..max span and is trimmed to the indices really
		// selected. For example, selection {2,5,6} gives a span of 5 slots, n=3, result [2,5,6].
		int[] rvTmp = new int[1 + (iMax - iMin)];
		int n = 0;
		for (int i = iMin; i <= iMax; i++)
			if (sm.isSelectedIndex(i))
				rvTmp[n++] = i;
		int[] rv = new int[n];
		System.arraycopy(rvTmp, 0, rv, 0, n);
		return rv;
	}

	public void setSelectedLines(int[] lines) {
		ListSelectionModel sm = getSelectionModel();
		// Clearing first makes the result exactly the given lines. Duplicates just re-add a
		// one-index interval; a null array throws after the selection has already been cleared.
		sm.clearSelection();
		for (int i = 0; i < lines.length; i++)
			sm.addSelectionInterval(lines[i], lines[i]);
	}

	public int getLineCount() {
		// The count comes from the size model, not from the lineCount field.
		return getSizeModel().getCount();
	}

	public void setLineCount(int lineCount) {
		int oldValue = getLineCount();
		// From 5 to 3 lines, indices 3..4 are removed; from 3 to 5, indices 3..4 are added at the
		// current default height. An equal count does nothing.
		if (oldValue > lineCount) {
			getSizeModel().removeSizes(lineCount, oldValue - 1);
		} else if (oldValue < lineCount) {
			getSizeModel().addSizes(oldValue, lineCount - 1, getLineHeight());
		}
	}

	public void setLineHeight(int lineHeight) {
		// The one-argument form sets the model-wide size; the two-argument form below sets a
		// single line.
		getSizeModel().setSize(lineHeight);
	}

	public int getLineHeight() {
		return getSizeModel().getSize();
	}

	public void setLineHeight(int lineno, int lineHeight) {
		getSizeModel().setSize(lineno, lineHeight);
	}

	public int getLineHeight(int lineno) {
		return getSizeModel().getSize(lineno);
	}

	private void setLineHeightIsAdjusting(int line, boolean isAdjusting) {
		getSizeModel().setSizeIsAdjusting(line, isAdjusting);
	}

	@SuppressWarnings("unused")
	private boolean getLineHeightIsAdjusting(int line) {
		return getSizeModel().getSizeIsAdjusting(line);
	}

	public boolean isFixedLineHeight() {
		return getSizeModel().isFixedSize();
	}

	// 设置行宽度
	public void setLineWidth(int lineWidth) {
		int oldValue = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("lineWidth", oldValue, lineWidth);
		revalidate();
		repaint();
	}

	// 获得行宽度
	public int getLineWidth() {
		return lineWidth;
	}

	public int lineAtPoint(Point point) {
		// The result depends entirely on the installed LineBarUI.
		return getUI().lineAtPoint(this, point);
	}

	public Rectangle getHeaderRect(int line) {
		return getUI().getHeaderRect(this, line);
	}

	public void setIconAt(Icon icon, int lineno) {
		// These line numbers are 1-based, unlike freezeLine and the selection indices: with 4
		// lines, 1..4 pass and 0 throws.
		if (lineno < 1 || lineno > getLineCount()) {
			throw new IllegalArgumentException("lineno is out of bounds");
		} else {
			// Clearing an icon before any was set does nothing and fires no event. Otherwise the
			// event goes from -1 to lineno, so it is not dropped.
			if (icon != null || lines != null) {
				if (icon != null) {
					if (lines == null)
						lines = new HashMap(1);
					lines.put(new Integer(lineno), icon);
				} else if (lines != null) {
					lines.remove(new Integer(lineno));
				}
				firePropertyChange("indexForIcon", -1, lineno);
			}
		}
	}

	public Icon getIconAt(int lineno) {
		if (this.lines == null)
			return null;
		return (Icon) this.lines.get(new Integer(lineno));
	}

	/**
	 * EventListenerList stores class/listener pairs, so the loop walks pairs from the end and
	 * notifies in reverse order of registration. One event, with this bar as its source, is built
	 * lazily and shared.
	 */
	protected void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		Object[] listeners = listenerList.getListenerList();
		ListSelectionEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ListSelectionListener.class) {
				if (e == null)
					e = new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}

	private class ListSelectionHandler implements ListSelectionListener, Serializable {
		public void valueChanged(ListSelectionEvent e) {
			JLineBar.this.fireSelectionValueChanged(e.getFirstIndex(), e.getLastIndex(), e.getValueIsAdjusting());
		}
	}

	public void addListSelectionListener(ListSelectionListener listener) {
		// The handler is attached to the current selection model only once; removing every
		// listener leaves it attached.
		if (this.selectionListener == null) {
			this.selectionListener = new ListSelectionHandler();
			getSelectionModel().addListSelectionListener(this.selectionListener);
		}
		this.listenerList.add(ListSelectionListener.class, listener);
	}

	public void removeListSelectionListener(ListSelectionListener listener) {
		this.listenerList.remove(ListSelectionListener.class, listener);
	}

	public ListSelectionListener[] getListSelectionListeners() {
		return this.listenerList.getListeners(ListSelectionListener.class);
	}

	private Scrollable getScrollable() {
		return getUI().getScrollable(this);
	}

	public Dimension getPreferredScrollableViewportSize() {
		if (getScrollable() != null)
			return getScrollable().getPreferredScrollableViewportSize();
		// Fallback size used when the UI supplies no Scrollable.
		return new Dimension(50, 200);
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return getScrollable().getScrollableUnitIncrement(visibleRect, orientation, direction);
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return getScrollable().getScrollableBlockIncrement(visibleRect, orientation, direction);
	}

	public boolean getScrollableTracksViewportWidth() {
		return getScrollable().getScrollableTracksViewportWidth();
	}

	public boolean getScrollableTracksViewportHeight() {
		return getScrollable().getScrollableTracksViewportHeight();
	}

	protected String paramString() {
		return super.paramString();
	}

	public AccessibleContext getAccessibleContext() {
		// Built on first request and cached in the inherited accessibleContext field.
		if (accessibleContext == null)
			accessibleContext = new AccessibleJLineBar();
		return accessibleContext;
	}

	protected class AccessibleJLineBar extends JComponent.AccessibleJComponent {
		protected AccessibleJLineBar() {
			super();
		}

		public AccessibleRole getAccessibleRole() {
			return XAccessibleRole.LINE_BAR;
		}
	}
}
