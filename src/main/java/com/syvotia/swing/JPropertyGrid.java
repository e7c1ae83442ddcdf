package com.syvotia.swing;

import com.syvotia.accessibility.XAccessibleRole;
import com.syvotia.swing.plaf.PropertyGridUI;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * <code>JPropertyGrid</code> is a table of editable properties.
 * <p>Properties are organized based on the specific implementation.
 * <p>These views are available:
 * <ul>
 * <li>Categorized properties are grouped based on the properties category.
 * <li>Alphabetized properties are organized by property name.
 * </ul>
 */
public class JPropertyGrid extends JComponent
    implements Accessible
{
    /**
     * Key the UIManager uses to look up the delegate; registerUI and getUIClassID must use this
     * same key.
     */
    private static final String uiClassID = "PropertyGridUI";
    
    /**
     * Value of viewMode property, displays properties by category.
     */
    public static final int CATEGORIZED_VIEW_MODE = 0;
    
    /**
     * Value of viewMode property, displays properties alphabetically. 
     */
    public static final int ALPHABETICAL_VIEW_MODE = 1;
    
    private PropertyGridModel model;
    private int viewMode = CATEGORIZED_VIEW_MODE;
    private boolean registered;

    /**
     * Default constructor.
     */
    public JPropertyGrid() {
        // The default model is empty and read-only, so a grid built without arguments still never
        // holds a null model.
        this(new AbstractPropertyGridModel() {

            /**
             * @return 0
             */
            public int getCount() {
                return 0;
            }

            /**
             * @return null
             */
            public Object getKey(int index) {
                return null; // no key
            }
            
            /**
             * @return null
             */
            public Object getValue(int index) {
                return null;
            }

            /**
             * Does nothing.
             */
            public void setValue(int propertyIndex, Object target) {
            }
            
            /**
             * @return Object.class
             */
            public Class getClass(int index) {
                return Object.class;
            }

            /**
             * @return false
             */
            public boolean isEditable(int index)
            {
                return false;
            }

            public int getCategoryCount() {
                return 0;
            }

            /**
             * @return null
             */
            public String getCategoryName(int categoryIndex) {
                return null;
            }

            /**
             * @return -1 (not exists)
             */
            public int getCategoryIndex(int propertyIndex) {
                // -1 marks a property that belongs to no category.
                return -1;
            }
        });
    }

    /**
     * Constructor.
     * @param model PropertyGridModel model.
     */
    public JPropertyGrid(PropertyGridModel model) {
        // The model is set before updateUI, so it is already present when the UI delegate is
        // installed.
        setOpaque(true);
        setDoubleBuffered(true);
        setModel(model);
        updateUI();
    }
    
    /**
     * Sets the UI delegate to the default UI for the current look and feel.
     */
    public void updateUI() {
        // Registration has to come first, otherwise UIManager.getUI finds no class for the
        // "PropertyGridUI" key.
        registerUI();
        // The delegate registered under this key must be a PropertyGridUI, or this cast fails.
        setUI((PropertyGridUI)UIManager.getUI(this));
    }

    /**
     * Retrieves the PropertyGridUI delegate.
     * @return PropertyGridUI delegate
     */
    public PropertyGridUI getUI() {
        return (PropertyGridUI)ui;
    }
    
    /**
     * Sets the PropertyGridUI delegate to use, instead of the default UI.
     * <br>You can set any UI delegate. Standard UI delegate is 
     * {@link BasicPropertyGridUI}.
     * @param ui PropertyGridUI
     */
    public void setUI(PropertyGridUI ui) {
        super.setUI(ui);
    }
    
    private void registerUI() {
        // The flag is per instance, so each new grid writes the same entry once; writing it again
        // only replaces it with the same class name.
        if (!registered) {
            UIManager.getDefaults().put(uiClassID,
                "com.syvotia.swing.plaf.basic.BasicPropertyGridUI");
            registered = true;
        }
    }
    
    /**
     * @see JComponent#getUIClassID
     * @see UIDefaults#getUI
     */
    public String getUIClassID(){
        return uiClassID;
    }
    
    /**
     * Retrieves the object responsible for managing the 
     * set of <code>Cell</code>s.
     * @return Cell Manager
     */
    public CellManager getCellManager() {
        // This delegates to the installed UI, so it needs a delegate to be set.
        return getUI().getCellManager(this);
    }
    
    /**
     * Property in context of AWT and Swing means named entity of 
     * any type that a program can read (get) or write (set).
     * So property can be text string, or boolean value, or any object.
     * <p>Sets the model that represents properties 
     * contained in this PropertyGrid.
     * @param model the new model 
     */
    public void setModel(PropertyGridModel model) {
        // A null model is rejected, so getModel never returns null once the constructor has run.
        if (model == null) {
            throw new NullPointerException("model cannot be null");
        }
        Object oldValue = this.model;
        this.model = model;
        // No event fires when the new model equals the old one. During construction the old value
        // is null, so the first call always fires.
        firePropertyChange("model", oldValue, model);
    }
    
    /**
     * Returns the model for this PropertyGrid.
     * @return the PropertyGridModel that provides the data for this 
     * PropertyGrid
     */
    public PropertyGridModel getModel() {
        return model;
    }

    /**
     * Sets properties' view mode.
     * <p>Properties are viewed in the two available modes: 
     * <ul>
     * <li>Categorized view mode sorts properties depending on the category
     * of the property.
     * <li>Alphabetically view mode sorts properties by property name.  
     * <p>Properties are viewed Categorized by default
     * @param viewMode One of the following viewMode values:
     * <ul>
     * <li><code>CATEGORIZED_VIEW_MODE</code>
     * <li><code>ALPHABETICAL_VIEW_MODE</code>
     * </ul>
     * @exception IllegalArgumentException if <code>viewMode</code>
     * is not a legal viewMode value
     */
    public void setViewMode(int viewMode) {
        // The value is validated before anything changes, so an illegal mode leaves the field
        // untouched and fires no event.
        checkViewMode(viewMode);
        int oldValue = this.viewMode;
        this.viewMode = viewMode;
        // Only a real change fires an event; setting the current mode again is silent.
        firePropertyChange("viewMode", oldValue, viewMode);
    }
    
    private void checkViewMode(int viewMode) {
        if (!(viewMode == CATEGORIZED_VIEW_MODE
                || viewMode == ALPHABETICAL_VIEW_MODE)) {
            throw new IllegalArgumentException("Illegal view mode value");
        }
    }

    /**
     * Returns the value of the view mode.
     * <code>JPropertyGrid</code> properties are viewed in two available 
     * modes:
     * <ul>
     * <li>Categorized view mode sorts properties for the category.
     * <li>Alphabetical view mode sorts properties by property name.
     * </ul>
     * @return the viewMode property in int
     * @see JPropertyGrid#setViewMode
     */
    public int getViewMode() {
    	return viewMode;
    }

    /**
     * Returns a string representation of this <code>JPropertyGrid</code>.
     * This method is intended to be used only for debugging purposes.
     * @return  a string representation of this <code>JPropertyGrid</code>
     */
    protected String paramString() {
        String viewModeString;
        if (viewMode == CATEGORIZED_VIEW_MODE) {
            viewModeString = "Categorized";
        } else if (viewMode == ALPHABETICAL_VIEW_MODE) {
            viewModeString = "Alphabetical";
        } else {
            // setViewMode only ever stores 0 or 1, so this branch is reached only if the field is
            // changed some other way.
            viewModeString = null;
        }
        return super.paramString() +
            ",viewMode="+ viewModeString;
    }

    /**
     * Returns the <code>AccessibleContext</code> associated with
     * the PropertyGrid.
     * @return the <code>AccessibleJPropertyGrid</code> that serves as
     * the <code>AccessibleContext</code> of
     * this <code>JPropertyGrid</code>
     */
    public AccessibleContext getAccessibleContext() {
        // The context is created on first request and the same instance is returned afterwards.
        if (accessibleContext == null) {
            accessibleContext = new AccessibleJPropertyGrid();
        }
        return accessibleContext;
    }

    /**
     * This class implements accessibility support
     * for the <code>JPropertyGrid</code> class
     */
    protected class AccessibleJPropertyGrid extends AccessibleJComponent {
        
        protected AccessibleJPropertyGrid() {
        }

        /**
         * Returns the accessible role for the object.
         */
        public AccessibleRole getAccessibleRole() {
            return XAccessibleRole.PROPERTY_GRID;
        }
    } // inner class of AccessibleJPropertyGrid
}
