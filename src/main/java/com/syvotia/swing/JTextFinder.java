package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.swing.plaf.TextFinderUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * A component that supplies an interface for finding and replacing
 * text in a text component.
 * 
 *
 * @see AbstractFinder
 * @see JTableFinder 
 * @see JDataGridFinder
 */
public class JTextFinder extends JComponent implements Accessible {
    /**
     * UIManager resolves this key to the delegate class that registerUI puts into the defaults.
     */
    private static final String uiClassID = "TextFinderUI";
    
    /**
     * Indicates find dialog.
     */
    public static final int FIND_DIALOG = 0;
    
    /**
     * Indicates replace dialog.
     */
    public static final int REPLACE_DIALOG = 1;
    
    /**
     * Find control button.
     */
    public static final int FIND_CONTROL = 0;
    
    /**
     * Replace control button.
     */
    public static final int REPLACE_CONTROL = 1;
    
    /**
     * ReplaceAll control button.
     */
    public static final int REPLACE_ALL_CONTROL = 2;
    
    /**
     * Cancel control button.
     */
    public static final int CANCEL_CONTROL = 3;
    
    private String findText;
    private String replaceText;
    
    private AbstractFinder finder;
    private int dialogType;
    private JDialog dialog;
    
    private Component c;
    
    private Map finderMap;
    private Component[] options;
    
    private boolean registered;
    
    /**
     * Creates a textFinder.
     */
    public JTextFinder() {
        setOpaque(true);
        setDoubleBuffered(true);
        // The finder map is built per instance, so entries added to it affect only this finder.
        registerFinder();
        updateUI();
    }
    
    private void registerFinder() {
        // Keys are exact class names. createFinder walks up the superclass chain, so a component
        // class with no entry uses its nearest registered ancestor.
        finderMap = new HashMap(3);
        //set default finder for JTable
        finderMap.put("javax.swing.JTable", 
                      "com.syvotia.swing.JTableFinder");
        //set default finder for JDataGrid
        finderMap.put("com.syvotia.swing.JDataGrid", 
                      "com.syvotia.swing.JDataGridFinder");
    }
    
    /**
     * Resets the UI property to a value from the current look and feel.
     */
    public void updateUI() {
        // This must run before UIManager.getUI, which looks up the delegate class under
        // getUIClassID().
        registerUI();
        setUI((TextFinderUI)UIManager.getUI(this));
    }
    
    /**
     * Returns the look and feel delegate for this component.
     */
    public TextFinderUI getUI() {
        return (TextFinderUI)ui;
    }
    
    /**
     * Sets the look and feel delegate for this component.
     */
    public void setUI(TextFinderUI ui) {
        super.setUI(ui);
    }
    
    private void registerUI() {
        // The flag is per instance. Each new finder puts this entry again and replaces whatever
        // class is stored under "TextFinderUI" in the defaults.
        if (!registered) {
            UIManager.getDefaults().put("TextFinderUI", 
                                        "com.syvotia.swing.plaf.basic.BasicTextFinderUI");
            
            registered = true;
        }
    }
    
    /**
     * Returns name of the UI class that implements the look and feel for this component.
     */
    public String getUIClassID() {
        return uiClassID;
    }
    
    /**
     * Sets the findText of this textFinder.
     */
    public void setFindText(String findText) {
        String oldValue = this.findText;
        this.findText = findText;
        firePropertyChange("findText", oldValue, findText);
    }
    
    /**
     * Returns the findText.
     */
    public String getFindText() {
        return findText;
    }
    
    /**
     * Sets the replaceText of this textFinder.
     */
    public void setReplaceText(String replaceText) {
        String oldValue = this.replaceText;
        this.replaceText = replaceText;
        firePropertyChange("replaceText", oldValue, replaceText);
    }
    
    /**
     * Returns the replaceText.
     */
    public String getReplaceText() {
        return replaceText;
    }
    
    /**
     * Sets options applied to find and replace behavior.
     */
    public void setOptions(Component[] options) {
        Component[] oldValue = this.options;
        // A copy is stored, and null is stored as an empty array. The event still carries the
        // caller's array, which may be null, as its new value.
        this.options = (options != null)? options.clone() : new Component[0];
        firePropertyChange("options", oldValue, options);
    }
    
    /**
     * Returns options applied to find and replace behavior.
     */
    public Component[] getOptions() {
        // options stays null until setOptions is first called, which is why this check is needed.
        return (options != null)? options.clone() : new Component[0];
    }
    
    /**
     * Sets the component to find and replace.
     */
    public void setForComponent(Component c) {
        // Setting the same component again does nothing. Setting null installs no finder, and
        // findNext, replace and replaceAll then do nothing.
        if ( this.c != c) {
            Component oldValue = this.c;
            this.c = c;
            firePropertyChange("forComponent", oldValue, c);
            //create default finder for c
            setFinder(createFinder(c));
        }
    }
    
    /**
     * Returns the component to find and replace.
     */
    public Component getForComponent() {
        return c;
    }
    
    /**
     * Finds the findText to the next.
     */
    public void findNext() {
        if (finder != null) {
            finder.findNext();
        }
    }
    
    /**
     * Replaces text found with replaceText.
     */
    public void replace() {
        if (finder != null) {
            finder.replace();
        }
    }
    
    /**
     * Replaces all text found with replaceText.
     */
    public void replaceAll() {
        if (finder != null) {
            finder.replaceAll();
        }
    }
    
    /**
     * Cancels find or replace behavior.
     * If created with showDialog, this method hide and dispose dialog.
     */
    public void cancel() {
        if ( dialog != null ) {
            unconfigureDialog(dialog);
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }
    
    /**
     * Sets the finder to find and replace. 
     */
    public void setFinder(AbstractFinder finder) {
        // The old finder is uninstalled before the new one is installed. Install and uninstall
        // both call setOptions, so "options" events fire before the "finder" event.
        AbstractFinder oldValue = this.finder;
        if (oldValue != null) {
            oldValue.uninstall(this);
        }
        this.finder = finder;
        if (finder != null) {
            finder.install(this);
        }
        firePropertyChange("finder", oldValue, finder);
    }
    
    /**
     * Returns the finder to find and replace. 
     */
    public AbstractFinder getFinder() {
        return finder;
    }
    
    /**
     * Creates a finder for the component.
     */
    protected AbstractFinder createFinder(Component c) {
        if ( c == null ) {
            return null;
        }
        
        //for support extend component, search
        //self defined finder for each super class
        for(Class cs = c.getClass(); cs != null; cs = cs.getSuperclass()) {
            String name = (String) finderMap.get(cs.getName());
            
            AbstractFinder finder = null;
            if (name != null) {
                try {
                    Class finderClass = Class.forName(name);
                    
                    finder = (AbstractFinder) finderClass.newInstance();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (finder != null) {
                return finder;
            }
        }
        
        return null;
    }
    
    /**
     * gets the control button.
     */
    public JButton getControlButton(int controlType) {
        return getUI().getControlButton(this, controlType);
    }
    
    /**
     * Get the dialog type of showDialog.
     */
    public int getDialogType() {
        return dialogType;
    }
    
    /**
     * Selects the dialog type of showDialog.
     */
    public void setDialogType(int type) {
        // Only FIND_DIALOG and REPLACE_DIALOG are accepted. The type selects the dialog title.
        if (type != FIND_DIALOG && type != REPLACE_DIALOG) {
            throw new IllegalArgumentException("error type");
        }
        int oldValue = dialogType;
        dialogType = type;
        firePropertyChange("dialogType", oldValue, type);
    }
    
    /**
     * Creates a dialog with textFinder to find and replace the findText to replaceText. 
     */
    public void showDialog(Component parent) {
        // Only the latest dialog is kept, so an earlier dialog still open is closed first.
        cancel();
        dialog = createDialog(parent);
        
        // The dialog is non-modal, so this call returns at once.
        dialog.show();
    }
    
    /**
     * Creates a dialog.
     */
    protected JDialog createDialog(Component parent) {
        JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent),
                                     getTitleText(), false);
        
        // The window close button does not hide the dialog by itself. windowClosing goes through
        // cancel, so the Escape binding is removed and the dialog is disposed.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CancelAction());
        
        dialog.getContentPane().setLayout(new BorderLayout());
        // A component has only one parent, so adding it here moves it out of any earlier dialog or
        // container.
        dialog.getContentPane().add(this, BorderLayout.CENTER);
        
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setResizable(false);
        
        configureDialog(dialog);
        return dialog;
    }
    
    private String getTitleText() {
        switch(dialogType) {
            case FIND_DIALOG:
                return UIManager.getString("TextFinder.findTitleText");
            case REPLACE_DIALOG:
                return UIManager.getString("TextFinder.replaceTitleText");
        }
        
        return null;
    }
    
    private void configureDialog(JDialog dialog) {
        // Enter activates the find button while the dialog is shown.
        dialog.getRootPane().setDefaultButton(getControlButton(FIND_CONTROL));
        
        Action cancelKeyAction = new CancelAction();
        // This is the Escape key.
        KeyStroke cancelKeyStroke = KeyStroke.getKeyStroke('\u001b');
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog has focus.
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getActionMap();
        
        if (inputMap != null && actionMap != null) {
            inputMap.put(cancelKeyStroke, "cancel");
            actionMap.put("cancel", cancelKeyAction);
        }
    }
    
    /**
     * This reverses configureDialog, so the Escape binding does not remain on this component after
     * the dialog closes.
     */
    private void unconfigureDialog(JDialog dialog) {
        dialog.getRootPane().setDefaultButton(null);
        
        KeyStroke cancelKeyStroke = KeyStroke.getKeyStroke('\u001b');
        InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = getActionMap();
        
        if (inputMap != null && actionMap != null) {
            inputMap.remove(cancelKeyStroke);
            actionMap.remove("cancel");
        }
    }
    
    /**
     * Returns a string representation of this textFinder.
     */
    protected String paramString() {
        return super.paramString();
    }
    
    /**
     * One class serves both the Escape key action and the window close, so both paths end in
     * cancel.
     */
    class CancelAction extends AbstractAction implements WindowListener {
        public void actionPerformed(ActionEvent e) {
            cancel();
        }
        
        public void windowOpened(WindowEvent e) {}
        public void windowClosing(WindowEvent e) {
            cancel();
        }
        public void windowClosed(WindowEvent e) {}
        public void windowIconified(WindowEvent e) {}
        public void windowDeiconified(WindowEvent e) {}
        public void windowActivated(WindowEvent e) {}
        public void windowDeactivated(WindowEvent e) {}
    }
    
    /**
     * AbstractFinder is an abstract class to help find and replace texts in text component.  
     * 
     * You can use two default implement finders for JDataGrid and JTable,
     * see JDataGridFinder and JTableFinder.
     * Base find and replace behavior in a finder:
     * <ul>
     * <li>findNext  -- find findText string to the next,
     * <li>replace  -- replace text found with replaceText
     * <li>replaceAll  -- replace all text found with replaceText
     * </ul>
     * Derived class shuold override install and uninstall methods to
     * initialize and uninitialize.
     * Durived class shuold override findNext, replace, replaceAll to implement 
     * find and replace behavior.
     * 
     *
     * @see JDataGridFinder
     */
    public static abstract class AbstractFinder {
        /**
         * Set by install and cleared by uninstall. It is null while the finder is not installed.
         */
        protected JTextFinder finder;
        
        /**
         * Install the finder to textFinder and sets the options created by
         * createOptions to the textFinder.
         */
        public void install(JTextFinder finder) {
            this.finder = finder;
            // Options are pushed to the text finder on install, so its UI can show the controls
            // this finder supplies.
            finder.setOptions(createOptions());
        }
        
        /**
         * Uninstall the finder from textFinder and resets the options
         * of the textFinder.
         */
        public void uninstall(JTextFinder finder) {
            this.finder = null;
            // The options are reset to an empty array through setOptions.
            finder.setOptions(null);
        }
        
        /**
         * Returns the textFinder that the finder operates
         */
        public JTextFinder getTextFinder() {
            return finder;
        }
        
        /**
         * Finds next match text for specified text.
         * Derived class should override this method to implement find behavior for text component.
         */
        public abstract void findNext();
        
        /**
         * Replaces text found with specified replaceText.
         * Derived class should override this method to implement text replace behavior for text component.
         */
        public abstract void replace();
        
        /**
         * Replaces all text found with specified replaceText.
         * Derived class should override this method to implement replaceAll behavior for text component.
         */
        public abstract void replaceAll();
        
        /**
         * Creates options to show in textFinder.
         */
        protected abstract Component[] createOptions();
    }
    
    /**
     * Returns the AccessibleContext associated with this TextFinder.
     *
     * @return an AccessibleTextFinder that serves as the 
     *         AccessibleContext of this TextFinder
     *
     * @beaninfo
     *       expert: true
     *  description: The AccessibleContext associated with this TextFinder.
     */
    public AccessibleContext getAccessibleContext() {
        // The context is created on first request and reused after that.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJTextFinder();
        }
        return this.accessibleContext;
    }
    
    /**
     * This class implements accessibility support for the
     * <code>JTextFinder</code> class.  It provides an implementation of the
     * Java Accessibility API appropriate to text finder user-interface
     * elements.
     */
    protected class AccessibleJTextFinder extends AccessibleJComponent {
        protected  AccessibleJTextFinder() {
        }
        
        /**
         * Returns the accessible role for this object.
         */
        public AccessibleRole getAccessibleRole() {
            return XAccessibleRole.TEXT_FINDER;
        }
    }
}
