package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JLinkButton;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * A Basic L&F implementation of ButtonUI for LinkButton.
 *
 * @see #paint
 * @see #paintFocus
 * @see #paintText
 */
public class BasicLinkButtonUI extends MetalButtonUI {

	/**
	 * One shared instance serves every link button, so this delegate must not hold per-button
	 * state.
	 */
	private static final BasicLinkButtonUI linkButtonUI = new BasicLinkButtonUI();

	public static ComponentUI createUI(JComponent b) {
		return linkButtonUI;
	}

	/**
	 * Method which renders the text of the current button.
	 * <p>
	 * @param g The graphics context
	 * @param c The current button to render
	 * @param textRect Bounding rectangle to render the text.
	 * @param text The string to render
	 */
	@Override
	protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
		// Throws ClassCastException unless the component is a JLinkButton.
		JLinkButton b = (JLinkButton) c;
		ButtonModel model = b.getModel();

		Color txtColor = b.getForeground();
		Color newColor = null;
		// Pressed takes precedence over visited, and visited over normal. A null colour leaves the
		// current foreground unchanged.
		if (model.isEnabled()) {
			if (model.isPressed()) {
				newColor = b.getActiveLinkColor();
			} else if (b.isLinkVisited()) {
				newColor = b.getVisitedLinkColor();
			} else {
				newColor = b.getLinkColor();
			}
			if (newColor != null) {
				// The foreground stays changed after painting, and the underline below reads it
				// back.
				b.setForeground(newColor);
			}
		} else {
			newColor = b.getDisabledLinkColor();
			if (newColor != null) {
				b.setForeground(newColor);
			}
		}

		super.paintText(g, c, textRect, text);

		// behaviour 1 underlines only on rollover, 0 and 3 always underline
		int behavior = b.getLinkBehavior();
		boolean underline = false;
		if (behavior == 1) {
			if (model.isRollover()) {
				underline = true;
			}
		} else if (behavior == 0 || behavior == 3) {
			underline = true;
		}

		// Any other behaviour value draws no underline.
		if (!underline) {
			return;
		}

		FontMetrics fm = g.getFontMetrics();
		int x = textRect.x + getTextShiftOffset();
		// Example: textRect.y 5, ascent 12, descent 3, shift 0 gives y = 5+12+3+0-1 = 19. The
		// shift moves the line with pressed text.
		int y = textRect.y + fm.getAscent() + fm.getDescent() + getTextShiftOffset() - 1;
		if (model.isEnabled()) {
			// *** paint the link line
			// determine underline color ( 'superimpose' text color)
			g.setColor(b.getForeground());
			g.drawLine(x, y, x + textRect.width - 1, y);
		} else {
			g.setColor(b.getBackground().brighter());
			g.drawLine(x, y, x + textRect.width - 1, y);
		}
	}
}
