package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.JClock;
import com.syvotia.swing.plaf.ClockUI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Delegate for JClock. It listens for property changes on the clock and routes each event by
 * property name to a handler.
 */
public class BasicClockUI extends ClockUI
{
  /**
   * These keys are compared to event property names, so they must match the names the clock fires.
   */
  private static final String HEADER_STYLE = "JClock.headerStyle";
  private static final String CENTER_STYLE = "JClock.centerStyle";
  private static final String FOOTER_STYLE = "JClock.footerStyle";
  
  private JClock clock; 
  private PropertyChangeListener propertyChangeListener;

  public BasicClockUI()
  {
  }
  
  /**
   * A new delegate is created for each clock because it holds the clock and its own listener
   * instance.
   */
  public static ComponentUI createUI(JComponent c) 
  {
    return new BasicClockUI();
  }
  
 /**
   * Configures the uninitialized aspects of the custom component
   * specified by {@code c} at installation time (e.g. sets
   * the layout, the border, opaque, and the font of the delegate
   * <code>JComponent</code>).
   * It is generally <em>not</em> the responsibility of the
   * {@code installUI} method to configure the mutable
   * aspects of the component, i.e. bindings.
   * (Which workspace the component is a part of, etc.)
   *
   * @param c the {@code JComponent} where this custom component UI delegate
   *          should be installed
   *
   * @see #uninstallUI(JComponent)
   * @see JComponent#setLayout
   * @see java.awt.Container#setLayout
   * @see JComponent#setBorder
   * @see JComponent#setOpaque
   * @see JComponent#setFont
   * @see JComponent#getBorder
   * @see javax.swing.border.Border#isBorderOpaque
   *
   * @throws NullPointerException if {@code c} is {@code null}
   */
  public void installUI(JComponent c)
  {
    // Throws ClassCastException unless c is a JClock. The reference is kept so uninstallUI
    // detaches the listener from the same clock.
    clock = (JClock)c; 
    installDefaults(clock); 
    installComponents(clock); 
    installListeners(clock);
  }
  
 /**
   * The inverse operation of {@code installUI}.  
   * The general rule is: if you add it in {@code installUI}, 
   * remove it in {@code uninstallUI}.  
   * This is only called when this UI object is no longer
   * used by the delegate <code>JComponent</code>.
   *
   * @param c the {@code JComponent} being uninstalled
   */
  public void uninstallUI(JComponent c)
  {
    // The listener is removed first, so no events reach handlers while the rest is torn down.
    uninstallListeners(clock);
    uninstallComponents(clock);
    uninstallDefaults(clock);
    clock = null;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // default
  ////////////////////////////////////////////////////////////////////////////////
  protected void installDefaults(JClock clock )  
  {
  }
  protected void uninstallDefaults(JClock clock)  
  {
  }

  protected void installComponents(JClock clock)  
  {
  }
  protected void uninstallComponents(JClock clock)  
  {
  }

  protected void installListeners(JClock clock)  
  {
      // The listener is kept in a field so uninstallListeners can remove this exact instance.
      propertyChangeListener = createPropertyChangeListener(); 
      clock.addPropertyChangeListener (propertyChangeListener); 
  }

  protected void uninstallListeners(JClock clock)  
  {
     clock.removePropertyChangeListener (propertyChangeListener); 
     propertyChangeListener = null;
  }

  /**
   * Subclasses may return their own listener. It is added and removed the same way as the default.
   */
  protected PropertyChangeListener createPropertyChangeListener()  
  {
      return new PropertyChangeHandler(); 
  }
  
  private class PropertyChangeHandler implements PropertyChangeListener
  {
     public void propertyChange(PropertyChangeEvent e)  
     {
        // Dispatch uses exact property names. "time", "hours", "minutes" and "seconds" share one
        // handler, and unlisted names are ignored.
        String property = e.getPropertyName(); 
        if (property.equals("model"))  
           doModelChanged(e); 
        else if (property.equals("time") || property.equals("hours") || property.equals("minutes") || property.equals("seconds")) 
           doSelectionChanged(e);  
        else if (property.equals(HEADER_STYLE)) 
           doHeaderStyleChanged (e); 
        else if (property.equals(CENTER_STYLE)) 
           doCenterStyleChanged (e);
        else if (property.equals(FOOTER_STYLE)) 
           doFooterStyleChanged (e);
     }
  };

  private void doModelChanged(PropertyChangeEvent e)  
  {
      // A "model" event must carry a Calendar as its new value, or the cast throws
      // ClassCastException.
      Calendar cal = (Calendar)e.getNewValue(); 
  }
    
  private void doSelectionChanged(PropertyChangeEvent e)  
  {
  }
  
  /**
   * Passes the raw new value on to decodeHeaderStyle.
   */
  private void doHeaderStyleChanged(PropertyChangeEvent e)  
  {
     String newName = e.getPropertyName(); 
     Object newValue = e.getNewValue(); 
     decodeHeaderStyle(newValue);
  }
  
  private void decodeHeaderStyle(Object headerStyleFlag)  
  {
    
  }
  
  private void doCenterStyleChanged(PropertyChangeEvent e) 
  {
     String newName = e.getPropertyName(); 
  }
  
  private void decodeCenterStyle(Object centerStyleFlag)  
  {
  }
  
  private void doFooterStyleChanged(PropertyChangeEvent e) 
  {
  }
  
  private void decodeFooterStyle(Object footerStyleFlag)  
  {
  }

}
