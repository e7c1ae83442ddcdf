/*
 * Paints a background of dots or guide lines anchored at an origin that is offset from the node's
 * own location. The mode, set at construction or through setGridMode, decides two things: whether
 * a rectangle paint shape is installed (line modes) or cleared (point mode), and which branch
 * drawShape takes. drawShape clips the node's bounds to the graphics clip and steps outward from
 * the origin in both directions by the grid spacing, so the marks stay aligned to the origin even
 * when it lies outside the visible area. The mode and size setters repaint only on a real change.
 */
package com.syvotia.chart;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * 一个网格背景的组件，网格可以选择为点网格、直角坐标网格或水平网格，和垂直网格
 * <p>GridNode is a grid background node, give a gridMode, it can be POINT, LINE, VERTICAL_LINE, or HORIZONTAL_LINE.
 */
public class GridNode extends AbstractNode {
    
    /**
     * Chooses both the paint shape and the drawing branch; any value other than the three line
     * modes, null included, falls through to dot drawing.
     */
    private GridMode gridMode;

    // grid的横向和纵向跨度
    private int gridWidth = 8;
    /**
     * Spacing in pixels between marks; setGridSize keeps both at least 1 so the stepping loops in
     * drawShape always advance.
     */
    private int gridHeight = 8;
    
    // origin是此grid的坐标圆点，
    private int originx;
    /**
     * Offsets relative to getX()/getY(); drawShape adds the node location before stepping.
     */
    private int originy;
    
    public GridNode() {
        this(GridMode.POINT);
    }
    
    public GridNode(GridMode gridMode) {
        // 设置GridMode
        setGridMode(gridMode);
        // 不可编辑即editable为false，不可显示单元格则cellable为false，不可阴影shadowable为false
        setEditable(false);
        setCellable(false);
        setShadowable(false);
    }
    
    //------------------------ origin api ------------------------//
    
    /**
     * 设置此node圆点origin, origin的x和y是相对于此node的位置而言的<br>
     * it is relative distance from this node location x and y
     */
    public void setOriginLocation(int x, int y) {
        this.originx = x;
        this.originy = y;
        // Repaints every time, unlike the mode and size setters, which compare with the old value
        // first.
        repaint();
    }
    
    public int getOriginX() {
        return originx;
    }
    
    public int getOriginY() {
        return originy;
    }
    
    //------------------------ GridMode api ------------------------//
    
    protected Shape createPaintShape() {
        return new Rectangle2D.Float();
    }
    
    public void setGridMode(GridMode gridMode) {
        GridMode oldValue = this.gridMode;
        this.gridMode = gridMode;
        // The three line modes get a fresh rectangle paint shape; POINT and any other value set
        // the paint shape to null.
        if (gridMode == GridMode.LINE || gridMode == GridMode.HORIZONTAL_LINE
                || gridMode == GridMode.VERTICAL_LINE) {
            setPaintShape(createPaintShape());
        } else {
            setPaintShape(null);
        }
        if (oldValue != gridMode) repaint();
    }
    
    public GridMode getGridMode() {
        return gridMode;
    }

    //------------------------ grid size api ------------------------//
    
    public void setGridSize(int gridWidth, int gridHeight) {
        // A step of 0 would never move the drawShape loops past the origin, so anything under 1 is
        // refused before any field changes.
        if (gridWidth < 1 || gridHeight < 1)
            throw new IllegalArgumentException("The grid width or height cannot less than 1");
        int oldWidth = this.gridWidth;
        int oldHeight = this.gridHeight;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        if (oldWidth != gridWidth || oldHeight != gridHeight) repaint();
    }
    
    public void setGridWidth(int gridWidth) {
        // Routed through setGridSize so the same lower bound and change check apply to a single
        // dimension.
        setGridSize(gridWidth, gridHeight);
    }

    public int getGridWidth() {
        return gridWidth;
    }
    
    public void setGridHeight(int gridHeight) {
        setGridSize(gridWidth, gridHeight);
    }

    public int getGridHeight() {
        return gridHeight;
    }
    
    //------------------------ paint api ------------------------//
    
    @Override
    protected void drawShape(Graphics2D g, Shape s) {
        Rectangle clip = g.getClipBounds();

        // 此组件区域
        int x = getX();
        int y = getY();
        int w = getWidth();
        int h = getHeight();
        
        // Intersects the node bounds with the clip: w and h first hold right and bottom edges,
        // then become widths once x and y are clamped. Example: node x=10, w=100 (right 110), clip
        // x=50, width=30 (right 80) gives w=80, x=50, w=30, x1=80.
        w = Math.min(clip.x + clip.width, x + w);
        h = Math.min(clip.y + clip.height, y + h);
        x = Math.max(x, clip.x);
        y = Math.max(y, clip.y);
        w -= x;
        h -= y;
        
        int x1 = x + w;
        int y1 = y + h;
        
        // Converts the node-relative origin into the same coordinate space as x, y, x1 and y1.
        int ox = getOriginX();
        int oy = getOriginY();
        ox += getX();
        oy += getY();
        
        if (gridMode == GridMode.LINE || gridMode == GridMode.HORIZONTAL_LINE
                || gridMode == GridMode.VERTICAL_LINE) {
            if (gridMode == GridMode.LINE || gridMode == GridMode.HORIZONTAL_LINE) {
                // 水平方向
                for (int y0 = oy; y0 <= y1; y0 += gridHeight) {
                    g.drawLine(x, y0, x1, y0);
                }
                for (int y0 = oy; y0 >= y; y0 -= gridHeight) {
                    g.drawLine(x, y0, x1, y0);
                }
            }
            if (gridMode == GridMode.LINE || gridMode == GridMode.VERTICAL_LINE) {
                // 垂直方向
                for (int x0 = ox; x0 <= x1; x0 += gridWidth) {
                    g.drawLine(x0, y, x0, y1);
                }
                for (int x0 = ox; x0 >= x; x0 -= gridWidth) {
                    g.drawLine(x0, y, x0, y1);
                }
            }
        } else {
            // draw point
            
            for (int y0 = oy; y0 >= y; y0 -= gridHeight) {
                for (int x0 = ox; x0 >= x; x0 -= gridWidth) {
                    g.drawLine(x0, y0, x0, y0);
                }
                for (int x0 = ox; x0 <= x1; x0 += gridWidth) {
                    g.drawLine(x0, y0, x0, y0);
                }
            }
            for (int y0 = oy; y0 <= y1; y0 += gridHeight) {
                for (int x0 = ox; x0 >= x; x0 -= gridWidth) {
                    g.drawLine(x0, y0, x0, y0);
                }
                for (int x0 = ox; x0 <= x1; x0 += gridWidth) {
                    g.drawLine(x0, y0, x0, y0);
                }
            }
        }
        // The superclass drawing runs last, after all grid marks.
        super.drawShape(g, s);
    }
}
