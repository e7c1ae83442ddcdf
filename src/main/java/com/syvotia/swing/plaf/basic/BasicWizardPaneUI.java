/*
 * Supplies the Basic look and feel for a wizard pane: a card pane that shows one page at a time,
 * with a row of control buttons below it. Each wizard page is wrapped in a page panel whose kind
 * depends on the page. A page with neither header nor description gets a side-image welcome panel.
 * Other pages get a banner panel or a step-list panel, depending on the interior page style. A
 * Handler listens to the wizard pane and either swaps page panels or pushes new values into them,
 * and it keeps the card selection, the shared step-list selection and the next button text in step
 * with the wizard's selected page. installUI must run before anything else, because every method
 * reads the wizardPane field it sets.
 */
package com.syvotia.swing.plaf.basic;

import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.JCardPane;
import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JWizardPane;
import com.syvotia.swing.XSeparator;
import com.syvotia.swing.plaf.WizardPaneUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;

/**
 * A Basic L&F implementation of <code>WizardPaneUI</code>.
 *
 *@see JWizardPane
 *@see WizardPaneUI
 *
 */
public class BasicWizardPaneUI extends WizardPaneUI
{
  /**
   * Default button labels read from UIManager in installDefaults; createButtonPanel uses them only
   * when a button has no text of its own.
   */
  private String backText;
  private String nextText;
  private String cancelText;
  private String finishText;
  private String helpText;
  /**
   * Mnemonics are the character code of the first character of the matching UIManager string, or 0
   * when that string is missing or empty.
   */
  private int backMnemonic;
  private int nextMnemonic;
  private int finishMnemonic;
  private int cancelMnemonic;
  private int helpMnemonic;

  /**
   * The preferred and minimum widths are fixed, while the heights reported by the size methods are
   * recomputed from the button panel.
   */
  private static int PREF_WIDTH = 495;
  private static int PREF_HEIGHT = 358;
  private static Dimension PREF_SIZE =
    new Dimension(PREF_WIDTH, PREF_HEIGHT);

  private static int MIN_WIDTH = 495;
  private static int MIN_HEIGHT = 358;
  private static Dimension MIN_SIZE =
    new Dimension(MIN_WIDTH, MIN_HEIGHT);

  private static int HSTRUT = 5;

  private static Dimension LOGO_ICON_SIZE = new Dimension(54,54);

  private static Dimension BANNER_IMAGE_SIZE = new Dimension(495,358);

  /**
   * Only the height of this size is used: it is the room the size methods reserve above the button
   * row.
   */
  private static Dimension SIDE_IMAGE_SIZE = new Dimension(164,314);

  private static Color BANNER_BGCOLOR = Color.white;

  /**
   * Codes for interiorPageStyle: BANNER_TIP wraps interior pages in InteriorPagePanel, STEP_TIP
   * wraps them in StepPagePanel.
   */
  private static int BANNER_TIP = 0;

  private static int STEP_TIP = 1;

  //-----------------------------instance-----------------------------------------

  private JWizardPane wizardPane;

  /**
   * One Handler serves as both the property change listener and the change listener of the wizard
   * pane; it exists only between installListeners and uninstallListeners.
   */
  private Handler handler;

  /**
   * Created lazily by the first StepPagePanel and shared by every step panel, so all step lists
   * show the same rows; it stays null while no step panel has been made.
   */
  private StepListModel listModel;

  /**
   * Shared by every step list, so moving the selection once moves the highlighted step on all step
   * panels.
   */
  private ListSelectionModel selectionModel;

  private JPanel buttonPanel;

  private JCardPane cardPane;

  /**
   * Decoded from the "JWizardPane.interiorPageStyle" client property; it holds BANNER_TIP unless
   * that property is the string "StepTip".
   */
  private int interiorPageStyle;

  /**
   * Client property key on the finish, cancel and help buttons that points to the strut placed
   * just before each of them, so UIPanel can hide that gap together with its button.
   */
  private static final String STRUT_PROPERTY =
    "com.syvotia.swing.plaf.basic.BasicWizardPanelUI#ButtonPanel.strut";

  /**Creates a new <code>BasicWizardPaneUI</code> instance.
     */
  public static ComponentUI createUI(JComponent c)
  {
    //Ensure the lazy reference to the basic look and
    //feel instance is instantiated.
    XBasicLookAndFeel.getInstance();
    // A new delegate is made for every component, because it keeps per-pane state such as the card
    // pane and the shared list models.
    return new BasicWizardPaneUI();
  }

  /**
   * Invoked when <code>wizardPane</code> is set.  Installs
   * defaults, components and listeners.
   *
   *@param c a <code>JComponent</code> value.
   *@see #uninstallUI
   */
  public void installUI(JComponent c)
  {
    // The field has to be set first, because the install steps below read control buttons and
    // pages through it.
    wizardPane = (JWizardPane)c;
    // Defaults come before components because createButtonPanel applies the loaded texts and
    // mnemonics to the buttons.
    installDefaults(wizardPane);
    installComponents(wizardPane);
    installListeners(wizardPane);
  }

  /**
   * Invoked when <code>wizardPane</code> is no longer
   * set.  Uninstalls listeners, components and defaults.
   *
   *@param c a <code>JComponent</code> value.
   *@see #installUI
   */
  public void uninstallUI(JComponent c)
  {
    // Teardown reverses the install order; wizardPane is cleared only afterwards, because
    // destroyButtonPanel still reads the control buttons through the field.
    uninstallListeners(wizardPane);
    uninstallComponents(wizardPane);
    uninstallDefaults(wizardPane);
    wizardPane = null;
    listModel = null;
    selectionModel = null;
  }

  /**
   * Reads the interior page style of <code>wizardPane</code> and
   * loads the button texts and mnemonics from the defaults.
   *
   *@param wizardPane a <code>JWizardPane</code> value.
   */
  protected void installDefaults(JWizardPane wizardPane)
  {
    // Reading the style first matters, because addPageAt, called from installComponents, uses it
    // to pick the panel kind for each interior page.
    decodeInteriorPageStyle(wizardPane.getClientProperty("JWizardPane.interiorPageStyle"));

    backText = UIManager.getString("WizardPane.backText");
    nextText = UIManager.getString("WizardPane.nextText");
    cancelText = UIManager.getString("WizardPane.cancelText");
    finishText = UIManager.getString("WizardPane.finishText");
    helpText = UIManager.getString("WizardPane.helpText");

    backMnemonic = getMnemonic("WizardPane.backMnemonic");
    nextMnemonic = getMnemonic("WizardPane.nextMnemonic");
    finishMnemonic = getMnemonic("WizardPane.finishMnemonic");
    cancelMnemonic = getMnemonic("WizardPane.cancelMnemonic");
    helpMnemonic = getMnemonic("WizardPane.helpMnemonic");
  }

  /**
   * Turns a UIManager string into a mnemonic: "Next" gives 'N', which is 78, and a missing or
   * empty string gives 0, meaning no mnemonic.
   */
  private static int getMnemonic(String name)
  {
    String text = UIManager.getString(name);
    if (text != null && text.length() > 0)
      return text.charAt(0);
    else
      return 0;
  }

  /**
   * Clears the button texts loaded from the defaults.
   *
   *@param wizardPane a <code>JWizardPane</code> value.
   */
  protected void uninstallDefaults(JWizardPane wizardPane)
  {
    backText = null;
    nextText = null;
    cancelText = null;
    finishText = null;
    helpText = null;
  }

  /**
   * Installs <code>CardPane</code> and button panel, and setup
   * layout for <code>wizardPane</code> add <code>CardPane</code>,
   * button panel to <code>wizardPane</code>.
   *
   *@param wizardPane a <code>JWizardPane</code> value.
   */
  protected void installComponents(JWizardPane wizardPane)
  {
    // The button panel is built before the pages are added, because addPageAt ends by calling
    // doConfigureNextButton, which changes those buttons.
    buttonPanel = createButtonPanel();
    cardPane = createCardPanel();

    int n = wizardPane.getPageCount();
    for (int i=0; i<n; i++)
        addPageAt(wizardPane, i);
    // Shows the page the wizard already has selected, since adding pages does not change the card
    // selection to match.
    cardPane.setSelectedIndex(wizardPane.getSelectedIndex());

    wizardPane.setLayout(new BorderLayout());
    wizardPane.add(cardPane, BorderLayout.CENTER);
    wizardPane.add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Panel for the button row that also listens to its buttons, so hiding a button hides the strut
   * that goes with it and no empty gap is left behind.
   */
  private static class UIPanel extends JPanel implements UIResource,
                                                         ComponentListener
  {
    /**
     * Only buttons with a Component stored under STRUT_PROPERTY are affected; back and next have
     * no strut, so events from them do nothing.
     */
    private void setVisibleForStrut(ComponentEvent e, boolean visible)
    {
      Object source = e.getSource();
      if (source instanceof JButton)
      {
        JButton b = (JButton)source;
        Object o = b.getClientProperty(STRUT_PROPERTY);
        if (o instanceof Component)
            ((Component)o).setVisible(visible);
      }
    }

    public void componentResized(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}

    public void componentShown(ComponentEvent e)
    {
      setVisibleForStrut(e, true);
    }

    public void componentHidden(ComponentEvent e)
    {
      setVisibleForStrut(e, false);
    }
  }

  /**
   * Creates and returns a <code>JPanel</code> which contains
   * the buttons for <code>WizardPane</code>.add layout managers
   * to control visible feature of buttons and strut components.
   *
   *@return a <code>JPanel</code> value.
   */
  private JPanel createButtonPanel()
  {
    // Buttons are laid out left to right: glue, back, next, then a strut before each of finish,
    // cancel and help, so the glue pushes the whole group to the right edge.
    UIPanel panel = new UIPanel();
    panel.setLayout(new BoxLayout2(panel, BoxLayout2.X_AXIS));
    //add border
    panel.setBorder(new EmptyBorder(11, 12, 11, 11));

    ComponentListener listener = panel;

    Component strut;
    //add glue
    panel.add(Box.createHorizontalGlue());

    //add back button
    JButton backButton = wizardPane.getControlButton(0);
    // Control button indices are 0 back, 1 next, 2 cancel, 3 finish and 4 help; finish is placed
    // before cancel even though its index is higher.
    configureButton(backButton, backText, backMnemonic, listener);
    panel.add(backButton);

    //add next button
    JButton nextButton = wizardPane.getControlButton(1);
    configureButton(nextButton, nextText, nextMnemonic, listener);
    panel.add(nextButton);

    //add hstrut
    strut = createHStrut();
    panel.add(strut);
    //add finish button
    JButton finishButton = wizardPane.getControlButton(3);
    configureButton(finishButton, finishText, finishMnemonic, listener);
    // A strut starts hidden when its button starts hidden; after that the componentShown and
    // componentHidden listeners keep the two in step.
    finishButton.putClientProperty(STRUT_PROPERTY, strut);
    if (!finishButton.isVisible())
        strut.setVisible(false);
    panel.add(finishButton);

    //add hstrut
    strut = createHStrut();
    panel.add(strut);
    //add cancel button
    JButton cancelButton = wizardPane.getControlButton(2);
    configureButton(cancelButton, cancelText, cancelMnemonic, listener);
    cancelButton.putClientProperty(STRUT_PROPERTY, strut);
    if (!cancelButton.isVisible())
        strut.setVisible(false);
    panel.add(cancelButton);

    //add hstrut
    strut = createHStrut();
    panel.add(strut);
    //add help button
    JButton helpButton = wizardPane.getControlButton(4);
    configureButton(helpButton, helpText, helpMnemonic, listener);
    helpButton.putClientProperty(STRUT_PROPERTY, strut);
    if (!helpButton.isVisible())
        strut.setVisible(false);
    panel.add(helpButton);
        
    return panel;
  }

  /**
   * Reverses createButtonPanel: the default texts and mnemonics come off the buttons, the panel
   * stops listening, and the strut references are cleared.
   */
  private void destroyButtonPanel()
  {
    JButton backButton = wizardPane.getControlButton(0);
    JButton nextButton = wizardPane.getControlButton(1);
    JButton finishButton = wizardPane.getControlButton(3);
    JButton cancelButton = wizardPane.getControlButton(2);
    JButton helpButton = wizardPane.getControlButton(4);
    ComponentListener listener = (ComponentListener)buttonPanel;
    unconfigureButton(backButton, backText, backMnemonic, listener);
    unconfigureButton(nextButton, nextText, nextMnemonic, listener);
    unconfigureButton(finishButton, finishText, finishMnemonic, listener);
    unconfigureButton(cancelButton, cancelText, cancelMnemonic, listener);
    unconfigureButton(helpButton, helpText, helpMnemonic, listener);
    buttonPanel.removeAll();
    buttonPanel = null;
  }
    
  private Component createHStrut()
  {
    Component strut = Box.createHorizontalStrut(HSTRUT);
    return strut;
  }

  /**
   * Fills in a default only where the button has none, so a label or mnemonic the application set
   * itself is kept; a null button is skipped.
   */
  private void configureButton(JButton b, String text, int mnemonic,
                               ComponentListener listener)
  {
    if (b != null)
    {
      String btext = b.getText();
      int bmnemonic = b.getMnemonic();

      if (btext == null || btext.length() == 0)
          b.setText(text);

      if (bmnemonic == 0)
          b.setMnemonic(mnemonic);
      b.addComponentListener(listener);
    }
  }


  /**
   * Clears text and mnemonic only when they still equal the defaults, so a label the application
   * changed stays; for example, a next button renamed "Go" keeps "Go".
   */
  private void unconfigureButton(JButton b, String text, int mnemonic,
                                 ComponentListener listener)
  {
    if (b != null)
    {
      String btext = b.getText();
      int bmnemonic = b.getMnemonic();

      if (btext != null && btext.equals(text))
          b.setText(null);

      if (mnemonic == bmnemonic)
          b.setMnemonic(0);
      b.removeComponentListener(listener);
      b.putClientProperty(STRUT_PROPERTY, null);
    }
  }

  /**
   * Marked UIResource, so the card pane counts as created by the look and feel rather than by the
   * application.
   */
  private static class UICardPane extends JCardPane implements UIResource {}

  /**
   * Creates and returns a <code>JCardPane</code> which display
   * different page panel.
   *
   *@return a <code>JCardPane</code> value.
   */
  private JCardPane createCardPanel()
  {
    return new UICardPane();
  }

  /**
   * Resets <code>wizardPane</code> layout and removes
   * <code>CardPane</code> button panel.
   *
   *@param wizardPane a <code>JWizardPane</code> value.
   */
  protected void uninstallComponents(JWizardPane wizardPane)
  {
    // removeAll takes both the card pane and the button panel off the wizard; the assignment to
    // the parameter below affects only this method, and the field keeps its value.
    wizardPane.removeAll();
    wizardPane.setLayout(null);
    wizardPane = null;
    
    destroyButtonPanel();

    cardPane.removeAll();
    cardPane = null;
  }

  /**
   * Add listeners to <code>wizardPane</code>.
   *
   *@param wizardPane a <code>JWizardPane</code> value.
   */
  protected void installListeners(JWizardPane wizardPane)
  {
    handler = new Handler();
    wizardPane.addPropertyChangeListener(handler);
    wizardPane.addChangeListener(handler);
  }

  /**
   * Remove listeners from <code>wizardPane</code>.
   *
   *@param wizardPane a <code>JWizardPane</code> value.
   */
  protected void uninstallListeners(JWizardPane wizardPane)
  {
    wizardPane.removePropertyChangeListener(handler);
    wizardPane.removeChangeListener(handler);
    handler = null;
  }

  /**
   * Welcome panels are skipped because their setLogoText throws UnsupportedOperationException.
   */
  private void doLogoTextChanged(PropertyChangeEvent e)
  {
    String logoText = (String)e.getNewValue();

    int n = cardPane.getComponentCount();
    for (int i = 0; i < n; i++)
    {
      Component c = cardPane.getComponent(i);
      if (c instanceof InteriorPagePanel || c instanceof StepPagePanel)
        ((AbstractPagePanel)c).setLogoText(logoText);
    }
  }

  /**
   * Only banner panels show a logo icon; the other panel kinds throw on setLogoIcon, so they are
   * skipped.
   */
  private void doLogoIconChanged(PropertyChangeEvent e)
  {
    Icon logoIcon = (Icon)e.getNewValue();

    int n = cardPane.getComponentCount();
    for (int i = 0; i < n; i++)
    {
      Component c = cardPane.getComponent(i);
      if (c instanceof InteriorPagePanel)
        ((InteriorPagePanel)c).setLogoIcon(logoIcon);
    }
  }

  private void doSideImageIconChanged(PropertyChangeEvent e)
  {
    ImageIcon sideImage = (ImageIcon)e.getNewValue();

    int n = cardPane.getComponentCount();
    for (int i = 0; i < n; i++)
    {
      Component c = cardPane.getComponent(i);
      if (c instanceof WelcomePagePanel)
        ((WelcomePagePanel)c).setSideImage(sideImage);
    }
  }

  private void doBannerImageIconChanged(PropertyChangeEvent e)
  {
    ImageIcon bannerImage = (ImageIcon)e.getNewValue();

    int n = cardPane.getComponentCount();
    for (int i = 0; i < n; i++)
    {
      Component c = cardPane.getComponent(i);
      if (c instanceof InteriorPagePanel)
        ((InteriorPagePanel)c).setBannerImage(bannerImage);
    }
  }

  /**
   * For "indexForComponent" the new value is the page index; the page's current component is read
   * back from the wizard pane.
   */
  private void doComponentChanged(PropertyChangeEvent e)
  {
    int index = ((Integer)e.getNewValue()).intValue();

    Component c = cardPane.getComponent(index);
    if (c instanceof AbstractPagePanel)
        ((AbstractPagePanel)c).setComponent(wizardPane.getComponentAt(index));
  }

  /**
   * A page with neither header nor description is shown as a welcome page; if either one is set,
   * it is an interior page.
   */
  private boolean shouldWelcomePagePanel(int index)
  {
    if (wizardPane.getHeaderAt(index) == null &&
        wizardPane.getDescriptionAt(index) == null)
        return true;
    else
        return false;
  }

  /**
   * A header change can move a page between welcome and interior kinds. In that case the panel at
   * that index is replaced, and the selected card is saved and then restored so the same page
   * stays in view. When the kind stays the same, the new header is just passed on.
   */
  private void doHeaderChanged(PropertyChangeEvent e)
  {
    int index = ((Integer)e.getNewValue()).intValue();

    Component c = cardPane.getComponent(index);
    boolean b = shouldWelcomePagePanel(index);
    int selectedIndex = cardPane.getSelectedIndex();
    if (c instanceof InteriorPagePanel || c instanceof StepPagePanel)
    {
      if (b)
      {
        // Before a step panel is dropped, its list is moved onto new empty models, so the
        // discarded list stops listening to the shared list and selection models.
        if (c instanceof StepPagePanel)
            ((StepPagePanel)c).releaseModels();
        cardPane.remove(index);
        WelcomePagePanel welcomePanel = createWelcomePagePanel();
        configureAbstractPagePanel(wizardPane, welcomePanel, index);
        cardPane.add(welcomePanel, index);
        cardPane.setSelectedIndex(selectedIndex);
      } else
        ((AbstractPagePanel)c).setHeader(wizardPane.getHeaderAt(index));
    } else if (c instanceof WelcomePagePanel && !b)
    {
      cardPane.remove(index);
      if (interiorPageStyle == BANNER_TIP)
      {
        InteriorPagePanel interiorPanel = createInteriorPagePanel();
        configureAbstractPagePanel(wizardPane, interiorPanel, index);
        cardPane.add(interiorPanel, index);
      } else
      {
        StepPagePanel stepPanel = createStepPagePanel();
        configureAbstractPagePanel(wizardPane, stepPanel, index);
        cardPane.add(stepPanel, index);
      }
      cardPane.setSelectedIndex(selectedIndex);
    }
  }

  /**
   * Does what doHeaderChanged does, but for descriptions: the page kind is checked again because
   * removing a description can turn an interior page into a welcome page.
   */
  private void doDescriptionChanged(PropertyChangeEvent e)
  {
    int index = ((Integer)e.getNewValue()).intValue();

    Component c = cardPane.getComponent(index);
    boolean b = shouldWelcomePagePanel(index);
    int selectedIndex = cardPane.getSelectedIndex();
    if (c instanceof InteriorPagePanel || c instanceof StepPagePanel)
    {
      if (b)
      {
        if (c instanceof StepPagePanel)
            ((StepPagePanel)c).releaseModels();
        cardPane.remove(index);
        WelcomePagePanel welcomePanel = createWelcomePagePanel();
        configureAbstractPagePanel(wizardPane, welcomePanel, index);
        cardPane.add(welcomePanel, index);
        cardPane.setSelectedIndex(selectedIndex);
      } else
        ((AbstractPagePanel)c).setDescription(wizardPane.getDescriptionAt(index));
    } else if (c instanceof WelcomePagePanel && !b)
    {
      cardPane.remove(index);
      if (interiorPageStyle == BANNER_TIP)
      {
        InteriorPagePanel interiorPanel = createInteriorPagePanel();
        configureAbstractPagePanel(wizardPane, interiorPanel, index);
        cardPane.add(interiorPanel, index);
      } else
      {
        StepPagePanel stepPanel = createStepPagePanel();
        configureAbstractPagePanel(wizardPane, stepPanel, index);
        cardPane.add(stepPanel, index);
      }
      cardPane.setSelectedIndex(selectedIndex);
    }
  }


  /**
   * When the style really changes, each interior panel is swapped for the other interior kind;
   * welcome panels are left as they are, and the selected card is restored at the end.
   */
  private void doInteriorPageStyleChanged(PropertyChangeEvent e)
  {
    int oldValue = interiorPageStyle;
    decodeInteriorPageStyle(e.getNewValue());
    // Returning here avoids rebuilding panels when the property is set to a value that decodes to
    // the same style, such as null followed by "BannerTip".
    if (oldValue == interiorPageStyle)
        return;

    int index;
    int selectedIndex = cardPane.getSelectedIndex();
    if (interiorPageStyle == BANNER_TIP)
    {
      int n = wizardPane.getPageCount();
      for (index=0; index<n; index++)
      {
        Component c = cardPane.getComponent(index);
        if (c instanceof StepPagePanel)
        {
          ((StepPagePanel)c).releaseModels();
          cardPane.remove(index);
          InteriorPagePanel interiorPanel = createInteriorPagePanel();
          configureAbstractPagePanel(wizardPane, interiorPanel, index);
          cardPane.add(interiorPanel, index);
        }
      }
    } else
    {
      int n = wizardPane.getPageCount();
      for (index=0; index<n; index++)
      {
        Component c = cardPane.getComponent(index);
        if (c instanceof InteriorPagePanel)
        {
          cardPane.remove(index);
          StepPagePanel stepPanel = createStepPagePanel();
          configureAbstractPagePanel(wizardPane, stepPanel, index);
          cardPane.add(stepPanel, index);
        }
      }
    }
    cardPane.setSelectedIndex(selectedIndex);
  }

  /**
   * Anything other than the exact string "StepTip", including null or a non-String, decodes to
   * BANNER_TIP.
   */
  private void decodeInteriorPageStyle(Object o)
  {
    if (o instanceof String)
    {
      if ("BannerTip".equals(o))
          interiorPageStyle = BANNER_TIP;
      else if ("StepTip".equals(o))
          interiorPageStyle = STEP_TIP;
      else
          interiorPageStyle = BANNER_TIP;
    } else
        interiorPageStyle = BANNER_TIP;
  }


  /**
   * Returns the preferred size: the button panel's preferred height
   * plus the side image height at PREF_SIZE width, or PREF_SIZE
   * when there is no button panel.
   *
   *@param c a <code>JComponent</code> value.
   *@return a <code>Dimension</code> value.
   */
  public Dimension getPreferredSize(JComponent c)
  {
    // The height is the button row's preferred height plus 314; for a row that prefers 45 pixels,
    // the result is 495 by 359. Without a button panel, PREF_SIZE is returned.
    Dimension d = null;
    if (buttonPanel != null)
        d = buttonPanel.getPreferredSize();

    if (d != null)
    {
      d.height += SIDE_IMAGE_SIZE.height;
      d.width = PREF_SIZE.width;
      return d;
    }
    return PREF_SIZE;
  }

  /**
   * Returns the minimum size: the button panel's minimum height
   * plus the side image height at MIN_SIZE width, or MIN_SIZE
   * when there is no button panel.
   *
   *@param c a <code>JComponent</code> value.
   *@return a <code>Dimension</code> value.
   */
  public Dimension getMinimumSize(JComponent c)
  {
    // Same calculation as getPreferredSize, but it starts from the button panel's minimum height
    // and uses the minimum width.
    Dimension d = null;
    if (buttonPanel != null)
        d = buttonPanel.getMinimumSize();

    if (d != null)
    {
      d.height += SIDE_IMAGE_SIZE.height;
      d.width = MIN_SIZE.width;
      return d;
    }
    return MIN_SIZE;
  }

  /**
   * Returns the component's maximum size.
   *
   *@param c a <code>JComponent</code> value.
   *@return a <code>Dimension</code> value.
   */
  public Dimension getMaximumSize(JComponent c)
  {
    // Places no upper limit on size, so the pane can grow without bound.
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * Add page to <code>wizardPane</code> at <code>index</code>.
   *Notify <code>listModel</code> to add new page.
   *
   *@param pane a <code>JWizardPane</code> value.
   *@param index a <code>int</code> value.
   */
  public void addPageAt(JWizardPane pane, int index)
  {
    // Reads the page's header, description and component from the wizard pane. Only non-null
    // values are passed to the new panel, because the welcome panel throws on the setters it does
    // not support.
    String header = pane.getHeaderAt(index);
    String desc = pane.getDescriptionAt(index);
    Component comp = pane.getComponentAt(index);
    //if have to create a AbstractPagePanel
    AbstractPagePanel panel;
    if (header == null && desc == null)
    {
      panel = createWelcomePagePanel();
      if (comp != null)
          panel.setComponent(comp);

      ImageIcon sideImage = pane.getSideImageIcon();
      if (sideImage != null)
          panel.setSideImage(sideImage);
    } else if (interiorPageStyle == BANNER_TIP)
    {
      panel = createInteriorPagePanel();
      if (comp != null)
          panel.setComponent(comp);
      if (header != null)
          panel.setHeader(header);
      if (desc != null)
          panel.setDescription(desc);

      ImageIcon bannerImage = pane.getBannerImageIcon();
      if (bannerImage != null)
          panel.setBannerImage(bannerImage);

      Icon logoIcon = pane.getLogoIcon();
      if (logoIcon != null)
          panel.setLogoIcon(logoIcon);

      panel.setLogoText(pane.getLogoText());
    } else
    {
      panel = createStepPagePanel();
      if (comp != null)
          panel.setComponent(comp);
      panel.setLogoText(pane.getLogoText());
    }
    // An index equal to the current card count appends the panel (index -1); any other index
    // inserts it at that position, shifting later cards one place along.
    if (index == cardPane.getComponentCount())
        cardPane.add(panel, null, -1);
    else
        cardPane.add(panel, null, index);

    // The list model exists only once a step panel has been made; when it exists, open step lists
    // are told about the new row.
    if (listModel != null)
        listModel.addPageAt(index);
    //next button model maybe should update.
    doConfigureNextButton();
  }

  /**
   * Remove page from <code>wizardPane</code> at <code>index</code>.
   *Notify <code>listModel</code> to remove page.
   *
   *@param pane a <code>JWizardPane</code> value.
   *@param index a <code>int</code> value.
   */
  public void removePageAt(JWizardPane pane, int index)
  {
    // A step panel is moved off the shared models before it is removed, so the removed list no
    // longer listens to them.
    Component c = cardPane.getComponent(index);
    if (c instanceof StepPagePanel)
        ((StepPagePanel)c).releaseModels();
    cardPane.remove(index);

    if (listModel != null)
        listModel.removePageAt(index);
    //next button model maybe should update.
    doConfigureNextButton();
  }

  /**
   * Remove all page from <code>wizardPane</code>.
   *Notify <code>listModel</code> to remove all pages.
   *
   *@param pane a <code>JWizardPane</code> value.
   */
  public void removeAllPage(JWizardPane pane)
  {
    // Every step panel is moved off the shared models before the cards are cleared, for the same
    // reason as in removePageAt.
    for (int i = 0; i < cardPane.getComponentCount(); i++)
    {
      Component c = cardPane.getComponent(i);
      if (c instanceof StepPagePanel)
          ((StepPagePanel)c).releaseModels();
    }
    cardPane.removeAll();

    if (listModel != null)
        listModel.removeAllPage();
    //next button model should update
    doConfigureNextButton();
  }

  /**
   * Used when a panel is being replaced: it fills the new panel from the wizard pane's current
   * state, and a null side image is ignored by WelcomePagePanel.
   */
  private void configureAbstractPagePanel(JWizardPane pane,
                                          WelcomePagePanel panel,
                                          int index)
  {
    Component comp = pane.getComponentAt(index);
    ImageIcon sideImage = pane.getSideImageIcon();

    panel.setComponent(comp);
    panel.setSideImage(sideImage);
  }

  /**
   * Sets every banner field from the wizard pane, so a replacement panel looks the same as one
   * built by addPageAt; a null banner image leaves the banner image unchanged.
   */
  private void configureAbstractPagePanel(JWizardPane pane,
                                          InteriorPagePanel panel,
                                          int index)
  {
    String header = pane.getHeaderAt(index);
    String desc = pane.getDescriptionAt(index);
    Component comp = pane.getComponentAt(index);
    panel.setComponent(comp);
    panel.setHeader(header);
    panel.setDescription(desc);
    panel.setBannerImage(pane.getBannerImageIcon());
    panel.setLogoIcon(pane.getLogoIcon());
    panel.setLogoText(pane.getLogoText());
  }

  private void configureAbstractPagePanel(JWizardPane pane,
                                          StepPagePanel panel,
                                          int index)
  {
    String header = pane.getHeaderAt(index);
    String desc = pane.getDescriptionAt(index);
    Component comp = pane.getComponentAt(index);
    panel.setComponent(comp);
    panel.setHeader(header);
    panel.setDescription(desc);
    panel.setLogoText(pane.getLogoText());
  }

  private WelcomePagePanel createWelcomePagePanel()
  {
    return new WelcomePagePanel();
  }

  private InteriorPagePanel createInteriorPagePanel()
  {
    return new InteriorPagePanel();
  }

  private StepPagePanel createStepPagePanel()
  {
    // Every step panel gets the same list model and selection model, created on first use.
    return new StepPagePanel(getListModel(), getSelectionModel());
  }

  private StepListModel getListModel()
  {
    if (listModel == null)
        listModel = new StepListModel();
    return listModel;
  }

  /**
   * On first use, the shared selection allows a single row and starts on the wizard's selected
   * page; after that, Handler.stateChanged moves it.
   */
  private ListSelectionModel getSelectionModel()
  {
    if (selectionModel == null)
    {
      selectionModel = new DefaultListSelectionModel();
      selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      int selectedIndex = wizardPane.getSelectedIndex();
      selectionModel.setSelectionInterval(selectedIndex, selectedIndex);
    }
    return selectionModel;
  }

  //-----------------------------inner classes------------------------------------------

  private class StepListModel extends AbstractListModel
  {
    public StepListModel()
    {
    }

    /**
     * The size is read from the wizard pane on each call, so it is always the current page count.
     */
    public int getSize()
    {
      return wizardPane.getPageCount();
    }

    /**
     * Rows are numbered from 1: "2. Options" for a page with that header. A first or last page
     * with no header or description uses the welcome or finish header text from UIManager. Any
     * other page without a header shows only its number, such as "3. ".
     */
    public Object getElementAt(int index)
    {
      String header = wizardPane.getHeaderAt(index);
      if (header == null && wizardPane.getDescriptionAt(index) == null)
      {
        if (index == 0)
            header = UIManager.getString("WizardPane.welcomePageHeaderText");
        else if (index == (getSize() - 1))
            header = UIManager.getString("WizardPane.finishPageHeaderText");
      }
      return "" + (index + 1) + ". " + (header == null ? "" : header);
    }

    /**
     * Tells the step lists to repaint the one row at this index.
     */
    public void chagePageAt(int index)
    {
      fireContentsChanged(this, index, index);
    }

    public void addPageAt(int index)
    {
      fireIntervalAdded(this, index, index);
    }

    public void removePageAt(int index)
    {
      fireIntervalRemoved(this, index, index);
    }

    /**
     * Reports the whole range from 0 to the current page count minus one as removed.
     */
    public void removeAllPage()
    {
      fireIntervalRemoved(this, 0, getSize()-1);
    }
  }

  /**
   * The common setters for every page panel. Each subclass throws UnsupportedOperationException
   * for the ones it has no place to show, so callers check the panel type before calling those
   * setters.
   */
  private static abstract class AbstractPagePanel extends JPanel
  {
    public abstract void setComponent(Component comp);
    
    public abstract void setHeader(String header);
    
    public abstract void setDescription(String description);
    
    public abstract void setBannerImage(ImageIcon img);
    
    public abstract void setSideImage(ImageIcon img);
    
    public abstract void setLogoIcon(Icon icon);
    
    public abstract void setLogoText(String text);
  }

  /**
   * Welcome page: the side image on the left, the page component in the center and a separator at
   * the bottom.
   */
  private static class WelcomePagePanel extends AbstractPagePanel
  {
    private JCommonPane.ImagePanel imagePanel;
    private Component center;

    public WelcomePagePanel()
    {
      super();
      setLayout(new BorderLayout());
      imagePanel = new JCommonPane.ImagePanel();
      add(imagePanel, BorderLayout.WEST);
      add(new JSeparator(), BorderLayout.SOUTH);
    }

    public void setSideImage(ImageIcon img)
    {
      if (img == null)
          return;
      imagePanel.setImage(img.getImage());
    }

    /**
     * Replaces the page component in the center; passing null only removes the current one.
     */
    public void setComponent(Component comp)
    {
      if (center != null)
      {
        remove(center);
        center = null;
      }
      if (comp == null)
          return;

      center = comp;
      add(comp, BorderLayout.CENTER);
    }

    public void setHeader(String header)
    {
      throw new UnsupportedOperationException();
    }

    public void setDescription(String description)
    {
      throw new UnsupportedOperationException();
    }
    
    public void setBannerImage(ImageIcon img)
    {
      throw new UnsupportedOperationException();
    }

    public void setLogoIcon(Icon icon)
    {
      throw new UnsupportedOperationException();
    }

    public void setLogoText(String text)
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Step page: the shared step list on the left, the page component in the center and a titled
   * separator at the bottom.
   */
  private static class StepPagePanel extends AbstractPagePanel
  {
    private JList l;
    private Component center;
    private XSeparator separator;
    
    public StepPagePanel(ListModel listModel, ListSelectionModel selectionModel)
    {
      super();
      setLayout(new BorderLayout());
      l = createList(listModel, selectionModel);
      l.setBorder(new EmptyBorder(12, 12, 12, 12));
      add(l, BorderLayout.WEST);
      separator = new XSeparator();
      //only interactive control should setEnabled(true)
      separator.setEnabled(false);
      add(separator, BorderLayout.SOUTH);
    }

    public void setComponent(Component comp)
    {
      if (center != null)
      {
        remove(center);
        center = null;
      }
      if (comp == null)
          return;

      center = comp;
      add(comp, BorderLayout.CENTER);
    }

    /**
     * No header is stored here; the list reads headers through StepListModel, so a repaint shows
     * the new text.
     */
    public void setHeader(String header)
    {
      //the list reads headers from its model, so only repaint.
      l.repaint();
    }

    public void setDescription(String description)
    {
      l.repaint();
    }

    public void setBannerImage(ImageIcon img)
    {
      throw new UnsupportedOperationException();
    }

    public void setSideImage(ImageIcon img)
    {
      throw new UnsupportedOperationException();
    }

    public void setLogoIcon(Icon icon)
    {
      throw new UnsupportedOperationException();
    }

    /**
     * On step pages, the logo text is shown as the title of the separator above the buttons.
     */
    public void setLogoText(String text)
    {
      separator.setTitle(text);
    }

    /**
     * Moving the list onto new empty models detaches it from the shared models, so a discarded
     * panel stops receiving their events.
     */
    private void releaseModels()
    {
      l.setModel(new DefaultListModel());
      l.setSelectionModel(new DefaultListSelectionModel());
    }

    private JList createList(ListModel listModel, ListSelectionModel selectionModel)
    {
      // These listener methods are overridden to do nothing, so mouse, motion and key listeners,
      // including any a list UI installs, are dropped. The user cannot change the step list, and
      // its selection follows only the shared selection model.
      JList l = new JList(listModel){
          public void addKeyListener(KeyListener l) {}
          public void addMouseListener(MouseListener l) {}
          public void addMouseMotionListener(MouseMotionListener l) {}
        };
      l.setSelectionModel(selectionModel);
      l.setCellRenderer(new StepListCellRenderer());
      return l;
    }

    /**
     * Marks the current step in bold with an arrow icon. Other steps get a blank icon of the same
     * 16-pixel width, so all row texts line up.
     */
    private static class StepListCellRenderer extends DefaultListCellRenderer
    {
      private Font f;

      public Component getListCellRendererComponent(
                                                    JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus)
      {
        super.getListCellRendererComponent(list, value, index, isSelected,
                                           cellHasFocus);
        if (isSelected)
        {
          Font f = list.getFont();
          // The bold font is derived once, from the list font, and then reused for every selected
          // cell after that.
          if (!f.isBold() && this.f == null)
              this.f = f.deriveFont(Font.BOLD);

          setFont(this.f);
          setIcon(ArrowIcon.INSTANCE);
        } else
            setIcon(EmptyIcon.INSTANCE);
        return this;
      }
    }
  }

  /**
   * Interior banner page: a banner panel at the top, the page component in the center and a titled
   * separator at the bottom.
   */
  private static class InteriorPagePanel extends AbstractPagePanel
  {
    private JCommonPane.BannerPanel bannerPanel;
    private Component center;
    private XSeparator separator;

    public InteriorPagePanel()
    {
      super();
      setLayout(new BorderLayout());
      bannerPanel = new JCommonPane.BannerPanel();
      add(bannerPanel, BorderLayout.NORTH);
      separator = new XSeparator();
      //only interactive control should setEnabled(true)
      separator.setEnabled(false);
      add(separator, BorderLayout.SOUTH);
    }

    public void setComponent(Component comp)
    {
      if (center != null)
      {
        remove(center);
        center = null;
      }
      if (comp == null)
          return;

      center = comp;
      add(comp, BorderLayout.CENTER);
    }

    public void setHeader(String header)
    {
      bannerPanel.setHeader(header);
    }

    public void setDescription(String description)
    {
      bannerPanel.setDescription(description);
    }

    /**
     * A null image is ignored, so the banner keeps its current image.
     */
    public void setBannerImage(ImageIcon img)
    {
      if (img != null)
          bannerPanel.setBannerImage(img.getImage());
    }

    public void setLogoIcon(Icon icon)
    {
      bannerPanel.setLogoIcon(icon);
    }

    public void setLogoText(String text)
    {
      separator.setTitle(text);
    }

    public void setSideImage(ImageIcon img)
    {
      throw new UnsupportedOperationException();
    }
  }

  //-----------------------------WizardPaneHandler-------------------------------------

  private class Handler implements PropertyChangeListener, ChangeListener
  {
    /**
     * Sends each property name to its update method; property names not listed here are ignored.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
      String property = e.getPropertyName();
      if (property.equals("logoIcon"))
          doLogoIconChanged(e);
      else if (property.equals("logoText"))
          doLogoTextChanged(e);
      else if (property.equals("sideImageIcon"))
          doSideImageIconChanged(e);
      else if (property.equals("bannerImageIcon"))
          doBannerImageIconChanged(e);
      else if (property.equals("indexForComponent"))
          doComponentChanged(e);
      else if (property.equals("indexForHeader"))
          doHeaderChanged(e);
      else if (property.equals("indexForDescription"))
          doDescriptionChanged(e);
      else if (property.equals("JWizardPane.interiorPageStyle"))
          doInteriorPageStyleChanged(e);
    }

    //notify model to update selection state.
    public void stateChanged(ChangeEvent e)
    {
      // update the next button text and mnemonic.
      doConfigureNextButton();
      // Shows the wizard's selected page in the card pane, then moves the shared step-list
      // selection to match, when one exists.
      int index = wizardPane.getSelectedIndex();
      cardPane.setSelectedIndex(index);
      if (selectionModel != null)
          selectionModel.setSelectionInterval(index, index);
    }
  }

  /**
   * With the finish button hidden, the next button acts as finish on the last page. For example,
   * with 4 pages and page 3 selected, it gets the finish text and mnemonic. In all other cases it
   * gets the next text and mnemonic.
   */
  private void doConfigureNextButton() {
    JButton finishButton = wizardPane.getControlButton(3);
    JButton nextButton = wizardPane.getControlButton(1);
    if (!finishButton.isVisible()) {
      if (wizardPane.getSelectedIndex() == (wizardPane.getPageCount() - 1))
          configureButton(nextButton, finishText, finishMnemonic);
      else
          configureButton(nextButton, nextText, nextMnemonic);
    } else {
      configureButton(nextButton, nextText, nextMnemonic);
    }
  }
    
  /**
   * Unlike the four-argument configureButton, this sets the text and mnemonic even when the button
   * already has its own.
   */
  private void configureButton(JButton button, String text, int mnemonic) {
    button.setText(text);
    button.setMnemonic(mnemonic);
  }

  /**
   * Blank 16 by 16 icon that holds the icon space in unselected step rows.
   */
  static class EmptyIcon implements Icon {
    private static final Icon INSTANCE = new EmptyIcon();
    private EmptyIcon() {
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {}
    public int getIconWidth() { return 16; }
    public int getIconHeight() { return 16; }
  }
  
  /**
   * 16 by 16 icon that draws a small black triangle pointing right, marking the selected step.
   */
  static class ArrowIcon implements Icon {
    private static final Icon INSTANCE = new ArrowIcon();
    private ArrowIcon() {
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {
      int size = 6;
      Color oldColor = g.getColor();
      int i, j;
      g.setColor(Color.black);
      g.translate(x, y);

      // Moves the origin to 5 pixels in and 8 down, which is the triangle's vertical center.
      g.translate(5, 2 + size);
      // Draws 7 vertical lines, one pixel apart, that shrink from 13 pixels tall to 1 pixel as
      // they move right, forming the arrow head.
      for (i = size, j = 0; i >= 0; i--, j++) {
        g.drawLine(j, -i, j, i);
      }
      g.translate(-5, -(2 + size));

      // Undoes the translation and restores the color, so the Graphics is passed back unchanged.
      g.translate(-x, -y);
      g.setColor(oldColor);
    }
    public int getIconWidth() { return 16; }
    public int getIconHeight() { return 16; }
  }
}
