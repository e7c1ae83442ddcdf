/*
 * Reads a binary Excel workbook through Apache POI HSSF and builds a WorkBook of WorkSheets, each
 * backed by a DefaultDataGridModel plus row-height and column-width size models. readModel drives
 * the work: for every sheet it walks rows and cells, asks getValue, getClass and getStyle for each
 * cell's value, class and Swing attribute set, and stores them in parallel row lists indexed by
 * row and column number. Merged regions are applied after the values are filled. Formulas are
 * calculated only once all sheets exist, and then the named ranges are attached. getStyle relies
 * on getColor for palette lookups and on createUrlFromAddress to turn hyperlink addresses into
 * URLs.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.NamedRange;
import com.syvotia.swing.cell.Range;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * HSSF WorkBook Reader
 */
class HSSFWorkBookReader extends WorkBookReader {

    private static final Logger log = Logger.getLogger(HSSFWorkBookReader.class
            .getName());

    /**
     * Reads one workbook from the stream. The map may carry a JProgressBar under "progress-bar"
     * and the document's File or URL under "url-object", which is used to resolve relative
     * hyperlinks. The stream is closed in the finally block, whether reading succeeds or throws.
     */
    public WorkBook readModel(InputStream is, Map map) throws IOException {
        if (log.isLoggable(Level.INFO)) {
            log.info("apache poi hssf read workbook...");
        }
        try {
            JProgressBar progressBar = null;
            if (map.get("progress-bar") instanceof JProgressBar) {
                progressBar = (JProgressBar) map.get("progress-bar");
            }
            Object urlObject = map.get("url-object");

            // The progress wrapper goes directly around the caller's stream, and the buffer is
            // added on top of it afterwards, so buffering never hides the reads from the wrapper.
            if (progressBar != null) {
                is = new ProgressInputStream(progressBar, is);
            }

            if (!(is instanceof BufferedInputStream)) {
                is = new BufferedInputStream(is);
            }

            List sheets = new ArrayList();
            POIFSFileSystem fs = new POIFSFileSystem(is);
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            // Starts from the workbook's recorded active index, but any sheet that reports itself
            // active overrides it; if several do, the last one wins.
            int activeSheetIndex = wb.getActiveSheetIndex();
            int sheetCount = wb.getNumberOfSheets();
            for (int i = 0; i < sheetCount; i++) {
                int maxRow = 0;
                int maxCol = 0;

                HSSFSheet sheet = wb.getSheetAt(i);
                if (sheet.isActive()) {
                    activeSheetIndex = i;
                }

                String name = wb.getSheetName(i);
                // getLastRowNum is zero-based, so a last row index of 9 gives 10 row slots.
                int rows = sheet.getLastRowNum() + 1;
                maxRow = Math.max(maxRow, rows);
                List rValue = new ArrayList(rows);
                List rAttr = new ArrayList(rows);
                List rClass = new ArrayList(rows);
                List rEditable = new ArrayList(rows);
                // The lists are pre-filled with nulls so set(index) works for any row; rows that
                // have no cells keep a null entry.
                List rEmpty = Collections.nCopies(rows, null);
                rValue.addAll(rEmpty);
                rAttr.addAll(rEmpty);
                rClass.addAll(rEmpty);
                rEditable.addAll(rEmpty);

                // The point height is truncated to int before padding, e.g. 12.75 pt becomes 12
                // and then 16 after convertRowHeight.
                int defaultRowHeight = (int) sheet.getDefaultRowHeightInPoints();
                defaultRowHeight = convertRowHeight(defaultRowHeight);
                int defaultColumnWidth = sheet.getDefaultColumnWidth();
                SizeModel rowSizeModel = null;

                Iterator rowIterator = sheet.rowIterator();
                while (rowIterator.hasNext()) {
                    HSSFRow row = (HSSFRow) rowIterator.next();
                    int rowIndex = row.getRowNum();
                    // getLastCellNum is one past the last cell index, or -1 for a row without
                    // cells; such rows are skipped and keep their null slot.
                    int cols = row.getLastCellNum();
                    if (cols == -1) {
                        continue;
                    }
                    maxCol = Math.max(maxCol, cols);
                    List cValue = new ArrayList(cols);
                    List cAttr = new ArrayList(cols);
                    List cClass = new ArrayList(cols);
                    List cEditable = new ArrayList(cols);
                    List cEmpty = Collections.nCopies(cols, null);
                    cValue.addAll(cEmpty);
                    cAttr.addAll(cEmpty);
                    cClass.addAll(cEmpty);
                    cEditable.addAll(cEmpty);

                    // The row size model is created lazily on the first row that has cells and is
                    // sized for all rows of the sheet; if no row has cells it stays null and the
                    // worksheet keeps its own default.
                    if (cols > 0 && rows > 0 && rowSizeModel == null) {
                        rowSizeModel = new DefaultSizeModel("Row Height", rows,
                                defaultRowHeight);
                    }

                    if (rowSizeModel != null) {
                        // Only heights that differ from the default are stored, e.g. 15 pt becomes
                        // 19, which differs from a default of 16; a zero height hides the row
                        // instead.
                        int rowHeight = (int) row.getHeightInPoints();
                        if (rowHeight > 0) {
                            rowHeight = convertRowHeight(rowHeight);
                            if (rowHeight != defaultRowHeight) {
                                rowSizeModel.setSize(rowIndex, rowHeight);
                            }
                        } else if (rowHeight == 0) {
                            rowSizeModel.setVisible(rowIndex, false);
                        }
                    }

                    Iterator cellIterator = row.cellIterator();
                    while (cellIterator.hasNext()) {
                        HSSFCell cell = (HSSFCell) cellIterator.next();
                        HSSFCellStyle cellStyle = cell.getCellStyle();
                        int columnIndex = cell.getColumnIndex();
                        Object value = getValue(cell);
                        Class clazz = getClass(cell);
                        AttributeSet attr = getStyle(cell, cellStyle, wb, clazz,
                                urlObject);
                        // A locked cell style maps to not editable, and an unlocked one to
                        // editable.
                        Boolean editable = cellStyle.getLocked() ? Boolean.FALSE
                                : Boolean.TRUE;

                        // columnIndex is always below cols because cols is one past the last cell
                        // index, so the pre-filled slot exists.
                        cValue.set(columnIndex, value);
                        cAttr.set(columnIndex, attr);
                        cClass.set(columnIndex, clazz);
                        cEditable.set(columnIndex, editable);
                    }

                    rValue.set(rowIndex, cValue);
                    rAttr.set(rowIndex, cAttr);
                    rClass.set(rowIndex, cClass);
                    rEditable.set(rowIndex, cEditable);
                }

                // If either dimension is zero, both are forced to zero, so the model is created
                // without cells.
                if (maxRow == 0 || maxCol == 0) {
                    maxCol = 0;
                    maxRow = 0;
                }

                //For empty worksheet maxCol is 0, maxCol=maxColumn+1;
                SizeModel columnSizeModel = new DefaultSizeModel(
                        "Column Width", maxCol, convertColumnWidth(defaultColumnWidth));
                // Columns whose width differs from the default are scaled down by 256 and then
                // converted, e.g. 2560 becomes 10 and then 10*75/8 = 93.
                for (int k = 0; k < maxCol; k++) {
                    int columnWidth = sheet.getColumnWidth(k);
                    if (columnWidth != defaultColumnWidth) {//only set a diff column
                        columnWidth = columnWidth / 256;
                        columnWidth = convertColumnWidth(columnWidth);
                        columnSizeModel.setSize(k, columnWidth);
                    }
                }

                DefaultDataGridModel model = new DefaultDataGridModel(maxRow,
                        maxCol);
                // Auto-calculation is off while the values are bulk-filled; the formulas are
                // calculated later, in one pass over all sheets.
                model.setAutoCalculateFormula(false);
                if (maxRow > 0 && maxCol > 0) {
                    // Cell takes the first row, last row, first column and last column, in that
                    // order, covering the whole sheet.
                    Cell area = new Cell(0, maxRow - 1, 0, maxCol - 1);
                    model.fillValue(area, asArray(rValue));
                    model.fillCellClass(area, asArray(rClass));
                    model.fillCellAttributes(area, asArray(rAttr));

                    // Spans are merged only after the values, classes and attributes are filled,
                    // and only on non-empty sheets.
                    Cell[] spans = getSpan(sheet);
                    setSpan(spans, model);
                }
                model.setAutoCalculateFormula(true);

                WorkSheet workSheet = new WorkSheet(name, model);
                if (rowSizeModel != null) {
                    workSheet.setRowSizeModel(rowSizeModel);
                }
                // columnSizeModel is always created above, so this check always passes.
                if (columnSizeModel != null) {
                    workSheet.setColumnSizeModel(columnSizeModel);
                }

                sheets.add(workSheet);
            }

            List namedRangeList = readNamedRangeList(wb);

            WorkSheet[] aSheets = (WorkSheet[]) sheets
                    .toArray(new WorkSheet[sheets.size()]);
            // The first exception from any sheet stops calculation for the remaining sheets. It is
            // logged only at FINEST, and the workbook is still returned.
            try {
                for (int i = 0; i < aSheets.length; i++) {
                    AbstractDataGridModel model = (AbstractDataGridModel) aSheets[i]
                            .getModel();
                    model.calculateFormula();
                }
            } catch (Exception e) {
                if (log.isLoggable(Level.FINEST)) {
                    log.log(Level.FINEST, "calculateFormula", e);
                }
            }

            WorkBook workBook = new WorkBook(aSheets);
            // -1 leaves the WorkBook's own default selection in place.
            if (activeSheetIndex != -1) {
                workBook.setSelectedIndex(activeSheetIndex);
            }
            workBook.setNamedRangeList(namedRangeList);
            return workBook;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Collects the workbook's defined names as NamedRange objects in a list obtained from
     * ModelFactory's default combo box model. Names whose reference fails to parse, with either
     * ParseException or EmptyStackException, are skipped without stopping the loop. The sheet name
     * is only logged, not stored.
     */
    private List readNamedRangeList(HSSFWorkbook book) {
        int nameCount = book.getNumberOfNames();
        List list = (List) ModelFactory.createDefaultComboBoxModel();
        for (int i = 0; i < nameCount; i++) {
            try {
                HSSFName hssfName = book.getNameAt(i);

                String name = hssfName.getNameName();
                String sheetName = hssfName
                        .getSheetName(); //sheetName might be null
                String ref = hssfName.getReference();

                if (log.isLoggable(Level.FINER)) {
                    log.log(Level.FINER, "name=" + name + ",sheetName="
                            + sheetName + ",ref=" + ref);
                }
                Range range = Range.valueOf(ref);
                NamedRange namedRange = new NamedRange(name, range);
                list.add(namedRange);

            } catch (ParseException ex) {
                if (log.isLoggable(Level.FINEST)) {
                    log.log(Level.FINEST, "readNamedRangeList", ex);
                }
            } catch (EmptyStackException e) {
                if (log.isLoggable(Level.FINEST)) {
                    log.log(Level.FINEST, "readNamedRangeList", e);
                }
            }
        }
        return list;
    }

    /**
     * Turns the list of per-row lists into an array for the model's fill methods; rows without
     * cells stay null elements.
     */
    private List[] asArray(List list) {
        return (List[]) list.toArray(new List[list.size()]);
    }

    /**
     * Maps POI's first/last row and column onto Cell's constructor order, so a region A1:B3
     * becomes rows 0-2 and columns 0-1.
     */
    private Cell convert(CellRangeAddress range) {
        return new Cell(range.getFirstRow(), range.getLastRow(), range
                .getFirstColumn(), range.getLastColumn());
    }

    /**
     * Merges every span into the model in array order.
     */
    private void setSpan(Cell[] spans, DataGridModel model) {
        for (int i = 0; i < spans.length; i++) {
            model.merge(spans[i]);
        }
    }

    /**
     * Returns one Cell per merged region, in the sheet's region index order; the array is empty
     * when there are none.
     */
    private Cell[] getSpan(HSSFSheet sheet) {
        Cell[] spans = new Cell[sheet.getNumMergedRegions()];
        for (int i = 0; i < spans.length; i++) {
            CellRangeAddress region = sheet.getMergedRegion(i);
            spans[i] = convert(region);
        }
        return spans;
    }

    /**
     * Chooses the column class that matches getValue's result: date-formatted numbers give Date,
     * other numbers give Number, booleans give Boolean and formulas give Formula. String, blank,
     * error and unrecognised types return null. The two methods must be changed together to stay
     * consistent.
     */
    private Class getClass(HSSFCell cell) {
        int type = cell.getCellType();
        switch (type) {
        case HSSFCell.CELL_TYPE_NUMERIC:
            boolean date = HSSFDateUtil.isCellDateFormatted(cell);
            if (date) {
                return Date.class;
            }
            return Number.class;
        case HSSFCell.CELL_TYPE_STRING:
            return null;
        case HSSFCell.CELL_TYPE_BLANK:
            return null;
        case HSSFCell.CELL_TYPE_BOOLEAN:
            return Boolean.class;
        case HSSFCell.CELL_TYPE_FORMULA:
            return Formula.class;
        case HSSFCell.CELL_TYPE_ERROR:
            return null;
        }
        return null;
    }

    /**
     * Returns the cell's value in the model's terms. Numeric cells give a Date or a Double,
     * strings give their plain text with rich formatting dropped, and booleans give the shared
     * Boolean constants. Formula cells give a parsed Formula rather than their cached result.
     * Blank, error and unrecognised cells give null.
     */
    private Object getValue(HSSFCell cell) {
        int type = cell.getCellType();
        switch (type) {
        case HSSFCell.CELL_TYPE_NUMERIC: {
            boolean date = HSSFDateUtil.isCellDateFormatted(cell);
            if (date) {
                return cell.getDateCellValue();
            } else {
                double d = cell.getNumericCellValue();
                return new Double(d);
            }
        }
        case HSSFCell.CELL_TYPE_STRING: {
            HSSFRichTextString rts = cell.getRichStringCellValue();
            return rts != null ? rts.getString() : null;
        }
        case HSSFCell.CELL_TYPE_BLANK:
            return null;
        case HSSFCell.CELL_TYPE_BOOLEAN: {
            boolean b = cell.getBooleanCellValue();
            if (b) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        case HSSFCell.CELL_TYPE_FORMULA: {
            String s = cell.getCellFormula();
            if (s != null) {
                // although it has equals sign, it might not be a formula,
                // could just be string that has equal sign
                // for example
                // ="<TD>Data Source:</TD><TD>"

                try {
                    // A ParseException is caught below, so formula text that cannot be parsed
                    // yields a null value instead of failing the whole read.
                    Formula formula = FormulaFactory.getDefault().createFormula(
                            s, null, true);
                    return formula;
                } catch (ParseException e) {
                    if (log.isLoggable(Level.FINEST)) {
                        log.log(Level.FINEST, "parse formula failed", e);
                    }
                    return null;
                }
            }
            return null;
        }
        case HSSFCell.CELL_TYPE_ERROR:
            return null;
        }
        return null;
    }

    /**
     * Translates an HSSF cell style, plus the cell's hyperlink and comment, into a new
     * SimpleAttributeSet for each cell. It returns null only when the style itself is null.
     * Palette colours are resolved through getColor, so any colour that is missing from the
     * palette is left unset or passed on as null.
     */
    private AttributeSet getStyle(HSSFCell hssfcell, HSSFCellStyle cellStyle, HSSFWorkbook wb,
            Class clazz, Object urlObject) {
        if (cellStyle == null) {
            return null;
        }
        HSSFPalette palette = wb.getCustomPalette();
        MutableAttributeSet attrs = new SimpleAttributeSet();
        // alignment
        int align = cellStyle.getAlignment();
        // General alignment, like any unrecognised value, sets no alignment attribute, so the
        // grid's own default applies.
        switch (align) {
            case HSSFCellStyle.ALIGN_LEFT:
                StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
                break;
            case HSSFCellStyle.ALIGN_CENTER:
                StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
                break;
            case HSSFCellStyle.ALIGN_RIGHT:
                StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_RIGHT);
                break;
            case HSSFCellStyle.ALIGN_GENERAL: { //default
                break;
            }
            case HSSFCellStyle.ALIGN_JUSTIFY: {
                StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_JUSTIFIED);
                break;
            }
        } //switch

        // verticalAlignment: top=0, middle=1, bottom=2, justified=3
        int verticalAlign = cellStyle.getVerticalAlignment();
        // Any vertical alignment outside these four cases sets no attribute.
        switch (verticalAlign) {
            case HSSFCellStyle.VERTICAL_BOTTOM:
                CellStyle.setVerticalAlignment(attrs, 2);
                break;
            case HSSFCellStyle.VERTICAL_TOP:
                CellStyle.setVerticalAlignment(attrs, 0);
                break;
            case HSSFCellStyle.VERTICAL_CENTER:
                CellStyle.setVerticalAlignment(attrs, 1);
                break;
            case HSSFCellStyle.VERTICAL_JUSTIFY:
                CellStyle.setVerticalAlignment(attrs, 3);
                break;
        } //switch

        // font
        short fontIndex = cellStyle.getFontIndex();
        // The font is looked up by the index the style holds in the workbook's font table.
        HSSFFont font = wb.getFontAt(fontIndex);
        if (font != null) {
            String name = font.getFontName();
            if (name != null) {
                StyleConstants.setFontFamily(attrs, name);
            }

            //size
            int size = font.getFontHeightInPoints();
            // The point size is enlarged by 2 for display, e.g. 10 pt is shown as 12.
            size = size + 2;
            StyleConstants.setFontSize(attrs, size);

            //bold
            int bold = font.getBoldweight();
            // Only BOLDWEIGHT_BOLD sets bold; every other weight leaves the attribute unset.
            switch (bold) {
                case HSSFFont.BOLDWEIGHT_BOLD:
                    StyleConstants.setBold(attrs, true);
                    break;
            } //switch

            //italic
            boolean italic = font.getItalic();
            if (italic) {
                StyleConstants.setItalic(attrs, true);
            }

            //strikethrough
            boolean strike = font.getStrikeout();
            if (strike) {
                StyleConstants.setStrikeThrough(attrs, true);
            }

            //superscript,subscript
            int script = font.getTypeOffset();
            switch (script) {
                case HSSFFont.SS_SUPER:
                    StyleConstants.setSuperscript(attrs, true);
                    break;
                case HSSFFont.SS_SUB:
                    StyleConstants.setSubscript(attrs, true);
                    break;
            }//switch

            //underline
            int underline = font.getUnderline();
            switch (underline) {
                case HSSFFont.U_NONE:
                    break;
                //every other underline style maps to a plain underline
                default:
                    StyleConstants.setUnderline(attrs, true);
            }

            //font fore color
            short colorIndex = font.getColor();
            // An index that has no palette entry gives null, and the foreground is then not set.
            Color fontColor = getColor(palette, colorIndex);
            if (fontColor != null)
                StyleConstants.setForeground(attrs, fontColor);
        }//if font

        //background
        Color fillBackColor = getColor(palette, cellStyle
                .getFillBackgroundColor());
        Color fillForeColor = getColor(palette, cellStyle
                .getFillForegroundColor());
        // A fill pattern of 1 uses the foreground fill colour as the cell background, and 0 sets
        // no background. Any other pattern falls back to the background fill colour, and the
        // pattern itself is not carried over.
        if (fillBackColor != null && cellStyle.getFillPattern() != 1 && cellStyle.getFillPattern() != 0) {
            StyleConstants.setBackground(attrs, fillBackColor);
        }
        if (fillForeColor != null && cellStyle.getFillPattern() == 1) {
            StyleConstants.setBackground(attrs, fillForeColor);
        }

        // Any non-zero border style produces a Border carrying only its colour; the stroke style
        // is not kept, and the colour may be null when the palette lacks it.
        short borderStrokeShort = cellStyle.getBorderTop();
        short borderColorIndex = cellStyle.getTopBorderColor();
        if (borderStrokeShort != 0) {
            Color color = getColor(palette, borderColorIndex);
            CellStyle.Border border = new CellStyle.Border(color);
            CellStyle.setTopBorder(attrs, border);
        }
        borderStrokeShort = cellStyle.getBorderLeft();
        borderColorIndex = cellStyle.getLeftBorderColor();
        if (borderStrokeShort != 0) {
            Color color = getColor(palette, borderColorIndex);
            CellStyle.Border border = new CellStyle.Border(color);
            CellStyle.setLeftBorder(attrs, border);
        }
        borderStrokeShort = cellStyle.getBorderBottom();
        borderColorIndex = cellStyle.getBottomBorderColor();
        if (borderStrokeShort != 0) {
            Color color = getColor(palette, borderColorIndex);
            CellStyle.Border border = new CellStyle.Border(color);
            CellStyle.setBottomBorder(attrs, border);
        }
        borderStrokeShort = cellStyle.getBorderRight();
        borderColorIndex = cellStyle.getRightBorderColor();
        if (borderStrokeShort != 0) {
            Color color = getColor(palette, borderColorIndex);
            CellStyle.Border border = new CellStyle.Border(color);
            CellStyle.setRightBorder(attrs, border);
        }

        // The hyperlink is attached only when its address can be resolved to a URL; the label may
        // be null.
        HSSFHyperlink hyperlink = hssfcell.getHyperlink();
        if (hyperlink != null) {
            String address = hyperlink.getAddress();
            String label = hyperlink.getLabel();
            URL url = createUrlFromAddress(urlObject, address);
            if (url != null) {
                CellStyle.Hyperlink hl = new CellStyle.Hyperlink(url, label);
                CellStyle.setHyperlink(attrs, hl);
            }
        }

        // A comment is attached only when it has text; the author may be null and is passed on as
        // is.
        HSSFComment  comment = hssfcell.getCellComment(); 
        if(comment != null){
            String author = comment.getAuthor();
            String text = null;
            boolean visible = comment.isVisible();
            HSSFRichTextString hssfstring = comment.getString();
            if (hssfstring != null){
                text = hssfstring.getString();
            }
            if (text != null){
                CellStyle.Comment newcomment = new CellStyle.Comment(text, author, visible);
                CellStyle.setComment(attrs, newcomment);
            }
        }
        
        // The rotation value is copied unchanged, with no conversion.
        int textRotation = cellStyle.getRotation();
        CellStyle.setTextRotate(attrs, textRotation);
        
        return attrs;
    }

    /**
     * Resolves a hyperlink address by trying each of these in turn. First it tries the address as
     * an absolute URL, then as an existing file path. When urlObject is a File, it tries the
     * address as a file relative to the document's folder. Finally it tries a cell reference,
     * appended as a fragment to the document's URL. Returns null when nothing matches.
     */
    private static URL createUrlFromAddress(Object urlObject, String address) {
        URL url = null;
        try {
            url = new URL(address);
        } catch (MalformedURLException ex) { //not a URL, try a local file path
            File file = new File(address);
            if (file.exists()) {
                try {
                    url = file.toURL();
                } catch (MalformedURLException ex1) {
                    if (log.isLoggable(Level.FINE)) {
                        log.log(Level.FINE, null, ex1);
                    }
                }
            } else {
                boolean isFile = false;
                // try the address relative to the document's directory
                if (urlObject instanceof File) {
                    File f = (File) urlObject;
                    File f2 = new File(f.getParent(), address);
                    if (f2.exists()) {
                        try {
                            url = f2.toURL();
                            isFile = true;
                        } catch (MalformedURLException ex1) {
                            if (log.isLoggable(Level.FINE)) {
                                log.log(Level.FINE, null, ex1);
                            }
                        }
                    }
                }
                if (!isFile) {
                    try {
                        // the address may be a cell reference inside the document,
                        // e.g. "DB!$B$2:$B$10"
                        Range.valueOf(address);
                        URL docUrl = null;
                        if (urlObject instanceof File) {
                            File f = (File) urlObject;
                            docUrl = f.toURL();
                        } else if (urlObject instanceof URL) {
                            docUrl = (URL) urlObject;
                        }
                        if (docUrl != null) {
                            url = new URL(docUrl.toExternalForm() + "#"
                                    + address);
                        }
                    } catch (ParseException ex1) {
                        if (log.isLoggable(Level.FINE)) {
                            log.log(Level.FINE, null, ex1);
                        }
                    } catch (MalformedURLException ex1) {
                        if (log.isLoggable(Level.FINE)) {
                            log.log(Level.FINE, null, ex1);
                        }
                    }
                }
            }
            // The original MalformedURLException is logged at FINE on every fallback path, even
            // when a fallback did produce a URL.
            if (log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, null, ex);
            }
        }
        return url;
    }

    /**
     * Looks up the palette entry and builds an AWT Color from its three RGB components; it returns
     * null for an unknown index or a triplet that does not have exactly three elements.
     */
    private Color getColor(HSSFPalette palette, short colorIndex) {
        HSSFColor color = palette.getColor(colorIndex);
        if (color != null) {
            short[] triplet = color.getTriplet();
            if (triplet.length == 3) {
                return new Color(triplet[0], triplet[1], triplet[2]);
            }
        }
        return null;
    }

    /**
     * Adds 4 to the height, so 12 pt becomes 16.
     */
    private int convertRowHeight(int rowHeigh) {
        return rowHeigh + 4;
    }

    /**
     * Scales a width by 75/8 with integer division, e.g. 12 gives 112; the special case for 8
     * returns 75, the same value the formula gives.
     */
    private int convertColumnWidth(int columnWidth) {
        //For empty worksheet columnWidth=8
        if (columnWidth == 8) {
            return 75;
        } else {
            return columnWidth * 75 / 8;
        }
    }

}
