/*
 * Edits date values in a cell, either through a text field (component type 0) or through the
 * superclass's combo box. In text mode, setValue formats the date into the field, commitEdit
 * parses the field back, and getValue returns the parsed date. The format is chosen in this order:
 * a DateFormat in the cell's attributes, then the editor's own format, then a default per date
 * type. Parsed or chosen dates are converted back to the java.sql subtype of the original value.
 */
package com.syvotia.swing.cell;

import com.syvotia.swing.AComboBox;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;

/**
 * 日期编辑器
 * 
 */
public class DateCellEditor extends ObjectCellEditor {
    // 显示/编辑的格式
    private DateFormat format;
	// 当前显示/编辑的日期
    private Date date;
    // 格式缓存
    private DateFormat tempFormat;
    // 以下默认值缓存
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private DateFormat dateTimeFormat;
    private DateFormat defaultFormat;
	
	public DateCellEditor() {
		this(DateFormat.getDateInstance());
	}
	
	public DateCellEditor(DateFormat format) {
		this.format = format;
		
		// Dates are aligned to the trailing edge by default.
		defaultHorizontalAlignment = SwingConstants.TRAILING;
	}
	
	/**
	 * 获取编辑时的日期格式器
	 */
	public DateFormat getFormat() {
        return format;
    }

	/**
     * 设置编辑时的日期格式器，默认为DateFormat.getDateInstance()
     */
    public void setFormat(DateFormat format) {
        this.format = format;
    }
	
	protected void setValue(Object value) {
    	super.setValue(value);
    	
    	// Any non-Date value is edited as an empty date.
    	date = value instanceof Date ? (Date) value : null;

        if (getComponentType() == 0) {
        	tempFormat = null; // value的类型可能不同
        	if (date != null) {
                textField.setText(getFormat(date).format(date));
            } else {
                textField.setText(null);
            }
        }
	}

    protected Object getValue() {
    	// In text mode the result is the date held since the last setValue or commitEdit. In other
    	// modes the superclass value is converted to the original subtype.
    	if (getComponentType() == 0) {
    		return this.date;
    	} else {
    		Object o = super.getValue();
    		if (o instanceof Date) {
    			Date date = (Date) o;
    			// For example, an original Timestamp and a chosen java.util.Date yield a new
    			// Timestamp with the same milliseconds.
    			return convertDate(this.date, date);
    		}
    		return o;
    	}
    }
	
	protected void commitEdit() throws ParseException  {
        if (getComponentType() == 0) {
        	String text = textField.getText();
        	// Empty text clears the date. Other text is parsed with the same format that setValue
        	// cached for display.
        	if ("".equals(text)) {
        		date = null;
        	} else {
        		Date date = (Date) parseAll(getFormat(this.date), text, "date");
        		this.date = convertDate(this.date, date);
        	}
        }
    }
	
	private DateFormat getFormat(Date date) {
		// The format found in the attributes is cached until the next setValue, so display and
		// parsing share it.
		if (tempFormat != null) {
			return tempFormat;
		}
		CellProvider2 provider = getCellProvider2();
		AttributeSet attributes = provider.getAttributes(date, getCellArgs());
		
		if (attributes != null) {
			Format o = CellStyle.getFormat(attributes);
			if (o instanceof DateFormat) {
				tempFormat = (DateFormat) o;
				return tempFormat;
			}
		} else {
			tempFormat = null;
		}
    	// Because the constructors set a format, the per-type default is reached only after
    	// setFormat(null).
    	if (format != null) {
    		return format;
    	}
        return getDefaultFormat(date);
	}
	
	private Date convertDate(Date oldValue, Date value) {
		// The old value decides the result type. A null or plain java.util.Date old value returns
		// the parsed date unchanged.
		if (oldValue instanceof java.sql.Date) {
			return new java.sql.Date(value.getTime());
		}
		if (oldValue instanceof Time) {
			return new Time(value.getTime());
		}
		if (oldValue instanceof Timestamp) {
			return new Timestamp(value.getTime());
		}
		return value;
	}
	
	// 获取默认格式
	private DateFormat getDefaultFormat(Date date) {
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
    
    protected AComboBox createAComboBox() {
    	AComboBox comboBox = super.createAComboBox();
    	// The combo box is told to work with Date values.
    	comboBox.setValueClass(Date.class);
    	return comboBox;
    }
    
}
