package com.syvotia.swing;

import com.syvotia.swing.cell.AbstractCellRenderer;
import com.syvotia.swing.cell.ObjectCellEditor;
import com.syvotia.swing.cell.ObjectCellRenderer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.LookAndFeel;
import javax.swing.Renderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * An editable combo box. The combo box contains an editor (a normal Swing text field for example) and an arrow button
 * to show a popup.
 *
 */
public class AComboBox extends JComponent implements Accessible {

   // JComboBox that is used to store settings.
   private JComboBox comboBox = createComboBox();
   private Object value;
   private boolean lightWeightPopupEnabled = JPopupMenu.getDefaultLightWeightPopupEnabled();
   private Renderer renderer;
   private ComboBoxEditor editor;
   private Component editorComponent;
   private boolean editable;
   private Icon popupIcon;
   private Component popupComponent;
   private JPopupMenu popupMenu;
   private PopupMenuListener popupMenuListener;
   private ActionListener editorListener;
   private CellRendererPane rendererPane = new CellRendererPane();
   private JButton popupButton;
   private Handler handler;
   private AbstractComponentFactory componentFactory;

   /**
    * Creates a new combo box.
    */
   public AComboBox() {
      // The order below matters: the renderer and editor must exist before the button, layout and
      // updateUI use them. The comboBox field is set before this body runs, so its client property
      // is available.
      setOpaque(true);
      setDoubleBuffered(true);
      // Key events are enabled so that processKeyEvent sees Tab even when no key listener is
      // registered.
      enableEvents(AWTEvent.KEY_EVENT_MASK);
      setRenderer(createRenderer());
      setEditor(createEditor());
      popupButton = createPopupButton(false);
      // The renderer pane must be a child of this component so it can paint the renderer component
      // for it.
      add(rendererPane);
      add(popupButton);
      setLayout(createLayout());
      addMouseListener(getHandler());
      addFocusListener(getHandler());
      // propagates the doNotCancelPopup client property
      putClientProperty("doNotCancelPopup", comboBox.getClientProperty("doNotCancelPopup"));
      // This runs last because it copies borders onto the renderer and editor components, which
      // must already be set.
      updateUI();
   }

   /**
    * The hidden combo box is made editable so that it has a look-and-feel editor whose border
    * syncEditorBorder can copy.
    */
   private JComboBox createComboBox() {
      JComboBox box = new JComboBox();
      box.setEditable(true);
      return box;
   }

   public void updateUI() {
      LookAndFeel.installColorsAndFont(this, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
      // The renderer may be a Component itself or an AbstractCellRenderer. Either kind is
      // refreshed for the current look and feel.
      if (renderer instanceof Component) {
         SwingUtilities.updateComponentTreeUI((Component) renderer);
      } else if (renderer instanceof AbstractCellRenderer) {
         ((AbstractCellRenderer) renderer).updateUI();
      }
      if (editor instanceof Component) {
         SwingUtilities.updateComponentTreeUI((Component) editor);
      } else if (editor != null) {
         Component editorComponent = editor.getEditorComponent();
         if (editorComponent instanceof JComponent) {
            SwingUtilities.updateComponentTreeUI(editorComponent);
         }
      }
      if (popupComponent != null) {
         SwingUtilities.updateComponentTreeUI(popupComponent);
      }
      if (popupMenu != null) {
         popupMenu.updateUI();
      }
      // Borrows the look and feel border from the hidden JComboBox.
      comboBox.updateUI();
      setBorder(comboBox.getBorder());
      // Borders are copied only after comboBox.updateUI, so they come from the current look and
      // feel.
      syncRendererBorder();
      syncEditorBorder();
   }

   /**
    * This acts only while an editor component is installed. The local variable below is the hidden
    * combo's editor component, not the field.
    */
   private void syncEditorBorder() {
      if (isEditable() && editorComponent instanceof JComponent) {
         JComponent e = (JComponent) editorComponent;
         Component editorComponent = comboBox.getEditor().getEditorComponent();
         if (editorComponent instanceof JComponent) {
            e.setBorder(((JComponent) editorComponent).getBorder());
         }
      }
   }

   /**
    * Requires a non-null renderer. The border comes from the hidden combo's renderer when that is
    * a JComponent.
    */
   private void syncRendererBorder() {
      if (getRenderer().getComponent() instanceof JComponent) {
         JComponent component = (JComponent) getRenderer().getComponent();
         if (comboBox.getRenderer() instanceof JComponent) {
            component.setBorder(((JComponent) comboBox.getRenderer()).getBorder());
         }
      }
   }

   /**
    * Creates a layout for the combo box.
    *
    * @return Layout for the combo box.
    */
   private LayoutManager createLayout() {
      return new AComboBoxLayout();
   }

   /**
    *
    * Creates a renderer for the combo box.
    *
    * @return Renderer for the combo box.
    */
   private Renderer createRenderer() {
      return new ObjectCellRenderer();
   }

   /**
    * Creates an editor for the combo box.
    *
    * @return Editor for the combo box.
    */
   private ComboBoxEditor createEditor() {
      return new ObjectCellEditor();
   }

   /**
    * Sets the value represented by this combo box.
    *
    * @param value New value for the combo box.
    */
   public void setValue(Object value) {
      Object oldValue = this.value;
      this.value = value;
      firePropertyChange("value", oldValue, value);
      // The date factory is loaded by name only when a Date replaces a non-Date value. A load
      // failure is logged and the value is still applied. The switch comes before setItem, so the
      // new factory's editor receives the value.
      if ((value != null) && (value instanceof Date) && !(oldValue instanceof Date)) {
         try {
            setComponentFactory((AbstractComponentFactory) Class.forName("com.syvotia.swing.AComboBoxDateComponentFactory").newInstance());
         } catch (Exception ex) {
            Logger.getLogger(AComboBox.class.getName()).log(Level.SEVERE, null, ex);

         }
      }
      // Requires an editor. This pushes the value into the editor even when the editor is not
      // installed, so installing it later shows the current value.
      getEditor().setItem(value);
      revalidate();
      repaint();
   }

   /**
    * Sets the class of the values this combo box edits. A Date class installs the date component
    * factory at once, so the calendar popup is there before the first value arrives.
    *
    * @param valueClass Class of the values.
    */
   public void setValueClass(Class valueClass) {
      if ((valueClass != null) && Date.class.isAssignableFrom(valueClass)) {
         try {
            setComponentFactory((AbstractComponentFactory) Class.forName("com.syvotia.swing.AComboBoxDateComponentFactory").newInstance());
         } catch (Exception ex) {
            Logger.getLogger(AComboBox.class.getName()).log(Level.SEVERE, null, ex);
         }
      }
   }

   /**
    * Returns the value represented by this combo box.
    *
    * @return The currently represented value.
    */
   public Object getValue() {
      return value;
   }

   /**
    * Sets whether or not lightweight popups are enabled.
    *
    * @param lightWeightPopupEnabled <code>true</code> if lightweight popups are enabled, <code>false</code> otherwise.
    *
    */
   public void setLightWeightPopupEnabled(boolean lightWeightPopupEnabled) {
      boolean oldLightWeightPopupEnabled = this.lightWeightPopupEnabled;
      this.lightWeightPopupEnabled = lightWeightPopupEnabled;
      firePropertyChange("lightWeightPopupEnabled", oldLightWeightPopupEnabled, this.lightWeightPopupEnabled);
      // Only an existing popup is updated. A popup created later reads the flag in
      // createPopupMenu.
      if (oldLightWeightPopupEnabled != this.lightWeightPopupEnabled && popupMenu != null) {
         popupMenu.setLightWeightPopupEnabled(this.lightWeightPopupEnabled);
      }
   }

   /**
    * Returns whether or not lightweight popups are enabled.
    *
    * @return <code>true</code> if lightweight popups are enabled, <code>false</code> otherwise.
    */
   public boolean isLightWeightPopupEnabled() {
      return lightWeightPopupEnabled;
   }

   /**
    * Sets the combo box to an editable state.
    *
    * @param editable {@code true} to put the combo box into an editable state, {@code false} otherwise.
    */
   public void setEditable(boolean editable) {
      boolean oldEditable = this.editable;
      this.editable = editable;
      firePropertyChange("editable", oldEditable, this.editable);
      // When editable, focus belongs to the editor component, and focusGained forwards it there.
      // When not editable, the combo box takes focus itself so it can paint the selection
      // highlight.
      if (oldEditable != editable) {
         if (editable) {
            setRequestFocusEnabled(false);
            installEditor();
         } else {
            setRequestFocusEnabled(true);
            uninstallEditor();
         }
      }
   }

   /**
    * Returns whether or not the combo box is editable.
    *
    * @return <code>true</code> if the component is editable, <code>false</code> otherwise.
    */
   public boolean isEditable() {
      return editable;
   }

   /**
    * Installs the editor for the combo box.
    */
   private void installEditor() {
      ComboBoxEditor editor = getEditor();
      // The editor is seeded with the current value before its component is shown.
      editor.setItem(getValue());
      editorComponent = editor.getEditorComponent();
      // Index 0 puts the editor on top in z-order, over the renderer pane. The layout sizes only
      // the editor and the button.
      add(editorComponent, 0);
      revalidate();
      repaint();
   }

   /**
    * Uninstalls the editor for the combo box.
    */
   private void uninstallEditor() {
      // Calling this when no editor component is installed does nothing.
      if (editorComponent != null) {
         remove(editorComponent);
         editorComponent = null;
         revalidate();
         repaint();
      }
   }

   /**
    * Sets the renderer to use by the combo box.
    *
    * @param renderer Renderer to use by the combo box.
    */
   public void setRenderer(Renderer renderer) {
      Renderer oldRenderer = this.renderer;
      this.renderer = renderer;
      firePropertyChange("renderer", oldRenderer, this.renderer);
      // The border is synced only when a different renderer instance is set.
      if (oldRenderer != this.renderer) {
         syncRendererBorder();
      }
   }

   /**
    * Returns the renderer used by the combo box.
    *
    * @return The renderer used by the combo box.
    */
   public Renderer getRenderer() {
      return renderer;
   }

   /**
    * Sets the editor used by the combo box.
    *
    * @param editor Editor used by the combo box.
    */
   public void setEditor(ComboBoxEditor editor) {
      // The listener is detached from the old editor and its component removed before the switch.
      // A null editor is accepted and leaves no listener registered.
      ComboBoxEditor oldEditor = this.editor;
      if (this.editor != null) {
         if (editorListener != null) {
            this.editor.removeActionListener(editorListener);
            editorListener = null;
         }
         uninstallEditor();
      }
      this.editor = editor;
      if (this.editor != null) {
         editorListener = createActionListener();
         this.editor.addActionListener(editorListener);
         // A new editor's component is added only while editable. Otherwise setEditable installs
         // it later.
         if (isEditable()) {
            installEditor();
         }
      }
      if (oldEditor != this.editor) {
         syncEditorBorder();
      }
      firePropertyChange("editor", oldEditor, this.editor);
   }

   /**
    * Returns the editor used by the combo box.
    *
    * @return The editor used by the combo box.
    */
   public ComboBoxEditor getEditor() {
      return editor;
   }

   /**
    * Sets the icon used on the button that pops up the combo box's associated popup.
    *
    * @param popupIcon Icon used on the button that pops up the combo box's associated popup.
    */
   public void setPopupIcon(Icon popupIcon) {
      // The field must be set before createPopupButton, which reads getPopupIcon.
      Icon oldPopupIcon = this.popupIcon;
      this.popupIcon = popupIcon;
      if (oldPopupIcon != popupIcon) {
         // Going between no icon and an icon replaces the button, an arrow button versus an icon
         // button. Changing from one icon to another only swaps the icon.
         if ((oldPopupIcon == null && popupIcon != null) || (oldPopupIcon != null && popupIcon == null)) {
            remove(popupButton);
            popupButton = createPopupButton(popupIcon != null);
            add(popupButton);
            revalidate();
            repaint();
         } else {
            popupButton.setIcon(popupIcon);
         }
      }
      firePropertyChange("popupIcon", oldPopupIcon, popupIcon);
   }

   /**
    * Returns the icon used on the button that pops up the combo box's associated popup.
    *
    * @return The icon used on the button that pops up the combo box's associated popup.
    */
   public Icon getPopupIcon() {
      return popupIcon;
   }

   /**
    * Sets the component that should be installed into the popup menu.
    *
    * @param popupComponent Component that should be installed into the popup menu.
    */
   public void setPopupComponent(Component popupComponent) {
      Component oldPopupComponent = this.popupComponent;
      this.popupComponent = popupComponent;
      // The popup component is moved only if a popup exists. Otherwise setPopupMenu adds it when
      // the menu is created.
      if (oldPopupComponent != popupComponent && popupMenu != null) {
         if (oldPopupComponent != null) {
            popupMenu.remove(oldPopupComponent);
         }
         if (popupComponent != null) {
            popupMenu.add(popupComponent);
         }
      }
      firePropertyChange("popupComponent", oldPopupComponent, popupComponent);
   }

   /**
    * Returns the component that is installed into the popup menu.
    *
    * @return The component that is installed into the popup menu.
    */
   public Component getPopupComponent() {
      return popupComponent;
   }

   /**
    * Creates the button that pops up the combo box's associated popup.
    *
    * @param hasIcon Should the button display icon.
    * @return The popup button.
    */
   private JButton createPopupButton(boolean hasIcon) {
      JButton button = null;
      if (hasIcon) {
         button = new JButton(getPopupIcon());
      } else {
         button = new BasicArrowButton(BasicArrowButton.SOUTH);
      }
      // Any button without an icon shows "..." as its text.
      updatePopupButtonText(button);
      button.setMargin(new Insets(0, 0, 0, 0));
      // Clicking the button does not request focus, so focus stays with the combo box or its
      // editor.
      button.setRequestFocusEnabled(false);
      ButtonHandler handler = new ButtonHandler();
      button.addActionListener(handler);
      // Listening to property changes keeps the "..." text in step with later icon changes.
      button.addPropertyChangeListener(handler);
      // propagates the doNotCancelPopup client property
      button.putClientProperty("doNotCancelPopup", comboBox.getClientProperty("doNotCancelPopup"));
      return button;
   }

   /**
    * Toggles the popup when the button is pressed and updates the button text when its icon changes.
    */
   class ButtonHandler implements ActionListener, PropertyChangeListener {

      public void actionPerformed(ActionEvent event) {
         togglePopupVisible();
      }

      public void propertyChange(PropertyChangeEvent event) {
         if (event.getPropertyName() == "icon") {
            updatePopupButtonText(popupButton);
         }
      }
   }

   /**
    * Sets the label for the popup button depending whether it has a icon set.
    *
    * @param button The popup button.
    */
   private void updatePopupButtonText(JButton button) {
      button.setText(button.getIcon() == null ? "..." : null);
   }

   /**
    * Returns the component factory used by the combo box. The component factory creates and installs all the necessary
    * components in it (if any).
    *
    * @return The component factory used by the combo box.
    */
   public AbstractComponentFactory getComponentFactory() {
      return componentFactory;
   }

   /**
    * Sets the component factory used by the combo box. The component factory creates and installs all the necessary
    * components in it (if any).
    *
    * <p>
    * <b> Note that if you set a new component factory, all other components that might be changed by the factory are
    * also set, i.e., if the editor is changed in the factory, the editor of the combo box is also set to the same
    * value. </b>
    * </p>
    *
    * @param newFactory New component factory used by the combo box.
    */
   public void setComponentFactory(AbstractComponentFactory newFactory) {
      AbstractComponentFactory oldComponentFactory = this.componentFactory;
      this.componentFactory = newFactory;
      // The old factory is uninstalled first. The new factory's icon, popup component, editor and
      // renderer are applied next, and install runs last so it sees them in place. With a null
      // factory the current parts are left as they are.
      if (oldComponentFactory != componentFactory) {
         if (oldComponentFactory != null) {
            oldComponentFactory.uninstall(this);
         }
         if (componentFactory != null) {
            setPopupIcon(componentFactory.getPopupIcon());
            setPopupComponent(componentFactory.getPopupComponent());
            setEditor(componentFactory.getEditor());
            setRenderer(componentFactory.getRenderer());
            componentFactory.install(this);
         }
         revalidate();
         repaint();
      }
      firePropertyChange("componentFactory", oldComponentFactory, componentFactory);
   }

   /**
    * Provides support for creating a popup component. It provides hooks to install the component into the popup menu and
    * to install other components on the combo box. The editor, the icon and the renderer can be changed via this abstract
    * factory.
    */
   public abstract static class AbstractComponentFactory {

      /**
       * Returns the icon for the popup button. Returning <code>null</code> installs the default popup button.
       *
       * @return The icon for the popup button.
       */
      public abstract Icon getPopupIcon();

      /**
       * Returns the component to be installed into the popup menu. This component is responsible for choosing the object
       * to be represented by the combo box. It should contain appropriate listeners to react to the user input.
       *
       * @return The component to be installed into the popup menu.
       */
      public abstract Component getPopupComponent();

      /**
       * Returns the editor to be used by the combo box.
       *
       * @return The editor to be used by the combo box.
       */
      public abstract ComboBoxEditor getEditor();

      /**
       * Returns the renderer to be used by the combo box.
       *
       * @return The renderer to be used by the combo box.
       */
      public abstract Renderer getRenderer();

      /**
       * Installs other components into the combo box. You can install listeners here.
       *
       * @param comboBox Combo box where additional components, listeners and similar objects should be installed.
       */
      public void install(AComboBox comboBox) {
      }

      /**
       * Uninstalls other components from the combo box. You should remove all unwanted listeners here.
       *
       * @param comboBox Combo box where additional components, listeners or similar objects should be removed.
       */
      public void uninstall(AComboBox comboBox) {
      }
   }

   /**
    * Creates the popup menu for the combo box's associated popup. Should not be called directly.
    *
    * @return The popup menu for the combo box's associated popup.
    */
   protected JPopupMenu createPopupMenu() {
      // BorderLayout lets the single popup component fill the menu.
      JPopupMenu popupMenu = new JPopupMenu();
      popupMenu.setLightWeightPopupEnabled(isLightWeightPopupEnabled());
      popupMenu.setLayout(new BorderLayout());
      return popupMenu;
   }

   /**
    *
    * Calculates and returns the origin of the popup menu for the combo box's associated popup. The popup determines the
    * origin on-the-fly based on the current location of the combo box and returns the upper left corner of the popup
    * menu where its shown. Should not be called directly.
    *
    * @return The origin of the popup menu for the combo box's associated popup.
    */
   protected Point getPopupMenuOrigin() {
      // The returned point is relative to this component, just below it. Calling this requires the
      // component to be showing, since getLocationOnScreen needs it.
      ensurePopupMenu();
      Point point = new Point();
      int comboBoxWidth = getWidth();
      int comboBoxHeight = getHeight();
      Dimension size = popupMenu.getPreferredSize();
      point.y = comboBoxHeight;
      // If the popup would pass the right screen edge, it is right-aligned with the combo box.
      // Example: box at screen x 900, width 120, popup width 200, screen width 1024. Since 900 +
      // 200 > 1024, x = 120 - 200 = -80.
      if ((getLocationOnScreen().x + size.width) > getToolkit().getScreenSize().width) {
         point.x = comboBoxWidth - size.width;
      } else {
         point.y = comboBoxHeight;
      }
      return point;
   }

   /**
    * Ensures that popupMenu field is filled with the popup menu. Should not be called directly.
    */
   private void ensurePopupMenu() {
      // The popup menu is created lazily on first use.
      if (popupMenu == null) {
         setPopupMenu(createPopupMenu());
      }
   }

   /**
    * Sets the popup menu of the combo box's associated popup. Should not be called directly.
    *
    * @param popupMenu Popup menu of the combo box's associated popup.
    */
   public void setPopupMenu(JPopupMenu popupMenu) {
      JPopupMenu oldPopupMenu = this.popupMenu;
      this.popupMenu = popupMenu;
      // The old menu loses its listener, its invoker and the popup component, so that component
      // can move to the new menu.
      if (oldPopupMenu != null) {
         if (popupMenuListener != null) {
            oldPopupMenu.removePopupMenuListener(popupMenuListener);
            popupMenuListener = null;
         }
         oldPopupMenu.setInvoker(null);
         if (popupComponent != null) {
            oldPopupMenu.remove(popupComponent);
         }
      }
      if (popupMenu != null) {
         if (popupComponent != null) {
            popupMenu.add(popupComponent);
         }
         // The invoker is this combo box, so show and hide positions are relative to it.
         popupMenu.setInvoker(this);
         // The shared handler re-fires menu events with this combo box as the source.
         popupMenuListener = createPopupMenuListener();
         popupMenu.addPopupMenuListener(popupMenuListener);
      }
      firePropertyChange("popupMenu", oldPopupMenu, popupMenu);
   }

   /**
    * Returns the popup menu of the combo box's associated popup. Should not be called directly.
    *
    * @return The popup menu of the combo box's associated popup.
    */
   public JPopupMenu getPopupMenu() {
      return popupMenu;
   }

   /**
    * Shows the combo box's popup.
    */
   public void showPopup() {
      setPopupVisible(true);
   }

   /**
    * Hides the combo box's popup.
    */
   public void hidePopup() {
      setPopupVisible(false);
   }

   /**
    * Shows or hides the combo box's popup.
    *
    * @param showPopup {@code true} to show the popup menu, {@code false} to hide it.
    */
   public void setPopupVisible(boolean showPopup) {
      // Even hiding creates the popup menu if none exists yet.
      ensurePopupMenu();
      if (showPopup) {
         Point point = getPopupMenuOrigin();
         popupMenu.show(this, point.x, point.y);
      } else {
         popupMenu.setVisible(false);
      }
   }

   /**
    * Checks whether the combo box's popup is visible.
    *
    * @return {@code true} if the popup is visible, {@code false} otherwise.
    */
   public boolean isPopupVisible() {
      // This creates the popup menu as a side effect. paintValue calls it, so painting a
      // non-editable combo box creates the menu.
      ensurePopupMenu();
      return popupMenu.isVisible();
   }

   /**
    * Paints the combo box.
    *
    * @param graphics Context to paint with.
    */
   @Override
   protected void paintComponent(Graphics graphics) {
      // Drawing happens on a copy that is disposed, so the caller's Graphics state is left
      // unchanged.
      Graphics graphics2 = graphics.create();
      try {
         if (isOpaque()) {
            graphics2.setColor(getBackground());
            graphics2.fillRect(0, 0, getWidth(), getHeight());
         }
         // When editable, the editor component paints itself. Only a non-editable combo box paints
         // its value here.
         if (!isEditable()) {
            boolean focused = hasFocus();
            Rectangle rectangle = computeContentBounds();
            paintBackground(graphics2, rectangle, focused);
            paintValue(graphics2, rectangle, focused);
         }
      } finally {
         graphics2.dispose();
      }
   }

   /**
    * Paints the combo box background.
    *
    * @param g Context to paint with.
    * @param bounds Bounds of the combo box.
    * @param hasFocus If the combo box has a focus.
    */
   private void paintBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
      Color oldColor = g.getColor();
      if (isEnabled()) {
         g.setColor(UIManager.getColor("ComboBox.background"));
      } else {
         g.setColor(UIManager.getColor("ComboBox.disabledBackground"));
      }
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
      g.setColor(oldColor);
   }

   /**
    * Paints the value of the combo box.
    *
    * @param graphics Context to paint with.
    * @param bounds Bounds of the combo box.
    * @param hasFocus If the combo box has a focus.
    */
   private void paintValue(Graphics graphics, Rectangle bounds, boolean hasFocus) {
      // The selection highlight shows only while focused and with the popup closed.
      boolean selected = (hasFocus && !isPopupVisible());
      Renderer renderer = getRenderer();
      renderer.setValue(getValue(), selected);
      Component c = renderer.getComponent();
      // The renderer component is shared, so font and colors are reset on every paint.
      c.setFont(getFont());
      if (selected) {
         c.setBackground(UIManager.getColor("List.selectionBackground"));
         c.setForeground(UIManager.getColor("List.selectionForeground"));
      } else {
         if (isEnabled()) {
            c.setBackground(getBackground());
            c.setForeground(getForeground());
         } else {
            c.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
            c.setForeground(UIManager.getColor("ComboBox.disabledForeground"));
         }
      }
      // Passing true validates the renderer component at these bounds before painting it.
      rendererPane.paintComponent(graphics, c, this, bounds.x, bounds.y, bounds.width, bounds.height, true);
   }

   /**
    * Computes the bounds of the combo box content, excluding the insets and the popup button.
    *
    * @return Bounds of the combo box content.
    */
   private Rectangle computeContentBounds() {
      // Example: width 150, insets of 2 on each side, button width 20. The result is width 150 - 4
      // - 20 = 126, with x = 2 left-to-right or 22 right-to-left. This uses the button's laid-out
      // width, so it depends on a prior layout.
      boolean leftToRight = getComponentOrientation().isLeftToRight();
      Insets insets = getInsets();
      Rectangle bounds = new Rectangle();
      bounds.x = insets.left;
      bounds.y = insets.top;
      bounds.width = getWidth();
      bounds.height = getHeight();
      bounds.width = bounds.width - (insets.left + insets.right);
      bounds.height = bounds.height - (insets.top + insets.bottom);
      int iconWidth = popupButton.getWidth();
      bounds.width = bounds.width - iconWidth;
      if (!leftToRight) {
         bounds.x = bounds.x + iconWidth;
      }
      return bounds;
   }

   /**
    * Creates a PopupMenuListener listener.
    *
    * @return The listener.
    */
   private PopupMenuListener createPopupMenuListener() {
      return getHandler();
   }

   /**
    * Adds the specified action listener to receive action events from this combo box.
    *
    * @param listener Listener to add
    */
   public void addActionListener(ActionListener listener) {
      listenerList.add(ActionListener.class, listener);
   }

   /**
    * Notifies all action listeners, last added first, with the given event.
    *
    * @param e the event to forward
    */
   protected void fireActionPerformed(ActionEvent e) {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == ActionListener.class) {
            ((ActionListener) listeners[i + 1]).actionPerformed(e);
         }
      }
   }

   /**
    * Adds the specified popup menu listener to receive popup menu events from this combo box.
    *
    * @param listener Listener to add
    */
   public void addPopupMenuListener(PopupMenuListener listener) {
      listenerList.add(PopupMenuListener.class, listener);
   }

   /**
    * Removes the specified popup menu listener so that it no longer receives popup menu events from this combo box.
    *
    * @param listener Listener to remove
    */
   public void removePopupMenuListener(PopupMenuListener listener) {
      listenerList.remove(PopupMenuListener.class, listener);
   }

   /**
    * Returns an array of all the PopupMenuListeners added to this combo box with addPopupMenuListener().
    *
    * @return All of the PopupMenuListeners added or an empty array if no listeners have been added
    */
   public PopupMenuListener[] getPopupMenuListeners() {
      return listenerList.getListeners(PopupMenuListener.class);
   }

   /**
    * Notifies all listeners that have registered interest for notification on this event type. The event instance is
    * lazily created.
    *
    * @see EventListenerList
    */
   protected void firePopupMenuWillBecomeVisible() {
      Object[] listeners = listenerList.getListenerList();
      PopupMenuEvent e = null;
      // Listeners are stored as class/listener pairs, walked from the last added. The event is
      // created only when a matching listener exists.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == PopupMenuListener.class) {
            if (e == null) {
               e = new PopupMenuEvent(this);
            }
            ((PopupMenuListener) listeners[i + 1]).popupMenuWillBecomeVisible(e);
         }
      }
   }

   /**
    * Notifies all listeners that have registered interest for notification on this event type. The event instance is
    * lazily created.
    *
    * @see EventListenerList
    */
   protected void firePopupMenuWillBecomeInvisible() {
      Object[] listeners = listenerList.getListenerList();
      PopupMenuEvent e = null;
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == PopupMenuListener.class) {
            if (e == null) {
               e = new PopupMenuEvent(this);
            }
            ((PopupMenuListener) listeners[i + 1]).popupMenuWillBecomeInvisible(e);
         }
      }
   }

   /**
    * Notifies all listeners that have registered interest for notification on this event type. The event instance is
    * lazily created.
    *
    * @see EventListenerList
    */
   protected void firePopupMenuCanceled() {
      Object[] listeners = listenerList.getListenerList();
      PopupMenuEvent e = null;
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == PopupMenuListener.class) {
            if (e == null) {
               e = new PopupMenuEvent(this);
            }
            ((PopupMenuListener) listeners[i + 1]).popupMenuCanceled(e);
         }
      }
   }

   /**
    * Processes key events occurring on this component. Hides the popup when the tab key is pressed.
    *
    * @param e the key event
    */
   @Override
   public void processKeyEvent(KeyEvent e) {
      // Tab closes the popup before normal processing moves focus on.
      if (e.getKeyCode() == KeyEvent.VK_TAB) {
         hidePopup();
      }
      super.processKeyEvent(e);
   }

   /**
    * Creates a listener on the combo box editor.
    *
    * @return Listener on the combo box editor.
    */
   private ActionListener createActionListener() {
      return getHandler();
   }

   /**
    * Returns the handler that is used for all the listeners that are used by the combo box.
    *
    * @return Handler that is used for all the listeners that are used by the combo box.
    */
   private Handler getHandler() {
      // A single handler instance serves as the action, popup menu, mouse and focus listener.
      if (handler == null) {
         handler = new Handler();
      }
      return handler;
   }

   /**
    * Handler for all the listeners that are used by the combo box.
    */
   private class Handler implements ActionListener, PopupMenuListener, MouseListener, FocusListener {

      private boolean pendingState;

      /*
       * ActionListener
       */
      public void actionPerformed(ActionEvent e) {
         // This handler is registered as an action listener only on editors, in setEditor.
         ComboBoxEditor editor = getEditor();
         // setValue writes the item back into the same editor through setItem.
         setValue(editor.getItem());
         fireActionPerformed(new ActionEvent(AComboBox.this, ActionEvent.ACTION_PERFORMED, e.getActionCommand()));
      }

      /*
       * PopupMenuListener
       */
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
         firePopupMenuWillBecomeVisible();
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         firePopupMenuWillBecomeInvisible();
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
         firePopupMenuCanceled();
      }

      /*
       * MouseListener
       */
      public void mouseClicked(MouseEvent anEvent) {
      }

      /**
       * The popup toggles on press, not on click.
       */
      public void mousePressed(MouseEvent anEvent) {
         if (!isEnabled()) {
            // Ignore clicks when disabled
            return;
         }
         if (!SwingUtilities.isLeftMouseButton(anEvent)) {
            // Ignore clicks which are not the left mouse button
            return;
         }
         togglePopupVisible();
      }

      public void mouseReleased(MouseEvent anEvent) {
      }

      public void mouseEntered(MouseEvent anEvent) {
      }

      public void mouseExited(MouseEvent anEvent) {
      }

      /*
       * FocusListener
       */
      public void focusGained(FocusEvent anEvent) {
         // Repainting updates the focus selection highlight.
         repaint();
         // When editable, focus is passed on to the editor component.
         if (isEditable() && editorComponent != null) {
            editorComponent.requestFocus();
         }
      }

      public void focusLost(FocusEvent anEvent) {
         repaint();
      }
   } // End of Handler

   /**
    * Returns a string representation of this combo box. This method is intended to be used for debugging purposes. The
    * string returned may be empty but may not be {@code null}.
    *
    * @return A string representation of this combo box
    */
   @Override
   protected String paramString() {
      return super.paramString();
   }

   private void togglePopupVisible() {
      setPopupVisible(!isPopupVisible());
   }

   /**
    * Layout for the combo box.
    */
   class AComboBoxLayout implements LayoutManager {

      /**
       * Notifies this layout manager that the component specified by {@code name} has been added to the container.
       *
       * @param name ignored
       * @param component ignored
       */
      @Override
      public void addLayoutComponent(String name, Component component) {
      }

      /**
       * Notifies this layout manager that the component specified by {@code component} has been removed from the
       * container.
       *
       * @param component ignored
       */
      @Override
      public void removeLayoutComponent(Component component) {
      }

      /**
       * Calculates the preferred size dimensions for the specified container, given the components it contains.
       *
       * @param container the combo box
       * @return preferred size of the combo box
       */
      @Override
      public Dimension preferredLayoutSize(Container container) {
         // The size is measured from the renderer showing the current value, unselected. The
         // editor is not measured. Example: renderer 80x18, button 16x20, insets 3 each: width 80
         // + 16 + 6 = 102, height max(18, 20) + 6 = 26.
         synchronized (container.getTreeLock()) {
            Insets insets = container.getInsets();
            Renderer renderer = getRenderer();
            renderer.setValue(getValue(), false);
            Dimension preferredSize = renderer.getComponent().getPreferredSize();
            Dimension iconSize = popupButton.getPreferredSize();
            Dimension dimension = new Dimension();
            dimension.width = preferredSize.width + iconSize.width;
            dimension.height = Math.max(preferredSize.height, iconSize.height);
            dimension.width = dimension.width + insets.left + insets.right;
            dimension.height = dimension.height + insets.top + insets.bottom;
            return dimension;
         }
      }

      /**
       * Calculates the minimum size dimensions for the specified container, given the components it contains.
       *
       * @param container the combo box
       * @return minimum size of the combo box
       */
      @Override
      public Dimension minimumLayoutSize(Container container) {
         // The minimum size equals the preferred size.
         return preferredLayoutSize(container);
      }

      /**
       * Lays out the container.
       *
       * @param container the combo box
       */
      @Override
      public void layoutContainer(Container container) {
         synchronized (container.getTreeLock()) {
            boolean leftToRight = container.getComponentOrientation().isLeftToRight();
            Insets insets = container.getInsets();
            int insetsLeft = insets.left;
            int insetsTop = insets.top;
            int width = container.getWidth() - (insets.left + insets.right);
            int height = container.getHeight() - (insets.top + insets.bottom);
            // The button keeps its preferred width at full inner height. Example: width 150,
            // insets 2: inner width 146, button at x = 2 + 146 - 20 = 128, editor at x = 2 with
            // width 126. The renderer pane gets no bounds; painting uses computeContentBounds
            // instead.
            Dimension iconSize = popupButton.getPreferredSize();
            if (leftToRight) {
               popupButton.setBounds(insetsLeft + width - iconSize.width, insetsTop, iconSize.width, height);
               if (editorComponent != null) {
                  editorComponent.setBounds(insetsLeft, insetsTop, width - iconSize.width, height);
               }
            } else {
               popupButton.setBounds(insetsLeft, insetsTop, iconSize.width, height);
               if (editorComponent != null) {
                  editorComponent.setBounds(insetsLeft + iconSize.width, insetsTop, width - iconSize.width, height);
               }
            }
         }
      }
   }

   /**
    * Returns the <code>AccessibleContext</code> associated with this combo box. A new
    * <code>AccessibleAComboBox</code> instance is created if necessary.
    *
    * @return an <code>AccessibleAComboBox</code> that serves as the <code>AccessibleContext</code> of this combo box
    */
   @Override
   public AccessibleContext getAccessibleContext() {
      // The accessible context is created lazily and then reused.
      if (accessibleContext == null) {
         accessibleContext = new AccessibleAComboBox();
      }
      return accessibleContext;
   }

   /**
    * This class implements accessibility support for the <code>AComboBox</code> class. It provides an implementation of
    * the Java Accessibility API appropriate to combo box user-interface elements.
    */
   protected class AccessibleAComboBox extends AccessibleJComponent {

      protected AccessibleAComboBox() {
      }

      /**
       * Returns the accessible role of the combo box.
       *
       * @return a <code>AccessibleRole</code>
       */
      @Override
      public AccessibleRole getAccessibleRole() {
         return AccessibleRole.COMBO_BOX;
      }
   }
}
