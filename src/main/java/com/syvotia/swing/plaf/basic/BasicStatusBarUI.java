/*
 * Decorates a status bar. Its margin becomes an empty border on the bar itself, and each child
 * JComponent gets one shared cell border chosen by the "JStatusBar.clientBorder" client property:
 * "Flat" gives a thin shadow line, and anything else gives a sunken frame. The first border seen
 * on each child is kept in a map and restored when the child is removed or the UI is uninstalled.
 * One Handler listens for margin and client-property changes and for children being added or
 * removed, keeping both borders current.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JStatusBar;
import com.syvotia.swing.plaf.StatusBarUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;

public class BasicStatusBarUI extends StatusBarUI{
	private static final String CLIENT_BORDER = "JStatusBar.clientBorder";
	private static final String FLAT_STRING = "Flat";
	private static final String LOWERED_STRING = "Lowered";
	private static final int FLAT = 0;
	private static final int LOWERED = 1;
	/**
	 * FLAT or LOWERED, set by decodeClientBorder and read by createBorder.
	 */
	private int clientBorder;
	private JStatusBar statusBar;
	private Handler handler;
	/**
	 * The one border instance shared by all children; installBorders rebuilds it.
	 */
	private Border border;

	public static ComponentUI createUI(JComponent x){
		return new BasicStatusBarUI();
	}
	
	public void installUI(JComponent c) {
		statusBar = (JStatusBar)c;
		installDefaults(statusBar);
		installComponents(statusBar);
		installListeners(statusBar);
	}
	public void uninstallUI(JComponent c) {
		uninstallListeners(statusBar);
		uninstallComponents(statusBar);
		uninstallDefaults(statusBar);
		statusBar = null;
	}
	private void installDefaults(JStatusBar statusBar){
		Insets margin = statusBar.getMargin();
		if(margin == null){
			// A UIResource margin marks it as installed by the UI, so uninstallDefaults can tell
			// it apart from one the application set.
			margin = new InsetsUIResource(4, 4, 4, 4);
			statusBar.setMargin(margin);
		}
		 if (margin != null){
             Border border = statusBar.getBorder();
             // Only replace a missing border or one installed by the UI
             if (border == null || (border instanceof UIResource)) {
                 statusBar.setBorder(createMarginBorder(margin));
             }
		 }
	}
	private void uninstallDefaults(JStatusBar statusBar){
		Border border = statusBar.getBorder();
		// Only values the UI installed are cleared; borders and margins set by the application
		// stay.
		if(border instanceof UIResource){
			statusBar.setBorder(null);
		}
		Insets margin = statusBar.getMargin();
		if(margin instanceof UIResource){
			statusBar.setMargin(null);
		}
	}
	
	private void installComponents(JStatusBar statusBar){
		installBorders(statusBar);
	}
	private void uninstallComponents(JStatusBar statusBar){
		uninstallBorders(statusBar);
	}
	private void installBorders(JStatusBar statusBar){
		// Decoding has to come first, since createBorder reads clientBorder.
		decodeClientBorder(statusBar.getClientProperty(CLIENT_BORDER));
		border = createBorder(statusBar);
		Component[] components = statusBar.getComponents();
        int n = components.length;
        // Children added later get the border through Handler.componentAdded.
        for (int i = 0; i < n; i++) {
            if (components[i] instanceof JComponent){
            	installBorder((JComponent)components[i]);
            }
        }
	}
	private void uninstallBorders(JStatusBar statusBar){
		Component[] components = statusBar.getComponents();
        int n = components.length;
        for (int i = 0; i < n; i++) {
            if (components[i] instanceof JComponent){
            	uninstallBorder((JComponent)components[i]);
            }
        }
        border = null;
	}
	/**
    * A mapping from the child components to their original borders,
    * used to restore them in the uninstallBorder method.
    */
	private Map borders = new HashMap();
	private void installBorder(JComponent c){
        // Only the first border seen is recorded, so reinstalling after a client-property change
        // does not mistake the shared border for the child's own.
        if(!borders.containsKey(c)){
        	borders.put(c, c.getBorder());
        }
        c.setBorder(border);
	}
	private void uninstallBorder(JComponent c){
        // restore the component's original border
        c.setBorder((Border)borders.remove(c));
	}
	private Border createBorder(JStatusBar statusBar){
		UIDefaults table = UIManager.getLookAndFeelDefaults();
		if(clientBorder == FLAT){
			// The 1-pixel empty outer border leaves a gap between neighbouring cells around the
			// line or the sunken frame.
			return new CompoundBorder(new EmptyBorder(1, 1, 1, 1),
            		new LineBorder(table.getColor("controlShadow")));
		}
		return new CompoundBorder(new EmptyBorder(1, 1, 1, 1),
        		new CellBorder());
	}
	 private Border createMarginBorder(Insets margin) {
        // A UIResource border, so later margin changes and uninstall recognise it as replaceable.
        return new BorderUIResource.EmptyBorderUIResource(margin.top, margin.left,
                                                    margin.bottom, margin.right); 
   }
	private void installListeners(JStatusBar statusBar){
		// The same lazily created handler serves both listener kinds, and uninstallListeners
		// removes that instance.
		Handler handler = getHandler();
		statusBar.addPropertyChangeListener(handler);
		statusBar.addContainerListener(handler);
	}
	private void uninstallListeners(JStatusBar statusBar){
		statusBar.removeContainerListener(handler);
		statusBar.removePropertyChangeListener(handler);
		handler = null;
	}
	
	 private void decodeClientBorder(Object value)
     {
		// Only the exact string "Flat" selects FLAT; any other string, null or a non-string value
		// gives LOWERED.
		if(value != null && value instanceof String){
			if(FLAT_STRING.equals(value)){
				clientBorder= FLAT;
			}else if(LOWERED_STRING.equals(value)){
				clientBorder= LOWERED;
			}else{
				clientBorder= LOWERED;
			}
		}else{
			clientBorder= LOWERED;
		}
     }
	private void doMarginChanged(PropertyChangeEvent e){
		Insets margin = (Insets)e.getNewValue();
		Border border = statusBar.getBorder();
		// If the margin is not null, replace an existing border
        // if it is null or if it is one of our own EmptyBorder instances
        if (margin != null) {
            if (border == null || border instanceof UIResource) {
                statusBar.setBorder(createMarginBorder(margin));
            }
        }
        // Null margin: remove our own border
        else if (border instanceof UIResource) {
            statusBar.setBorder(null);
        }
	}
	private void doClientBorderChanged(PropertyChangeEvent e){
		decodeClientBorder(e.getNewValue());
		// Rebuilds the shared border and reapplies it to each current child, while the original
		// borders from the first install are kept.
		installBorders(statusBar);
	}
	private Handler getHandler(){
		if(handler == null)
		{
			handler = new Handler();
		}
		return handler;
	}

	class Handler implements ContainerListener,PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent e) {
			String property = e.getPropertyName();
			if(property.equals("margin")){
				doMarginChanged(e);
			}else if(property.equals(CLIENT_BORDER)){
				doClientBorderChanged(e);
			}
		}
		public void componentAdded(ContainerEvent e) {
			Component comp = e.getChild();
			if(comp instanceof JComponent){
				installBorder((JComponent)comp);
			}
		}
		public void componentRemoved(ContainerEvent e) {
			Component comp = e.getChild();
			if(comp instanceof JComponent){
				uninstallBorder((JComponent)comp);
			}
		}
		
	}
	static  class CellBorder extends AbstractBorder {
        private static final Insets INSETS = new Insets(1, 1, 1, 1);

        public void paintBorder(Component c, Graphics g, int x, int y,
                                int w, int h)
        {
        	// Translating makes the drawing relative to the border's origin; both the translation
        	// and the colour are restored before returning.
        	g.translate(x,y);
	    	Color oldColor = g.getColor();
	    	Color color = c.getBackground();
	        // Drawing the top and left edges darker and the right and bottom edges brighter than
	        // the component's background gives a sunken look; with w 10 and h 5 the top line runs
	        // from x 0 to 9 and the right line sits at x 9.
	        g.setColor(color.darker());
	        g.drawLine(0,0,w-1,0);
	        g.drawLine(0,0,0,h-1);
	        g.setColor(color.brighter());
	        g.drawLine(w-1,0,w-1,h-1);
	        g.drawLine(0,h-1,w-1,h-1);
	        g.setColor(oldColor);
	        g.translate(-x,-y);
        }

        public Insets getBorderInsets(Component c) {
            // The same Insets instance is returned for every component.
            return INSETS;
        }
    }
}
