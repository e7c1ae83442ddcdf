package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.swing.plaf.TextSpellerUI;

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
 * A component that suplying interface for check spelling in a text component.
 * 
 *
 * @see AbstractSpeller
 */
public class JTextSpeller extends JComponent implements Accessible {
    /**
     * UIManager resolves this key to the delegate class that registerUI puts into the defaults.
     */
    private static final String uiClassID = "TextSpellerUI";
    
    /**
     * Ignore control button.
     */
    public static final int IGNORE_CONTROL = 0;
    
    /**
     * IgnoreAll control button.
     */
    public static final int IGNORE_ALL_CONTROL = 1;
    
    /**
     * Replace control button.
     */
    public static final int REPLACE_CONTROL = 2;
    
    /**
     * ReplaceAll control button.
     */
    public static final int REPLACE_ALL_CONTROL = 3;
    
    /**
     * Cancel control button.
     */
    public static final int CANCEL_CONTROL = 4;
    
    private String errorText;
    private String replaceText;
    private String[] suggestText;
    
    private AbstractSpeller speller;
    
    private JDialog dialog;
    
    private Component c;
    
    private Map spellerMap;
    
    private boolean registered;
    
    /**
     * Creates a textSpeller.
     */
    public JTextSpeller() {
        setOpaque(true);
        setDoubleBuffered(true);
        // The speller map is built per instance, so entries added to it affect only this speller.
        registerSpeller();
        updateUI();
    }
    
    private void registerSpeller() {
        // Keys are exact class names. createSpeller walks up the superclass chain, so a component
        // class with no entry uses its nearest registered ancestor.
        spellerMap = new HashMap(3);
        //set default speller for JTable
        spellerMap.put("javax.swing.JTable", 
                       "com.syvotia.swing.JTableSpeller");
        //set default speller for JDataGrid
        spellerMap.put("com.syvotia.swing.JDataGrid", 
                       "com.syvotia.swing.JDataGridSpeller");
    }
    
    /**
     * Resets the UI property to a value from the current look and feel.
     */
    public void updateUI() {
        // This must run before UIManager.getUI, which looks up the delegate class under
        // getUIClassID().
        registerUI();
        setUI((TextSpellerUI)UIManager.getUI(this));
    }
    
    /**
     * Returns the look and feel delegate for this component.
     */
    public TextSpellerUI getUI() {
        return (TextSpellerUI)ui;
    }
    
    /**
     * Sets the look and feel delegate for this component.
     */
    public void setUI(TextSpellerUI ui) {
        super.setUI(ui);
    }
    
    private void registerUI() {
        // The flag is per instance. Each new speller puts this entry again and replaces whatever
        // class is stored under "TextSpellerUI" in the defaults.
        if (!registered) {
            UIManager.getDefaults().put("TextSpellerUI", 
                                        "com.syvotia.swing.plaf.basic.BasicTextSpellerUI");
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
     * Gets the control button.
     */
    public JButton getControlButton(int controlType) {
        return getUI().getControlButton(this, controlType);
    }
    
    /**
     * Sets the errorText of this TextSpeller.
     */
    public void setErrorText(String errorText) {
        String oldValue = this.errorText;
        this.errorText = errorText;
        firePropertyChange("errorText", oldValue, errorText);
    }
    
    /**
     * Returns the errorText.
     */
    public String getErrorText() {
        return errorText;
    }
    
    /**
     * Sets the replaceText of this TextSpeller.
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
     * Sets the suggestText of this TextSpeller.
     */
    public void setSuggestText(String[] suggestText) {
        String[] oldValue = this.suggestText;
        // A copy is stored, and null is stored as an empty array. The event still carries the
        // caller's array, which may be null, as its new value.
        this.suggestText = (suggestText != null)? suggestText.clone() : new String[0];
        firePropertyChange("suggestText", oldValue, suggestText);
    }
    
    /**
     * Returns the suggestText.
     */
    public String[] getSuggestText() {
        // suggestText stays null until setSuggestText is first called. Callers always receive a
        // copy.
        if ( suggestText == null ) {
            return new String[0];
        }
        
        return suggestText.clone();
    }
    
    /**
     * Sets the component to check spelling.
     */
    public void setForComponent(Component c) {
        // Setting the same component again does nothing. Setting null installs no speller, and the
        // ignore and replace calls then do nothing.
        if ( this.c != c) {
            Component oldValue = this.c;
            this.c = c;
            firePropertyChange("forComponent", oldValue, c);
            //create default speller for c
            setSpeller(createSpeller(c));
        }
    }
    
    /**
     * Returns the component to check spelling.
     */
    public Component getForComponent() {
        return c;
    }
    
    /**
     * Starts checking spelling.
     */
    private void startCheck() {
        // The check starts only from showDialog, after the dialog is visible.
        if (speller != null) {
            speller.startCheck();
        }
    }
    
    /**
     * Ignores the text found.
     */
    public void ignore() {
        if (speller != null) {
            speller.ignore();
        }
    }
    
    /**
     * Ignores all the text found.
     */
    public void ignoreAll() {
        if (speller != null) {
            speller.ignoreAll();
        }
    }
    
    /**
     * Replaces text found with replaceText.
     */
    public void replace() {
        if (speller != null) {
            speller.replace();
        }
    }
    
    /**
     * Replaces all text found with replaceText.
     */
    public void replaceAll() {
        if (speller != null) {
            speller.replaceAll();
        }
    }
    
    /**
     * Cancels check behavior.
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
     * Sets the spell checker. 
     */
    public void setSpeller(AbstractSpeller speller) {
        // The old speller is uninstalled before the new one is installed, so no speller stays
        // linked to this component after being replaced.
        AbstractSpeller oldValue = this.speller;
        if (oldValue != null) {
            oldValue.uninstall(this);
        }
        this.speller = speller;
        if (speller != null) {
            speller.install(this);
        }
        firePropertyChange("speller", oldValue, speller);
    }
    
    /**
     * Returns the spell checker. 
     */
    public AbstractSpeller getSpeller() {
        return speller;
    }
    
    /**
     * Creates a speller.
     */
    protected AbstractSpeller createSpeller(Component c) {
        if ( c == null ) {
            return null;
        }
        
        //for support extend component, search
        //self defined speller for each super class
        for(Class cs = c.getClass(); cs != null; cs = cs.getSuperclass()) {
            String name = (String) spellerMap.get(cs.getName());
            
            AbstractSpeller speller = null;
            if (name != null) {
                try {
                    Class spellerClass = Class.forName(name);
                    
                    speller = (AbstractSpeller) spellerClass.newInstance();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (speller != null) {
                return speller;
            }
        }
        
        return null;
    }
    
    /**
     * Creates a dialog with this TextSpeller to check spelling. 
     */
    public void showDialog(Component parent) {
        // An earlier dialog is closed first, so only the latest dialog is kept.
        cancel();
        dialog = createDialog(parent);
        
        // The dialog is non-modal, so show returns at once and the check begins with the dialog
        // already on screen.
        dialog.show();
        startCheck();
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
        return UIManager.getString("TextSpeller.titleText");
    }
    
    private void configureDialog(JDialog dialog) {
        // Enter activates the ignore button while the dialog is shown.
        dialog.getRootPane().setDefaultButton(getControlButton(IGNORE_CONTROL));
        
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
     * AbstractSpeller is an abstract class to help check spelling for text component.  
     * 
     * You can use two default implement spellers for JDataGrid and JTable,
     * see JDataGridSpeller and JTableSpeller.
     * Base check behavior in a speller:
     * <ul>
     * <li>startCheck  -- the start of this speller,
     * <li>ignore      -- ignore text found to the next,
     * <li>ignoreAll   -- ignore all text found,
     * <li>replace     -- replace text found with replaceText,
     * <li>replaceAll  -- replace all text found with replaceText.
     * </ul>
     * Derived class shuold override install and uninstall methods to
     * initialize and uninitialize.
     * Durived class shuold override startCheck, ignore, ignoreAll, replace and replaceAll 
     * methods to implement check behavior.
     * 
     *
     * @see JDataGridSpeller
     */
    public static abstract class AbstractSpeller {
        /**
         * Private, so subclasses reach the text speller only through getTextSpeller(), which
         * returns null while not installed.
         */
        private JTextSpeller speller;
        
        /**
         * Installs the speller to TextSpeller.
         */
        public void install(JTextSpeller speller) {
            // Unlike the finder's install, this sets no options on the text speller.
            this.speller = speller;
        }
        
        /**
         * Uninstalls the speller from TextSpeller.
         */
        public void uninstall(JTextSpeller speller) {
            this.speller = null;
        }
        
        /**
         * Returns the textSpeller that the checker checks.
         */
        public JTextSpeller getTextSpeller() {
            return speller;
        }
        
        /**
         * Starts checking spelling.
         */
        public abstract void startCheck();
        
        /**
         * Ignores text found and checks the next.
         */
        public abstract void ignore();
        
        /**
         * Ignores all text found with specified text.
         */
        public abstract void ignoreAll();
        
        /**
         * Replaces text found with specified replaceText.
         */
        public abstract void replace();
        
        /**
         * Replaces all text found with specified replaceText.
         */
        public abstract void replaceAll();
    }
    
    /**
     * Returns a string representation of this textSpeller.
     */
    protected String paramString() {
        return super.paramString();
    }

    //
    // Accessibility support
    //
    /**
     * Returns the AccessibleContext associated with this TextSpeller.
     *
     * @return an AccessibleTextSpeller that serves as the 
     *         AccessibleContext of this TextSpeller
     *
     * @beaninfo
     *       expert: true
     *  description: The AccessibleContext associated with this TextSpeller.
     */
    public AccessibleContext getAccessibleContext() {
        // The context is created on first request and reused after that.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJTextSpeller();
        }
        return this.accessibleContext;
    }
    
    /**
     * This class implements accessibility support for the
     * <code>JTextSpeller</code> class.  It provides an implementation of the
     * Java Accessibility API appropriate to text speller user-interface
     * elements.
     */
    protected class AccessibleJTextSpeller extends AccessibleJComponent {
        protected  AccessibleJTextSpeller() {
        }
        
        /**
         * Returns the accessible role for this object.
         */
        public AccessibleRole getAccessibleRole() {
            return XAccessibleRole.TEXT_SPELLER;
        }
    }
}
