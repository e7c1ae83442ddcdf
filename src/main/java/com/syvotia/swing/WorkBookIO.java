/*
 * Reads and writes WorkBook models by choosing a format handler at runtime. The find methods check
 * whether a third-party library class can be loaded, create the matching reader or writer by
 * reflection, and return the candidates in preference order. The public methods use only the first
 * candidate. For "xls", the order depends on the "preferred-work-book-api" option, which is read
 * through getStringOption. No fields are kept, so calls need no particular order.
 */
package com.syvotia.swing;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class WorkBookIO implements ModelIO.IWorkBookIO {

	public WorkBookIO() {
	}

	/**
	 * Format names match case-insensitively. A null name makes findReaders throw
	 * IllegalArgumentException. A name with no loadable reader, such as "pdf" or "csv", throws
	 * UnsupportedOperationException. Only the first reader is tried, so if it fails, later
	 * candidates are not used.
	 */
	public WorkBook readWorkBook(InputStream input, String formatName,
			Map options) throws IOException {
		Iterator readers = WorkBookIO.findReaders(formatName, options);
		if (readers.hasNext()) {
			ModelReader reader = (ModelReader) readers.next();
			WorkBook model = reader.readModel(input, options);
			return model;
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Works like readWorkBook, but "pdf" is also accepted when the iText Document class can be
	 * loaded.
	 */
	public void writeWorkBook(WorkBook model, String formatName, Map options,
			OutputStream output) throws IOException {
		Iterator writers = WorkBookIO.findWriters(formatName, options);
		if (writers.hasNext()) {
			WorkBookWriter writer = (WorkBookWriter) writers.next();
			writer.writeModel(model, options, output);
		} else {
			throw new UnsupportedOperationException();			
		}

	}

	/**
	 * Each library is probed in its own try block, so a missing jxl still lets the HSSF reader be
	 * offered. A failure is printed rather than thrown, and that candidate is simply left out. The
	 * list holds reader instances, not class names.
	 */
	private static Iterator findReaders(String formatName, Map options) {
		if (formatName == null) {
			throw new IllegalArgumentException("formatName == null!");
		}
		List builtinReaderClassNames = new ArrayList(2);
		if (formatName.equalsIgnoreCase("xls")) {
			Object jxlReader = null;
			Object hssfReader = null;
			try {
				// Probing the library class first means an absent library shows up as a
				// ClassNotFoundException, which is caught here, before the reader class is
				// touched.
				Class.forName("jxl.Workbook");
				jxlReader = Class.forName("com.syvotia.swing.JXLWorkBookReader")
						.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
				hssfReader = Class.forName(
						"com.syvotia.swing.HSSFWorkBookReader").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For example, if the option is "org.apache.poi.hssf" and both libraries are present,
			// the result is [HSSF, JXL]. Any other value, including a non-String value, gives the
			// same jxl-first order as the default.
			String preferredApi = getStringOption(options,
					"preferred-work-book-api", "jxl");
			if ("jxl".equalsIgnoreCase(preferredApi)) {
				if (jxlReader != null)
					builtinReaderClassNames.add(jxlReader);
				if (hssfReader != null)
					builtinReaderClassNames.add(hssfReader);
			} else if ("org.apache.poi.hssf".equalsIgnoreCase(preferredApi)) {
				if (hssfReader != null)
					builtinReaderClassNames.add(hssfReader);
				if (jxlReader != null)
					builtinReaderClassNames.add(jxlReader);
			} else {
				if (jxlReader != null)
					builtinReaderClassNames.add(jxlReader);
				if (hssfReader != null)
					builtinReaderClassNames.add(hssfReader);
			}
		} else if (formatName.equalsIgnoreCase("xml")) {
			try {
				Object xmlReader = Class.forName(
						"com.syvotia.swing.XmlWorkBookReader").newInstance();
				builtinReaderClassNames.add(xmlReader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (formatName.equalsIgnoreCase("xlsx")) {
			try {
				Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
				Object ssReader = Class.forName(
						"com.syvotia.swing.SSWorkBookReader").newInstance();
				builtinReaderClassNames.add(ssReader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builtinReaderClassNames.iterator();
	}

	/**
	 * Mirrors findReaders and adds a "pdf" branch. Here the xls probe failures are dropped without
	 * printing a stack trace.
	 */
	private static Iterator findWriters(String formatName, Map options) {
		if (formatName == null) {
			throw new IllegalArgumentException("formatName == null!");
		}
		List builtinWriterClassNames = new ArrayList(2);
		if ("xls".equalsIgnoreCase(formatName)) {
			Object hssfWriter = null;
			Object jxlWriter = null;
			try {
				Class.forName("jxl.Workbook");
				jxlWriter = Class.forName("com.syvotia.swing.JXLWorkBookWriter")
						.newInstance();
			} catch (Exception e) {
			}
			try {
				Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
				hssfWriter = Class.forName(
						"com.syvotia.swing.HSSFWorkBookWriter").newInstance();
			} catch (Exception e) {
			}
			String preferredApi = getStringOption(options,
					"preferred-work-book-api", "jxl");
			if ("jxl".equalsIgnoreCase(preferredApi)) {
				if (jxlWriter != null)
					builtinWriterClassNames.add(jxlWriter);
				if (hssfWriter != null)
					builtinWriterClassNames.add(hssfWriter);
			} else if ("org.apache.poi.hssf".equalsIgnoreCase(preferredApi)) {
				if (hssfWriter != null)
					builtinWriterClassNames.add(hssfWriter);
				if (jxlWriter != null)
					builtinWriterClassNames.add(jxlWriter);
			} else {
				if (jxlWriter != null)
					builtinWriterClassNames.add(jxlWriter);
				if (hssfWriter != null)
					builtinWriterClassNames.add(hssfWriter);
			}
		} else if (formatName.equalsIgnoreCase("xml")) {
			try {
				Object xmlWriter = Class.forName(
						"com.syvotia.swing.XmlWorkBookWriter").newInstance();
				builtinWriterClassNames.add(xmlWriter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (formatName.equalsIgnoreCase("xlsx")) {
			try {
				Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
				Object ssWriter = Class.forName(
						"com.syvotia.swing.SSWorkBookWriter").newInstance();
				builtinWriterClassNames.add(ssWriter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (formatName.equalsIgnoreCase("pdf")) {
			try {
				Class.forName("com.lowagie.text.Document");
				Object pdfWriter = Class.forName(
						"com.syvotia.swing.ITextPdfWorkBookWriter").newInstance();
				builtinWriterClassNames.add(pdfWriter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builtinWriterClassNames.iterator();
	}

	/**
	 * Falls back to defaultValue when options is null, when the key is absent, or when the value
	 * is not a String. For example, a Boolean stored under the key yields "jxl".
	 */
	private static String getStringOption(Map options, String name,
			String defaultValue) {
		if (options == null) {
			return defaultValue;
		}
		Object value = options.get(name);
		if (value instanceof String) {
			return (String) value;
		} else {
			return defaultValue;
		}
	}
}
