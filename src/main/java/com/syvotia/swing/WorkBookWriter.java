package com.syvotia.swing;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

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

}
