/*
 * Supplies display names, tooltips and icons for File values through one shared instance. The
 * constructor uses reflection to look up FileSystemView's system icon, display-name and
 * type-description methods and the shell folder class's large-icon method. Any lookup that fails
 * leaves its field null, and the matching code then falls back to plainer output. Icons are cached
 * per File in one map per icon mode, and the modes set through setIconMode and setTextMode are
 * shared by every caller of the instance.
 */
package com.syvotia.swing.cell;

import java.awt.Image;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class FileProvider implements IconProvider, TextProvider {

  private static final FileProvider INSTANCE = new FileProvider();

  public static FileProvider getInstance() {
    return INSTANCE;
  }

  private FileSystemView fsv;
  private IconMode iconMode;
  private TextMode textMode;
  private Method nameMethod;
  private Method typeMethod;

  private Method getSmallIcon;
  private Method getLargeIcon;
  private Class shellFolder;

  private Map smallIconMap;
  private Map largeIconMap;
  private Map thumbnailIconMap;

  private FileProvider() {
    fsv = FileSystemView.getFileSystemView();

    try {
    	@SuppressWarnings("rawtypes")
		Class[] paramTypes = new Class[1];
    	paramTypes[0] = File.class;
    	getSmallIcon = FileSystemView.class.getMethod("getSystemIcon", paramTypes);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    try {
    	@SuppressWarnings("rawtypes")
		Class[] paramTypes = new Class[1];
        paramTypes[0] = boolean.class;
        // shellFolder is assigned before getLargeIcon, so a non-null getLargeIcon implies a
        // non-null shellFolder, which the LARGE branch of getIcon relies on.
        shellFolder = Class.forName("sun.awt.shell.ShellFolder");
        getLargeIcon = shellFolder.getMethod("getIcon", paramTypes);
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    try {
        @SuppressWarnings("rawtypes")
		Class[] type = new Class[1];
        type[0] = File.class;
        nameMethod = fsv.getClass().getMethod("getSystemDisplayName", type);
        typeMethod = fsv.getClass().getMethod("getSystemTypeDescription", type);
    }
    catch (Exception e) {
    }

    smallIconMap = new HashMap();
    largeIconMap = new HashMap();
    thumbnailIconMap = new HashMap();
  }

  public void setIconMode(IconMode mode) {
    iconMode = mode;
  }

  /**
   * Picks an effective mode before the lookup. THUMBNAIL drops to LARGE for a file without an
   * image reader, LARGE drops to SMALL when the large-icon method was not found, and a null mode
   * also means SMALL. A text file in THUMBNAIL mode without that method therefore ends up SMALL.
   * Values that are not Files get null.
   */
  public Icon getIcon(Object value) {
    if (value instanceof File) {
      File f = (File) value;
      IconMode mode = iconMode;

      if (mode == IconMode.THUMBNAIL) {
        if (!isImage(f)) {
          mode = IconMode.LARGE;
        }
      }

      if ((mode == null) || (mode == IconMode.SMALL) || ((mode == IconMode.LARGE) && (getLargeIcon == null))) {
        mode = IconMode.SMALL;
      }

      return getIcon(f, mode);
    }
    return null;
  }

  private Icon getIcon(File f, IconMode mode) {
    Icon icon = null;

    if (mode == IconMode.SMALL) {
      icon = (Icon) smallIconMap.get(f);
      if (icon == null) {
        if (getSmallIcon != null) {
          File[] arg = new File[1];
          arg[0] = f;
          try {
            icon = (Icon) getSmallIcon.invoke(fsv, arg);
            smallIconMap.put(f, icon);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
        else {
          // These look-and-feel fallback icons are not put in the cache, so they are fetched again
          // on every call.
          if (f.isDirectory()) {
            icon = UIManager.getIcon("FileView.directoryIcon");
          }
          else {
            icon = UIManager.getIcon("FileView.fileIcon");
          }
        }
      }
    }
    else if (mode == IconMode.LARGE) {
      icon = (Icon) largeIconMap.get(f);
      if (icon == null) {
        // Only shell folder instances get a large icon; for any other file the result stays null
        // and nothing is cached.
        if (shellFolder.isInstance(f)) {
          try {
            Object[] arg = new Object[1];
            arg[0] = Boolean.TRUE;
            Image image = (Image) getLargeIcon.invoke(f, arg);
            if (image != null) {
              icon = new ImageIcon(image);
              largeIconMap.put(f, icon);
            }
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    else if (mode == IconMode.THUMBNAIL) {
      icon = (Icon) thumbnailIconMap.get(f);
      if (icon == null) {
        try {
          Icon smallIcon = null;
          // Directories get no small icon to go with their thumbnail.
          if (!f.isDirectory()) {
            smallIcon = getIcon(f, IconMode.SMALL);
          }

          // The thumbnail is built from the file's URL and cached before any image has been read;
          // a malformed URL leaves the result null.
          ImageIcon largeIcon = new IconPanel.LazyImageIcon(f.toURL());
          icon = new IconPanel.ThumbnailIcon(largeIcon, smallIcon);
          thumbnailIconMap.put(f, icon);
        }
        catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }
    }
    return icon;
  }

  /**
   * A file counts as an image when the text after its last dot has an ImageIO reader. For example,
   * "photo.PNG" asks for readers of "PNG", and a name without a dot is never an image.
   */
  private boolean isImage(File f) {
    String name = f.getName();
    int index = name.lastIndexOf(".");
    if (index != -1) {
      name = name.substring(index + 1);
      if (name != null) {
        Iterator it = ImageIO.getImageReadersBySuffix(name);
        return it.hasNext();
      }
    }
    return false;
  }

  public void setTextMode(TextMode mode) {
    textMode = mode;
  }

  public String getText(Object value) {
    if (value instanceof File) {
      File f = (File) value;

      TextMode mode = textMode;
      if (mode == null) {
        mode = TextMode.DEFAULT;
      }
      return getText(f, mode);
    }
    return null;
  }

  private String getText(File f, TextMode mode) {
    String text = null;

    if (mode == TextMode.DEFAULT) {
      text = f.getName();

      // The reflective display name replaces the plain file name when the call succeeds; an
      // exception keeps the plain name.
      if (nameMethod != null) {
        try {
          text = (String) nameMethod.invoke(fsv, f);
        }
        catch (Exception e) {
        }
      }
    }
    else if (mode == TextMode.TOOLTIP) {
      StringBuffer sb = new StringBuffer();
      sb.append("<html><p>");

      String name = f.getName();

      if (nameMethod != null) {
        try {
          name = (String) nameMethod.invoke(fsv, f);
        }
        catch (Exception e) {
        }
      }

      sb.append(name);

      if (typeMethod != null) {
        try {
          String type = (String) typeMethod.invoke(fsv, f);
          sb.append("<br>");
          sb.append(type);
        }
        catch (Exception e) {
        }
      }

      // Size uses truncating division by 1024: 1023 gives "1023 Bytes", 1536 gives "1 KB", and
      // 5,000,000 gives 4882 and then "4 MB". Directories and missing files get no size line.
      if (f.exists() && !f.isDirectory()) {
        String size = null;
        long len = f.length();

        if (len < 1024) {
          size = len + " Bytes";
        }
        else {
          len = len / 1024;
          if (len < 1024) {
            size = len + " KB";
          }
          else {
            len = len / 1024;
            size = len + " MB";
          }
        }
        sb.append("<br>");
        sb.append(size);
      }

      sb.append("</p></html>");
      text = sb.toString();
    }
    return text;
  }
}
