/*
 * Supplies the icon and text for zip entries, including directories, through one shared instance.
 * Directories get the look-and-feel directory icon and files get the file icon. The text is the
 * last path segment of the entry name.
 */
package com.syvotia.swing.cell;

import java.util.zip.ZipEntry;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * 支持包括目录在内的zip包内文件的显示
 * 
 */
public class ZipEntryProvider implements IconProvider, TextProvider {
	private static final ZipEntryProvider INSTANCE = new ZipEntryProvider();

	private IconMode mode;
	private TextMode textMode;

	public static ZipEntryProvider getInstance() {
		return INSTANCE;
	}

	private ZipEntryProvider() {
	}

	//---------------- IconProvider ----------------

	public void setIconMode(IconMode mode) {
		this.mode = mode;
	}

	public Icon getIcon(Object value) {
		// The value must be a ZipEntry; any other type fails the cast.
		ZipEntry file = (ZipEntry) value;
		// isDirectory is true for names that end in "/", and getName relies on this.
		if (file.isDirectory())
			return UIManager.getIcon("FileView.directoryIcon");

		return UIManager.getIcon("FileView.fileIcon");
	}

	//---------------- TextProvider ----------------

	public void setTextMode(TextMode mode) {
		textMode = mode;
	}

	public String getText(Object value) {
		ZipEntry file = (ZipEntry) value;
		// Any other text mode yields null, so only the main text is provided.
		if (textMode == null || textMode == TextMode.DEFAULT) // 主文本
			return getName(file);
		else
			return null;
	}

	private static String getName(ZipEntry entry){

		String name = entry.getName();
		if(entry.isDirectory()){// 目录
			// The trailing "/" is dropped before the last segment is taken: "demo/sub/" becomes
			// "demo/sub" and then "sub", while "demo/" becomes "demo".
			name = name.substring(0, name.length() - 1);

			int index = name.lastIndexOf("/");
			if(index != -1){
				return name.substring(index + 1, name.length());
			}else{
				return name;
			}
		}else{
			// 文件, demo/file.txt
			int index = name.lastIndexOf("/");
			// "demo/file.txt" gives "file.txt"; a name with no "/" is returned whole.
			if(index == -1){
				return name;
			}else{
				return name.substring(index + 1);
			}
		}
	}
}
