/*
 * Converts a WorkBook of Swing table models into an Apache POI HSSF workbook and writes it to a
 * stream. writeModel buffers the stream, calls convert and writes the result. convert walks each
 * sheet, row and column, copying values through fillValue and building cell styles, which are
 * shared through a per-workbook cache keyed by styleKey. fillStyle maps StyleConstants and
 * CellStyle attributes onto POI style, font, border, hyperlink and comment objects, and uses
 * convertColor to pick palette entries. Merged spans and named ranges are added after the cells.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.NamedRange;
import com.syvotia.swing.cell.Range;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.poi.hssf.usermodel.HSSFAnchor;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * The apache poi HSSF workbook writer.
 */
class HSSFWorkBookWriter extends WorkBookWriter {

    private static final Logger log =
            Logger.getLogger(HSSFWorkBookReader.class.getName());

    public static final byte ENCODING_UTF_16 = 0x01;

    @Override
    public void writeModel(final WorkBook book, final Map context,
            final OutputStream os) throws IOException {
        // The level check keeps the message from being built when INFO logging is off.
        if (log.isLoggable(Level.INFO)) {
            log.info("apache poi hssf write workbook...");
        }

        // wos starts as the caller's stream and is replaced only when that stream is not already
        // buffered, so the finally block always closes whichever stream was used.
        OutputStream wos = os;
        try {
            if (!(os instanceof BufferedOutputStream)) {
                wos = new BufferedOutputStream(os);
            }
            // The whole POI workbook is built in memory before any byte is written, so a failure
            // during conversion leaves the output stream untouched apart from being closed.
            final HSSFWorkbook newBook = convert(book);
            newBook.write(wos);
            // Flushing pushes out buffered bytes before close, so a write error surfaces as an
            // IOException from this method.
            wos.flush();
        } finally {
            try {
                // Closing the wrapper also closes the caller's stream. A failure here is printed
                // instead of thrown, so it cannot replace an exception already raised in the try
                // block.
                wos.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    private HSSFWorkbook convert(final WorkBook book) {
        final HSSFWorkbook newBook = new HSSFWorkbook();
        // Maps a style key list to an already created HSSFCellStyle. It spans all sheets, so
        // identical cells on different sheets reuse one workbook style.
        final Map styleCache = new HashMap();
        final int sheetCount = book.getSheetCount();
        for (int i = 0; i < sheetCount; i++) {
            final WorkSheet sheet = book.getSheet(i);
            final TableModel model = sheet.getModel();
            final SizeModel rowSizeModel = sheet.getRowSizeModel();
            final SizeModel columnSizeModel = sheet.getColumnSizeModel();
            // Only a DataGridModel carries cell attributes and spans. For a plain TableModel,
            // dataGridModel stays null and datagrid guards every use of it.
            DataGridModel dataGridModel = null;
            final boolean datagrid = model instanceof DataGridModel;
            if (datagrid) {
                dataGridModel = (DataGridModel) model;
            }

            final HSSFSheet newSheet = newBook.createSheet();
            newBook.setSheetName(i, sheet.getName());
            // Only the sheet that is the book's selected sheet is marked selected. The identity
            // comparison means an equal but distinct sheet object is not selected.
            if (book.getSelectedSheet() == sheet) {
                newSheet.setSelected(true);
            } else {
                newSheet.setSelected(false);
            }

            // The drawing patriarch holds cell comments for this sheet. It is created lazily by
            // fillStyle and passed back in, so a sheet gets at most one patriarch and one with no
            // comments gets none.
            HSSFPatriarch host = null;

            if (rowSizeModel != null) {
                int defaultRowHeight = rowSizeModel.getSize();
                // Pixel height becomes points by subtracting 4. For example, a 20 pixel row
                // becomes 16 points.
                defaultRowHeight = convertRowHeight(defaultRowHeight);
                newSheet.setDefaultRowHeightInPoints(defaultRowHeight);
            }

            if (columnSizeModel != null) {
                int defaultColumnWidth = columnSizeModel.getSize();
                defaultColumnWidth = convertColumnWidth(defaultColumnWidth);
                newSheet.setDefaultColumnWidth(defaultColumnWidth);
            }

            int rowCount = model.getRowCount();
            for (int j = 0; j < rowCount; j++) {
                final HSSFRow newRow = newSheet.createRow(j);
                if (rowSizeModel != null) {
                    int rowHeight = rowSizeModel.getSize(j);
                    rowHeight = convertRowHeight(rowHeight);
                    newRow.setHeightInPoints(rowHeight);
                }

                // columnView is always false, so column widths are set again for every row. The
                // last write per column wins, with the same value each time.
                final boolean columnView = false;
                int columnCount = model.getColumnCount();
                for (int k = 0; k < columnCount; k++) {
                    if (!columnView && columnSizeModel != null) {
                        int columnWidth = columnSizeModel.getSize(k);
                        columnWidth = convertColumnWidth(columnWidth);
                        // POI takes column widths in 1/256 of a character. For a 150 pixel column,
                        // convertColumnWidth gives 16 characters, and 16 * 256 = 4096 is passed
                        // on.
                        columnWidth *= 256;
                        newSheet.setColumnWidth(k, columnWidth);
                    }

                    // A cell is created for every position, even an empty one, so empty cells can
                    // still carry a style such as a lock or border.
                    final HSSFCell newCell = newRow.createCell(k);
                    final Object value = model.getValueAt(j, k);
                    fillValue(value, newCell);

                    HSSFCellStyle newStyle = null;
                    // The key combines the cell attributes (null for a non-grid model), the
                    // editable flag and whether the value is a Date, which are the inputs that
                    // decide the style below. A null key disables caching for the cell.
                    final List styleKey = styleKey(datagrid
                            ? dataGridModel.getCellAttributes(j, k) : null,
                            model.isCellEditable(j, k), value instanceof Date);
                    final HSSFCellStyle sharedStyle = styleKey == null
                            ? null : (HSSFCellStyle) styleCache.get(styleKey);
                    // On a cache hit, the style built for an earlier identical cell is reused and
                    // all per-cell style work is skipped.
                    if (sharedStyle != null) {
                        newCell.setCellStyle(sharedStyle);
                        continue;
                    }
                    if (datagrid) {
                        final AttributeSet attributes =
                                dataGridModel.getCellAttributes(j, k);
                        // An empty attribute set is treated like none, so no style is created just
                        // for it.
                        if (attributes != null
                                && attributes.getAttributeCount() > 0) {
                            // Cells with the same attributes, lock and date state share one
                            // style. Cells with a hyperlink or comment get their own.
                            newStyle = newBook.createCellStyle();
                            // fillStyle may create the patriarch on the first comment. Keeping its
                            // return value lets later comments on this sheet reuse it.
                            host = fillStyle(newBook, newSheet, newCell,
                                    attributes, newStyle, host);
                        }
                    }
                    final boolean editable = model.isCellEditable(j, k);
                    // A read-only cell is marked locked, reusing the attribute style when there is
                    // one or creating a new one otherwise.
                    if (!editable) {
                        if (newStyle == null) {
                            newStyle = newBook.createCellStyle();
                        }
                        newStyle.setLocked(true);
                    }
                    // POI keeps a date as a plain number unless its style has a date format, so a
                    // date without one gets the built-in "m/d/yy".
                    if (value instanceof Date
                            && (newStyle == null || newStyle.getDataFormat() == 0)) {
                        if (newStyle == null) {
                            newStyle = newBook.createCellStyle();
                        }
                        newStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
                    }
                    // A cell that needs no attributes, lock or date format keeps the workbook
                    // default style, and nothing is cached for it.
                    if (newStyle != null) {
                        newCell.setCellStyle(newStyle);
                        if (styleKey != null) {
                            styleCache.put(styleKey, newStyle);
                        }
                    }
                }
            }

            if (datagrid) {
                // merge cells
                final Cell[] spans = dataGridModel.getSpannedCells();
                // Each span becomes one merged region. The cell values inside it were already
                // written, and POI shows only the top-left one.
                fillSpan(newSheet, spans);
            }

            final boolean validLicense =
                    LicenseWorkBookIO.getInstance().verifyLicense();
            // When license verification fails, a notice string is written in column 0 of an extra
            // row just after the last model row. Because the check sits inside the sheet loop, it
            // runs once per sheet.
            if (!validLicense) {
                final HSSFRow newRow =
                        newSheet.createRow(model.getRowCount());
                final HSSFCell newCell = newRow.createCell(0);
                final String value =
                        "http://www.vendor.example - JComponentPack Evaluation Version";
                fillValue(value, newCell);
            }
        }
        // -1 means no sheet is selected, so POI's default active sheet is kept.
        if (book.getSelectedIndex() != -1) {
            newBook.setActiveSheet(book.getSelectedIndex());
        }

        if (book.getNamedRangeList() != null) {
            writeNamedRangeList(book.getNamedRangeList(), newBook);
        }
        return newBook;
    }

    /**
     * Each NamedRange becomes a workbook-level HSSFName whose reference is the comma-joined text
     * of its ranges. For example, two ranges become "A,B", where A and B are each range's
     * toString.
     */
    private void writeNamedRangeList(final List namedRanges,
            final HSSFWorkbook book) {
        for (final Iterator iterator = namedRanges.iterator(); iterator
                .hasNext();) {
            final NamedRange namedRange = (NamedRange) iterator.next();
            final String name = namedRange.getName();
            final Range[] ranges = namedRange.getRangeArray();

            final HSSFName hssfName = book.createName();
            hssfName.setNameName(name);
            hssfName.setReference(toReference(ranges));
        }
    }

    /**
     * An empty array gives an empty string. The comma is added before every range except the
     * first, so no separator trails the result.
     */
    private String toReference(final Range[] ranges) {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ranges.length; i++) {
            final Range range = ranges[i];
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(range.toString());
        }
        return sb.toString();
    }

    /**
     * Pixels to points by a fixed offset of 4. A height of 4 or less gives zero or a negative
     * value.
     */
    private int convertRowHeight(int rowHeight) {
        rowHeight -= 4;
        return rowHeight;
    }

    /**
     * Scales pixels to characters at 75 pixels per 8 characters with integer division. For
     * example, 100 gives 800 / 75 = 10. The value 75 itself returns 8 directly, the same as the
     * formula.
     */
    private int convertColumnWidth(int columnWidth) {
        if (columnWidth == 75) {
            return 8;
        }
        columnWidth *= 8;
        columnWidth /= 75;
        return columnWidth;
    }

    /**
     * CellRangeAddress takes first row, last row, first column, last column, all inclusive. This
     * order differs from Cell's getters, which are read row pair first.
     */
    private CellRangeAddress convert(final Cell cell) {
        return new CellRangeAddress(cell.getFirstRow(), cell.getLastRow(),
                cell.getFirstColumn(), cell.getLastColumn());
    }

    private void fillSpan(final HSSFSheet sheet, final Cell[] cells) {
        for (int i = 0; i < cells.length; i++) {
            final Cell cell = cells[i];
            sheet.addMergedRegion(convert(cell));
        }
    }

    /**
     * Booleans, dates and numbers keep their native cell types, and any Number is widened to
     * double. Formulas are stored as formula text from toString. Other objects become rich text. A
     * null value leaves the cell blank.
     */
    private void fillValue(final Object value, final HSSFCell cell) {
        if (value instanceof Boolean) {
            cell.setCellValue(((Boolean) value).booleanValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Formula) {
            cell.setCellFormula(value.toString());
        } else if (value != null) {
            final String s = value.toString();
            if (s != null) {
                cell.setCellValue(new HSSFRichTextString(s));
            }
        }
    }

    /**
     * Applies each attribute in the set to style, or to the cell itself for hyperlinks and
     * comments. Keys not matched by any branch are ignored. It returns the patriarch, which may be
     * newly created.
     */
    private HSSFPatriarch fillStyle(final HSSFWorkbook workbook,
            final HSSFSheet sheet, final HSSFCell hssfcell,
            final AttributeSet attributes, final HSSFCellStyle style,
            HSSFPatriarch host) {
        final Enumeration attributeNames = attributes.getAttributeNames();
        // One font is created lazily and shared by all font attributes of this cell. It is
        // attached to the style only at the end, so a cell without font attributes keeps the
        // default font.
        HSSFFont newFont = null;
        boolean setColor = false;
        final HSSFPalette palette = workbook.getCustomPalette();
        while (attributeNames.hasMoreElements()) {
            final Object key = attributeNames.nextElement();
            if (key == StyleConstants.Alignment) {
                final int align = StyleConstants.getAlignment(attributes);
                switch (align) {
                case StyleConstants.ALIGN_LEFT:
                    style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
                    break;
                case StyleConstants.ALIGN_CENTER:
                    style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                    break;
                case StyleConstants.ALIGN_RIGHT:
                    style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
                    break;
                case StyleConstants.ALIGN_JUSTIFIED:
                    style.setAlignment(HSSFCellStyle.ALIGN_JUSTIFY);
                    break;
                // Alignment values outside the four handled constants leave the style's alignment
                // unchanged.
                default:
                    break;
                }
            } else if (key == CellStyle.VERTICAL_ALIGNMENT) {
                final int align = CellStyle.getVerticalAlignment(attributes);
                // top, middle, bottom, justify
                switch (align) {
                // 0 to 3 map to top, center, bottom and justify. Any other value is ignored.
                case 0:
                    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
                    break;
                case 1:
                    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
                    break;
                case 2:
                    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_BOTTOM);
                    break;
                case 3:
                    style.setVerticalAlignment(HSSFCellStyle.VERTICAL_JUSTIFY);
                    break;
                }
            } else if (key == StyleConstants.FontFamily) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                newFont.setFontName(StyleConstants.getFontFamily(attributes));
            } else if (key == StyleConstants.FontSize) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                int fontSize = StyleConstants.getFontSize(attributes);
                // The Swing size is reduced by 2 before use. For example, 12 becomes 10 points,
                // and a size of 2 or less leaves the font height unchanged.
                fontSize -= 2;
                if (fontSize > 0) {
                    newFont.setFontHeightInPoints((short) fontSize);
                }
            } else if (key == StyleConstants.Bold) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                final boolean bold = StyleConstants.isBold(attributes);
                if (bold) {
                    newFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                } else {
                    newFont.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);
                }
            } else if (key == StyleConstants.Italic) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                newFont.setItalic(StyleConstants.isItalic(attributes));
            } else if (key == StyleConstants.Underline) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                final boolean underline = StyleConstants.isUnderline(attributes);
                // Only a true flag sets single underline. A false value leaves the new font at its
                // default.
                if (underline) {
                    newFont.setUnderline(HSSFFont.U_SINGLE);
                }
            } else if (key == StyleConstants.StrikeThrough) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                newFont.setStrikeout(StyleConstants.isStrikeThrough(attributes));
            } else if (key == StyleConstants.Superscript) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                final boolean superscript = StyleConstants.isSuperscript(attributes);
                // Superscript and subscript both set the type offset, so if both are true,
                // whichever key the enumeration yields last wins.
                if (superscript) {
                    newFont.setTypeOffset(HSSFFont.SS_SUPER);
                }
            } else if (key == StyleConstants.Subscript) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                final boolean subscript = StyleConstants.isSubscript(attributes);
                if (subscript) {
                    newFont.setTypeOffset(HSSFFont.SS_SUB);
                }
            } else if (key == StyleConstants.Background) {
                final Color color = StyleConstants.getBackground(attributes);
                final HSSFColor hssfColor = convertColor(color, palette);

                if (hssfColor != null) {
                    // Both fill colors are set, and a solid foreground pattern is used because a
                    // solid fill shows the foreground color. If no palette color can be found, the
                    // cell stays unfilled.
                    style.setFillBackgroundColor(hssfColor.getIndex());
                    style.setFillForegroundColor(hssfColor.getIndex());
                    style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                }
            } else if (key == StyleConstants.Foreground) {
                if (newFont == null) {
                    newFont = workbook.createFont();
                }
                final Color color = StyleConstants.getForeground(attributes);
                final HSSFColor hssfColor = convertColor(color, palette);
                if (hssfColor != null) {
                    newFont.setColor(hssfColor.getIndex());
                }
            } else if (key == CellStyle.FORMAT || "format".equals(key)) {
                final Format formatValue = CellStyle.getFormat(attributes);
                if (formatValue instanceof SimpleDateFormat) {
                    final String pattern =
                            ((SimpleDateFormat) formatValue).toPattern();
                    // Only patterns that match one of POI's built-in formats are used.
                    // getBuiltinFormat returns -1 for any other pattern, which leaves the data
                    // format unchanged.
                    final short index = HSSFDataFormat.getBuiltinFormat(pattern);
                    if (index != -1) {
                        style.setDataFormat(index);
                    }
                } else if (formatValue instanceof DecimalFormat) {
                    final String pattern = ((DecimalFormat) formatValue).toPattern();
                    final short index = HSSFDataFormat.getBuiltinFormat(pattern);
                    if (index != -1) {
                        style.setDataFormat(index);
                    }
                }
            } else if (key == CellStyle.TOP_BORDER) {
                final CellStyle.Border border = CellStyle.getTopBorder(attributes);
                // The border style is always thin. Its color is set only for a Color paint, falls
                // back to black when the palette gives nothing, and other Paint kinds keep the
                // default border color.
                if (border.getPaint() instanceof Color) {
                    HSSFColor borderColor =
                            convertColor((Color) border.getPaint(), palette);
                    if (borderColor == null) {
                        borderColor = new HSSFColor.BLACK();
                    }
                    style.setTopBorderColor(borderColor.getIndex());
                }
                style.setBorderTop(HSSFCellStyle.BORDER_THIN);
            } else if (key == CellStyle.LEFT_BORDER) {
                final CellStyle.Border border = CellStyle.getLeftBorder(attributes);
                if (border.getPaint() instanceof Color) {
                    HSSFColor borderColor =
                            convertColor((Color) border.getPaint(), palette);
                    if (borderColor == null) {
                        borderColor = new HSSFColor.BLACK();
                    }
                    style.setLeftBorderColor(borderColor.getIndex());
                }
                style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            } else if (key == CellStyle.BOTTOM_BORDER) {
                final CellStyle.Border border = CellStyle.getBottomBorder(attributes);
                if (border.getPaint() instanceof Color) {
                    HSSFColor borderColor =
                            convertColor((Color) border.getPaint(), palette);
                    if (borderColor == null) {
                        borderColor = new HSSFColor.BLACK();
                    }
                    style.setBottomBorderColor(borderColor.getIndex());
                }
                style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            } else if (key == CellStyle.RIGHT_BORDER) {
                final CellStyle.Border border = CellStyle.getRightBorder(attributes);
                if (border.getPaint() instanceof Color) {
                    HSSFColor borderColor =
                            convertColor((Color) border.getPaint(), palette);
                    if (borderColor == null) {
                        borderColor = new HSSFColor.BLACK();
                    }
                    style.setRightBorderColor(borderColor.getIndex());
                }
                style.setBorderRight(HSSFCellStyle.BORDER_THIN);
            } else if (key == CellStyle.HYPERLINK) {
                final CellStyle.Hyperlink hyperlink =
                        CellStyle.getHyperlink(attributes);
                if (hyperlink != null) {
                    final URL url = hyperlink.getLinkURL();
                    final HSSFHyperlink hssflink = new HSSFHyperlink(
                            HSSFHyperlink.LINK_URL);
                    // The link address is the URL's external form. The hyperlink is set on the
                    // cell, not the style, so it does not affect the style itself.
                    hssflink.setAddress(url.toExternalForm());
                    hssfcell.setHyperlink(hssflink);
                }
            } else if (key == CellStyle.COMMENT) {
                final CellStyle.Comment comment = CellStyle.getComment(attributes);
                if (comment != null) {
                    if (host == null) {
                        host = sheet.createDrawingPatriarch();
                    }
                    if (host != null) {
                        final int row = hssfcell.getRowIndex();
                        final int column = hssfcell.getColumnIndex();
                        // The comment box spans three rows down and two columns right of the cell.
                        // For a cell at row 5, column 2, the anchor runs to row 8, column 4.
                        final int endrow = row + 3;
                        final int endcolumn = column + 2;
                        final HSSFAnchor anchor = new HSSFClientAnchor(0,
                                0, 0, 0,
                                (short) column, row, (short) endcolumn, endrow);
                        final HSSFComment hssfcomment = host.createComment(anchor);
                        hssfcomment.setAuthor(comment.getAuthor());
                        hssfcomment.setVisible(comment.isVisible());
                        hssfcomment.setString(new HSSFRichTextString(
                                comment.getText()));
                        // Row and column tie the comment to its cell, independent of where the
                        // anchor places the box.
                        hssfcomment.setRow(row);
                        hssfcomment.setColumn((short) column);
                    }
                }
            } else if (key == CellStyle.TEXT_ROTATE) {
                final int rotate = CellStyle.getTextRotate(attributes);
                // The value is passed to POI unchanged, only narrowed to short.
                style.setRotation((short) rotate);
            }
        }
        if (newFont != null) {
            style.setFont(newFont);
        }
        return host;
    }

    /**
     * Tries an exact palette match, then adding a new palette entry, then the nearest existing
     * color. Components are cast to byte because POI's palette takes signed bytes. For example,
     * 200 becomes -56.
     */
    private HSSFColor convertColor(final Color color, final HSSFPalette palette) {
        final byte red = (byte) color.getRed();
        final byte green = (byte) color.getGreen();
        final byte blue = (byte) color.getBlue();
        HSSFColor hssfColor = palette.findColor(red, green, blue);
        if (hssfColor == null) {
            try {
                // addColor can throw a RuntimeException when no custom palette slot is left. It is
                // swallowed so the nearest-color lookup below is used instead.
                hssfColor = palette.addColor(red, green, blue);
            } catch (final RuntimeException e) {
            }
        }
        if (hssfColor == null) {
            hssfColor = palette.findSimilarColor(red, green, blue);
        }
        return hssfColor;
    }
}
