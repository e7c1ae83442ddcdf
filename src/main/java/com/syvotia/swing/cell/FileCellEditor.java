/*
 * Edits a file's name in place and renames the file on disk when the edit is committed. setValue
 * remembers the value when it is a File. commitEdit checks the new text for forbidden characters
 * and renames the file within the same parent directory. getValue hands back the File, or the raw
 * text when the value was not a File.
 */
package com.syvotia.swing.cell;

import java.io.File;
import java.text.ParseException;

import javax.swing.filechooser.FileSystemView;

public class FileCellEditor extends DefaultCellEditor {

  // Characters not allowed in a file name
  private static final String INVALID_CHAR = "/\\:*?<>|";

  private File file;
  private FileSystemView fsv;

  public FileCellEditor() {
    fsv = FileSystemView.getFileSystemView();
    setCellProvider(FileProvider.getInstance());
  }

  private void validate(String text) throws ParseException {
    // Characters are tried in INVALID_CHAR order, so for "a:b/c" the slash is found first and the
    // reported offset is 3, not the colon's 1.
    int n = INVALID_CHAR.length();
    for (int i = 0; i < n; i++) {
      char c = INVALID_CHAR.charAt(i);
      int index = text.indexOf(c);
      if (index != -1) {
        throw new ParseException("Invalid char in file name", index);
      }
    }
  }

  protected void commitEdit() throws ParseException {
    String text = textField.getText();

    if (file != null) {
      String fileName = file.getName();
      // An unchanged name returns before validation, so no rename is attempted.
      if (fileName.equals(text)) {
        return;
      }

      validate(text);
      File newFile = new File(file.getParent(), text);
      // When renameTo fails, the old File is kept and no error is raised.
      if (file.renameTo(newFile)) {
        file = fsv.getChild(file.getParentFile(), text);
      }
    }
  }

  protected void setValue(Object value) {
    super.setValue(value);
    if (value instanceof File) {
      this.file = (File) value;
    }
    else {
      this.file = null;
    }
  }

  protected Object getValue() {
    return (file != null) ? file : super.getValue();
  }
}
