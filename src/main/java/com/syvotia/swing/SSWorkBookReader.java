/*
 * Loads a spreadsheet stream through Apache POI, handling both HSSF and XSSF workbooks, into the
 * program's WorkBook of WorkSheets. readModel can wrap the stream for progress and buffering, then
 * walks each sheet's rows and cells. It builds row-by-column lists of values, value classes and
 * Swing attribute sets, plus row-height and column-width size models, and bulk-fills a
 * DefaultDataGridModel with formula auto-calculation switched off before copying merged regions.
 * Formulas are calculated only after every sheet exists, and then named ranges and the active
 * sheet are applied. getStyle turns POI styles into attribute sets, resolving colors per format
 * and hyperlink addresses against the document location.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.formula.FormulaFactory;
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

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no instance fields, so the only shared state is the static logger.
 */
class SSWorkBookReader extends WorkBookReader {

    private static final Logger log = Logger.getLogger(SSWorkBookReader.class.getName());

    @Override
    @SuppressWarnings("unchecked")
    public  WorkBook readModel(InputStream is, Map map) throws IOException {
	if (log.isLoggable(Level.INFO)) {
	    log.info("apache poi common ss read workbook...");
	}

	try {
	    JProgressBar progressBar = null;
	    if (map.get("progress-bar") instanceof JProgressBar) {
		progressBar = (JProgressBar) map.get("progress-bar");
	    }
	    //used to evaluation hyperlink address.
	    Object urlObject = map.get("url-object");
	    
	    // The progress wrapper goes on first, so the buffer added below sits on top of it and
	    // pulls bytes through it.
	    if (progressBar != null) {
		is = new ProgressInputStream(progressBar, is);
	    }
	    if (!(is instanceof BufferedInputStream)) {
		is = new BufferedInputStream(is);
	    }

	    List sheets = new ArrayList();
	    Workbook wb = null;
	    try {
		wb = WorkbookFactory.create(is);
	    } catch (InvalidFormatException e) {
		// Only the message of the format error survives into the IOException; the original
		// exception is not attached as its cause.
		throw new IOException(e.getMessage());
	    }
	    int activeSheetIndex = wb.getActiveSheetIndex();
	    int n = wb.getNumberOfSheets();
	    for (int i = 0; i < n; i++) {

		// Reset for each sheet so every grid is sized from its own rows and cells only.
		int maxRow = 0;
		int maxCol = 0;

		Sheet sheet = wb.getSheetAt(i);
		String name = wb.getSheetName(i);
		// POI row numbers are zero-based, so a last row index of 9 gives 10 rows.
		int rows = sheet.getLastRowNum() + 1;
		maxRow = Math.max(maxRow, rows);

		List rValue = new ArrayList(rows);
		List rAttr = new ArrayList(rows);
		List rClass = new ArrayList(rows);
		List rEditable = new ArrayList(rows);

		// Pre-filling with nulls lets set(rowIndex, ...) work for sparse sheets; rows the iterator
		// never returns, or rows skipped below, stay null.
		List rEmpty = Collections.nCopies(rows, null);
		rValue.addAll(rEmpty);
		rAttr.addAll(rEmpty);
		rClass.addAll(rEmpty);
		rEditable.addAll(rEmpty);

		// Truncated to whole points and shifted by convertRowHeight, so a 15.75 pt default becomes
		// 15 and then 19.
		int defaultRowHeight = (int) sheet.getDefaultRowHeightInPoints();
		defaultRowHeight = convertRowHeight(defaultRowHeight);

		int defaultColumnWidth = sheet.getDefaultColumnWidth();
		SizeModel rowSizeModel = null;

		Iterator j = sheet.rowIterator();
		while (j.hasNext()) {
		    Row row = (Row) j.next();
		    int rowIndex = row.getRowNum();
		    // getLastCellNum is one past the last cell index, or -1 when the row has no cells;
		    // such rows are skipped and keep their null entry.
		    int cols = row.getLastCellNum();
		    if (cols == -1) {
			continue;
		    }

		    maxCol = Math.max(maxCol, cols);

		    List cValue = new ArrayList(cols);
		    List cAttr = new ArrayList(cols);
		    List cClass = new ArrayList(cols);
		    List cEditable = new ArrayList(cols);
		    // Sized to this row's cell count so any cell column index below it can be set
		    // directly.
		    List cEmpty = Collections.nCopies(cols, null);
		    cValue.addAll(cEmpty);
		    cAttr.addAll(cEmpty);
		    cClass.addAll(cEmpty);
		    cEditable.addAll(cEmpty);

		    // Created lazily on the first row that has cells, but sized to the whole sheet; a
		    // sheet without such a row gets no row size model and the null check further down
		    // skips it.
		    if (cols > 0 && rows > 0 && rowSizeModel == null) {
			//initialize SizeModel 'rowSizeModel'.
			rowSizeModel = new DefaultSizeModel("Row Height", rows, defaultRowHeight);
		    }
		    if (rowSizeModel != null) {
			// Positive heights are converted and stored only when they differ from the converted
			// default, for example 20 pt becomes 24 against a default of 19; a zero height hides
			// the row instead of resizing it.
			int rowHeight = (int) row.getHeightInPoints();
			if (rowHeight > 0) {
			    rowHeight = convertRowHeight(rowHeight);
			    if (rowHeight != defaultRowHeight) {
				//set row height.
				rowSizeModel.setSize(rowIndex, rowHeight);
			    }

			} else if (rowHeight == 0) {
			    //hide zero-height row.
			    rowSizeModel.setVisible(rowIndex, false);
			}
		    }


		    Iterator k = row.cellIterator();
		    while (k.hasNext()) {
			Cell cell = (Cell) k.next();
			CellStyle cellStyle = cell.getCellStyle();

			int columnIndex = cell.getColumnIndex();
			// Value and class are both chosen from the same cell type, so a date-formatted numeric
			// cell yields a Date value with Date.class, and a plain one yields a Double with
			// Number.class.
			Object value = getValue(cell);
			Class clazz = getClass(cell);

			AttributeSet attr = getStyle(cell, cellStyle, wb, clazz, urlObject);

			// A locked cell style marks the cell as not editable.
			Boolean editable = cellStyle.getLocked() ? Boolean.FALSE : Boolean.TRUE;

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

		// If either dimension is zero both are cleared, so the model is created empty and the fill
		// and merge steps are skipped.
		if (maxRow == 0 || maxCol == 0) {
		    maxCol = 0;
		    maxRow = 0;
		} 
			
		

		SizeModel columnSizeModel = new DefaultSizeModel(
		    "Column Width", maxCol, convertColumnWidth(defaultColumnWidth));
		for (int k = 0; k < maxCol; k++) {
		    int columnWidth = sheet.getColumnWidth(k);
		    if (columnWidth != defaultColumnWidth) {
			// getColumnWidth is in 1/256ths of a character, so 2560 becomes 10 characters and then
			// 93 after conversion.
			columnWidth /= 256;
			columnWidth = convertColumnWidth(columnWidth);
			columnSizeModel.setSize(k, columnWidth);
		    }
		}

		

		// Auto-calculation stays off during the bulk fill and is switched back on afterwards;
		// actual evaluation waits until every sheet is built.
		DefaultDataGridModel model = new DefaultDataGridModel(maxRow, maxCol);
		model.setAutoCalculateFormula(false);

		if(maxRow>0&&maxCol>0)
		{
			// Cell arguments are first row, last row, first column and last column, all inclusive,
			// so this covers the whole grid.
			com.syvotia.swing.cell.Cell cellRange = new com.syvotia.swing.cell.Cell(0, maxRow - 1, 0, maxCol - 1);
			model.fillValue(cellRange, asArray(rValue));
			model.fillCellClass(cellRange, asArray(rClass));
			model.fillCellAttributes(cellRange, asArray(rAttr));
	
			// Each POI merged region becomes one merge on the model.
			com.syvotia.swing.cell.Cell[] spans = getSpan(sheet);
			setSpan(spans, model);	
		}

		model.setAutoCalculateFormula(true);

		WorkSheet workSheet = new WorkSheet(name, model);

		

		if (rowSizeModel != null) {
		    workSheet.setRowSizeModel(rowSizeModel);
		}
		if (columnSizeModel != null) {
		    workSheet.setColumnSizeModel(columnSizeModel);
		}		

		sheets.add(workSheet);
	    }


       List namedRangeList=readNamedRangeList(wb);

      


	    WorkSheet[] aSheets = (WorkSheet[]) sheets.toArray(new WorkSheet[sheets.size()]);
	    // One try wraps the whole loop, so an exception from any sheet is only logged at FINEST
	    // and stops calculation for the sheets after it, while the workbook still loads.
	    try {
		for (int i = 0; i < aSheets.length; i++) {
		    AbstractDataGridModel model = (AbstractDataGridModel) aSheets[i].getModel();
		    model.calculateFormula();
		}
	    } catch (Exception e) {
		if (log.isLoggable(Level.FINEST)) {
		    log.log(Level.FINEST, "calculateFormula", e);
		}
	    }
	    WorkBook workBook = new WorkBook(aSheets);

	    // active sheet
	    if (activeSheetIndex != -1) {
		workBook.setSelectedIndex(activeSheetIndex);
	    }

      workBook.setNamedRangeList(namedRangeList);

	    return workBook;
	} finally {
	    // Closes the outermost wrapper; a failure to close is only printed and does not replace
	    // the method's result or exception.
	    try {
		is.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}

    }

    /**
     * Returns the combo box model from ModelFactory used as a List of NamedRange; a name whose
     * refers-to formula Range.valueOf cannot parse, signalled by ParseException or
     * EmptyStackException, is skipped, so the list can be shorter than getNumberOfNames, and the
     * sheet name is only logged.
     */
    private List readNamedRangeList(Workbook book) {

	int n = book.getNumberOfNames();
	List l = (List)ModelFactory.createDefaultComboBoxModel();
	for (int i = 0; i <n; i++) {
	    try {
		Name hssfName = book.getNameAt(i);
		String name = hssfName.getNameName();

		String sheetName = hssfName.getSheetName();
		String ref = hssfName.getRefersToFormula();
		if (log.isLoggable(Level.FINER)) {
		    log.log(Level.FINER, "name="+name+",sheetName="+sheetName+",ref="+ref);
		}

		
		Range range=Range.valueOf(ref);
		NamedRange namedRange = new NamedRange(name,range);
		l.add(namedRange);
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
	return l;
    }

    /**
     * Turns the per-row list into the array the fill methods take; rows left null stay null
     * entries.
     */
    private List[] asArray(List l) {
	return (List[]) l.toArray(new List[l.size()]);
    }

    /**
     * POI regions are zero-based and inclusive, matching the argument order first row, last row,
     * first column, last column.
     */
    private com.syvotia.swing.cell.Cell convert(CellRangeAddress region) {

	 return new com.syvotia.swing.cell.Cell(region.getFirstRow(), region.getLastRow(), region.getFirstColumn(), region.getLastColumn());
    }

    private void setSpan(com.syvotia.swing.cell.Cell[] spans, DataGridModel model) {

	for (int i = 0; i < spans.length; i++) {


	       model.merge(spans[i]);
	}
    }

    private com.syvotia.swing.cell.Cell[] getSpan(Sheet s) {

	 com.syvotia.swing.cell.Cell[] spans = new com.syvotia.swing.cell.Cell[s.getNumMergedRegions()];
	 for (int i = 0; i < spans.length; i++) {
	      CellRangeAddress  region = s.getMergedRegion(i);
	     spans[i] = convert(region);
	 }
	 return spans;
    }

    /**
     * Blank, string and any other type give null here even though getValue returns a String for
     * string cells.
     */
    private Class getClass(Cell cell) {
	int type = cell.getCellType();
	switch (type) {
	    case Cell.CELL_TYPE_BLANK:
		return null;
	    case Cell.CELL_TYPE_BOOLEAN:
		return Boolean.class;
	    case Cell.CELL_TYPE_FORMULA:
		return Formula.class;
	    case Cell.CELL_TYPE_NUMERIC: {
			 boolean date=DateUtil.isCellDateFormatted(cell);
		if(date){

			return Date.class;
		}
		return Number.class;			     
	    }
	    default:
		return null;
	}
    }

    /**
     * Formula cells keep their text as a parsed Formula, not POI's cached result; if parsing fails
     * the value is null while getClass still reports Formula.class.
     */
    private Object getValue(Cell cell) {

	int type = cell.getCellType();
	switch (type) {
	    case Cell.CELL_TYPE_BLANK:
		return null;
	    case Cell.CELL_TYPE_BOOLEAN: {
		boolean bool = cell.getBooleanCellValue();
		if (bool) {
		    return Boolean.TRUE;
		} else {
		    return Boolean.FALSE;
		}
	    }
	    case Cell.CELL_TYPE_FORMULA: {
		String formulaText = cell.getCellFormula();
		if (formulaText != null) {
		    try {
			com.syvotia.formula.Formula formula = FormulaFactory.getDefault().createFormula(formulaText, null, true);
			return formula;
		    } catch (ParseException e) {
			if (log.isLoggable(Level.FINEST)) {
			    log.log(Level.FINEST, "parse formula failed", e);
			}
		    }
		}
		return null;
	    }
	    case Cell.CELL_TYPE_NUMERIC: {
			 boolean date=DateUtil.isCellDateFormatted(cell);
		if(date){
			 return cell.getDateCellValue();
		}	
		double number = cell.getNumericCellValue();
		return new Double(number);
	    }
	    case Cell.CELL_TYPE_STRING: {
		RichTextString rts = cell.getRichStringCellValue();
		return rts != null ? rts.getString() : null;
	    }
	    default:
		return null;
	}
    }

    /**
     * Returns null only when the cell has no style; for a workbook that is neither XSSF nor HSSF,
     * font, fill and border colors are left unset.
     */
    private AttributeSet getStyle(Cell hssfcell, CellStyle style, Workbook wb, Class clazz, Object urlObject) {
	if (style == null) {
	    return null;
	}
	XSSFWorkbook xssf = null;
	HSSFWorkbook hssf = null;

	if (wb instanceof XSSFWorkbook) {
	    xssf = (XSSFWorkbook) wb;
	} else if (wb instanceof HSSFWorkbook) {
	    hssf = (HSSFWorkbook) wb;
	}
	// The palette exists only for HSSF, and getColor is called only in HSSF branches, so it is
	// never asked for a color with a null palette.
	HSSFPalette palette = hssf !=null ? hssf.getCustomPalette() : null;
	XSSFCellStyle xssfs = xssf != null ? (XSSFCellStyle) style : null;
	  


	MutableAttributeSet attrs = new SimpleAttributeSet();
	
	int align = style.getAlignment();
	switch (align) {
	    case CellStyle.ALIGN_GENERAL:
		//Nothing need set up.
		break;
	    case CellStyle.ALIGN_LEFT:
		StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_LEFT);
		break;
	    case CellStyle.ALIGN_CENTER:
		StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_CENTER);
		break;
	    case CellStyle.ALIGN_JUSTIFY:
		StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_JUSTIFIED);
		break;
	    case CellStyle.ALIGN_RIGHT:
		StyleConstants.setAlignment(attrs, StyleConstants.ALIGN_RIGHT);
		break;
	    default:
		break;
	}

	int verticalAlign = style.getVerticalAlignment();
	switch (verticalAlign) {
	    case CellStyle.VERTICAL_BOTTOM:
		com.syvotia.swing.cell.CellStyle.setVerticalAlignment(attrs, 2);
		break;
	    case CellStyle.VERTICAL_CENTER:
		com.syvotia.swing.cell.CellStyle.setVerticalAlignment(attrs, 1);
		break;
	    case CellStyle.VERTICAL_JUSTIFY:
		com.syvotia.swing.cell.CellStyle.setVerticalAlignment(attrs, 3);
		break;
	    case CellStyle.VERTICAL_TOP:
		com.syvotia.swing.cell.CellStyle.setVerticalAlignment(attrs, 0);
		break;
	    default:
		break;
	}

	short fontIndex = style.getFontIndex();
	Font font = wb.getFontAt(fontIndex);
	if (font != null) {
	    String name = font.getFontName();
	    if (name != null) {
		StyleConstants.setFontFamily(attrs, name);
	    }

	    // Font size is enlarged by two, so a 10 pt font is stored as 12.
	    int size = font.getFontHeightInPoints();
	    size += 2;
	    StyleConstants.setFontSize(attrs, size);

	    // Only the bold weight sets bold; every other weight leaves it unset.
	    int bold = font.getBoldweight();
	    switch (bold) {
		case Font.BOLDWEIGHT_BOLD:
		    StyleConstants.setBold(attrs, true);
		    break;
		default:
		    break;

	    }
	    boolean italic = font.getItalic();
	    if (italic) {
		StyleConstants.setItalic(attrs, true);
	    }
	    boolean strike = font.getStrikeout();
	    if (strike) {
		StyleConstants.setStrikeThrough(attrs, true);
	    }
	    int script = font.getTypeOffset();
	    switch (script) {
		case Font.SS_SUPER:
		    StyleConstants.setSuperscript(attrs, true);
		    break;
		case Font.SS_SUB:
		    StyleConstants.setSubscript(attrs, true);
		    break;
		default:
		    break;
	    }
	    int underline = font.getUnderline();
	    // Any underline kind other than none, such as double, becomes a plain underline.
	    switch (underline) {
		case Font.U_NONE:
		    //nothing to do.
		    break;
		default:
		    StyleConstants.setUnderline(attrs, true);
		    break;
	    }

	    Color fontColor = null;
	    if (xssf != null) {
	
		XSSFFont xssfFont = (XSSFFont) font;
		 fontColor = convertColor(xssfFont.getXSSFColor());

	    } else if (hssf != null) {
		short colorIndex = font.getColor();
		fontColor = getColor(palette, colorIndex);
	    }
	    if (fontColor != null) {
		StyleConstants.setForeground(attrs, fontColor);
	    }
	}

	Color fillBackColor = null;

	if (xssf != null) {
	    XSSFColor xssfColor = xssfs.getFillBackgroundXSSFColor();
	    fillBackColor = convertColor(xssfColor);
	} else if (hssf != null) {
	     fillBackColor=getColor(palette, style.getFillBackgroundColor());
	} 

	Color fillForeColor = null;
	if (xssf != null) {
	    XSSFColor xssfColor = xssfs.getFillForegroundXSSFColor();
	    fillForeColor = convertColor(xssfColor);	   
	} else if (hssf != null) {
	    fillForeColor=getColor(palette, style.getFillForegroundColor());
	}

	// A patterned fill, neither solid nor none, shows the background color; a solid fill uses the
	// foreground color below; no fill sets no background, so at most one of these two branches
	// applies.
	if(fillBackColor!=null&&(style.getFillPattern()!=CellStyle.SOLID_FOREGROUND)&&(style.getFillPattern()!=CellStyle.NO_FILL)){
		StyleConstants.setBackground(attrs, fillBackColor);
	}

	if(fillForeColor!=null&&(style.getFillPattern()==CellStyle.SOLID_FOREGROUND)){
		StyleConstants.setBackground(attrs, fillForeColor);
	}	




	//cell border
	short borderStrokeShort = style.getBorderTop();
	short borderColorIndex = style.getTopBorderColor();

	if (borderStrokeShort != CellStyle.BORDER_NONE) {

	    Color color = null;
	    if (xssf != null) {
		XSSFColor xssfColor = xssfs.getTopBorderXSSFColor();
		color = convertColor(xssfColor);
	    } else if (hssf != null) {
		color = getColor(palette, borderColorIndex);
	    }

	    com.syvotia.swing.cell.CellStyle.Border border = new com.syvotia.swing.cell.CellStyle.Border(color);
	    com.syvotia.swing.cell.CellStyle.setTopBorder(attrs, border);

	}

	borderStrokeShort = style.getBorderLeft();
	borderColorIndex = style.getLeftBorderColor();

	if (borderStrokeShort != CellStyle.BORDER_NONE) {

	    Color color = null;
	    if (xssf != null) {
		XSSFColor xssfColor = xssfs.getLeftBorderXSSFColor();
		color = convertColor(xssfColor);
	    } else if (hssf != null) {
		color = getColor(palette, borderColorIndex);
	    }

	    com.syvotia.swing.cell.CellStyle.Border border = new com.syvotia.swing.cell.CellStyle.Border(color);
	    com.syvotia.swing.cell.CellStyle.setLeftBorder(attrs, border);


	}

	borderStrokeShort = style.getBorderBottom();
	borderColorIndex = style.getBottomBorderColor();

	if (borderStrokeShort != CellStyle.BORDER_NONE) {

	    Color color = null;
	    if (xssf != null) {
		XSSFColor xssfColor = xssfs.getBottomBorderXSSFColor();
		color = convertColor(xssfColor);
	    } else if (hssf != null) {
		color = getColor(palette, borderColorIndex);
	    }

	    com.syvotia.swing.cell.CellStyle.Border border = new com.syvotia.swing.cell.CellStyle.Border(color);
	    com.syvotia.swing.cell.CellStyle.setBottomBorder(attrs, border);


	}

	borderStrokeShort = style.getBorderRight();
	borderColorIndex = style.getRightBorderColor();

	if (borderStrokeShort != CellStyle.BORDER_NONE) {
	    Color color = null;
	    if (xssf != null) {
		XSSFColor xssfColor = xssfs.getRightBorderXSSFColor();
		color = convertColor(xssfColor);
	    } else if (hssf != null) {		
		color = getColor(palette, borderColorIndex);
	    }

	    com.syvotia.swing.cell.CellStyle.Border border = new com.syvotia.swing.cell.CellStyle.Border(color);
	    com.syvotia.swing.cell.CellStyle.setRightBorder(attrs, border);


	}

	// hyperlink
	Hyperlink hyperlink = hssfcell.getHyperlink();
	if(hyperlink!=null){
			
		String address=hyperlink.getAddress();
		String label=hyperlink.getLabel();		

		URL url = createUrlFromAddress(urlObject, address);
		if(url!=null){
			com.syvotia.swing.cell.CellStyle.Hyperlink hl=new com.syvotia.swing.cell.CellStyle.Hyperlink(url, label);
			com.syvotia.swing.cell.CellStyle.setHyperlink(attrs, hl);
		}		
	}

	// comment
	Comment comment = hssfcell.getCellComment();
	if(comment!=null){
		String author = comment.getAuthor();
		
		String text=null;
		boolean visible = comment.isVisible();

		RichTextString hssfstring=comment.getString();
		if(hssfstring!=null){
			text=hssfstring.getString();
		}
		if(text!=null){
			com.syvotia.swing.cell.CellStyle.Comment newcomment=new com.syvotia.swing.cell.CellStyle.Comment(text, author, visible);
			com.syvotia.swing.cell.CellStyle.setComment(attrs, newcomment);

		}
	}
	
	// Rotation is stored as POI reports it, without conversion.
	int textRotation = style.getRotation();	
	com.syvotia.swing.cell.CellStyle.setTextRotate(attrs, textRotation);

	return attrs;
    }

    /**
     * Tries in turn: a full URL; an existing file at the address as given; a file beside the
     * document when urlObject is a File, so "data.xls" next to book.xls resolves to that file's
     * URL; a range such as Sheet1!A1:B2 appended as a fragment to the document's URL; otherwise
     * null.
     */
    private static URL createUrlFromAddress(Object urlObject, String address){

	if(address==null){
		return null;
	}

	URL url = null;

	try {
	    url = new URL(address);
	} catch (MalformedURLException ex) {
	    //not standard url , not such as http://.
	    // maybe a file url, absolute file or relative file url
	    File file = new File(address);
	    // A relative address is checked against the working directory here, before the document's
	    // own folder is tried.
	    if (file.exists()) {//absolute file
		try {
		    url = file.toURL();// file: url
		} catch (MalformedURLException ex1) {
		    if (log.isLoggable(Level.FINE)) {//ignore
			log.log(Level.FINE, null, ex1);
		    }
		}
	    } else {
		// relative file?
		boolean isFile = false;
		if (urlObject instanceof File) {
		    File f = (File) urlObject;
		    File f2 = new File(f.getParent(), address);
		    if (f2.exists()) {
			try {
			    url = f2.toURL();
			    isFile = true;
			} catch (MalformedURLException ex1) {
			    if (log.isLoggable(Level.FINE)) {//ignore
				log.log(Level.FINE, null, ex1);
			    }
			}
		    }
		}
		if (!isFile) {
		    // range ?
		    try {
			Range.valueOf(address);
			// sheet!A1:B1
			URL docUrl=null;
			if (urlObject instanceof File) {
			    File f = (File) urlObject;
			    docUrl=f.toURL();
			}else if(urlObject instanceof URL) {			
			    docUrl=(URL)urlObject;
			}
			if(docUrl!=null){
			    // The range text becomes the fragment, for example the document URL followed by
			    // "#Sheet1!A1:B2".
			    url = new URL(docUrl.toExternalForm()+"#"+address);
			}
		    } catch (ParseException ex1) {
			//address is not a range.
			if (log.isLoggable(Level.FINE)) {//ignore
				log.log(Level.FINE, null, ex1);
			    }
		    } catch (MalformedURLException ex1) {
			if (log.isLoggable(Level.FINE)) {//ignore
				log.log(Level.FINE, null, ex1);
			    }
		    }
		}
	    }
	    // The first MalformedURLException is logged at FINE whether or not one of the fallbacks
	    // produced a URL.
	    if (log.isLoggable(Level.FINE)) {//ignore
		log.log(Level.FINE, null, ex);
	    }
	}
	return url;
    }

    /**
     * Looks the index up in the workbook's custom palette; an unknown index or a triplet without
     * three parts gives null, and the triplet values are used directly as 0 to 255 components.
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
     * Java bytes are signed, so a byte of -1 is masked to 255; three bytes give an opaque color,
     * and four or more pass the first four as red, green, blue and alpha.
     */
    private Color convertColor(XSSFColor color) {

	if (color != null) {
	    byte[] rgb = color.getRgb();
	    // bytes are signed, mask them to 0..255
	    if (rgb == null) {
		return null;
	    } else if (rgb.length == 3) {
		Color awtColor = new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF);
		return awtColor;
	    } else if (rgb.length > 3) {
		Color awtColor = new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF, rgb[3] & 0xFF);
		return awtColor;
	    }
	}
	return null;
    }

    /**
     * Adds a fixed 4 to a height in points, so 15 becomes 19.
     */
    private int convertRowHeight(int rowHeigh) {
	return rowHeigh + 4;
    }

    /**
     * Scales characters by 75/8 with integer division, so 8 gives 75 and 10 gives 750 / 8 = 93
     * after truncation.
     */
    private int convertColumnWidth(int columnWidth) {

	if (columnWidth == 8) {
	    return 75;
	}
	return columnWidth * 75 / 8;
    }

}
