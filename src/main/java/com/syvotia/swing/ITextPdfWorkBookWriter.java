/*
 * Exports a workbook as a PDF through iText. Each sheet becomes a phrase holding its name,
 * followed by a table with one PDF cell per model position. writeModel binds a writer to the
 * output stream and hands the open document to addBook2Doc, which walks every sheet row by row.
 * For a DataGridModel it also honours merged regions and per-cell attribute sets, turning Swing
 * style constants and border styles into iText fonts, alignment and borders. Other table models
 * give plain cells centred both ways.
 */
package com.syvotia.swing;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Holds no state between calls, since each writeModel call builds its own Document.
 */
class ITextPdfWorkBookWriter extends WorkBookWriter {
    public ITextPdfWorkBookWriter() {
    }
    
    @Override
    public void writeModel(WorkBook book, Map map, OutputStream os)
        throws IOException {
        // The writer is bound to the document before open() so that content added afterwards is
        // streamed to os. A DocumentException is logged and passed to the caller as an
        // IOException.
        Document doc = new Document();
        try {
            PdfWriter.getInstance(doc, os);
            doc.open();
            addBook2Doc(book, map, doc);
            doc.close();
        } catch (DocumentException ex) {
            Logger.getLogger(ITextPdfWorkBookWriter.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage(), ex);
        }
    }

    /**
     * Sheets are written in index order. Cells go into the iText Table left to right and top to
     * bottom, and the table puts each added cell in its next free slot. A spanning cell therefore
     * fills several slots, and the positions it covers must not be added again.
     */
    private void addBook2Doc(WorkBook book, Map map, Document doc) 
        throws DocumentException {
        int sheetCount = book.getSheetCount();
        for (int i = 0; i < sheetCount; i++) {
            WorkSheet sheet = book.getSheet(i);
            doc.add(new Phrase(sheet.getName()));
            TableModel model = sheet.getModel();
            int rowC = model.getRowCount();
            int colC = model.getColumnCount();
            // iText refuses a table of no columns, so an empty sheet gives its name only.
            if (colC == 0) {
                continue;
            }
            if (model instanceof DataGridModel) {
                DataGridModel m = (DataGridModel) model;
                // Holds the merged regions already written. A later position inside one of them is
                // skipped through contain, so its slot is left to the spanning cell.
                List<Cell> exist = new ArrayList<Cell>();
                Table table = new Table(colC);
                for (int row = 0; row < rowC; row++) {
                    for (int col = 0; col < colC; col++) {
                        Cell c = m.getCellSpans(row, col);
                        AttributeSet attriSet = m.getCellAttributes(row, col);
                        if (c == null) {
                            Object o = m.getValueAt(row, col);
                            add2Table(table, o, attriSet);
                        } else if (!contain(exist, row, col)) {
                            exist.add(c);
                            int colSpan = c.getLastColumn() - col + 1;
                            int rowSpan = c.getLastRow() - row + 1;
                            Object o = m.getValueAt(row, col);
                            add2Table(table, o, attriSet, rowSpan, colSpan);
                        }
                    }
                }
                // When the check fails, one extra row is added before the table goes into the
                // document. It is a single cell spanning all colC columns, holding an evaluation
                // notice.
                boolean validLicense = LicenseWorkBookIO.getInstance().verifyLicense();
                if (!validLicense) {
                    String value = "http://www.vendor.example - JComponentPack Evaluation Version";
                    add2Table(table, value, null, 1, colC);
                }
                doc.add(table);
            } else {
                // Takes no spans or attributes, so every value becomes a 1x1 centred cell with
                // default font and borders.
                Table table = new Table(colC);
                for (int row = 0; row < rowC; row++) {
                    for (int col = 0; col < colC; col++) {
                        Object o = model.getValueAt(row, col);
                        add2Table(table, o);
                    }
                }
                boolean validLicense = LicenseWorkBookIO.getInstance().verifyLicense();
                if (!validLicense) {
                    String value = "http://www.vendor.example - JComponentPack Evaluation Version";
                    add2Table(table, value, null, 1, colC);
                }
                doc.add(table);
            }
        }
    }
    
    /**
     * Builds one PDF cell, centred both ways by default. A null value still yields an empty cell,
     * which keeps the following cells in their grid slots. The text goes into a Chunk so that font
     * and background can be set on it. The chunk's attributes are set after it is added, so the
     * added chunk must be the same object that gets styled. If iText rejects the element, the raw
     * value is added instead and the error is logged.
     */
    private void add2Table(Table table, Object o, AttributeSet a, int rowSpan, 
        int colSpan) {
        com.lowagie.text.Cell cell = new com.lowagie.text.Cell();
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (o != null) {
            String text = o.toString();
            Chunk chunk = new Chunk(text);
            try {
                cell.addElement(chunk);
                if (a != null) {
                    setAttribute(chunk, a);
                }
            } catch (BadElementException ex) {
                cell.add(o);
                Logger.getLogger(ITextPdfWorkBookWriter.class.getName()).log(Level.SEVERE, 
                        null, ex);
            }
            
        }
        // Spans must be set before addCell, because the table reserves slots from them when the
        // cell is placed.
        cell.setRowspan(rowSpan);
        cell.setColspan(colSpan);
        // Alignment taken from the attribute set replaces the centred defaults set above.
        if (a != null) {
            setAttribute(cell, a);
        }
        table.addCell(cell);
    }
    
    private void add2Table(Table table, Object o, AttributeSet attriSet) {
        add2Table(table, o, attriSet, 1, 1);
    }
    
    private void add2Table(Table table, Object o) {
        add2Table(table, o, null);
    }
    
    /**
     * Does a linear scan that stops at the first region covering the position. Its cost grows with
     * the number of regions written so far on the sheet.
     */
    private boolean contain(List<Cell> cellList, int rowIndex, int colIndex) {
        boolean ret = false;
        for (Cell c : cellList) {
            if (c.contains(rowIndex, colIndex)) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Only a Background that is a java.awt.Color is used. Other values leave the chunk without a
     * background.
     */
    private void setAttribute(Chunk chunk, AttributeSet a) {
        if (a.isDefined(StyleConstants.Background)) {
            Object o = a.getAttribute(StyleConstants.Background);
            if (o instanceof Color) {
                chunk.setBackground((Color) o);
            }
        }
        setFont(chunk, a);
    }
    
    
    /**
     * Maps the font names iText has built in to the integer family codes taken by the Font
     * constructor. A new map is built on every call.
     */
    private Map getFontFamilyMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("Courier", 0);
        map.put("Helvetica", 1);
        map.put("Times-Roman", 2);
        map.put("Symbol", 3);
        map.put("ZapfDingbats", 4);
        return map;
    }
    
    /**
     * Gathers the Swing font attributes, falling back to size 12 and normal style for any that are
     * missing. The style bits are then ORed together, so bold with underline gives Font.BOLD |
     * Font.UNDERLINE. A family found in the map uses the Font constructor, and the colour is set
     * afterwards. Any other family name, including null when none is defined, is looked up through
     * FontFactory.
     */
    private void setFont(Chunk chunk, AttributeSet a) {
        Map fontFamilyMap = getFontFamilyMap();
        
        String fontFamilyStr = null;
        int fontFamilyInt = -1;
        int fontSize = -1;
        boolean bold = false;
        boolean italic = false;
        
        Color foreColor = null;
        if (a.isDefined(StyleConstants.Foreground)) {
            Object o = a.getAttribute(StyleConstants.Foreground);
            if (o instanceof Color) {
                foreColor = (Color) o;
            }
        }
        
        if (a.isDefined(StyleConstants.FontFamily)) {
            fontFamilyStr = StyleConstants.getFontFamily(a);
            if (fontFamilyMap.containsKey(fontFamilyStr)) {
                fontFamilyInt = (Integer) fontFamilyMap.get(fontFamilyStr);
            }
        }
        
        if (a.isDefined(StyleConstants.FontSize)) {
            fontSize = StyleConstants.getFontSize(a);
        }
        
        if (a.isDefined(StyleConstants.Bold)) {
            bold = StyleConstants.isBold(a);
        }
        
        if (a.isDefined(StyleConstants.Italic)) {
            italic = StyleConstants.isItalic(a);
        }
        
        boolean strikeThrough = false;
        boolean underline = false;
        
        if (a.isDefined(StyleConstants.StrikeThrough)) {
            strikeThrough = StyleConstants.isStrikeThrough(a);
        }
        
        if (a.isDefined(StyleConstants.Underline)) {
            underline = StyleConstants.isUnderline(a);
        }
        
        // -1 means no FontSize attribute was found, so 12 is used.
        int pdfFontSize = fontSize == -1 ? 12 : fontSize;
        int pdfFontStyle = -1;
        if (bold && italic) {
            pdfFontStyle = Font.ITALIC | Font.BOLD;
        } else if (bold) {
            pdfFontStyle = Font.BOLD;
        } else if (italic) {
            pdfFontStyle = Font.ITALIC;
        } else {
            pdfFontStyle = Font.NORMAL;
        }
        if (strikeThrough) {
            pdfFontStyle |= Font.STRIKETHRU;
        }
        if (underline) {
            pdfFontStyle |= Font.UNDERLINE;
        }
        
        Font font;
        if (fontFamilyInt != -1) {
            font = new Font(fontFamilyInt, pdfFontSize, pdfFontStyle);
            if (foreColor != null) {
                font.setColor(foreColor);
            }
        } else {
            if (foreColor != null) {
                font = FontFactory.getFont(fontFamilyStr, pdfFontSize, pdfFontStyle, 
                        foreColor);
            } else {
                font = FontFactory.getFont(fontFamilyStr, pdfFontSize, pdfFontStyle);
            }
        }
        
        chunk.setFont(font);
    }
    
    /**
     * Sets horizontal alignment, then vertical alignment, then borders.
     */
    private void setAttribute(com.lowagie.text.Cell c, AttributeSet a) {
        setHorizontalAlignment(c, a);
        setVerticalAlignment(c, a);
        setBorder(c, a);
    }
    
    /**
     * Each side is handled on its own, and only when its attribute is defined. Only a Color paint
     * and the width of a BasicStroke carry over. Any other Paint or Stroke leaves that part of the
     * side as iText sets it.
     */
    private void setBorder(com.lowagie.text.Cell c, AttributeSet a) {
        if (a.isDefined(CellStyle.BOTTOM_BORDER)) {
            CellStyle.Border b = CellStyle.getBottomBorder(a);
            Paint paint = b.getPaint();
            Stroke stroke = b.getStroke();
            Color color = getColor(paint);
            Float lineWidth = getLineWidth(stroke);
            if (color != null) {
                c.setBorderColorBottom(color);
            }
            if (lineWidth != null) {
                c.setBorderWidthBottom(lineWidth);
            }
        }
        if (a.isDefined(CellStyle.TOP_BORDER)) {
            CellStyle.Border b = CellStyle.getTopBorder(a);
            Paint paint = b.getPaint();
            Stroke stroke = b.getStroke();
            Color color = getColor(paint);
            Float lineWidth = getLineWidth(stroke);
            if (color != null) {
                c.setBorderColorTop(color);
            }
            if (lineWidth != null) {
                c.setBorderWidthTop(lineWidth);
            }
        }
        if (a.isDefined(CellStyle.LEFT_BORDER)) {
            CellStyle.Border b = CellStyle.getLeftBorder(a);
            Paint paint = b.getPaint();
            Stroke stroke = b.getStroke();
            Color color = getColor(paint);
            Float lineWidth = getLineWidth(stroke);
            if (color != null) {
                c.setBorderColorLeft(color);
            }
            if (lineWidth != null) {
                c.setBorderWidthLeft(lineWidth);
            }
        }
        if (a.isDefined(CellStyle.RIGHT_BORDER)) {
            CellStyle.Border b = CellStyle.getRightBorder(a);
            Paint paint = b.getPaint();
            Stroke stroke = b.getStroke();
            Color color = getColor(paint);
            Float lineWidth = getLineWidth(stroke);
            if (color != null) {
                c.setBorderColorRight(color);
            }
            if (lineWidth != null) {
                c.setBorderWidthRight(lineWidth);
            }
        }
    }
    
    /**
     * Returns null for null or for any Paint that is not a Color, such as a gradient.
     */
    private Color getColor(Paint paint) {
        if (paint != null && paint instanceof Color) {
            return (Color) paint;
        }
        return null;
    }
    
    /**
     * Returns null for null or for any Stroke that is not a BasicStroke, so no width is set.
     */
    private Float getLineWidth(Stroke stroke) {
        if (stroke != null && stroke instanceof BasicStroke) {
            return ((BasicStroke) stroke).getLineWidth();
        }
        return null;
    }
    
    private void setRotation(com.lowagie.text.Cell c, AttributeSet a) {
        if (a.isDefined(CellStyle.TEXT_ROTATE)) {
            CellStyle.getTextRotate(a);
        }
    }
    
    private void setVerticalAlignment(com.lowagie.text.Cell c, AttributeSet a) {
        int value = CellStyle.getVerticalAlignment(a);
        // 0 maps to top, 2 to bottom, anything else stays middle
        int align = Element.ALIGN_MIDDLE;
        if (value == 0) {
            align = Element.ALIGN_TOP;
        } else if (value == 2) {
            align = Element.ALIGN_BOTTOM;
        }
        c.setVerticalAlignment(align);
    }

    /**
     * StyleConstants.getAlignment returns ALIGN_LEFT when no alignment is defined. A cell with any
     * attribute set therefore ends up left aligned, not centred. ALIGN_JUSTIFIED falls through to
     * centre.
     */
    private void setHorizontalAlignment(com.lowagie.text.Cell c, AttributeSet a) {
        int value = StyleConstants.getAlignment(a);
        int align = Element.ALIGN_CENTER;
        if (value == StyleConstants.ALIGN_LEFT) {
            align = Element.ALIGN_LEFT;
        } else if (value == StyleConstants.ALIGN_CENTER) {
            align = Element.ALIGN_CENTER;
        } else if (value == StyleConstants.ALIGN_RIGHT) {
            align = Element.ALIGN_RIGHT;
        }
        c.setHorizontalAlignment(align);
    }
    
}
