/*
 * Draws a small preview of a cell border choice: eight boolean flags pick which of the four edges,
 * two diagonals and two centre lines are drawn inside a rectangle inset from the component's
 * insets. Every setter stores its flag and calls repaint, so paintComponent always reflects the
 * current flags. The group setters simply chain those single setters. Gray corner ticks mark the
 * rectangle even when no line is selected.
 */
package com.syvotia.swing.datagrid;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

class BorderPreviewPanel extends JLabel {

	/**
	 * Gap in pixels between the inner edge of the insets and the preview rectangle; with zero
	 * insets and a 100-pixel-wide label, x0 is 10 and x1 is 90.
	 */
	private static final int SPACE = 10;
	
	private boolean topBoderPainted;
	
	private boolean leftBorderPainted;
	
	private boolean bottomBorderPainted;
	
	private boolean rightBorderPainted;
	
	private boolean upBorderPainted;
	
	private boolean downBorderPainted;
	
	private boolean hCenterBorderPainted;
	
	private boolean vCenterBorderPainted;
	
	/**
	 * Colour for the selected lines; while it is null, paintComponent falls back to the label's
	 * foreground.
	 */
	private Color borderColor;
	
	public BorderPreviewPanel() {
		// Opaque so the label's own painting fills the background before the lines are drawn over
		// it.
		setOpaque(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Lets the label paint its background and any text or icon first, so the preview lines end
		// up on top.
		super.paintComponent(g);
		
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int width = getWidth() - (insets.left + insets.right);
        int height = getHeight() - (insets.top + insets.bottom);
		
		// Corners of the preview rectangle and its centre; cx and cy use integer division, so a
		// 101-pixel width gives cx = x + 50.
		int x0 = x + SPACE;
		int y0 = y + SPACE;
		int x1 = x + width - SPACE;
		int y1 = y + height - SPACE;
		int cx = x + width/2;
		int cy = y + height/2;
		
		// draw corner marks
		g.setColor(Color.GRAY);
		// Each corner gets two 5-pixel gray ticks running outward from the rectangle, so its
		// extent is visible even with every flag off.
		g.drawLine(x0 - 5, y0, x0, y0);
		g.drawLine(x0, y0 - 5, x0, y0);
		g.drawLine(x1, y0, x1 + 5, y0);
		g.drawLine(x1, y0 - 5, x1, y0);
		g.drawLine(x0 - 5, y1, x0, y1);
		g.drawLine(x0, y1 + 5, x0, y1);
		g.drawLine(x1, y1, x1 + 5, y1);
		g.drawLine(x1, y1, x1, y1 + 5);
		
		g.setColor(getBorderColor() != null ? getBorderColor() : getForeground());
		if (topBoderPainted) {
			g.drawLine(x0, y0, x1, y0); // -
		}
		if(leftBorderPainted) {
			g.drawLine(x0, y0, x0, y1); // |
		}
		if(bottomBorderPainted) {
			g.drawLine(x0, y1, x1, y1); // -
		}
		if(rightBorderPainted) {
			g.drawLine(x1, y0, x1, y1); // |
		}
		// The up diagonal runs from bottom-left to top-right, the down diagonal from top-left to
		// bottom-right.
		if(upBorderPainted) {
			g.drawLine(x0, y1, x1, y0); // /
		}
		if(downBorderPainted) {
			g.drawLine(x0, y0, x1, y1); // \
		}
		if(hCenterBorderPainted) {
			g.drawLine(x0, cy, x1, cy); // -
		}
		if(vCenterBorderPainted) {
			g.drawLine(cx, y0, cx, y1); // |
		}
	}
	
	/**
	 * Sets all eight flags at once; each setter calls repaint, and Swing merges these pending
	 * requests into a later paint.
	 */
	public void setAllBoderPainted(boolean allBoderPainted) {
		setTopBoderPainted(allBoderPainted);
		setLeftBorderPainted(allBoderPainted);
		setBottomBorderPainted(allBoderPainted);
		setRightBorderPainted(allBoderPainted);
		setUpBorderPainted(allBoderPainted);
		setDownBorderPainted(allBoderPainted);
		setHCenterBorderPainted(allBoderPainted);
		setVCenterBorderPainted(allBoderPainted);
	}
	
	/**
	 * Sets only the four edges; the diagonals and centre lines keep their current values.
	 */
	public void setOuterBoderPainted(boolean allBoderPainted) {
		setTopBoderPainted(allBoderPainted);
		setLeftBorderPainted(allBoderPainted);
		setBottomBorderPainted(allBoderPainted);
		setRightBorderPainted(allBoderPainted);
	}
	
	/**
	 * Sets only the two centre lines; the edges and diagonals are left as they are.
	 */
	public void setInnerBoderPainted(boolean allBoderPainted) {
		setHCenterBorderPainted(allBoderPainted);
		setVCenterBorderPainted(allBoderPainted);
	}
	
	/**
	 * @return the topBoderPainted
	 */
	public boolean isTopBoderPainted() {
		return topBoderPainted;
	}
	/**
	 * @param topBoderPainted the topBoderPainted to set
	 */
	public void setTopBoderPainted(boolean topBoderPainted) {
		this.topBoderPainted = topBoderPainted;
		repaint();
	}
	/**
	 * @return the leftBorderPainted
	 */
	public boolean isLeftBorderPainted() {
		return leftBorderPainted;
	}
	/**
	 * @param leftBorderPainted the leftBorderPainted to set
	 */
	public void setLeftBorderPainted(boolean leftBorderPainted) {
		this.leftBorderPainted = leftBorderPainted;
		repaint();
	}
	/**
	 * @return the bottomBorderPainted
	 */
	public boolean isBottomBorderPainted() {
		return bottomBorderPainted;
	}
	/**
	 * @param bottomBorderPainted the bottomBorderPainted to set
	 */
	public void setBottomBorderPainted(boolean bottomBorderPainted) {
		this.bottomBorderPainted = bottomBorderPainted;
		repaint();
	}
	/**
	 * @return the rightBorderPainted
	 */
	public boolean isRightBorderPainted() {
		return rightBorderPainted;
	}
	/**
	 * @param rightBorderPainted the rightBorderPainted to set
	 */
	public void setRightBorderPainted(boolean rightBorderPainted) {
		this.rightBorderPainted = rightBorderPainted;
		repaint();
	}
	/**
	 * @return the upBorderPainted
	 */
	public boolean isUpBorderPainted() {
		return upBorderPainted;
	}
	/**
	 * @param upBorderPainted the upBorderPainted to set
	 */
	public void setUpBorderPainted(boolean upBorderPainted) {
		this.upBorderPainted = upBorderPainted;
		repaint();
	}
	/**
	 * @return the downBorderPainted
	 */
	public boolean isDownBorderPainted() {
		return downBorderPainted;
	}
	/**
	 * @param downBorderPainted the downBorderPainted to set
	 */
	public void setDownBorderPainted(boolean downBorderPainted) {
		this.downBorderPainted = downBorderPainted;
		repaint();
	}
	/**
	 * @return the hCenterBorderPainted
	 */
	public boolean isHCenterBorderPainted() {
		return hCenterBorderPainted;
	}
	/**
	 * @param hCenterBorderPainted the hCenterBorderPainted to set
	 */
	public void setHCenterBorderPainted(boolean hCenterBorderPainted) {
		this.hCenterBorderPainted = hCenterBorderPainted;
		repaint();
	}
	/**
	 * @return the vCenterBorderPainted
	 */
	public boolean isVCenterBorderPainted() {
		return vCenterBorderPainted;
	}
	/**
	 * @param vCenterBorderPainted the vCenterBorderPainted to set
	 */
	public void setVCenterBorderPainted(boolean vCenterBorderPainted) {
		this.vCenterBorderPainted = vCenterBorderPainted;
		repaint();
	}
	/**
	 * @return the borderColor
	 */
	public Color getBorderColor() {
		return borderColor;
	}
	/**
	 * @param borderColor the borderColor to set
	 */
	public void setBorderColor(Color borderColor) {
		Color oldValue = this.borderColor;
		this.borderColor = borderColor;
		// Repaints so the new colour, or the foreground when it is null, is used at once.
		repaint();
	}
}
