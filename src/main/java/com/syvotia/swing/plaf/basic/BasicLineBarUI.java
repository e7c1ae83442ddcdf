/*
 * Supplies the basic look-and-feel delegate for JLineBar by filling the bar with one JList whose
 * model yields line numbers, and keeps that list in step with the bar and with the component the
 * bar numbers. installUI decodes the arrow/number flags, builds the list, then hooks a Handler
 * that turns each bar property change into a list update; uninstallUI undoes these steps in
 * reverse. For a JTable the list gets a TableHandler that selects rows and resizes lines by
 * dragging; for a text component a TextComponentHandler sets the line count from the document and
 * the line height from the font. The list paints and hit-tests with the bar's vertical zoom and an
 * optional frozen top region.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JLineBar;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.plaf.LineBarUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * 行条ui类
 */
public class BasicLineBarUI extends LineBarUI{
	
	// lineBar属性
	private JLineBar lineBar;
	
    // 监听器
    private Handler handler;
    
    // 保存每种组件的自定义监听器
    private Object forComponentHandler;
    
    // 显示的主要list
    private JList list;
    
    // 显示箭头图标
    private boolean showArrowIcon;
    // 显示行号
    private boolean showLineNumber;
    
    /**
     * Returns a fresh delegate per component, because each instance holds per-bar state (the bar,
     * its list, its handlers).
     */
    public static ComponentUI createUI( JComponent c ){
        return new BasicLineBarUI();
    }

    /**
     * The order matters: the flags are decoded before the list exists so its renderers read the
     * right values, and listeners come last so no property event reaches a list that has not been
     * built yet.
     */
    public void installUI(JComponent c) {
        lineBar = (JLineBar) c;
        
        this.installDefaults();
        this.installComponents();
        this.installListeners();
    }

    /**
     * Runs the install steps in reverse; listeners go first so no later property event reaches the
     * list after it has been cleared.
     */
    public void uninstallUI(JComponent c) {
    	// uninstall listener
    	this.uninstallListeners();
    	this.uninstallComponents();
    	this.uninstallDefaults();
        
        lineBar = null;
    }
    
    /**
     * Install the defaults
     */
    protected void installDefaults() {
        // A missing or non-Boolean property falls back to the decode defaults: no arrow icon, and
        // line numbers shown.
        this.decodeShowArrowIcon(lineBar.getClientProperty("JLineBar.showArrowIcon"));
        this.decodeShowLineNumber(lineBar.getClientProperty("JLineBar.showLineNumber"));
    }
    
    /**
     * Uninstall the defaults
     */
    protected void uninstallDefaults() {
    }
    
    /**
     * The list is created before configureComponent runs, because the component handlers attach
     * themselves to it.
     */
    protected void installComponents() {
    	lineBar.setLayout(new BorderLayout());
    	lineBar.add(this.createList(), BorderLayout.CENTER);
    	
    	this.configureComponent(lineBar.getForComponent());
    }
    
    protected void uninstallComponents() {
    	// Must run before the list is dropped, since unhooking the table or text handlers touches
    	// the list.
    	unconfigureComponent(lineBar.getForComponent());
    	lineBar.removeAll();
    	lineBar.setLayout(null);
    	list = null;
    }
    
    /**
     * 创建主要List
     * 
     * @return List
     */
    private JList createList() {
    	// The anonymous JList carries the zoom and freeze logic for painting, sizing and mouse
    	// coordinates, so the bar itself only hosts it.
    	list = new JList(this.createListModel(lineBar.getLineCount())){
    		
    		// 重写此方法以删除列表默认的鼠标监听器，自定义的监听器保留
    		@Override
    		public void updateUI(){
    			// super.updateUI installs the look-and-feel mouse listeners; they are stripped
    			// right after, here and again on each later look-and-feel change, so row selection
    			// comes only from the handlers marked PrivateListener.
    			super.updateUI();
    			// 删除列表默认的鼠标移动监听器
		        MouseMotionListener mouseMotionListeners[] =
    	        getListeners(MouseMotionListener.class);
    	        int motionCount = mouseMotionListeners.length;
    	        for( int i=0; i<motionCount; i++ ){
    	            if( !(mouseMotionListeners[i] instanceof PrivateListener) ){
    	                removeMouseMotionListener(mouseMotionListeners[i]);
    	            }
    	        }
    	        
    	        // 删除列表默认的鼠标单击监听器
    	        MouseListener mouseListeners[] =
    	        getListeners(MouseListener.class);
    	        int mouseCount = mouseListeners.length;
    	        for( int i=0; i<mouseCount; i++ ){
    	            if( !(mouseListeners[i] instanceof PrivateListener) ){
    	                removeMouseListener(mouseListeners[i]);
    	            }
    	        }
    		}
    		
    		// Scales only the y axis, so rows grow taller while the numbers keep their width; a
    		// factor of 1.0, zero or a negative value leaves the graphics unchanged.
    		private void configureGraphics(Graphics g) {
    			/*
    			 * 行条缩放支持！只在纵向缩放
    			 */
    			double factor = lineBar.getZoomFactor();
    			if( ! (factor > 0.0 && factor != 1.0) ){
    				return;
    			}
    			((Graphics2D)g).scale(1.0, factor);
    		}
    		
    		@Override
    		protected void paintComponent(Graphics g) {
    			// A freeze line is honoured only when it lies in 1..lineCount-1; otherwise the
    			// list paints in one pass.
    			int freezeLine = lineBar.getFreezeLine();
    			if( ! (freezeLine > 0 &&  freezeLine <= lineBar.getLineCount() - 1) ){
    				this.paintImpl(g);
    				return;
    			}
    			
    			// cellBounds.y is the top of the freeze line in list coordinates, that is the
    			// height of the frozen lines above it.
    			Rectangle cellBounds = lineBar.getHeaderRect(freezeLine);
    			Rectangle clip = this.getVisibleRect();
    			Graphics2D g2 = ((Graphics2D)g);
    			AffineTransform at = g2.getTransform();
    			Rectangle clipOld = g.getClipBounds();
    			// The first pass clips to a strip at the top of the visible area as tall as the
    			// frozen lines, then shifts the origin to that strip, so lines starting at list y
    			// 0 are drawn there whatever the scroll position.
    			Rectangle r = new Rectangle(clip.x, clip.y + 0,
    					clip.width, cellBounds.y);
    			g.clipRect(r.x, r.y, r.width, r.height);
    			// 1上半Draw 
				g.translate(r.x, r.y);
				paintImpl(g);
				// The transform and clip are restored after each pass so the second pass starts
				// from the caller's graphics state.
				g2.setTransform(at);
				g.setClip(clipOld);
				// 2下半Draw
				r = new Rectangle(clip.x,clip.y + cellBounds.y, 
						clip.width, clip.height - cellBounds.y);
    			
    			// The second pass clips to the rest of the visible area and paints without
    			// translation, so the scrolled lines show below the frozen strip.
    			at = g2.getTransform();
    			clipOld = g.getClipBounds();
				g.clipRect(r.x, r.y, r.width, r.height);
				paintImpl(g);
				g2.setTransform(at);
				g.setClip(clipOld);
    		}
    
			// The transform is saved and restored in finally, so the zoom scale never leaks into
			// later painting, even if painting throws.
			private void paintImpl(Graphics g) {
				Graphics2D g2 = (Graphics2D)g;
				AffineTransform saveAT = g2.getTransform();
				try {
					// 设置zoom属性
					configureGraphics(g);
					
					super.paintComponent(g);
				} finally {
					g2.setTransform(saveAT);
				}
			}

    		/**
    		 * 按缩放比例调整尺寸
    		 */
    		private void configureSize(Dimension size) {
    			// Scales width and height alike, although painting scales only vertically.
    			// Example: a preferred size of 40x200 at factor 1.5 becomes 60x300.
    			double factor = lineBar.getZoomFactor();
    			if( ! (factor > 0.0 && factor != 1.0) ){
    				return;
    			}
    			size.width 
    				= (int)((double)size.width * factor);
    			size.height 
				= (int)((double)size.height * factor);	
    		}
    		
    		@Override
    		public Dimension getPreferredScrollableViewportSize() {
    			// Uses the zoomed preferred size, so a viewport sized from it matches the zoomed
    			// content.
    			return getPreferredSize();
    		}
    		
            @Override
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();
                
                configureSize(preferredSize);
                return preferredSize;
            }
            
            @Override
            public Dimension getMinimumSize() {
                Dimension minimumSize = super.getMinimumSize();
                
                configureSize(minimumSize);
                return minimumSize;
            }
            
            @Override
            public Dimension getMaximumSize() {
                Dimension maximumSize = super.getMaximumSize();
                
                configureSize(maximumSize);
                return maximumSize;
            }
    
    		/**
             * 把鼠标坐标换算成未缩放、未冻结时的坐标
             * @param e
             */
            private void configureMouseEvent(MouseEvent e) {
            	
            	// The freeze mapping runs before the zoom mapping, on the event's on-screen
            	// coordinates.
            	this.configureMouseEventForFreeze(e);
            	
            	// 计量
            	double factor = lineBar.getZoomFactor();
            	if( ! (factor > 0.0 && factor != 1.0) ){
            		return;
            	}
            	int x = 0;
            	int y = 0;
            	
    			// The event is moved by the difference between the unscaled and the scaled y,
    			// which leaves y equal to y/factor. Example: y=120 at factor 2.0 gives 60-120 =
    			// -60, and the event ends at y=60, matching the vertically scaled painting.
    			y = (int)((double)e.getY() / factor);
    			y -=  e.getY();
    			
            	e.translatePoint(x, y);
            }
            
            private void configureMouseEventForFreeze(MouseEvent e) {
            	
            	int lineFreeze = lineBar.getFreezeLine();
            	
            	// The same freeze-line range test as in paintComponent, so hit-testing agrees with
            	// what is painted.
            	if( ! (lineFreeze > 0 && lineFreeze <= lineBar.getLineCount() - 1) ){
            		return;
            	}
            	
            	// 冻结行的位置
            	Rectangle rf = lineBar.getHeaderRect(lineFreeze);
            	
            	Rectangle rr = this.getVisibleRect();
            	
            	// 冻结区域内的点要减去滚动的偏移
            	Rectangle only = new Rectangle(rr.x, rr.y + 0,
    					rr.width, rf.y);
            	// A point inside the frozen strip is shifted up by the scroll offset to reach the
            	// line actually drawn there. Example: scroll y=300, frozen height 40, press at
            	// y=310 becomes y=10.
            	if( only.contains(e.getX(), e.getY()) ){
            		e.translatePoint(0, -rr.y);
            	}
			}
            
            /**
             * {@inheritDoc}
             */
            protected void processMouseEvent(MouseEvent e) {
                // The event is rewritten in place before the list and its listeners see it, so
                // locationToIndex in the handlers works on unzoomed, unfrozen coordinates.
                configureMouseEvent(e);
                
                super.processMouseEvent(e);
            }
            
            protected void processMouseMotionEvent(MouseEvent e) {
                configureMouseEvent(e);
                super.processMouseMotionEvent(e);
            }
            
            protected void processMouseWheelEvent(MouseWheelEvent e) {
            	// Wheel events are passed through unchanged, with no zoom or freeze mapping.
            	super.processMouseWheelEvent(e);
            }
    	};
    	
    	// 设置SelectionModel
    	list.setSelectionModel(lineBar.getSelectionModel());
    	
    	// 得到行宽度
    	this.configureLineWidth(list);
    	// Width is set before height because configureLineWidth saves and restores the fixed
    	// height around its prototype trick.
    	this.configureLineHeight(list);

    	// The three client properties are copied onto the list so renderers and code that see only
    	// the list can read them.
    	list.putClientProperty("JLineBar.isPrinting", lineBar.getClientProperty("JLineBar.isPrinting"));
    	list.putClientProperty("JLineBar.showArrowIcon", lineBar.getClientProperty("JLineBar.showArrowIcon"));
    	list.putClientProperty("JLineBar.showLineNumber", lineBar.getClientProperty("JLineBar.showLineNumber"));
    	
    	return list;
	}

    /**
     * 得到行宽度
     * 
     * @param oldList JList
     */
    private void configureLineWidth(JList oldList) {
    	// 保存行高，最后恢复
    	// 因为setPrototypeCellValue会自动改成真实的行高
    	int cellHeight = oldList.getFixedCellHeight();
    	
    	// The prototype is the line count written as text, so the width fits the widest number.
    	// The nested if belongs to the JTable test: only for a table with fewer than four digits
    	// of lines is the prototype widened to four digits.
    	String sa = "" + lineBar.getLineCount();
        if (lineBar.getForComponent() instanceof JTable) 
    	if (sa.length() < 4) {
			sa = "0000";
    	}
    	// 计算当前的真实宽度
		oldList.setPrototypeCellValue(sa);
    	
		// 得到行宽度
    	int cellWidth = lineBar.getLineWidth(); 
		
		// The wider of the bar's requested width and the measured width wins, so numbers are not
		// clipped when the bar asks for too little.
		cellWidth = Math.max(cellWidth, oldList.getFixedCellWidth());
    	oldList.setFixedCellWidth(cellWidth);
    	
		// Clearing the prototype keeps the fixed width just set; the saved height is then put back
		// because the prototype measurement also overwrote the fixed height.
		oldList.setPrototypeCellValue(null);
		
        // 恢复当前状态
		// 因为setPrototypeCellValue会自动改成真实的行高
    	oldList.setFixedCellHeight(cellHeight);
	}
    /**
     * 得到行高
     * 
     * @param oldList JList
     */
    private void configureLineHeight(JList oldList) {
    	// A fixed height of -1 lets JList ask the renderer for each cell's height, which is how
    	// per-line heights from the renderers take effect.
    	if( lineBar.isFixedLineHeight() ){
    	// 得到行高 
    		int cellHeight = lineBar.getLineHeight(); 
    		// 行高不大于0时使用默认行高
    		if( cellHeight > 0 ){
		    	oldList.setFixedCellHeight(cellHeight);
    		}
    		else{
    			oldList.setFixedCellHeight(-1);
    		}
    	}
    	else{
    		oldList.setFixedCellHeight(-1);
    	}
    }
    
    /**
     * 根据forComponent类型不同替换UI属性
     * 
     * @param oldList JList
     */
    private void configureForComponentType(JList oldList, Object obj) {
    	// A null or non-String argument is treated as a text area; unconfigureComponent and the
    	// text branch rely on this by passing null.
    	String className = null;
    	if( obj instanceof String ){
    		className = (String) obj;
    	}
    	
    	// The three text component branches differ only in the UIManager keys they read; each gets
    	// the text renderer and a one-pixel separator line.
    	if( className == null || className.equals("javax.swing.JTextArea") ){
    		replaceUIResource(oldList, "TextArea.background", 
        			"TextArea.foreground",
    				"TextArea.font");
    		oldList.setCellRenderer(new TextListCellRenderer());
    		oldList.setBorder(new XLineBorder(Color.black));
    	} 
    	else if( className.equals("javax.swing.JTextPane") ){
    		replaceUIResource(oldList, "TextPane.background", 
        			"TextPane.foreground",
    				"TextPane.font");
    		oldList.setCellRenderer(new TextListCellRenderer());
    		oldList.setBorder(new XLineBorder(Color.black));
    	}
    	else if( className.equals("javax.swing.JEditorPane") ){
    		replaceUIResource(oldList, "EditorPane.background", 
        			"EditorPane.foreground",
    				"EditorPane.font");
    		oldList.setCellRenderer(new TextListCellRenderer());
    		oldList.setBorder(new XLineBorder(Color.black));
    	}
    	else if( className.equals("javax.swing.JTable") ){
    		replaceUIResource(oldList, "TableHeader.background", 
        			"TableHeader.foreground",
    				"TableHeader.font");
    		
        	// 设置单元格渲染器
    		if( lineBar.getCellRenderer() != null ){
    			// With no bar renderer the list keeps the renderer it already has.
    			oldList.setCellRenderer(new WrapedCellRenderer(lineBar.getCellRenderer()));
    		}
    		oldList.setBorder(UIManager.getBorder("List.border"));
    	}
	}
    
    /**
     * 用UIManager中的颜色和字体的普通副本设置组件
     * @param oldComponent
     * @param backgroundString
     * @param foreGroundString
     * @param fontString
     */
    private void replaceUIResource(Component oldComponent, String backgroundString, 
    		String foreGroundString,
			String fontString){
    	// Each key must resolve to a non-null value in the current look and feel, since the color
    	// and font fields are read right away.
    	Color background = UIManager.getColor(backgroundString);
    	 Color foreground = UIManager.getColor(foreGroundString);
         Font font = UIManager.getFont(fontString);
         
         // Plain copies are made because Swing delegates replace only values that are UIResource
         // instances; copies survive a later updateUI instead of being reset.
         background = new Color(background.getRGB());
         foreground = new Color(foreground.getRGB());
         font = new Font(font.getFamily(), font.getStyle(), font.getSize());
         
         oldComponent.setBackground(background);
         oldComponent.setForeground(foreground);
         oldComponent.setFont(font);
    }

    /**
     * 创建ListModel
     * 
     * @param lineCount 总行数
     * @return ListModel
     */
	private ListModel createListModel(int lineCount) {
		// The model's first number is taken from the bar at creation time; later changes go
		// through setFirstIndex.
		return new LineListModel(lineCount, lineBar.getFirstLineIndex());
	}

    /**
     * 把监听器加于lineBar上
     */
	protected void installListeners() {
		// The same lazily created Handler serves both listener roles, so uninstallListeners can
		// remove it with one reference.
		lineBar.addPropertyChangeListener(this.getHandler());
		lineBar.addComponentListener(this.getHandler());
	}
   
    /**
     * Remove listener
     */
	protected void uninstallListeners() {
		lineBar.removePropertyChangeListener(handler);
		lineBar.removeComponentListener(handler);
		// Clearing the handler lets a later installUI create a fresh one.
		handler = null;
	}
 
    private Handler getHandler() {
    	if( handler == null ){
    		handler = new Handler();
    	}
    	return handler;
	}

	/**
	 * The bar scrolls through its list, so the list's Scrollable behaviour becomes the bar's.
	 */
	public Scrollable getScrollable(JLineBar lineBar) {
		return list;
	}

	public int lineAtPoint(JLineBar lineBar, Point p) {
		// JList.locationToIndex returns the nearest line even for a point beyond the last line,
		// and -1 only when the model is empty.
		return list.locationToIndex(p);
	}
    
	public Rectangle getHeaderRect(JLineBar lineBar, int line) {
         // getCellBounds gives null for an index outside the model; an empty rectangle is returned
         // instead so callers need no null check.
         Rectangle cellBounds = list.getCellBounds(line, line);
         if( cellBounds != null ){
             return cellBounds;
         }
         else{
             return new Rectangle();
         }
	}

	/**
	 * 为table添加适应的自定义监听器
	 * 
	 * @param table JTable
	 */
	void setTableHandler(JTable table, TableHandler tableHandler) {
		// Any previous handler is unhooked first so a table never keeps two handlers attached to
		// the list.
		assert tableHandler != null : "tableHandler cannot be null";
		
		if( forComponentHandler != null ){
			this.unconfigureTableHandler(table, (TableHandler)forComponentHandler);
		}
		
		// 设置lineBar和list
		tableHandler.setLineBar(lineBar);
		// The handler is static, so it gets the bar and list through setters instead of reaching
		// into this delegate.
		tableHandler.setList(list);
		
		// install tableHandler
		table.addPropertyChangeListener(tableHandler);
		
		// These listeners survive the list's updateUI because TableHandler is marked
		// PrivateListener.
		list.addMouseListener(tableHandler);
		list.addMouseMotionListener(tableHandler);
		
		forComponentHandler = tableHandler;
	}
	
	/**
	 * 根据类型不同加于相应的监听器
	 * 
	 * @param value forComponent
	 */
	private void configureComponent(Object value) {
		if( value instanceof JTable ){
        	JTable table = (JTable)value;
        	// JDataGrid tables get a specialised handler; other tables get the plain row handler.
        	TableHandler tableHandler = table instanceof JDataGrid ? new JLineBarDataGridHandler() : new TableHandler();
        	this.setTableHandler(table, tableHandler);
        	
        	// 设置属性
        	this.configureForComponentType(list, "javax.swing.JTable");
        	// The list carries the numbered component as a client property; anything other than a
        	// table or text component sets it to null.
        	list.putClientProperty("JLineBar.forComponent", table);
		}
		else if( value instanceof JTextComponent ){
			JTextComponent text = (JTextComponent)value;
			TextComponentHandler textComponentHandler = new TextComponentHandler();
			// add also sets the bar's line count and line height, so the list is sized from the
			// text at once.
			textComponentHandler.add(text);
			
			// 设置属性
			this.configureForComponentType(list, null);
			
			// The text handler is remembered so unconfigureComponent can detach it from this same
			// component.
			forComponentHandler = textComponentHandler;
			
			list.putClientProperty("JLineBar.forComponent", text);
		}
		else{
			list.putClientProperty("JLineBar.forComponent", null);
		}
	}
	private void unconfigureTableHandler(JTable table,
			TableHandler tableHandler) {
		// uninstall
		table.removePropertyChangeListener(tableHandler);
		
		list.removeMouseListener(tableHandler);
		list.removeMouseMotionListener(tableHandler);
		
		forComponentHandler = null;
	}
	/**
	 * 根据类型不同从相应的监听器上卸载
	 * 
	 * @param value forComponent
	 */
	private void unconfigureComponent(Object value) {
		if( value instanceof JTable ){
        	JTable table = (JTable)value;
			// The stored handler is taken to be the one installed for this table by
			// configureComponent.
			TableHandler tableHandler = (TableHandler)forComponentHandler;
			
			this.unconfigureTableHandler(table, tableHandler);
		}
		else if( value instanceof JTextComponent ){
			JTextComponent text = (JTextComponent)value;
			TextComponentHandler textComponentHandler = ( TextComponentHandler)forComponentHandler;

			textComponentHandler.remove(text);

			forComponentHandler = null;
			
			// Resets the list colors, font, renderer and border to the text area defaults after
			// detaching.
			this.configureForComponentType(list, null);
		}
	}
	
	private void doSelectionModelChanged(PropertyChangeEvent evt) {
		
		// The list shares the bar's selection model, so selecting a line in either updates both.
		ListSelectionModel newValue = (ListSelectionModel) evt.getNewValue();
    	list.setSelectionModel(newValue);
	
	}

	private void doLineCountChanged(PropertyChangeEvent evt) {
		
		Integer newValue = (Integer) evt.getNewValue();
		// A whole new model replaces the old one rather than resizing it, then the width is
		// remeasured because more digits may need more room.
		ListModel oldModel = this.createListModel((int)newValue);
		list.setModel(oldModel);
		
		// 得到行宽度
		this.configureLineWidth(list);
	
	}

	private void doLineHeightChanged(PropertyChangeEvent evt) {
	
		// Firing a change for every line makes JList drop its cached cell sizes and ask the
		// renderers again.
		this.configureLineHeight(list);
		
		((LineListModel)list.getModel()).changeAll();
	
	}
	
	private void doAllLineHeightChanged(PropertyChangeEvent evt) {
	
		this.configureLineHeight(list);
		((LineListModel)list.getModel()).changeAll();
	
	}

	private void doLineWidthChanged(PropertyChangeEvent evt) {
		
        	// 得到行宽度
        	this.configureLineWidth(list);
	}

	private void doIndexForIconChanged(PropertyChangeEvent evt) {
		
        	Integer newValue = (Integer) evt.getNewValue();
        	// Only the cell whose icon changed is repainted; an index outside the model gives null
        	// bounds and is skipped.
        	int index = (int)newValue;
        	// 得到范围
        	Rectangle r = list.getCellBounds(index, index);
        	// 刷新当前
        	if( r != null )
        		list.repaint(r);
        
	}

	private void doForComponentChanged(PropertyChangeEvent evt) {
		
        	Object oldValue = evt.getOldValue();
        	Object newValue = evt.getNewValue();
        	
        	// The old component is unhooked before the new one is hooked, since both share the
        	// single forComponentHandler slot.
        	this.unconfigureComponent(oldValue);
        	this.configureComponent(newValue);

	}

	private void doFirstLineIndexChanged(PropertyChangeEvent evt) {
		
		int newValue = (Integer)evt.getNewValue();
		LineListModel lm = (LineListModel)list.getModel();
		
		// setFirstIndex fires a change for all lines, because every displayed number shifts.
		lm.setFirstIndex(newValue);

	}
	
	private void doShowArrowIconChanged(PropertyChangeEvent evt) {
		
        decodeShowArrowIcon(evt.getNewValue());
    	// The new value is also copied to the list's client property so renderers reading the list
    	// see it.
    	list.putClientProperty("JLineBar.showArrowIcon", evt.getNewValue());
    	list.repaint();
	}
	
	private void doShowLineNumberChanged(PropertyChangeEvent evt) {
		
        decodeShowLineNumber(evt.getNewValue());
    	list.putClientProperty("JLineBar.showLineNumber", evt.getNewValue());
   	
    	list.repaint();
	}

	/**
	 * Any value that is not a Boolean turns the arrow off.
	 */
	private void decodeShowArrowIcon(Object obj){
		
    	if( obj instanceof Boolean ){
    		showArrowIcon = (Boolean)obj;
    	}
    	else{
    		showArrowIcon = false;
    	}
	}

	/**
	 * Any value that is not a Boolean turns line numbers on, so numbers show unless explicitly
	 * disabled.
	 */
	private void decodeShowLineNumber(Object obj){
    	if( obj instanceof Boolean ){
    		showLineNumber = (Boolean)obj;
    	}
    	else{
    		showLineNumber = true;
    	}
	}
	
	private void doIsPrintingChanged(PropertyChangeEvent evt) {
		
        	// 把属性设给list 
    	if( list != null )
    		list.putClientProperty("JLineBar.isPrinting", evt.getNewValue());
	    	
	}

    private void doCellRendererChanged(PropertyChangeEvent evt){
    	// A null renderer is passed to the list as is, leaving cell rendering to the list's own
    	// default handling.
    	AbstractCellRenderer newValue = (AbstractCellRenderer)evt.getNewValue();
    	if( newValue != null ){
    		list.setCellRenderer(	   
					new WrapedCellRenderer(newValue));
    	}
    	else{
     	   		list.setCellRenderer(null);
    	}
	    }

    /**
     * 包装lineBar的单元格渲染器，按每行的行高设置首选高度
     */
    class WrapedCellRenderer extends AbstractCellRenderer{
    	
    	/**
    	 * The wrapped renderer does the drawing; this class only overrides each returned
    	 * component's preferred height.
    	 */
    	private AbstractCellRenderer renderer;
    	/**
    	 * Holds the index of the most recent list, table or tree call; -1 until one arrives, so
    	 * heights are only forced once a row is known.
    	 */
    	private int index = -1;
    	
    	public WrapedCellRenderer(AbstractCellRenderer renderer){
    		this.renderer = renderer;
    	}

		@Override
		public Component getCellRendererComponent(Container host, Object value, boolean isSelected,
				boolean cellHasFocus) {
			// This generic entry does not update index, so the component keeps the size it is
			// given.
			Component c = renderer.getCellRendererComponent(host, value, isSelected, cellHasFocus);
			return c;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The index is stored before delegating so setPreferredSize can look up that line's
			// height.
			this.index = index;
			Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if( c instanceof JComponent ){
				setPreferredSize((JComponent)c);
			}
			return c;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			this.index = row;
			Component c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if( c instanceof JComponent ){
				setPreferredSize((JComponent)c);
			}
			return c;
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			this.index = row;
			Component c = renderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
			if( c instanceof JComponent ){
				setPreferredSize((JComponent)c);
			}
			return c;
		}

		@Override
		public Component getComponent() {
			return renderer.getComponent();
		}

		@Override
		protected void setValue(Object value) {
		}
		
		private void setPreferredSize(JComponent c){
			Dimension d = c.getPreferredSize();
			if( index != -1 ){
				// Keeps the renderer's preferred width but forces the height to the bar's height
				// for that line, so each row follows per-line resizing.
				d.height = BasicLineBarUI.this.lineBar.getLineHeight(index);
			}
			c.setPreferredSize(d);
		}
    }

    /**
     * 文本组件的行号渲染器
     */
    class TextListCellRenderer extends DefaultListCellRenderer{
    	
    	/**
    	 * Remembers the last rendered row so getPreferredSize, which has no row argument, can
    	 * return that row's height.
    	 */
    	private int index;
    	
    	public TextListCellRenderer(){
    		// Numbers are aligned to the trailing edge so they line up against the separator next
    		// to the text.
    		setHorizontalAlignment(TRAILING);
    		setBorder(null);
    	}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if( BasicLineBarUI.this.showArrowIcon ){
				// 只在选中的前导行显示箭头
				if( isSelected && index == list.getLeadSelectionIndex() ){
					setIcon(ArrowIcon.INSTANCE);
				}
				else{
					setIcon(EmptyIcon.INSTANCE);
				}
			}
			else{
				// With arrows off, each line shows whatever icon the bar has for that index.
				setIcon(BasicLineBarUI.this.lineBar.getIconAt(index));
			}
			
			if( !BasicLineBarUI.this.showLineNumber ){
				// Hiding numbers clears the text but keeps the icon.
				setText(null);
			}
			this.index = index;
			return this;
		}
		
		@Override
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			// Overrides the height with the bar's height for the last rendered line, which JList
			// uses when the fixed cell height is -1.
			d.height = BasicLineBarUI.this.lineBar.getLineHeight(index);
			return d;
		}
    }
    
	private void doBackgroundChanged(PropertyChangeEvent evt) {

	Color newValue = (Color) evt.getNewValue();
	// The bar's background, foreground and border are forwarded to the list, since the list covers
	// the whole bar.
	list.setBackground(newValue);
	
	}
	private void doForegroundChanged(PropertyChangeEvent evt) {
	
		Color newValue = (Color) evt.getNewValue();
		list.setForeground(newValue);
	
	}
	private void doBorderChanged(PropertyChangeEvent evt) {
	
		Border newValue = (Border)evt.getNewValue();
		list.setBorder(newValue);
	
	}      	
    /**
     * 主要监听器
     */
	class Handler implements PropertyChangeListener, ComponentListener{

		/**
		 * Dispatches each bar property to its update method by name; unknown names are ignored.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();

        if (propertyName.equals("selectionModel")) {
        	doSelectionModelChanged(evt);
        } else if (propertyName.equals("lineCount")) {
            doLineCountChanged(evt);
        } else if (propertyName.equals("lineHeight")) {
            doLineHeightChanged(evt);
        } else if (propertyName.equals("lineWidth")) {
            doLineWidthChanged(evt);
        } else if (propertyName.equals("indexForIcon")) {
        	doIndexForIconChanged(evt);
        } else if (propertyName.equals("forComponent")) {
        	doForComponentChanged(evt);
        }
        else if (propertyName.equals("cellRenderer")) {
        	doCellRendererChanged(evt);
        }
        else if (propertyName.equals("allLineHeight")) {
        	doAllLineHeightChanged(evt);
        }
        else if (propertyName.equals("firstLineIndex")) {
        	doFirstLineIndexChanged(evt);
        }
        else if( propertyName.equals("JLineBar.showArrowIcon") ){
        	doShowArrowIconChanged(evt);
        }
        else if( propertyName.equals("JLineBar.showLineNumber") ){
        	doShowLineNumberChanged(evt);
        }
        else if( propertyName.equals("JLineBar.isPrinting") ){
        	doIsPrintingChanged(evt);
        }
        else if( propertyName.equals("background")){
        	doBackgroundChanged(evt);
        }
        else if( propertyName.equals("foreground")){
        	doForegroundChanged(evt);
        }
        else if( propertyName.equals("border")){
        	doBorderChanged(evt);
        }
			
		}


        ///////////////////////////////////////////
        // 使list的可见性与lineBar保持一致
		public void componentResized(ComponentEvent e) {
		}

		public void componentMoved(ComponentEvent e) {	
		}

		/**
		 * Showing and hiding the bar mirrors onto the list; a null list, after uninstall, is
		 * ignored.
		 */
		public void componentShown(ComponentEvent e) {	
			this.setListVisible(true);
		}

		public void componentHidden(ComponentEvent e) {	
			this.setListVisible(false);
		}
		
		private void setListVisible(boolean value){
			if(list == null)
				return;
			
			list.setVisible(value);
		}
	}
	       ////////////////////////////////////////////  
	class TextComponentHandler implements 
    PropertyChangeListener, DocumentListener, PrivateListener {
		/**
		 * Listens to the component for document and font swaps, and to its document for edits,
		 * then seeds the line count and line height from the current state.
		 */
		public void add(JTextComponent text) {
			text.addPropertyChangeListener(this);
			
			Document doc = text.getDocument();
			if( doc != null )
				doc.addDocumentListener(this);
			this.changeLineCount(doc);
			
			// The line height is the font's full line height from its metrics, so each number row
			// matches one text line.
			int height = text.getFontMetrics(text.getFont()).getHeight();
			
			lineBar.setLineHeight(height);
		} 
		public void remove(JTextComponent text){
			// Undoes add; it does not reset the line count or height.
			text.removePropertyChangeListener(this);
			
			Document doc = text.getDocument();
			if( doc != null )
				doc.removeDocumentListener(this);
		}
		
		
		private void doDocumentChanged(PropertyChangeEvent evt) {
			
			// On a document swap the listener moves from the old document to the new one before
			// the count is recomputed, so edits to the old document no longer change the bar.
			Document oldValue = (Document) evt.getOldValue();
			if (oldValue != null)
				oldValue.removeDocumentListener(this);

			Document newValue = (Document) evt.getNewValue();
			if (newValue != null) {
				newValue.addDocumentListener(this);
			}

			this.changeLineCount(newValue);
				
		}
		
		private void doFontChanged(PropertyChangeEvent evt) {

			// The event source is the text component this handler was added to.
			JTextComponent text = (JTextComponent) evt.getSource();
			int height = text.getFontMetrics(text.getFont()).getHeight();
			
			lineBar.setLineHeight(height);
			
	}
		private void changeLineCount(Document doc) {
			if( doc != null ){
				Element map = doc.getDefaultRootElement();
				int count = map.getElementCount();
					
				lineBar.setLineCount(count);
			}
			else{
				lineBar.setLineCount(0);
			}
		}
		// 监听 forComponent 的属性变化
		public void propertyChange(PropertyChangeEvent evt) {
			String propertyName = evt.getPropertyName();
			if (propertyName.equals("document")) {
				doDocumentChanged(evt);
			}
			else if( propertyName.equals("font") ){
				doFontChanged(evt);
			}
		}
		/**
		 * Inserts and removes can add or drop paragraphs, so both recount the lines.
		 */
		public void insertUpdate(DocumentEvent e) {
          this.changeLineCount(e.getDocument());
			
		}
		public void removeUpdate(DocumentEvent e) {
	          this.changeLineCount(e.getDocument());
			
		}
		/**
		 * Attribute changes do not change the number of lines, so nothing is done.
		 */
		public void changedUpdate(DocumentEvent e) {
			
		}
	}    
	       ///////////////////////////////////// 
	/**
	 * TableHandler
	 */
	static class TableHandler implements PropertyChangeListener, MouseInputListener, PrivateListener{

		/**
		 * Set by setTableHandler before the handler is added as a listener; every handler method
		 * reads these.
		 */
		private JLineBar lineBar;
		private JList list;

		/**
		 * The difference between the press y and the line's height at press time, so during a drag
		 * the new height equals the original height plus the distance moved.
		 */
		private int mouseYOffset;
		/**
		 * The line where a selecting press began, or -1 when no selection drag is active.
		 */
		private int index;
		
		public JLineBar getLineBar() {
			return lineBar;
		}
		
		public void setLineBar(JLineBar lineBar) {
			this.lineBar = lineBar;
		}
		
		public JList getList() {
			return list;
		}
		
		public void setList(JList list) {
			this.list = list;
		}

    	/*******************************************************************************/
    	
    	public void propertyChange(PropertyChangeEvent evt) {
    		String propertyName = evt.getPropertyName();
    		
    		// Reads the event name and source table but takes no action on them.
    		JTable table = (JTable)evt.getSource();
    	}
    	
    	// 返回要改变高度的行，鼠标不在行的上下边缘时返回-1
	    private int getResizeIndex(MouseEvent e) {
	    	// A 3-pixel band at each edge of a line starts a resize. The top band resizes the line
	    	// above, the bottom band this line. Example: a line at y=40 with height 20 has bands
	    	// below 43 and above 57; y=41 gives the previous index, y=58 this index, y=50 gives
	    	// -1. The top band of the first line gives -1.
	    	if( ! lineBar.getResizingAllowed() )
	    		return -1;
	    	
	    	// 得到当前的point
	        Point p = e.getPoint();
	        
	        int index = list.locationToIndex(p);

	        if (index == -1) {
	    			return -1;
	        } else {
	            Rectangle rect = list.getCellBounds(index, index);
	            // locationToIndex returns the nearest line even below the last one, so the point
	            // is checked against the real bounds.
	            if (rect.contains(p.getX(), p.getY()) ) {
	                int y1 = rect.y + 3, y2 = rect.y + rect.height - 3;
	                if (p.y < y1) {
	                    return --index;
	                } else if (p.y > y2) {
	                	
	                    return index;
	                }
	                else{
	                	return -1;
	                }
	            } else {
	            	return -1;
	            }
	        }
	    }
	    
	    /**
	     * Unlike JList.locationToIndex, this gives -1 when the point lies outside every line, such
	     * as in the empty area below the last line.
	     */
	    private int locationToIndex(Point p) {
			int index = list.locationToIndex(p);

			if (index == -1) {
				return index;
			} else {
				Rectangle rect = list.getCellBounds(index, index);
				if (rect.contains(p.getX(), p.getY())) {
					return index;
				} else {
					return -1;
		    		}
		    	}
			}


		public void mousePressed(MouseEvent e) {
			// The bar's component is taken to be a JTable, because this handler is only installed
			// for tables.
			JTable table = (JTable)lineBar.getForComponent();
			if (!SwingUtilities.isLeftMouseButton(e)) {
					return;
			}

			if (!lineBar.isEnabled()) {
					return;
			}

			// Focus goes to the bar, not the list, so key handling on the bar sees the
			// interaction.
			if (!lineBar.hasFocus() && lineBar.isRequestFocusEnabled()) {
					lineBar.requestFocus();
			}
	   	
	        Point p = e.getPoint();
			int index = locationToIndex(p);
			
			int resizeIndex = -1;
	        // A press on a line edge starts a resize and skips selection; otherwise a press on a
	        // line selects it if the table allows row selection.
	        if((resizeIndex = getResizeIndex(e)) != -1){
	        	lineBar.setResizingLine(resizeIndex);
	        	mouseYOffset = e.getY() - lineBar.getLineHeight(resizeIndex);
	        }
	        else if(index != -1) {
	        	
	        	if( table.getRowSelectionAllowed() )
	        		handleSelectionOnPressed(table, e, index);
	        	// The start line is stored even when row selection is off; mouseDragged checks the
	        	// table again.
	        	this.index = index;
	        }
		}
		
		public void mouseReleased(MouseEvent e) {
			
			// Any release ends both a resize and a selection drag.
			lineBar.setResizingLine( -1 );
			
			index = -1;
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
			int lineIndex = -1;
			// A resize in progress takes priority over a selection drag.
			if( (lineIndex = lineBar.getResizingLine()) != -1 ){
				// Example: a 20-pixel line grabbed at y=58 gives an offset of 38; dragging to y=70
				// yields 32. The height never drops below 1.
				int h = e.getY() - mouseYOffset;
				
				// fix minimum height
				h = Math.max(h, 1);
				lineBar.setLineHeight(lineIndex, h);
			}
			else if( index != -1 ){
				JTable table = (JTable)lineBar.getForComponent();
				if( table.getRowSelectionAllowed() ){
					
					Point p = e.getPoint();
					// The nearest line is used, so dragging below the last line still extends the
					// selection to it.
					int toIndex = list.locationToIndex(p);
					// 加这一步是因为在进入list边界时
					// index可能会为小于0的值
					if( this.index < 0 || toIndex < 0 ){
						return;
					}
					handleSelectionOnDragged(table, e, 
							this.index, toIndex);
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
			// The cursor in use before the resize cursor is kept in tmp so it can be restored once
			// the pointer leaves the edge band.
			if (getResizeIndex(e) != -1) {
				Cursor c = list.getCursor();
				if( c != resizeCursor )
					tmp = c;
				list.setCursor(resizeCursor);
			} else {
				list.setCursor(tmp);
			}
		}

		/**
		 * The south-resize cursor shown over a line edge.
		 */
		private Cursor resizeCursor = Cursor
				.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

		/**
		 * Null until the first edge hover, so before that the list gets a null cursor, which in
		 * AWT means it inherits its parent's cursor.
		 */
		private Cursor tmp;
		
    	/*******************************************************************************/
    	

    	void handleSelectionOnPressed(JTable table, MouseEvent e, int index) {
    		// Only runs when the table has at least one column; the row becomes selected across
    		// every column, then changeSelection moves the lead to column 0 of that row.
    		int c1 = 0;
    		int c2 = table.getColumnCount() - 1;
    		
    		if (c1 <= c2) {
				table.getSelectionModel()
						.setSelectionInterval(index, index);
				// 选中所有列
				table.getColumnModel().getSelectionModel().setSelectionInterval(c2,
						c1);

				// 设置选中行
				table.changeSelection(index, 0, true, true);
			}
		}
    	
    	/*******************************************************************************/
    	

    	void handleSelectionOnDragged(JTable table, MouseEvent e, int index,
				int toIndex) {
    		// Selects all rows between the press line and the current line across all columns,
    		// with the current line as lead; a table with no columns is left alone.
    		int c1 = 0;
    		int c2 = table.getColumnCount() - 1;
			if (c1 <= c2) {
				table.getSelectionModel().setSelectionInterval(index,
						toIndex);
				// 选中所有列
				table.getColumnModel().getSelectionModel().setSelectionInterval(c2,
						c1);

				// 设置选中行
				table.changeSelection(toIndex, 0, true, true);
			}

		}
	}

	       //////////////////////////////

	/**
	 * 给LineBar伴随的List加相应的边线
	 */
	static class XLineBorder extends AbstractBorder{
		
		private Color color;
		
		public XLineBorder(Color color){
			this.color = color;
		}
		
		@Override
		public void paintBorder
				(Component c, Graphics g, int x, int y, int width, int height) {
			
			Color oldColor = g.getColor();
			g.setColor(this.color);
			
			// Draws a single line on the trailing side, the side facing the text for the
			// orientation, at the last pixel column for left-to-right or the first for
			// right-to-left.
			if (isLeftToRight(c)) {
                // Right
				g.drawLine(x+width-1, y, x+width-1, y+height-1);
			} else {
                // Left
				g.drawLine(x, y, x, y+height-1);
	    	}
			
			g.setColor(oldColor);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			// One pixel is reserved on both sides, though the line is drawn on only one, so the
			// content width is the same for either orientation.
			return new Insets(0, 1, 0, 1);
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets) {
	        // Fills the caller's Insets in place with the same values as the one-argument form, so
	        // no new object is made.
	        insets.right = 1;
	        insets.left = 1;
            insets.bottom = 0;
            insets.top = 0;
			return insets;
		}
        /**
         * Returns true if the specifed component is left to right in 
         * orientation.
         */
        static boolean isLeftToRight(Component c) {
            return c.getComponentOrientation().isLeftToRight();
        }
	}

	       //////////////////////////////

	/**
	 * 行条列表Model
	 */
	static class LineListModel extends AbstractListModel{
		
		/**
		 * The number of lines; the model holds no elements and builds each number on request.
		 */
		private int count;
		/**
		 * The offset added to every number, letting the bar start counting somewhere other than 1.
		 */
		private int firstIndex;
	    
	    @SuppressWarnings("unused")
		private LineListModel(int count){
	    	this.count = count;
	    }
	    
	    private LineListModel(int count, int firstIndex){
	    	this.count = count;
	    	this.firstIndex = firstIndex;
	    }

		public int getSize() {
			return count;
		}

		public Object getElementAt(int index) {
			// Numbers are one-based after the offset. Example: with firstIndex 0, index 0 shows
			// "1"; with firstIndex 10, index 0 shows "11".
			return ( (firstIndex + index + 1) + "" );
		}
		
   		public void changeIndex(int index){
    	// Repaints and resizes a single line's number.
    	this.fireContentsChanged(this, index, index);
    	}
    	
    	public void setFirstIndex(int firstIndex){
    		this.firstIndex = firstIndex;
    		this.changeAll();
    	}
    	
    	public void changeAll(){
    		// Covers every line; with a count of 0 the range is 0 to -1.
    		this.fireContentsChanged(this, 0, count - 1);
    	}
	}

	       //////////////////////////////
	static class EmptyIcon implements Icon{
		
		/**
		 * One shared instance serves as the blank placeholder the arrow renderer uses for lines
		 * without the arrow.
		 */
		private final static Icon INSTANCE = new EmptyIcon();
		
		private EmptyIcon(){
			
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			
		}

		public int getIconWidth() {
			// Matches ArrowIcon's 16x16 size so number text stays in the same column on every
			// line.
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}
	}
	
    static class ArrowIcon implements Icon {

		/**
		 * Shared instance; the icon has no per-use state.
		 */
		private final static Icon INSTANCE = new ArrowIcon();
    
    private ArrowIcon(){
    }

    // Icon Implementation

    /**
     * Draw the icon at the specified location.
     * @param c Component
     * @param g Graphics
     * @param x X position
     * @param y Y position
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {	 
	Color oldColor = g.getColor();

	g.setColor(Color.black);

		// Draws a right-pointing triangle from vertical lines: starting 5 pixels in and at y+8,
		// column i spans -j..j with j shrinking from 6 to 0, giving 7 columns from 13 pixels tall
		// down to a single point.
		int size = 6;

		/* 画一个指向右边的三角形，边长=size */
		g.translate(x, y);
		int i = 0, j = size;
		g.translate(5, 2+size);
		for (; j >= 0; i++, j--) {
			g.drawLine(i, -j, i, j);
		}
		// Both translations are undone so the caller's graphics origin is unchanged after
		// painting.
		g.translate(-5, -(2+size));
				
		g.translate(-x, -y);
	
	// Reset the color
	g.setColor(oldColor);
    }

    /**
     * Returns the icon's width.
     * @return an int specifying the fixed width of the icon.
     */
    public int getIconWidth() {
	// Fixed 16x16 size, the same as EmptyIcon, regardless of the 6-pixel triangle drawn inside.
	return 16;
    }

    /**
     * Returns the icon's height.
     * @return an int specifying the fixed height of the icon.
     */
    public int getIconHeight() {
	return 16;
    }
	}
	// 标记自定义监听器，updateUI时不会被删除
	interface PrivateListener {}
}
