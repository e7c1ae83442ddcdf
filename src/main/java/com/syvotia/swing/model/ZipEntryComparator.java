/*
 * Orders zip entries with directories before files, and within each group by the last path
 * component, using case-sensitive String order.
 */
package com.syvotia.swing.model;

import java.util.Comparator;
import java.util.zip.ZipEntry;

class ZipEntryComparator implements Comparator {
    public static final Comparator INSTANCE = new ZipEntryComparator();

    private ZipEntryComparator() {
    }

    public int compare(Object o1, Object o2) {
        ZipEntry zipEntry1 = (ZipEntry) o1;
        ZipEntry zipEntry2 = (ZipEntry) o2;
        boolean isDir1 = zipEntry1.isDirectory();
        boolean isDir2 = zipEntry2.isDirectory();

        if (isDir1 && isDir2 || !isDir1 && !isDir2) {
            return getName(zipEntry1).compareTo(getName(zipEntry2));
        } else {
            if (isDir1 && !isDir2) {
                return -1;
            } else {
                return +1;
            }
        }
    }

    private static String getName(ZipEntry entry) {
        String name = entry.getName();
        // directory names end with "/", so look for the separator before it
        int index = entry.isDirectory() ? name.lastIndexOf("/", name.length() - 2) : name.lastIndexOf("/");
        if (entry.isDirectory()) {
            if (index == -1) {
                index = 0;
            }
            return name.substring(index, name.length() - 1);
        } else {
            if (index == -1) {
                return name;
            } else {
                return name.substring(index);
            }
        }
    }
}
