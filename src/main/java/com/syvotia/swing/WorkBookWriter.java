package com.syvotia.swing;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;

import com.syvotia.swing.cell.CellStyle;

/**
 * 把工作簿写到输出流。
 */
abstract class WorkBookWriter {

    /**
     * 把工作簿写到输出流。
     * 
     * @param book 要写的{@link WorkBook}对象。
     * @param properties 根据不同的{@link WorkBookWriter}的实现，可能需要不同的参数。
     * @param out 目标输出流。
     * 
     * @throws IOException 写操作发生异常。
     */
    public abstract void writeModel(WorkBook book, Map properties, OutputStream out)
            throws IOException;

    /**
     * The key under which cells with equal attributes, lock and date state share one style; null
     * for a cell with a hyperlink or comment, which belong to the cell and so get a style of its own.
     */
    static List styleKey(final AttributeSet attributes,
            final boolean editable, final boolean date) {
        final boolean styled = attributes != null
                && attributes.getAttributeCount() > 0;
        if (styled && (attributes.isDefined(CellStyle.HYPERLINK)
                || attributes.isDefined(CellStyle.COMMENT))) {
            return null;
        }
        return Arrays.asList(new Object[] {
                styled ? attributes.copyAttributes() : null,
                Boolean.valueOf(editable), Boolean.valueOf(date) });
    }

}
