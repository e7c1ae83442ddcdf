package com.syvotia.swing.datagrid;

import com.syvotia.swing.JDataGridBean;
import com.syvotia.swing.JShapeBar;

/**
 * Opens the dialogs of this package for a JDataGridBean; the panels themselves stay package
 * private.
 */
public class ComponentFactory {

    private ComponentFactory() {
    }

    public static void showCellAttributesDialog(JDataGridBean bean) {
        CellAttributesPanel.showDialog(bean);
    }

    public static void showSortDialog(JDataGridBean bean) {
        CellSortPanel.showDialog(bean);
    }

    public static void showInsertFunctionDialog(JDataGridBean bean) {
        CellFunctionPanel.showDialog(bean);
    }

    public static void showInsertChartDialog(JDataGridBean bean) {
        ChartPanel.showDialog(bean);
    }

    public static void showInsertHyperlinkDialog(JDataGridBean bean) {
        new HyperlinkDialog(bean).showDialog();
    }

    public static void showInsertImageDialog(JDataGridBean bean) {
        // The shape bar asks for the image file and places it on the bean's chart layer.
        JShapeBar shapeBar = (JShapeBar) bean.getToolBar(JDataGridBean.SHAPE_TOOLBAR);
        shapeBar.doImage(null);
    }
}
