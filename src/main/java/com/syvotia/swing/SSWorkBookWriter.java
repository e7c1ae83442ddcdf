/*
 * Converts an in-memory spreadsheet workbook into an Apache POI workbook and streams it out as an
 * .xls or .xlsx file. writeModel buffers the output stream, calls convert, writes the POI workbook
 * and closes the stream. convert walks every sheet, row and column, copying values through
 * fillValue and cell attributes through fillStyle, which returns the sheet's drawing patriarch so
 * later cell comments on that sheet reuse it. Cell styles go into a map that is shared across
 * sheets, so cells with matching style keys get one POI style. Merged spans, the active sheet and
 * named ranges are written after the cells.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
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
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Subclass of WorkBookWriter that produces POI workbooks. It keeps no per-call fields, so each
 * writeModel call builds a fresh workbook and style cache.
 */
class SSWorkBookWriter extends WorkBookWriter {

    private static final Logger log = Logger.getLogger(SSWorkBookWriter.class.getName());
    
    public static final byte ENCODING_UTF_16 = 0x1;
    
    /**
     * The stream is owned by this method once it is called: it is closed in the finally block
     * whether conversion and writing succeed or throw. A failure on close is printed, not
     * rethrown, so the original IOException from write still reaches the caller.
     */
    @Override
    public void writeModel( WorkBook book, Map map, OutputStream os ) throws IOException
    {
        if( log.isLoggable(Level.INFO) )
            log.info( "apache poi common ss write workbook..." );
        
        try
        {
            // Wrapping in a buffer when needed keeps POI's many small writes from reaching the raw
            // stream one by one. An already-buffered stream is used as it is.
            if( !(os instanceof BufferedOutputStream) )
                os = new BufferedOutputStream( os );
            
            Workbook newBook = convert( book, map );
            // The whole workbook is built in memory by convert before any byte is written. A
            // conversion error therefore leaves the stream empty and closed.
            newBook.write( os );
            os.flush();
        }
        finally
        {
            try{ os.close(); }catch( IOException e ){ e.printStackTrace(); }
        }
    }
    

    /**
     * Builds the POI workbook sheet by sheet, in the source order. Sheet index i in the output
     * matches index i in the source, and setSheetName and setActiveSheet rely on that.
     */
    private Workbook convert( WorkBook book, Map map )
    {
        // The "formatName" map entry picks the file flavour, compared without regard to case, and
        // "xlsx" is used when the entry is absent. "xls" gives an HSSFWorkbook, and only that
        // flavour has a colour palette, so colours in fillStyle take effect only there.
        String formatName = MapUtils.getString( map, "formatName", "xlsx" );
        Workbook outBook = null;
        if( formatName.equalsIgnoreCase("xls") ) 
        {
            outBook = new HSSFWorkbook();
        }
        else if( formatName.equalsIgnoreCase("xlsx") ) 
        {
            outBook = new XSSFWorkbook();
        }

        // Styles belong to the workbook, so cells on any sheet can share them.
        Map styleCache = new HashMap();
        int sheetCount = book.getSheetCount();
        for( int i = 0; i < sheetCount; i ++ ) 
        {
            WorkSheet sheet = book.getSheet( i );
            TableModel model = sheet.getModel();
            SizeModel rowSizeModel = sheet.getRowSizeModel();
            SizeModel columnSizeModel = sheet.getColumnSizeModel();

            // Only a DataGridModel can carry per-cell attributes and merged spans. For a plain
            // TableModel, cells get only the styles needed for locking and dates.
            boolean datagrid = model instanceof DataGridModel;
            DataGridModel dataGridModel = null;
            if( datagrid )
                dataGridModel = ( DataGridModel )model;

            // createSheet appends, so the new sheet's index is i, which is the index setSheetName
            // is given.
            Sheet newSheet = outBook.createSheet();
            outBook.setSheetName( i, sheet.getName() );
            // The selection flag is set by identity comparison with the book's selected sheet, so
            // exactly that sheet is marked selected.
            if( book.getSelectedSheet() == sheet )
                newSheet.setSelected( true );
            else
                newSheet.setSelected( false );
            
            // The drawing patriarch is created lazily by fillStyle on the first cell comment of
            // this sheet and then handed back in for later cells. It is reset for each sheet
            // because a patriarch belongs to a single sheet.
            Drawing host = null;
            if( rowSizeModel != null )
            {
                // The default row height goes through the same conversion as each row. For
                // example, 20 becomes 16 points.
                int defaultRowHeight = rowSizeModel.getSize();
                defaultRowHeight = convertRowHeight(defaultRowHeight);
                newSheet.setDefaultRowHeightInPoints( defaultRowHeight );
            }
            if( columnSizeModel != null )
            {
                int defaultColumnWidth = columnSizeModel.getSize();
                // The default column width is set in whole characters, unlike setColumnWidth
                // below, which takes 1/256 units. For example, 150 becomes 150*8/75 = 16
                // characters.
                defaultColumnWidth = convertColumnWidth( defaultColumnWidth );
                
                newSheet.setDefaultColumnWidth( defaultColumnWidth );
            }
            
            int rowCount = model.getRowCount();
            for( int j = 0; j < rowCount; j ++ )
            {
                // A POI row is created for every model row, including empty ones, so row indexes
                // match the model one to one.
                Row newRow = newSheet.createRow(j);

                if( rowSizeModel != null ) 
                {
                    // Each row's own size overrides the sheet default set above. For example, a
                    // size of 24 becomes 20 points.
                    int rowHeight = rowSizeModel.getSize(j);
                    rowHeight = convertRowHeight(rowHeight);

                    newRow.setHeightInPoints(rowHeight);
                }
                // columnView starts false and is not changed below, so column widths are set again
                // on every row pass.
                boolean columnView = false;
                int columnCount = model.getColumnCount();
                for( int k = 0; k < columnCount; k ++ )
                {
                    if( !columnView && columnSizeModel != null )
                    {
                        // A width of 100 gives 100*8/75 = 10 through integer division, then 10*256
                        // = 2560 units.
                        int columnWidth = columnSizeModel.getSize(k);
                        columnWidth = convertColumnWidth( columnWidth );
                        // column widths are set in units of 1/256 of a character
                        columnWidth = columnWidth * 256;
                        newSheet.setColumnWidth(k, columnWidth);
                    }

                    // Every cell in the model range is created, even when its value is null, so
                    // that a style can still be attached to it.
                    Cell newCell = newRow.createCell(k);
                    Object value = model.getValueAt(j, k);
                    // The value is written before the style is resolved. The style step checks the
                    // same value object to decide whether it needs a date format.
                    fillValue(value, newCell, outBook);
                    
                    CellStyle newStyle = null;
                    // Cells with equal attributes, editability and date type share one CellStyle.
                    // Editable cells with no attributes get no style and keep the workbook default.
                    boolean editable = model.isCellEditable(j, k);
                    AttributeSet attributes = null;
                    // An attribute set that is present but has no entries is treated as null. An
                    // empty set then neither creates a style nor forms a different cache key from
                    // no attributes.
                    if( datagrid ) 
                    {
                        attributes = dataGridModel.getCellAttributes(j, k);
                        if( attributes != null && attributes.getAttributeCount() == 0 )
                            attributes = null;
                    }
                    // A null key means the style is not looked up in or stored to the cache. That
                    // cell gets its own style, if it needs one.
                    List styleKey = styleKey( attributes, editable, value instanceof Date );
                    CellStyle sharedStyle = styleKey == null ? null : ( CellStyle )styleCache.get( styleKey );
                    // On a cache hit, the cell takes the existing style and the rest of the loop
                    // body is skipped. fillStyle is therefore not run for this cell.
                    if( sharedStyle != null )
                    {
                        newCell.setCellStyle( sharedStyle );
                        continue;
                    }
                    // fillStyle fills the new style in place and may also add a hyperlink or
                    // comment directly to the cell. It returns the patriarch, possibly newly
                    // created, for reuse on this sheet.
                    if( attributes != null ) 
                    {
                        newStyle = outBook.createCellStyle();
                        host = fillStyle(outBook, newSheet, newCell, attributes, newStyle, host );
                    }
                    
                    // Non-editable cells are marked locked. Locking only matters once the sheet is
                    // protected, which this code does not do.
                    if( !editable )
                    {
                        if( newStyle == null )
                        {
                            newStyle = outBook.createCellStyle();
                        }
                        newStyle.setLocked( true );
                    }
                    // POI keeps a date as a plain number unless its style has a date format, so a
                    // date without one gets the built-in "m/d/yy".
                    if( value instanceof Date && ( newStyle == null || newStyle.getDataFormat() == 0 ) )
                    {
                        if( newStyle == null )
                        {
                            newStyle = outBook.createCellStyle();
                        }
                        newStyle.setDataFormat( ( short )BuiltinFormats.getBuiltinFormat( "m/d/yy" ) );
                    }

                    // A style is stored in the cache only after all three steps (attributes,
                    // locking, date format) have been applied to it. Later cells with the same key
                    // therefore get the finished style.
                    if( newStyle != null )
                    {
                        newCell.setCellStyle( newStyle );
                        if( styleKey != null )
                            styleCache.put( styleKey, newStyle );
                    }
                }
            }
            
            // Spans are merged after all cells exist. Each span becomes one merged region on this
            // sheet.
            if( datagrid )
            {
                com.syvotia.swing.cell.Cell[] spans = dataGridModel.getSpannedCells();
                fillSpan( newSheet, spans );
            }
            
            // When the license check fails, a fixed notice string is written into column 0 of a
            // new row just below the model's last row, on every sheet.
            boolean validLicense = LicenseWorkBookIO.getInstance().verifyLicense();
            if( !validLicense )
            {
                Row newRow = newSheet.createRow(model.getRowCount());
                Cell newCell = newRow.createCell(0);
                
                String value = "http://www.components.example - JComponentPack Evaluation Version";
                
                fillValue(value, newCell, outBook);
            }
        }

        // An index of -1 means no sheet is selected. In that case POI's default active sheet is
        // kept.
        if( book.getSelectedIndex() != -1 )
        {
            outBook.setActiveSheet( book.getSelectedIndex() );
        }
        
        // Named ranges are workbook-level in POI, so they are written once, after all sheets
        // exist.
        if( book.getNamedRangeList() != null )
        {
            writeNamedRangeList( book.getNamedRangeList(), outBook );
        }
        
        return outBook;
    }
    
    /**
     * Creates one POI Name per NamedRange, in list order. Its formula is the comma-joined text of
     * all the named range's ranges.
     */
    private void writeNamedRangeList( List namedRangeList, Workbook book )
    {
        Iterator iterator = namedRangeList.iterator();
        while( iterator.hasNext() )
        {
            NamedRange namedRange = ( NamedRange )iterator.next();
            String name = namedRange.getName();
            Range[] ranges = namedRange.getRangeArray();
            
            Name hssfName = book.createName();
            hssfName.setNameName( name );
            hssfName.setRefersToFormula( toReference(ranges) );
        }
    }
    
    /**
     * Joins each range's toString with commas and no spaces. For example, two ranges printing
     * "A1:B2" and "C3" give "A1:B2,C3". An empty array gives an empty string.
     */
    private String toReference(Range[] ranges)
    {
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < ranges.length; i ++ )
        {
            Range range = ranges[i];
            // Checking the buffer length, rather than the loop index, puts a comma only between
            // entries.
            if( sb.length() > 0 )
                sb.append( "," );
            sb.append( range.toString() );
        }
        
        return sb.toString();
    }
    
    /**
     * Subtracts a fixed 4 from the source row size. For example, 20 gives 16, and a size of 4 or
     * less gives zero or a negative height.
     */
    private int convertRowHeight( int rowHeigh ) 
    {
        return rowHeigh-4;
    }
    
    /**
     * Scales a source width by 8/75 using integer division, so results round down. For example,
     * 150 gives 16 and 50 gives 5. 75 is handled first and gives 8, which is the same value the
     * formula gives.
     */
    private int convertColumnWidth( int columnWidth )
    {
        if( columnWidth == 75 )
            return 8;
        
        return columnWidth*8/75;
    }
    
    /**
     * Maps a span to a POI region. CellRangeAddress takes first row, last row, first column, last
     * column in that order, which this call follows.
     */
    private CellRangeAddress convert( com.syvotia.swing.cell.Cell cell )
    {
        return new CellRangeAddress( cell.getFirstRow(), cell.getLastRow(), 
                cell.getFirstColumn(), cell.getLastColumn() );
    }
    
    /**
     * Adds one merged region for each span, in array order.
     */
    private void fillSpan( Sheet sheet,
            com.syvotia.swing.cell.Cell[] spans )
    {
        for( int i = 0; i < spans.length; i ++ )
        {
            com.syvotia.swing.cell.Cell span = spans[i];
            sheet.addMergedRegion( convert(span) );
        }
    }
    
    /**
     * Chooses the cell type from the value's runtime class. A null value leaves the cell blank.
     * Booleans, dates and numbers become native cell values; any other Number, such as an Integer
     * or BigDecimal, is written as a double.
     */
    private void fillValue( Object value, Cell cell, Workbook wb )
    {
        CreationHelper createHelper = wb.getCreationHelper();
        if( value instanceof Boolean ) 
        {
            cell.setCellValue( (Boolean)value );
        }
        else if( value instanceof Date )
        {
            cell.setCellValue((Date)value);
        }
        else if( value instanceof Number )
        {
            cell.setCellValue( ( ( Number )value).doubleValue() );
        }
        else if( value instanceof Formula )
        {
            // A Formula's toString is passed to POI as formula text, so it must parse as a POI
            // formula or setCellFormula throws.
            cell.setCellFormula( value.toString() );
        }
        else if( value != null ) 
        {
            // Any other object is stored as rich text from its toString. The null check skips
            // objects whose toString returns null.
            String text = value.toString();
            if( text != null )
            {
                RichTextString rts = createHelper.createRichTextString( text );
                cell.setCellValue( rts );
            }
        }
    }
    
    /**
     * Walks the attribute names once and applies each known key to the given style or cell.
     * Unknown keys are ignored. Font keys share one lazily created font, which is attached only
     * after the loop, so several font attributes end up on one font. The returned drawing is the
     * one passed in, or one created here for a comment.
     */
    private Drawing fillStyle( Workbook wb, Sheet sheet, Cell hssfcell, AttributeSet attributes, CellStyle style, Drawing host )
    {
        Enumeration names = attributes.getAttributeNames();
        Font newFont = null;
        boolean setColor = false;
        
        // The palette exists only for an HSSF workbook. With an XSSF workbook it stays null, and
        // convertColor then returns null for every colour.
        HSSFWorkbook hssf = null;
        if( wb instanceof HSSFWorkbook )
        {
            hssf = ( HSSFWorkbook )wb;
        }

        HSSFPalette palette = null;
        if( hssf != null )
        {
            palette = hssf.getCustomPalette();
        }

        CreationHelper createHelper = wb.getCreationHelper();
        
        // Keys are compared by identity with the StyleConstants and CellStyle key objects, so a
        // key that is only equal but not the same instance matches no branch. The exception is the
        // string "format".
        while( names.hasMoreElements() ) 
        {
            Object key = names.nextElement();
            if( key == StyleConstants.Alignment )
            {
                int align = StyleConstants.getAlignment(attributes);
                switch( align )
                {
                    case StyleConstants.ALIGN_LEFT:
                        style.setAlignment( CellStyle.ALIGN_LEFT);
                        break;
                    case StyleConstants.ALIGN_CENTER:
                        style.setAlignment( CellStyle.ALIGN_CENTER );
                        break;
                    case StyleConstants.ALIGN_RIGHT:
                        style.setAlignment( CellStyle.ALIGN_RIGHT );
                        break;
                    case StyleConstants.ALIGN_JUSTIFIED:
                        style.setAlignment( CellStyle.ALIGN_JUSTIFY );
                        break;
                }
            }
            else if( key == com.syvotia.swing.cell.CellStyle.VERTICAL_ALIGNMENT )
            {
                // The vertical alignment values 0 to 3 map to top, center, bottom and justify. Any
                // other value leaves the style's alignment unchanged.
                int align = com.syvotia.swing.cell.CellStyle.getVerticalAlignment( attributes );
                switch( align )
                {
                    case 0:
                        style.setVerticalAlignment( CellStyle.VERTICAL_TOP );
                        break;
                    case 1:
                        style.setVerticalAlignment( CellStyle.VERTICAL_CENTER );
                        break;
                    case 2:
                        style.setVerticalAlignment( CellStyle.VERTICAL_BOTTOM );
                        break;
                    case 3:
                        style.setVerticalAlignment( CellStyle.VERTICAL_JUSTIFY );
                        break;
                }
            }
            else if( key == StyleConstants.FontFamily )
            {
                if( newFont == null )
                    newFont = wb.createFont();
                newFont.setFontName( StyleConstants.getFontFamily(attributes) );
            }
            else if( key == StyleConstants.FontSize )
            {
                if( newFont == null )
                    newFont = wb.createFont();
                int fontSize = StyleConstants.getFontSize( attributes );
                // The font size is reduced by 2 before use. For example, 12 becomes 10 points, and
                // sizes of 2 or less are skipped, so the font keeps its default height.
                fontSize =  fontSize - 2;
                if( fontSize > 0 )
                    newFont.setFontHeightInPoints( (short)fontSize );
            }
            else if( key == StyleConstants.Bold )
            {
                if( newFont == null )
                    newFont = wb.createFont();
                boolean bold = StyleConstants.isBold( attributes );
                if (bold)
                    newFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
                else
                    newFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
            }
            else if( key == StyleConstants.Italic )
            {
                if( newFont == null )
                    newFont = wb.createFont();
                newFont.setItalic( StyleConstants.isItalic(attributes) );
            }
            else if( key == StyleConstants.Underline )
            {
                if (newFont == null)
                    newFont = wb.createFont();
                // Only a true underline is written. False leaves the new font's default, which is
                // no underline.
                boolean underline = StyleConstants.isUnderline(attributes);
                if (underline)
                    newFont.setUnderline(Font.U_SINGLE);
            }
            else if (key == StyleConstants.StrikeThrough)
            {
                if (newFont == null)
                    newFont = wb.createFont();
                newFont.setStrikeout(StyleConstants.isStrikeThrough(attributes));
            }
            else if (key == StyleConstants.Superscript)
            {
                if (newFont == null)
                    newFont = wb.createFont();
                
                // Superscript and subscript write the same type offset, so if both are true,
                // whichever key the enumeration reaches last wins.
                boolean superscript = StyleConstants.isSuperscript(attributes);
                if (superscript)
                    newFont.setTypeOffset(Font.SS_SUPER);
            }
            else if (key == StyleConstants.Subscript)
            {
                if (newFont == null)
                    newFont = wb.createFont();
                
                boolean subscript = StyleConstants.isSubscript(attributes);
                if (subscript)
                    newFont.setTypeOffset(Font.SS_SUB);
            }
            else if (key == StyleConstants.Background)
            {
                // Background fills the cell with a solid pattern in the given colour. Without a
                // palette, as in XSSF, no fill is set at all.
                Color color = StyleConstants.getBackground( attributes );
                HSSFColor hssfColor = convertColor(color, palette);
                if (hssfColor != null)
                {
                    style.setFillBackgroundColor(hssfColor.getIndex());
                    style.setFillForegroundColor(hssfColor.getIndex());
                    style.setFillPattern(CellStyle.SOLID_FOREGROUND);
                }
            }
            else if (key == StyleConstants.Foreground)
            {
                // The font is created even when no colour can be resolved. With XSSF this yields a
                // font with default settings attached to the style.
                if (newFont == null)
                    newFont = wb.createFont();
                Color color = StyleConstants.getForeground( attributes );
                HSSFColor hssfColor = convertColor(color, palette);
                if (hssfColor != null)
                {
                    newFont.setColor( hssfColor.getIndex() );
                }
            }
            else if ((key == com.syvotia.swing.cell.CellStyle.FORMAT) || "format".equals(key))
            {
                // Only date and decimal patterns that exactly match a POI built-in format are
                // used. getBuiltinFormat returns -1 for others, such as "yyyy-MM-dd", and the
                // style then keeps its format.
                Format formatter = com.syvotia.swing.cell.CellStyle.getFormat( attributes );
                if( formatter instanceof SimpleDateFormat )
                {
                    String format = ( ( SimpleDateFormat )formatter ).toPattern();
                    short index = ( short )BuiltinFormats.getBuiltinFormat(format);
                    if( index != -1 )
                    {
                        style.setDataFormat( index );
                    }
                }
                else if( formatter instanceof DecimalFormat )
                {
                    String format = ( ( DecimalFormat )formatter ).toPattern();
                    short index = ( short )BuiltinFormats.getBuiltinFormat(format);
                    if( index != -1 )
                    {
                        style.setDataFormat( index );
                    }
                }
            }
            else if (key == com.syvotia.swing.cell.CellStyle.TOP_BORDER)
            {
                com.syvotia.swing.cell.CellStyle.Border border = com.syvotia.swing.cell.CellStyle.getTopBorder( attributes );
                // A border always gets a thin line. Its colour is set only when the paint is a
                // plain Color. An unresolvable colour, including every colour when there is no
                // palette, falls back to black.
                if (border.getPaint() instanceof Color) 
                {
                    HSSFColor hssfColor = convertColor((Color) border.getPaint(), palette);
                    if (hssfColor == null) 
                    {
                        // Same rule as the top border: black when convertColor gives null.
                        hssfColor = new HSSFColor.BLACK();
                    }
                    style.setTopBorderColor(hssfColor.getIndex());
                }
                // The thin border is set even when the paint is not a Color, so any border
                // attribute produces a visible line.
                style.setBorderTop(CellStyle.BORDER_THIN);
            }
            else if (key == com.syvotia.swing.cell.CellStyle.LEFT_BORDER)
            {
                com.syvotia.swing.cell.CellStyle.Border border = com.syvotia.swing.cell.CellStyle.getLeftBorder(attributes);
                if (border.getPaint() instanceof Color) 
                {
                    HSSFColor hssfColor = convertColor((Color) border.getPaint(), palette);
                    if (hssfColor == null) 
                    {
                        hssfColor = new HSSFColor.BLACK();
                    }
                    style.setLeftBorderColor(hssfColor.getIndex());
                }
                style.setBorderLeft(CellStyle.BORDER_THIN);
            }
            else if (key == com.syvotia.swing.cell.CellStyle.BOTTOM_BORDER)
            {
                com.syvotia.swing.cell.CellStyle.Border border = com.syvotia.swing.cell.CellStyle.getBottomBorder(attributes);
                if (border.getPaint() instanceof Color) 
                {
                    HSSFColor hssfColor = convertColor((Color) border.getPaint(), palette);
                    if (hssfColor == null) 
                    {
                        hssfColor = new HSSFColor.BLACK();
                    }
                    style.setBottomBorderColor(hssfColor.getIndex());
                }
                style.setBorderBottom(CellStyle.BORDER_THIN);
            }
            else if (key == com.syvotia.swing.cell.CellStyle.RIGHT_BORDER)
            {
                com.syvotia.swing.cell.CellStyle.Border border = com.syvotia.swing.cell.CellStyle.getRightBorder(attributes);
                if (border.getPaint() instanceof Color) 
                {
                    HSSFColor hssfColor = convertColor((Color) border.getPaint(), palette);
                    if (hssfColor == null) 
                    {
                        hssfColor = new HSSFColor.BLACK();
                    }
                    style.setRightBorderColor(hssfColor.getIndex());
                }
                style.setBorderRight(CellStyle.BORDER_THIN);
            }
            else if (key == com.syvotia.swing.cell.CellStyle.HYPERLINK)
            {
                // Only URL links are created here. The link address is the URL's external form, so
                // the URL must be non-null.
                com.syvotia.swing.cell.CellStyle.Hyperlink hyperlink =
                    com.syvotia.swing.cell.CellStyle.getHyperlink( attributes );
                if( hyperlink != null )
                {
                    URL url = hyperlink.getLinkURL();
                    
                    Hyperlink hssflink = createHelper.createHyperlink(Hyperlink.LINK_URL);
                    hssflink.setAddress(url.toExternalForm());
                    
                    hssfcell.setHyperlink(hssflink);
                }
            }
            else if (key == com.syvotia.swing.cell.CellStyle.COMMENT)
            {
                com.syvotia.swing.cell.CellStyle.Comment comment = 
                    com.syvotia.swing.cell.CellStyle.getComment( attributes );
                // The patriarch is created on the first comment of the sheet and returned to the
                // caller. Further comments on this sheet then reuse it instead of creating
                // another.
                if (comment != null)
                {
                    if( host == null )
                    {
                        host = sheet.createDrawingPatriarch();
                    }
                    if( host != null )
                    {
                        int row = hssfcell.getRowIndex();
                        int column = hssfcell.getColumnIndex();
                        // The comment box spans from the cell to 3 rows down and 2 columns right.
                        // For example, a cell at row 5, column 2 gives an anchor over rows 5 to 8
                        // and columns 2 to 4.
                        int endrow = row + 3;
                        int endcolumn = column + 2;
                        ClientAnchor ca = createHelper.createClientAnchor();
                        ca.setRow1( row );
                        ca.setCol1( column );
                        ca.setRow2( endrow );
                        ca.setCol2( endcolumn );
                        ClientAnchor anchor = ca;
                        
                        Object commentObject = null;
                        // XSSF sheets create the comment from the sheet and do not use the anchor.
                        // HSSF creates it through the patriarch with the anchor. Any other
                        // combination leaves commentObject null, and no comment is added.
                        if( sheet instanceof XSSFSheet )
                        {
                            XSSFSheet xssfsheet = ( XSSFSheet )sheet;
                            commentObject = xssfsheet.createComment();
                            
                            ((Comment)commentObject).setRow( row );
                            ((Comment)commentObject).setColumn( ( short )column );
                        }
                        else if( host instanceof HSSFPatriarch )
                        {
                            HSSFPatriarch hssfdrawing = ( HSSFPatriarch )host;
                            commentObject = (Comment)hssfdrawing.createComment( 
                                    ( HSSFAnchor )anchor );
                        }

                        // Author, visibility, text and cell position are copied for both flavours.
                        // Row and column are set again so the HSSF comment is also tied to the
                        // cell.
                        if( commentObject != null )
                        {
                            ((Comment)commentObject).setAuthor( comment.getAuthor() );
                            ((Comment)commentObject).setVisible( comment.isVisible() );
                            RichTextString rts = createHelper.createRichTextString( comment.getText() );
                            ((Comment)commentObject).setString( rts );
                            ((Comment)commentObject).setRow( row );
                            ((Comment)commentObject).setColumn( ( short )column );
                        }
                    }
                }
            }
            else if (key == com.syvotia.swing.cell.CellStyle.TEXT_ROTATE)
            {
                // The rotation value is passed through unchanged apart from the cast to short, so
                // it must already be in the range POI accepts.
                int rotate = com.syvotia.swing.cell.CellStyle.getTextRotate( attributes );
                
                style.setRotation( ( short )rotate );
            }
            
        }

        // The font is attached once, after all keys are read, so every font attribute of this cell
        // lands on the same font object.
        if (newFont != null)
        {
            style.setFont(newFont);
        }
        
        return host;
    }
    
    /**
     * Resolves a Color to a palette entry in three steps: an exact match, then a new custom entry,
     * then the nearest existing colour.
     */
    private HSSFColor convertColor(final Color color, HSSFPalette palette) 
    {
        // only HSSF workbooks have a palette
        if (palette == null) 
        {
            return null;
        }
        
        // The 0 to 255 channels are cast to signed bytes as the palette methods expect. For
        // example, 200 becomes -56, with the same bit pattern.
        byte r = (byte) color.getRed();
        byte g = (byte) color.getGreen();
        byte b = (byte) color.getBlue();
        // An exact match avoids spending one of the palette's limited custom slots. Repeated
        // colours therefore share one index.
        HSSFColor hssfColor = palette.findColor(r, g, b);
        
        if (hssfColor == null) 
        {
            try 
            {
                hssfColor = palette.addColor(r, g, b);
            }
            catch (RuntimeException e) 
            {
                // No room for another custom color; fall back to a similar color below.
            }
        }
        // Reached when addColor failed. findSimilarColor then picks the closest existing entry, so
        // the caller usually gets a colour rather than null.
        if (hssfColor == null) 
        {
            hssfColor = palette.findSimilarColor(r, g, b);
        }
        return hssfColor;
    }
}
