/*
 * A variant of the grid applet that shows a JDataGridBean in place of a scrolled grid and can
 * export the workbook as form data. It overrides addComponents, so the inherited dataGrid field is
 * never set here; getDataGrid is overridden to read the grid from the bean.
 */
package com.syvotia.swing;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDataGridBeanApplet extends JDataGridApplet {

    private JDataGridBean dataGridBean;

    @Override
    void addComponents(JDataGridClient dataGridClient) {
        getContentPane().setLayout(new BorderLayout());
        dataGridBean = createDataGridBean();
        getContentPane().add(dataGridBean, BorderLayout.CENTER);
        // setDataGridBean also makes the bean point back to this client.
        dataGridClient.setDataGridBean(dataGridBean);
    }

    /**
     * Creates a <code>JDataGridBean</code> for displaying the datagrid contents
     * in this applet.
     */
    protected JDataGridBean createDataGridBean() {
        JDataGridBean bean = new JDataGridBean();
        return bean;
    }

    @Override
    public JDataGrid getDataGrid() {
        return dataGridBean.getDataGrid();
    }

    public JDataGridBean getDataGridBean() {
        return dataGridBean;
    }
    
    /**
     * The workbook is written as xls into memory, Base64-encoded and then URL-encoded as UTF-8,
     * ready to post as a form value. It returns null when the bean has no workbook or the write
     * fails; the failure is logged.
     */
    public String toFormData() {
        WorkBook wb = dataGridBean.getWorkBook();
        if(wb != null)
        {
            try {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ModelIO.writeWorkBook(wb, "xls", null, os);
                byte[] ba = os.toByteArray();
                String base64 = Codec.encodeBase64(ba);
                String formData = URLEncoder.encode(base64, "UTF-8");
                return formData;
            } catch (IOException ex) {
                Logger.getLogger(JDataGridBeanApplet.class.getName()).log(Level.SEVERE, null, ex);
            }
         }
        return null;
    }
}
