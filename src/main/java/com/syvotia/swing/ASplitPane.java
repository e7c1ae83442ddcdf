/*
 * Places children at four corner constraints through SplitLayout around a horizontal and a
 * vertical divider bar, and lets the user drag either bar with the left mouse button. Divider size
 * and position are kept both in this component's fields and in the layout; each setter pushes the
 * value to the layout, fires a property change and revalidates. The inner Handler picks the bar
 * under the pointer on press and moves it by the drag distance. A five-second Swing timer flips a
 * flag that makes paint draw a license notice over the children every other tick while the license
 * check fails.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

public class ASplitPane extends JComponent {
	public static final String TOP_LEFT = "top-left";

	public static final String TOP_RIGHT = "top-right";

	public static final String BOTTOM_LEFT = "bottom-left";

	public static final String BOTTOM_RIGHT = "bottom-right";

	private int dividerSize;

	private int dividerX;

	private int dividerY;
	
	private boolean toggle;

	private Handler handler;

	/**
	 * The layout has to be installed before setDividerSize and setDividerLocation, because both
	 * cast getLayout() to SplitLayout.
	 */
	public ASplitPane() {
		setOpaque(true);
		SplitLayout layout = new SplitLayout();
		setLayout(layout);
		setDividerSize(5);
		setDividerLocation(100, 100);

		add(new JButton("One"), TOP_LEFT);
		add(new JButton("Two"), TOP_RIGHT);
		add(new JButton("Three"), BOTTOM_LEFT);
		add(new JButton("Four"), BOTTOM_RIGHT);

		addMouseListener(getHandler());
		addMouseMotionListener(getHandler());
		addTimer();
	}

	@Override
    public void paint(Graphics g) {
    	super.paint(g);
    	// Drawn after super.paint so the notice lies over background and children; toggle
    	// alternates each tick, so it shows in every other five-second period.
    	if (toggle && !LicenseSwingBean.getInstance().verifyLicense()) {
    		LicenseUtils.paintLicenseNotFoundInfo(g, 
    			getWidth() / 2, getHeight() / 2);
    	}
    }
	
	/**
	 * A javax.swing.Timer repeats by default and runs its action on the event dispatch thread, so
	 * toggling the flag and repainting need no locking.
	 */
	private void addTimer() {
    	int delay = 5000;
    	Timer timer = new Timer(delay, 
    			new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ASplitPane.this.toggle = !ASplitPane.this.toggle;
				ASplitPane.this.repaint();
			}
    	});
		timer.start();
	}
	
	@Override
	public void setLayout(LayoutManager mgr) {
		// Rejecting other managers, null included, is what makes the unconditional SplitLayout
		// casts in the setters hold.
		if (!(mgr instanceof SplitLayout)) {
			throw new IllegalArgumentException(
					"LayoutManager must be SplitLayout");
		}
		super.setLayout(mgr);
	}

	public void updateUI() {
		LookAndFeel.installColors(this, "Panel.background", "Panel.foreground");
	}

	/**
	 * Painting on a copy keeps the color change from leaking into child painting, and dispose in
	 * finally frees the copy even if filling throws.
	 */
	protected void paintComponent(Graphics g) {
		g = g.create();
		try {
			if (isOpaque()) {
				// paint background
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		} finally {
			g.dispose();
		}
	}

	public int getDividerSize() {
		return dividerSize;
	}

	public void setDividerSize(int dividerSize) {
		int oldValue = this.dividerSize;
		this.dividerSize = dividerSize;
		((SplitLayout) getLayout()).setDividerSize(dividerSize);
		firePropertyChange("dividerSize", oldValue, dividerSize);
		revalidate();
		repaint();
	}

	public void setDividerLocation(int dividerX, int dividerY) {
		setDividerX(dividerX);
		setDividerY(dividerY);
	}

	/**
	 * The stored dividerY is passed along because the layout takes both coordinates together;
	 * during setDividerLocation the layout briefly sees the new X with the old Y.
	 */
	public void setDividerX(int dividerX) {
		int oldValue = this.dividerX;
		this.dividerX = dividerX;
		((SplitLayout) getLayout()).setDividerLocation(dividerX, dividerY);
		firePropertyChange("dividerX", oldValue, dividerX);
		revalidate();
		repaint();
	}

	public void setDividerY(int dividerY) {
		int oldValue = this.dividerY;
		this.dividerY = dividerY;
		((SplitLayout) getLayout()).setDividerLocation(dividerX, dividerY);
		firePropertyChange("dividerY", oldValue, dividerY);
		revalidate();
		repaint();
	}

	public int getDividerX() {
		return dividerX;
	}

	public int getDividerY() {
		return dividerY;
	}
	
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Tracks one drag at a time: the last pointer position, whether a left press is active, and
	 * which bar it grabbed, or -1 when the press hit neither.
	 */
	class Handler implements MouseInputListener {

		private int x;

		private int y;

		private boolean pressed;

		private int resizeMode; // 0=x, 1=y

		public void mouseClicked(MouseEvent e) {
		}

		private boolean shouldIgnore(MouseEvent e) {
			// Ignores consumed events, buttons other than the left one, and all input while the
			// component is disabled.
			return e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)
					|| !isEnabled();
		}

		public void mousePressed(MouseEvent e) {
			if (shouldIgnore(e)) {
				return;
			}
			x = e.getX();
			y = e.getY();
			resizeMode = configureCursor(x, y);
			pressed = true;
		}

		/**
		 * Runs for any button, so releasing ends the drag and returns the cursor to the parent's.
		 */
		public void mouseReleased(MouseEvent e) {
			pressed = false;
			setCursor(null);
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
			if (!pressed) {
				setCursor(null);
			}
		}

		public void mouseDragged(MouseEvent e) {
			if (pressed) {
				if (resizeMode == 1) { // resize-y
					// Moves by the step since the last event, then advances y to the pointer; with
					// dividerY 100 and a press at 102, dragging to 110 gives distance 8, dividerY
					// 108 and y 110.
					int distance = e.getY() - y;
					int dividerY = distance + getDividerY();
					y += distance;
					setDividerY(dividerY);
				} else if (resizeMode == 0) { // resize-x
					int distance = e.getX() - x;
					int dividerX = distance + getDividerX();
					x += distance;
					setDividerX(dividerX);
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			configureCursor(x, y);
		}

		private int configureCursor(int x, int y) {
			int resizeMode = -1;
			// Hit bands include both edges: with divider at 100 and size 5, coordinates 100
			// through 105 match.
			if (y >= getDividerY()
					&& y <= getDividerY() + getDividerSize()) {
				resizeMode = 1;
			}
			// Tested after the Y band, so at the crossing (x 102, y 102 with both dividers at 100)
			// the X bar wins and mode is 0; outside both bands the cursor is left unchanged.
			if (x >= getDividerX()
					&& x <= getDividerX() + getDividerSize()) {
				resizeMode = 0;
			}
			if (resizeMode == 1) { // resize-y
				setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			} else if (resizeMode == 0) { // resize-x
				setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
			return resizeMode;
		}

	}

}
