/*
 * Converts a spreadsheet stream read through the jxl library into a WorkBook of WorkSheets backed
 * by DataGridModel instances. readModel walks every sheet row by row. convertValue and getStyle
 * turn each jxl cell into a value, a cell class and a Swing attribute set, while the loop also
 * collects row heights, column widths, merged regions, hyperlinks, freeze panes and the selected
 * sheet. Formula recalculation is switched off while a sheet is filled, and it runs for all sheets
 * only after every sheet is built and the jxl workbook is closed. Named ranges are read for the
 * whole workbook and attached to the result, and the input stream is closed on every exit path.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaFactory;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.NamedRange;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellFeatures;
import jxl.CellType;
import jxl.CellView;
import jxl.DateCell;
import jxl.FormulaCell;
import jxl.Hyperlink;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.SheetSettings;
import jxl.Workbook;
import jxl.biff.formula.FormulaException;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.CellFormat;
import jxl.format.Colour;
import jxl.format.Font;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;

/**
 * Read a workbook using jxl import-export plugin.
 *
 */
class JXLWorkBookReader extends WorkBookReader {

    private static final Logger log = Logger.getLogger(JXLWorkBookReader.class.getName());
    
    private static final int NO_BOLD = 400;
    /**
     * Font weight that isBold accepts; the match is exact, so weights such as 600 or 800 are not
     * marked bold.
     */
    private static final int BOLD = 700;

    /**
     * Read a model from the given stream.
     *
     */
    @Override
    public WorkBook readModel(InputStream is, Map map) throws IOException {
        if(log.isLoggable(Level.INFO)) {
            log.info("jxl read workbook...");
        }
        try {
            JProgressBar progressBar = null;
            // An optional JProgressBar under the "progress-bar" key wraps the stream so reading
            // reports progress; any other value, or no entry, leaves the stream as it is.
            if (map.get("progress-bar") instanceof JProgressBar) {
                progressBar = (JProgressBar) map.get("progress-bar");
            }
            if (progressBar != null) {
                is = new ProgressInputStream(progressBar, is);
            }
            
            // The stream is buffered once: a caller's BufferedInputStream is used as is, while a
            // plain stream or the progress wrapper gets a buffer on top.
            if (!(is instanceof BufferedInputStream)) {
                is = new BufferedInputStream(is);
            }
            List sheets = new ArrayList();
            Workbook book = null;
            try {
                // Any failure to parse the workbook returns null instead of throwing; the finally
                // block below still closes the stream.
                book = Workbook.getWorkbook(is);
            } catch(Exception e) {
                return null;
            }
            
            // Index of the first sheet whose settings mark it selected; it stays -1 when none is,
            // and then the WorkBook keeps its own default selection.
            int selectedIndex = -1;

            for (int n = book.getNumberOfSheets(), i = 0; i < n; i++) {
                Sheet sheet = book.getSheet(i);
                String name = sheet.getName();

                int rows = sheet.getRows();
                int cols = sheet.getColumns();
                Range[] mergedCells = sheet.getMergedCells();

                SheetSettings settings = sheet.getSettings();
                // Margins are truncated to int; twice the height margin is added to every row
                // height below, so a margin of 3 adds 6 to each row.
                int defaultWidthMargin = (int) settings.getDefaultWidthMargin();
                int defaultHeightMargin = (int) settings.getDefaultHeightMargin();
                
                
                int defaultColumnWidth = settings.getDefaultColumnWidth();
                if(log.isLoggable(Level.FINER)) {
                    log.log(Level.FINER, "defaultColumnWidth=" + defaultColumnWidth);
                }
                int defaultRowHeight = settings.getDefaultRowHeight();

                DefaultDataGridModel model = new DefaultDataGridModel(rows, cols);
                // Recalculation stays off while values are bulk filled and hyperlinks added, so
                // formulas are not evaluated against a half-filled grid; it is switched back on
                // before the sheet is wrapped.
                model.setAutoCalculateFormula(false);

                // Size models start from the sheet defaults and are overridden per row or column
                // below; e.g. a default row height of 255 gives 255/20+2 = 14, plus twice the
                // height margin.
                SizeModel rowSizeModel = new DefaultSizeModel("Row Height",
                        rows, convertRowHeight(defaultRowHeight) + (defaultHeightMargin * 2));
                SizeModel columnSizeModel = new DefaultSizeModel("Column Width",
                        cols, convertColumnWidth(defaultColumnWidth));

                // Merged regions are applied to the still empty model, before any values are
                // filled.
                setSpan(mergedCells, model);

                // Parallel per-row lists: each gets one inner list per row with one entry per
                // column, later turned into List arrays for the model's fill methods.
                List rValue = new ArrayList(rows);
                List rAttr = new ArrayList(rows);
                List rClass = new ArrayList(rows);
                List rEditable = new ArrayList(rows);

                // Column views are read only while the first row is processed; the flag turns true
                // at the end of that row, so a sheet with no rows gets no column widths or hidden
                // columns.
                boolean columnView = false;

                for (int j = 0; j < rows; j++) {
                    List cValue = new ArrayList(cols);
                    List cAttr = new ArrayList(cols);
                    List cClass = new ArrayList(cols);
                    List cEditable = new ArrayList(cols);

                    // A hidden row becomes invisible and keeps the default size; a visible row
                    // with its own view gets its height converted the same way as the default.
                    CellView rowCellView = sheet.getRowView(j);
                    if (rowCellView != null) {
                        if (rowCellView.isHidden()) {
                            rowSizeModel.setVisible(j, false);
                        } else {
                            int rowHeight = rowCellView.getSize();
                            rowSizeModel.setSize(j, convertRowHeight(rowHeight)
                                    + (defaultHeightMargin * 2));
                        }
                    }

                    for (int k = 0; k < cols; k++) {
                        // jxl takes column first and row second, so k is the column and j the row.
                        Cell c = sheet.getCell(k, j);

                        CellType type = c.getType();

                        CellFormat cf = c.getCellFormat();

                        // map cell format -> cell style
                        MutableAttributeSet ma = getStyle(cf);

                        // convertValue may replace a null attribute set with a new one, so the
                        // stored attributes are taken from result[2] rather than from ma.
                        Object[] result = convertValue(c, type, ma);
                        Object value = result[0];
                        Class clazz = (Class) result[1];

                        Boolean editable = (cf != null && cf.isLocked()) ? Boolean.FALSE : Boolean.TRUE;
                        MutableAttributeSet attr = (MutableAttributeSet) result[2];

                        cValue.add(value);
                        cClass.add(clazz);
                        cAttr.add(attr);
                        cEditable.add(editable);

                        if (!columnView) {
                            CellView columnCellView = sheet.getColumnView(k);
                            if (columnCellView != null) {
                                if (columnCellView.isHidden()) {
                                    columnSizeModel.setVisible(k, false);
                                } else {
                                    int columnWidth = columnCellView.getSize();
                                    // Only a raw size that differs from the default width is
                                    // applied; it is divided by 256 before scaling, e.g. 2560
                                    // becomes 10 and then 10*75/8 = 93.
                                    if (columnWidth != defaultColumnWidth) {
                                        if(log.isLoggable(Level.FINER)) {
                                            log.log(Level.FINER, "columnWidth=" + columnWidth);
                                        }
                                        columnWidth = columnWidth / 256;
                                        columnSizeModel.setSize(k, convertColumnWidth(columnWidth));
                                    }
                                }
                            }
                        }
                    }

                    rValue.add(cValue);
                    rClass.add(cClass);
                    rAttr.add(cAttr);
                    rEditable.add(cEditable);

                    columnView = true;
                }

                // Values, classes and attributes are written in one pass over the rectangle
                // spanning all rows and columns; an empty sheet skips this and keeps its empty
                // model.
                if (rows > 0 && cols > 0) {
                    com.syvotia.swing.cell.Cell c = new com.syvotia.swing.cell.Cell(0, rows - 1, 0, cols - 1);
                    model.fillValue(c, asArray(rValue));
                    model.fillCellClass(c, asArray(rClass));
                    model.fillCellAttributes(c, asArray(rAttr));
                }

                // Hyperlinks are added after the bulk fill because they merge into the attributes
                // the fill has just set.
                readHyperlinks(sheet, model);

                model.setAutoCalculateFormula(true);

                WorkSheet workSheet = new WorkSheet(name, model);
                workSheet.setRowSizeModel(rowSizeModel);
                workSheet.setColumnSizeModel(columnSizeModel);

                if (settings != null) {
                    if (settings.isSelected() && selectedIndex == -1) {
                        selectedIndex = i;
                    }
                    // Freeze panes are applied only to non-empty sheets; a failure is printed and
                    // the sheet is still added.
                    if (rows > 0 && cols > 0) {
                        try {
                            workSheet.setFreezeCell(settings.getVerticalFreeze(),
                                    settings.getHorizontalFreeze());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                sheets.add(workSheet);
            }

            // Named ranges are read before close because their conversion looks up sheet names in
            // the open workbook.
            List namedRangeList = readNamedRangeList(book);

            book.close();

            WorkSheet[] aSheets = (WorkSheet[]) sheets.toArray(new WorkSheet[sheets.size()]);
            // Formulas are evaluated only once every sheet exists. The try wraps the whole loop,
            // so an exception in one sheet also skips recalculation of all later sheets, and it is
            // logged only at FINEST.
            try {
                for (int i = 0; i < aSheets.length; i++) {
                    AbstractDataGridModel model = (AbstractDataGridModel) aSheets[i].getModel();
                    model.calculateFormula();
                }
            } catch (Exception e) {
                if(log.isLoggable(Level.FINEST)) {
                    log.log(Level.FINEST, "calculateFormula", e);
                }
            }
            
            WorkBook workBook = new WorkBook(aSheets);
            if(selectedIndex != -1) {
                workBook.setSelectedIndex(selectedIndex);
            }
            if(namedRangeList != null) {
                workBook.setNamedRangeList(namedRangeList);
            }
            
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
     * Adds a hyperlink attribute to each linked cell. Only URL and file links are taken; a file
     * link is turned into a URL and skipped after a SEVERE log entry when that fails, and any
     * other link kind leaves the cell unchanged. The cell's current attributes are copied into a
     * new set before the hyperlink is added, so fonts, alignment and borders from the fill are
     * kept.
     */
    private void readHyperlinks(Sheet sheet, DataGridModel model) {
        // hyperlinks
        Hyperlink[] hyperlinks = sheet.getHyperlinks();
        if (hyperlinks != null) {
            Hyperlink link;
            for (int i = 0; i < hyperlinks.length; i++) {
                link = hyperlinks[i];
                int row = link.getRow();
                int column = link.getColumn();
                URL url = null;
                if (link.isURL()) {
                    url = link.getURL();
                } else if (link.isFile()) {
                    try {
                        url = link.getFile().toURL();
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(JXLWorkBookReader.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (url != null) {
                    CellStyle.Hyperlink hl = new CellStyle.Hyperlink(url);

                    AttributeSet oldas = model.getCellAttributes(row, column);
                    MutableAttributeSet sas = new SimpleAttributeSet();
                    if (oldas != null) {
                        sas.addAttributes(oldas);
                    }
                    CellStyle.setHyperlink(sas, hl);
                    model.setCellAttributes(sas, row, column);
                }
            }
        }
    }

    /**
     * Collects the workbook's named ranges in a combo box model that is used as a List. Each name
     * becomes one NamedRange holding a converted range per jxl area; if any step fails for one
     * name, the exception is printed and only that name is skipped.
     */
    private List readNamedRangeList(Workbook book) {
        List namedRanges = (List) ModelFactory.createDefaultComboBoxModel();
        // named ranges
        String[] names = book.getRangeNames();
        for (int i = 0; i < names.length; i++) {
            try {
                String name = names[i];
                Range[] range = book.findByName(name);
                com.syvotia.swing.cell.Range[] cells = new com.syvotia.swing.cell.Range[range.length];
                for (int j = 0; j < range.length; j++) {
                    Range r = range[j];
                    com.syvotia.swing.cell.Range c = convertRange(book, r);
                    cells[j] = c;
                }
                NamedRange namedRange = new NamedRange(name, cells);
                namedRanges.add(namedRange);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return namedRanges;
    }

    /**
     * Converts a jxl range by its corner cells and sheet indices; e.g. B2:D5 on sheets 0 to 1
     * becomes Cell(1, 4, 1, 3) with the names of sheet 0 and sheet 1. Both indices must be valid
     * in the open workbook.
     */
    private com.syvotia.swing.cell.Range convertRange(Workbook book, Range range) {
        Cell topLeftCell = range.getTopLeft();
        Cell bottomRightCell = range.getBottomRight();
        com.syvotia.swing.cell.Cell c = new com.syvotia.swing.cell.Cell(topLeftCell.getRow(), bottomRightCell.getRow(),
                topLeftCell.getColumn(), bottomRightCell.getColumn());

        int firstSheetIndex = range.getFirstSheetIndex();
        int lastSheetIndex = range.getLastSheetIndex();
        String firstSheetName = book.getSheet(firstSheetIndex).getName();
        String lastSheetName = book.getSheet(lastSheetIndex).getName();

        return new com.syvotia.swing.cell.Range(c, firstSheetName, lastSheetName);
    }

    private void testHash(String pw) {
        byte[] passwordBytes = pw.getBytes();
        int passwordHash = 0x0000;
        for (int i = 0; i < passwordBytes.length; i++) {
            int shifted = rotLeft15Bit(passwordBytes[i], i + 1);
            passwordHash ^= shifted;
        }
        passwordHash ^= passwordBytes.length;
        passwordHash ^= 0xCE4B;
    }

    /**
     * Rotates the low 15 bits of val left by rotate places, moving bit 14 back into bit 0. E.g.
     * 0x4001 rotated once: bit 14 is set, so ((0x8002) & 0x7FFF) + 1 = 0x0003. Higher bits are
     * masked off first, so a negative byte such as -1 starts as 0x7FFF.
     */
    private int rotLeft15Bit(int val, int rotate) {
        val = val & 0x7FFF; // we only want the 15 lower bits
        // rotate bitwise to the left
        for (; rotate > 0; --rotate) {
            if ((val & 0x4000) != 0) { // lower bit 15 set?
                val = ((val << 1) & 0x7FFF) + 1; //yes, rotate bit and set
            } else {
                val = (val << 1) & 0x7FFF; // no, rotate to the left
            }
        }
        return val;
    }

    /**
     * Integer division by 20 plus 2; e.g. 300 gives 17 and 255 gives 14. Callers add twice the
     * height margin on top.
     */
    private int convertRowHeight(int rowHeight) {
        return rowHeight / 20 + 2;
    }

    /**
     * Scales a width by 75/8 with integer division, so 8 gives 75, 16 gives 150, 10 gives 93 and 0
     * gives 0.
     */
    private int convertColumnWidth(int columnWidth) {
        if (columnWidth == 8) {
            return 75;
        }
        return (columnWidth * 75 / 8);
    }

    /**
     * Returns {value, class, attributes} for one cell. Booleans, numbers and dates become Boolean,
     * Double and Date with matching classes, and number and date formats go into the attributes.
     * Labels keep their string with a null class. Formula cells become a parsed Formula; if the
     * text cannot be parsed, value and class stay null and the cached result is not used. Other
     * cell types give a null value and class.
     */
    private Object[] convertValue(Cell c, CellType type, MutableAttributeSet attr) {
        Object value = null;
        Class clazz = null;

        if (type == CellType.BOOLEAN) {
            BooleanCell nc = (BooleanCell) c;
            boolean v = nc.getValue();
            if (v) {
                value = Boolean.TRUE;
            } else {
                value = Boolean.FALSE;
            }
            clazz = Boolean.class;
        } else if (type == CellType.NUMBER) {
            NumberCell nc = (NumberCell) c;
            double v = nc.getValue();
            NumberFormat format = nc.getNumberFormat();

            value = new Double(v);
            clazz = Double.class;

            if (format != null) {
                if (attr == null) {
                    attr = new SimpleAttributeSet();
                }
                CellStyle.setFormat(attr, format);
            }
        } else if (type == CellType.DATE) {
            DateCell nc = (DateCell) c;
            Date v = nc.getDate();
            DateFormat format = nc.getDateFormat();

            value = v;
            clazz = Date.class;

            if (format != null) {
                if (attr == null) {
                    attr = new SimpleAttributeSet();
                }
                CellStyle.setFormat(attr, format);
            }
        } else if (type == CellType.LABEL) {
            LabelCell nc = (LabelCell) c;
            String v = nc.getString();
            value = v;
            clazz = null;
        } else if (type == CellType.BOOLEAN_FORMULA || type == CellType.NUMBER_FORMULA 
                || type == CellType.DATE_FORMULA || type == CellType.STRING_FORMULA) {
            FormulaCell nc = (FormulaCell) c;
            try {
                String v = nc.getFormula();
                if (v != null) {
                    try {
                        com.syvotia.formula.Formula formula = FormulaFactory.getDefault().createFormula(v, null, true);
                        value = formula;
                        clazz = com.syvotia.formula.Formula.class;
                    } catch (ParseException e) {
                        if(log.isLoggable(Level.FINEST)) {
                            log.log(Level.FINEST, "parse formula failed", e);
                        }
                    }
                }
            } catch (FormulaException e) {
                e.printStackTrace();
            }
            // Date and number formula cells are cast to DateCell and NumberCell to copy their
            // display format, as for plain dates and numbers; boolean and string formulas get no
            // format.
            if (type == CellType.DATE_FORMULA) {
                DateCell cc = (DateCell) c;
                DateFormat format = cc.getDateFormat();
                if (format != null) {
                    if (attr == null) {
                        attr = new SimpleAttributeSet();
                    }
                    CellStyle.setFormat(attr, format);
                }
            } else if (type == CellType.NUMBER_FORMULA) {
                NumberCell cc = (NumberCell) c;
                NumberFormat format = cc.getNumberFormat();
                if (format != null) {
                    if (attr == null) {
                        attr = new SimpleAttributeSet();
                    }
                    CellStyle.setFormat(attr, format);
                }
            }
        }
        
        // Comments are taken for every cell type, empty cells included, so an unstyled cell with a
        // comment still ends up with an attribute set.
        CellFeatures cellFeatures = c.getCellFeatures();
        if(cellFeatures != null) {
            String comment = cellFeatures.getComment();
            if(comment != null) {
                if (attr == null) {
                    attr = new SimpleAttributeSet();
                }
                CellStyle.setComment(attr, new CellStyle.Comment(comment));
            }
        }

        return new Object[]{value, clazz, attr};
    }

    /**
     * Turns the per-row lists into the List arrays that the model's fill methods take, one element
     * per row.
     */
    private List[] asArray(List l) {
        return (List[]) l.toArray(new List[l.size()]);
    }

    /**
     * The corners give inclusive rows and columns, e.g. A1:C2 becomes Cell(0, 1, 0, 2).
     */
    private com.syvotia.swing.cell.Cell convert(Range r) {
        Cell c1 = r.getTopLeft();
        Cell c2 = r.getBottomRight();

        return new com.syvotia.swing.cell.Cell(c1.getRow(), c2.getRow(), c1.getColumn(), c2.getColumn());
    }

    private com.syvotia.swing.cell.Cell[] convert(Range[] ranges) {
        com.syvotia.swing.cell.Cell[] converted = new com.syvotia.swing.cell.Cell[ranges.length];

        for (int i = 0; i < ranges.length; i++) {
            converted[i] = convert(ranges[i]);
        }

        return converted;
    }

    /**
     * Merges each jxl merged region in the model; an empty array merges nothing.
     */
    private void setSpan(Range[] r, DataGridModel model) {
        com.syvotia.swing.cell.Cell[] cells = convert(r);

        for (int i = 0; i < cells.length; i++) {
            model.merge(cells[i]);
        }
    }

    /**
     * Maps a jxl cell format onto a Swing attribute set; a null format gives null, which
     * convertValue replaces only when it has something to store. Each property is set only for
     * values that have a mapping, so GENERAL alignment, for example, leaves alignment unset.
     */
    private MutableAttributeSet getStyle(CellFormat format) {
        if (format == null) {
            return null;
        }

        MutableAttributeSet attributes = new SimpleAttributeSet();

        Alignment align = format.getAlignment();
        if (align == Alignment.LEFT) {
            StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_LEFT);
        } else if (align == Alignment.CENTRE) {
            StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_CENTER);
        } else if (align == Alignment.RIGHT) {
            StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_RIGHT);
        } else if (align == Alignment.JUSTIFY) {
            StyleConstants.setAlignment(attributes, StyleConstants.ALIGN_JUSTIFIED);
        }

        // vertical alignment: 0 = top, 1 = centre, 2 = bottom, 3 = justify
        VerticalAlignment verticalAlign = format.getVerticalAlignment();
        if (verticalAlign == VerticalAlignment.TOP) {
            CellStyle.setVerticalAlignment(attributes, 0);
        } else if (verticalAlign == VerticalAlignment.CENTRE) {
            CellStyle.setVerticalAlignment(attributes, 1);
        } else if (verticalAlign == VerticalAlignment.BOTTOM) {
            CellStyle.setVerticalAlignment(attributes, 2);
        } else if (verticalAlign == VerticalAlignment.JUSTIFY) {
            CellStyle.setVerticalAlignment(attributes, 3);
        }

        Colour color = format.getBackgroundColour();
        if (color != null) {
            if(log.isLoggable(Level.FINE)) {
                log.log(Level.FINE, "color=" + color.getValue());
            }
        }
        
        // Automatic and default background colours are left out so only explicit fills are stored.
        if (color != null && color != Colour.AUTOMATIC && color != Colour.DEFAULT_BACKGROUND
                && color != Colour.DEFAULT_BACKGROUND1) {
            StyleConstants.setBackground(attributes, convert(color));
        }

        Font font;
        font = format.getFont();
        if (font != null) {
            String name = font.getName();
            if (name != null) {
                StyleConstants.setFontFamily(attributes, name);
            }
            int pointSize = font.getPointSize();
            // The point size is enlarged by two before use, e.g. a 10 point font is stored as 12.
            pointSize = pointSize + 2;
            StyleConstants.setFontSize(attributes, pointSize);

            // Italic and strike-through are stored only when on; otherwise the attribute stays
            // absent.
            if (font.isItalic()) {
                StyleConstants.setItalic(attributes, font.isItalic());
            }
            if (font.isStruckout()) {
                StyleConstants.setStrikeThrough(attributes, font.isStruckout());
            }

            if (isBold(font)) {
                StyleConstants.setBold(attributes, true);
            }

            // A non-null font colour is always stored as the foreground, automatic colours
            // included, using its default RGB values.
            color = font.getColour();
            if (color != null) {
                StyleConstants.setForeground(attributes, convert(color));
            }

            ScriptStyle script = font.getScriptStyle();
            if (script == ScriptStyle.SUPERSCRIPT) {
                StyleConstants.setSuperscript(attributes, true);
            } else if (script == ScriptStyle.SUBSCRIPT) {
                StyleConstants.setSubscript(attributes, true);
            }

            UnderlineStyle underline = font.getUnderlineStyle();
            // Only the four listed jxl underline kinds are mapped; any other non-empty style
            // stores no underline.
            if (underline != null && underline != UnderlineStyle.NO_UNDERLINE) {
                if (underline == UnderlineStyle.SINGLE) {
                    CellStyle.setUnderlineStyle(attributes, CellStyle.UnderlineStyle.SINGLE);
                } else if (underline == UnderlineStyle.DOUBLE) {
                    CellStyle.setUnderlineStyle(attributes, CellStyle.UnderlineStyle.DOUBLE);
                } else if (underline == UnderlineStyle.SINGLE_ACCOUNTING) {
                    CellStyle.setUnderlineStyle(attributes, CellStyle.UnderlineStyle.SINGLE_ACCOUNTING);
                } else if (underline == UnderlineStyle.DOUBLE_ACCOUNTING) {
                    CellStyle.setUnderlineStyle(attributes, CellStyle.UnderlineStyle.DOUBLE_ACCOUNTING);
                }
            }
        }

        // Each side is handled the same way: isBorderColor is consulted first, then a border of
        // that colour is stored when line style and colour both exist. Only the colour reaches
        // CellStyle.Border; the line style is checked just for presence.
        if (format.hasBorders()) {
            BorderLineStyle borderLine = null;
            Colour borderColor = null;

            borderLine = format.getBorderLine(Border.TOP);
            borderColor = format.getBorderColour(Border.TOP);
            if (isBorderColor(borderColor)) {
                if (borderLine != null && borderColor != null) {
                    Color cc = convert(borderColor);
                    CellStyle.Border border = new CellStyle.Border(cc);
                    CellStyle.setTopBorder(attributes, border);
                }
            }

            borderLine = format.getBorderLine(Border.LEFT);
            borderColor = format.getBorderColour(Border.LEFT);
            if (isBorderColor(borderColor)) {
                if (borderLine != null && borderColor != null) {
                    CellStyle.Border border = new CellStyle.Border(convert(borderColor));
                    CellStyle.setLeftBorder(attributes, border);
                }
            }

            borderLine = format.getBorderLine(Border.BOTTOM);
            borderColor = format.getBorderColour(Border.BOTTOM);
            if (isBorderColor(borderColor)) {
                if (borderLine != null && borderColor != null) {
                    CellStyle.Border border = new CellStyle.Border(convert(borderColor));
                    CellStyle.setBottomBorder(attributes, border);
                }
            }

            borderLine = format.getBorderLine(Border.RIGHT);
            borderColor = format.getBorderColour(Border.RIGHT);
            if (isBorderColor(borderColor)) {
                if (borderLine != null && borderColor != null) {
                    CellStyle.Border border = new CellStyle.Border(convert(borderColor));
                    CellStyle.setRightBorder(attributes, border);
                }
            }
        }

        return attributes;
    }

    /**
     * Bold only for a weight equal to BOLD; e.g. 400 or 800 is not bold.
     */
    private boolean isBold(Font font) {
        if (font.getBoldWeight() == BOLD) {
            return true;
        }
        return false;
    }

    /**
     * Builds an AWT colour from the default red, green and blue components of the jxl Colour.
     */
    private Color convert(Colour color) {
        int red = color.getDefaultRed();
        int green = color.getDefaultGreen();
        int blue = color.getDefaultBlue();
        return new Color(red, green, blue);
    }

    /**
     * True only when none of the three components is 0xFF: black (0,0,0) passes, while white
     * (255,255,255) and pure red (255,0,0) are rejected, so borders in such colours are not
     * stored.
     */
    private boolean isBorderColor(Colour color) {
        int red = color.getDefaultRed();
        int green = color.getDefaultGreen();
        int blue = color.getDefaultBlue();
        if (red != 0xFF && green != 0xFF && blue != 0xFF) {
            return true;
        }
        return false;
    }
}
