/*
 * Orders File objects so that directories come before plain files, and compares within each group
 * by File.compareTo. Both arguments must be File instances; anything else fails the cast with
 * ClassCastException.
 */
package com.syvotia.swing.model;

import java.io.File;
import java.util.Comparator;

class FileComparator implements Comparator {

	/**FileComparator 的默认实例：目录排在文件之前，同类按路径排序。*/
	public static final Comparator INSTANCE = new FileComparator();

	private FileComparator() {
	}

	public int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;
		boolean b1 = f1.isDirectory();
		boolean b2 = f2.isDirectory();
		if (b1 && b2) {
			return f1.compareTo(f2);
		} else if (b1) {
			return -1;
		} else if (b2) {
			return 1;
		} else {
			return f1.compareTo(f2);
		}
	}
}
