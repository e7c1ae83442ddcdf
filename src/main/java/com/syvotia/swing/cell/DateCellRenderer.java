/*
 * Renders Date, Calendar and XMLGregorianCalendar values as formatted text in the label. Calendar
 * types are first reduced to a Date. The format is chosen in this order: a DateFormat in the
 * cell's attributes, then a FORMAT_PATTERN string applied to a reused SimpleDateFormat, then the
 * renderer's own format, then a cached default per date type.
 */
package com.syvotia.swing.cell;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 日期渲染器
 * 
 */
public class DateCellRenderer extends ObjectCellRenderer {
	
    private DateFormat format;
    /**
     * One SimpleDateFormat is reused, and each pattern is reapplied to it on every render.
     */
    private SimpleDateFormat tempFormat;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private DateFormat dateTimeFormat;
    private DateFormat defaultFormat;
	
	public DateCellRenderer() {
		this(DateFormat.getDateInstance());
	}
	
	public DateCellRenderer(DateFormat format) {
		this.format = format;
		
		// Dates are aligned to the trailing edge by default.
		defaultHorizontalAlignment = SwingConstants.TRAILING;
	}
	
	/**
	 * 获取渲染时的日期格式器
	 */
	public DateFormat getFormat() {
        return format;
    }

	/**
     * 设置渲染时的日期格式器，默认为DateFormat.getDateInstance()
     */
    public void setFormat(DateFormat format) {
        this.format = format;
    }
	
    protected void setValue(Object value) {
    	super.setValue(value);
    	
    	Date date = null;

		if (value instanceof Date) {
			date = (Date) value;
		} else if (value instanceof Calendar) {
			date = ((Calendar) value).getTime();
		} else if (value instanceof XMLGregorianCalendar) {
			XMLGregorianCalendar xmlcal = (XMLGregorianCalendar) value;
			Calendar cal = xmlcal.toGregorianCalendar();
			date = cal.getTime();
		}
		
		// Values of other types leave the label text as super.setValue set it.
		if (date != null) {
        	label.setText(getFormat(date).format(date));
        }
    }
	
	private DateFormat getFormat(Date date) {
		// The lookup runs on every render with no caching, so the attributes of each cell can pick
		// a different format.
		CellProvider2 provider = getCellProvider2();
		AttributeSet attributes = provider.getAttributes(date, getCellArgs());
		
		if (attributes != null) {
			Format o = CellStyle.getFormat(attributes);
			if (o instanceof DateFormat) {
				return (DateFormat) o;
			}
			
			String pattern = (String) attributes.getAttribute(CellStyle.FORMAT_PATTERN);
			if (pattern != null) {
				if (tempFormat == null) {
					tempFormat = new SimpleDateFormat();
				}
				try {
					tempFormat.applyPattern(pattern);
					return tempFormat;
				} catch (Exception e) { // 错误的pattern，忽略
				}
			}
		}
    	// Because the constructors set a format, the per-type defaults are used only after
    	// setFormat(null).
    	if (format != null) {
    		return format;
    	}
        return getDefaultFormat(date);
	}
    
    private DateFormat getDefaultFormat(Date date) {
    	// java.sql.Date, Time and Timestamp each get a date, time or date-time instance. Any other
    	// Date gets DateFormat.getInstance(). Each format is created once and then reused.
    	if (date instanceof java.sql.Date) {
    		if (dateFormat == null) {
        		dateFormat = DateFormat.getDateInstance();
        	}
    		return dateFormat;
    	} else if (date instanceof Time) {
    		if (timeFormat == null) {
        		timeFormat = DateFormat.getTimeInstance();
        	}
    		return timeFormat;
    	} else if (date instanceof Timestamp) {
    		if (dateTimeFormat == null) {
        		dateTimeFormat = DateFormat.getDateTimeInstance();
        	}
    		return dateTimeFormat;
    	}
    	if (defaultFormat == null) {
    		defaultFormat = DateFormat.getInstance();
    	}
    	return defaultFormat;
    }
}
