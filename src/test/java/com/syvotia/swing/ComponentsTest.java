/*
 * Checks several Swing components and models on their own. It covers the property grid's grouped
 * and alphabetical views and its editing of a bean, the location bar's go action, file table and
 * tree models over a small temporary folder, and the bean descriptors the Introspector reads.
 * Components are reached by walking their container trees, and each file test builds its own
 * folder.
 */
package com.syvotia.swing;

import static org.junit.Assert.*;

import com.syvotia.swing.model.BeanPropertyGridModel;
import com.syvotia.swing.model.FileTableModel;
import com.syvotia.swing.model.FileTreeModel;

import java.awt.Component;
import java.awt.Container;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class ComponentsTest {

    /** Bean shown in the property grid. */
    public static class Bean {
        /**
         * There are two read-write properties; with the inherited class property the grid shows
         * three property rows.
         */
        private String name = "first";
        private String url = "http://localhost/";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getURL() {
            return url;
        }

        public void setURL(String url) {
            this.url = url;
        }
    }

    /**
     * Searches depth-first and adds every component of the given type, descending into matches
     * too. It returns the same list it was given.
     */
    private static List find(Container c, Class type, List found) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                find((Container) children[i], type, found);
            }
        }
        return found;
    }

    /**
     * Reads column 0, the names shown in the grid, row by row.
     */
    private static List names(JTable table) {
        List l = new ArrayList();
        for (int row = 0; row < table.getRowCount(); row++) {
            l.add(table.getValueAt(row, 0));
        }
        return l;
    }

    @Test
    public void propertyGridShowsPropertiesAlphabeticallyAndByCategory() {
        JPropertyGrid grid = new JPropertyGrid(new BeanPropertyGridModel(new Bean()) {
            // The model is narrowed to one category, "Text", holding only the name property; -1
            // leaves the others outside any category.
            public int getCategoryCount() {
                return 1;
            }

            public String getCategoryName(int categoryIndex) {
                return "Text";
            }

            public int getCategoryIndex(int propertyIndex) {
                return "name".equals(getKey(propertyIndex)) ? 0 : -1;
            }
        });
        JTable table = (JTable) find(grid, JTable.class, new ArrayList()).get(0);
        // The bean's model lists its properties as the Introspector does: "URL" before "class".
        assertEquals(Arrays.asList("URL", "class", "Text", "name"), names(table));
        // In the grouped view, properties outside a category come first, followed by the header
        // row "Text" and its member. The alphabetical view drops the header and ignores case, so
        // "URL" follows "name".
        grid.setViewMode(JPropertyGrid.ALPHABETICAL_VIEW_MODE);
        assertEquals(Arrays.asList("class", "name", "URL"), names(table));
    }

    @Test
    public void propertyGridEditSetsBeanProperty() {
        Bean bean = new Bean();
        JPropertyGrid grid = new JPropertyGrid(new BeanPropertyGridModel(bean));
        // In the alphabetical view the rows are class, name and URL, so row 1, column 1 is the
        // name's value.
        grid.setViewMode(JPropertyGrid.ALPHABETICAL_VIEW_MODE);
        JTable table = (JTable) find(grid, JTable.class, new ArrayList()).get(0);
        assertEquals("first", table.getValueAt(1, 1));
        assertFalse(table.isCellEditable(0, 1)); // class is read-only

        assertTrue(table.editCellAt(1, 1));
        Component editor = table.getEditorComponent();
        // The editor may be the text field itself or a container holding one.
        JTextComponent field = editor instanceof JTextComponent ? (JTextComponent) editor
                : (JTextComponent) find((Container) editor, JTextComponent.class, new ArrayList()).get(0);
        field.setText("second");
        // stopCellEditing commits the typed text, and the bean's name changes to it through its
        // setter.
        assertTrue(table.getCellEditor().stopCellEditing());
        assertEquals("second", bean.getName());
    }

    @Test
    public void locationBarGoFiresWithTypedLocation() throws Exception {
        final JLocationBar bar = new JLocationBar();
        final List seen = new ArrayList();
        bar.addActionListener(e -> {
            if ("go".equals(e.getActionCommand())) {
                seen.add(bar.getLocationURL());
            }
        });
        JComboBox combo = (JComboBox) find(bar, JComboBox.class, new ArrayList()).get(0);
        JTextField field = (JTextField) combo.getEditor().getEditorComponent();
        field.setText("http://localhost/index.html");
        field.postActionEvent(); // Enter
        // Every button whose command is "go" is clicked. The list must end with one URL, so the
        // typed location reaches the listener once across the Enter and the clicks.
        List buttons = find(bar, AbstractButton.class, new ArrayList());
        for (int i = 0; i < buttons.size(); i++) {
            AbstractButton button = (AbstractButton) buttons.get(i);
            if ("go".equals(button.getActionCommand())) {
                button.doClick();
            }
        }
        assertEquals(Arrays.asList(new URL("http://localhost/index.html")), seen);
    }

    private static File createFolder() throws Exception {
        // The folder holds sub with inner.txt, a.txt with 13 characters of text, and an empty
        // b.txt.
        File dir = Files.createTempDirectory("components").toFile();
        new File(dir, "sub").mkdir();
        new File(dir, "sub/inner.txt").createNewFile();
        FileWriter w = new FileWriter(new File(dir, "a.txt"));
        w.write("a longer text");
        w.close();
        new File(dir, "b.txt").createNewFile();
        return dir;
    }

    @Test
    public void fileTableModelListsFolderSortedByColumn() throws Exception {
        File dir = createFolder();
        FileTableModel model = new FileTableModel(dir, true, null);
        // Only the three direct children are listed; inner.txt stays inside sub.
        assertEquals(3, model.getRowCount());
        // Sorting descending by name puts b.txt first.
        model.sortColumn(0, false);
        assertEquals(Arrays.asList("b.txt", "a.txt", "sub"), fileNames(model));
        model.sortColumn(1, true); // size: folders first, then the empty b.txt
        // a.txt, holding 13 bytes, sorts after the empty b.txt.
        assertEquals(Arrays.asList("sub", "b.txt", "a.txt"), fileNames(model));
    }

    private static List fileNames(FileTableModel model) {
        List l = new ArrayList();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Column 0 holds the File itself, hence the cast before taking its name.
            l.add(((File) model.getValueAt(row, 0)).getName());
        }
        return l;
    }

    @Test
    public void fileTreeModelShowsFolderTree() throws Exception {
        File dir = createFolder();
        JTree tree = new JTree(new FileTreeModel(dir));
        // Row 0 is the folder itself and row 1 its subfolder, since folders are listed before
        // files. Expanding it puts inner.txt between sub and a.txt.
        tree.expandRow(1); // sub
        List files = new ArrayList();
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Each row's node carries its File as the user object.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
            files.add(node.getUserObject());
        }
        assertEquals(Arrays.asList(dir, new File(dir, "sub"), new File(dir, "sub/inner.txt"),
                new File(dir, "a.txt"), new File(dir, "b.txt")), files);
    }

    @Test
    public void introspectorReadsTheBeanInfos() throws Exception {
        Class[] beans = {JDataGrid.class, JPrintPreview.class, JPropertyGrid.class, JLocationBar.class};
        for (int i = 0; i < beans.length; i++) {
            BeanInfo info = Introspector.getBeanInfo(beans[i]);
            // Each descriptor must name its own class, list at least one property and give no
            // 16-by-16 colour icon.
            assertEquals(beans[i], info.getBeanDescriptor().getBeanClass());
            assertTrue(info.getPropertyDescriptors().length > 0);
            assertNull(info.getIcon(BeanInfo.ICON_COLOR_16x16)); // the images are missing art
        }
        PropertyDescriptor[] properties = Introspector.getBeanInfo(JPropertyGrid.class).getPropertyDescriptors();
        List names = new ArrayList();
        for (int i = 0; i < properties.length; i++) {
            names.add(properties[i].getName());
        }
        // The view mode used in the property grid tests is also a bean property of JPropertyGrid.
        assertTrue(names.contains("viewMode"));
    }
}
