/*
 * Parses strings into dates by trying locale-specific DateFormat instances of the configured type,
 * then the java.util.Date and java.sql parsing methods in turn. FormatIterator walks
 * LocaleIterator's locales, the default first and then Locale.US when it differs. For each locale
 * it yields the cached formats of the chosen type. Formats are built once per locale and kept in a
 * static map shared by all iterators. Conversion runs only from strings to dates; other inputs and
 * target types raise ConvertException.
 */
package com.syvotia.swing.cell.converter;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>一个{@link Date}转换器. </p> 
 * <pre>
 * Usage:
 *   DateConverter dateConverter = new DateConverter();
 *   dateConverter.setType(DateConverter.Type.TIME);
 * </pre>
 *
 */
public class DateConverter implements Converter {
	private final static Logger log = Logger.getLogger(DateConverter.class.getName());
	
	/**
	 * Three fixed instances behind a private constructor, so createDateFormat can choose branches
	 * with ==; values() returns a new array on each call.
	 */
	public static class Type {
        /** 日期和时间 */
        public static final Type BOTH = new Type();

        /** 仅日期 */
        public static final Type DATE = new Type();

        /** 仅时间 */
        public static final Type TIME = new Type();

        private Type() {
        }
        
        public static Type[] values() {
			return new Type[]{BOTH, DATE, TIME};
		}
    }
    
    /**
     * Wraps DateFormat style constants. Equality is identity, so each of the five instances is its
     * own map key. DateFormat.DEFAULT equals MEDIUM, so those two keys give formats with the same
     * pattern.
     */
    private static class Style {
    	// Using the same values as DateFormat class.
    	public final static Style DEFAULT = new Style(DateFormat.DEFAULT);
        public final static Style FULL = new Style(DateFormat.FULL);
        public final static Style LONG = new Style(DateFormat.LONG);
        public final static Style MEDIUM = new Style(DateFormat.MEDIUM);
        public final static Style SHORT = new Style(DateFormat.SHORT);
        
        private int value;
        private Style(int value) {
        	this.value = value;
        }
        
        public int intValue(){
        	return value;
        }
        
        public static Style[] values() {
			return new Style[] { DEFAULT, FULL, LONG, MEDIUM, SHORT };
		}
    }

    /**
     * Read by valueOf(String) to pick which family of formats to try; BOTH tries only the combined
     * date-time formats.
     */
    private Type type = Type.BOTH;

    private Style dateStyle;
    private Style timeStyle;

	public Object toType(Object value, Class type) throws ConvertException {
		if (type.equals(String.class)) {
			return toString(value);
		} else {
			throw new ConvertException();
		}
	}

	public Object valueOf(Object value, Class type, Object oldValue) throws ConvertException {
		// Only strings are parsed; type and oldValue are ignored.
		if (value instanceof String) {
            return valueOf((String) value);
        } else {
            throw new ConvertException();
        }
	}

	public String toString(Object o) throws ConvertException {
		return null;
	}

	public Object valueOf(String s) throws ConvertException {
        // Null and empty strings are refused before any parsing; a string of spaces is not empty
        // here and goes on to the parsers.
        if (isEmpty(s)) {
            throw new ConvertException();
        }

        // The first format that parses wins. The default locale is tried before Locale.US, and
        // within a locale the order is the map's iteration order. DateFormat.parse(String) reads
        // from the start and may leave trailing text unread.
        for (Iterator i = new FormatIterator(getType()); i.hasNext();) {
            DateFormat format = (DateFormat) i.next();
            try {
                return format.parse(s);
            } catch (ParseException e) {
                //Ignore
            }
        }

        //Fallback various DateTime parsing
        Date date = null;
        try {
            // Date.parse is the deprecated lenient parser; it throws IllegalArgumentException on
            // text it cannot read, which is caught here.
            date = new Date(Date.parse(s));
            return date;
        } catch (Exception e) {
            if (log.isLoggable(Level.FINEST)) {
            	log.log(Level.FINEST, "java.util.Date.parse failed", e);
            }
        }

        try {
            // The java.sql fallbacks accept only the JDBC escape forms: year-month-day for Date,
            // hours:minutes:seconds for Time, and both joined by a space, with optional fractional
            // seconds, for Timestamp. Each returns a subclass of java.util.Date.
            date = java.sql.Date.valueOf(s);
            return date;
        } catch (Exception e) {
            if (log.isLoggable(Level.FINEST)) {
            	log.log(Level.FINEST, "java.sql.Date.valueOf failed", e);
            }
        }

        try {
            date = Time.valueOf(s);
            return date;
        } catch (Exception e) {
            if (log.isLoggable(Level.FINEST)) {
            	log.log(Level.FINEST, "java.sql.Time.valueOf failed", e);
            }
        }

        try {
            date = Timestamp.valueOf(s);
            return date;
        } catch (Exception e) {
            if (log.isLoggable(Level.FINEST)) {
            	log.log(Level.FINEST, "java.sql.Timestamp.valueOf failed", e);
            }
        }

        throw new ConvertException();
    }
	
	private boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

	public static void main(String[] args) {
        Iterator localeIterator = new LocaleIterator();
        while (localeIterator.hasNext()) {
            Locale locale = (Locale) localeIterator.next();
        }

        // Counts every format yielded for BOTH, which is 25 per locale, and logs each
        // SimpleDateFormat pattern and the total at FINER.
        int count = 0;
        Iterator formatIterator = new FormatIterator(Type.BOTH);
        while (formatIterator.hasNext()) {
            count++;
            DateFormat format = (DateFormat) formatIterator.next();
            if (format instanceof SimpleDateFormat) {
                SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
                if (log.isLoggable(Level.FINER)) {
                	log.log(Level.FINER, "pattern=" + simpleFormat.toPattern());
                }
            }
        }
        if (log.isLoggable(Level.FINER)) {
        	log.log(Level.FINER, "count=" + count);
        }
    }
	
	/**
     * 返回在某个 type上可用的所有 DateFormat 子类实例.
     */
    static class FormatIterator implements Iterator {
        private LocaleIterator localeIterator;

        /**
         * Formats of the current locale; null until the first next call.
         */
        private Iterator formatCollectionIterator;

        private Type type;

        public FormatIterator(Type type) {
            assert type != null;            
            this.localeIterator = new LocaleIterator();
            this.type = type;
        }

        public boolean hasNext() {
            // A locale's collection is used up before the next locale is requested, so hasNext is
            // true while the current locale has formats left or another locale remains.
            if (formatCollectionIterator != null && formatCollectionIterator.hasNext()) {
                return formatCollectionIterator.hasNext();
            } else {
                return localeIterator.hasNext();
            }
        }

        public Object next() {
            if (formatCollectionIterator != null && formatCollectionIterator.hasNext()) {
                return formatCollectionIterator.next();
            } else {
                // Each locale yields a non-empty collection, 25 formats for BOTH or 5 for DATE and
                // TIME, so the first element can be taken at once.
                Locale locale = (Locale) localeIterator.next();
                formatCollectionIterator = getAllFormatByLocale(locale).iterator();
                return formatCollectionIterator.next();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Maps each Locale to a map from Type to a map from StyleKey to DateFormat; it is static,
         * so every FormatIterator reuses formats built earlier.
         */
        private static Map localeMap = new HashMap();

        /**
         * 返回某个<tt>locale</tt><strong>和</strong>{@link #type}上的所有可见的{@link DateFormat}.
         * @param locale 
         * @return a collection of all DateFormat of the input <tt>locale</tt>.
         */
        public Collection getAllFormatByLocale(Locale locale) {
            Map typeMap = null;
            // The first request for a locale builds the formats for all three types at once.
            if (localeMap.containsKey(locale)) {
                typeMap = (Map) localeMap.get(locale);
            } else {
                Map formatsByType = createDateFormat(locale);
                localeMap.put(locale, formatsByType);
                typeMap = formatsByType;
            }

            Collection result = new ArrayList();
            // Returns the values view of the cached map for this iterator's type.
            Collection typeValues = ((Map)typeMap.get(type)).values();
            return typeValues;
        }

        private Map createDateFormat(Locale locale) {
            Type[] types = Type.values();
            Style[] styles = Style.values();

            // BOTH pairs each date style with each time style, 5 × 5 = 25 entries; DATE and TIME
            // get 5 each, keyed with the unused style as null.
            Map formatsByType = new HashMap(types.length);
            for (int i = 0; i < types.length; i++) {
                Map typeMap = new HashMap();
                Type type = types[i];
                if (type == Type.BOTH) {
                    for (int j = 0; j < styles.length; j++) {
                        for (int k = 0; k < styles.length; k++) {
                            Style dateStyle = styles[j];
                            Style timeStyle = styles[k]; 
                            DateFormat format = createDateFormat(type, dateStyle, timeStyle, locale);
                            
                            StyleKey key = new StyleKey(dateStyle, timeStyle);
                            typeMap.put(key, format);
                        }
                    }
                } else if (type == Type.DATE) {
                    for (int j = 0; j < styles.length; j++) {
                        Style dateStyle = styles[j];
                        DateFormat format = createDateFormat(type, dateStyle, null, locale);
                        
                        StyleKey key = new StyleKey(dateStyle, null);
                        typeMap.put(key, format);
                    }
                } else if (type == Type.TIME) {
                    for (int j = 0; j < styles.length; j++) {
                        Style timeStyle = styles[j];                        
                        DateFormat format = createDateFormat(type, null, timeStyle, locale);
                        
                        StyleKey key = new StyleKey(null, timeStyle);
                        typeMap.put(key, format);
                    }
                }
                
                formatsByType.put(type, typeMap);
            }
            return formatsByType;
        }

        private DateFormat createDateFormat(Type type, Style dateStyle, Style timeStyle, Locale locale) {
            // For DATE and TIME the unused style is null and is never read.
            if (type == Type.BOTH) {
            	int intDateStyle = dateStyle.intValue();
            	int intTimeStyle = timeStyle.intValue();
                return DateFormat.getDateTimeInstance(intDateStyle, intTimeStyle, locale);
            } else if (type == Type.DATE) {
            	int intDateStyle = dateStyle.intValue();
                return DateFormat.getDateInstance(intDateStyle, locale);
            } else if (type == Type.TIME) {
            	int intTimeStyle = timeStyle.intValue();                        
                return DateFormat.getTimeInstance(intTimeStyle, locale);
            }
            
            return null;
        }
        
        /**
         * Map key that pairs a date style with a time style; either may be null.
         */
        static class StyleKey{
        	private Style dateStyle;
        	private Style timeStyle;
        	public StyleKey(Style dateStyle, Style timeStyle){
        		this.dateStyle = dateStyle;
        		this.timeStyle = timeStyle;
        	}
			@Override
			public boolean equals(Object o) {
				// Keys are equal when both styles are the same instance or both are null; hashCode
				// combines the same two fields with 17 and 37.
				StyleKey key = (StyleKey) o;
				return eq(dateStyle,key.dateStyle) && eq(timeStyle,key.timeStyle);
			}
			
			@Override
			public int hashCode() {
		         int result = 17;  
		         result = 37 * result + (dateStyle !=null ? dateStyle.hashCode(): 0);
		         result = 37 * result + (timeStyle !=null ? timeStyle.hashCode(): 0);
		         return result;  
			}    
        }
        
        private static boolean eq(Object o1, Object o2) {
        	return o1 == null ? o2 == null : o1.equals(o2);
        }
    }

    /**
     * Yields the Locale.getDefault() captured at construction first, then the other candidates,
     * which are built lazily after that.
     */
    static class LocaleIterator implements Iterator {
        private Locale def;

        private boolean atFirst = true;

        private Iterator allLocaleIterator;

        private List allLocale;

        public LocaleIterator() {
            def = Locale.getDefault();
        }

        public boolean hasNext() {
            // The default locale is always available, so the first hasNext is true without
            // building the list.
            if (atFirst) {
                return true;
            } else {
                return allLocaleIterator().hasNext();
            }
        }

        public Object next() {
            if (atFirst) {
                atFirst = false;
                return def;
            } else {
                return allLocaleIterator().next();
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        private Iterator allLocaleIterator() {
            // Builds the candidate list and its iterator once, on the first request after the
            // default.
            if (allLocaleIterator == null) {
                if (allLocale == null) {
                    allLocale = createAllLocale();
                }
                allLocaleIterator = allLocale.iterator();
            }

            return allLocaleIterator;
        }

        /**
         * 返回候选locale列表: 去除缺省locale, 并把{@link Locale#US}放在最前.
         */
        private List createAllLocale() {
            // Starts from the current default and Locale.US; removing the captured default leaves
            // only Locale.US when the two differ, and an empty list when the default is US.
            Locale[] locales = new Locale[] { Locale.getDefault(), Locale.US };
            List list = new ArrayList(Arrays.asList(locales));
            // Removes every equal entry, so the default is never returned twice.
            list.removeAll(Collections.singleton(def)); //Remove duplicated
            // Moves US to the front of whatever remains.
            if (list.contains(Locale.US)) {
                list.remove(Locale.US);
                list.add(0, Locale.US);
            }
            return list;
        }
    }
    
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        // Takes effect on the next valueOf(String) call, since each call builds a new
        // FormatIterator.
        this.type = type;
    }
}
