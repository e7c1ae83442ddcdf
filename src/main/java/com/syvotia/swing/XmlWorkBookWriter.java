/*
 * Turns a WorkBook into SpreadsheetML XML text encoded as UTF-8. writeModel wraps the stream and
 * hands the book to the nested XmlWriter, which writes a fixed header, workbook settings, a Styles
 * section, named ranges and one Worksheet per sheet, and then closes the writer. Styles come
 * before the sheets because the pass over every DataGridModel cell fills the maps that cell output
 * later reads to attach ss:StyleID. All markup goes through a small emitter whose stack records
 * whether each open start tag has been closed with '>', so attributes must follow their
 * startElement before any child or content. Per-sheet and per-table fields are set on start and
 * cleared on end, so one XmlWriter handles sheets strictly one after another.
 */
package com.syvotia.swing;

import com.syvotia.formula.Formula;
import com.syvotia.swing.cell.Cell;
import com.syvotia.swing.cell.CellStyle;
import com.syvotia.swing.cell.NamedRange;
import com.syvotia.swing.cell.Range;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/*package*/ class XmlWorkBookWriter extends WorkBookWriter {

    public XmlWorkBookWriter() {
        super();
    }

    /**
     * Builds a fresh XmlWriter for each call, so style numbering and stack state never carry over
     * between writes. The stream is closed when this returns or throws, because XmlWriter closes
     * the writer it is given, and closing the writer chain closes os.
     */
    public void writeModel(WorkBook model, Map options, OutputStream os)
            throws IOException {
        // The encoding is fixed to UTF-8 here, and because of the buffering the text may not reach
        // os until the close in writeWorkBook flushes it.
        Writer w = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        XmlWriter writer = new XmlWriter(model, w);
        writer.writeWorkBook();
    }

    /*package*/ static class XmlWriter {

        /**
         * Written verbatim by startDocument. The Workbook root opened here is never pushed on the
         * element stack, so top-level sections see an empty stack, and SUFFIX closes the root by
         * hand.
         */
        private final static String PREFIX =
                "<?xml version=\"1.0\"?>\n" +
                        "<?mso-application progid=\"Excel.Sheet\"?>\n" +
                        "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n" +
                        " xmlns:o=\"urn:schemas-microsoft-com:office:office\"\n" +
                        " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"\n" +
                        " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"\n" +
                        " xmlns:html=\"http://www.w3.org/TR/REC-html40\">\n";

        private final static String SUFFIX =
                "</Workbook>";

        private WorkBook book;

        /**
         * Owned by this XmlWriter once it is constructed: writeWorkBook closes it on every path.
         */
        private Writer writer;

        public XmlWriter(WorkBook book, Writer writer) {
            this.book = book;
            this.writer = writer;
        }

        /**
         * Writes header, body and footer in that order. The writer is closed at the end, so a
         * second call on the same instance would write to a closed writer.
         */
        public void writeWorkBook() throws IOException {
            try {
                startDocument();
                writeDocument();
                endDocument();
            } finally {
                // Closing flushes the buffered text. An IOException from close propagates, and if
                // the body had already thrown, the close exception replaces the earlier one.
                try {
                    writer.close();
                } catch (IOException cause) {
                    throw cause;
                }
            }
        }

        private void startDocument() throws IOException {
            writer.write(PREFIX);
        }

        private void endDocument() throws IOException {
            writer.write(SUFFIX);
        }

        /**
         * Section order matters. writeStyles fills styleIdMap, which startCell reads, so Styles
         * must come before any Worksheet, and sheetIndex is set before each sheet so that
         * startCell builds StyleKeys matching the ones writeStyles stored.
         */
        private void writeDocument() throws IOException {
            startExcelWorkbook();
            writeExcelWorkbook();
            endExcelWorkbook();
            startStyles();
            writeStyles();
            endStyles();
            startNames();
            writeNames();
            endNames();
            int n = book.getSheetCount();
            for (int i = 0; i < n; i++) {
                sheetIndex = i;
                WorkSheet workSheet = book.getSheet(i);
                startWorkSheet(workSheet);
                writeWorkSheet(workSheet);
                endWorkSheet();
            }
        }

        private void startExcelWorkbook() throws IOException {
            startElement("ExcelWorkbook");
            writeAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
        }

        private void endExcelWorkbook() throws IOException {
            endElement("ExcelWorkbook");
        }

        /**
         * writeContent closes each start tag and flags the text, so each setting comes out on one
         * line as <ProtectStructure>False</ProtectStructure>.
         */
        private void writeExcelWorkbook() throws IOException {
            startElement("ProtectStructure");
            writeContent("False");
            endElement("ProtectStructure");
            startElement("ProtectWindows");
            writeContent("False");
            endElement("ProtectWindows");
        }

        /**
         * The current sheet's state is set by startWorkSheet and cleared by endWorkSheet;
         * dataGridModel stays null for a sheet whose model is a plain TableModel.
         */
        private WorkSheet workSheet;

        private TableModel tableModel;

        private DataGridModel dataGridModel;

        /**
         * dataGridModel is assigned only when the model is a DataGridModel. That is why
         * endWorkSheet must null it: otherwise a plain sheet that follows a grid sheet would read
         * the previous sheet's spans.
         */
        private void startWorkSheet(WorkSheet workSheet) throws IOException {
            this.workSheet = workSheet;
            tableModel = workSheet.getModel();
            if (tableModel instanceof DataGridModel) {
                dataGridModel = (DataGridModel) tableModel;
            }
            startElement("Worksheet");
            writeAttribute("ss:Name", workSheet.getName());
        }

        /**
         * Clearing these fields keeps the next startWorkSheet from seeing stale models when the
         * next sheet's model is a different kind.
         */
        private void endWorkSheet() throws IOException {
            endElement("Worksheet");
            workSheet = null;
            tableModel = null;
            dataGridModel = null;
        }

        /**
         * Table and then WorksheetOptions, both nested inside the Worksheet start tag that
         * startWorkSheet opened.
         */
        private void writeWorkSheet(WorkSheet workSheet) throws IOException {
            startTable();
            writeTable();
            endTable();
            startWorksheetOptions();
            writeWorksheetOptions();
            endWorksheetOptions();
        }

        /**
         * The table-wide defaults after conversion. -1 marks "not set", and it is also the input
         * that convertColumnWidth and convertRowHeight turn into their default values.
         */
        private double defaultRowHeight = -1d;

        private double defaultColumnWidth = -1d;

        private SizeModel rowSizeModel;

        private SizeModel columnSizeModel;

        /**
         * Also reads the sheet's size models and converts their default sizes. writeTable and
         * startRow compare against these defaults so that they skip sizes equal to the default.
         */
        private void startTable() throws IOException {
            startElement("Table");
            writeAttribute("ss:ExpandedColumnCount", "" +
                    tableModel.getColumnCount());
            int rowCount = tableModel.getRowCount();
            // When verifyLicense returns false, writeTable appends one extra row, so the declared
            // row count is raised by one to match it.
            boolean licensed = LicenseWorkBookIO.getInstance().verifyLicense();
            if (!licensed) {
                rowCount++;
            }
            writeAttribute("ss:ExpandedRowCount", "" + rowCount);
            writeAttribute("x:FullColumns", "1");
            writeAttribute("x:FullRows", "1");
            rowSizeModel = workSheet.getRowSizeModel();
            columnSizeModel = workSheet.getColumnSizeModel();
            if (rowSizeModel != null) {
                defaultRowHeight = rowSizeModel.getSize();
            }
            // The conversion runs even with no row size model, so -1 becomes 12.25 and the
            // attribute is never written as -1.
            defaultRowHeight = convertRowHeight(defaultRowHeight);
            if (columnSizeModel != null) {
                defaultColumnWidth = columnSizeModel.getSize();
            }
            defaultColumnWidth = convertColumnWidth(defaultColumnWidth);
            // Doubles are concatenated as Java text, so a default width of 48 is written as 48.0.
            writeAttribute("ss:DefaultColumnWidth", "" + defaultColumnWidth);
            writeAttribute("ss:DefaultRowHeight", "" + defaultRowHeight);
        }

        /**
         * Maps both the unset marker -1 and the value 75 to 48 and passes any other size through
         * unchanged; for example, 100 stays 100.0.
         */
        private double convertColumnWidth(double size) {
            if (size == -1d || size == 75d) {
                return 48d;
            }
            return size;
        }

        /**
         * Rows follow the same scheme: -1 and 16 become 12.25, and any other height is kept, so 20
         * is written as 20.0.
         */
        private double convertRowHeight(double size) {
            if (size == -1d || size == 16d) {
                return 12.25d;
            }
            return size;
        }

        /**
         * Resets the defaults and size models so that the next sheet's startTable starts from -1
         * and cannot inherit this sheet's values.
         */
        private void endTable() throws IOException {
            endElement("Table");
            defaultRowHeight = -1d;
            defaultColumnWidth = -1d;
            rowSizeModel = null;
            columnSizeModel = null;
        }

        /**
         * Writes the Column elements first, then one Row for each model row, then the optional
         * extra row. The Column loop needs a column size model, so a sheet without one gets no
         * Column elements at all.
         */
        private void writeTable() throws IOException {
            int n = tableModel.getColumnCount();
            for (int i = 0; i < n; i++) {
                if (columnSizeModel != null) {
                    int size = columnSizeModel.getSize(i);
                    double columnWidth = convertColumnWidth(size);
                    // Only widths that differ from the table default get a Column. With a default
                    // of 48.0, a column of size 75 converts to 48.0 and is skipped, while a column
                    // of size 100 writes its one-based ss:Index and ss:Width=100.0.
                    if (columnWidth != defaultColumnWidth) {
                        startColumn(i, columnWidth);
                        writeColumn(i);
                        endColumn();
                    }
                }
            }
            int n1 = tableModel.getRowCount();
            for (int i = 0; i < n1; i++) {
                startRow(i);
                writeRow(i);
                endRow();
            }
            // The same check that startTable used, so the extra row appears exactly when the
            // declared row count was raised by one.
            boolean license = LicenseWorkBookIO.getInstance().verifyLicense();
            if (!license) {
                // With no Column and no Row, as for an empty sheet, the Table start tag is still
                // open and gets its ">" first.
                if (((Boolean) stack.peek()).booleanValue() == false) {
                    writer.write(">");
                    ln();
                    stack.pop();
                    stack.push(Boolean.TRUE);
                }
                // The extra row is written as raw text with its own indentation and bypasses
                // startElement. Table stays marked as having children, so endTable still writes a
                // full </Table> tag.
                String nolicense = "  <Row ss:AutoFitHeight=\"0\" ss:Height=\"12.0\">\n" +
                        "   <Cell><Data ss:Type=\"String\">http://www.vendor.example - JComponentPack Evaluation Version</Data></Cell>\n" +
                        "  </Row>";
                writer.write(nolicense);
                ln();
            }
        }

        private void startColumn(int column, double columnWidth)
                throws IOException {
            startElement("Column");
            // ss:Index is one-based, so model column 0 is written as 1.
            writeAttribute("ss:Index", "" + (column + 1));
            writeAttribute("ss:AutoFitWidth", "0");
            writeAttribute("ss:Width", "" + columnWidth);
        }

        private void endColumn() throws IOException {
            endElement("Column");
        }

        private void writeColumn(int column) throws IOException {
        }

        /**
         * Every row gets AutoFitHeight 0. ss:Height is added only when a row size model exists and
         * the converted height differs from the default; for example, with a default of 12.25 a
         * row of size 16 converts to 12.25 and gets no Height.
         */
        private void startRow(int row) throws IOException {
            startElement("Row");
            writeAttribute("ss:AutoFitHeight", "0");
            if (rowSizeModel != null) {
                int size = rowSizeModel.getSize(row);
                double rowHeight = convertRowHeight(size);
                if (rowHeight != defaultRowHeight) {
                    writeAttribute("ss:Height", "" + rowHeight);
                }
            }
        }

        private void endRow() throws IOException {
            endElement("Row");
        }

        /**
         * Set when a covered cell of a merged span is skipped, so that the next written cell
         * carries an explicit ss:Index. startCell clears it after use, and writeRow clears it at
         * the start of each row.
         */
        private boolean ignoreCell;

        /**
         * For grid models each cell is checked against its span. Only the top-left anchor cell of
         * a span is written, with its merge sizes, and cells the span covers are skipped.
         */
        private void writeRow(int row) throws IOException {
            ignoreCell = false;
            if (dataGridModel != null) {
                int n = dataGridModel.getColumnCount();
                for (int i = 0; i < n; i++) {
                    Cell spans = dataGridModel.getCellSpans(row, i);
                    // A null span is treated as a single unmerged cell.
                    if (spans != null) {
                        // Example: in a four-column sheet, a span over rows 0-1 and columns 1-2
                        // writes row 0 as column 0, then column 1 with MergeAcross 1 and MergeDown
                        // 1, then column 3 with ss:Index 4. Row 1 writes column 0, skips columns 1
                        // and 2, and writes column 3 with ss:Index 4.
                        if (spans.getFirstRow() == row &&
                                spans.getFirstColumn() == i) {
                            startCell(row, i, spans.getHeight() - 1,
                                    spans.getWidth() - 1);
                            writeCell(row, i);
                            endCell();
                        } else {
                            ignoreCell = true;
                        }
                    } else {
                        startCell(row, i);
                        writeCell(row, i);
                        endCell();
                    }
                }
            } else {
                // Plain table models carry no span information, so every cell is written in order
                // without ss:Index.
                int n = tableModel.getColumnCount();
                for (int i = 0; i < n; i++) {
                    startCell(row, i);
                    writeCell(row, i);
                    endCell();
                }
            }
        }

        private void startCell(int row, int column) throws IOException {
            startCell(row, column, 0, 0);
        }

        /**
         * rowSpan and columnSpan count the extra rows and columns beyond the anchor, so 0 means no
         * merge and writes nothing. All attributes go into the open start tag before writeCell
         * adds the Data child.
         */
        private void startCell(int row, int column, int rowSpan, int columnSpan)
                throws IOException {
            // Looks up the id that writeStyles recorded for this exact sheet, row and column.
            // Cells without attributes have no entry and get no ss:StyleID.
            StyleKey styleKey = new StyleKey(sheetIndex, row, column);
            String styleId = (String) styleIdMap.get(styleKey);
            startElement("Cell");
            if (ignoreCell) {
                writeAttribute("ss:Index", "" + (column + 1));
                ignoreCell = false;
            }
            if (columnSpan > 0) {
                writeAttribute("ss:MergeAcross", "" + columnSpan);
            }
            if (rowSpan > 0) {
                writeAttribute("ss:MergeDown", "" + rowSpan);
            }
            if (styleId != null) {
                writeAttribute("ss:StyleID", styleId);
            }
            // A Formula cell keeps its formula text, its toString with a leading '=', in
            // ss:Formula, while the Data child holds its computed value.
            Object value = tableModel.getValueAt(row, column);
            if (value instanceof Formula) {
                writeAttribute("ss:Formula", "=" + value);
            }
        }

        /**
         * Newlines were suppressed from writeCell onward, so Data and the closing Cell tag stay on
         * one line; re-enabling newlines and calling ln ends that line.
         */
        private void endCell() throws IOException {
            endElement("Cell");
            nlDisabled(false);
            ln();
        }

        /**
         * Turns off indentation and newlines before Data opens, so the whole cell is written
         * inline, as in <Cell><Data ss:Type="Number">3</Data></Cell>.
         */
        private void writeCell(int row, int column) throws IOException {
            nlDisabled(true);
            startData(row, column);
            writeData(row, column);
            endData();
        }

        /**
         * For a Formula the type comes from its computed value. Null and any type other than
         * Number, Date or Boolean are written as String.
         */
        private void startData(int row, int column) throws IOException {
            Object value = tableModel.getValueAt(row, column);
            if (value instanceof Formula) {
                value = ((Formula) value).getValue();
            }
            String type = null;
            if (value instanceof Number) {
                type = "Number";
            } else if (value instanceof Date) {
                type = "DateTime";
            } else if (value instanceof Boolean) {
                type = "Boolean";
            } else {
                type = "String";
            }
            startElement("Data");
            writeAttribute("ss:Type", type);
        }

        private void endData() throws IOException {
            endElement("Data");
        }

        /**
         * A null value becomes empty content. A Formula, whose text goes in the cell's ss:Formula,
         * writes its computed value, and a date is written as SpreadsheetML wants it.
         */
        private void writeData(int row, int column) throws IOException {
            Object value = tableModel.getValueAt(row, column);
            if (value instanceof Formula) {
                value = ((Formula) value).getValue();
            }
            // Null is caught before toString is called, so an empty cell writes empty String
            // content. Other values use toString, so a Boolean is written as true or false.
            String data = value == null ? "" : value.toString();
            if (value instanceof Date) {
                // A new formatter is built for each cell; it uses the default time zone and writes
                // no zone suffix.
                data = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format((Date) value);
            }
            writeContent(data);
        }

        private void startWorksheetOptions() throws IOException {
            startElement("WorksheetOptions");
            writeAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
        }

        private void endWorksheetOptions() throws IOException {
            endElement("WorksheetOptions");
        }

        /**
         * Selected is written only for the sheet that is the book's selected sheet by identity.
         */
        private void writeWorksheetOptions() throws IOException {
            if (book.getSelectedSheet() == workSheet) {
                startElement("Selected");
                endElement("Selected");
            }
            // Freeze panes are written when either the frozen row count or the frozen column count
            // is positive. For example, row 2 and column 0 write TopRowBottomPane 2 and
            // LeftColumnRightPane 0, and both split flags are still 1.
            if (workSheet.getFreezeRow() > 0 || workSheet.getFreezeColumn() > 0) {
                startElement("FreezePanes");
                endElement("FreezePanes");
                startElement("FrozenNoSplit");
                endElement("FrozenNoSplit");
                startElement("SplitHorizontal");
                writeContent("1");
                endElement("SplitHorizontal");
                startElement("TopRowBottomPane");
                writeContent("" + workSheet.getFreezeRow());
                endElement("TopRowBottomPane");
                startElement("SplitVertical");
                writeContent("1");
                endElement("SplitVertical");
                startElement("LeftColumnRightPane");
                writeContent("" + workSheet.getFreezeColumn());
                endElement("LeftColumnRightPane");
            }
            startElement("ProtectObjects");
            writeContent("False");
            endElement("ProtectObjects");
            startElement("ProtectScenarios");
            writeContent("False");
            endElement("ProtectScenarios");
        }

        private void startStyles() throws IOException {
            startElement("Styles");
        }

        private void endStyles() throws IOException {
            endElement("Styles");
        }

        /**
         * A value key for one cell position across the whole book. It serves as the styleIdMap
         * key, so startCell can rebuild an equal key from sheetIndex, row and column.
         */
        static class StyleKey {

            private int sheetIndex;

            private int row;

            private int column;

            public StyleKey(int sheetIndex, int row, int column) {
                this.sheetIndex = sheetIndex;
                this.row = row;
                this.column = column;
            }

            public boolean equals(Object obj) {
                if (obj == this) {
                    return true;
                }
                if ((obj instanceof StyleKey) == false) {
                    return false;
                }
                StyleKey o = (StyleKey) obj;
                return sheetIndex == o.sheetIndex &&
                        row == o.row &&
                        column == o.column;
            }

            /**
             * For sheet 0, row 1 and column 2 this gives ((17*37+0)*37+1)*37+2 = 861140. Overflow
             * on large indices wraps, which still gives equal keys equal hashes.
             */
            public int hashCode() {
                int hashCode = 17;
                hashCode = 37 * hashCode + sheetIndex;
                hashCode = 37 * hashCode + row;
                hashCode = 37 * hashCode + column;
                return hashCode;
            }
        }

        /**
         * Maps a cell position to its style id. writeStyles fills it and startCell reads it.
         */
        private Map styleIdMap = new HashMap();

        /**
         * Maps an attribute set to its style id, so cells whose attribute sets are equal as
         * HashMap keys share one Style element.
         */
        private Map attributeSetToStyleIdMap = new HashMap();

        /**
         * The last id number handed out. It is incremented before use, so ids start at s1.
         */
        private int styleIndex;

        /**
         * Walks every cell of every DataGridModel sheet in sheet, row, column order. The first
         * cell with a new attribute set gets the next id, and its Style element is written right
         * away; later cells with an equal set only record the existing id. For example, if cells
         * (0,0) and (0,3) share a set and (1,0) has another, they get s1, s1 and s2, and two Style
         * elements are written.
         */
        private void writeStyles() throws IOException {
            int n = book.getSheetCount();
            for (int i = 0; i < n; i++) {
                WorkSheet workSheet = book.getSheet(i);
                if (workSheet.getModel() instanceof DataGridModel) {
                    DataGridModel model =
                            (DataGridModel) workSheet.getModel();
                    int rowCount = model.getRowCount();
                    for (int j = 0; j < rowCount; j++) {
                        int columnCount = model.getColumnCount();
                        for (int k = 0; k < columnCount; k++) {
                            AttributeSet cellAttributes =
                                    model.getCellAttributes(j, k);
                            if (cellAttributes != null) {
                                String styleId = (String)
                                        attributeSetToStyleIdMap.get(cellAttributes);
                                if (styleId == null) {
                                    styleIndex++;
                                    styleId = "s" + styleIndex;
                                    styleIdMap.put(new StyleKey(i, j, k), styleId);
                                    attributeSetToStyleIdMap.put(cellAttributes, styleId);
                                    startStyle(styleId);
                                    writeStyle(cellAttributes);
                                    endStyle();
                                } else {
                                    styleIdMap.put(new StyleKey(i, j, k), styleId);
                                }
                            }
                        }
                    }
                }
            }
        }

        private void startStyle(String id) throws IOException {
            startElement("Style");
            writeAttribute("ss:ID", id);
        }

        private void endStyle() throws IOException {
            endElement("Style");
        }

        /**
         * Children are written in a fixed order: Alignment, Borders, Font, Interior. Borders is
         * written even when the set defines no border.
         */
        private void writeStyle(AttributeSet cellAttributes)
                throws IOException {
            writeAlignment(cellAttributes);
            writeBorders(cellAttributes);
            writeFont(cellAttributes);
            writeInterior(cellAttributes);
        }

        /**
         * Each attribute is written only when its alignment is defined and matches a known value.
         * If neither direction maps, no Alignment element is written.
         */
        private void writeAlignment(AttributeSet cellAttributes)
                throws IOException {
            String halign = null;
            if (cellAttributes.isDefined(StyleConstants.Alignment)) {
                int align = StyleConstants.getAlignment(cellAttributes);
                if (align == StyleConstants.ALIGN_LEFT) {
                    halign = "Left";
                } else if (align == StyleConstants.ALIGN_CENTER) {
                    halign = "Center";
                } else if (align == StyleConstants.ALIGN_RIGHT) {
                    halign = "Right";
                } else if (align == StyleConstants.ALIGN_JUSTIFIED) {
                    halign = "Justify";
                }
            }
            String valign = null;
            if (cellAttributes.isDefined(CellStyle.VERTICAL_ALIGNMENT)) {
                int align = CellStyle.getVerticalAlignment(
                        cellAttributes);
                // 0 = top, 1 = center, 2 = bottom, 3 = justified
                if (align == CellStyle.ALIGN_TOP) {
                    valign = "Top";
                } else if (align == CellStyle.ALIGN_CENTER) {
                    valign = "Center";
                } else if (align == CellStyle.ALIGN_BOTTOM) {
                    valign = "Bottom";
                } else if (align == CellStyle.ALIGN_JUSTIFIED) {
                    valign = "Justify";
                }
            }
            // Both directions share one Alignment element, and it is omitted entirely when neither
            // is known.
            if (halign != null || valign != null) {
                startElement("Alignment");
                if (halign != null) {
                    writeAttribute("ss:Horizontal", halign);
                }
                if (valign != null) {
                    writeAttribute("ss:Vertical", valign);
                }
                endElement("Alignment");
            }
        }

        /**
         * Reads whichever of the six border attributes are defined. The Borders element itself is
         * always written and becomes an empty <Borders/> when no border is set.
         */
        private void writeBorders(AttributeSet cellAttributes)
                throws IOException {
            CellStyle.Border topBorder = null;
            if (cellAttributes.isDefined(CellStyle.TOP_BORDER)) {
                topBorder = CellStyle.getTopBorder(cellAttributes);
            }
            CellStyle.Border leftBorder = null;
            if (cellAttributes.isDefined(CellStyle.LEFT_BORDER)) {
                leftBorder = CellStyle.getLeftBorder(cellAttributes);
            }
            CellStyle.Border bottomBorder = null;
            if (cellAttributes.isDefined(CellStyle.BOTTOM_BORDER)) {
                bottomBorder = CellStyle.getBottomBorder(cellAttributes);
            }
            CellStyle.Border rightBorder = null;
            if (cellAttributes.isDefined(CellStyle.RIGHT_BORDER)) {
                rightBorder = CellStyle.getRightBorder(cellAttributes);
            }
            CellStyle.Border upBorder = null;
            if (cellAttributes.isDefined(CellStyle.UP_BORDER)) {
                upBorder = CellStyle.getUpBorder(cellAttributes);
            }
            CellStyle.Border downBorder = null;
            if (cellAttributes.isDefined(CellStyle.DOWN_BORDER)) {
                downBorder = CellStyle.getDownBorder(cellAttributes);
            }
            String position;
            startElement("Borders");
            if (topBorder != null || leftBorder != null ||
                    bottomBorder != null || rightBorder != null ||
                    upBorder != null || downBorder != null) {
                if (topBorder != null) {
                    position = "Top";
                    writeBorder(topBorder, position);
                }
                if (leftBorder != null) {
                    position = "Left";
                    writeBorder(leftBorder, position);
                }
                if (bottomBorder != null) {
                    position = "Bottom";
                    writeBorder(bottomBorder, position);
                }
                if (rightBorder != null) {
                    position = "Right";
                    writeBorder(rightBorder, position);
                }
                // After the four sides, the down border is written as DiagonalLeft and the up
                // border as DiagonalRight.
                if (downBorder != null) {
                    position = "DiagonalLeft";
                    writeBorder(downBorder, position);
                }
                if (upBorder != null) {
                    position = "DiagonalRight";
                    writeBorder(upBorder, position);
                }
            }
            endElement("Borders");
        }

        /**
         * Color is written only when the paint is a plain Color. The weight defaults to 1, and for
         * a BasicStroke it is the line width truncated toward zero, so 2.5 gives 2 and 0.5 gives
         * 0. The line style is always Continuous.
         */
        private void writeBorder(CellStyle.Border border, String position)
                throws IOException {
            String color = null;
            if (border.getPaint() instanceof Color) {
                color = colorToHex((Color) border.getPaint());
            }
            int weight = 1;
            if (border.getStroke() instanceof BasicStroke) {
                BasicStroke stroke = (BasicStroke) border.getStroke();
                weight = (int) stroke.getLineWidth();
            }
            startElement("Border");
            writeAttribute("ss:Position", position);
            if (color != null) {
                writeAttribute("ss:Color", color);
            }
            writeAttribute("ss:LineStyle", "Continuous");
            writeAttribute("ss:Weight", "" + weight);
            endElement("Border");
        }

        /**
         * Collects each defined font attribute, then writes a single Font element only if at least
         * one attribute was found.
         */
        private void writeFont(AttributeSet cellAttributes)
                throws IOException {
            String fontName = null;
            int size = -1;
            String color = null;
            boolean bold = false;
            boolean italic = false;
            boolean strikeThrough = false;
            boolean subscript = false;
            boolean superscript = false;
            boolean underline = false;
            CellStyle.UnderlineStyle underlineStyle = null;
            if (cellAttributes.isDefined(StyleConstants.FontFamily)) {
                fontName = StyleConstants.getFontFamily(cellAttributes);
            }
            if (cellAttributes.isDefined(StyleConstants.FontSize)) {
                size = StyleConstants.getFontSize(cellAttributes);
                // Sizes above 2 are reduced by 2, so 12 is written as 10; sizes of 2 or less are
                // written unchanged.
                if (size > 2) {
                    size -= 2;
                }
            }
            if (cellAttributes.isDefined(StyleConstants.Foreground)) {
                Color c = StyleConstants.getForeground(cellAttributes);
                color = colorToHex(c);
            }
            if (cellAttributes.isDefined(StyleConstants.Bold)) {
                bold = StyleConstants.isBold(cellAttributes);
            }
            if (cellAttributes.isDefined(StyleConstants.Italic)) {
                italic = StyleConstants.isItalic(cellAttributes);
            }
            if (cellAttributes.isDefined(StyleConstants.StrikeThrough)) {
                strikeThrough = StyleConstants.isStrikeThrough(cellAttributes);
            }
            if (cellAttributes.isDefined(StyleConstants.Subscript)) {
                subscript = StyleConstants.isSubscript(cellAttributes);
            }
            if (cellAttributes.isDefined(StyleConstants.Superscript)) {
                superscript = StyleConstants.isSuperscript(cellAttributes);
            }
            if (cellAttributes.isDefined(StyleConstants.Underline)) {
                underline = StyleConstants.isUnderline(cellAttributes);
            }
            if (cellAttributes.isDefined(CellStyle.UNDERLINE_STYLE)) {
                underlineStyle = CellStyle.getUnderlineStyle(cellAttributes);
            }
            if (fontName != null || size != -1 || color != null ||
                    bold || italic || strikeThrough || subscript || superscript ||
                    underline || underlineStyle != null) {
                startElement("Font");
                if (fontName != null) {
                    writeAttribute("ss:FontName", fontName);
                }
                if (size != -1) {
                    writeAttribute("ss:Size", "" + size);
                }
                if (color != null) {
                    writeAttribute("ss:Color", color);
                }
                if (bold) {
                    writeAttribute("ss:Bold", "1");
                }
                if (italic) {
                    writeAttribute("ss:Italic", "1");
                }
                if (strikeThrough) {
                    writeAttribute("ss:StrikeThrough", "1");
                }
                // Subscript wins when both flags are set, because only one VerticalAlign value can
                // be written.
                if (subscript || superscript) {
                    String value = subscript ? "Subscript" : "Superscript";
                    writeAttribute("ss:VerticalAlign", value);
                }
                // A defined underline style takes precedence over the plain underline flag, which
                // on its own maps to Single.
                if (underline || underlineStyle != null) {
                    String value = null;
                    if (underlineStyle != null) {
                        if (underlineStyle == CellStyle.UnderlineStyle.SINGLE) {
                            value = "Single";
                        } else if (underlineStyle == CellStyle.UnderlineStyle.DOUBLE) {
                            value = "Double";
                        } else if (underlineStyle == CellStyle.UnderlineStyle.SINGLE_ACCOUNTING) {
                            value = "SingleAccounting";
                        } else if (underlineStyle == CellStyle.UnderlineStyle.DOUBLE_ACCOUNTING) {
                            value = "DoubleAccounting";
                        }
                    } else if (underline) {
                        value = "Single";
                    }
                    writeAttribute("ss:Underline", value);
                }
                endElement("Font");
            }
        }

        /**
         * Only the background colour is used, and always with a Solid pattern. Without a
         * background, no Interior element is written.
         */
        private void writeInterior(AttributeSet cellAttributes)
                throws IOException {
            String color = null;
            if (cellAttributes.isDefined(StyleConstants.Background)) {
                Color c = StyleConstants.getBackground(cellAttributes);
                color = colorToHex(c);
            }
            if (color != null) {
                startElement("Interior");
                writeAttribute("ss:Color", color);
                writeAttribute("ss:Pattern", "Solid");
                endElement("Interior");
            }
        }

        private void startNames() throws IOException {
            startElement("Names");
        }

        private void endNames() throws IOException {
            endElement("Names");
        }

        /**
         * A null list writes an empty <Names/>. Each NamedRange becomes one element that has
         * attributes and no children.
         */
        private void writeNames() throws IOException {
            List namedRangeList = book.getNamedRangeList();
            if (namedRangeList != null) {
                Iterator it = namedRangeList.iterator();
                while (it.hasNext()) {
                    NamedRange namedRange = (NamedRange) it.next();
                    startNamedRange(namedRange);
                    writeNamedRange();
                    endNamedRange();
                }
            }
        }

        /**
         * The name is written as given; RefersTo is '=' followed by toReference of the range
         * array.
         */
        private void startNamedRange(NamedRange namedRange) throws IOException {
            startElement("NamedRange");
            String name = namedRange.getName();
            Range ranges[] = namedRange.getRangeArray();
            writeAttribute("ss:Name", name);
            writeAttribute("ss:RefersTo", "=" + toReference(ranges));
        }

        /**
         * Joins the ranges' toString forms with commas and no spaces. Ranges printing as r1 and r2
         * give r1,r2, to which startNamedRange adds '=', and an empty array gives just '='.
         */
        private String toReference(Range ranges[]) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < ranges.length; i++) {
                Range range = ranges[i];
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(range.toString());
            }
            return sb.toString();
        }

        private void endNamedRange() throws IOException {
            endElement("NamedRange");
        }

        private void writeNamedRange() throws IOException {
        }

        /**
         * When true, indent and ln write nothing; this keeps a Cell and its Data on one line.
         */
        private boolean nlDisabled;

        private void nlDisabled(boolean disabled) {
            nlDisabled = disabled;
        }

        /**
         * Index of the sheet being written, set by writeDocument before startWorkSheet and read by
         * startCell for style lookup.
         */
        private int sheetIndex;

        /**
         * Nesting depth used as the indent width. It is -1 at rest, so a top-level element gets no
         * spaces and each level below adds one.
         */
        private int element = -1;

        private boolean hasElement;

        /**
         * Holds one Boolean per open element: false while its start tag is still open for
         * attributes, and true once '>' has been written because a child or content followed.
         */
        private Stack stack = new Stack();

        /**
         * Set by writeContent so that endElement writes the end tag right after the text instead
         * of on a new indented line; every endElement resets it.
         */
        private boolean hasContent;

        /**
         * Closes the parent's pending start tag with '>' if needed, marks the parent as having
         * children, pushes the new element as open, and writes '<' and the name. The caller must
         * add attributes next, before any child or content.
         */
        private void startElement(String element) throws IOException {
            if (stack.empty() == false) {
                boolean has = ((Boolean) stack.peek()).booleanValue();
                if (has == false) {
                    writer.write(">");
                    ln();
                }
            }
            this.element++;
            if (stack.empty() == false) {
                stack.pop();
                stack.push(Boolean.TRUE);
            }
            stack.push(Boolean.FALSE);
            indent();
            writer.write("<");
            writer.write(element);
        }

        /**
         * An element still marked false never got a child or content, so it is closed as /> on its
         * own start tag. Otherwise a full end tag is written, indented only when no text content
         * came before it.
         */
        private void endElement(String element) throws IOException {
            boolean has = false;
            if (stack.empty() == false) {
                has = ((Boolean) stack.pop()).booleanValue();
            }
            if (has) {
                if (hasContent == false) {
                    indent();
                }
                writer.write("</");
                writer.write(element);
                writer.write(">");
            } else {
                writer.write("/>");
            }
            ln();
            this.element--;
            hasContent = false;
        }

        /**
         * Writes into the start tag that is currently open, so it is only valid between
         * startElement and the element's first child or content.
         */
        private void writeAttribute(String name, String value)
                throws IOException {
            writer.write(" ");
            writer.write(name);
            writer.write("=");
            writer.write("\"");
            writer.write(escape(value));
            writer.write("\"");
        }

        /**
         * Closes the current start tag and writes the escaped text directly after it, with no
         * newline, and marks the element as open so endElement writes a full end tag.
         */
        private void writeContent(String content) throws IOException {
            hasContent = true;
            writer.write(">");
            if (stack.empty() == false) {
                stack.pop();
                stack.push(Boolean.TRUE);
            }
            writer.write(escape(content));
        }

        // Replaces the XML markup characters with entity references.
        private static String escape(String value) {
            // A null value comes back as null, not as an empty string.
            if (value == null) {
                return null;
            }
            // Each of the four markup characters is replaced, and every other character,
            // apostrophe included, is copied unchanged.
            StringBuffer sb = new StringBuffer(value.length());
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '&') {
                    sb.append("&amp;");
                } else if (c == '<') {
                    sb.append("&lt;");
                } else if (c == '>') {
                    sb.append("&gt;");
                } else if (c == '"') {
                    sb.append("&quot;");
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        private void indent() throws IOException {
            if (nlDisabled) {
                return;
            }
            for (int i = 0; i < element; i++) {
                writer.write(" ");
            }
        }

        private void ln() throws IOException {
            if (nlDisabled) {
                return;
            }
            writer.write("\n");
        }

        /**
         * Writes each channel as two upper-case hex digits after a leading #, and the alpha
         * channel is not used. For example, red 255, green 8 and blue 0 give ff, 08 and 00, so the
         * result is #FF0800.
         */
        static String colorToHex(Color color) {
            String colorstr = "#";
            String str = Integer.toHexString(color.getRed());
            if (str.length() > 2) {
                str = str.substring(0, 2);
            } else if (str.length() < 2) {
                colorstr += "0" + str;
            } else {
                colorstr += str;
            }
            str = Integer.toHexString(color.getGreen());
            if (str.length() > 2) {
                str = str.substring(0, 2);
            } else if (str.length() < 2) {
                colorstr += "0" + str;
            } else {
                colorstr += str;
            }
            str = Integer.toHexString(color.getBlue());
            if (str.length() > 2) {
                str = str.substring(0, 2);
            } else if (str.length() < 2) {
                colorstr += "0" + str;
            } else {
                colorstr += str;
            }
            return colorstr.toUpperCase();
        }
    }
}
