/*
 * Shows a dialog that adds a chart built from the data grid's selected cell to the bean's chart
 * container. The panel collects a chart type, a title and axis labels. When OK is pressed, doOk
 * wraps the grid's table model and the cell in a TableBasicChartModel, creates the chart, inserts
 * it at position 0 and places it over the cell's on-screen rectangle. showDialog passes the panel
 * and its OK button to JCommonPane, and the handler closes the dialog after OK or Cancel.
 */
package com.syvotia.swing.datagrid;

import com.syvotia.chart.BasicChart;
import com.syvotia.chart.ChartType;
import com.syvotia.chart.XYChart;
import com.syvotia.swing.BasicChartModel;
import com.syvotia.swing.BoxLayout2;
import com.syvotia.swing.JCommonPane;
import com.syvotia.swing.JDataGrid;
import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.ResourceManager;
import com.syvotia.swing.TableBasicChartModel;
import com.syvotia.swing.cell.Cell;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

/**
 * A panel that provide chart ui presentation.
 * 
 */
class ChartPanel extends JPanel {
    private static final int DEFAULT_GAP = 5;
    private JButton defaultButton;
    private ResourceManager manager;
    private JDataGridBean bean;
    private JDataGrid dataGrid;
    private JComboBox typeBox;
    private JTextField titleField;
    private JTextField xlabelField;
    private JTextField ylabelField;

    private String getString(String key) {
        return manager.getString(key);
    }

    private JDialog getDialog() {
        return JCommonPane.getDialog(this);
    }

    public ChartPanel(JDataGridBean bean) {
        super(new BorderLayout());
        this.bean = bean;
        manager = bean.getResourceManager();
        dataGrid = bean.getDataGrid();
        add(createCenterPanel(), BorderLayout.CENTER);
        add(createButtonPanel(), BorderLayout.SOUTH);
        setBorder(new EmptyBorder(12, 12, 11, 11));
    }

    private JPanel createCenterPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // These literal strings are matched again in doOk to choose the ChartType, so both places
        // must be changed together.
        Object[] type = { "Bar", "Pie", "Line" };
        JLabel typeLabel = new JLabel(getString("chartTypeText"));
        JLabel titleLabel = new JLabel(getString("chartTitleText"));
        JLabel xlabelLabel = new JLabel(getString("chartXLabelText"));
        JLabel ylabelLabel = new JLabel(getString("chartYLabelText"));
        typeBox = new JComboBox(type);
        typeBox.setMaximumSize(typeBox.getPreferredSize());
        typeBox.setAlignmentX(Component.LEFT_ALIGNMENT);

        // The three text fields share one width of 12 columns, and the label fields also use the
        // title field's preferred size as their maximum.
        titleField = new JTextField(12);
        titleField.setAlignmentX(Component.LEFT_ALIGNMENT);
        titleField.setMaximumSize(titleField.getPreferredSize());

        xlabelField = new JTextField(12);
        xlabelField.setAlignmentX(Component.LEFT_ALIGNMENT);
        xlabelField.setMaximumSize(titleField.getPreferredSize());

        ylabelField = new JTextField(12);
        ylabelField.setAlignmentX(Component.LEFT_ALIGNMENT);
        ylabelField.setMaximumSize(titleField.getPreferredSize());

        panel.add(typeLabel);
        panel.add(typeBox);
        panel.add(titleLabel);
        panel.add(titleField);
        panel.add(xlabelLabel);
        panel.add(xlabelField);
        panel.add(ylabelLabel);
        panel.add(ylabelField);

        return panel;
    }

    /**
     * Returns without adding a chart when no cell is selected; the handler still closes the dialog
     * afterwards.
     */
    private void doOk() {
        Cell cell = dataGrid.getSelectedCell();
        if (cell == null) {
            return;
        }
        // Bar is the fallback for any item that is neither "Pie" nor "Line".
        ChartType chartType = ChartType.BAR;
        if ("Pie".equals(typeBox.getSelectedItem())) { // NOI18N
            chartType = ChartType.PIE;
        } else if ("Line".equals(typeBox.getSelectedItem())) { // NOI18N
            chartType = ChartType.LINE;
        }

        String title = titleField.getText();
        String xlabel = xlabelField.getText();
        String ylabel = ylabelField.getText();

        BasicChartModel model = createBasicChartModel(dataGrid.getModel(), cell);
        BasicChart basicChart = BasicChart.create(model, chartType);

        basicChart.setTitle(title);
        // Only XY charts take axis labels, so for other chart types the x and y label text is
        // ignored.
        if (basicChart instanceof XYChart) {
            ((XYChart) basicChart).setXLabel(xlabel);
            ((XYChart) basicChart).setYLabel(ylabel);
        }
        // The new chart is inserted at index 0 of the chart node, ahead of any nodes already
        // there.
        bean.getAbstractChart().getChart().addNode(basicChart, 0);
        Rectangle bounds = dataGrid.getCellRect(cell, false);
        // The chart covers the cell's rectangle but is at least 400 by 300. For example, a 120x40
        // cell gives 400x300 and a 600x50 cell gives 600x300.
        bounds.width = Math.max(bounds.width, 400);
        bounds.height = Math.max(bounds.height, 300);
        basicChart.setBounds(bounds);
    }

    private BasicChartModel createBasicChartModel(TableModel model, Cell cell) {
        return new TableBasicChartModel(model, cell);
    }

    // install button panel: Ok / Cancel
    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout2(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(new EmptyBorder(11, 0, 0, 0));
        JButton okButton = new JButton(
                getString("CellAttributesDialog.okText"));
        JButton cancelButton = new JButton(
                getString("CellAttributesDialog.cancelText"));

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

    private JButton getDefaultButton() {
        return defaultButton;
    }

    /**
     * Unlike the sort dialog, this always opens the dialog; the check for a selected cell is
     * deferred to doOk.
     */
    public static void showDialog(JDataGridBean bean) {
        Component parent = bean;
        ResourceManager manager = bean.getResourceManager();
        Map map = new HashMap(5);
        String title = manager.getString("chartDialog-title");
        String header = manager.getString("chartDialog-title");
        Dimension size = JCommonPane.getDefaultSmallSize();
        // Adds 100 to the height of the default small size to make room for the four
        // label-and-field rows.
        size.height += 100;
        map.put("dialog-title", title);// NOI18N
        map.put("minimum-size", size); // NOI18N
        map.put("header", header);
        // add center panel - panel
        ChartPanel panel = new ChartPanel(bean);
        map.put("center-panel", panel);
        // default button - the ok button
        JButton defaultButton = panel.getDefaultButton();
        map.put("default-button", defaultButton);
        JCommonPane.showDialog(parent, map);
    }

    // Events handling
    private Handler handler;

    /**
     * Created lazily and shared by both buttons; actionPerformed tells them apart by their action
     * commands.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    class Handler implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            JDialog dialog = getDialog();
            String command = e.getActionCommand();
            // OK builds the chart before the dialog is hidden and disposed.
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
