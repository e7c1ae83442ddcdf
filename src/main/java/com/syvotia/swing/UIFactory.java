package com.syvotia.swing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Builds menu bars, menus, popup menus, tool bars and buttons from resource lists. The value of
 * a list key is a space-separated list of action names, "-" standing for a separator; names in
 * "sub-menus" become nested menus. Toggle actions give check box items and toggle buttons, group
 * actions radio items, both bound to their action's selected state.
 */
public class UIFactory {

    private static final String SEPARATOR = "-";

    private ResourceManager resourceManager;
    private ActionManager actionManager;

    public UIFactory(ResourceManager resourceManager, ActionManager actionManager) {
        this.resourceManager = resourceManager;
        this.actionManager = actionManager;
    }

    public JMenuBar createMenuBar(String name) {
        JMenuBar menuBar = new JMenuBar();
        String[] names = ActionManager.split(resourceManager.getString(name));
        for (int i = 0; i < names.length; i++) {
            menuBar.add(createMenu(names[i]));
        }
        return menuBar;
    }

    public JMenu createMenu(String name) {
        JMenu menu = new JMenu();
        String text = resourceManager.getString(name + ".name");
        menu.setText(text != null ? text : name);
        Integer mnemonic = resourceManager.getMnemonic(name + ".mnemonic");
        if (mnemonic != null) {
            menu.setMnemonic(mnemonic.intValue());
        }
        addMenuItems(menu, name);
        return menu;
    }

    public JMenuItem createMenuItem(String name) {
        Action action = actionManager.getAction(name);
        if (actionManager.getGroupName(name) != null) {
            return new JRadioButtonMenuItem(action);
        } else if (actionManager.isToggle(name)) {
            return new JCheckBoxMenuItem(action);
        }
        return new JMenuItem(action);
    }

    /**
     * Null when no list of that name exists.
     */
    public JPopupMenu createPopupMenu(String name) {
        if (resourceManager.getString(name) == null) {
            return null;
        }
        JPopupMenu popupMenu = new JPopupMenu();
        addMenuItems(popupMenu, name);
        return popupMenu;
    }

    public JToolBar createToolBar(String name) {
        JToolBar toolBar = new JToolBar();
        configureToolBar(toolBar, name);
        return toolBar;
    }

    /**
     * Adds the buttons of the named list to the tool bar. A button shows its action's icon, or
     * its text when the action has no icon; it takes no mnemonic.
     */
    public void configureToolBar(JToolBar toolBar, String name) {
        Map groups = new HashMap();
        String[] names = ActionManager.split(resourceManager.getString(name));
        for (int i = 0; i < names.length; i++) {
            if (SEPARATOR.equals(names[i])) {
                toolBar.addSeparator();
                continue;
            }
            Action action = actionManager.getAction(names[i]);
            AbstractButton button;
            if (actionManager.isToggle(names[i]) || actionManager.getGroupName(names[i]) != null) {
                button = new JToggleButton(action);
            } else {
                button = new JButton(action);
            }
            button.setHideActionText(action.getValue(Action.SMALL_ICON) != null);
            // Alt+mnemonic stays with the menus.
            button.setMnemonic(0);
            button.setFocusable(false);
            addToGroup(groups, names[i], button);
            toolBar.add(button);
        }
    }

    public AbstractButton createButton(String name) {
        Action action = actionManager.getAction(name);
        if (actionManager.getGroupName(name) != null) {
            return new JRadioButton(action);
        } else if (actionManager.isToggle(name)) {
            return new JCheckBox(action);
        }
        return new JButton(action);
    }

    private void addMenuItems(JComponent menu, String name) {
        Map groups = new HashMap();
        List subMenus = actionManager.getList(ActionManager.SUB_MENUS);
        String[] names = ActionManager.split(resourceManager.getString(name));
        for (int i = 0; i < names.length; i++) {
            if (SEPARATOR.equals(names[i])) {
                if (menu instanceof JMenu) {
                    ((JMenu) menu).addSeparator();
                } else {
                    ((JPopupMenu) menu).addSeparator();
                }
            } else if (subMenus.contains(names[i])) {
                menu.add(createMenu(names[i]));
            } else {
                JMenuItem item = createMenuItem(names[i]);
                addToGroup(groups, names[i], item);
                menu.add(item);
            }
        }
    }

    /**
     * Buttons of one group within one menu or tool bar share a ButtonGroup.
     */
    private void addToGroup(Map groups, String name, AbstractButton button) {
        String groupName = actionManager.getGroupName(name);
        if (groupName != null) {
            ButtonGroup group = (ButtonGroup) groups.get(groupName);
            if (group == null) {
                group = new ButtonGroup();
                groups.put(groupName, group);
            }
            group.add(button);
        }
    }
}
