/*
 * Checks that Range.valueOf parses sheet-qualified and plain references and that toString writes
 * them back, and that malformed references throw ParseException. It also checks that the number,
 * date and boolean converters read and write values and throw ConvertException on bad text. One
 * test captures DateConverter's log messages while its main runs under a US default locale, then
 * restores the logger and the locale.
 */
package com.syvotia.swing.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import com.syvotia.swing.cell.converter.BooleanConverter;
import com.syvotia.swing.cell.converter.ConvertException;
import com.syvotia.swing.cell.converter.DateConverter;
import com.syvotia.swing.cell.converter.NumberConverter;

public class RangeConverterTest {

	@Test
	public void rangeRoundTripsWithSheetNames() throws ParseException {
		// Zero-based coordinates: B2 is row 1, column 1 and B10 is row 9, so the Cell runs from
		// row 1 to row 9 in column 1.
		Range r = Range.valueOf("DB!$B$2:$B$10");
		assertEquals("DB", r.getFirstSheetName());
		assertEquals("DB", r.getLastSheetName());
		assertEquals(new Cell(1, 9, 1, 1), r.getCell());
		assertEquals("DB!$B$2:$B$10", r.toString());

		// A doubled single quote inside a quoted sheet name stands for one quote;
		// getFirstSheetName gives the unescaped name, and toString escapes it again.
		r = Range.valueOf("'My ''Q'' Sheet'!A1:B2");
		assertEquals("My 'Q' Sheet", r.getFirstSheetName());
		assertEquals("'My ''Q'' Sheet'!A1:B2", r.toString());

		// A sheet span gives different first and last names, and parsing toString's output again
		// must give the same text.
		r = Range.valueOf("Sheet1:Sheet3!C4");
		assertEquals("Sheet1", r.getFirstSheetName());
		assertEquals("Sheet3", r.getLastSheetName());
		assertEquals("Sheet1:Sheet3!C4", Range.valueOf(r.toString()).toString());

		// the XML form with a double-quoted sheet and '.' is written back in the '!' form
		assertEquals("Sheet1!$A$1:$A$10", Range.valueOf("\"Sheet1\".$A$1:$A$10").toString());
	}

	@Test
	public void rangeWithoutSheetHasNoSheetNames() throws ParseException {
		// Corners given in reverse order are put in order, so B3:A1 prints as A1:B3.
		Range r = Range.valueOf("B3:A1");
		assertNull(r.getFirstSheetName());
		assertNull(r.getLastSheetName());
		assertEquals("A1:B3", r.toString());
	}

	@Test
	public void malformedRangesAreRefused() {
		// An unclosed quote, a closing quote with no '!', a bare word and a sheet with no cell
		// must each throw; otherwise fail reports the offending string.
		String[] bad = { "'Sheet1!A1", "'Sheet1'A1", "TRUE", "Sheet1!" };
		for (int i = 0; i < bad.length; i++) {
			try {
				Range.valueOf(bad[i]);
				fail(bad[i]);
			} catch (ParseException expected) {
			}
		}
	}

	@Test
	public void convertersReadAndWriteValues() {
		NumberConverter number = new NumberConverter();
		// Exponent notation is accepted: "1e3" gives the Double 1000.0.
		assertEquals(1000.0, number.valueOf("1e3"));
		assertEquals("12.5", number.toString(12.5));

		Date date = (Date) new DateConverter().valueOf("2024-03-05");
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		assertEquals(2024, c.get(Calendar.YEAR));
		// Calendar months are zero-based, so March is the constant, not 3.
		assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
		assertEquals(5, c.get(Calendar.DAY_OF_MONTH));

		BooleanConverter bool = new BooleanConverter();
		assertEquals(Boolean.TRUE, bool.valueOf(" Yes "));
		assertEquals("FALSE", bool.toString(Boolean.FALSE));
		// the answer takes the style of the old value
		assertEquals("no", bool.valueOf(Boolean.FALSE, null, "yes"));
	}

	@Test
	public void dateConverterListsTheUsPatternsOnceUnderAUsDefault() {
		final List messages = new ArrayList();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger log = Logger.getLogger(DateConverter.class.getName());
		Locale locale = Locale.getDefault();
		// The expected count holds for a US default, so the locale is set before main runs, and
		// the caller's locale is saved first.
		Locale.setDefault(Locale.US);
		log.setLevel(Level.FINER);
		log.addHandler(handler);
		try {
			DateConverter.main(new String[0]);
		} finally {
			log.removeHandler(handler);
			// A null level makes the logger inherit its parent's level again, so FINER output does
			// not leak into later tests.
			log.setLevel(null);
			Locale.setDefault(locale);
		}
		// 5 date styles times 5 time styles, for US alone
		assertEquals("count=25", messages.get(messages.size() - 1));
	}

	@Test
	public void failingConversionsThrow() {
		try {
			// Each converter must signal unreadable text by exception rather than by returning
			// null.
			new NumberConverter().valueOf("abc");
			fail();
		} catch (ConvertException expected) {
		}
		try {
			new DateConverter().valueOf("not a date");
			fail();
		} catch (ConvertException expected) {
		}
		try {
			new BooleanConverter().valueOf("maybe");
			fail();
		} catch (ConvertException expected) {
		}
	}
}
