/*
 * Acts as the root node of a diagram shown in a Swing JComponent. It owns the ordered selection,
 * the groups made by group and ungroup, a hidden grid overlay, the active Tool, and in-place
 * editing of node user objects. Selection changes toggle each node's handles and notify
 * SelectionListeners. Selection and group changes hold getLock(), the same lock paint holds.
 * Painting draws the chart shape and grid, then the children, visible handles and the tool, with
 * cell text stamped through a CellRendererPane. Editing, cursors and repaints only take effect
 * once setContainer supplies a container.
 */
package com.syvotia.chart;

import com.syvotia.chart.event.ChartEvent;
import com.syvotia.chart.event.ChartListener;
import com.syvotia.chart.event.GroupEvent;
import com.syvotia.chart.event.GroupListener;
import com.syvotia.chart.event.LinkEvent;
import com.syvotia.chart.event.LinkListener;
import com.syvotia.chart.event.SelectionEvent;
import com.syvotia.chart.event.SelectionListener;
import com.syvotia.swing.cell.AbstractCellEditor;
import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.StringCellEditor;
import com.syvotia.swing.cell.StringCellRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

public class Chart extends AbstractNode{
    /**
     * Nodes in the order they were selected; the last one is what getSelectedNode returns, and
     * re-selecting a node moves it to the end rather than holding it twice.
     */
    private LinkedList selection = new LinkedList();
    /**
     * Lazily built read-only view of selection; being transient it is null after deserialization,
     * and getSelectionList then rebuilds it.
     */
    private transient List unmodifiableSelection;
    /**
     * Holds only the GroupNodes made by group(); isGrouped searches them and ungroup removes them.
     */
    private List group = new LinkedList();
    private transient List unmodifiableGroupNodes;
    private JComponent container;
    private Tool tool;
    private CellRendererPane pane;
    /**
     * Non-null while an editor is open; isEditing tests it and removeEditor clears it.
     */
    private Node editingNode;
    private AbstractCellRenderer renderer;
    private AbstractCellEditor editor;
    private Component editorComponent;
    /**
     * Attached to the editor once, in getEditor, so a stopped edit commits its value and a
     * cancelled one discards it.
     */
    private Handler handler;
    /**
     * Only stored here and reported by isGridSnaped; nothing in this class acts on it.
     */
    private boolean gridSnaped;
    /**
     * Not added as a child node: doLayout keeps its bounds equal to the chart's, and drawShape
     * paints it while it is visible.
     */
    private GridNode gridNode;
    /**
     * Applied to the Graphics2D at the start of every paint; null leaves the graphics as it is.
     */
    private Map hints;
    /**
     * One list for all five listener types, stored as alternating class and listener entries that
     * the fire methods walk.
     */
    protected EventListenerList listenerList = new EventListenerList();
    
    public Chart() {
        setPaintShape(createPaintShape());
        gridNode = createGridNode();
        gridNode.setChart(this);
        // The renderer pane exists before any container; setContainer moves it into whichever
        // container is current.
        pane = new CellRendererPane();
        handler = new Handler();
    }
    
    public void setContainer(JComponent c) {
        JComponent oldValue = container;
        // Together these cases amount to c != oldValue: any real change cancels editing while
        // container still names the old one, so removeEditor, reached through Handler when the
        // editor reports the cancel, takes the editor component out of the container that holds
        // it.
        if(oldValue == null && c != null || oldValue != null && c != oldValue) {
            cancelEditing();
        }
        container = c;
        // Setting the same container again does nothing more.
        if(oldValue != c) {
            if(oldValue != null) {
                oldValue.remove(pane);
            }
            if(c != null) {
                c.add(pane);
            }
            repaint();
        }
    }
    
    public JComponent getContainer() {
        return container;
    }
    
    public boolean isEditing() {
        return editingNode != null;
    }
    
    /**
     * Returns true when no editor has been created yet; otherwise the editor's own answer is
     * returned, and a stop it reports reaches Handler.editingStopped, which commits the value to
     * the node.
     */
    public boolean stopEditing() {
        if(editor != null)
            return editor.stopCellEditing();
        return true;
    }
    
    /**
     * Only an open edit is cancelled, so calling this with nothing being edited does nothing.
     */
    public void cancelEditing() {
        if(isEditing() && editor != null)
            editor.cancelCellEditing();
    }
    
    public void startEditingAtNode(Node node) {
        // Without a container there is nowhere to place the editor, so the call is ignored and the
        // edit state is unchanged.
        if(container == null)
            return;
        editingNode = node;
        // getEditor creates the editor and attaches Handler on first use; the component is seeded
        // with the node's user object and whether the node is selected.
        editorComponent = getEditor().getCellEditorComponent(container, node.getUserObject(), isSelected(node));
        // Placed over the node's cell bounds; paintCell keeps these bounds current on later
        // paints.
        editorComponent.setBounds(node.getCellBounds(null));
        container.add(editorComponent);
        editorComponent.validate();
    }
    
    public Node getEditingNode() {
        return editingNode;
    }
    
    public Component getEditorComponent() {
        return editorComponent;
    }
    
    /**
     * For the node being edited nothing is drawn: the live editor component is moved to the
     * current cell bounds instead, so it follows the node when it moves or resizes.
     */
    void paintCell(Node node, Graphics2D g) {
        if(container == null)
            return;
        Rectangle bounds = node.getCellBounds(null);
        if(editingNode == node) {
            editorComponent.setBounds(bounds);
            editorComponent.validate();
        }
        else {
            // Other nodes have the renderer component stamped into their cell through the
            // CellRendererPane; it is made transparent so the node's own fill shows behind the
            // text, and paint() empties the pane afterwards.
            Component rendererComponent = getRenderer().getCellRendererComponent(
            container, node.getUserObject(), isSelected(node), false);
            if(rendererComponent instanceof JComponent) {
                JComponent c = (JComponent)rendererComponent;
                c.setOpaque(false);
            }
            pane.paintComponent(g, rendererComponent, container,
            bounds.x, bounds.y, bounds.width, bounds.height, true);
        }
    }
    
    /**
     * Swaps the active tool: the old one is detached and the cursor reset, the new one is attached
     * and its cursor installed, then both tools' paint areas are repainted. Setting the same tool
     * does nothing.
     */
    public void setTool(Tool t) {
        Tool oldTool = tool;
        tool = t;
        if(oldTool != t) {
            if(oldTool != null) {
                oldTool.setChart(null);
                if(getContainer() != null)
                    getContainer().setCursor(null);
            }
            if(t != null) {
                t.setChart(this);
                if(getContainer() != null)
                    getContainer().setCursor(t.getCursor());
            }
            if(oldTool != null)
                repaint(oldTool.getPaintBounds(null));
            if(t != null)
                repaint(t.getPaintBounds(null));
        }
    }
    
    public Tool getTool() {
        return tool;
    }
    
    /**
     * The grid is a passive overlay: not filled, not selectable, movable or resizable, and hidden
     * until setGridShown(true).
     */
    private GridNode createGridNode() {
        GridNode gridNode = new GridNode();
        gridNode.setFillable(false);
        gridNode.setVisible(false);
        gridNode.setSelectable(false);
        gridNode.setMovable(false);
        gridNode.setResizable(false);
        return gridNode;
    }
    
    public void setGridMode(GridMode gridMode) {
        // Null is refused here with a NullPointerException rather than passed on to the grid node.
        if(gridMode == null)
            throw new NullPointerException("grid mode cannot be null");
        gridNode.setGridMode(gridMode);
    }
    
    public GridMode getGridMode() {
        return gridNode.getGridMode();
    }
    
    public void setGridSize(int gridWidth, int gridHeight) {
        gridNode.setGridSize(gridWidth, gridHeight);
    }
    
    public void setGridWidth(int gridWidth) {
        gridNode.setGridWidth(gridWidth);
    }
    
    public int getGridWidth() {
        return gridNode.getGridWidth();
    }
    
    public void setGridHeight(int gridHeight) {
        gridNode.setGridHeight(gridHeight);
    }
    
    public int getGridHeight() {
        return gridNode.getGridHeight();
    }
    
    public void setGridSnaped(boolean snaped) {
        this.gridSnaped = snaped;
    }
    
    public boolean isGridSnaped() {
        return gridSnaped;
    }
    
    /**
     * Showing the grid is only the grid node's visibility, which drawShape checks on every paint.
     */
    public void setGridShown(boolean shown) {
        gridNode.setVisible(shown);
    }
    
    public boolean isGridShown() {
        return gridNode.isVisible();
    }
    
    public void doLayout() {
        super.doLayout();
        // After the normal layout the grid is stretched to the chart's own bounds, so it covers
        // the whole chart.
        gridNode.setBounds(getX(), getY(), getWidth(), getHeight());
    }
    
    protected void drawShape(Graphics2D g, Shape s) {
        super.drawShape(g, s);
        // The grid is drawn together with the chart's own shape, only while shown.
        if(gridNode.isVisible()) {
            gridNode.paint(g);
        }
    }
    
    public Node findNodeAt(int x, int y) {
        // Handles of selected nodes are tested before any node, so a handle that overlaps another
        // node still wins the hit.
        Node n = findHandleAt(x, y);
        if(n == null) {
            n = super.findNodeAt(x, y);
        }
        return n;
    }
    
    /**
     * Walks the selected nodes in selection order and returns the first visible handle containing
     * the point, testing each node's handles from index 0. paintHandles draws index 0 last, so
     * within a node the handle drawn on top is the one hit first.
     */
    private Handle findHandleAt(int x, int y) {
        Iterator i = selection.iterator();
        while(i.hasNext()) {
            Node ni = (Node)i.next();
            if(ni.isVisible()) {
                List handles = ni.getHandleList();
                int jn = handles.size();
                for(int j = 0; j < jn; j++) {
                    Handle hi = (Handle)handles.get(j);
                    if(hi.isVisible() && hi.contains(x, y)) {
                        return hi;
                    }
                }
            }
        }
        return null;
    }
    
    public void moveToFront(Node node) {
        if(node == null)
            return;
        // Index 0 is used as the front position, as group does for new groups, and moveToBack uses
        // -1; a null node is ignored.
        addNode(node, 0);
    }
    
    public void moveToBack(Node node) {
        if(node == null)
            return;
        addNode(node, -1);
    }
    
    public void addSelection(Node node) {
        if(node == null)
            return;
        synchronized(getLock()) {
            // Removing first keeps each node once and moves a re-selected node to the end, making
            // it getSelectedNode; configureHandle then shows its handles and fires nodeSelected,
            // even when it was already selected.
            selection.remove(node);
            selection.add(node);
            configureHandle(node, true);
        }
    }
    
    public void addSelection(List nodes) {
        if(nodes == null)
            return;
        synchronized(getLock()) {
            // The given nodes end up at the tail in list order, and every one of them has its
            // handles shown and a nodeSelected event fired.
            selection.removeAll(nodes);
            selection.addAll(nodes);
            configureHandle(nodes, true);
        }
    }
    
    public void removeSelection(Node node) {
        if(node == null)
            return;
        synchronized(getLock()) {
            boolean b = selection.remove(node);
            // Only a node that was really selected has its handles hidden and nodeUnselected
            // fired.
            if(b) {
                configureHandle(node, false);
            }
        }
    }
    
    public void removeSelection(List nodes) {
        if(nodes == null)
            return;
        synchronized(getLock()) {
            // Unlike the single form, every node in the list has its handles hidden and
            // nodeUnselected fired, whether or not it was selected.
            selection.removeAll(nodes);
            configureHandle(nodes, false);
        }
    }
    
    public void clearSelection() {
        synchronized(getLock()) {
            // The copy is taken before clearing so the old nodes can still have their handles
            // hidden and be reported; listeners run after the clear and already see an empty
            // selection.
            List l = (List)selection.clone();
            selection.clear();
            configureHandle(l, false);
        }
    }
    
    public int getSelectionCount() {
        return selection.size();
    }
    
    public boolean isSelectionEmpty() {
        return selection.isEmpty();
    }
    
    /**
     * A live read-only view: later selection changes show through it, and mutating calls on it
     * throw UnsupportedOperationException.
     */
    public List getSelectionList() {
        if(unmodifiableSelection == null) {
            unmodifiableSelection = Collections.unmodifiableList(selection);
        }
        return unmodifiableSelection;
    }
    
    public Node getSelectedNode() {
        return selection.isEmpty() ? null : (Node)selection.getLast();
    }
    
    public boolean isSelected(Node node) {
        return selection.contains(node);
    }
    
    public void select(Node node) {
        // Clearing first fires nodeUnselected for every previous node, including node itself if it
        // was selected, then nodeSelected for node; a null node leaves the selection empty.
        clearSelection();
        addSelection(node);
    }
    
    public void selectAll(){
    	// With no children the current selection is kept as it is.
    	if(getNodeCount() > 0)
    		addSelection(getNodeList());
    }
    
    private void configureHandle(List l, boolean selected) {
        int c = l.size();
        for(int i = 0; i < c; i++) {
            Node n = (Node)l.get(i);
            configureHandle(n, selected);
        }
    }
    
    /**
     * Handle visibility is the selection marker: findHandleAt and paintHandles skip invisible
     * handles, so only selected nodes show handles or answer on them. The event is fired while the
     * caller still holds the lock.
     */
    private void configureHandle(Node n, boolean selected) {
        List l = n.getHandleList();
        int c = l.size();
        for(int i = 0; i < c; i++) {
            Handle h = (Handle)l.get(i);
            h.setVisible(selected);
        }
        if(selected) {
            fireNodeSelected(n);
        }
        else {
            fireNodeUnselected(n);
        }
    }
    
    public List getGroupList() {
        // Live read-only view of group, built once in the same way as getSelectionList.
        if(unmodifiableGroupNodes == null) {
            unmodifiableGroupNodes = Collections.unmodifiableList(group);
        }
        return unmodifiableGroupNodes;
    }
    
    /**
     * Checks only direct membership in the groups made by group(); nodes inside other nodes are
     * not searched.
     */
    public boolean isGrouped(Node node) {
        for(Iterator i = group.iterator(); i.hasNext();) {
            GroupNode gn = (GroupNode)i.next();
            if(gn.indexOfNode(node) != -1)
                return true;
        }
        return false;
    }
    
    /**
     * Needs at least two of the given nodes to be current children of this chart; the others are
     * dropped silently. For [a, b, x] with x not a child, a and b are grouped, while [a, x]
     * returns false and changes nothing. The members, in list order, leave the chart, and a new
     * GroupNode is recorded in group and inserted at index 0. Listeners get a copy of the members,
     * and the group is added to the current selection.
     */
    public boolean group(List nodes) {
        if(nodes == null || nodes.size() < 2) {
            return false;
        }
        synchronized(getLock()) {
            int n = nodes.size();
            int[] a = new int[n];
            for(int i = 0; i < n; i++) {
                a[i] = indexOfNode((Node)nodes.get(i));
            }
            List groupNodes = new ArrayList(a.length);
            for(int i = 0; i < a.length; i++) {
                if(a[i] != -1) {
                    groupNodes.add(getNode(a[i]));
                }
            }
            if(groupNodes.size() < 2) {
                return false;
            }
            removeNode(groupNodes);
            GroupNode gn = new GroupNode(groupNodes);
            group.add(gn);
            addNode(gn, 0);
            fireNodeGrouped(gn, Collections.unmodifiableList(new ArrayList(groupNodes)));
            addSelection(gn);
        }
        return true;
    }
    
    /**
     * Works only for a group that is a child of this chart. The group leaves both group and the
     * chart, and its members are inserted at its old index, so they take its place among the
     * children; listeners get a copy of the members, which are then added to the selection.
     */
    public boolean ungroup(GroupNode node) {
        if(node == null)
            return false;
        int index = indexOfNode(node);
        if(index == -1)
            return false;
        synchronized(getLock()) {
            group.remove(node);
            removeNode(node);
            List l = node.getNodeList();
            addNode(l, index);
            fireNodeUngrouped(node, Collections.unmodifiableList(new ArrayList(l)));
            addSelection(l);
        }
        return true;
    }
    
    public void setRenderingHints(Map hints) {
        this.hints = hints;
    }
    
    public Map getRenderingHints() {
        return hints;
    }
    
    /**
     * Paints the chart off screen into an image of its current width and height; the ARGB type
     * leaves unpainted pixels transparent. A zero width or height makes the BufferedImage
     * constructor throw IllegalArgumentException, and the graphics is disposed even if painting
     * throws.
     */
    public BufferedImage toBufferedImage() {
        BufferedImage bi = new BufferedImage(getWidth(), getHeight(),
        BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        try {
            paint(g);
        }
        finally {
            g.dispose();
        }
        return bi;
    }
    
    public void repaint(int x, int y, int width, int height) {
        // Repaint requests are forwarded to the container; with no container they are dropped.
        if(container != null) {
            container.repaint(x, y, width, height);
        }
    }
    
    public Dimension getPreferredSize() {
        // With no preferred size set and no layout, the size reaches the furthest right and bottom
        // edge of any child, measured from 0. Children at (10,20) sized 30x40 and at (50,5) sized
        // 10x10 give right edges 40 and 60 and bottom edges 60 and 15, so 60x60; an empty chart
        // gives 0x0.
        if(!isPreferredSizeSet() && getLayout() == null) {
            Dimension d = new Dimension();
            int n = getNodeCount();
            for(int i = 0; i < n; i++) {
                Node ni = getNode(i);
                d.width = Math.max(d.width, ni.getX() + ni.getWidth());
                d.height = Math.max(d.height, ni.getY() + ni.getHeight());
            }
            return d;
        }
        return super.getPreferredSize();
    }
    
    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }
    
    public void paint(Graphics2D g) {
        // Holds the same lock as the selection and group methods, so a paint never sees them half
        // changed.
        synchronized(getLock()) {
            if(hints != null)
                g.setRenderingHints(hints);
            super.paint(g);
            // Renderer components stamped into the pane by paintCell are discarded after every
            // paint.
            pane.removeAll();
        }
    }
    
    /**
     * Handles are drawn after all child nodes and the tool last, so handles sit above nodes and
     * the tool above everything; the clip bounds let both skip work outside the repaint area.
     */
    protected void paintNodes(Graphics2D g) {
        super.paintNodes(g);
        Rectangle r = g.getClipBounds();
        paintHandles(g, r);
        paintTool(g, r);
    }
    
    private void paintHandles(Graphics2D g, Rectangle r) {
        Rectangle bounds = new Rectangle();
        for(Iterator i = selection.iterator(); i.hasNext();) {
            Node ni = (Node)i.next();
            if(ni.isVisible()) {
                List handles = ni.getHandleList();
                // Handles are painted from the last index down to 0, so index 0 ends up on top,
                // matching the hit order in findHandleAt; one Rectangle is reused for every bounds
                // query.
                for(int j = handles.size() - 1; j >= 0; j--) {
                    Handle hi = (Handle)handles.get(j);
                    if(hi.isVisible()) {
                        bounds = hi.getPaintBounds(bounds);
                        if(bounds.intersects(r)) {
                            hi.paint(g);
                        }
                    }
                }
            }
        }
    }
    
    private void paintTool(Graphics2D g, Rectangle r) {
        // The tool is drawn as a node, only when visible and inside the clip.
        Node n = tool;
        if(n != null && n.isVisible() &&
        n.getPaintBounds(null).intersects(r)) {
            n.paint(g);
        }
    }
    
    /**
     * Overridable factory for a transparent multi-line string renderer; getRenderer calls it on
     * first use.
     */
    protected AbstractCellRenderer createRenderer() {
        StringCellRenderer renderer = new StringCellRenderer();
        renderer.setOpaque(false);
        renderer.setMultiLine(true);
        return renderer;
    }
    
    public AbstractCellRenderer getRenderer() {
        if(renderer == null)
            renderer = createRenderer();
        return renderer;
    }
    
    /**
     * Overridable factory for a transparent multi-line string editor; getEditor calls it once and
     * attaches Handler to the result.
     */
    protected AbstractCellEditor createEditor() {
        StringCellEditor editor = new StringCellEditor();
        editor.setOpaque(false);
        editor.setMultiLine(true);
        editor.setFocusLostBehavior(1);
        return editor;
    }
    
    public AbstractCellEditor getEditor() {
        if(editor == null) {
            editor = createEditor();
            editor.addCellEditorListener(handler);
        }
        return editor;
    }
    
    private void removeEditor() {
        // Without a container the edit state is left as it is. editingNode is still needed for the
        // repaint call, and clearing it afterwards means the next paintCell draws the renderer in
        // place of the removed component.
        if(container == null)
            return;
        container.remove(editorComponent);
        editingNode.repaint();
        editorComponent = null;
        editingNode = null;
    }
    
    protected String paramString() {
        return super.paramString() +
        ",container=" + container +
        ",pane=" + pane +
        ",editingNode=" + editingNode +
        ",renderer=" + renderer +
        ",editor=" + editor +
        ",editorComponent=" + editorComponent +
        ",gridSnaped=" + gridSnaped +
        ",gridNode=" + gridNode +
        ",hints=" + hints;
    }
    
    /* Listeners */
    
    private class Handler implements CellEditorListener {
        public void editingStopped(ChangeEvent e) {
            // removeEditor takes away the focused editor component, whose focus lost then stops
            // editing once more with no node left to edit.
            if(!isEditing())
                return;
            // Commits the edit: the editor's value becomes the node's user object before the
            // editor component is removed.
            Object value = editor.getCellEditorValue();
            editingNode.setUserObject(value);
            removeEditor();
        }
        
        public void editingCanceled(ChangeEvent e) {
            // Discards the edited value; only the editor component is removed.
            removeEditor();
        }
    }
    
    public void addChartListener(ChartListener l) {
        listenerList.add(ChartListener.class, l);
    }
    
    public void removeChartListener(ChartListener l) {
        listenerList.remove(ChartListener.class, l);
    }
    
    public ChartListener[] getChartListeners() {
        return listenerList.getListeners(ChartListener.class);
    }
    
    /**
     * Walks the class and listener pairs from the end, so later listeners are told first; the
     * event is built only when a listener of this type exists, and one instance is shared by all
     * of them. The other fire methods follow the same pattern.
     */
    protected void fireNodeAdded(Node node) {
        Object[] listeners = listenerList.getListenerList();
        ChartEvent chartEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==ChartListener.class) {
                if(chartEvent == null)
                    chartEvent = new ChartEvent(this, node);
                ((ChartListener)listeners[i+1]).nodeAdded(chartEvent);
            }
        }
    }
    
    protected void fireNodeRemoved(Node node) {
        Object[] listeners = listenerList.getListenerList();
        ChartEvent chartEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==ChartListener.class) {
                if(chartEvent == null)
                    chartEvent = new ChartEvent(this, node);
                ((ChartListener)listeners[i+1]).nodeRemoved(chartEvent);
            }
        }
    }
    
    protected void fireNodeResized(Node node) {
        Object[] listeners = listenerList.getListenerList();
        ChartEvent chartEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==ChartListener.class) {
                if(chartEvent == null)
                    chartEvent = new ChartEvent(this, node);
                ((ChartListener)listeners[i+1]).nodeResized(chartEvent);
            }
        }
    }
    
    protected void fireNodeMoved(Node node) {
        Object[] listeners = listenerList.getListenerList();
        ChartEvent chartEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==ChartListener.class) {
                if(chartEvent == null)
                    chartEvent = new ChartEvent(this, node);
                ((ChartListener)listeners[i+1]).nodeMoved(chartEvent);
            }
        }
    }
    
    protected void fireNodeRotated(Node node) {
        Object[] listeners = listenerList.getListenerList();
        ChartEvent chartEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==ChartListener.class) {
                if(chartEvent == null)
                    chartEvent = new ChartEvent(this, node);
                ((ChartListener)listeners[i+1]).nodeRotated(chartEvent);
            }
        }
    }
    
    public void addSelectionListener(SelectionListener l) {
        listenerList.add(SelectionListener.class, l);
    }
    
    public void removeSelectionListener(SelectionListener l) {
        listenerList.remove(SelectionListener.class, l);
    }
    
    public SelectionListener[] getSelectionListeners() {
        return listenerList.getListeners(SelectionListener.class);
    }
    
    /**
     * configureHandle calls this for each node entering the selection.
     */
    protected void fireNodeSelected(Node node) {
        Object[] listeners = listenerList.getListenerList();
        SelectionEvent selectionEvent = null;
        for(int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==SelectionListener.class) {
                if(selectionEvent == null)
                    selectionEvent = new SelectionEvent(this, node);
                ((SelectionListener)listeners[i+1]).nodeSelected(selectionEvent);
            }
        }
    }
    
    /**
     * configureHandle calls this for each node leaving the selection, after its handles are
     * hidden.
     */
    protected void fireNodeUnselected(Node node) {
        Object[] listeners = listenerList.getListenerList();
        SelectionEvent selectionEvent = null;
        for(int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==SelectionListener.class) {
                if(selectionEvent == null)
                    selectionEvent = new SelectionEvent(this, node);
                ((SelectionListener)listeners[i+1]).nodeUnselected(selectionEvent);
            }
        }
    }
    
    public void addGroupListener(GroupListener l) {
        listenerList.add(GroupListener.class, l);
    }
    
    public void removeGroupListener(GroupListener l) {
        listenerList.remove(GroupListener.class, l);
    }
    
    public GroupListener[] getGroupListeners() {
        return listenerList.getListeners(GroupListener.class);
    }
    
    /**
     * group() and ungroup() pass an unmodifiable copy of the member list, taken before the members
     * are selected.
     */
    protected void fireNodeGrouped(GroupNode node, List nodeList) {
        Object[] listeners = listenerList.getListenerList();
        GroupEvent groupEvent = null;
        for(int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==GroupListener.class) {
                if(groupEvent == null)
                    groupEvent = new GroupEvent(this, node, nodeList);
                ((GroupListener)listeners[i+1]).nodeGrouped(groupEvent);
            }
        }
    }
    
    protected void fireNodeUngrouped(GroupNode node, List nodeList) {
        Object[] listeners = listenerList.getListenerList();
        GroupEvent groupEvent = null;
        for(int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==GroupListener.class) {
                if(groupEvent == null)
                    groupEvent = new GroupEvent(this, node, nodeList);
                ((GroupListener)listeners[i+1]).nodeUngrouped(groupEvent);
            }
        }
    }
    
    public void addLinkListener(LinkListener l) {
        listenerList.add(LinkListener.class,l);
    }
    
    public void removeLinkListener(LinkListener l) {
        listenerList.remove(LinkListener.class,l);
    }
    
    public LinkListener[] getLinkListeners() {
        return listenerList.getListeners(LinkListener.class);
    }
    
    /**
     * Link events carry the link and both end nodes, sent with the same reverse walk and lazily
     * built event.
     */
    protected void fireNodeLinked(Link link, Node startNode, Node endNode) {
        Object[] listeners = listenerList.getListenerList();
        LinkEvent linkEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==LinkListener.class) {
                if(linkEvent==null)
                    linkEvent= new LinkEvent(this, link, startNode,endNode);
                ((LinkListener)listeners[i+1]).nodeLinked(linkEvent);
            }
        }
    }
    
    protected void fireNodeUnlinked(Link link, Node startNode, Node endNode) {
        Object[] listeners = listenerList.getListenerList();
        LinkEvent linkEvent = null;
        for(int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==LinkListener.class) {
                if(linkEvent==null)
                    linkEvent= new LinkEvent(this, link, startNode,endNode);
                ((LinkListener)listeners[i+1]).nodeUnlinked(linkEvent);
            }
        }
        
    }
    
    /**
     * Returns listeners of any type held in the shared list, not only the five chart listener
     * types.
     */
    public EventListener[] getListeners(Class listenerType) {
        return listenerList.getListeners(listenerType);
    }
}
