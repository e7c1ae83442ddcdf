/*
 * Paints a solid drop shadow as a Swing border. The sign of each offset picks the side that gets a
 * shadow band: positive means right or bottom, negative means left or top. getBorderInsets
 * reserves exactly those bands, so the component's content is laid out clear of them. When no
 * shadow color is given, each paint falls back to a darker shade of the bordered component's
 * background.
 */
package com.syvotia.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class ShadowBorder extends AbstractBorder {
	
	private Color shadowColor; 
	private int hoffset = 2;
	private int voffset = 2;
	
	public ShadowBorder(Color shadowColor) {
		this.shadowColor = shadowColor;
	}
	
	public ShadowBorder(Color shadowColor,int hoffset, int voffset) {
		this.shadowColor = shadowColor;
		this.hoffset = hoffset;
		this.voffset = voffset;
	}
	
	
	
	
	

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		
		// With both offsets zero the insets are all zero and there is no band to paint, so
		// returning here leaves the Graphics color and origin untouched.
		if (hoffset == 0 && voffset == 0) {
			return;
		}
		
		Color oldColor = g.getColor();
		
		g.setColor(getShadowColor(c));
		// Coordinates below are relative to the border's origin; the translate is undone and the
		// old color restored at the end.
		g.translate(x,y);
		
		// When exactly one offset is zero, only the band reserved for the other offset is filled.
		int w = width;
		int h = height;
		int ho = hoffset;
		int vo = voffset;

		//Draw and/or fill appropriate rects for each shadow offset (4 cases)
		if (ho > 0 && vo > 0) {
			// Example with offsets 2,2 on a 100 by 50 border: the bottom band is filled at (2,48)
			// with size 100 by 2, and the right band at (98,2) with size 2 by 50.
			g.fillRect(ho,h-vo,w,vo);
			g.fillRect(w-ho,vo,ho,h);
			g.drawLine(ho, h - vo, ho, h - 1);
		g.drawLine(ho, h - 1, w - 1, h - 1);
		g.drawLine(w - 1, h - 1, w - 1, vo);
		g.drawLine(w - 1, h - vo, w - ho, vo);
		}
		else if (ho < 0 && vo > 0) {
			g.fillRect(0, vo, -ho, h);
			g.fillRect(0, h - vo, w, vo);
			g.drawLine(0, vo, -ho, vo);
		g.drawLine(0, vo, 0, h + vo);
		g.drawLine(0, h + vo, w - 1, h - ho);
		g.drawLine(w - 1, h - 1, w - 1, h - ho);

		}
		else if (ho < 0 && vo < 0) {
			g.fillRect(0,0,-ho,h);
			g.fillRect(0,0,w,-vo);
			g.drawLine(0, 0, 0, h - 1);
		g.drawLine(0, h - 1, -ho, h - 1);
		g.drawLine(0, 0, w - 1, 0);
		g.drawLine(w - 1, 0, w - 1, -vo);

		}
		else if (ho > 0 && vo < 0) {
			g.fillRect(ho,0,w,-vo);
			g.fillRect(w-ho,0,ho,h);
			g.drawLine(ho, 0, w + ho, 0);
		g.drawLine(ho,0,ho,-vo);
		g.drawLine(w + ho, 0, w + ho, h - 1);
		g.drawLine(w + ho, h - 1, w - ho, h - 1);

		}
		else if (ho == 0) {
			g.fillRect(0, vo > 0 ? h - vo : 0, w, Math.abs(vo));
		}
		else {
			g.fillRect(ho > 0 ? w - ho : 0, 0, Math.abs(ho), h);
		}

		g.translate(-x,-y);
		g.setColor(oldColor);		
	}

	
	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));		
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		
		// Each axis reserves one side only. For example, hoffset -3 and voffset 4 give left 3,
		// right 0, top 0 and bottom 4; the passed Insets object is overwritten and returned.
		if (hoffset < 0) {
			insets.left = Math.abs(hoffset);
			insets.right = 0;
		}
		else {
			insets.left = 0;
			insets.right = hoffset;			
		}

		if (voffset < 0) {
			insets.top = Math.abs(voffset);
			insets.bottom = 0;
		}		
		else {
			insets.top = 0;
			insets.bottom = voffset;
		}
		
		return insets;
	}
	
	
	public boolean isBorderOpaque() { return true; }

	/**
	 * A null shadow color is resolved from the component on every paint, so the shade follows
	 * later background changes.
	 */
	private Color getShadowColor(Component c) {
		return shadowColor != null ? shadowColor
				: c.getBackground().darker();
	}
	
    public Color getShadowColor() { return shadowColor; }
	public int getHorizontalOffset() { return hoffset; }
	public int getVerticalOffset() { return voffset; }	
}
