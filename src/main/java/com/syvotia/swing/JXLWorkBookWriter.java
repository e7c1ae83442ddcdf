/*
 * Exports a WorkBook of Swing table models to the xls format through jxl. writeModel buffers the
 * output stream, creates a jxl workbook and hands it to fill. fill copies each sheet in order: it
 * converts default and per-row and per-column sizes from pixels, turns every model value into a
 * typed jxl cell with convert, and, for DataGridModel sheets, translates cell attributes with
 * fillStyle and merges spanned cells. Sheet selection and freeze panes are set next, and named
 * ranges are registered only after every sheet exists, because they look sheets up by name. The
 * workbook is written and closed before the stream itself is closed.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.NamedRange;
import com.syvotia.swing.cell.Range;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.Format;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.biff.DisplayFormat;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Blank;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes a workbook as an xls file using the jxl library.
 */
class JXLWorkBookWriter extends WorkBookWriter {

    /**
     * Shared logger for the class; writeModel logs one INFO line per export when that level is
     * enabled.
     */
    private static final Logger log = Logger.getLogger(JXLWorkBookWriter.class.getName());

    /**
     * Every failure is printed and rethrown as an IOException, and the stream passed in is closed
     * in every case, including success, so callers must not write to it afterwards.
     */
    @Override
    public void writeModel(WorkBook book, Map properties, OutputStream os) throws IOException {
        if (log.isLoggable(Level.INFO)) {
            log.info("jxl write workbook...");
        }
        try {
            // The stream is wrapped only when it is not already buffered, so an existing
            // BufferedOutputStream is not wrapped twice; closing the wrapper later also closes the
            // caller's stream.
            if (!(os instanceof BufferedOutputStream)) {
                os = new BufferedOutputStream(os);
            }
            WritableWorkbook newBook = Workbook.createWorkbook(os);

            // Failures while filling are rethrown as an IOException without a message, and the
            // outer catch then wraps that again, so the caller sees a null message in that case.
            try {
                fill(newBook, book);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException();
            }

            // write must come before close: jxl produces the file only when write is called, and
            // close finishes the workbook.
            newBook.write();
            newBook.close();

        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Sheets are created at the same index they have in the WorkBook, so that index also matches
     * getSelectedIndex. Cells are written row by row, and each cell receives its style and lock
     * state before addCell.
     */
    private void fill(WritableWorkbook newBook, WorkBook book) throws WriteException {
        int sheetCount = book.getSheetCount();

        for (int i = 0; i < sheetCount; i++) {
            WorkSheet sheet = book.getSheet(i);
            TableModel model = sheet.getModel();
            boolean datagrid = (model instanceof DataGridModel);
            DataGridModel dataGridModel = null;
            if (datagrid) {
                dataGridModel = (DataGridModel) model;
            }
            WritableSheet newSheet = newBook.createSheet(sheet.getName(), i);
            SheetSettings settings = newSheet.getSettings();
            SizeModel rowSizeModel = sheet.getRowSizeModel();
            SizeModel columnSizeModel = sheet.getColumnSizeModel();
            // When a sheet has no size model, 16 px rows and 75 px columns are used, and both
            // converters map exactly these values to jxl defaults of 240 twentieths of a point and
            // 8 characters.
            int defaultRowHeight = (rowSizeModel == null) ? 16 : rowSizeModel.getSize();
            int defaultColumnWidth = (columnSizeModel == null) ? 75 : columnSizeModel.getSize();
            settings.setDefaultRowHeight(convertRowHeight(defaultRowHeight));
            settings.setDefaultColumnWidth(convertColumnWidth(defaultColumnWidth));
            int rowCount = model.getRowCount();
            for (int j = 0; j < rowCount; j++) {
                newSheet.getRowView(j);
                if (rowSizeModel != null) {
                    newSheet.setRowView(j, convertRowHeight(rowSizeModel.getSize(j)));
                }

                boolean columnView = false;
                int columnCount = model.getColumnCount();
                for (int k = 0; k < columnCount; k++) {
                    if (!columnView) {
                        newSheet.getColumnView(k);
                        if (columnSizeModel != null) {
                            int width = convertColumnWidth(columnSizeModel.getSize(k));
                            newSheet.setColumnView(k, width);
                        }
                    }
                    Object value = model.getValueAt(j, k);
                    Object cell = convert(value, j, k);

                    // Only a DataGridModel carries per-cell attributes; plain TableModels are
                    // exported as values alone.
                    if (datagrid) {
                        AttributeSet attributes = dataGridModel.getCellAttributes(j, k);
                        if (attributes != null && attributes.getAttributeCount() > 0) {
                            // An empty but styled cell still needs a jxl cell to carry its format,
                            // so a Blank is created at column k, row j, in that order, as jxl
                            // expects.
                            if (cell == null) {
                                cell = new Blank(k, j);
                            }
                            fillStyle(newSheet, attributes, (WritableCell) cell);
                        }
                    }
                    if (cell != null) {
                        boolean editable = model.isCellEditable(j, k);
                        // Read-only cells get a locked format. fillStyle builds a new format for
                        // each cell, so locking it does not change any other cell that shares the
                        // same style.
                        if (!editable) {
                            WritableCellFormat format = (WritableCellFormat) ((WritableCell) cell).getCellFormat();
                            // A cell that has not been styled may not yet have a format of its
                            // own, so one is created and attached before it is locked.
                            if (format == null) {
                                format = new WritableCellFormat();
                                ((WritableCell) cell).setCellFormat(format);
                            }
                            try {
                                format.setLocked(true);
                            } catch (Exception ex) {

                            }

                        }
                    }
                    if (cell != null) {
                        newSheet.addCell((WritableCell) cell);
                    }
                }
                columnView = true;
            }
            if (datagrid) {
                // Spans are merged only after all cells of the sheet have been added.
                com.syvotia.swing.cell.Cell[] spans = dataGridModel.getSpannedCells();
                fillSpan(newSheet, spans);
            }

            if (settings != null) {
                // Only the sheet whose index equals the book's selected index is marked as
                // selected.
                if (book.getSelectedIndex() == i) {
                    settings.setSelected(true);
                }
                settings.setHorizontalFreeze(sheet.getFreezeColumn());
                settings.setVerticalFreeze(sheet.getFreezeRow());
            }
            // evaluation notice below the data when no valid license is present
            boolean validLicense = LicenseWorkBookIO.getInstance().verifyLicense();
            // When license verification fails, a notice label is placed in column 0 of the row
            // just below the last model row, which is row index getRowCount().
            if (!validLicense) {
                String value = "http://www.vendor.example - JComponentPack Evaluation Version";
                WritableCell cell = convert(value, model.getRowCount(), 0);
                newSheet.addCell(cell);
            }
        }
        //添加名称域
        if (book.getNamedRangeList() != null) {
            // Named ranges are written last because writeNamedRangeList resolves sheets by name
            // through the new workbook, and those sheets exist only after the loop has finished.
            writeNamedRangeList(book.getNamedRangeList(), newBook);
        }
    }

    /**
     * Each Range of a NamedRange is registered under the same name. It goes on its first sheet and
     * also on its last sheet when that differs; sheets in between get no area. A sheet name that
     * the workbook cannot find is skipped without error.
     */
    private void writeNamedRangeList(List names, WritableWorkbook book) {
        for (Iterator it = names.iterator(); it.hasNext();) {
            NamedRange cell = (NamedRange)it.next();
            String name = cell.getName();

            Range[] ranges = cell.getRangeArray();
            for (int j = 0; j < ranges.length; j++) {
                Range range = ranges[j];
                com.syvotia.swing.cell.Cell rangeCell = range.getCell();
                String firstSheetName = range.getFirstSheetName();
                String lastSheetName = range.getLastSheetName();

                WritableSheet sheet = book.getSheet(firstSheetName);
                //第一个sheet
                if (sheet != null) {
                    // jxl takes column before row, so the rectangle is passed as first column,
                    // first row, last column, last row.
                    book.addNameArea(name, sheet, rangeCell.getFirstColumn(), rangeCell.getFirstRow(), rangeCell.getLastColumn(), rangeCell.getLastRow());
                }
                // 有第二个Sheet的情况
                if (lastSheetName != null && !firstSheetName.equals(lastSheetName)) {
                    sheet = book.getSheet(lastSheetName);
                    if (sheet != null) {
                        book.addNameArea(name, sheet, rangeCell.getFirstColumn(), rangeCell.getFirstRow(), rangeCell.getLastColumn(), rangeCell.getLastRow());
                    }
                }

            }
        }
    }


    //rowHeight is pixels height here, jxl seems uses 1/20th of point.
    private int convertRowHeight(int rowHeight) {
        // The default 16 px maps to 240, which is 12 points; the general formula below gives the
        // same value, (16 - 4) * 20 = 240.
        if (rowHeight == 16) {
            return 240;
        }
        // The pixel height, less 4, is converted to twentieths of a point, the inverse of the
        // reader's height plus its two margins. For example, 20 px gives (20 - 4) * 20 = 320,
        // which is 16 points.
        return (rowHeight - 4) * 20;
    }

    //jxl column width is the number of characters of the zero digit character (0)
    private int convertColumnWidth(int columnWidth) {
        // 75 px maps to 8 characters, the same result as the general case.
        if (columnWidth == 75) {
            return 75 * 8 / 75;
        }
        // Pixels are scaled at 75 px per 8 characters using integer division, which truncates: 150
        // px gives 1200 / 75 = 16, 100 px gives 800 / 75 = 10, and anything below 10 px gives 0.
        return columnWidth * 8 / 75;
    }

    /**
     * Maps a model value to a jxl cell at row r and column c; jxl constructors take the column
     * first. A null value returns null, and fill then writes no cell unless the cell has a style.
     */
    private WritableCell convert(Object v, int r, int c) {
        if (v instanceof java.lang.Boolean) {
            return new jxl.write.Boolean(c, r, ((java.lang.Boolean) v).booleanValue());
        } else if (v instanceof java.lang.Number) {
            // Every Number, including Long and BigDecimal, is stored as a double, so integers
            // above 2^53 lose precision.
            return new jxl.write.Number(c, r, ((java.lang.Number) v).doubleValue());
        } else if (v instanceof java.util.Date) {
            return new DateTime(c, r, (java.util.Date) v);
        } else if (v instanceof Formula) {
            return new jxl.write.Formula(c, r, v.toString());
        } else if (v != null) {
            // Any other object becomes a text label from its toString.
            String s = v.toString();
            return new Label(c, r, s);
        }

        return null;
    }

    /**
     * Merges each span's rectangle on the sheet, passing column before row as jxl expects.
     */
    private void fillSpan(WritableSheet newSheet, com.syvotia.swing.cell.Cell[] spans) throws WriteException {
        for (int i = 0; i < spans.length; i++) {
            com.syvotia.swing.cell.Cell span = spans[i];
            newSheet.mergeCells(span.getFirstColumn(), span.getFirstRow(),
                    span.getLastColumn(), span.getLastRow());
        }
    }

    /**
     * Builds one new WritableCellFormat for the cell. A font is gathered from the attributes
     * first, then a display format, because jxl's format constructors take both. After that come
     * background, alignments, borders, the comment, the hyperlink, and finally the format is
     * attached to the cell.
     */
    private void fillStyle(WritableSheet sheet, AttributeSet attributes, WritableCell cell) throws WriteException {
        WritableFont font = null;
        DisplayFormat format = null;
        //FontName,AND FontSize
        WritableFont.FontName name = WritableFont.ARIAL;
        // Four known family names map to jxl's built-in font names; any other family is passed
        // through createFont by name, and with no family attribute Arial is used.
        if (attributes.isDefined(StyleConstants.FontFamily)) {
            String family = StyleConstants.getFontFamily(attributes);
            if ("Times New Roman".equals(family)) {
                name = WritableFont.TIMES;
            } else if ("Courier New".equals(family)) {
                name = WritableFont.COURIER;
            } else if ("Tahoma".equals(family)) {
                name = WritableFont.TAHOMA;
            } else if ("Arial".equals(family)) {
                name = WritableFont.ARIAL;
            } else {
                name = WritableFont.createFont(family);
            }
        }
        if (attributes.isDefined(StyleConstants.FontSize)) {
            int size = StyleConstants.getFontSize(attributes);
            if (font == null) {
                // The AWT size is reduced by two, so an AWT size of 12 becomes a jxl size of 10. A
                // size of 2 or less creates no font here, and any later style attribute then
                // starts from a size-10 font.
                size = size - 2;//jxl font is two points smaller than the AWT size
                if (size > 0) {
                    font = new WritableFont(name, size);
                }
            }

        }
        //FontStyle
        if (attributes.isDefined(StyleConstants.Bold)) {
            // Each style attribute below creates a size-10 font of the chosen family when no font
            // exists yet, so a bold-only cell gets a 10-point bold font.
            if (font == null) {
                font = new WritableFont(name, 10);
            }
            boolean bold = StyleConstants.isBold(attributes);
            if (bold) {
                font.setBoldStyle(WritableFont.BOLD);
            } else {
                font.setBoldStyle(WritableFont.NO_BOLD);
            }
        }
        if (attributes.isDefined(StyleConstants.Italic)) {
            if (font == null) {
                font = new WritableFont(name, 10);
            }
            boolean italic = StyleConstants.isItalic(attributes);
            font.setItalic(italic);
        }
        if (attributes.isDefined(StyleConstants.Underline)) {
            if (font == null) {
                font = new WritableFont(name, 10);
            }
            boolean underline = StyleConstants.isUnderline(attributes);
            if (underline) {
                font.setUnderlineStyle(UnderlineStyle.SINGLE);
            } else {
                font.setUnderlineStyle(UnderlineStyle.NO_UNDERLINE);
            }
        }
        // The CellStyle underline style is applied after the plain Underline flag, so when both
        // are present this one takes effect.
        CellStyle.UnderlineStyle underlineStyle = CellStyle.getUnderlineStyle(attributes);
        if (underlineStyle != null) {
            if (font == null) {
                font = new WritableFont(name, 10);
            }
            if (underlineStyle == CellStyle.UnderlineStyle.SINGLE) {
                font.setUnderlineStyle(UnderlineStyle.SINGLE);
            } else if (underlineStyle == CellStyle.UnderlineStyle.SINGLE_ACCOUNTING) {
                font.setUnderlineStyle(UnderlineStyle.SINGLE_ACCOUNTING);
            } else if (underlineStyle == CellStyle.UnderlineStyle.DOUBLE) {
                font.setUnderlineStyle(UnderlineStyle.DOUBLE);
            } else if (underlineStyle == CellStyle.UnderlineStyle.DOUBLE_ACCOUNTING) {
                font.setUnderlineStyle(UnderlineStyle.DOUBLE_ACCOUNTING);
            }
        }
        //VerticalAlign: subscript,Superscript,Normal
        if (attributes.isDefined(StyleConstants.Superscript)) {
            if (font == null) {
                font = new WritableFont(name, 10);
            }
            boolean superscript = StyleConstants.isSuperscript(attributes);
            if (superscript) {
                font.setScriptStyle(ScriptStyle.SUPERSCRIPT);
            } else {
                font.setScriptStyle(ScriptStyle.NORMAL_SCRIPT);
            }
        }
        // Subscript is handled after superscript, so when both are defined and true, the cell ends
        // up subscript.
        if (attributes.isDefined(StyleConstants.Subscript)) {
            if (font == null) {
                font = new WritableFont(name, 10);
            }
            boolean subscript = StyleConstants.isSubscript(attributes);
            if (subscript) {
                font.setScriptStyle(ScriptStyle.SUBSCRIPT);
            } else {
                font.setScriptStyle(ScriptStyle.NORMAL_SCRIPT);
            }
        }

        //FrontColor
        if (attributes.isDefined(StyleConstants.Foreground)) {
            Color color = StyleConstants.getForeground(attributes);
            Colour colour = convertColor(color);
            // Only colours that exactly match an entry in the jxl palette are applied; any other
            // foreground colour leaves the font unchanged.
            if (colour != null) {
                if (font == null) {
                    font = new WritableFont(WritableFont.ARIAL, 10);
                }
                font.setColour(colour);
            }
        }
        Format formatObject = CellStyle.getFormat(attributes);
        if (formatObject != null) {
            // Only SimpleDateFormat and DecimalFormat are translated, through their pattern
            // strings; other Format types give no display format.
            if (formatObject instanceof java.text.SimpleDateFormat) {
                String pattern = ((java.text.SimpleDateFormat) formatObject).toPattern();
                format = new DateFormat(pattern);
            } else if (formatObject instanceof java.text.DecimalFormat) {
                String pattern = ((java.text.DecimalFormat) formatObject).toPattern();
                format = new NumberFormat(pattern);
            }

        }

        // A new format replaces whatever the DateTime cell already had, so without this default a
        // date with no explicit pattern would be shown as a plain serial number.
        if (format == null && cell instanceof DateTime) {
            format = jxl.write.DateFormats.DEFAULT;
        }
        // The constructor is chosen by which parts were found: font and format, font only, format
        // only, or neither.
        jxl.write.WritableCellFormat newFormat = null;
        if (font != null) {
            if (format != null) {
                newFormat = new jxl.write.WritableCellFormat(font, format);
            } else {
                newFormat = new jxl.write.WritableCellFormat(font);
            }
        } else if (format != null) {
            newFormat = new jxl.write.WritableCellFormat(format);
        } else {
            newFormat = new jxl.write.WritableCellFormat();
        }

        // BackColor
        if (attributes.isDefined(StyleConstants.Background)) {
            Color color = StyleConstants.getBackground(attributes);
            Colour colour = convertColor(color);
            if (colour != null) {
                newFormat.setBackground(colour);
            }
        }
        //HAlignment
        if (attributes.isDefined(StyleConstants.Alignment)) {
            int align = StyleConstants.getAlignment(attributes);
            // Values 0 to 3 follow StyleConstants left, center, right and justified; any other
            // value keeps jxl's default alignment.
            switch (align) {
            case 0://StyleConstants.ALIGN_LEFT:
                newFormat.setAlignment(Alignment.LEFT);
                break;
            case 1://StyleConstants.ALIGN_CENTER:
                newFormat.setAlignment(Alignment.CENTRE);
                break;
            case 2://StyleConstants.ALIGN_RIGHT:
                newFormat.setAlignment(Alignment.RIGHT);
                break;
            case 3://StyleConstants.ALIGN_JUSTIFIED:
                newFormat.setAlignment(Alignment.JUSTIFY);
                break;
            default:
                break;
            }
        }

        // VAlignment
        if (attributes.isDefined(CellStyle.VERTICAL_ALIGNMENT)) {
            int verticalAlign = CellStyle.getVerticalAlignment(attributes);

            // Values 0 to 3 are read as top, centre, bottom and justify; any other value keeps the
            // default vertical alignment.
            switch (verticalAlign) {
            case 0:
                newFormat.setVerticalAlignment(VerticalAlignment.TOP);
                break;
            case 1:
                newFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
                break;
            case 2:
                newFormat.setVerticalAlignment(VerticalAlignment.BOTTOM);
                break;
            case 3:
                newFormat.setVerticalAlignment(VerticalAlignment.JUSTIFY);
                break;
            default:
                break;
            }

        }

        //top border
        CellStyle.Border topBorder = CellStyle.getTopBorder(attributes);
        if (topBorder != null) {
            // Each side found in the attributes gets its line style from convert(Stroke) and its
            // colour from convert(Paint).
            BorderLineStyle lineStyle = convert(topBorder.getStroke());
            Colour colour = convert(topBorder.getPaint());
            newFormat.setBorder(Border.TOP, lineStyle, colour);
        }
        //left border
        CellStyle.Border leftBorder = CellStyle.getLeftBorder(attributes);
        if (leftBorder != null) {
            BorderLineStyle lineStyle = convert(leftBorder.getStroke());
            Colour colour = convert(leftBorder.getPaint());
            newFormat.setBorder(Border.LEFT, lineStyle, colour);
        }
        //bottom border
        CellStyle.Border bottomBorder = CellStyle.getBottomBorder(attributes);
        if (bottomBorder != null) {
            BorderLineStyle lineStyle = convert(bottomBorder.getStroke());
            Colour colour = convert(bottomBorder.getPaint());
            newFormat.setBorder(Border.BOTTOM, lineStyle, colour);
        }
        //right border
        CellStyle.Border rightBorder = CellStyle.getRightBorder(attributes);
        if (rightBorder != null) {
            BorderLineStyle lineStyle = convert(rightBorder.getStroke());
            Colour colour = convert(rightBorder.getPaint());
            newFormat.setBorder(Border.RIGHT, lineStyle, colour);
        }

        CellStyle.Comment comment = CellStyle.getComment(attributes);
        if (comment != null) {
            // The cell's existing features are reused when present, so the comment is added to
            // them rather than replacing them.
            WritableCellFeatures cellFeatures = cell.getWritableCellFeatures();
            if (cellFeatures == null) {
                cellFeatures = new WritableCellFeatures();
                cell.setCellFeatures(cellFeatures);
            }
            cellFeatures.setComment(comment.getText());
        }
        // The format is attached before the hyperlink is added; the link is placed at the cell's
        // own row and column.
        cell.setCellFormat(newFormat);
        if (attributes.isDefined(CellStyle.HYPERLINK)) {
            CellStyle.Hyperlink link = CellStyle.getHyperlink(attributes);
            if (link != null) {
                int row = cell.getRow();
                int column = cell.getColumn();

                URL url = link.getLinkURL();
                WritableHyperlink whl = new WritableHyperlink(column, row, url);
                whl.setDescription(link.getDescription());
                sheet.addHyperlink(whl);
            }
        }
    }

    private jxl.format.BorderLineStyle convert(java.awt.Stroke storke) {
        return BorderLineStyle.THIN;
    }

    /**
     * Converts a border paint. Anything that is not a Color, or a colour with no exact palette
     * match, falls back to black.
     */
    private jxl.format.Colour convert(java.awt.Paint paint) {
        if (paint instanceof Color) {
            Color color = (Color) paint;
            Colour colour = convertColor(color);
            if (colour != null) {
                return colour;
            }
        }
        return Colour.BLACK;
    }

    /**
     * Linear search over jxl's palette that compares red, green and blue with each entry's default
     * RGB and ignores alpha. It returns the first exact match, or null when there is none.
     */
    private Colour convertColor(Color color) {
        Colour[] colours = Colour.getAllColours();
        for (int i = 0; i < colours.length; i++) {
            if (color.getRed() == colours[i].getDefaultRGB().getRed() &&
                color.getGreen() == colours[i].getDefaultRGB().getGreen() &&
                color.getBlue() == colours[i].getDefaultRGB().getBlue()) {
                return colours[i];
            }
        }
        return null;
    }

}
