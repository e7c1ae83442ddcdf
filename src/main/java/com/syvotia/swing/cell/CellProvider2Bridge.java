/*
 * Adapts one CellProvider to the CellProvider2 interface. Each method first tries the
 * single-purpose interface (TextProvider, IconProvider or AttributesProvider) and then delegates
 * to a provider that itself implements CellProvider2. When neither matches, the result is null.
 * getText also applies per-mode defaults on top of whatever the provider returned.
 */
package com.syvotia.swing.cell;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;

/**
 * CellProvider2的桥接器
 * 
 */
class CellProvider2Bridge implements CellProvider2 {
	/**
	 * May be null, in which case every method falls through to the default handling.
	 */
	private CellProvider cellProvider;
	
	
	public CellProvider getCellProvider() {
		return cellProvider;
	}
	
	public void setCellProvider(CellProvider cellProvider) {
		this.cellProvider = cellProvider;
	}

	public String getText(Object value, TextMode mode, CellArgs cellArgs) {
		String text = null;
		// The single-purpose interface is checked first, so a provider that implements both
		// interfaces is called the older way. Its mode is set just before the call because
		// getText(value) takes no mode.
		if (cellProvider instanceof TextProvider) {
			TextProvider textProvider = (TextProvider) cellProvider;
			textProvider.setTextMode(mode);
			text = textProvider.getText(value);
		} else if (cellProvider instanceof CellProvider2) {
			CellProvider2 cellProvider2 = (CellProvider2) cellProvider;
			text = cellProvider2.getText(value, mode, cellArgs);
		} 
		
		// 默认给出文本
        if (mode == TextMode.DEFAULT) {
            if (text == null) {
            	text = value == null ? "" : value.toString();
            }
            // Guards against a toString() that returns null.
            if (text == null) {
            	text = "";
            }
        } else if (mode == TextMode.TOOLTIP) {
        	if (text == null) {
        		text = value == null ? null : value.toString();
        	}
        	// In TOOLTIP mode an empty string becomes null, so "" means "no tooltip". Text for any
        	// other mode passes through exactly as the provider returned it, including null.
        	if (text != null && text.length() == 0) {
        		text = null;
        	}
        }
		
		return text;
	}

	public Icon getIcon(Object value, IconMode mode, CellArgs cellArgs) {
		if (cellProvider instanceof IconProvider) {
			IconProvider iconProvider = (IconProvider) cellProvider;
			iconProvider.setIconMode(mode);
			return iconProvider.getIcon(value);
		} else if (cellProvider instanceof CellProvider2) {
			CellProvider2 cellProvider2 = (CellProvider2) cellProvider;
			return cellProvider2.getIcon(value, mode, cellArgs);
		}
		return null;
	}

	public AttributeSet getAttributes(Object value, CellArgs cellArgs) {
		if (cellProvider instanceof AttributesProvider) {
			AttributesProvider textProvider = (AttributesProvider) cellProvider;
			// The single-purpose interface receives only the value. The cellArgs are used only on
			// the CellProvider2 path.
			return textProvider.getAttributes(value);
		} else if (cellProvider instanceof CellProvider2) {
			CellProvider2 cellProvider2 = (CellProvider2) cellProvider;
			return cellProvider2.getAttributes(value, cellArgs);
		}
		return null;
	}

}
