/*
 * Renders a cell value as text, either through the inherited single-line label or, in multi-line
 * mode, through a text component chosen by the "content-type" attribute that the cell provider
 * returns. getComponent picks and caches that component. setValue then fills it, strips a leading
 * escape character from strings and applies the provider's font and colour attributes. The cached
 * components share the renderer's opaque flag and are refreshed through updateUI and setOpaque.
 * setValue reaches a text component only after getComponent has chosen one in multi-line mode.
 */
package com.syvotia.swing.cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;

/**
 * 字符串显示, 类似于Excel
 * 
 */
public class StringCellRenderer extends ObjectCellRenderer {
	/**
	 * Last component returned by getComponent in multi-line mode; it stays set afterwards, so
	 * later setValue calls keep writing to it.
	 */
	private JTextComponent textComponent;
	/**
	 * Copied onto each text component when it is created, and pushed to the cached ones by
	 * setOpaque.
	 */
	private boolean opaque = true;

	/** 是否是多行文本 false--可以显示用JLabel显示 true--需要用JTextPane/JTextArea显示*/
	private boolean multiLine;
	/**
	 * A string longer than one character that starts with this character is shown without it, so
	 * "'007" displays as "007".
	 */
	private char escapeChar = '\'';

	public void setMultiLine(boolean multiLine) {
		this.multiLine = multiLine;
	}

	public boolean isMultiLine() {
		return multiLine;
	}

	public void setEscapeChar(char c) {
		escapeChar = c;
	}

	public char getEscapeChar() {
		return escapeChar;
	}

	@Override
	public Component getComponent() {
		// The content type is read again on each call, so a provider whose attributes change can
		// switch between the cached components.
		if (isMultiLine()) {
			textComponent = getTextComponent();
			return textComponent;
		}
		return super.getComponent();
	}

	@Override
	protected void setValue(Object value) {
		super.setValue(value);
		if (textComponent != null) {
			// The raw value is written first, so non-string values and strings without the escape
			// character still reach the text component.
			textComponent.setText(value == null ? "" : value.toString());
		}
		if (value instanceof String) {
			String s = (String) value;
			// The length check keeps a value made only of the escape character visible instead of
			// turning it into an empty cell.
			if (s.length() > 1 && s.charAt(0) == getEscapeChar()) {
				s = s.substring(1);
				label.setText(s);
				if (textComponent != null) {
					textComponent.setText(s);
				}
			}
		}

		if (textComponent != null) {
			CellProvider2 provider = getCellProvider2();
			// Attributes are requested per value, so styling can differ from cell to cell; a null
			// set leaves the current font and colours untouched.
			AttributeSet attributes = provider.getAttributes(value, getCellArgs());
			if (attributes != null) {
				setAttributes(textComponent, attributes);
			}
		}
	}

	private void setAttributes(JTextComponent label, AttributeSet attributes) {
		String family = (String) attributes.getAttribute(StyleConstants.FontFamily);
		Integer size = (Integer) attributes.getAttribute(StyleConstants.FontSize);
		Boolean bold = (Boolean) attributes.getAttribute(StyleConstants.Bold);
		Boolean italic = (Boolean) attributes.getAttribute(StyleConstants.Italic);

		Font font = label.getFont();
		// The font is rebuilt only when at least one font attribute is present. The style comes
		// only from bold and italic, so a bold 12-point font with just a size of 14 in the
		// attributes becomes plain 14-point.
		if ((family != null || size != null || bold != null || italic != null) && font != null) {
			int style = 0;
			if (Boolean.TRUE.equals(bold))
				style |= Font.BOLD;
			if (Boolean.TRUE.equals(italic))
				style |= Font.ITALIC;
			int intSize = size != null ? size.intValue() : font.getSize();

			// A different family needs a new Font; otherwise deriveFont keeps the family and
			// changes only style and size, and nothing is set when both already match.
			if (family != null && !font.getFamily().equals(family)) {
				font = new Font(family, style, intSize);
				label.setFont(font);
			} else if (style != font.getStyle() || intSize != font.getSize()) {
				font = font.deriveFont(style, intSize);
				label.setFont(font);
			}
		}

		Object fgColor = attributes.getAttribute(StyleConstants.Foreground);
		if (fgColor instanceof Color) {
			label.setForeground((Color) fgColor);
		}
		Object bgColor = attributes.getAttribute(StyleConstants.Background);
		if (bgColor instanceof Color) {
			label.setBackground((Color) bgColor);
		}
	}

	/**
	 * 选取JTextComponent的类型
	 */
	private JTextComponent getTextComponent() {
		// Matching ignores case: text/rtf gives a JTextPane, text/html a JEditorPane, and
		// text/plain, any other type or no type gives a JTextArea.
		String contentType = getContentType();

		if (contentType != null) {
			if (contentType.equalsIgnoreCase("text/plain")) {
				return getTextComponent0("javax.swing.JTextArea");
			} else if (contentType.equalsIgnoreCase("text/rtf")) {
				return getTextComponent0("javax.swing.JTextPane");
			} else if (contentType.equalsIgnoreCase("text/html")) {
				return getTextComponent0("javax.swing.JEditorPane");
			} else {
				return getTextComponent0("javax.swing.JTextArea");
			}
		} else {
			return getTextComponent0("javax.swing.JTextArea");
		}
	}

	private String getContentType() {
		CellProvider2 provider = getCellProvider2();
		// The provider is asked with a null value, so the content type applies to the whole
		// renderer, not to single cells.
		AttributeSet attributes = provider.getAttributes(null, getCellArgs());
		if (attributes != null) {
			Object value = attributes.getAttribute("content-type");
			if (value instanceof String) {
				return (String) value;
			}
		}
		return null;
	}

	/**
	 * Maps class name to configured component; with the three names used here it holds at most
	 * three entries.
	 */
	private Map map = new HashMap(3);

	/**
	 * Creates the component by reflection through its no-argument constructor on first request. On
	 * failure the stack trace is printed and null is returned, and nothing is cached, so the next
	 * call tries again.
	 */
	private JTextComponent getTextComponent0(String className) {
		Object component = map.get(className);
		if (component == null) {
			try {
				Class componentClass = Class.forName(className);
				component = componentClass.newInstance();
				if (component instanceof JTextComponent) {
					configureTextComponent((JTextComponent) component);
					map.put(className, component);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (JTextComponent) component;
	}

	private void configureTextComponent(JTextComponent tc) {
		// Line wrap is turned on for JTextArea so long text wraps within the component's width.
		tc.setOpaque(opaque);

		if (tc instanceof JTextArea) {
			((JTextArea) tc).setLineWrap(true);
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();

		// The cached components are refreshed here so each one follows the current look and feel.
		for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
			JTextComponent tc = (JTextComponent) iterator.next();
			if (tc != null) {
				SwingUtilities.updateComponentTreeUI(tc);
			}
		}
	}

	/**
	 * 如果opaque==false 则背景颜色不生效
	 */
	@Override
	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
		// Stored so that components created later start with the same opacity.
		this.opaque = opaque;
		for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
			JTextComponent tc = (JTextComponent) iterator.next();
			if (tc != null) {
				tc.setOpaque(opaque);
			}
		}
	}
}
