package com.syvotia.swing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

/**
 * Table model and work book Input/Output class
 */
public class ModelIO {

  private static final Logger log = Logger.getLogger(ModelIO.class.getName());

  private static IWorkBookIO workBookIO;
  private static ITableModelIO tableModelIO;

  /**
   * "delimiter-string"(String): The delimiter string.
   */
  public static final String DELIMITER_STRING = "delimiter-string";
  /**
   * "enable-loose-format"(Boolean): The values can include characters not in quote.
   */
  public static final String ENABLE_LOOSE_FORMAT = "enable-loose-format";
  /**
   * "preferred-work-book-api"(String): Preferred Work book API name, used if multiple APIs are found.
   */
  public static final String PREFERRED_WORK_BOOK_API = "preferred-work-book-api";
  /**
   * "quote-char"(Character): The quote character for CSV.
   */
  public static final String QUOTE_CHAR = "quote-char";
  /**
   * "progress-bar"(JProgressBar): JProgressBar or JOptionPane.
   */
  public static final String PROGRESS_BAR = "progress-bar";
  /**
   * "url-object" (URL or File): The URL which to read or to write. This property is added automatically by the
   * File and URL methods.
   */
  public static final String URL_OBJECT = "url-object";
  /**
   * The same name serves as the parameter map key and as the HTTP request property name.
   */
  private static final String FILE_NAME_KEY = "fileName";

  // The implementations are optional and loaded reflectively; a missing one is only logged.
  static {
    // The two loads are in separate try blocks, so a failure of one leaves the other usable. The
    // class needs an accessible no-argument constructor and must implement the interface, or the
    // cast fails. Any Exception leaves the field null, but an Error such as NoClassDefFoundError
    // is not caught here.
    try {
      final Class clazz = Class.forName("com.syvotia.swing.TableModelIO");
      tableModelIO = (ITableModelIO) clazz.newInstance();
    } catch (Exception ex) {
      if (log.isLoggable(Level.FINEST)) { log.log(Level.FINEST, "TableModelIO cannot found"); }
    }

    try {
      final Class clazz = Class.forName("com.syvotia.swing.WorkBookIO");
      workBookIO = (IWorkBookIO) clazz.newInstance();
    } catch (Exception ex) {
      if (log.isLoggable(Level.FINEST)) { log.log(Level.FINEST, "WorkBookIO cannot found"); }
    }
  }

  /**
   * All members are static, so no instance is needed.
   */
  private ModelIO () { }

  /**
   * Read the input and translate to the table model.
   *
   *
   * @param file Source file
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return TableModel operated
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   * @see #URL_OBJECT
   */
  public static TableModel readTableModel(File file, String formatName, Map parameter) throws IOException {
    if (file == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }

    // This overwrites any URL_OBJECT entry in the caller's map with the File. So parameter must be
    // non-null and mutable, and the entry stays in the map after the call. The Reader and stream
    // overloads never set this key, so whatever the caller put there is passed through unchanged.
    parameter.put(URL_OBJECT, file);

    // FileReader decodes with the platform default charset, so the same CSV file can read
    // differently on machines with different defaults.
    return tableModelIO.readTableModel(new FileReader(file), formatName, parameter);
  }

  /**
   * Read the input and translate to the table model.
   *
   *
   * @param in Source stream
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return TableModel operated
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   */
  public static TableModel readTableModel(InputStream in, String formatName, Map parameter) throws IOException {
    if (in == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    // InputStreamReader uses the platform default charset.
    return tableModelIO.readTableModel(new InputStreamReader(in), formatName, parameter);
  }
  /**
   * Read the input and translate to the table model.
   *
   *
   * @param reader Source reader
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return TableModel operated
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   */
  public static TableModel readTableModel(Reader reader, String formatName, Map parameter) throws IOException {
    if (reader == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    return tableModelIO.readTableModel(reader, formatName, parameter);
  }
  
  /**
   * Read the input and translate to the table model.
   *
   *
   * @param url Source url
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return TableModel operated
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   * @see #URL_OBJECT
   */
  public static TableModel readTableModel(URL url, String formatName, Map parameter) throws IOException {
    if (url == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    parameter.put(URL_OBJECT, url);
    // The stream is opened only after URL_OBJECT is set, so the map is already changed if opening
    // fails with an IOException.
    final InputStream in = url.openStream();
    return tableModelIO.readTableModel(new InputStreamReader(in), formatName, parameter);
  }

  /**
   * Read the input and translate to the work book.
   *
   *
   * @param file Source file
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return Work Book
   * @throws IOException if I/O error occurs.
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   * @see #URL_OBJECT
   */
  public static WorkBook readWorkBook(File file, String formatName, Map parameter) throws IOException {
    if (file == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }

    parameter.put(URL_OBJECT, file);
    // Work books are read from raw bytes, not from a Reader, so no charset decoding is applied
    // before workBookIO.
    final InputStream in = new FileInputStream(file);
    return workBookIO.readWorkBook(in, formatName, parameter);
  }

  /**
   * Read the input and translate to the work book.
   *
   *
   * @param in Source stream
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return Work Book
   * @throws IOException if I/O error occurs.
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   */
  public static WorkBook readWorkBook(InputStream in, String formatName, Map parameter) throws IOException {
    if (in  == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    return workBookIO.readWorkBook(in, formatName, parameter);
  }

  /**
   * Read the input and translate to the work book.
   *
   *
   * @param url Source URL
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @return Work Book
   * @throws IOException if I/O error occurs.
   * @see #ENABLE_LOOSE_FORMAT
   * @see #PREFERRED_WORK_BOOK_API
   * @see #URL_OBJECT
   */
  public static WorkBook readWorkBook(URL url, String formatName, Map parameter) throws IOException {
    if (url  == null  || formatName == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    parameter.put(URL_OBJECT, url);
    final InputStream in = url.openStream();
    return workBookIO.readWorkBook(in, formatName, parameter);
  }
  
  /**
   * Write the table model to the output.
   *
   *
   * @param table Model to translate
   * @param formatName Format indicator: "csv" or "tsv" (Can not translate to "excel")
   * @param parameter Parameters to control
   * @param file Outputs to
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   * @see #QUOTE_CHAR
   * @see #URL_OBJECT
   */
  public static void writeTableModel(TableModel table, String formatName, Map parameter, File file) throws IOException {
    if (table == null  || formatName == null || file == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    parameter.put(URL_OBJECT, file);
    final Writer out = new FileWriter(file);
    tableModelIO.writeTableModel(table, formatName, parameter, out);
  }

  /**
   * Write the table model to the URL connection and log the response.
   *
   *
   * @param table Model to translate
   * @param formatName Format indicator: "csv" or "tsv" (Can not translate to "excel")
   * @param parameter Parameters to control
   * @param url Outputs to
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   * @see #URL_OBJECT
   */
  public static void writeTableModel(TableModel table, String formatName, Map parameter, URL url) throws IOException {
    if (table == null  || formatName == null || url == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    parameter.put(URL_OBJECT, url);
    final URLConnection con = url.openConnection();
    // Request properties have to be set before the connection is opened, and getOutputStream opens
    // it. So the header goes first, or URLConnection rejects it with an IllegalStateException.
    writeHeader(con, parameter);
    // doOutput must be true before getOutputStream is called. With the default of false, writing
    // to the connection is refused.
    con.setDoOutput(true);
    final OutputStream out = con.getOutputStream();
    // The connection's stream is wrapped by the OutputStream overload in an OutputStreamWriter
    // using the default charset.
    writeTableModel(table, formatName, parameter, out);
    // The response is read only after the body has been written. For HTTP URLs this read is what
    // completes the request. The log shows the reply lines, for example a status page from the
    // server.
    final InputStream in = con.getInputStream();
    printOutput(in);
  }

  /**
   * Write the table model to the output.
   *
   *
   * @param table Model to translate
   * @param formatName Format indicator: "csv" or "tsv" (Can not translate to "excel")
   * @param parameter Parameters to control
   * @param out Outputs stream
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   */
  public static void writeTableModel(TableModel table, String formatName, Map parameter, OutputStream out) throws IOException {
    if (table == null  || formatName == null || out == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    // The text is encoded with the platform default charset.
    tableModelIO.writeTableModel(table, formatName, parameter, new OutputStreamWriter(out));
  }
  /**
   * Write the table model to the output.
   *
   *
   * @param table Model to translate
   * @param formatName Format indicator: "csv" or "tsv" (Can not translate to "excel")
   * @param parameter Parameters to control
   * @param out Outputs writer
   * @throws IOException if I/O error occurs.
   * @see #DELIMITER_STRING
   */
  public static void writeTableModel(TableModel table, String formatName, Map parameter, Writer out) throws IOException {
    if (table == null  || formatName == null || out == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    tableModelIO.writeTableModel(table, formatName, parameter, out);
  }

  /**
   * Write the work book to the output.
   *
   *
   * @param workBook Model to translate
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @param file Outputs to
   * @throws IOException if I/O error occurs.
   * @see #PREFERRED_WORK_BOOK_API
   * @see #URL_OBJECT
   */
  public static void writeWorkBook(WorkBook workBook, String formatName, Map parameter, File file) throws IOException {
    if (workBook == null  || formatName == null || file == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    parameter.put(URL_OBJECT, file);
    final OutputStream out = new FileOutputStream(file);
    workBookIO.writeWorkBook(workBook, formatName, parameter, out);
  }
  /**
   * Write the work book to the URL connection and log the response.
   *
   *
   * @param workBook Model to translate
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @param url Outputs to
   * @throws IOException if I/O error occurs.
   * @see #PREFERRED_WORK_BOOK_API
   * @see #URL_OBJECT
   */
  public static void writeWorkBook(WorkBook workBook, String formatName, Map parameter, URL url) throws IOException {
    if (workBook == null  || formatName == null || url == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    parameter.put(URL_OBJECT, url);
    final URLConnection con = url.openConnection();
    writeHeader(con, parameter);
    con.setDoOutput(true);
    final OutputStream out = con.getOutputStream();
    workBookIO.writeWorkBook(workBook, formatName, parameter, out);
    // Same order as the table model upload: header, doOutput, body, then the response.
    final InputStream in = con.getInputStream();
    printOutput(in);
  }

  // Passes a "fileName" parameter, if given as a String, on as a request property.
  private static void writeHeader(URLConnection con, Map parameter) {
    // Only a String value is sent as the "fileName" request property. A missing key or any other
    // type adds no header.
    final Object obj = parameter.get(FILE_NAME_KEY);
    if (obj instanceof String) {
      final String fileName = (String) obj;
      con.setRequestProperty(FILE_NAME_KEY, fileName);
    }
  }

  // Reads the whole response and logs it line by line.
  private static void printOutput(InputStream in) throws IOException {
    final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    // The response is read to its end whatever the log level. Only the logging of each line
    // depends on FINER being enabled.
    try {
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        if (log.isLoggable(Level.FINER)) { log.log(Level.FINER, line); }
      }
    } finally {
      reader.close();
    }
  }

  /**
   * Write the work book to the output.
   *
   *
   * @param workBook Model to translate
   * @param formatName Format indicator: "csv", "tsv" or "excel(experimental)"
   * @param parameter Parameters to control
   * @param out Outputs stream
   * @throws IOException if I/O error occurs.
   * @see #PREFERRED_WORK_BOOK_API
   */
  public static void writeWorkBook(WorkBook workBook, String formatName, Map parameter, OutputStream out) throws IOException {
    if (workBook == null  || formatName == null || out == null) { throw new IllegalArgumentException("parameter cannot be null"); }
    workBookIO.writeWorkBook(workBook, formatName, parameter, out);
  }

  /**
   * Both interfaces are package-private. The classes loaded by name in the static block must be in
   * this package to implement them.
   */
  interface IWorkBookIO {
    WorkBook readWorkBook(InputStream in, String formatName, Map parameter) throws IOException;
    void writeWorkBook(WorkBook workBook, String formatName, Map parameter, OutputStream out) throws IOException;
  }
  interface ITableModelIO {
    TableModel readTableModel(Reader in, String formatName, Map parameter) throws IOException;
    void writeTableModel(TableModel table, String formatName, Map parameter, Writer out) throws IOException;
  }
  
}
