/*
 * Each named action is built on its first request and then cached, so all callers share one
 * instance and one selected state. Toggle, select and group membership are read from the resource
 * manager only when an action is created. Group exclusivity runs through a property-change
 * listener that calls setSelected on the other members.
 */
package com.syvotia.swing;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Creates and caches one Action per name. The action's properties come from the resource keys
 * &lt;name&gt;.name, .desc, .longDesc, .smallIcon, .mnemonic and .accelerator, its command is the
 * name, and a DefaultAction calls do&lt;Name&gt;() or do&lt;Name&gt;(ActionEvent) on the target.
 * Names in "toggle-actions" or in a group of "group-actions" keep their state under
 * Action.SELECTED_KEY ("select-actions" start selected); selecting one action of a group
 * deselects the others.
 */
public class ActionManager {

    static final String SUB_MENUS = "sub-menus";
    /**
     * The values of these resource keys are space-separated lists of action names. The value of
     * GROUP_ACTIONS lists group names instead, and each group name is itself a key for that
     * group's members.
     */
    static final String TOGGLE_ACTIONS = "toggle-actions";
    static final String SELECT_ACTIONS = "select-actions";
    static final String GROUP_ACTIONS = "group-actions";

    private ResourceManager resourceManager;
    private Object target;
    private Map actions = new HashMap();

    public ActionManager(ResourceManager resourceManager, Object target) {
        this.resourceManager = resourceManager;
        this.target = target;
    }

    public Action getAction(String name) {
        Action action = (Action) actions.get(name);
        // createAction never returns null, so each name is built at most once.
        if (action == null) {
            action = createAction(name);
            actions.put(name, action);
        }
        return action;
    }

    public boolean isSelected(String name) {
        // A plain action never gets SELECTED_KEY, and Boolean.TRUE.equals reads that missing value
        // as false.
        return Boolean.TRUE.equals(getAction(name).getValue(Action.SELECTED_KEY));
    }

    public void setSelected(String name, boolean selected) {
        getAction(name).putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
    }

    private Action createAction(final String name) {
        // Only holds the properties taken from resources; performing it does nothing. It is handed
        // to DefaultAction together with the target.
        Action template = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        String text = resourceManager.getString(name + ".name");
        // If .name is missing, the raw name is shown; the other properties may stay null.
        template.putValue(Action.NAME, text != null ? text : name);
        template.putValue(Action.SHORT_DESCRIPTION, resourceManager.getString(name + ".desc"));
        template.putValue(Action.LONG_DESCRIPTION, resourceManager.getString(name + ".longDesc"));
        template.putValue(Action.SMALL_ICON, resourceManager.getIcon(name + ".smallIcon"));
        template.putValue(Action.MNEMONIC_KEY, resourceManager.getMnemonic(name + ".mnemonic"));
        String accelerator = resourceManager.getString(name + ".accelerator");
        if (accelerator != null) {
            // getKeyStroke returns null for text it cannot parse: "ctrl S" works, while "Ctrl+S"
            // leaves the action with no accelerator.
            template.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }
        template.putValue(Action.ACTION_COMMAND_KEY, name);

        Action action = new DefaultAction(template, target);
        String groupName = getGroupName(name);
        // Example: group-actions = "align" and align = "left center right" give the group {left,
        // center, right} for the name center.
        final String[] group = groupName != null ? split(resourceManager.getString(groupName)) : null;
        // Only toggles and group members get SELECTED_KEY. It starts true when the name is also
        // listed in select-actions.
        if (group != null || isToggle(name)) {
            action.putValue(Action.SELECTED_KEY,
                    Boolean.valueOf(getList(SELECT_ACTIONS).contains(name)));
        }
        if (group != null) {
            action.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Only a change to true clears the other members. Those members are set to
                    // false, so their own listeners do nothing and the loop does not recurse.
                    if (Action.SELECTED_KEY.equals(e.getPropertyName())
                            && Boolean.TRUE.equals(e.getNewValue())) {
                        for (int i = 0; i < group.length; i++) {
                            // setSelected goes through getAction, so a member that was never
                            // requested is created here.
                            if (!group[i].equals(name)) {
                                setSelected(group[i], false);
                            }
                        }
                    }
                }
            });
        }
        return action;
    }

    boolean isToggle(String name) {
        return getList(TOGGLE_ACTIONS).contains(name);
    }

    /**
     * The name of the group the action belongs to, or null.
     */
    String getGroupName(String name) {
        // If a name is listed in several groups, the first group in group-actions wins.
        List groups = getList(GROUP_ACTIONS);
        for (int i = 0; i < groups.size(); i++) {
            String group = (String) groups.get(i);
            if (Arrays.asList(split(resourceManager.getString(group))).contains(name)) {
                return group;
            }
        }
        return null;
    }

    List getList(String key) {
        return Arrays.asList(split(resourceManager.getString(key)));
    }

    /**
     * Splits a space-separated list; a missing value gives an empty array.
     */
    static String[] split(String value) {
        // Trimming first keeps split from giving a leading empty string: "  a b " gives {a, b}.
        if (value == null || value.trim().length() == 0) {
            return new String[0];
        }
        return value.trim().split("\\s+");
    }
}
