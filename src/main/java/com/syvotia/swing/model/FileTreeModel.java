package com.syvotia.swing.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * This model takes a node in a tree and populates it with
 * the content of the
 * <code>File</code> specified in the tree node's
 * <code>userObject</code>.
 *
 */
public class FileTreeModel extends DefaultTreeModel implements Reloadable {

    private static Comparator comparator = FileComparator.INSTANCE;
    private FileSystemView fsv;
    private FileFilter fileFilter;
    private boolean useFileHiding;
    private boolean recursiveMode;

    public FileTreeModel(File directory) {
        this(directory, null);
    }

    /**
     * The superclass needs a root, so a placeholder is passed and replaced at once. Nodes list
     * lazily, so setting fsv after setRoot still takes effect before any listing.
     */
    public FileTreeModel(File directory, FileSystemView fsv) {
        super(new DefaultMutableTreeNode());
        this.fsv = FileSystemView.getFileSystemView();

        setRoot(new FileTreeNode(directory));
        if (fsv != null) {
            this.fsv = fsv;
        }
    }

    /**
     * Determines whether hidden files are left out when building
     * the children for a particular node. The default is to
     * display hidden files.
     *
     * @param b a boolean which determines whether file hiding
     * is enabled
     */
    public void setFileHidingEnabled(boolean b) {
        boolean oldValue = useFileHiding;
        useFileHiding = b;
        // reload() marks the root unloaded, so the tree is re-listed from disk only when the
        // setting really changes.
        if (oldValue != useFileHiding) {
            reload();
        }
    }

    /**
     * Returns the value of the file-hiding property.
     *
     * @return the value of the file-hiding property
     */
    public boolean isFileHidingEnabled() {
        return useFileHiding;
    }

    /**
     * Sets the file filter which in turn selects which files are shown
     * in the tree.
     *
     * @param fileFilter the new filter
     */
    public void setFileFilter(FileFilter fileFilter) {
        FileFilter oldValue = this.fileFilter;
        this.fileFilter = fileFilter;
        // Filters are compared by reference; an equal but distinct filter still triggers a reload.
        if (oldValue != fileFilter) {
            reload();
        }
    }

    /**
     * Returns the file filter which in turn selects which files are shown
     * in the tree.
     *
     * @return the current file filter
     */
    public FileFilter getFileFilter() {
        return fileFilter;
    }

    /**
     * Presets the recursive mode loading option, which, when enabled,
     * makes the model load all subsequent nodes in recursive mode.
     * This option is off by default.
     *
     * @param b a boolean, true to turn on recursive mode loading.
     * @see FileTreeModel#isRecursiveModeEnabled
     */
    public void setRecursiveModeEnabled(boolean b) {
        // Causes no reload; it only affects loads started after this call.
        recursiveMode = b;
    }

    /**
     * Gets the recursive mode loading option value. The default is false.
     *
     * @return the recursive mode loading option value
     * @see FileTreeModel#setRecursiveModeEnabled
     */
    public boolean isRecursiveModeEnabled() {
        return recursiveMode;
    }

    /**
     * Invoked this to rename a file. If the specified value is a
     * <code>String</code> the file is renamed to it; a <code>File</code>
     * value replaces the node's file.
     *
     * @param path the tree path to the file to rename
     * @param newValue a new file or file name
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        if (node instanceof FileTreeNode) {
            FileTreeNode aNode = (FileTreeNode) node;
            File oldFile = (File) aNode.getUserObject();
            File f = oldFile;
            if (newValue instanceof File) {
                f = (File) newValue;
            } else if (newValue instanceof String) {
                // A String value renames the file on disk within its current parent directory.
                File newFile = new File(oldFile.getParent(), (String) newValue);
                if (oldFile.renameTo(newFile)) {
                    f = newFile;
                }
            }

            aNode.setUserObject(f);
            // Marked unloaded so the children are listed again from the new path when next asked
            // for.
            aNode.setLoaded(false);
        }

        nodeChanged(node);
    }

    /**
     * Reloads the specified node. Rather than reloading all
     * visible nodes in the tree, this method reloads the
     * single node specified.
     *
     * @param node the node to reload
     * @see #reload
     */
    @Override
    public void reload(TreeNode node) {
        // The flag is cleared before super.reload fires its structure event, so listeners that
        // query the children get a fresh listing.
        if (node instanceof FileTreeNode) {
            ((FileTreeNode) node).setLoaded(false);
        }

        super.reload(node);
    }

    /**
     * Loads the children of the specified node. When recursive mode
     * is enabled the children of those children are loaded in a
     * background thread.
     *
     * If this method is called on a tree that contains a large
     * number of items this may cause severe performance degradation.
     *
     * This method doesn't refresh files status in existed models.
     *
     * @param node a tree node
     */
    public void load(TreeNode node) {
        if (node instanceof FileTreeNode) {
            ((FileTreeNode) node).load(true);
        }
    }

    /**
     * Create a TreePath which contains the DefaultMutableTreeNode
     * objects corresponding to File objects beginning at
     * the root and ending with file (inclusive). The root must be
     * an ancestor of file.
     *
     * @param file the file to load
     * @return the tree path to searched node, or null if it isn't found
     */
    public TreePath createPath(File file) {
        if (getRoot() instanceof FileTreeNode) {
            FileTreeNode node = (FileTreeNode) getRoot();
            File root = node.getFile();

            if (root != null && file != null) {
                // walk up from the file, so the list ends up ordered from root down
                LinkedList l = new LinkedList();
                while (file != null && !file.equals(root)) {
                    l.addFirst(file);
                    file = fsv.getParentDirectory(file);
                }

                // walk down from the root, matching one child per level
                LinkedList path = new LinkedList();
                path.addLast(node);
                FileTreeNode current = null;
                boolean found = false;

                while (!l.isEmpty()) {
                    // getChildCount loads each level on demand, so matching may read directories
                    // from disk.
                    int i = 0, n = node.getChildCount();
                    while (i < n) {
                        current = (FileTreeNode) node.getChildAt(i);
                        if (current.getFile().equals(l.getFirst())) {
                            l.removeFirst();
                            path.addLast(current);
                            node = current;
                            found = true;
                            break;
                        }

                        i++;
                    }

                    // A level with no matching child, which includes a file outside the root, ends
                    // the search with null.
                    if (!found) {
                        return null;
                    }
                    found = false;
                }

                return new TreePath(path.toArray());
            }
        }

        return null;
    }

    private File[] filter(File[] files) {
        // A null filter keeps every file and returns the same array.
        if (fileFilter == null) {
            return files;
        }

        List l = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++) {
            if (fileFilter.accept(files[i])) {
                l.add(files[i]);
            }
        }

        return (File[]) l.toArray(new File[l.size()]);
    }

    /**
     * The node monitor guards the load flag; lock is a separate monitor so only one recursive run
     * per node does work at a time.
     */
    class FileTreeNode extends DefaultMutableTreeNode implements Runnable {

        private boolean load = false;
        private boolean loadChildren = false;
        private final Object lock = new Object();

        public FileTreeNode(File f) {
            super(f);
        }

        /**
         * Returns children count. This method loads children if it
         * is required. Please note that it can cause encreased application
         * load (specially when tree model uses narrow bottleneck)
         *
         * @return the number of children under this node
         */
        @Override
        public int getChildCount() {
            // The first count query lists the directory, without starting a recursive thread.
            load(false);
            return super.getChildCount();
        }

        /**
         * Checks whether this tree is a leaf.
         * It depends on whether this tree loaded and has children.
         * A directory whose children weren't loaded yet is not
         * treated as a leaf.
         *
         * @return true means that this tree is a leaf
         */
        @Override
        public boolean isLeaf() {
            File f = (File) getUserObject();
            if (f == null) {
                return true;
            }
            // A missing file or an unlisted directory is not reported as a leaf, so the tree
            // offers to expand it and the expansion triggers the load.
            if (!f.exists()) {
                return false;
            }
            if (!f.isDirectory()) {
                return true;
            }
            if (!isLoaded()) {
                return false;
            }
            return super.isLeaf();
        }

        private File getFile() {
            return (File) getUserObject();
        }

        private synchronized boolean isLoaded() {
            return load;
        }

        private synchronized void setLoaded(boolean load) {
            this.load = load;
            if (!load) {
                // Clearing loadChildren lets the next recursive load start a fresh background
                // pass.
                loadChildren = false;
            }
        }

        /**
         * Loads this tree
         *
         * @param thread with true value - use thread if
         * recursive mode loading is enabled. If thread is false the
         * recursive mode is ignored.
         */
        private void load(boolean thread) {
            synchronized (this) {
                if (!load) {
                    File f = (File) userObject;
                    // The loaded flag is set only for an existing directory, so any other node is
                    // retried on every call.
                    if (f != null && f.exists() && f.isDirectory()) {
                        File[] files = fsv.getFiles(f, useFileHiding);
                        files = filter(files);
                        Arrays.sort(files, comparator);

                        // create children in the shorter way
                        List l = new ArrayList(files.length);
                        for (int i = 0; i < files.length; i++) {
                            FileTreeNode node = new FileTreeNode(files[i]);
                            node.setParent(this);
                            l.add(node);
                        }
                        children = new Vector(l);

                        load = true;
                        // Tree events go to Swing listeners, so from a background thread they are
                        // posted to the event thread.
                        if (SwingUtilities.isEventDispatchThread()) {
                            nodeChanged(this);
                        } else {
                            changed(this);
                        }
                    }
                }
            }

            // Started outside the node monitor; extra threads for the same node return at once
            // once loadChildren is set under lock.
            if (!loadChildren && children != null && thread && recursiveMode) {
                Thread t = new Thread(this);
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }
        }

        /**
         * Makes a reqursive tree loading. This is thread that being
         * run when recursive loading mode is enabled;
         */
        public void run() {
            synchronized (lock) {
                if (loadChildren) {
                    return;
                }

                // The children are copied first, so a reload swapping the Vector does not disturb
                // this pass. Each child loads with false, so recursion goes one level deep per
                // thread.
                FileTreeNode[] nodes = children.toArray(new FileTreeNode[children.size()]);
                for (int i = 0; i < nodes.length; i++) {
                    nodes[i].load(false);
                }

                loadChildren = true;
            }
        }

        private void changed(final TreeNode node) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    nodeChanged(node);
                }
            });
        }
    }
}
