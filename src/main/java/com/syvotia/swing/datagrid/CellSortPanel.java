/*
 * Shows a dialog that lets the user choose up to three sort keys over the columns of the data
 * grid's selected cell and then sorts that cell through the grid's model. showDialog builds the
 * panel only when a cell is selected and the model is a DefaultDataGridModel, then hands the panel
 * and its OK button to JCommonPane for display. Each key row pairs a column combo box with an
 * ascending/descending radio pair. When OK is pressed, the handler calls doOk, which checks the
 * choices and either reports an error or calls model.sort, and then the dialog is closed.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.DefaultDataGridModel;
import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.ModelFactory;
import com.syvotia.swing.ResourceManager;
import com.syvotia.swing.XSeparator;
import com.syvotia.swing.cell.Cell;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * A panel that provide sort ui presentation.
 * 
 */
class CellSortPanel extends JPanel {
    private DefaultDataGridModel model;
    private Cell cell;
    /**
     * Number of sort keys that doOk reads; it must match the three combo boxes and six radio
     * buttons that createCenterPanel builds.
     */
    private int count = 3;
    private JComboBox[] comboBox;
    /**
     * Holds the radio buttons in pairs: index i*2 is ascending and i*2+1 is descending for key row
     * i.
     */
    private JRadioButton[] button;

    private JButton defaultButton;
    private ResourceManager manager;
    // event handling
    private Handler handler;

    /**
     * The center panel is built before the button panel, and createButtonPanel sets defaultButton,
     * so getDefaultButton is non-null once the constructor returns.
     */
    private CellSortPanel(ResourceManager manager, DefaultDataGridModel model,
            Cell cell) {
        this.manager = manager;
        this.model = model;
        this.cell = cell;
        setLayout(new BorderLayout());
        add(createCenterPanel(), BorderLayout.CENTER);
        JPanel buttonPanel = createButtonPanel();
        add(buttonPanel, BorderLayout.SOUTH);
        setBorder(new EmptyBorder(12, 12, 11, 11));
    }

    private JPanel createCenterPanel() {
        int count = 3;
        // ------------ center part----------------
        // the combobox model
        List columnNames = new ArrayList(cell.getWidth());
        for (int i = cell.getFirstColumn(); i <= cell.getLastColumn(); i++) {
            columnNames.add(Cell.getColumnName(i));
        }
        // The "undefined" entry goes in slot 0, which pushes every column down by one; doOk
        // subtracts 1 to undo this, so "undefined" becomes -1.
        columnNames.add(0, getString("undefinedText"));
        String[] labelText = new String[count];
        labelText[0] = getString("firstKeyText");
        labelText[1] = getString("secondKeyText");
        labelText[2] = getString("thirdKeyText");

        comboBox = new JComboBox[count];
        button = new JRadioButton[count * 2];
        JPanel panel = new JPanel(null);
        panel.setLayout(new BoxLayout2(panel, BoxLayout.Y_AXIS));
        for (int i = 0; i < count; i++) {
            JPanel row = new JPanel(new BorderLayout());
            XSeparator separator = new XSeparator();
            separator.setTitle(labelText[i]);
            row.add(separator, BorderLayout.NORTH);

            // Each row gets its own model built from the same name list, so the three combo boxes
            // keep separate selections.
            ComboBoxModel comboBoxModel = ModelFactory
                    .createComboBoxModel(columnNames);
            comboBox[i] = new JComboBox(comboBoxModel);
            // Limits the combo box to its preferred size so the horizontal BoxLayout does not
            // stretch it between the glues.
            comboBox[i].setMaximumSize(comboBox[i].getPreferredSize());
            // Ascending starts selected, so every key has an order even if the user never touches
            // the radios.
            button[i * 2] = new JRadioButton(getString("ascendingText"), true);
            button[i * 2 + 1] = new JRadioButton(getString("descendingText"));
            ButtonGroup group = new ButtonGroup();
            group.add(button[i * 2]);
            group.add(button[i * 2 + 1]);
            // add comboBox and buttons to the row panel
            JPanel comboRow = new JPanel(null);
            comboRow.setLayout(new BoxLayout(comboRow, BoxLayout.X_AXIS));
            comboRow.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
            comboRow.add(Box.createHorizontalGlue());
            comboRow.add(comboBox[i]);
            comboRow.add(Box.createHorizontalStrut(6));
            JPanel radioPanel = new JPanel(null);
            radioPanel.setLayout(new BoxLayout2(radioPanel, BoxLayout.Y_AXIS));
            radioPanel.add(button[i * 2]);
            radioPanel.add(button[i * 2 + 1]);
            comboRow.add(radioPanel);
            comboRow.add(Box.createHorizontalGlue());
            row.add(comboRow, BorderLayout.CENTER);
            panel.add(row);
        }
        panel.add(Box.createVerticalGlue());
        return panel;
    }

    private JButton getDefaultButton() {
        return defaultButton;
    }

    // install button panel: Ok / Cancel
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout2(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(new EmptyBorder(11, 0, 0, 0));
        JButton okButton = new JButton(
                getString("CellAttributesDialog.okText"));
        JButton cancelButton = new JButton(getString("CellAttributesDialog.cancelText"));// NOI18N

        buttonPanel.add(Box.createHorizontalGlue());

        buttonPanel.add(okButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(cancelButton);
        // install listeners
        okButton.addActionListener(getHandler());
        okButton.setActionCommand("Ok");
        // install listeners
        cancelButton.addActionListener(getHandler());
        cancelButton.setActionCommand("Cancel");
        defaultButton = okButton;
        return buttonPanel;
    }

    private String getString(String key) {
        return manager.getString(key);
    }

    private JDialog getDialog() {
        return JCommonPane.getDialog(this);
    }

    /**
     * Does nothing when no cell is selected or the grid model is not a DefaultDataGridModel,
     * because doOk needs DefaultDataGridModel.sort.
     */
    public static void showDialog(JDataGridBean bean) {
        JDataGrid dataGrid = bean.getDataGrid();
        Cell cell = dataGrid.getSelectedCell();
        DefaultDataGridModel model = null;
        if (dataGrid.getDataGridModel() instanceof DefaultDataGridModel) {
            model = (DefaultDataGridModel) dataGrid.getDataGridModel();
        }
        if (cell != null && model != null) {
            Component parent = bean;
            ResourceManager manager = bean.getResourceManager();
            Map map = new HashMap(5);
            String title = manager.getString("sortDialogTitle");
            String header = manager.getString("sortDialogTitle");
            Dimension size = JCommonPane.getDefaultSmallSize();
            map.put("dialog-title", title);// NOI18N
            map.put("minimum-size", size); // NOI18N
            map.put("header", header); // NOI18N
            CellSortPanel panel = new CellSortPanel(manager, model, cell);
            map.put("center-panel", panel);
            JButton defaultButton = panel.getDefaultButton();
            map.put("default-button", defaultButton);
            JCommonPane.showDialog(parent, map);
        }
    }

    /**
     * Example: for a cell spanning three columns, choosing the second column, then "undefined",
     * then the first column descending gives sortIndex [1,-1,0]. After the undefined entries are
     * dropped, keys are [1,0] and orders are [true,false]. Keys are offsets from the cell's first
     * column.
     */
    private void doOk() {
        Boolean[] sortOrder = new Boolean[count];
        Integer[] sortIndex = new Integer[count];
        boolean invalid = true;
        // Now set sort information, we populate two arrays:
        // sortIndex contains the column index to sort
        // sortOrder contains the boolean value( true->ascending sort order).
        for (int i = 0; i < count; i++) {
            int index = comboBox[i].getSelectedIndex();
            index = index - 1;// "Undefined" column -> -1 column
            sortIndex[i] = new Integer(index);
            // The order is true when the ascending radio of the pair is selected.
            sortOrder[i] = button[i * 2].isSelected() ? Boolean.TRUE
                    : Boolean.FALSE;
            // invalid stays true only if all three keys are "undefined", which leads to the error
            // message below.
            if (index != -1) { // not UNDefined
                invalid = false;
            }
        }

        int[] keys = null;
        boolean[] orders = null;

        if (!invalid) {
            // remove the undefined
            Arrays.asList(sortIndex);
            List indexList = new ArrayList(Arrays.asList(sortIndex));
            List orderList = new ArrayList(Arrays.asList(sortOrder));
            // The two iterators advance together so the index and order lists stay aligned while
            // undefined entries are removed from both.
            Iterator indexIt = indexList.iterator();
            Iterator orderIt = orderList.iterator();
            while (indexIt.hasNext()) {
                int index = ((Integer) indexIt.next()).intValue();
                orderIt.next();
                if (index == -1) { // undefined
                    indexIt.remove();
                    orderIt.remove();
                }
            }
            // check to see if we have duplicate numbers
            Set uniqueKeys = new HashSet(indexList);
            if (indexList.size() != uniqueKeys.size()) {
                invalid = true;
            }
            if (!invalid) {
                keys = new int[indexList.size()];
                orders = new boolean[keys.length];
                for (int j = 0; j < keys.length; j++) {
                    keys[j] = ((Integer) indexList.get(j)).intValue();
                    orders[j] = ((Boolean) orderList.get(j)).booleanValue();
                }
            }
        }
        // The message dialog blocks until it is dismissed; the handler then closes the sort dialog
        // whether or not a sort happened.
        if (invalid) {
            JOptionPane.showMessageDialog(this, getString("sortDialogErrorMessage"));
        } else if (keys == null || orders == null) {
            // do nothing
        } else {
            // at this time keys/orders contain the necessary information
            boolean sortByColumn = false;
            model.sort(cell, orders, keys, sortByColumn, true);
        }
    }

    // Events handling
    private Handler getHandler() {
        // Created lazily and shared by the OK and Cancel buttons, which are told apart by their
        // action commands.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    class Handler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            JDialog dialog = getDialog();
            String command = e.getActionCommand();
            // OK sorts first and closes afterwards, so any error message appears while the sort
            // dialog is still on screen.
            if ("Ok".equals(command)) { // NOI18N
                doOk();
                dialog.setVisible(false);
                dialog.dispose();
            } else if ("Cancel".equals(command)) { // NOI18N
                // nothing to do
                dialog.setVisible(false);
                dialog.dispose();
            }
        }

    }
}
