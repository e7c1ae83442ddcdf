/*
 * Stores cell style values in Swing AttributeSets under private key objects, with static get/set
 * helpers for each key and nested value classes for borders, hyperlinks, comments and underline
 * styles. Keys match by identity, and after deserialization readResolve maps a key back to the
 * constant in KEYS with the same name. The object-valued setters remove the key when given null,
 * and the getters cast the stored value and return null when it is absent. The nested classes
 * define their own equality and serialization rules.
 */
package com.syvotia.swing.cell;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.net.URL;
import java.text.Format;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * 单元格样式的自定义属性
 * 
 */
public class CellStyle implements Serializable {
    /** 上对齐 */
	public static final int ALIGN_TOP = 0;
	/** 居中对齐 */
	public static final int ALIGN_CENTER = 1;
	/** 下对齐 */
	public static final int ALIGN_BOTTOM = 2;
	/** 两端对齐 */
	public static final int ALIGN_JUSTIFIED = 3;
	
	/**
	 * 设置垂直对齐方式
	 * 
	 * @see #ALIGN_TOP
	 * @see #ALIGN_CENTER
	 * @see #ALIGN_BOTTOM
	 */
	public static void setVerticalAlignment(MutableAttributeSet a, int alignment) {
        // Stores any int as given. It is not checked against the four ALIGN constants.
        a.addAttribute(CellStyle.VERTICAL_ALIGNMENT, new Integer(alignment));
	}
	
	/**
	 * 返回当前文本的垂直对齐方式
	 */
    public static int getVerticalAlignment(AttributeSet a) {
        Integer alignment = (Integer) a.getAttribute(CellStyle.VERTICAL_ALIGNMENT);
        // ALIGN_CENTER is the default whenever the key is absent.
        return alignment != null ? alignment.intValue() : ALIGN_CENTER;
    }
	
	/**
	 * These instances serve only as attribute keys. CellStyle does not override equals, so keys
	 * match by identity, and toString() gives the name; a read copy resolves to its constant.
	 */
	public static final Object TOP_BORDER = new CellStyle("border-top");
	public static final Object LEFT_BORDER = new CellStyle("border-left");
	public static final Object BOTTOM_BORDER = new CellStyle("border-bottom");
	public static final Object RIGHT_BORDER = new CellStyle("border-right");
	public static final Object UP_BORDER = new CellStyle("border-up");
    public static final Object DOWN_BORDER = new CellStyle("border-down");
    public static final Object VERTICAL_ALIGNMENT = new CellStyle("VerticalAlignment");
    public static final Object HYPERLINK = new CellStyle("hyperlink");
    public static final Object COMMENT = new CellStyle("comment");
    public static final Object FORMAT = new CellStyle("format");
    public static final Object UNDERLINE_STYLE = new CellStyle("underlineStyle");
    public static final Object TEXT_ROTATE = new CellStyle("text-rotate");
    public static final Object FORMAT_STYLE = new CellStyle("format-style");
    public static final Object VALUE_LIST = new CellStyle("value-list");
    /**
     * No helper exists for this key. DateCellRenderer reads it directly as a String pattern.
     */
    public static final Object FORMAT_PATTERN = new CellStyle("format-pattern");

    /**
     * Must stay below the constants, as UnderlineStyle's VALUES.
     */
    private static final Object[] KEYS = {TOP_BORDER, LEFT_BORDER, BOTTOM_BORDER, RIGHT_BORDER,
            UP_BORDER, DOWN_BORDER, VERTICAL_ALIGNMENT, HYPERLINK, COMMENT, FORMAT, UNDERLINE_STYLE,
            TEXT_ROTATE, FORMAT_STYLE, VALUE_LIST, FORMAT_PATTERN};
    
    /**
     * 设置上边框
     * 
     * @param a
     * @param border 边框，为null时移除该属性
     */
    public static void setTopBorder(MutableAttributeSet a, Border border) {
        // Passing null removes the key instead of storing null, so a later getTopBorder returns
        // null and AttributeSet.getAttribute can fall back to any resolve parent.
        if (border != null) {
        	a.addAttribute(CellStyle.TOP_BORDER, border);
        } else {
        	a.removeAttribute(CellStyle.TOP_BORDER);
        }
    }
    
    /**
	 * 获取上边框，可能为null。
	 */
    public static Border getTopBorder(AttributeSet a) {
    	// The value may come from the set itself or from its resolve parent. Null means no border.
    	Border border = (Border) a.getAttribute(CellStyle.TOP_BORDER);
        return border;
    }
    
    /**
     * 设置左边框
     * 
     * @param a
     * @param border 边框，为null时移除该属性
     */
    public static void setLeftBorder(MutableAttributeSet a, Border border) {
    	if (border != null) {
			a.addAttribute(CellStyle.LEFT_BORDER, border);
		} else {
			a.removeAttribute(CellStyle.LEFT_BORDER);
		}
    }
    
    /**
	 * 获取左边框，可能为null。
	 */
    public static Border getLeftBorder(AttributeSet a) {
    	Border border = (Border) a.getAttribute(CellStyle.LEFT_BORDER);
        return border;
    }
    
    /**
     * 设置下边框
     * 
     * @param a
     * @param border 边框，为null时移除该属性
     */
    public static void setBottomBorder(MutableAttributeSet a, Border border) {
    	if (border != null) {
			a.addAttribute(CellStyle.BOTTOM_BORDER, border);
		} else {
			a.removeAttribute(CellStyle.BOTTOM_BORDER);
		}
    }
    
    /**
	 * 获取下边框，可能为null。
	 */
    public static Border getBottomBorder(AttributeSet a) {
    	Border border = (Border) a.getAttribute(CellStyle.BOTTOM_BORDER);
        return border;
    }
    
    /**
     * 设置右边框
     * 
     * @param a
     * @param border 边框，为null时移除该属性
     */
    public static void setRightBorder(MutableAttributeSet a, Border border) {
    	if (border != null) {
			a.addAttribute(CellStyle.RIGHT_BORDER, border);
		} else {
			a.removeAttribute(CellStyle.RIGHT_BORDER);
		}
    }
    
    /**
	 * 获取右边框，可能为null。
	 */
    public static Border getRightBorder(AttributeSet a) {
    	Border border = (Border) a.getAttribute(CellStyle.RIGHT_BORDER);
        return border;
    }
    
    /**
     * The up and down borders follow the same rule as the four side borders: null removes the key.
     */
    public static void setUpBorder(MutableAttributeSet a, Border border) {
        if (border != null) {
            a.addAttribute(CellStyle.UP_BORDER, border);
        } else {
            a.removeAttribute(CellStyle.UP_BORDER);
        }
    }

    public static Border getUpBorder(AttributeSet a) {
        Border border = (Border) a.getAttribute(CellStyle.UP_BORDER);
        return border;
    }
    
    public static void setDownBorder(MutableAttributeSet a, Border border) {
        if (border != null) {
            a.addAttribute(CellStyle.DOWN_BORDER, border);
        } else {
            a.removeAttribute(CellStyle.DOWN_BORDER);
        }
    }

    public static Border getDownBorder(AttributeSet a) {
        Border border = (Border) a.getAttribute(CellStyle.DOWN_BORDER);
        return border;
    }
    
    /**
     * A null link removes the attribute, so getHyperlink then returns null.
     */
    public static void setHyperlink(MutableAttributeSet a, Hyperlink link) {
        if (link != null) {
            a.addAttribute(HYPERLINK, link);
        } else {
            a.removeAttribute(HYPERLINK);
        }
    }
    
    public static Hyperlink getHyperlink(AttributeSet a) {
        Hyperlink link = (Hyperlink) a.getAttribute(HYPERLINK);
        return link;
    }
    
    public static void setComment(MutableAttributeSet a, Comment comment) {
        if (comment != null) {
            a.addAttribute(COMMENT, comment);
        } else {
            a.removeAttribute(COMMENT);
        }
    }
    
    public static Comment getComment(AttributeSet a) {
        Comment comment = (Comment) a.getAttribute(COMMENT);
        return comment;
    }
    
    public static void setFormat(MutableAttributeSet a, Format format) {
        if (format != null) {
        	a.addAttribute(FORMAT, format);
        } else {
            a.removeAttribute(FORMAT);
        }
    }
    
    public static Format getFormat(AttributeSet a) {
    	// Reads without a cast so that a non-Format value under the key object is ignored rather
    	// than failing.
    	Object value = a.getAttribute(FORMAT);
    	Format format = null;
		if (value instanceof Format) {
			format = (Format) value;
		}
		
		// 未找到时，再以属性名字符串作为键查找
		if (format == null) {
        	// The fallback lookup uses the plain key name "format". A set that was filled with
        	// string keys still yields its Format this way.
        	format = (Format) a.getAttribute(FORMAT.toString());
        }
        return format;
    }
    
    public static void setUnderlineStyle(MutableAttributeSet a, UnderlineStyle underlineStyle) {
        if (underlineStyle != null) {
            a.addAttribute(UNDERLINE_STYLE, underlineStyle);
        } else {
            a.removeAttribute(UNDERLINE_STYLE);
        }
    }
    
    public static UnderlineStyle getUnderlineStyle(AttributeSet a) {
    	UnderlineStyle underlineStyle = (UnderlineStyle) a.getAttribute(UNDERLINE_STYLE);
        return underlineStyle;
    }
    
    /**
     * Unlike the object setters, this always stores a value. There is no call that clears
     * rotation.
     */
    public static void setTextRotate(MutableAttributeSet a, int angle) {
        a.addAttribute(TEXT_ROTATE, new Integer(angle));
    }
    
    public static int getTextRotate(AttributeSet a) {
    	Integer angle = (Integer) a.getAttribute(TEXT_ROTATE);
        // Rotation defaults to 0 when the key is absent.
        return angle != null ? angle.intValue() : 0;
    }
    
    public static void setFormatStyle(MutableAttributeSet a, FormatStyle formatStyle) {
        if (formatStyle != null) {
            a.addAttribute(FORMAT_STYLE, formatStyle);
        } else {
            a.removeAttribute(FORMAT_STYLE);
        }
    }
    
    public static FormatStyle getFormatStyle(AttributeSet a) {
    	FormatStyle formatStyle = (FormatStyle) a.getAttribute(FORMAT_STYLE);
        return formatStyle;
    }
    
    /**
     * The list is stored under VALUE_LIST as given. Null removes the key.
     */
    public static void setValueList(MutableAttributeSet a, List valueList) {
        if (valueList != null) {
            a.addAttribute(VALUE_LIST, valueList);
        } else {
            a.removeAttribute(VALUE_LIST);
        }
    }
    
    public static List getValueList(AttributeSet a) {
    	List valueList = (List) a.getAttribute(VALUE_LIST);
        return valueList;
    }
    
    /**
     * The name is returned by toString and is what readResolve matches against the entries of
     * KEYS.
     */
    private String name;
    private CellStyle(String name) {
    	this.name = name;
    }
    
    public String toString() {
        return name;
    }

    /**
     * Maps a deserialized key back to the constant of its name, so lookups by identity keep
     * working, as UnderlineStyle does.
     */
    private Object readResolve() throws ObjectStreamException {
        // A linear search by name. An unknown name keeps the new instance, which matches no
        // constant key.
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].toString().equals(name)) {
                return KEYS[i];
            }
        }
        return this;
    }
    
    /**
     * The paint is written by default serialization. The stroke is transient and handled by
     * writeObject and readObject.
     */
    public static final class Border implements Serializable {
    	private Paint paint;
    	private transient Stroke stroke;
    	
    	public Border() {
    		this(null, null);
    	}
    	
    	public Border(Paint paint) {
    		this(paint, null);
    	}
    	
		public Border(Paint paint, Stroke stroke) {
			this.paint = paint;
			this.stroke = stroke;
		}

		public Paint getPaint() {
			return paint;
		}
		
		public Stroke getStroke() {
			return stroke;
		}

		// BasicStroke is not serializable, so a stroke is written as the values that make it.
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			// Only a BasicStroke survives serialization. Any other Stroke is written as null and
			// reads back as no stroke.
			BasicStroke s = stroke instanceof BasicStroke ? (BasicStroke) stroke : null;
			// The order is width, cap, join, miter limit, dash array, dash phase. readObject
			// indexes the array in exactly this order, so the two methods must change together.
			out.writeObject(s == null ? null : new Object[] { new Float(s.getLineWidth()), new Integer(s.getEndCap()),
					new Integer(s.getLineJoin()), new Float(s.getMiterLimit()), s.getDashArray(), new Float(s.getDashPhase()) });
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			Object[] s = (Object[]) in.readObject();
			// A null array leaves stroke null, as it was when written.
			if (s != null) {
				stroke = new BasicStroke(((Float) s[0]).floatValue(), ((Integer) s[1]).intValue(), ((Integer) s[2]).intValue(),
						((Float) s[3]).floatValue(), (float[]) s[4], ((Float) s[5]).floatValue());
			}
		}
    }
    
    /**
     * 超级链接
     */
    public static final class Hyperlink implements Serializable {
    	private URL url;
    	private String desc;
    	private String target;
    	
    	public Hyperlink(URL url) {
    		this(url, null, null);
    	}
    	
    	public Hyperlink(URL url, String desc) {
    		this(url, desc, null);
    	}
    	
		public Hyperlink(URL url, String desc, String target) {
			// The URL is required, so getLinkURL never returns null for a constructed link.
			if (url == null) {
	    		throw new NullPointerException("url cannot be null");
	    	}
			this.url = url;
			this.desc = desc;
			this.target = target;
		}
		
		public URL getLinkURL() {
			return url;
		}
		
		public String getTarget() {
			return target;
		}
		
		public String getDescription() {
			return desc;
		}
		
		/**
		 * Both hashCode and equals use the URL's external form string, so two links are equal
		 * exactly when their URL text, target and description match. Keep the two methods in step.
		 */
		public int hashCode() {
	        int result = 17;
	        result = 37 * result + (url != null ? url.toExternalForm().hashCode() : 0);
	        result = 37 * result + (target != null ? target.hashCode() : 0);
	        result = 37 * result + (desc != null ? desc.hashCode() : 0);
	        return result;
	    }
		
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			if (!(o instanceof Hyperlink)) {
				return false;
			}
			Hyperlink link = (Hyperlink) o;
			return CellStyle.eq(url != null ? url.toExternalForm() : null,
					link.getLinkURL() != null ? link.getLinkURL().toExternalForm() : null)
				&& CellStyle.eq(target, link.getTarget()) 
				&& CellStyle.eq(desc, link.getDescription());		
		}
    }
    
    /**
     * A null-safe equality check: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean eq(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }
    
    /**
     * 批注类
     */
    public static final class Comment implements Serializable {
    	private String text;
    	private String author;
    	private boolean visible;
    	/**
    	 * The helper is transient, so a deserialized comment has a null helper until setHelper is
    	 * called again.
    	 */
    	private transient Object helper;
    	
    	public Comment(String text) {
    		this(text, null);
    	}
    	
    	public Comment(String text, String author) {
    		this(text, author, null);
    	}
    	
    	public Comment(String text, String author, Object helper) {
    		this(text, author, false, helper);
    	}
    	
    	public Comment(String text, String author, boolean visible) {
    		this(text, author, visible, null);
    	}
    	
		public Comment(String text, String author, boolean visible, Object helper) {
			// Text is required. The author may be null, and visible defaults to false in the
			// shorter constructors.
			if (text == null) {
				throw new NullPointerException("text cannot be null");
			}
			this.text = text;
			this.author = author;
			this.visible = visible;
			this.helper = helper;
		}

		/**
		 * 获取批注的文本
		 */
		public String getText() {
			return text;
		}

		/**
		 * 获取批注的作者
		 */
		public String getAuthor() {
			return author;
		}
		
		/**
		 * 获取批注是否可见
		 */
		public boolean isVisible() {
			return visible;
		}
		
		/**
		 * 获取存放由CommentLayer渲染的内部帮助对象。可能为null。
		 */
		public Object getHelper() {
			return helper;
		}
		
		/**
		 * 设置存放由CommentLayer渲染的内部帮助对象
		 */
		public void setHelper(Object helper) {
			this.helper = helper;
		}
    }
    
    /**
     * 下划线样式
     */
    public static final class UnderlineStyle implements Serializable {
    	/**
    	 * Each instance gets its ordinal from staticOrdinal in declaration order, giving SINGLE 0,
    	 * SINGLE_ACCOUNTING 1, DOUBLE 2 and DOUBLE_ACCOUNTING 3. VALUES must list the constants in
    	 * that same order.
    	 */
    	public static final UnderlineStyle SINGLE = new UnderlineStyle();
    	public static final UnderlineStyle SINGLE_ACCOUNTING = new UnderlineStyle();
    	public static final UnderlineStyle DOUBLE = new UnderlineStyle();
    	public static final UnderlineStyle DOUBLE_ACCOUNTING = new UnderlineStyle();
    	
    	private static final UnderlineStyle[] VALUES = {SINGLE, SINGLE_ACCOUNTING, DOUBLE, DOUBLE_ACCOUNTING};
    	/**
    	 * This field has no initializer. It starts at the default 0, which the constants above
    	 * count up from during class initialization.
    	 */
    	private static int staticOrdinal;
    	
    	private final int ordinal = staticOrdinal++;
    	
    	private UnderlineStyle() {
    	}
    	
    	private Object readResolve() throws ObjectStreamException {
    		// Returns the canonical constant for the stored ordinal, so deserialized styles still
    		// compare equal with ==.
    		return VALUES[ordinal];
    	}
    }
    
}
